/*
 * Table model that lists the mining activities of one function kind, chosen by a folder type
 * string, in six columns. The constructor and refreshFolder both call loadFolder. loadFolder opens
 * a connection, asks DMEMetadata for the activities of the types that match the folder, stores the
 * returned Vector and fires a structure change so attached views rebuild. Each row is an Object
 * array indexed by the column constants, and getColumnClass loads and caches the class it reports
 * for each column.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;

public class ActivitiesTableModel extends AbstractTableModel
{
 // Folder type; selects the kind of activities displayed.
 // for example, classification means, the table model is displaying
 // all types of classification activities (for all algorithms). 
 String m_type     = null;

 // This record all activities for the type of activities
 // defined by m_type.
 Vector m_rows     = null; 

 // CONCRETE COLUMNS
 public final static int NAME_COLUMN          = 0;
 public final static int TYPE_COLUMN         	= 1;
 public final static int FUNCTION_COLUMN      = 2;
 public final static int ALGORITHM_COLUMN     = 3;
 public final static int CREATION_DATE_COLUMN = 4;
 public final static int COMMENT_COLUMN       = 5;

 // Column headers
 private static String[] columns = 
 {
     "Name",
     "Type",
     "Function",
     "Algorithm",
     "Creation Date",
     "Comment"
 };

 /**
  * Six, matching the column constants 0 to 5.
  */
 private final static int COLUMN_COUNT = columns.length;

  public ActivitiesTableModel (String type) 
  {
    m_type = type;
    loadFolder(m_type);
  }
  
  public void refreshFolder()
  {
     loadFolder(m_type);
  }
  
  /**
   * A failed connection shows an error dialog and returns without firing a change, so the old rows
   * stay. A type string not in the list leaves m_rows unchanged, so a new model shows zero rows. A
   * failed listing is printed and also keeps the old rows.
   */
  private void loadFolder (String type)
  {
     Connection conn;
     String rowType = null;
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
      if (type.equals("ANOMALY_DETECTION_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getAnomalyDetectionTypes());
      else if (type.equals("ASSOCIATION_RULES_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getAssociationRulesTypes());
      else if (type.equals("ATTRIBUTE_IMPORTANCE_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getAttributeImportanceTypes());
      else if (type.equals("CLASSIFICATION_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getClassificationTypes());
      else if (type.equals("CLUSTERING_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getClusteringTypes());
      else if (type.equals("FEATURE_EXTRACTION_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getFeatureExtractionTypes());
      else if (type.equals("REGRESSION_ACTIVITIES"))
        m_rows = DMEMetadata.getActivityList(conn, ActivityType.getRegressionTypes());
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

     // Fired after every attempt that got a connection, so views re-read columns and rows.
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
   static Class classJavaSqlDate;
   static Class classJavaLangString;
   
  /**
   * The name column reports JLabelNode, the creation date column java.sql.Date, and every other
   * column String. Each Class is loaded on first use and then cached in its static field.
   */
  public Class getColumnClass (int column)
  {
    if (column == NAME_COLUMN)
    {
        if (classJLabelNode == null)
           classJLabelNode = loadClass("oracle.dmt.dm4j.browser.tree.node.JLabelNode");
        return classJLabelNode;
    }
    else if (column == CREATION_DATE_COLUMN)
    {
        if (classJavaSqlDate == null)
           classJavaSqlDate = loadClass("java.sql.Date");
        return classJavaSqlDate;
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
            // A missing class becomes NoClassDefFoundError, which is an Error, so callers that
            // catch only Exception do not handle it.
            return Class.forName(type);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



}
