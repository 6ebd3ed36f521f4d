/*
 * Scrollable single-selection tree of saved build activities, grouped under one folder per mining
 * function and filled from the database on demand. init builds a hidden root and the folders, each
 * holding a Boolean placeholder child so it can be expanded. The first expansion of a folder
 * removes the placeholder and runs a LoadActivitiesWorker: its construct fetches activity names
 * over a new connection, and its finished inserts them in collated order and reloads the folder.
 * findComponent runs the same worker steps directly on the caller's thread, so a named activity
 * can be found and selected before its folder has been opened. DataTreeCellRenderer draws folders,
 * activity leaves and a loading label for placeholders.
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
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.SwingWorkerBasic;
import oracle.dmt.dm4j.browser.tree.node.NodeData;

public class ChooseBuildActivityTree  extends JScrollPane implements TreeExpansionListener {
 /**
  * A single JTree serves for the object's lifetime; init replaces its model, renderer and
  * selection model, so listeners that callers add to it stay attached.
  */
 private JTree _tree = new JTree();

  private DefaultTreeModel _treeModel = null;
  /**
   * Set for test activities; it limits the folders to classification and regression.
   */
  private boolean _isTestActivity;
  /**
   * Exceptions from init are printed rather than thrown, so a failed build leaves the pane without
   * a tree view.
   */
  public ChooseBuildActivityTree(boolean testActivity)
  {
      super();
      try
      {
        _isTestActivity = testActivity;
        init();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }
  
  /**
   * Exposes the tree so callers can register selection listeners and read the selection path.
   */
  public JTree getTreeComponent()
  {
      return _tree;
  }

  

  
  /**
   * Safe to call more than once. Each call builds a new model, dropping earlier loaded activities
   * and the selection, so each folder loads again on its next expansion.
   */
  public void init() throws Exception 
  {

	  // Removed here and added again below, so repeated init calls keep a single registration
	  // instead of answering each expansion several times.
	  _tree.removeTreeExpansionListener(this);

	  // The root is hidden, so the folders show as top-level rows. The second argument of each
	  // folder is its type string, later matched by getType and findComponent.
	  DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootFolder(DM4JResourceUtilities.getUIString("TREE_ACTIVITIES")));
      DefaultMutableTreeNode classificationNode = new DefaultMutableTreeNode(new ActivityFolder(DM4JResourceUtilities.getUIString("TREE_CLASSIFICATION_MODELS"), "CLASSIFICATION_ACTIVITIES"));
      DefaultMutableTreeNode regressionNode = new DefaultMutableTreeNode(new ActivityFolder(DM4JResourceUtilities.getUIString("TREE_REGRESSION_MODELS"), "REGRESSION_ACTIVITIES"));
      DefaultMutableTreeNode featureExtractionNode = new DefaultMutableTreeNode(new ActivityFolder(DM4JResourceUtilities.getUIString("TREE_FEATURE_EXTRACTION_MODELS"), "FEATURE_EXTRACTION_ACTIVITIES"));
      DefaultMutableTreeNode clusteringNode = new DefaultMutableTreeNode(new ActivityFolder(DM4JResourceUtilities.getUIString("TREE_CLUSTERING_MODELS"), "CLUSTERING_ACTIVITIES"));
      DefaultMutableTreeNode anomalyNode = new DefaultMutableTreeNode(new ActivityFolder(DM4JResourceUtilities.getUIString("TREE_ANOMALY_MODELS"), "ANOMALY_DETECTION_ACTIVITIES"));

      // a test activity only offers classification and regression folders;
      // each folder gets a Boolean placeholder child that is replaced on expansion
      if (!_isTestActivity){
          root.add(anomalyNode);
          anomalyNode.add(new DefaultMutableTreeNode(new Boolean(true)));         
      }
      root.add(classificationNode);
      classificationNode.add(new DefaultMutableTreeNode(new Boolean(true)));
      
      if (!_isTestActivity){
          root.add(clusteringNode);
          clusteringNode.add(new DefaultMutableTreeNode(new Boolean(true)));
          root.add(featureExtractionNode);
          featureExtractionNode.add(new DefaultMutableTreeNode(new Boolean(true)));          
      }
      root.add(regressionNode);
      regressionNode.add(new DefaultMutableTreeNode(new Boolean(true)));
      
      
      _treeModel = new DefaultTreeModel(root);
      _tree.setModel(_treeModel);

	  _tree.addTreeExpansionListener(this);
	  //// OK.IgnoreResources
	  _tree.putClientProperty("JTree.lineStyle", "Angled");

	  DataTreeCellRenderer renderer = new DataTreeCellRenderer();
	  _tree.setCellRenderer(renderer);
	  _tree.setEditable(false);
	  _tree.setRootVisible(false);
	  // Gives the top-level folders expand handles even though the root itself is hidden.
	  _tree.setShowsRootHandles(true);

	  DefaultTreeSelectionModel defaultTreeSelectionModel = new DefaultTreeSelectionModel();
	  // Only one node can be selected, so listeners can rely on the lead selection path alone.
	  defaultTreeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	  _tree.setSelectionModel(defaultTreeSelectionModel);

 //add at the end
	  this.getViewport().add(_tree, null);

  }

  /**
   * Runs for each expansion, but only loads an ActivityFolder whose first child is still the
   * Boolean placeholder; later expansions keep the rows already fetched.
   */
  public void treeExpanded(TreeExpansionEvent event) 
  {

	  DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
	  Object uo = node.getUserObject();
	  if (uo instanceof ActivityFolder)
	  {
		  ActivityFolder td = (ActivityFolder) uo;
		  DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getFirstChild();
		  uo = child.getUserObject();
		  if(uo instanceof Boolean)
		  {
			  // The placeholder is removed from the node directly, bypassing the model; the
			  // worker's finished reloads the folder through the model so the view catches up.
			  node.remove(child);
			  LoadActivitiesWorker worker = new LoadActivitiesWorker(node, _treeModel);
			  // The worker runs construct, then the no-argument finished, which reads construct's
			  // result back through getValue.
			  worker.start();
		  }
		 
	  }
  }

  public void treeCollapsed(TreeExpansionEvent event)
  {
  }
  //maps an activity node type to the type of the folder holding it
  public String getFolderType(String nodeType){
      // Any type outside these five returns "", which equals no folder type, so findComponent then
      // returns null.
      if (nodeType.equals("CLASSIFICATION_ACTIVITY")){
          return ChooseBuildActivityTree.ActivityFolder.CLASSIFICATION_ACTIVITIES_TYPE;
      }
      else if(nodeType.equals("ANOMALY_DETECTION_ACTIVITY")){
          return ChooseBuildActivityTree.ActivityFolder.ANOMALY_DETECTION_ACTIVITIES_TYPE;
      }
      else if(nodeType.equals("CLUSTERING_ACTIVITY")){
          return ChooseBuildActivityTree.ActivityFolder.CLUSTERING_ACTIVITIES_TYPE;
      }
      else if(nodeType.equals("FEATURE_EXTRACTION_ACTIVITY")){
          return ChooseBuildActivityTree.ActivityFolder.FEATURE_EXTRACTION_ACTIVITIES_TYPE;
      }
      else if(nodeType.equals("REGRESSION_ACTIVITY")){
          return ChooseBuildActivityTree.ActivityFolder.REGRESSION_ACTIVITIES_TYPE;
      }
      else return "";
  }
  //returns the treePath associated with the passed in node based on nodeType and the name of the object
  public TreePath findComponent(String nodeType, String name)
  {
		TreePath treePath = null;

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)_treeModel.getRoot();
		// A double-quoted name is passed through trimDoubleQuotes before it is compared with leaf
		// names.
		String internalName = name;
		//if the name is double-quoted, assume it is a Java String and do any necessary 
		// processing
		if(DM4JStringUtils.isDoubleQuotedString(name)){
			internalName = DM4JStringUtils.trimDoubleQuotes(name);
		}
		// Breadth-first order reaches the folders directly under the root before any leaf.
		Enumeration e = root.breadthFirstEnumeration();
		while(e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			Object userObj = node.getUserObject();
			//Check if it is the same NodeType
			if (userObj instanceof ActivityFolder && ((ActivityFolder)userObj).getNodeType().equals(getFolderType(nodeType))){

				// ensure objects are loaded
				if (node.getChildCount() > 0)
				{
					// Same placeholder test as treeExpanded, but here the load is synchronous:
					// construct queries and finished(objects) inserts the rows, so the loop below
					// already sees them.
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getFirstChild();
					Object uo = child.getUserObject();
					if(uo instanceof Boolean)
					{
						node.remove(child);
						LoadActivitiesWorker loadActivitiesWorker = new LoadActivitiesWorker(node,_treeModel);
						Vector objects = (Vector)loadActivitiesWorker.construct();
						loadActivitiesWorker.finished(objects);
					}
				}
			
				// Leaves are compared by exact name, and the first match wins.
				for (Enumeration e1 = node.children(); e1.hasMoreElements();)
				{
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e1.nextElement();
					Object nodeUserObject = childNode.getUserObject();
					if (((NodeData) nodeUserObject).getName().equals(internalName))
					{
						treePath = new TreePath( childNode.getPath() );
						break;
					}						
				}
				// The search stops at the first folder of the wanted type whether or not a leaf
				// matched, leaving treePath null when none did.
				break;
				
			}
		}
		return treePath; 
  }
  


  /**
   * Scrolls to and selects the found path, which fires the tree's selection listeners; when
   * nothing matches, the tree is left unchanged.
   */
  public void selectActivityLeafNode(String activityName, String type)
  {
	  TreePath path = findComponent(type, activityName);
	  if (path != null)
	  {
		  _tree.scrollPathToVisible(path);
		  this._tree.setSelectionPath(path);
	  }
  }


   /**
    * One label is reconfigured for each cell that is drawn; the colors come from UIManager once,
    * when the renderer is created.
    */
   private class DataTreeCellRenderer extends JLabel implements TreeCellRenderer
   {
	   private Color m_textSelectionColor = javax.swing.UIManager.getColor("Tree.selectionForeground");
	   private Color m_textNonSelectionColor = javax.swing.UIManager.getColor("Tree.textForeground");
	   private Color m_bkSelectionColor = javax.swing.UIManager.getColor("Tree.selectionBackground");
	   private Color m_bkNonSelectionColor	= javax.swing.UIManager.getColor("Tree.textBackground");
	   private Color m_borderSelectionColor = javax.swing.UIManager.getColor("Tree.selectionBorderColor"); 
	   private  boolean m_bSelected; 
	   
	   public DataTreeCellRenderer() 
	   { 
		   super(); 
		   // Not opaque, so JLabel does not fill its own background; paintComponent below paints
		   // only part of it.
		   setOpaque(false); 
	   } 
	   
	   @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) 
	{
		// Placeholder Boolean nodes, and anything that is neither a folder nor an activity, show
		// the bundle's COMMON_LOADING text with no icon.
		Object nodeUserObject = ((DefaultMutableTreeNode) value).getUserObject();
		ResourceBundle bundle = BrowserUtils.getBundleInstance();

		if (nodeUserObject instanceof ActivityFolder)
		{
			ActivityFolder td = (ActivityFolder) nodeUserObject;
			setText(td.getName());
			// Folders switch to their expanded icon while open.
			if (expanded)
			{
				setIcon(td.getExpandedIcon());
			}
			else
			{
				setIcon(td.getIcon());
			}
			setToolTipText(td.getName());
		}
		else if (nodeUserObject instanceof ActivityNode)
		{
			ActivityNode td = (ActivityNode) nodeUserObject;
			setText(td.getName());
			setIcon(td.getIcon());
			setToolTipText(td.getName());
		}
		else
		{
			String s = bundle.getString("COMMON_LOADING");
			setText(s);
			setToolTipText(s);
			setIcon(null);
		}

		setForeground(selected ? m_textSelectionColor : m_textNonSelectionColor);
		setBackground(selected ? m_bkSelectionColor : m_bkNonSelectionColor);
		// Remembered so that paintComponent knows whether to draw the selection border.
		m_bSelected = selected;
		return this;
	}
	   
	   /**
	    * Fills the background only behind the text: with a 16-pixel icon and a 4-pixel gap the
	    * fill starts at x = 20, leaving the icon on the tree's own background. A selected cell
	    * also gets a border, then JLabel paints the icon and text.
	    */
	   @Override
	   public void paintComponent(Graphics g)
	   {
		   Color bColor = getBackground(); 
		   Icon icon = getIcon(); 
		   g.setColor(bColor);
		   int offset = 0; 
		   if(icon != null && getText() != null)
		   {
			   offset = (icon.getIconWidth() + getIconTextGap());
		   }
		   g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1); 
		   
		   if (m_bSelected)
		   {
			   g.setColor(m_borderSelectionColor);
			   g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1); 
		   }
		   super.paintComponent(g);

	   }
   }

  
  /**
   * Loads one folder: construct returns a Vector of ActivityNode for the folder's type, and
   * finished adds them under the folder node.
   */
  public class LoadActivitiesWorker extends SwingWorkerBasic
  {
	  private DefaultTreeModel _model;
	  /**
	   * The folder node being filled; its user object must be an ActivityFolder, because construct
	   * casts it.
	   */
	  private DefaultMutableTreeNode _parent;

	  public LoadActivitiesWorker(DefaultMutableTreeNode parent, DefaultTreeModel model)
	  {   _model = model;
	  _parent = parent;
	  }

	  @Override
	  public Object construct()
	  {
		  ActivityFolder eaFolder = (ActivityFolder) _parent.getUserObject();
		  return getBuildActivities(eaFolder);
	  }
	  public void setActivitiesValue(Vector activities){
	  }
	  /**
	   * Chooses the activity types for the folder type and asks AbstractActivity.getNames for the
	   * saved names of those types, wrapping each name in an ActivityNode. A folder type matching
	   * no branch leaves names null; that exception, like any other failure, is printed and an
	   * empty vector is returned.
	   */
	  private Vector getBuildActivities(ActivityFolder eaFolder)
      {
          Connection conn = null;

          Vector results = new Vector();
        //need the array of names
          String names[] = null;
            String folderType = eaFolder.getType();

            //used to create the vector of build activities
            try
            {
                //from the connection
                conn = DM4JConnectionManager.getDbConnection();
               //depending on the type
               if (folderType.equals(ChooseBuildActivityTree.ActivityFolder.CLASSIFICATION_ACTIVITIES_TYPE)){
                   //if the folderType is for Classification we have ADAPTIVE_NAIVE_BAYES, NAIVE_BAYES, SVM_Classification and DECISION_TREE
                   names = AbstractActivity.getNames(conn, new ActivityType[]{ActivityType.ADAPTIVE_NAIVE_BAYES,ActivityType.NAIVE_BAYES,ActivityType.SVM_CLASSIFICATION,ActivityType.DECISION_TREE});
               }
               else if (folderType.equals(ChooseBuildActivityTree.ActivityFolder.REGRESSION_ACTIVITIES_TYPE)){
                 //if the folderType is for Regression we have SVM_Regression
                   names = AbstractActivity.getNames(conn, new ActivityType[]{ActivityType.SVM_REGRESSION});
              }
               else if (folderType.equals(ChooseBuildActivityTree.ActivityFolder.FEATURE_EXTRACTION_ACTIVITIES_TYPE)){
                   //if the folderType is for Feature Extraction we have NONNEGATIVE Matrix Factorization
                   names = AbstractActivity.getNames(conn, new ActivityType[]{ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION});
                 }
               else if (folderType.equals(ChooseBuildActivityTree.ActivityFolder.CLUSTERING_ACTIVITIES_TYPE)){
                   //if the folderType is for Clustering we have KmeanS_ClusterINg and Orthogonal Partitioning Clustering
                   names = AbstractActivity.getNames(conn, new ActivityType[]{ActivityType.K_MEANS_CLUSTER,ActivityType.O_CLUSTER});
               }
               else if (folderType.equals(ChooseBuildActivityTree.ActivityFolder.ANOMALY_DETECTION_ACTIVITIES_TYPE)){
                   //if the folderType is for Anomaly Detection we have SVM_SINGLE_CLASS
                   names = AbstractActivity.getNames(conn, new ActivityType[]{ActivityType.SVM_SINGLE_CLASS});
               }
               results.setSize(0);
                //fill the results vector with the NodeNames
               for(int i = 0; i < names.length; i++){
                   // Every leaf is created with the CLASSIFICATION_ACTIVITY type, which is also
                   // what ActivityNode uses to choose its icon.
                   ActivityNode activityNode= new ActivityNode(names[i], "CLASSIFICATION_ACTIVITY" );
                   results.add(activityNode);
               }
              
             
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
          finally
          {
       
              if (conn!=null) 
              {
                  try
                  {
                      conn.close();
                  }
                  catch (Exception e2)
                  {
                  }
              }
          }
          return results;
      }
	  
	  /**
	   * Each ActivityNode is wrapped and inserted in collated order. A single reload afterwards
	   * tells the model's listeners that the folder changed, since insert edits the node directly.
	   */
	  public void finished(Vector result)
	  {
		  try
		  {
		      // An element that is not an ActivityNode throws ClassCastException, which is
		      // printed; rows inserted before it stay in the node, but the reload is skipped.
		      final Iterator leafItr = ((Vector<ActivityNode>) result).iterator();
              while (leafItr.hasNext()) {
                ActivityNode td = (ActivityNode)leafItr.next();
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(td);

                insert( _parent, node );
              }          

              _model.reload(_parent);
          }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
	  }


	  @Override
	  public void finished()
	  {
		  Vector v = (Vector) getValue();
		  // A null value leaves the folder unchanged.
		  if (v == null)
		  {
			  return;
		  }

		  finished(v);
	  }
	  
       /**
        * Inserts before the first existing child whose name collates equal or higher, otherwise
        * appends. For example, with children Alpha and Delta and new child Beta: Alpha is lower,
        * so i becomes 1; Delta is higher, so Beta goes in at index 1, giving Alpha, Beta, Delta. A
        * duplicate name lands before the existing one, and the order follows the default locale's
        * Collator.
        */
       private void insert(DefaultMutableTreeNode parentNode,
                           DefaultMutableTreeNode newChild) {
                        //if parent has no children then add it
                        //otherwise compare lexically and properly insert

                       Collator collator = Collator.getInstance();
                       int i = 0;
                       Enumeration children = parentNode.children();

                       boolean notProperlyInserted = true;
                       while (children.hasMoreElements()) {
                         DefaultMutableTreeNode uo =
                           ((DefaultMutableTreeNode)children.nextElement());
                         NodeData no = (NodeData)uo.getUserObject();
                         NodeData no2 = (NodeData)newChild.getUserObject();
                         if (collator.compare(no.getName(), no2.getName()) >= 0) {
                           parentNode.insert(newChild, i);
                           notProperlyInserted = false;
                           break;
                         }
                         i++;
                       }
                       if (notProperlyInserted) {
                         parentNode.add(newChild);
                       }
                     }
	   }
  
  /**
   * Alternative renderer with the same partial painting as DataTreeCellRenderer: RootFolder
   * switches between its open and closed icons, ActivityFolder always shows its closed icon, and
   * anything else shows the loading text.
   */
  public class NavigatorCellRenderer extends JLabel implements TreeCellRenderer
  {
      private Color m_textSelectionColor = javax.swing.UIManager.getColor("Tree.selectionForeground");
      private Color m_textNonSelectionColor = javax.swing.UIManager.getColor("Tree.textForeground");
      private Color m_bkSelectionColor = javax.swing.UIManager.getColor("Tree.selectionBackground");
      private Color m_bkNonSelectionColor  = javax.swing.UIManager.getColor("Tree.textBackground");
      private Color m_borderSelectionColor = javax.swing.UIManager.getColor("Tree.selectionBorderColor"); 
      private  boolean m_bSelected; 

      public NavigatorCellRenderer() 
      { 
          super(); 
          setOpaque(false); 
      } 

      public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean selected, boolean expanded, boolean leaf, int row,
          boolean hasFocus) 
      {
        final ResourceBundle bundle = BrowserUtils.getBundleInstance();

        Object nodeUserObject = ((DefaultMutableTreeNode) 
                                 value).getUserObject();


        if (nodeUserObject instanceof RootFolder) {        
          RootFolder td = (RootFolder)nodeUserObject;
          setText(td.getName()); if (expanded) {
            setIcon(td.getExpandedIcon());
          } else {
            setIcon(td.getIcon());
          }
          setToolTipText(td.getName());
        } else if (nodeUserObject instanceof ActivityFolder) {
          ActivityFolder td =
            (ActivityFolder)nodeUserObject;
          setText(td.getName());
          setIcon(td.getIcon());
          setToolTipText(td.getName());
        }         
          else {

          final String s = bundle.getString("COMMON_LOADING");
          setText(s);
          setToolTipText(s);
          setIcon(null);
      }

        setForeground(selected ? m_textSelectionColor : 
                      m_textNonSelectionColor);
        setBackground(selected ? m_bkSelectionColor : 
                      m_bkNonSelectionColor);
        m_bSelected = selected;
        return this;
    }


      public void paintComponent(Graphics g)   
      { 
          Color bColor = getBackground(); 
          Icon icon = getIcon(); 
          g.setColor(bColor);
          int offset = 0; 
          if(icon != null && getText() != null)
          {
              offset = (icon.getIconWidth() + getIconTextGap());
          }
          g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1); 

          if (m_bSelected)
          {
              g.setColor(m_borderSelectionColor);
              g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1); 
          }
          super.paintComponent(g);


      }
  }

