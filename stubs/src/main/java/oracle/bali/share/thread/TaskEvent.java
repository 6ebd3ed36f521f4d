// Stand-in for the UI toolkit's task event: tells a task which scheduler runs it.
package oracle.bali.share.thread;

import java.util.EventObject;

public class TaskEvent extends EventObject
{
  private Task m_task;

  public TaskEvent(TaskScheduler source, Task task)
  {
    super(source);
    m_task = task;
  }

  public Task getTask()
  {
    return m_task;
  }
}
