/*
 * Shows a clustering model in a tabbed pane of five tabs; the first tab, Clusters, is the only one
 * left enabled. loadViewer adds each tab with a LoadingStatusPanel placeholder and records in
 * m_tabIndex what kind of content sits at each tab position. showTab starts a background thread
 * running LoadTab. LoadTab builds the panel for that position once, keeps it in a field for reuse,
 * and swaps it into the tab on the event dispatch thread. getClusters reads the model's clusters
 * once and caches them until the viewer is removed from its container.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.Vector;

import javax.datamining.clustering.ClusteringModel;
import javax.datamining.resource.Connection;
import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.jdm.clustering.OraClusteringModel;

/**
 * ModelViewer for clustering models.
 * 
 */
public class ClusteringModelViewer extends ModelViewer
{

  /**
   * These are kind codes stored in m_tabIndex, not tab positions: SETTING_TAB is 0, but the
   * settings tab is added fourth, at position 3.
   */
  private static int SETTING_TAB = 0;

  private static int CLUSTER_TAB = 1;

  private static int RULE_TAB = 2;

  private static int RESULT_TAB = 3;

  private static int TASK_TAB = 4;

  /**
   * Maps tab position to kind code: positions 0 to 4 hold CLUSTER_TAB, RULE_TAB, RESULT_TAB,
   * SETTING_TAB and TASK_TAB. loadViewer allocates it, so LoadTab must not run before loadViewer.
   */
  private int[] m_tabIndex;

  private ClusteringSettingsPanel m_clusteringSettingsPanel;

  private ClusteringClustersPanel m_clusteringClustersPanel;

  private ClusteringRulesPanel m_clusteringRulesPanel;

  private BrowseResultsListPanel m_browseResultsListPanel;

  private BuildTaskPanel m_buildTaskPanel;

  private JFrame m_parentFrame;

  private Vector m_clustersCache = null;

  public ClusteringModelViewer(JFrame parentFrame, LeafNodeData nodeData,
      Connection conn, int initSelectedTab) throws Exception
  {
    super(nodeData, conn, initSelectedTab);
    this.setMinimumSize(BrowserFrame.m_prefRightPaneSize);
    m_parentFrame = parentFrame;
  }

  @Override
  public void removeNotify()
  {
    super.removeNotify();
    // Dropping the cache makes the next getClusters call read the clusters from the model again
    // once the viewer is shown anew.
    m_clustersCache = null;
  }

  @Override
  protected String getHelpId()
  {
    // The help id comes from whatever component fills the selected tab, which must be a
    // GriddedPanel for this cast to succeed.
    return ((oracle.dmt.dm4j.browser.GriddedPanel)this
        .getComponentAt(getSelectedIndex())).getHelpId();
  }

  @Override
  protected void loadViewer(LeafNodeData theNode, int selectedTab)
      throws Exception
  {
    ClusteringModel clusterModel = (ClusteringModel)theNode.getOdmObject();
    int i = 0;
    // There is one slot per added tab; i counts the tabs added so far, so i - 1 below is the
    // position of the tab just added.
    m_tabIndex = new int[5];

    // create tabs, the components will be loaded when the
    // tab is selected for the first time (see method showTab).
    this.addTab(DM4JResourceUtilities.getUIString("COMMON_CLUSTERS"), null,
        new LoadingStatusPanel(), DM4JResourceUtilities
            .getUIString("COMMON_CLUSTERS"));
    m_tabIndex[i++] = CLUSTER_TAB;

    this.addTab(DM4JResourceUtilities.getUIString("COMMON_RULES"), null,
        new LoadingStatusPanel(), DM4JResourceUtilities
            .getUIString("COMMON_RULES"));
    m_tabIndex[i++] = RULE_TAB;
    this.setEnabledAt(i - 1, false); // rule is not activated for now

    this.addTab(DM4JResourceUtilities.getUIString("COMMON_RESULTS"), null,
        new LoadingStatusPanel(), DM4JResourceUtilities
            .getUIString("COMMON_RESULTS"));
    m_tabIndex[i++] = RESULT_TAB;
    this.setEnabledAt(i - 1, false); // result is not activated for now

    this.addTab(DM4JResourceUtilities.getUIString("COMMON_SETTINGS"), null,
        new LoadingStatusPanel(), DM4JResourceUtilities
            .getUIString("COMMON_SETTINGS"));
    m_tabIndex[i++] = SETTING_TAB;
    this.setEnabledAt(i - 1, false); // setting is not activated for now

    this.addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null,
        new LoadingStatusPanel(), DM4JResourceUtilities
            .getUIString("RESULT_TASK_TAB"));
    m_tabIndex[i++] = TASK_TAB;
    this.setEnabledAt(i - 1, false); // task is not activated for now

