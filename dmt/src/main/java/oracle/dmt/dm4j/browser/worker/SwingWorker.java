package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import oracle.dmt.dm4j.browser.SwingWorkerBasic;

/**
 * Background worker of the browser, created by WorkerThreadManager: start runs construct on a
 * new thread and then finished on the event dispatch thread. The manager counts the workers
 * that are running.
 */
public abstract class SwingWorker extends SwingWorkerBasic
{
  protected WorkerThreadManager m_threadManager;

  public SwingWorker(WorkerThreadManager threadManager)
  {
    m_threadManager = threadManager;
  }

  /**
   * Counts the worker as running and starts construct on a new thread.
   */
  public synchronized void start()
  {
    // A null manager is allowed. The worker then runs uncounted, and afterFinished skips the
    // decrement as well.
    if (m_threadManager != null)
      m_threadManager.addThreadCnt();
    super.start();
  }

  /**
   * An event whose source is the value construct returned, null after a failed load; the
   * EventObject constructor itself refuses a null source.
   */
  protected EventObject getValueEvent()
  {
    final Object value = getValue();
    // The event is built with this as source so the constructor accepts it. The instance
    // initializer then overwrites the protected source field with the value, which may be null.
    return new EventObject(this) {{ source = value; }};
  }

  /**
   * Pairs with the increment in start, under the same null check.
   */
  protected void afterFinished()
  {
    if (m_threadManager != null)
      m_threadManager.removeThreadCnt();
  }
}
