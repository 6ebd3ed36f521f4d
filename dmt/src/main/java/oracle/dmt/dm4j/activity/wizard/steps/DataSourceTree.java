/*
 * Shows the accessible database schemas as a scrollable tree and loads each schema's tables and
 * views only when that schema is first expanded. init lists the schemas once and gives each one a
 * Boolean placeholder child, so it gets an expand handle. treeExpanded removes that placeholder
 * and starts a LoadTablesWorker: its construct fetches the table names and its finished adds
 * TableNodes, skipping the pair set by setExcludeCaseTable. addItems puts given Table objects into
 * their schema nodes in collator order. Each database read opens its own connection and closes it
 * in a finally block.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.sql.Connection;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.SwingWorkerBasic;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class DataSourceTree extends JScrollPane implements TreeExpansionListener {
	private JTree _tree = new JTree();
	private DefaultTreeModel _treeModel = null;
  /**
   * The exclusion schema and table default to empty and are compared only in
   * LoadTablesWorker.finished.
   */
  private String _exclSchema = "";
  private String _exclTable = "";
  
  
  public DataSourceTree() {
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }    
  }

  /**
   * Filtering happens only while a schema's tables are being loaded, so this must be called before
   * that schema is expanded; tables already in the tree are not removed.
   */
  public void setExcludeCaseTable(String schemaName, String tableName) {
    _exclSchema = schemaName;
    _exclTable = tableName;
  }

  public JTree getTreeComponent(){
    return _tree;
  }
	public void init() throws Exception {  
        
    // root node
		RootFolder rootFolder = new RootFolder(DM4JResourceUtilities.
                                           getUIString("TREE_CONNECTION"));
   
    DefaultMutableTreeNode rootTableNode = new DefaultMutableTreeNode(rootFolder);

    DefaultMutableTreeNode rootSchemaNode = null;
    SchemaFolder schemaFolder = null;
	
    // init is public and re-adds the listener at its end, so removing it first keeps a single
    // registration if init runs more than once.
    _tree.removeTreeExpansionListener(this);   

    // This connection is closed in finally, like the one in LoadTablesWorker.construct.
    Connection dbConn = null;
    try {
       dbConn= DM4JConnectionManager.getDbConnection();    
        // If listing the schemas fails, the error is printed and the tree is still built from
        // whatever schema nodes were added, possibly none.
        Iterator aSchemas = DatabaseMetadata.getAccessibleSchemas(dbConn).iterator();    
        while(aSchemas.hasNext()) {
            String schema = (String)aSchemas.next();
            schemaFolder = new SchemaFolder(schema);
            rootSchemaNode = new DefaultMutableTreeNode(schemaFolder);
            // placeholder child, replaced by the tables when the schema is expanded
            rootSchemaNode.add(new DefaultMutableTreeNode(new Boolean(true)));
            rootTableNode.add(rootSchemaNode);
        }
    } catch (Exception ex){
          ex.printStackTrace();
    } finally {
      try {
        if (dbConn != null)
          dbConn.close();
      } catch (Exception sql) {
        sql.printStackTrace();
      }
    }
		_treeModel = new DefaultTreeModel(rootTableNode);
		_tree.setModel(_treeModel);
    _tree.addTreeExpansionListener(this);
		_tree.putClientProperty("JTree.lineStyle", "Angled");
    DataTreeCellRenderer renderer = new DataTreeCellRenderer();
    _tree.setCellRenderer(renderer);
		_tree.setEditable(false);
		// The root is hidden and root handles are shown, so the schemas appear as the top level
		// and each one can be expanded.
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		getViewport().add(_tree, null);
	}
	public void treeExpanded(TreeExpansionEvent event) {
		DefaultMutableTreeNode curNode = 
			(DefaultMutableTreeNode)event.getPath().getLastPathComponent();
	  Object obj = curNode.getUserObject();
   
    if(obj instanceof SchemaFolder) {
      SchemaFolder sFolder = (SchemaFolder)obj;
     
      DefaultMutableTreeNode dummyNode = (DefaultMutableTreeNode)curNode.getFirstChild();
      // Only the Boolean placeholder triggers a load, so each schema's tables are fetched just
      // once.
      if(dummyNode.getUserObject() instanceof Boolean) {
        // The placeholder is removed before the worker starts, so this Boolean test cannot pass
        // again for the same schema.
        curNode.remove(dummyNode);
        LoadTablesWorker worker = 
          new LoadTablesWorker(curNode, sFolder.getName(),_treeModel);
        worker.start();
      }       
    }
  }

  public void treeCollapsed(TreeExpansionEvent event) {    
  }

  /**
   * Each table's schema must already be a schema node in the tree. The model is reloaded at that
   * schema node after every insertion, so the new entries are displayed.
   */
  public void addItems(Vector vTables) throws Exception{
      Iterator vTableItems = vTables.iterator();
      while(vTableItems.hasNext()) {
        Table table = (Table)vTableItems.next();        
        DefaultMutableTreeNode curNode = findSchemaNode(table.getSchema());
       insertTableNode(curNode, new DefaultMutableTreeNode(new TableNode(table)));
        _treeModel.reload(curNode);
      }
  }
  /**
   * Walks the children in order, inserts the new node before the first table whose name collates
   * at or after the new name, and appends it if there is none. Example: with children A and C,
   * inserting B compares A (less, index becomes 1) and then C (greater or equal), so B goes in at
   * index 1, giving A, B, C. An equal name is placed before the existing one.
   */
  private void insertTableNode(DefaultMutableTreeNode parentNode, 
                               DefaultMutableTreeNode tableNode) {
    int index = 0;
    boolean bAdded = false;
    // The default-locale collator orders names by local language rules rather than by raw
    // character codes.
    Collator collator = Collator.getInstance();   
    
    Enumeration tables = parentNode.children();
    while (tables.hasMoreElements()) {
      DefaultMutableTreeNode table = (DefaultMutableTreeNode)tables.nextElement();
      // Children that do not hold a TableNode, such as the Boolean placeholder, are skipped.
      if (!(table.getUserObject() instanceof TableNode)) {
        // Skipped children are still counted, so index stays a true position among all the
        // parent's children.
        ++index;
        continue;
      }
      TableNode tn = (TableNode)table.getUserObject();
      
      TableNode insertNode = (TableNode)tableNode.getUserObject();
      
      if (collator.compare(tn.getName(), insertNode.getName()) >= 0 )  {
        /* Use a localized comparison to keep the table names sorted */
        parentNode.insert(tableNode, index);
        bAdded = true;
        break;
      }
      ++index;
    }
    if (!bAdded)
      parentNode.add(tableNode);    
  }

  /*
     loop through all the schema nodes
     get each schema name and compare
   */
  private DefaultMutableTreeNode findSchemaNode(String pSchema) {
    // This returns the root parent node
    DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
    // Returns null when no schema name matches. Every child of the root is cast to SchemaFolder,
    // which holds for the tree that init builds.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    DefaultMutableTreeNode schemaNode = null;
    // get the number of children
    int numChildren = root.getChildCount();
    for (int ndx = 0; ndx < numChildren; ++ndx) {
      // Get schema name
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)root.getChildAt(ndx);
      SchemaFolder sf = (SchemaFolder)parentNode.getUserObject();
      if (sf.getName().equals(pSchema)) {
        schemaNode = parentNode;
        break;        
      }
    }
    return schemaNode;
  }

  /**
   * A single JLabel serves as the painted component for every cell, so each call resets its text,
   * icon, tooltip and colours. Schemas and tables show their own names and icons; any other user
   * object, such as the Boolean placeholder, shows the localised loading text.
   */
  private class DataTreeCellRenderer extends JLabel implements TreeCellRenderer {      
    /**
     * The colours are read from UIManager once, when the renderer is created.
     */
    private Color m_textSelectionColor = UIManager.getColor("Tree.selectionForeground");
    private Color m_textNonSelectionColor = UIManager.getColor("Tree.textForeground");
    private Color m_bkSelectionColor  = UIManager.getColor("Tree.selectionBackground");
    private Color m_bkNonSelectionColor  = UIManager.getColor("Tree.textBackground");
    private Color m_borderSelectionColor  = UIManager.getColor("Tree.selectionBorderColor");
    private boolean m_bSelected;
    
    public DataTreeCellRenderer() {
      super();
      // Not opaque, so the label itself does not fill its background; paintComponent fills only
      // the area after the icon.
      setOpaque(false);
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
                                                 boolean expanded, boolean leaf, 
                                                 int row, boolean hasFocus) {
      ResourceBundle resBundle = BrowserUtils.getBundleInstance();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

      Object nodeObject = node.getUserObject();
    
      if (nodeObject instanceof SchemaFolder) {
        SchemaFolder folder = (SchemaFolder)nodeObject;
       
        setText(folder.getName());
       
        if (expanded) {
            setIcon(folder.getExpandedIcon());
        }
        else {
            setIcon(folder.getIcon());         
        }
        setToolTipText(folder.getName());
      }
     
      else if(nodeObject instanceof TableNode) {
        TableNode folder= (TableNode)nodeObject;
        
        setText(folder.getName());
        setIcon(folder.getIcon());
        setToolTipText(folder.getName());
      }
      else {
          String loadingStr = resBundle.getString("COMMON_LOADING");
          setText(loadingStr);
          setToolTipText(loadingStr);
          setIcon(null);
      }
      setForeground(sel ? m_textSelectionColor : m_textNonSelectionColor);
      setBackground(sel ? m_bkSelectionColor : m_bkNonSelectionColor);
      // Selection is remembered because painting happens after this method returns and needs it to
      // decide whether to draw the border.
      m_bSelected = sel;
      return this;
    }
    
    public void paintComponent(Graphics g) {
      Color bColor = getBackground();
      Icon icon = getIcon();
      
      g.setColor(bColor);
      int offset = 0;
      if(icon != null && getText() != null)
        offset = (icon.getIconWidth() + getIconTextGap());
      // The -1 on width and height keeps the selection rectangle drawn below inside the component
      // bounds.
      g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      
      if (m_bSelected) {
        g.setColor(m_borderSelectionColor);
        g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      }
      // The parent call runs last, so the icon and text are drawn over the filled background.
      super.paintComponent(g);
    }
  }
  
  /**
   * User object of the hidden root node, named from the TREE_CONNECTION resource string.
   */
  private class RootFolder extends NodeData {
		public RootFolder(String p_strNodeName) throws Exception {
			super(p_strNodeName, "SCHEMAS");
		}
	}
  
  /**
   * Schema node data; its expanded icon is the same image as its closed icon.
   */
  private class SchemaFolder extends NodeData {
		public SchemaFolder(String p_strNodeName) throws Exception {
			super(p_strNodeName, "TABLES_SCHEMA");
			m_icon = getIconResource("TABLES_SCHEMA");
			m_expandedIcon = m_icon;
		}
	}
  
  /**
   * Table node data that wraps a Table. The schema-and-name constructor builds a new Table with a
   * one-to-one relationship; the other constructor keeps the given Table as it is.
   */
  class TableNode extends NodeData {
    private Table _table = null;
    public TableNode(String p_strSchemaName,
                     String p_strNodeName) throws Exception {
			super(p_strNodeName, "TABLE");
			m_icon = getIconResource("TABLE");
			m_expandedIcon = m_icon;
      _table = new Table();
      _table.setSchema(p_strSchemaName);
      _table.setName(p_strNodeName);
      _table.setRelationship(RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE));      
		}
    public TableNode(Table pTable) throws Exception {
			super(pTable.getName(), "TABLE");
			m_icon = getIconResource("TABLE");
			m_expandedIcon = m_icon;
      _table = pTable;
		}
    public Table getTable() {
     return _table;      
    }
  }
  
  /**
   * Same painting rules as DataTreeCellRenderer, but it handles RootFolder (with an expanded icon)
   * and SchemaFolder, and shows the loading text for any other user object, including TableNode.
   */
  public class NavigatorCellRenderer extends JLabel implements TreeCellRenderer {
        
    private Color m_textSelectionColor = UIManager.getColor("Tree.selectionForeground");
    private Color m_textNonSelectionColor = UIManager.getColor("Tree.textForeground");
    private Color m_bkSelectionColor  = UIManager.getColor("Tree.selectionBackground");
    private Color m_bkNonSelectionColor  = UIManager.getColor("Tree.textBackground");
    private Color m_borderSelectionColor  = UIManager.getColor("Tree.selectionBorderColor");
    private boolean m_bSelected;
    
    public NavigatorCellRenderer() {
      super();
      setOpaque(false);
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
                                                 boolean expanded, boolean leaf, 
                                                 int row, boolean hasFocus) {
      ResourceBundle resBundle = BrowserUtils.getBundleInstance();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      Object nodeObject = node.getUserObject();
      if (nodeObject instanceof RootFolder) {
        RootFolder folder = (RootFolder)nodeObject;
       
        setText(folder.getName());
       
        if (expanded) {
            setIcon(folder.getExpandedIcon());
        }
        else {
            setIcon(folder.getIcon());         
        }
        setToolTipText(folder.getName());
      }
      else if (nodeObject instanceof SchemaFolder) {
        SchemaFolder folder = (SchemaFolder)nodeObject;
       
        setText(folder.getName());
        setIcon(folder.getIcon());
        setToolTipText(folder.getName());
      }
      
      
      else {
          String loadingStr = resBundle.getString("COMMON_LOADING");
          setText(loadingStr);
          setToolTipText(loadingStr);
          setIcon(null);
      }
      setForeground(sel ? m_textSelectionColor : m_textNonSelectionColor);
      setBackground(sel ? m_bkSelectionColor : m_bkNonSelectionColor);
      m_bSelected = sel;
      return this;
      
    }
    
    public void paintComponent(Graphics g) {
      Color bColor = getBackground();
      Icon icon = getIcon();
      
      g.setColor(bColor);
      int offset = 0;
      if(icon != null && getText() != null)
        offset = (icon.getIconWidth() + getIconTextGap());
      g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      
      if (m_bSelected) {
        g.setColor(m_borderSelectionColor);
        g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      }
      super.paintComponent(g);
    }
  }
  
    /**
     * Loads the table names for one schema and attaches them under that schema's node in the given
     * model.
     */
    public class LoadTablesWorker extends SwingWorkerBasic {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _parentNode;
        private String _schemaName = null;
        
        LoadTablesWorker(DefaultMutableTreeNode parentNode,
                         String pSchemaName,
                         DefaultTreeModel dbModel) {
            _model = dbModel;
            _parentNode = parentNode;
            _schemaName = pSchemaName;
        }
    
        /**
         * Returns null when the connection or the metadata query fails; the connection is closed
         * in any case.
         */
        public Object construct() {
          Vector tables = null;
          Connection dbConn = null;
        
          try{
            dbConn = DM4JConnectionManager.getDbConnection();
            tables =DatabaseMetadata.getAccessableTablesAndViews(dbConn, 
                                                                 _schemaName);
          } catch (Exception ex){
              ex.printStackTrace();
          } finally {
            try{
              if( dbConn != null )
                 dbConn.close();
            } catch (Exception sql){
              sql.printStackTrace();
            }
          }    		    
          return tables;
        }
    
        public void finished() {      
          Vector vTables = (Vector)getValue();        
          // With no result the worker stops, and the schema node keeps no children because the
          // placeholder was already removed.
          if(vTables == null) {
      	    return;
          }
          try {
            Iterator vTableItems = vTables.iterator();
            while(vTableItems.hasNext()) {
              // Entries are treated as plain name strings, unlike addItems, which receives Table
              // objects.
              String name = (String)vTableItems.next();
              // do not add the case source                            
              if (!_exclSchema.equals(_schemaName) || 
                  !_exclTable.equals(name)) {
                DefaultMutableTreeNode curNode = new DefaultMutableTreeNode(new TableNode(_schemaName, name));
                // Nodes are appended in the order the query returned them, without going through
                // insertTableNode's sorting.
                _parentNode.add(curNode);
              }
            } // while
            // One reload after all additions makes the expanded schema display its new children.
            _model.reload(_parentNode);
          }  catch(Exception ex) {
              ex.printStackTrace();
          }
        }
    
    }
}
