/*
 * Lists the entries of folders that hold other folders or tree nodes, in two columns: a JLabelNode
 * for the name and a type string. loadFolder picks a source by folder type. SCHEMAS reads the
 * accessible schemas from the database, SCHEMA adds fixed Views and Tables subfolders, and any
 * other type copies the children of a navigator tree root. Loads append to m_rows, so
 * refreshFolder clears it first, and each load ends with a structure change. Entries carry the
 * schema name given to the constructor, except schema entries, which carry their own.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.tree.NavigatorTree;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

/**
 * StaticFolderTableModel.java
 *
 * Table model for static folders: SCHEMAS, SCHEMA and the navigator tree folders
 *
 *
 */
public class StaticFolderTableModel extends AbstractTableModel {

   /**
    * Folder type and schema name are fixed at construction and reused by refreshFolder.
    */
   String m_folderType = null;
   String m_schema = null;
   Vector m_rows = null;
   public static final int NAME_COLUMN = 0;
   public static final int TYPE_COLUMN = NAME_COLUMN + 1;
   private static String[] columns = {"Name","Type"};
   private static final int COLUMN_COUNT = columns.length;

   private static final String FOLDER = "Folder";
   private static final String TABLES = "Tables";
   private static final String VIEWS = "Views";


   //constructor
   public StaticFolderTableModel(String type, String schema) {
      // Rows are added to this vector; each refresh clears it before the rows are loaded again.
      m_rows = new Vector();
      m_folderType = type;
      m_schema = schema;
      loadFolder(m_folderType);
   }

   /**
    * Maps MODELS, RESULTS, ACTIVITIES and CONNECTION, read from m_folderType, to their tree roots;
    * any other type gives null.
    */
   private DefaultMutableTreeNode getRootNode(String folderType, NavigatorTree tree) {

      DefaultMutableTreeNode root = null;
      if (m_folderType.equals("MODELS"))
        root = tree.getModelsRoot();
      else if (m_folderType.equals("RESULTS"))
        root = tree.getResultsRoot();
      else if (m_folderType.equals("ACTIVITIES"))
        root = tree.getActivitiesRoot();
      else if (m_folderType.equals("CONNECTION"))
        root = tree.getTop();

      return root;
   }

   /**
    * row must be below getRowCount; a null vector entry gives null in every column.
    */
   public Object getValueAt(int row, int col) {
      Object[] values = (Object[]) m_rows.get(row);
      if(values!=null)
         return values[col];
      return null;
   }

   public int getRowCount() {
     // m_rows is created in the constructor, so it is never null here.
     return m_rows.size();
   }

   private void loadFolderFromTree(String folderType) {
      DefaultMutableTreeNode parent = null;
      Object[] values = null;
      BrowserFrame frame = BrowserFrame.getMainFrame();
      NavigatorTree tree = frame.getNavigatorTree();

      parent = getRootNode(folderType, tree);
      // No root for this type means an empty table; loadFolder still fires its event.
      if (parent == null) {
        return;
      }
      for (Enumeration children = parent.children(); children.hasMoreElements();) {
         values = new Object[COLUMN_COUNT];
         // Each child's user object must be a NodeData, or the cast fails.
         NodeData nd = (NodeData)((DefaultMutableTreeNode) children.nextElement()).getUserObject();
         // This writes into the tree's own node data objects, so the tree nodes take the schema
         // name too.
         nd.setSchemaName(m_schema);
         values[NAME_COLUMN] = new JLabelNode(nd);
         // Leaves show their node type; any other child shows Folder.
         if (nd instanceof LeafNodeData)
             values[TYPE_COLUMN] = nd.getNodeType();
         else
             values[TYPE_COLUMN] = FOLDER;
         m_rows.add(values);
      }
   }



   private void loadFolderFromDB(String type) {

      // retrieve localized string values
      ResourceBundle res = BrowserUtils.getBundleInstance();

      Object[] values = null;
      Connection conn = null;

      try {
         conn = DM4JConnectionManager.getDbConnection();
      }
      catch (Exception e) {
         JOptionPane.showMessageDialog(
            BrowserFrame.getMainFrame(),
            res.getString("DMS_CONNECTION_NOCREATE"),
            DM4JVersion.getFullBrowserName(),
            JOptionPane.ERROR_MESSAGE
         );
         return;
      }

      try {
         // Only SCHEMAS is handled, which is the only type loadFolder sends here; e.g. two
         // accessible schemas give two Folder rows.
         if(type.equals("SCHEMAS")) {
            Iterator it = DatabaseMetadata.getAccessibleSchemas(conn).iterator();
            while (it.hasNext()) {
               values = new Object[COLUMN_COUNT];
               String schema = (String) it.next();
               // Each schema row is a SCHEMA folder whose schema name is its own name, not
               // m_schema.
               FolderNodeData fnd = new FolderNodeData(schema,"SCHEMA");
               fnd.setSchemaName(schema);
               values[NAME_COLUMN] = new JLabelNode(fnd);
               values[TYPE_COLUMN] = FOLDER;
               m_rows.add(values);
            }
         }
      }
      catch (Exception e) {
         // A failure midway is only printed; rows added before it stay in the table.
         e.printStackTrace();
      }
      finally {
         // The connection is closed whether or not the schema query worked.
         try {
            if(conn != null)
                 conn.close();
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public void refreshFolder() {
      // Cleared first because every loader appends to the existing rows.
      m_rows.clear();
      loadFolder(m_folderType);
   }

   private void loadFolder(String folderType) {

      // SCHEMAS goes to the database, SCHEMA builds fixed entries, and every other type, including
      // unknown ones, goes to the tree.
      if (folderType.equals("SCHEMAS")) {
         loadFolderFromDB(folderType);
      }
      else if (folderType.equals("SCHEMA")) {
         loadSchemaFolder();
      }
      else {
         loadFolderFromTree(folderType);
      }
      // Fired after every load, even one that added no rows.
      fireTableStructureChanged();
   }

   public Class getColumnClass(int c) {
      // The class is read from row 0's cell, JLabelNode for column 0 and String for column 1, so
      // at least one row must be present.
      return getValueAt(0, c).getClass();
   }

   /**
    * Always adds two rows, Views then Tables, typed VIEWS_SCHEMA and TABLES_SCHEMA and both tagged
    * with m_schema.
    */
   private void loadSchemaFolder() {
      try {
         Object[] values = null;
         FolderNodeData fndViews = null;
         FolderNodeData fndTables = null;

         //for views folder
         values = new Object[COLUMN_COUNT];
         fndViews = new FolderNodeData(VIEWS,"VIEWS_SCHEMA");
         fndViews.setSchemaName(m_schema);
         values[NAME_COLUMN] = new JLabelNode(fndViews);
         values[TYPE_COLUMN] = FOLDER;
         m_rows.add(values);

         //for tables folder
         values = new Object[COLUMN_COUNT];
         fndTables = new FolderNodeData(TABLES,"TABLES_SCHEMA");
         fndTables.setSchemaName(m_schema);
         values[NAME_COLUMN] = new JLabelNode(fndTables);
         values[TYPE_COLUMN] = FOLDER;
         m_rows.add(values);

      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   public int getColumnCount() {
      return COLUMN_COUNT;
   }

   public String getColumnName(int column) {
      return columns[column];
   }

   public boolean isCellEditable(int row, int column) {
      // Every cell is read-only.
      return false;
   }



}
