/*
 * Serves the active-activities table from a snapshot of the task manager's task list, taken by
 * load() and kept until the next load(). Row count and cell values read that snapshot, so load()
 * must run before the table reads the model. Column 0 holds the task itself and column 1 its
 * status text.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;

public class ActiveActivitiesTableModel extends TasksTableModel
{
  private String[] _columnNames = { DM4JResourceUtilities.getUIString("TASK_COLUMN_NAME"),
                                    DM4JResourceUtilities.getUIString("TASK_COLUMN_STATUS") };

  // This could be time consuming, so take a snapshot of the tasks.
  public void load()
  {
    // Replaces the whole snapshot; callers fire a data-changed event afterwards.
    _tasks = ActivityTaskManager.getInstance().getTasks();
  }

  public int getColumnCount() 
  {
    return _columnNames.length;
  }

  public int getRowCount() 
  {
    return _tasks.size();
  }

  public String getColumnName( int column ) 
  {
    return _columnNames[column];
  }

  public Object getValueAt( int row, int column ) 
  {
    Object columnValue = null;
        
    ActivityTask task = (ActivityTask) _tasks.get(row);
        
    switch ( column ) 
    {
      case 0:
        // The task object itself is returned; the table casts it back to read its name.
        columnValue = task;
        break;
      case 1:
        columnValue = task.getStateString();
            
        if ( task.getIsRunning() && !task.getIsCancelling() ) 
        {
          // Progress is appended only while running and not cancelling, e.g. progress 40 adds "
          // (40%)".
          columnValue = columnValue + " (" + task.getProgress() + "%)";
        }
        break;
      default: 
        columnValue =  DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE");
    }
    return columnValue;
  }
}
