/*
 * Supplies the rows of a folder that lists the models of one mining function. loadFolder gets a
 * database connection, maps the folder type to a function name, fetches the rows with
 * DMEMetadata.getModelList, closes the connection and fires a structure change. Each row is an
 * Object array read by position, so the column constants and the columns array must keep the same
 * order. The constructor loads at once, and refreshFolder repeats the load with the stored type.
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
import oracle.dmt.dm4j.datasources.DMEMetadata;

/**
 * ModelsTableModel.java
 *
 * Table model for models list
 *
 *
 */
public class ModelsTableModel extends AbstractTableModel {

   /**
    * Folder type given to the constructor; refreshFolder reuses it for every reload.
    */
   String m_type = null;
   /**
    * Vector of Object[] rows from the last successful fetch; null until a fetch succeeds.
    */
   Vector m_rows = null;
   public static final int NAME_COLUMN = 0;
   /**
    * Indices run from 0 to 8 in step with the columns array, e.g. MODEL_SIZE_COLUMN is 6 and its
    * header is Size(MB).
    */
   public static final int TYPE_COLUMN = NAME_COLUMN + 1;
   public static final int ACTIVITY_NAME_COLUMN = TYPE_COLUMN + 1;
   public static final int FUNCTION_NAME_COLUMN = ACTIVITY_NAME_COLUMN + 1;
   public static final int ALGORITHM_NAME_COLUMN = FUNCTION_NAME_COLUMN + 1;
   public static final int CREATION_DATE_COLUMN = ALGORITHM_NAME_COLUMN + 1;
   public static final int MODEL_SIZE_COLUMN = CREATION_DATE_COLUMN + 1;
   public static final int BUILD_DURATION_COLUMN = MODEL_SIZE_COLUMN + 1;
   public static final int TASK_NAME_COLUMN = BUILD_DURATION_COLUMN + 1;

   private static String[] columns = {"Name","Type",
                                      "Activity Name",
                                      "Function",
                                      "Algorithm", "Creation Date",
                                      "Size(MB)", "Build Duration",
                                      "Server Task Name"};
   /**
    * Nine, taken from the header array, so adding a header name adds a column.
    */
   private static final int COLUMN_COUNT = columns.length;

   //constructor
   public ModelsTableModel(String type) {
      m_type = type;
      loadFolder(m_type);
   }

   public void refreshFolder() {
      loadFolder(m_type);
   }

   /**
    * Load the models list
    *
    */
   private void loadFolder(String type) {
      // retrieve localized string values
      ResourceBundle res = BrowserUtils.getBundleInstance();

      Connection conn = null;
      try {
         conn = DM4JConnectionManager.getDbConnection();
      }
      catch (Exception e) {
         // If no connection can be made, the user sees an error dialog and the load ends here,
         // with the rows unchanged and no table event fired.
         JOptionPane.showMessageDialog(
            BrowserFrame.getMainFrame(),
            res.getString("DMS_CONNECTION_NOCREATE"),
            DM4JVersion.getFullBrowserName(),
            JOptionPane.ERROR_MESSAGE
         );
         return;
      }

      try {
         // A folder type that matches no branch leaves m_rows unchanged; on the first load it
         // stays null and getRowCount then reports no rows.
         if(type.equals("ANOMALY_DETECTION_MODELS")) {
            // Each branch passes the folder type without its _MODELS suffix, e.g.
            // CLASSIFICATION_MODELS asks for CLASSIFICATION models.
            m_rows = DMEMetadata.getModelList(conn,"ANOMALY_DETECTION");
         }
         else if(type.equals("ASSOCIATION_RULES_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"ASSOCIATION_RULES");
         }
         else if(type.equals("ATTRIBUTE_IMPORTANCE_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"ATTRIBUTE_IMPORTANCE");
         }
         else if(type.equals("CLASSIFICATION_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"CLASSIFICATION");
         }
         else if(type.equals("CLUSTERING_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"CLUSTERING");
         }
         else if(type.equals("FEATURE_EXTRACTION_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"FEATURE_EXTRACTION");
         }
         else if(type.equals("REGRESSION_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"REGRESSION");
         }
         else if(type.equals("ANOMALY_DETECTION_MODELS")) {
            m_rows = DMEMetadata.getModelList(conn,"ANOMALY_DETECTION");
         }
      }
      catch (Exception e) {
         // A failed fetch is only printed and m_rows keeps its previous rows; a null type also
         // ends up here through its NullPointerException.
         e.printStackTrace();
      }
      finally {
         // Once a connection was opened, it is closed whether or not the fetch worked.
         try {
            if(conn != null)
                conn.close();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      // Fired after every load that got a connection, even a failed one, so listeners re-read both
      // the columns and the rows.
      fireTableStructureChanged();
   }

   public int getColumnCount() {
      return COLUMN_COUNT;
   }

   public String getColumnName(int col) {
      return columns[col];
   }

   public int getRowCount() {
      // Null rows, as before the first successful load, count as an empty table.
      return (m_rows == null) ? 0 : m_rows.size();
   }

   /**
    * Class objects shared by all instances, looked up on first use by getColumnClass and then
    * reused.
    */
   static Class jLabelNodeClass;
   static Class sqlDateClass;
   static Class doubleClass;
   static Class stringClass;

   /**
    * Column 0 gives JLabelNode, column 5 gives java.sql.Date, columns 6 and 7 give Double, and
    * every other column, such as 8, gives String.
    */
   public Class getColumnClass(int col) {
      if (col == NAME_COLUMN) {
         return (jLabelNodeClass == null) ?
            (jLabelNodeClass =
             classForName("oracle.dmt.dm4j.browser.tree.node.JLabelNode")) :
                 jLabelNodeClass;
      }
      if (col == CREATION_DATE_COLUMN) {
         return (sqlDateClass == null) ? (sqlDateClass = classForName("java.sql.Date")) :
                 sqlDateClass;
      }
      if ( col == MODEL_SIZE_COLUMN || col == BUILD_DURATION_COLUMN) {
         return (doubleClass == null) ?
                (doubleClass = classForName("java.lang.Double")) :
                doubleClass;
      }
      return (stringClass == null) ? (stringClass = classForName("java.lang.String")) :
              stringClass;
   }

   public Object getValueAt(int row, int col) {
      // row must be below getRowCount; a null entry in the vector gives null for every column.
      Object[] values = (Object[]) m_rows.get(row);
      if(values!=null)
         return values[col];
      return null;
   }

   /**
    * Turns the checked ClassNotFoundException into an error, so getColumnClass needs no throws
    * clause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
