package oracle.dmt.dm4j.browser;

import javax.swing.SwingUtilities;

/**
 * Runs work off the event dispatch thread: start runs construct on a new thread, keeps its
 * result as the value and then calls finished on the event dispatch thread, where the result
 * may be shown.
 */
public abstract class SwingWorkerBasic
{
  private Object m_value = null;
  private Thread m_thread = null;

  public SwingWorkerBasic()
  {
  }

  /**
   * Computes the value; runs on the worker thread.
   */
  public abstract Object construct();

  /**
   * Called on the event dispatch thread after construct has returned.
   */
  public void finished()
  {
  }

  /**
   * Called on the event dispatch thread after finished, even when finished failed.
   */
  protected void afterFinished()
  {
  }

  /**
   * @return the value construct returned, or null while it runs
   */
  public synchronized Object getValue()
  {
    return m_value;
  }

  private synchronized void setValue(Object value)
  {
    m_value = value;
  }

  /**
   * Starts construct on a new thread.
   */
  public synchronized void start()
  {
    final Runnable doFinished = new Runnable()
      {
        public void run()
        {
          try
          {
            finished();
          }
          finally
          {
            afterFinished();
          }
        }
      };
    // The thread is named after the concrete subclass, so each worker shows under its own class
    // name in thread dumps.
    m_thread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            setValue(construct());
          }
          finally
          {
            // This runs in finally, so finished still reaches the event dispatch thread when
            // construct throws; the value then stays null.
            SwingUtilities.invokeLater(doFinished);
          }
        }
      }, getClass().getName());
    m_thread.start();
  }

  /**
   * Interrupts the worker thread.
   */
  public synchronized void interrupt()
  {
    // Before start there is no thread, so this does nothing.
    if (m_thread != null)
      m_thread.interrupt();
  }

  /**
   * Waits for construct to return and gives its value.
   */
  public Object get()
  {
    Thread t;
    synchronized (this)
    {
      // The reference is copied under the lock and joined outside it, because the worker needs the
      // same lock in setValue before it can end.
      t = m_thread;
    }
    if (t != null)
    {
      try
      {
        t.join();
      }
      catch (InterruptedException e)
      {
        // The interrupt flag is set again so callers can still see it; null here means the wait
        // was cut short, not that construct returned null.
        Thread.currentThread().interrupt();
        return null;
      }
    }
    // Called before start, this returns null at once without waiting.
    return getValue();
  }
}
