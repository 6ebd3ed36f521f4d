package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Component;
import java.awt.EventQueue;

import javax.datamining.JDMException;
import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.SupervisedModel;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;

/**
 * A viewer for decision tree classification models.
 * It is a Tabbed panel with tabs for the tree nodes, results, settings and build task.
 */

public class DecisionTreeModelViewer extends ModelViewer {
	/**
	 * Tab ids; m_tabIndex maps a tab position to one of these, so the order of addTab calls in
	 * loadViewer decides which panel each position gets.
	 */
	private static int TREE_TAB = 0;
	private static int RESULT_TAB = 1;
	private static int SETTING_TAB = 2;
	private static int TASK_TAB = 3;
	private int[] m_tabIndex;

	private DecisionTreeSplitterPanel m_treePanel;

	private BrowseResultsListPanel m_browseResultsListPanel;

	private ClassificationSettingsPanel m_settingsPanel;
	private BuildTaskPanel m_buildTaskPanel;
	private OraMiningBuildResult m_buldTask;

	/**
	 * Cached root node, cleared in removeNotify so a fresh detail is fetched when the viewer is
	 * shown again.
	 */
	private TreeNode m_nodeCache = null;

	/**
	 * Constructor
	 *
	 * @param node the leaf node data of the model.
	 */
	public DecisionTreeModelViewer(LeafNodeData node, Connection connection,
			int startingTab) throws Exception {
		super(node, connection, startingTab);
		setMinimumSize(BrowserFrame.m_prefRightPaneSize);
	}

	////////////////////
	// Core Utility methods
	public void removeNotify() {
		super.removeNotify();
		// remove the TreeNode cached if it exists
		m_nodeCache = null;
	}

	public TreeNode getRootNode() throws Exception {
		if (m_nodeCache != null)
			return m_nodeCache;
		try {
			m_nodeCache = (
					(TreeModelDetail)
					((ClassificationModel) getNode().getOdmObject()).getModelDetail()
					).getRootNode();
		} catch (Exception e) {
			throw e;
		}
		return m_nodeCache;
	}

	/** 
	 * Return the classification mining model 
	 */
	public ClassificationModel getMiningModel() {
		return (ClassificationModel)getNode().getOdmObject();
	}

	/**
	 * Returns a help ID for this viewer.  May be null.
	 * @return the help ID
	 */
	protected String getHelpId() {
		// Assumes every tab component is a GriddedPanel, including the loading placeholders.
		return ((GriddedPanel) getComponentAt(getSelectedIndex())).getHelpId();
	}

	////////////////////
	// ModelViewer methods
	protected void loadViewer(LeafNodeData node, int startingTab)
	throws Exception {
		// create tab panels for:
		// 1) Tree Nodes
		// 2) Results
		// 3) Build Settings
		// 4) Build Task
		OraModel model = (OraModel) node.getOdmObject();
		int i=0;
		// Sized for exactly the four tabs added below; a new tab needs a larger array and a new
		// id.
		m_tabIndex = new int[4];
		// Tree Panel
		addTab(DM4JResourceUtilities.getUIString("TREE_NODES_TAB"), null,
				new LoadingStatusPanel(),
				DM4JResourceUtilities.getUIString("TREE_NODES_TAB"));
		m_tabIndex[i++] = TREE_TAB;
		// Results Panel
		addTab(DM4JResourceUtilities.getUIString("COMMON_RESULTS"), null,
				new LoadingStatusPanel(), DM4JResourceUtilities.getUIString(
						"COMMON_RESULTS"));
		m_tabIndex[i++] = RESULT_TAB;
		// Settings Panel
		addTab(DM4JResourceUtilities.getUIString("COMMON_SETTINGS"), null,
				new LoadingStatusPanel(),
				DM4JResourceUtilities.getUIString("COMMON_SETTINGS"));
		m_tabIndex[i++] = SETTING_TAB;
		// Task Panel
		addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null,
				new LoadingStatusPanel(),
				DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
		m_tabIndex[i++] = TASK_TAB;

		// show & select the starting tab
		showTab(startingTab);
		setSelectedIndex(startingTab);
	}

	protected void showTab(int tabIndex) {
		// Panels are built off the event thread because reading model details can be slow; the
		// finished panel is swapped in on the event thread.
		Thread thread = new Thread(new LoadTab(tabIndex));
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	// Runnable that loads a tabbed panel in its own thread.
	class LoadTab implements Runnable {
		int tabIndex; 
		Component panel; 
		Exception exception = null;
		public LoadTab(int tabIndex) { 
			this.tabIndex = tabIndex; 
		}
		public void run() {
			panel = null;
			try {
				// get the mining model
				ClassificationModel classificationModel = (ClassificationModel)m_node.getOdmObject();

				if (m_tabIndex[tabIndex] == TREE_TAB) {
					// build and add the tree panel;
					if (m_treePanel == null) {
						TreeNode rootNode;
						try {
							rootNode = (
									(TreeModelDetail)
									classificationModel.getModelDetail()
								).getRootNode();
							m_treePanel = new DecisionTreeSplitterPanel(classificationModel, rootNode);
						} catch (JDMException e1) {
							e1.printStackTrace();
							// A failed model detail read leaves the placeholder in place and
							// m_treePanel null, so a later load of this tab tries again.
							return;
						}
					}
					panel = m_treePanel;
				} else if (m_tabIndex[tabIndex] == RESULT_TAB) {
					// build and add the results panel
					if (m_browseResultsListPanel == null) {
						m_browseResultsListPanel = new BrowseResultsListPanel( m_node );
					}
					panel = m_browseResultsListPanel;

				// this is the settings & task panels
				} else if (m_tabIndex[tabIndex] == SETTING_TAB) {
					if (m_settingsPanel == null)
						m_settingsPanel = new ClassificationSettingsPanel((SupervisedModel)m_node.getOdmObject(), getNode());
					panel = m_settingsPanel;
				} else if (m_tabIndex[tabIndex] == TASK_TAB) {
					if (m_buildTaskPanel == null)
						m_buildTaskPanel = new BuildTaskPanel(classificationModel.getName());
					panel = m_buildTaskPanel;
				}
				// put the panel on the page
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						setComponentAt(tabIndex, panel);
					}
				});
			} catch (Exception e) {
				// The failure is only kept and printed; the tab keeps its loading placeholder.
				exception = e;
				e.printStackTrace();
			}
		}
	}
}
