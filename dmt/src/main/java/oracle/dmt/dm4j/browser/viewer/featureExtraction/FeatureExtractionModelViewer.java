/*
 * Shows a feature extraction model as four tabs: features, results, settings and build task.
 * loadViewer first adds a LoadingStatusPanel placeholder to each tab. It also records in
 * m_tabIndex what kind of content each tab position holds, then calls showTab for the requested
 * tab. showTab starts a background thread that runs LoadTab. LoadTab builds the panel for that
 * position, or reuses one cached in a field, and swaps it into the tab on the Swing event thread.
 * getHelpId forwards to whichever panel is selected.
 */
package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.awt.EventQueue;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;

public class FeatureExtractionModelViewer extends ModelViewer
{
	/**
	 * These constants name kinds of tab content, not tab positions; m_tabIndex maps each position
	 * to one of them.
	 */
	static int SETTING_TAB = 0;
	static int FEATURE_TAB = 1;
	static int RESULT_TAB = 2;
	static int TASK_TAB = 3;
	
	/**
	 * loadViewer fills this in tab order, giving {FEATURE_TAB, RESULT_TAB, SETTING_TAB, TASK_TAB},
	 * which is {1, 2, 0, 3}; tab position 2 therefore maps to 0 and shows the settings panel.
	 */
	int[] m_tabIndex;
	/**
	 * Each panel field starts null, is created by LoadTab the first time its tab loads, and is
	 * reused after that.
	 */
	FeatureExtractionSettingsPanel m_featureExtractionSettingsPanel;
	NMFFeaturesPanel m_NMFFeaturesPanel;
	
	BrowseResultsListPanel m_browseResultsListPanel;
		
    BuildTaskPanel m_buildTaskPanel;
    OraMiningBuildResult m_buldTask;

	public FeatureExtractionModelViewer(
		LeafNodeData node,
		Connection connection,
        int tabIndex)
        throws Exception
	{
		super(node, connection, tabIndex);

        setMinimumSize(BrowserFrame.m_prefRightPaneSize);
	}

    protected String getHelpId()
    {
        GriddedPanel p = (GriddedPanel)getComponentAt(getSelectedIndex());
        return p.getHelpId();
    }


	protected void loadViewer(
        LeafNodeData nodeData,
        int tabIndex)
        throws Exception
	{
        OraFeatureExtractionModel m = (OraFeatureExtractionModel)nodeData.getOdmObject();

        int j=0;
		// Four slots, one for each addTab call below; j is the next tab position.
		m_tabIndex = new int[4];

		addTab(
			DM4JResourceUtilities.getUIString("COMMON_FEATURES"),
			null,
			new LoadingStatusPanel(),
			DM4JResourceUtilities.getUIString("COMMON_FEATURES"));
		m_tabIndex[j++] =FEATURE_TAB;

        addTab(
            DM4JResourceUtilities.getUIString("COMMON_RESULTS"),
            null,
            new LoadingStatusPanel(),
            DM4JResourceUtilities.getUIString("COMMON_RESULTS"));
        m_tabIndex[j++] =RESULT_TAB;

		addTab(
			DM4JResourceUtilities.getUIString("COMMON_SETTINGS"),
			null,
			new LoadingStatusPanel(),
			DM4JResourceUtilities.getUIString("COMMON_SETTINGS"));
		m_tabIndex[j++] =SETTING_TAB;
		
	   addTab(
	            DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"),
	            null,
	            new LoadingStatusPanel(),
	            DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
	   m_tabIndex[j++] =TASK_TAB;
	        
		// tabIndex is a tab position from 0 to 3. Loading runs on another thread, so the selected
		// tab shows its loading placeholder until the real panel is swapped in.
		showTab(tabIndex);
		setSelectedIndex(tabIndex);
	}

    protected void showTab(int tabIndex)
    {
        Thread thread = new Thread(new LoadTab(tabIndex));
        // With the standard bounds of 1 and 10, integer division gives 1 + 9/2 = 1 + 4 = 5.
        thread.setPriority(Thread.MIN_PRIORITY + ((Thread.MAX_PRIORITY - Thread.MIN_PRIORITY) / 2));
        thread.start();
    }

    class LoadTab implements Runnable
    {
        int tabIndex;
        GriddedPanel panel;

        public LoadTab(int s)
        {
            tabIndex = s;
        }

        public void run()
        {
            try
            {
                OraFeatureExtractionModel m = (OraFeatureExtractionModel)m_node.getOdmObject();

				// If the content kind matches no branch below, panel stays null.
				panel = null;

				if ( m_tabIndex[tabIndex] ==SETTING_TAB)
				{
					if(m_featureExtractionSettingsPanel ==null)
						m_featureExtractionSettingsPanel = new FeatureExtractionSettingsPanel(m);
					panel =m_featureExtractionSettingsPanel;
				}
				else if ( m_tabIndex[tabIndex] ==FEATURE_TAB )
				{
					if (m_NMFFeaturesPanel ==null)
						m_NMFFeaturesPanel = new NMFFeaturesPanel(m_node);
					panel =m_NMFFeaturesPanel;
				}
				else if ( m_tabIndex[tabIndex] ==RESULT_TAB )
				{
					if(m_browseResultsListPanel ==null)
						m_browseResultsListPanel = new BrowseResultsListPanel(m_node);
					panel =m_browseResultsListPanel;
				}
				else if ( m_tabIndex[tabIndex] ==TASK_TAB )
				{
					if(m_buildTaskPanel ==null)
						m_buildTaskPanel = new BuildTaskPanel(m.getName());
					panel =m_buildTaskPanel;
				}

                // Swing components are changed on the event dispatch thread, so the swap is queued
                // there; the Runnable reads the panel field at the time it runs.
                EventQueue.invokeLater(
					new Runnable(){
						public void run(){
							setComponentAt(tabIndex, panel);
						}
					}
				);
            }
            catch (Exception e)
            {
                // On failure nothing is queued, so the tab keeps its loading placeholder.
                e.printStackTrace();
            }
        }
    }

}
