package oracle.dmt.dm4j.browser.viewer.association;

import java.awt.EventQueue;

import javax.datamining.association.AssociationModel;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;

/**
 * <p/>
 * This class is used to display the content of an ASSOCIATION_MODEL leaf node.
 * <p/>
 *
 */
public class AssociationModelViewer extends ModelViewer
    {
    /**
     * Tab identifiers name panel kinds, not positions; m_tabIndex maps a tab position to one of
     * these. RESULT_TAB is never placed in m_tabIndex here, so no result panel is loaded.
     */
    static int SETTING_TAB = 0;
    static int RULE_TAB = 1;
    static int RESULT_TAB = 2;
    static int TASK_TAB = 3;
    /**
     * Indexed by tab position, holding the kind of panel at that position. Sized 4 in loadViewer,
     * with only the first three slots filled.
     */
    int[] m_tabIndex;
    
    AssociationSettingsPanel m_associationSettingsPanel;
    AssociationRulesPanel m_associationRulesPanel;
    BrowseResultsListPanel m_browseResultsListPanel;
    BuildTaskPanel m_buildTaskPanel;
    /**
     * Never assigned or read in this class.
     */
    OraMiningBuildResult m_buldTask;

    /**
     * This class is used to display the content of an ASSOCIATION_MODEL leaf node.
     * <p/>
     * It accepts an associate JDM object as input and an initial selected index.
     * loadViewer() is called to load and display the viewer.
     *
     * @param aAssociationModelNode a LeafNodeData object
     * @param connection JDM Connection
     * @param initialSelectedIndex int
     * @throws Exception
     */
    public AssociationModelViewer(LeafNodeData aAssociationModelNode,
                                  Connection connection,
                                  int initialSelectedIndex) throws Exception
        {

        // The superclass constructor is expected to call loadViewer, so m_tabIndex and the
        // placeholder tabs exist once this line returns.
        super(aAssociationModelNode, connection, initialSelectedIndex);
        setMinimumSize(BrowserFrame.m_prefRightPaneSize);

        }
          
  /**
   * Return the java help id associated with the currently selected tab
   * @return String the help id of the selected tab's panel
   */
    protected String getHelpId()
    {
        // Assumes every tab component is a GriddedPanel. While a tab still holds its
        // LoadingStatusPanel placeholder, this cast only succeeds if that class is also a
        // GriddedPanel.
        return ((GriddedPanel)getComponentAt(getSelectedIndex())).getHelpId(); 
    }
    
  
    
    /**
     * This method is called by the super class (ModelViewer) to load and display the viewer.
     * <p/>
     * It loads and displays the following tabs:
     * <p/>
     * (1) Rules
     * (2) Settings
     * (3) Task
     *
     * @param nProperNode LeafNodeData
     * @param initialSelectedIndex int
     * @throws Exception
     */
    protected void loadViewer(LeafNodeData nProperNode,
                              int initialSelectedIndex) throws Exception
    {
        
        // Cast only; the value is unused here because each LoadTab reads the model again from
        // m_node.
        AssociationModel associationModel = 
            (AssociationModel) nProperNode.getOdmObject();
        
        int tabCount = 0;
        // Position order is Rules, Settings, Task, so the position passed to showTab differs from
        // the *_TAB constant. For example, position 1 maps to SETTING_TAB (0).
        m_tabIndex = new int[4];
        // Tab 1: Rules
        addTab(DM4JResourceUtilities.getUIString("COMMON_RULES"),
               null,
               new LoadingStatusPanel(),
               DM4JResourceUtilities.getUIString("COMMON_RULES"));
        // Each tab starts with a loading placeholder, which LoadTab later swaps for the real panel
        // at the same position.
        m_tabIndex[tabCount++] = RULE_TAB;
        // Tab 2: Settings
        addTab(DM4JResourceUtilities.getUIString("COMMON_SETTINGS"),
               null,
               new LoadingStatusPanel(),
               DM4JResourceUtilities.getUIString("COMMON_SETTINGS"));
        m_tabIndex[tabCount++] = SETTING_TAB;
        
        // Tab 3: Task
        addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"),
               null,
               new LoadingStatusPanel(),
               DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
        m_tabIndex[tabCount++] = TASK_TAB;
        
        // Always display the passed in "initialSelectedIndex" tab.
        
        showTab(initialSelectedIndex);
        
        // showTab only starts a thread, so selection can happen while the tab still shows its
        // placeholder.
        setSelectedIndex(initialSelectedIndex);

    }
    
    
    /**
     * Start a worker thread to load the content of a specific tab.
     * @param tabIndex
     */
    protected void showTab(int tabIndex)
        {
        // Each call starts a new thread with no de-duplication. Two calls for the same tab can
        // race on the lazy null check and build the panel twice.
        Thread loadTab = new Thread(new LoadTab(tabIndex));
        loadTab.setPriority(Thread.NORM_PRIORITY);
        loadTab.start();
        } // showTab 

    /**
     * Load and display the actual content of a specific tab.
     * <p/>
     * This method is called by a worker thread started in showTab (tabIndex).
     */
    class LoadTab implements Runnable
        {
        int tabIndex;
        GriddedPanel panel;

        /**
         * tabIndex is a tab position, not a *_TAB constant; run translates it through m_tabIndex.
         */
        public LoadTab(int tabIndex)
            {
            this.tabIndex = tabIndex;
            }

        /**
         * Panel construction runs off the Swing thread because it may query the database. Only the
         * final setComponentAt is handed to the event thread.
         */
        public void run()
            {
            try
                {
                AssociationModel associationModel =
                    (AssociationModel) m_node.getOdmObject();

                // If the position maps to no known kind, panel stays null and the tab component is
                // set to null.
                panel = null;

                // Setting tab
                if (m_tabIndex[tabIndex] == SETTING_TAB)
                    {
                    // Load when we show
                    if (m_associationSettingsPanel == null)
                        {
                        // Created once and cached, so later visits to this tab reuse the same
                        // panel.
                        m_associationSettingsPanel =
                                new AssociationSettingsPanel(associationModel);
                        }
                    panel = m_associationSettingsPanel;

                    }
                // Rule tab
                else if (m_tabIndex[tabIndex] == RULE_TAB)
                    {
                    if (m_associationRulesPanel == null)
                        {
                            // AssociationRulesPanel runs its database queries in its constructor,
                            // so this line may block for a while.
                            m_associationRulesPanel =
                                    new AssociationRulesPanel(m_node);
                        }
                        
                    panel = m_associationRulesPanel;
                }
                    
                    // TASK tab
                    else if (m_tabIndex[tabIndex] == TASK_TAB)
                    {
                    if (m_buildTaskPanel == null)
                    {
                        m_buildTaskPanel =
                        new BuildTaskPanel(associationModel.getName());
                    }
                    panel = m_buildTaskPanel;
                    }
                    
                // Swing components must be changed on the event dispatch thread. panel is a field,
                // so it holds the value assigned above when this Runnable runs.
                EventQueue.invokeLater(new Runnable()
                    {
                    public void run()
                        {
                            setComponentAt(tabIndex, panel);
                        } // run
                    }); // EventQueue.invokeLater
                } catch (Exception exc)
                {
                    // On failure the tab keeps its loading placeholder; the error is only printed.
                    exc.printStackTrace();
                } // catch

            } // run
        } // class LoadTab

    }
