/*
 * Table model for a list of tasks read from the database: load fetches attribute maps through
 * DMEMetadata and copies four attributes of each map into one row, and findSelectionIndex looks up
 * a row by the name held in its first column.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.sql.Connection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.share.sort.DateComparator;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.datasources.DMEMetadata;

public class TaskTableModel extends Dm4jSortableTwoDModel
{
  private TaskTableModel m_tableModel = null;
    
  public void load(Object o) throws Exception
  {
    Vector resultVector = null;
    
    BrowserFrame.getMainFrame();
    
    // get object names
    Connection con = null;
    try
    {
      // The connection is closed in the finally block whether getTasks succeeds or throws; close
      // errors are ignored, and a getTasks failure propagates before any row is added.
      con = DM4JConnectionManager.getDbConnection();
      // access the meta data and get the databases objects to be browsed
      DMEMetadata metaData = DMEMetadata.getInstance();
      resultVector = metaData.getTasks(con);
    }
    finally
    {
      try { if(con != null) con.close(); }catch (Exception e) { }
    }
    
    // start with empty table  
    this.addColumns(0, 4);  
    this.addRows(0, resultVector.size());
    
    // set up the rows first
    int rowIndex = 0, i = 0;    
    Enumeration enumO = resultVector.elements();

    while(enumO.hasMoreElements())
    { 
      Hashtable attrTable = (Hashtable)enumO.nextElement();
      int nIndex = 0;

      // Column order is name, type, state, date; the date comparator below depends on the date
      // sitting at index 3.
      setData(nIndex++, rowIndex, attrTable.get("TASK_NAME"));
      setData(nIndex++, rowIndex, attrTable.get("TASK_TYPE")); 
      setData(nIndex++, rowIndex, attrTable.get("TASK_STATE"));  
      setData(nIndex++, rowIndex, (Date)attrTable.get("TASK_DATE")); 
      
      rowIndex++;
    }
    
    // set up comparators for the columns
    setColumnComparator(3, DateComparator.getComparator());
  }
  
  /**
   * Keeps scanning after a match, so it returns the last matching row; it returns 0 when nothing
   * matches, the same as for a match in the first row; with rows A, B, A and name A the result is
   * 2.
   */
  public int findSelectionIndex(String name)
  {
    int index = 0;
    int numRows = getRowCount();
    
    for (int i = 0; i < numRows; ++i)
    {
      String objName = (String) getData(0, i);
      if(objName.equals(name))
        index = i;
    }
    
    return index;
  }
}