    // The requested position both starts loading its panel and becomes the selected tab; its
    // placeholder stays visible until LoadTab replaces it.
    showTab(selectedTab);
    this.setSelectedIndex(selectedTab);

  }

  protected void showTab(int tabIndex)
  {
    // Each call starts a new thread, so showing the same tab twice runs LoadTab twice; the null
    // checks there only reuse a panel that is already assigned.
    Thread r = new Thread(new LoadTab(tabIndex, this));
    r.setPriority(Thread.NORM_PRIORITY);
    r.start();
  }

  public JFrame getParentFrame()
  {
    return m_parentFrame;
  }

  class LoadTab implements Runnable
  {
    int tabIndex;

    /**
     * Set in run and read later by the event-thread Runnable that installs it in the tab.
     */
    GriddedPanel panel;
    
    ClusteringModelViewer m_parent;
    
    public LoadTab(int tab, ClusteringModelViewer parent)
    {
      this.tabIndex = tab;
      m_parent = parent;
    }

    public void run()
    {
      try
      {
        ClusteringModel clusterModel = (ClusteringModel)m_node.getOdmObject();
        panel = null;

        // tabIndex is a position and is mapped to a kind code here. Example: tabIndex 3 gives
        // m_tabIndex[3] == SETTING_TAB, so the settings panel is built or reused. A position
        // outside 0 to 4 throws ArrayIndexOutOfBoundsException, which the catch below prints.
        if (m_tabIndex[tabIndex] == SETTING_TAB)
        {
          if (m_clusteringSettingsPanel == null)
          {
            m_clusteringSettingsPanel = new ClusteringSettingsPanel(clusterModel);
          }
          panel = m_clusteringSettingsPanel;
        } 
        else if (m_tabIndex[tabIndex] == CLUSTER_TAB)
        {
          if (m_clusteringClustersPanel == null)
          {
            m_clusteringClustersPanel = new ClusteringClustersPanel(m_parent, clusterModel);
          }
          panel = m_clusteringClustersPanel;
        } 
        else if (m_tabIndex[tabIndex] == RULE_TAB)
        {
          if (m_clusteringRulesPanel == null)
          {
            m_clusteringRulesPanel = new ClusteringRulesPanel(m_parent, m_node);
          }
          panel = m_clusteringRulesPanel;
        } 
        else if (m_tabIndex[tabIndex] == RESULT_TAB)
        {
          if (m_browseResultsListPanel == null)
          {
            m_browseResultsListPanel = new BrowseResultsListPanel(m_node);
          }
          panel = m_browseResultsListPanel;
        } 
        else if (m_tabIndex[tabIndex] == TASK_TAB)
        {
          if (m_buildTaskPanel == null)
          {
            m_buildTaskPanel = new BuildTaskPanel(clusterModel.getName());
          }
          panel = m_buildTaskPanel;
        }

        // important to run in AWT's event dispatching thread,
        // otherwise the results may not be displayed.
        EventQueue.invokeLater(new Runnable()
        {
          public void run()
          {
            setComponentAt(tabIndex, panel);
          }
        });
      } 
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public Vector getClusters() throws Exception
  {
    // A cached Vector is returned as is, so every caller shares the same instance.
    if (m_clustersCache != null) return m_clustersCache;
    try
    {
      // This requires the node's model to be an OraClusteringModel. If the read throws, the cache
      // stays null and the next call tries again.
      Collection list = ((OraClusteringModel)this.getMiningModel()).getClusters();
      m_clustersCache = new Vector(list);
    }
    catch(Exception e)
    {
      throw e;
    }
    return m_clustersCache;
  }

  public ClusteringModel getMiningModel()
  {
    // The cast fails with ClassCastException for any other clustering model type, even though the
    // declared return type is the general ClusteringModel.
    return (OraClusteringModel)this.getNode().getOdmObject();
  }
}
