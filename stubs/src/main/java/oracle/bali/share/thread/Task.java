// Stand-in for the UI toolkit's schedulable task: a piece of work that a TaskScheduler runs off the event thread.
package oracle.bali.share.thread;

public interface Task
{
  public void runTask(TaskEvent event);
}
