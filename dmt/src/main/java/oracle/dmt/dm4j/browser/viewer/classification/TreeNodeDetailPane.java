/*
 * Shows the details of one decision-tree node in two bottom tabs, predicate and target values.
 * Each tab starts with a LoadingStatusPanel; showTab builds the real panel the first time its tab
 * is shown, keeps it, and puts it in the tab in place of the placeholder. The selected tab and the
 * rule display mode are static fields, so every instance shares them and a newly created pane
 * opens on the tab last chosen in any pane. The three mode setters each set exactly one of the
 * showPredicate, showSurrogates and showFullRule flags and clear the others.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Cursor;

import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dss.graph.Graph;

/**
 * Display tree node details
 */
public class TreeNodeDetailPane extends JTabbedPane
{
    private Graph m_graph = null;
    /**
     * Ids of the two panels; m_tabIndex maps a tab position to one of these ids.
     */
    private static int PREDICATE_TAB     = 0;
	private static int TARGET_VALUES_TAB = 1;
    
    private int[] m_tabIndex;
	
	private ClassificationModel m_model = null;
    private TreeNode m_treeNode = null;
	
	private TreeNodePredicatePanel m_predicatePanel = null;
	private TreeNodeTargetValuesPanel m_valuePanel  = null;
	
	/**
	 * Static so the chosen rule display mode carries over to every pane; reverseFullRule is true
	 * only while the full-rule mode is on.
	 */
	private static boolean showPredicate = false;
	private static boolean showSurrogates = false;
	private static boolean showFullRule = true;
	private static boolean reverseFullRule = false;
    private static int tabIndex = 0;
	
    public TreeNodeDetailPane(ClassificationModel model, TreeNode treeNode, Graph graph)
    {
		m_model = model;
        m_graph = graph; 
        m_treeNode = treeNode; 
        jbInit();
    }
	
    private void jbInit()
    {
        this.setOpaque(false);
        
        try {
        	this.setTabPlacement(JTabbedPane.BOTTOM);
            loadViewer(getTabIndex());
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		// Added after the tabs are created and selected, so adding the first tab and the initial
		// setSelectedIndex do not run showTab a second time.
		addChangeListener(new tabChangeListener());
    }
    
    /**
     * preselectedTab must be 0 or 1, the only positions that m_tabIndex holds; any other value
     * throws before a tab is selected.
     */
    protected void loadViewer(int preselectedTab) throws Exception
    {
    	int empty=0;
    	
    	m_tabIndex = new int[2];
    	this.addTab(DM4JResourceUtilities.getUIString("TREE_NODE_PREDICATE_TAB"), null, new LoadingStatusPanel(),
                DM4JResourceUtilities.getUIString("TREE_NODE_PREDICATE_TAB"));
    	m_tabIndex[empty++] = PREDICATE_TAB;
    	
        this.addTab(DM4JResourceUtilities.getUIString("TREE_NODE_TARGET_VALUES_TAB"), null, new LoadingStatusPanel(),
                DM4JResourceUtilities.getUIString("TREE_NODE_TARGET_VALUES_TAB"));
        m_tabIndex[empty++] = TARGET_VALUES_TAB;
        
        showTab(preselectedTab);
        this.setSelectedIndex(preselectedTab);
    }
	
	protected void showTab(int selectedTab)
    {
		GriddedPanel panelToShow = null;
		
		// Panels are built only on first display and then reused, so switching back to a tab does
		// not rebuild it or query again.
		if (m_tabIndex[selectedTab] == PREDICATE_TAB) {
			if (m_predicatePanel == null) {
				m_predicatePanel = new TreeNodePredicatePanel(this, m_model, m_treeNode);
			}
			panelToShow = m_predicatePanel;
		}
        else if (m_tabIndex[selectedTab] == TARGET_VALUES_TAB) {
        	BrowserFrame mframe = BrowserFrame.getMainFrame();
            // The wait cursor covers the construction of the target values panel, which happens
            // only on the first visit to that tab.
            mframe.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            if (m_valuePanel == null) {
                m_valuePanel = new TreeNodeTargetValuesPanel(this, m_model, m_treeNode);
            }
            panelToShow = m_valuePanel;
            mframe.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
		
		this.setComponentAt(selectedTab, panelToShow);
	}
	
	public boolean isShowPredicate() {
        return showPredicate ;
    }
	
	public void setShowPredicate() {
        showPredicate = true;
        showSurrogates = false;
        showFullRule = false;
        reverseFullRule = false;
    }
	
	public boolean isShowSurrogates() {
        return showSurrogates ;
    }
	
	public void setShowSurrogates() {
        showPredicate = false;
        showSurrogates = true;
        showFullRule = false;
        reverseFullRule = false;
    }
	
	public boolean isShowFullRule() {
        return showFullRule ;
    }
	
	/**
	 * Passing true keeps the full-rule mode on and sets the reversed flag for the panels that read
	 * isReverseFullRule.
	 */
	public void setShowFullRule(boolean reverse) {
        showPredicate = false;
        showSurrogates = false;
        showFullRule = true;
        reverseFullRule = reverse;
    }
	
	public boolean isReverseFullRule() {
        return reverseFullRule ;
    }
    
    public int getTabIndex() {
        return tabIndex;
    }
    public void setTabIndex(int i) {
        tabIndex = i;
    }
    
    public Graph getGraph() {
        return m_graph;
    }
	
	class tabChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent event)
        {
            int index = ((JTabbedPane)event.getSource()).getSelectedIndex();
            // Records the selected tab in the static field so the next pane created opens on the
            // same tab.
            showTab(index);
            setTabIndex(index);
        }
    }
}
