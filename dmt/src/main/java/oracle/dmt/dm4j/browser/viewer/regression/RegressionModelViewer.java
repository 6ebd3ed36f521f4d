/*
 * Shows a regression model in tabs. loadViewer adds a placeholder LoadingStatusPanel for each tab
 * and records in m_tabIndex which kind of panel each tab position holds. showTab builds the real
 * panel for one position on a new thread and then swaps it into the tab on the event dispatch
 * thread. Built panels are kept in fields, so reopening a tab reuses the same panel. A
 * Coefficients tab comes first only for SVM regression models with a linear kernel, which shifts
 * every other tab one position right.
 */
package oracle.dmt.dm4j.browser.viewer.regression;

import java.awt.EventQueue;

import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.regression.SVMRegressionSettings;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;

public class RegressionModelViewer extends ModelViewer {
    //tab index
    static int SETTING_TAB = 0;
    /**
     * These constants name kinds of panel, not positions; m_tabIndex maps a position to one of
     * them.
     */
    static int CONTENT_TAB = SETTING_TAB + 1;
    static int RESULT_TAB = CONTENT_TAB + 1;
    static int TASK_TAB = RESULT_TAB + 1;
    
    //displayed tab index 
    int[] m_tabIndex;
    
    //Tabs
    
    RegressionSettingsPanel            m_regressionSettingsPanel;
    /**
     * Each panel field stays null until its tab is first shown.
     */
    SVMRegressionModelContentPanel     m_SVMRegressionModelContentPanel;                                 
    BrowseResultsListPanel          m_browseResultsListPanel;
    BuildTaskPanel           m_buildTaskPanel;       //task panel
    OraMiningBuildResult    m_buldTask;  
    
    /*
     * Constructor
     */
    public RegressionModelViewer(LeafNodeData node, Connection connection, int tabIndex) throws Exception {
        super(node, connection, tabIndex); 
        setMinimumSize(BrowserFrame.m_prefRightPaneSize);
    }
    
    protected String getHelpId() {
        return((GriddedPanel)getComponentAt(getSelectedIndex())).getHelpId();
    }
    
    protected void loadViewer(LeafNodeData node, int tabIndex) throws Exception {
        // the viewer may load on different tab initially
        RegressionModel regressionModel = (RegressionModel)node.getOdmObject();
        MiningAlgorithm algorithm = regressionModel.getMiningAlgorithm();
        int index = 0;
        // A linear SVM model fills all four slots as CONTENT, RESULT, SETTING, TASK (1, 2, 0, 3).
        // Any other model fills three as RESULT, SETTING, TASK (2, 0, 3) and leaves the last slot
        // at 0.
        m_tabIndex = new int[4];
        
        //case svm linear model: content, result, setting, task
        if( algorithm.equals(MiningAlgorithm.svmRegression) && 
            ((SVMRegressionSettings)regressionModel.getBuildSettings().getAlgorithmSettings()).getKernelFunction().equals( KernelFunction.kLinear ) )
        {
            // The && short-circuits, so the cast to SVMRegressionSettings in the condition above
            // only happens for SVM regression models.
            addTab(DM4JResourceUtilities.getUIString ("COMMON_COEFFICIENTS"), null, 
                new LoadingStatusPanel(), DM4JResourceUtilities.getUIString ("COMMON_COEFFICIENTS"));
            m_tabIndex[index++] = CONTENT_TAB;
        }
        
        //Result
        addTab(DM4JResourceUtilities.getUIString ("COMMON_RESULTS"), null, 
            new LoadingStatusPanel(), DM4JResourceUtilities.getUIString ("COMMON_RESULTS"));
        m_tabIndex[index++] = RESULT_TAB;
        
        //Setting
        addTab(DM4JResourceUtilities.getUIString ("COMMON_SETTINGS"), null, 
            new LoadingStatusPanel(), DM4JResourceUtilities.getUIString ("COMMON_SETTINGS"));
        m_tabIndex[index++] = SETTING_TAB;

        //Task
        addTab(DM4JResourceUtilities.getUIString ("RESULT_TASK_TAB"), null, 
                new LoadingStatusPanel(), DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));                
        m_tabIndex[index++] = TASK_TAB;
                         
        // tabIndex is a position in the tab strip. For a model without the Coefficients tab,
        // position 0 is Results, not Settings.
        showTab(tabIndex);
        setSelectedIndex(tabIndex);
    }

    protected void showTab(int tabIndex) {
        // Building panels off the calling thread keeps the UI responsive; the placeholder stays
        // visible until the swap.
        Thread loadingTabThread = new Thread(new LoadTab(tabIndex));
        loadingTabThread.setPriority(Thread.NORM_PRIORITY);
        loadingTabThread.start();
    }
    
    //inner class
    class LoadTab implements Runnable {

        int tabIndex;
        GriddedPanel panel;
       
        public LoadTab(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public void run() {
            try {
                RegressionModel regressionModel = (RegressionModel)m_node.getOdmObject();
                panel = null;
                // The position is first translated through m_tabIndex, so the same code serves
                // both tab layouts.
                if (m_tabIndex[tabIndex] == SETTING_TAB ){ 
                    if (m_regressionSettingsPanel == null) {   
                        m_regressionSettingsPanel = new RegressionSettingsPanel ( regressionModel );
                    } 
                    panel = m_regressionSettingsPanel;
                }else if (m_tabIndex[tabIndex] == CONTENT_TAB) 
                {
                    if (m_SVMRegressionModelContentPanel == null) 
                    {            
                        m_SVMRegressionModelContentPanel = new SVMRegressionModelContentPanel( m_node );
                    }
                    panel = m_SVMRegressionModelContentPanel;
                }                 
                else if (m_tabIndex[tabIndex] == RESULT_TAB)
                {
                    if (m_browseResultsListPanel == null) 
                    {   	   	
                    	 m_browseResultsListPanel = new BrowseResultsListPanel( m_node );
                    }	    
                    panel = m_browseResultsListPanel;             
                } 
                else if (m_tabIndex[tabIndex] == TASK_TAB) 
                {
                    if (m_buildTaskPanel == null) 
                    {            
                        m_buildTaskPanel = new BuildTaskPanel(regressionModel.getName()); 
                    }    
                    panel = m_buildTaskPanel;           
                }
                // Swing components must be changed on the event dispatch thread, so only the
                // setComponentAt call is queued there.
                EventQueue.invokeLater( 
                    new Runnable() 
                    {
                        public void run() 
                        {
                            setComponentAt(tabIndex, panel);
                        }
                    });

            }
            catch(Exception e) {
                // Errors are only printed, and the tab keeps its loading placeholder.
                e.printStackTrace();
            }
        }
    }
}
