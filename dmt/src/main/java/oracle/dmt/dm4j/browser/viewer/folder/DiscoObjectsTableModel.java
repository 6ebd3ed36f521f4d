/*
 * Three-column table model of name, type and description that lists the objects folder
 * DiscoODMrGateway returns for a database connection. The constructor and refreshFolder call
 * loadFolder, which replaces the row Vector and fires a structure change. Rows are Object arrays
 * read by column index, and getColumnClass reports a class per column that it loads once and
 * caches.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;

public class DiscoObjectsTableModel extends AbstractTableModel
{
 // Folder type this table model was created for.
 String m_type     = null;

 // Rows of the gateway objects folder list.
 Vector m_rows     = null; 

 // CONCRETE COLUMNS
 public final static int NAME_COLUMN          = 0;
 public final static int TYPE_COLUMN         	= 1;
 public final static int DESCRIPTION_COLUMN     = 2;


 // Column headers
 private static String[] columns = 
 {
     "Name",
     "Type",
     "Description"
 };

 private final static int COLUMN_COUNT = columns.length;

  public DiscoObjectsTableModel (String type) 
  {
    m_type = type;
    loadFolder(m_type);
  }
  
  public void refreshFolder()
  {
     loadFolder(m_type);
  }
  
  /**
   * A failed connection shows an error dialog and returns without notifying views. A failed
   * listing prints the exception and keeps the previous rows.
   */
  private void loadFolder (String type)
  {
     Connection conn;
     ResourceBundle bundle = BrowserUtils.getBundleInstance();
    try
    {
        conn = DM4JConnectionManager.getDbConnection();

    }
    catch(Exception excep)
    {
    	   JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), 
              bundle.getString("DMS_CONNECTION_NOCREATE"), 
              DM4JVersion.getFullBrowserName(),
              JOptionPane.ERROR_MESSAGE);
    		return;
    }
     
    try
    {
      m_rows = DiscoODMrGateway.getGWObjectsFolderList(conn);
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
     finally
     {
     	try
     	{
     		// Closed after every listing attempt, including one that failed.
     		if (conn != null)
     			conn.close();
     	}
     	catch (Exception e)
     	{
     		e.printStackTrace();
     	}
     }

     // Fired after every attempt that got a connection, whether or not the listing succeeded.
     fireTableStructureChanged();
  }

  
  public int getColumnCount()
  {
     return COLUMN_COUNT;
  }

  public String getColumnName(int idx)
  {
     return columns[idx];
  }

  public int getRowCount()
  {
     // Zero rows before the first successful load.
     return m_rows == null? 0 : m_rows.size();
  }


   /*******************************************************
    * This not only returns the column class but it also
    * ensures that the proper class is loaded.
    *******************************************************/
   static Class classJLabelNode;
   static Class classJavaLangString;
   
  public Class getColumnClass (int column)
  {
    // Only the name column reports JLabelNode; type and description report String. Each Class is
    // cached in its static field after the first load.
    if (column == NAME_COLUMN)
    {
        if (classJLabelNode == null)
           classJLabelNode = loadClass("oracle.dmt.dm4j.browser.tree.node.JLabelNode");
           
       	return classJLabelNode;
    }
    else
    {
        if (classJavaLangString == null)
           classJavaLangString = loadClass("java.lang.String");
        return classJavaLangString;
    }

  }

  public Object getValueAt (int row, int col)
  {

    // row must be below getRowCount; a null entry in the list gives null for every column.
    Object[] rowVal =(Object[]) m_rows.get(row);

    if(rowVal != null)
      return rowVal[col];
    else
      return null;
  }


   //******************************************************
   // Method: loadClass
   // Parameters: type - fully qualified class name
   // Description: This method lazily loads a class
   // when the class is called we do the forName
   // here.
   //******************************************************
    static Class loadClass(String type)
    {
        try
        {
            return Class.forName(type);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class becomes NoClassDefFoundError, which callers that catch only
            // Exception do not handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



}
