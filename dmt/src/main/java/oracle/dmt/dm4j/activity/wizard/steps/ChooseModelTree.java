/*
 * Builds a scrollable Swing tree of model category folders whose model names are fetched from the
 * database only when a folder is first expanded. init creates a hidden root and one folder per
 * category, each seeded with a Boolean placeholder child so it shows an expand handle. The
 * test-activity flag cuts the folders down to classification and regression. On first expansion,
 * treeExpanded removes the placeholder and starts a LoadModelsWorker: construct queries model
 * names, then finished inserts ModelNode leaves in collator order and reloads that folder.
 * DataTreeCellRenderer draws folders, models and a loading label for anything else.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.sql.Connection;
import java.text.Collator;
import java.util.Enumeration;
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
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.SwingWorkerBasic;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.datasources.DMEMetadata;

/**
 * UI component for choosing models
 *
 */


public class ChooseModelTree extends JScrollPane implements TreeExpansionListener
{
	/**
	 * The single tree shown in this pane; init replaces its model, renderer and selection model.
	 */
	private JTree _tree = new JTree();
	/**
	 * Shared with every LoadModelsWorker so that its reload notifies this tree of new children.
	 */
	private DefaultTreeModel _treeModel = null;
	/**
	 * When true, only the classification and regression folders are built.
	 */
	private boolean _isTestActivity = false;
	
	/**
	 * Any exception from init, such as from a NodeData constructor or resource lookup, is printed
	 * and swallowed, so the pane can come up without a populated tree.
	 */
	public ChooseModelTree(boolean isTestActivity)
	{
		super();
		try
		{
			_isTestActivity = isTestActivity;
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public JTree getTreeComponent()
	{
		return _tree;
	}
	
    /**
     * The listener is removed first so that a repeated init does not register this object twice,
     * which would start two loads per expansion.
     */
    public void init() throws Exception
    {
    	_tree.removeTreeExpansionListener(this);
    	// The root is hidden by setRootVisible(false) below, so the category folders appear as
    	// top-level rows.
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootFolder(DM4JResourceUtilities.getUIString("TREE_MODELS")));
    	// The second argument is the type key that getModels dispatches on and that selects the
    	// folder icon.
    	DefaultMutableTreeNode classificationModels = new DefaultMutableTreeNode(new ModelFolder(DM4JResourceUtilities.getUIString("TREE_CLASSIFICATION_MODELS"),"CLASSIFICATION_MODELS"));
    	DefaultMutableTreeNode regressionModels = new DefaultMutableTreeNode(new ModelFolder(DM4JResourceUtilities.getUIString("TREE_REGRESSION_MODELS"),"REGRESSION_MODELS"));
    	DefaultMutableTreeNode featureExtractionModels = new DefaultMutableTreeNode(new ModelFolder(DM4JResourceUtilities.getUIString("TREE_FEATURE_EXTRACTION_MODELS"),"FEATURE_EXTRACTION_MODELS"));
    	DefaultMutableTreeNode clusteringModels = new DefaultMutableTreeNode(new ModelFolder(DM4JResourceUtilities.getUIString("TREE_CLUSTERING_MODELS"),"CLUSTERING_MODELS"));
    	DefaultMutableTreeNode anomalyModels = new DefaultMutableTreeNode(new ModelFolder(DM4JResourceUtilities.getUIString("TREE_ANOMALY_MODELS"),"ANOMALY_DETECTION_MODELS"));
    	
    	// Folders are appended as anomaly, classification, clustering, feature extraction,
    	// regression; in test mode only classification and regression remain.
    	if (!_isTestActivity)
    	{
	    	root.add(anomalyModels);
	    	// The Boolean placeholder makes the folder a non-leaf with an expand handle;
	    	// treeExpanded recognises it by its type and the renderer shows it as loading text.
	    	anomalyModels.add(new DefaultMutableTreeNode(new Boolean(true)));
    	}
    	root.add(classificationModels);
    	classificationModels.add(new DefaultMutableTreeNode(new Boolean(true)));

    	if (!_isTestActivity)
    	{
	    	root.add(clusteringModels);
	    	clusteringModels.add(new DefaultMutableTreeNode(new Boolean(true)));
	    	
	    	
	    	root.add(featureExtractionModels);
	    	featureExtractionModels.add(new DefaultMutableTreeNode(new Boolean(true)));
    	}	
    	root.add(regressionModels);
    	regressionModels.add(new DefaultMutableTreeNode(new Boolean(true)));
    	
    	// A fresh model replaces any earlier one, discarding previously loaded model nodes.
    	_treeModel = new DefaultTreeModel(root);
    	_tree.setModel(_treeModel);
      	_tree.addTreeExpansionListener(this);
        _tree.putClientProperty("JTree.lineStyle", "Angled");
        DataTreeCellRenderer r = new DataTreeCellRenderer();
        _tree.setCellRenderer(r);
        _tree.setEditable(false);
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        
    // Single selection keeps at most one node selected for callers reading the tree's selection.
    DefaultTreeSelectionModel model = new DefaultTreeSelectionModel();
	model.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
	_tree.setSelectionModel(model);
        
        getViewport().add(_tree, null);
    }
    
	/**
	 * Only ModelFolder nodes react. The first child decides: a Boolean means not yet loaded,
	 * anything else means already loaded, so the query is not repeated.
	 */
	public void treeExpanded(TreeExpansionEvent evt)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
		Object userObject = node.getUserObject();
		if (userObject instanceof ModelFolder)
		{
			ModelFolder ft = (ModelFolder)userObject;
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getFirstChild();
			Object childUserObject = child.getUserObject();
			if (childUserObject instanceof Boolean)
			{
				// Removing the placeholder before starting the worker ensures a later expansion
				// sees no Boolean and does not start a second load.
				node.remove(child);
				new LoadModelsWorker(node,_treeModel).start();
			}
			else
			{
				//model folder is already expanded
			}
		}	
	}
	/**
	 * Collapsing keeps loaded children, so re-expanding reuses them without a query.
	 */
	public void treeCollapsed(TreeExpansionEvent evt)
	{
		//nothing -- no op
	}
    
