/*
 * Supplies the rows of a folder that lists activity results of one kind. loadFolder opens a
 * connection, maps the folder type to a short result code, fetches the rows with
 * DMEMetadata.getResultList, closes the connection and fires a structure change. Rows are Object
 * arrays read by position in the order of the column constants. Column types are fixed per column
 * and cached in static fields. The constructor loads at once, and refreshFolder loads again with
 * the same type.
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
 * ResultsTableModel.java
 *
 * Table model for activity results
 *
 *
 */
public class ResultsTableModel extends AbstractTableModel {

   /**
    * Set once in the constructor and reused by every refresh.
    */
   String m_type = null;
   /**
    * Vector of Object[] rows; null until a fetch succeeds.
    */
   Vector m_rows = null;
   public static final int NAME_COLUMN = 0;
   /**
    * Indices run from 0 to 5 in the order of the columns array, e.g. CREATION_DATE_COLUMN is 4.
    */
   public static final int TYPE_COLUMN = NAME_COLUMN + 1;
   public static final int ACTIVITY_NAME_COLUMN = TYPE_COLUMN + 1;
   public static final int MODEL_NAME_COLUMN = ACTIVITY_NAME_COLUMN + 1;
   public static final int CREATION_DATE_COLUMN = MODEL_NAME_COLUMN + 1;
   public static final int TASK_NAME_COLUMN = CREATION_DATE_COLUMN + 1;

   private static String[] columns = {"Name","Type",
                                      "Activity Name","Model Name",
                                      "Creation Date","Server Task Name"};
   private static final int COLUMN_COUNT = columns.length;

   //constructor
   public ResultsTableModel(String type) {
      m_type = type;
      loadFolder(m_type);
   }

   public void refreshFolder() {
      loadFolder(m_type);
   }

   /**
    * Load the results list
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
         // Without a connection, an error dialog is shown and the load stops, leaving the rows
         // unchanged and firing no event.
         JOptionPane.showMessageDialog(
            BrowserFrame.getMainFrame(),
            res.getString("DMS_CONNECTION_NOCREATE"),
            DM4JVersion.getFullBrowserName(),
            JOptionPane.ERROR_MESSAGE
         );
         return;
      }

      try {
         // Folder types map to codes, e.g. EXPLAIN_RESULTS to EXPLN and RESIDUAL_PLOT_RESULTS to
         // PLOT; an unknown type leaves m_rows as it was.
         if(type.equals("APPLY_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"APPLY",null); }
         else if(type.equals("BUILD_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"BUILD",null); }
         else if(type.equals("EXPLAIN_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"EXPLN",null); }
         else if(type.equals("PREDICT_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"PRDCT",null); }
         else if(type.equals("RESIDUAL_PLOT_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"PLOT",null ); }
         else if(type.equals("TEST_METRICS_RESULTS")) {
            m_rows = DMEMetadata.getResultList(conn,"TEST",null);}
      }
      catch (Exception e) {
         // A failed fetch is only printed, and the earlier rows stay.
         e.printStackTrace();
      }
      finally {
         try {
            if(conn != null)
                conn.close();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      // Fired after any load that got a connection, so the view re-reads rows and columns.
      fireTableStructureChanged();
   }

   public int getColumnCount() {
      return COLUMN_COUNT;
   }

   public String getColumnName(int col) {
      return columns[col];
   }

   public int getRowCount() {
      return (m_rows == null) ? 0 : m_rows.size();
   }

   static Class jLabelNodeClass;
   static Class sqlDateClass;
   static Class stringClass;

   /**
    * Column 0 is JLabelNode, column 4 is java.sql.Date, and every other column is String, e.g.
    * column 3, Model Name.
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
      return (stringClass == null) ? (stringClass = classForName("java.lang.String")) :
              stringClass;
   }

   public Object getValueAt(int row, int col) {
      // row must be below getRowCount; a null vector entry gives null in every column.
      Object[] values = (Object[]) m_rows.get(row);
      if(values!=null)
         return values[col];
      return null;
   }

   /**
    * Wraps ClassNotFoundException in an error, so callers need not catch a checked exception.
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
