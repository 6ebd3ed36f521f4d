package oracle.dmt.dm4j.browser.viewer.task;

import javax.datamining.base.Task;

import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * Base of the panels that show the details of one mining task (its name, type, input and
 * output data, times and status); a subclass lays out what its kind of task has.
 */
public class TaskDetailPanel extends GriddedPanel
{
  private Task m_miningTask;

  /**
   * The task may be null. getMiningTaskName then returns null instead of reading a name.
   */
  public TaskDetailPanel(Task task)
  {
    m_miningTask = task;
  }

  public Task getMiningTask()
  {
    return m_miningTask;
  }

  /**
   * The name of the task, or null when there is no task.
   */
  public String getMiningTaskName()
  {
    return (m_miningTask == null) ? null : m_miningTask.getName();
  }
}
