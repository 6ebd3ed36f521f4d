/*
 * Abstract Swing table model with one row per entry of _tasks; subclasses supply columns and cell
 * values, while findTaskIndex returns the first row whose element's toString equals the name,
 * skipping nulls, or -1.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class TasksTableModel extends AbstractTableModel 
{
  protected Vector _tasks  /* array of Tasks */ =new Vector();
  protected int _maxAge=0;
 
  
  public abstract int getColumnCount();
  public abstract String getColumnName(int column);
  public abstract Object getValueAt(int row, int column);
  
  public int getRowCount() {
    return _tasks.size();
  }

  public int findTaskIndex(String taskName) 
  {
    if (_tasks.size()==0) return -1;
      
    for(int i=0; i<_tasks.size(); i++){
        Object task = _tasks.get(i);
        if (task!=null && task.toString().equals(taskName))
           return i;
    }
    
    return -1;
  }
    
}
