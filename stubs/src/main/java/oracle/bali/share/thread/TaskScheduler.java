// Stand-in for the UI toolkit's task scheduler: runs scheduled tasks one at a time on a background thread.
package oracle.bali.share.thread;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler
{
  private Timer     m_timer;
  private Hashtable m_pending = new Hashtable();

  public TaskScheduler()
  {
  }

  /**
   * Runs the task once after the given delay in milliseconds.
   */
  public synchronized void schedule(final Task task, long delay)
  {
    if (m_timer == null)
      m_timer = new Timer("TaskScheduler", true);
    TimerTask run = new TimerTask()
    {
      public void run()
      {
        m_pending.remove(task);
        task.runTask(new TaskEvent(TaskScheduler.this, task));
      }
    };
    m_pending.put(task, run);
    m_timer.schedule(run, Math.max(0, delay));
  }

  /**
   * Drops the task if it has not started yet.
   */
  public synchronized void cancel(Task task)
  {
    TimerTask run = (TimerTask)m_pending.remove(task);
    if (run != null)
      run.cancel();
  }
}