    /** Inner classes beneath ***/
    
	private class RootFolder extends NodeData
	{
		public RootFolder(String name) throws Exception
		{
			super(name, "MODELS");
		}
	}

	/**
	 * Keeps its type key for the dispatch in getModels; the same key picks one icon used both
	 * collapsed and expanded.
	 */
	private class ModelFolder extends NodeData
	{
		private String _type;
		public ModelFolder(String name, String type) throws Exception
		{
			super(name, type);
			_type = type;
			m_icon = getIconResource(type);
			m_expandedIcon = m_icon;
		}
		
		public String getType()
		{
			return _type;
		}
		
	}
	
	/**
	 * A leaf for one model name; its type only selects the icon.
	 */
	public class ModelNode extends NodeData
	{
		public ModelNode(String name, String type) throws Exception
		{
			super(name, type);
			m_icon = getIconResource(type);
			m_expandedIcon = m_icon;
		}
	}
	
 	public class LoadModelsWorker extends SwingWorkerBasic
    {
    	private DefaultTreeModel _treeModel;
    	private DefaultMutableTreeNode _parentNode;
    	public LoadModelsWorker(DefaultMutableTreeNode parent, DefaultTreeModel model)
    	{
    		_treeModel = model;
    		_parentNode = parent;
    	}
    	
    	/**
    	 * The connection is closed in finally whatever the outcome. If opening it or getModels
    	 * throws, null is returned and finished adds nothing, leaving the folder empty.
    	 */
    	public Object construct()
    	{
    		Vector v = null;
    		Connection con = null;
	    	try
	        {
	            con = DM4JConnectionManager.getDbConnection();
	            v = getModels(con,(ModelFolder)_parentNode.getUserObject());
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	            try
	            {
	                if (con != null)
	                    con.close();
	            }
	            catch (Exception exc)
	            {
	                exc.printStackTrace();
	            }
	        }
	        return v;	
    	}
    	