/**
 * User object of the hidden root, typed ACTIVITIES.
 */
private class RootFolder extends NodeData {

public RootFolder(String name) throws Exception {
      super(name, "ACTIVITIES");

}

}

/**
 * Leaf for one saved activity; its icon is chosen from its type, and the same icon serves as the
 * expanded one.
 */
public class ActivityNode extends NodeData
{
    public ActivityNode(String name, String type) throws Exception
    {
        super(name,type);
        m_icon = getIconResource(type);
        m_expandedIcon = m_icon;
    }
}

/**
 * Folder for one mining function; the constants below are the type strings passed in init and
 * compared in getBuildActivities and getFolderType.
 */
private class ActivityFolder extends NodeData
{
	// OK.IgnoreResources
	public static final String CLASSIFICATION_ACTIVITIES_TYPE  = "CLASSIFICATION_ACTIVITIES";
	public static final String REGRESSION_ACTIVITIES_TYPE  = "REGRESSION_ACTIVITIES";
	public static final String FEATURE_EXTRACTION_ACTIVITIES_TYPE = "FEATURE_EXTRACTION_ACTIVITIES";
	public static final String CLUSTERING_ACTIVITIES_TYPE = "CLUSTERING_ACTIVITIES";
	public static final String ANOMALY_DETECTION_ACTIVITIES_TYPE = "ANOMALY_DETECTION_ACTIVITIES";

    /**
     * Kept here so that getType can return the folder type.
     */
    private String _type;


	public ActivityFolder(String name, String type) throws Exception
	{
		super(name, type);
        _type = type;
		m_icon = getIconResource(type);
		m_expandedIcon = m_icon;
	}
	public String getType() { return _type; }
}


}
