package oracle.dmt.dm4j.browser.viewer.attributeImportance;

import java.awt.EventQueue;

import javax.datamining.attributeimportance.AttributeImportanceModel;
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
 * The AttributeImportanceViewer displays attribute importance model information.
 */
public class AttributeImportanceViewer extends ModelViewer {
	
	/**
	 * Logical panel kinds, not tab positions; m_tabIndex maps a tab position to one of these.
	 * RESULT_TAB is never given a tab here.
	 */
	static int SETTING_TAB = 0;
	static int RANK_TAB = 1;
	static int RESULT_TAB = 2;
	static int TASK_TAB = 3;	
	int m_tabIndex[];  
	AttributeImportanceSettingsPanel m_attributeImportanceSettingsPanel;  	
	AttributeImportanceRankingPanel m_attributeImportanceRankingPanel; 	
	BrowseResultsListPanel m_browseResultsListPanel;  
	BuildTaskPanel m_buildTaskPanel;
	OraMiningBuildResult m_buldTask;	
	
	/**
	 * Constructor
	 * @param data - the LeafNode data corresponding to the attribute importance model object.
	 * @param connection - a connection for the purpose of loading the model. 
	 * @param initialTab - the initial tab to select.
	 */
	public AttributeImportanceViewer( LeafNodeData data, 
								      Connection connection, 
								      int initialTab ) throws Exception {
		super( data, connection, initialTab );

		// The value is dropped; the call is kept for whatever loading getOdmObject() performs on
		// the node.
		data.getOdmObject( );
				
        this.setMinimumSize( BrowserFrame.m_prefRightPaneSize );                    
	}
	
  	/**
	 * Returns the help id of the panel in the selected tab.
	 *
	 * @return the help topic id for this panel. 
	 */
	protected String getHelpId( ) {
		GriddedPanel panel;
		
		// Every tab component is cast to GriddedPanel, including the LoadingStatusPanel
		// placeholders shown before a tab loads.
		panel = (GriddedPanel)getComponentAt( getSelectedIndex( ) );
		return panel.getHelpId( );
	}

	/**
	 * Build the Attribute Importance Model Viewer UI.   
	 * 
	 * @param data - the LeafNode data corresponding to the model object.
	 * @param initialTab - the initial tab to select.
	 */
	protected void loadViewer( LeafNodeData data, int initialTab ) throws Exception {
		AttributeImportanceModel model;

		model = (AttributeImportanceModel)data.getOdmObject();
		// We will populate the tabs as needed.
		// Add tabs with loading underneath. 
		int tabId = 0; 

		// Sized for four kinds, but only three tabs are added, so slot 3 stays 0, which equals
		// SETTING_TAB.
		m_tabIndex = new int[4];  
		addTab( DM4JResourceUtilities.getUIString( "AI_MODEL_RANKING" ), 
						null, 
						new LoadingStatusPanel(), 
						DM4JResourceUtilities.getUIString( "AI_MODEL_RANKING" ) );
		// Tab positions: 0 is ranking, 1 is settings, 2 is build task. initialTab is a position in
		// this order, not a *_TAB constant.
		m_tabIndex[tabId++] = RANK_TAB;
		
		addTab( DM4JResourceUtilities.getUIString( "COMMON_SETTINGS" ),
						null,
						new LoadingStatusPanel( ), 
						DM4JResourceUtilities.getUIString( "COMMON_SETTINGS" ) );
		m_tabIndex[tabId++] = SETTING_TAB;
		
		addTab( DM4JResourceUtilities.getUIString( "RESULT_TASK_TAB" ),
						null,
						new LoadingStatusPanel( ), 
						DM4JResourceUtilities.getUIString( "RESULT_TASK_TAB" ) );
		m_tabIndex[tabId++] = TASK_TAB;

		// Starts the background load before selecting, so the placeholder is visible while the
		// panel is built.
		showTab( initialTab );
		setSelectedIndex( initialTab );
	}
	
	/**
	 * Showing a tab by putting on the panel in it. If the panel is not already created,
	 * what is needed is fetched (in a new thread) and initialized into the tab panel. 
	 * 
	 * @param index the tab index
	 * 
	 */	
	protected void showTab( final int index ) {
		// Panels are built off the event thread because they query the model and database; only
		// the final swap is posted back to Swing.
		final Thread t = new Thread( new LoadTab( index ) );  
		t.setPriority( Thread.NORM_PRIORITY );
		t.start();
	}
	
	/**
	 * A runnable class that loads tabs.
	 */
	class LoadTab implements Runnable { 
		int index;
		GriddedPanel newPanel; 
		
		public LoadTab( int index ) { 
			this.index = index; 
		}	
		
		public void run( ) { 
			try {
				AttributeImportanceModel model;
				// Each run reuses a panel already built for this tab, so repeat visits do not
				// reload. Two loads started for the same tab before either finishes can both build
				// a panel.
				model = (AttributeImportanceModel)m_node.getOdmObject( );
				
				newPanel = null;
				if ( m_tabIndex[index] == SETTING_TAB ) {
					if ( null == m_attributeImportanceSettingsPanel ) 
						m_attributeImportanceSettingsPanel = new AttributeImportanceSettingsPanel( model );  
					newPanel = m_attributeImportanceSettingsPanel;
				} else if ( m_tabIndex[index] == RANK_TAB ) { 
					if ( null == m_attributeImportanceRankingPanel ) 
						m_attributeImportanceRankingPanel = new AttributeImportanceRankingPanel( m_node );  
					newPanel = m_attributeImportanceRankingPanel;
				} else if ( m_tabIndex[index] == TASK_TAB ) {
					if ( null == m_buildTaskPanel ) 
						m_buildTaskPanel = new BuildTaskPanel( model.getName() );  
					newPanel = m_buildTaskPanel;
				}
			
				EventQueue.invokeLater( new Runnable() {
					public void run() {
						// newPanel is read when this runnable runs, not when it is posted; it
						// stays null if index maps to no known kind.
						setComponentAt( index, newPanel );
					}
				});
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}				
	
}