    	/**
    	 * Maps the folder key to a mining-function filter and one fixed icon type for every name
    	 * in that category, e.g. each classification model gets the ABN_MODEL icon. An unknown key
    	 * yields an empty vector. A query error is printed and whatever nodes were already added
    	 * are returned.
    	 */
    	private Vector getModels(Connection con, ModelFolder folder) throws Exception
    	{
    		Vector nodes = null;
    		
    		String type = folder.getType();
    		
    		nodes = new Vector();
    		
    		DMEMetadata dme = DMEMetadata.getInstance();
        	try
            {
	    		if(type.equals("CLASSIFICATION_MODELS"))
	    		{
	    			String names[] = dme.getModelNames(con, new String[] {"CLASSIFICATION"}, new String[] {"ALL"}, true);
	    		    for (int i=0; i<names.length; i++)
	    		    {
	    		    	nodes.add(new ModelNode(names[i],"ABN_MODEL"));
	    		    }
	    		}
	    		else if(type.equals("REGRESSION_MODELS"))
	    		{
	    			String names[] = dme.getModelNames(con, new String[] {"REGRESSION"}, new String[] {"ALL"}, true);
	    		    for (int i=0; i<names.length; i++)
	    		    {
	    		    	nodes.add(new ModelNode(names[i],"SVM_REGRESSION_MODEL"));
	    		    }
	    		}
	    		else if(type.equals("FEATURE_EXTRACTION_MODELS"))
	    		{
	    			String names[] = dme.getModelNames(con, new String[] {"FEATURE_EXTRACTION"}, new String[] {"ALL"}, true);
	    		    for (int i=0; i<names.length; i++)
	    		    {
	    		    	nodes.add(new ModelNode(names[i],"NMF_MODEL"));
	    		    }
		     	}
	    		else if(type.equals("CLUSTERING_MODELS"))
	    		{
	    			String names[] = dme.getModelNames(con, new String[] {"CLUSTERING"}, new String[] {"ALL"}, true);
	    		    for (int i=0; i<names.length; i++)
	    		    {
	    		    	nodes.add(new ModelNode(names[i],"CLUSTERING_KMEANS_MODEL"));
	    		    }
	    		}
	    		else if(type.equals("ANOMALY_DETECTION_MODELS"))
	    		{
	    			// Unlike the other categories, the second filter is ONE_CLASS_SVM rather than
	    			// ALL.
	    			String names[] = dme.getModelNames(con, new String[] {"ANOMALY_DETECTION"}, new String[] {"ONE_CLASS_SVM"}, true);
	    		    for (int i=0; i<names.length; i++)
	    		    {
	    		    	nodes.add(new ModelNode(names[i],"SVM_ONE_CLASS_MODEL"));
	    		    }
	    		}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    		
    		return nodes;
    	}
    	
        /**
         * Each node is placed in sorted position by insert, which changes the node structure
         * directly without firing model events; the single reload afterwards is what makes the
         * tree show the new children.
         */
        public void finished()
        {
            Vector v = (Vector)getValue();
            if(v == null)
            	return;
            try
            {
            	for(ModelNode node : (Vector<ModelNode>)v)
                {
            		DefaultMutableTreeNode dmtNode = new DefaultMutableTreeNode(node);
            		insert(_parentNode,dmtNode);
                }
                _treeModel.reload(_parentNode);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        /**
         * Linear scan placing the leaf before the first child whose name collates greater than or
         * equal to it, else appending. Example: children ALPHA, DELTA and leaf BETA: ALPHA vs BETA
         * is negative so the point becomes 1; DELTA vs BETA is positive, so BETA goes to index 1,
         * giving ALPHA, BETA, DELTA. Equal names land before the existing one.
         */
        private void insert(DefaultMutableTreeNode folder, DefaultMutableTreeNode leaf)
        {
            Collator collator = Collator.getInstance();
            int insertionPoint = 0;
            boolean leafIsInserted = false;
            Enumeration elements = folder.children();
            while (elements.hasMoreElements())
            {
                DefaultMutableTreeNode element = (DefaultMutableTreeNode)elements.nextElement();
                // Every child must carry a NodeData; here they are ModelNodes because the
                // placeholder was removed before loading.
                NodeData nodeData = (NodeData)element.getUserObject();
                NodeData leafData = (NodeData)leaf.getUserObject();
                if (collator.compare(nodeData.getName(), leafData.getName()) >= 0)
                {
                    folder.insert(leaf, insertionPoint);
                    leafIsInserted = true;
                    break;
                }
                insertionPoint++;
            }
            if (!leafIsInserted)
                folder.add(leaf);
        } 
    }
    
	/**
	 * Draws RootFolder and ModelFolder entries; any other user object, ModelNode included, is
	 * shown as the loading text.
	 */
	public class NavigatorCellRenderer extends JLabel implements TreeCellRenderer
	{
		public NavigatorCellRenderer()
		{
			setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			ResourceBundle _bundle = BrowserUtils.getBundleInstance();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObj = node.getUserObject();

			if (userObj instanceof RootFolder)
			{
				RootFolder fldrNode = (RootFolder) userObj;
				this.setText(fldrNode.getName());
				if (expanded)
				{
					this.setIcon(fldrNode.getExpandedIcon());
				}
				else
				{
					this.setIcon(fldrNode.getIcon());
				}
				this.setToolTipText(fldrNode.getName());
			}
			else if(userObj instanceof ModelFolder)
			{
				ModelFolder modelFolder = (ModelFolder)userObj;
				this.setText(modelFolder.getName());
				this.setIcon(modelFolder.getIcon());
				this.setToolTipText(modelFolder.getName());
			} 
			else
			{
				String tx = _bundle.getString("COMMON_LOADING");
				this.setText(tx);
				this.setToolTipText(tx);
				setIcon(null);
			}

			// Only the selection flag changes colours; expanded, leaf and focus state do not
			// affect them.
			setForeground(selected ? m_textSelectionColor
					: m_textNonSelectionColor);
			setBackground(selected ? m_bkSelectionColor
					: m_bkNonSelectionColor);
			m_bSelected = selected;
			return this;
		}

		/**
		 * The renderer is non-opaque, so this fill is the only background. It starts right of the
		 * icon and gap so the icon stays unhighlighted: a 16-pixel icon with a 4-pixel gap gives
		 * offset 20.
		 */
		@Override
		public void paintComponent(Graphics g)
		{
			Color bColor = getBackground();
			Icon icon = getIcon();

			g.setColor(bColor);
			int offset = 0;
			if (icon != null && getText() != null)
				offset = icon.getIconWidth() + getIconTextGap();
			g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

			if (m_bSelected)
			{
				g.setColor(m_borderSelectionColor);
				g.drawRect(offset, 0, getWidth() - 1 - offset,
						getHeight() - 1);
			}
			super.paintComponent(g);
		}

		/**
		 * Colours are read from UIManager once, when the renderer is created, so a later
		 * look-and-feel change is not picked up.
		 */
		private Color m_textSelectionColor = UIManager
				.getColor("Tree.selectionForeground");

		private Color m_textNonSelectionColor = UIManager
				.getColor("Tree.textForeground");

		private Color m_bkSelectionColor = UIManager
				.getColor("Tree.selectionBackground");

		private Color m_bkNonSelectionColor = UIManager
				.getColor("Tree.textBackground");

		private Color m_borderSelectionColor = UIManager
				.getColor("Tree.selectionBorderColor");

		/**
		 * Carries the selection state from getTreeCellRendererComponent to the later
		 * paintComponent call.
		 */
		private boolean m_bSelected;
	}    
    
	/**
	 * The renderer init installs; it handles folders, model leaves and the Boolean placeholder.
	 */
	private class DataTreeCellRenderer extends JLabel implements
			TreeCellRenderer
	{
		public DataTreeCellRenderer()
		{
			setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			ResourceBundle rb = BrowserUtils.getBundleInstance();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object obj = node.getUserObject();

			if(obj instanceof ModelFolder)
			{
				ModelFolder fldrNode = (ModelFolder) obj;
				super.setText(fldrNode.getName());
				// For a ModelFolder both icons are the same object, since its constructor assigns
				// one to the other.
				if (expanded)
				{
					super.setIcon(fldrNode.getExpandedIcon());
				}
				else
				{
					super.setIcon(fldrNode.getIcon());
				}
				super.setToolTipText(fldrNode.getName());
			}
			else if (obj instanceof ModelNode)
			{
				ModelNode dataNode = (ModelNode) obj;
				super.setText(dataNode.getName());
				super.setIcon(dataNode.getIcon());
				super.setToolTipText(dataNode.getName());

			}
			else
			{
				String tx = rb.getString("COMMON_LOADING");
				super.setText(tx);
				super.setToolTipText(tx);
				super.setIcon(null);
			}

			super.setForeground(selected ? m_textSelectionColor
					: m_textNonSelectionColor);
			super.setBackground(selected ? m_bkSelectionColor: m_bkNonSelectionColor);
			m_bSelected = selected;

			return this;
		}

		/**
		 * Same painting as the other renderer: background and selection border cover only the area
		 * right of the icon and the icon-text gap.
		 */
		@Override
		public void paintComponent(Graphics g)
		{
			Color bColor = getBackground();
			Icon icon = getIcon();
			g.setColor(bColor);
			int offset = 0;
			if (icon != null && getText() != null)
				offset = icon.getIconWidth() + getIconTextGap();
			g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			if (m_bSelected)
			{
				g.setColor(m_borderSelectionColor);
				g.drawRect(offset, 0, getWidth() - 1 - offset,
						getHeight() - 1);
			}
			super.paintComponent(g);

		}

		private Color m_textSelectionColor = UIManager
				.getColor("Tree.selectionForeground");

		private Color m_textNonSelectionColor = UIManager
				.getColor("Tree.textForeground");

		private Color m_bkSelectionColor = UIManager
				.getColor("Tree.selectionBackground");

		private Color m_bkNonSelectionColor = UIManager
				.getColor("Tree.textBackground");

		/**
		 * Colour of the rectangle drawn around a selected row.
		 */
		private Color m_borderSelectionColor = UIManager
				.getColor("Tree.selectionBorderColor");

		private boolean m_bSelected;
	}
}
