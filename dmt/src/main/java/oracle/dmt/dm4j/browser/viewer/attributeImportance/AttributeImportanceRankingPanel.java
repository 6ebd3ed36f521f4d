/*
 * Builds a viewer for an attribute importance model as a vertical split pane: the upper half holds
 * a fetch-size field, a refresh button, an export button and a chart, and the lower half holds the
 * rank table with its own export button. The constructor stores the model, calls jbInit to lay out
 * the components and create the chart, then calls runTimePanelLoad, which loads the rank table
 * with the default size of 100. Refresh loads the same table again with the size typed in the
 * field. The table load is always given m_histogram along with the size. Both export buttons read
 * m_rankTable and m_histogram only when clicked.
 */
package oracle.dmt.dm4j.browser.viewer.attributeImportance;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.datamining.attributeimportance.AttributeImportanceModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * 
 * The panel shows the Attribute Importance ranking
 *
 */
public class AttributeImportanceRankingPanel extends GriddedPanel 
{
  /** fetch size, default is 100 */
    NumberTextField m_tfSize 								 = new NumberTextField( );
    
	/** label fetch size */
	JLabel m_lblSize 										 = new JLabel( );

	/** refresh button */
	JButton m_btnRefresh 									 = new JButton( );

	/** default fetch size */
	Integer m_defaultFectchSize								 = new Integer( 100 );

	// data
	/** ODMO model object */
	AttributeImportanceModel m_model                 = null;

	// tables
	/** rank table */
	RankTable m_rankTable                            = null;
	
	/** rank table scroll pane*/
	JScrollPane m_rankScrollPane                     = new JScrollPane( );

  
	/**
	 * Chart created once in jbInit and handed to every m_rankTable.load call together with the
	 * fetch size.
	 */
	Graph m_histogram                                = null;
    JButton m_exportButton                           = null;
    
	JButton m_exportChartButton                      = null;
   
    /**
     * Any exception from jbInit or runTimePanelLoad is printed and swallowed, so the panel can
     * still be shown with only part of it built.
     */
    public AttributeImportanceRankingPanel(LeafNodeData leafNodeData)
    {    	
        super();
        m_model = (AttributeImportanceModel) leafNodeData.getOdmObject();
        try{   
			// jbInit must run first because it creates m_rankTable and m_histogram; with the calls
			// reversed, runTimePanelLoad would dereference a null m_rankTable and the load would
			// fail in the catch below.
			jbInit();
			runTimePanelLoad(leafNodeData);
        }
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
   
    /** 
     * returns the help id
     * @see oracle.dmt.dm4j.browser.GriddedPanel#getHelpId()
     */
   public String getHelpId( )
   {
       // Constant id, independent of the loaded model.
       return "ATTRIBUTE_IMPORTANCE_MODEL"; 
   }
    
    
    private void jbInit() throws Exception
    {          
    // Create split panel with split pane
		GriddedPanel histogramPanel = new GriddedPanel( );
		GriddedPanel rankPanel = new GriddedPanel( );
		// The top side (histogramPanel) gets the fetch controls and the chart; the bottom side
		// (rankPanel) gets the title, export button and rank table.
		JSplitPane splitPane                   = new JSplitPane(
		JSplitPane.VERTICAL_SPLIT
		, histogramPanel
		, rankPanel
		);

		splitPane.setOneTouchExpandable( true );
		// The divider starts 350 pixels from the top; the one-touch arrows let the user collapse
		// either side, and the 100x50 minimum sizes below limit how far a normal drag can shrink
		// each side.
		splitPane.setDividerLocation( 350 );
                
        // set min size
        Dimension d                            = new Dimension( 100, 50 );
        histogramPanel.setMinimumSize( d );
        rankPanel.setMinimumSize( d );
                
        // index
        int row  							= 0;
	
		// rank table title
    	JLabel jlRule =  new JLabel();
 		jlRule.setText(DM4JResourceUtilities.getUIString("AI_SETTING_RANKS"));
        jlRule.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("AI_SETTING_RANKS"));
 		// The title at column 0 and the export button at column 2 share one row; the row++ on the
 		// button moves the table to the next row. The same counter carries on into histogramPanel
 		// without a reset, so that panel's rows start at 1, and GridBagLayout gives the empty row
 		// 0 no height.
 		rankPanel.addAnchoredComponent(
 		jlRule																		
 		, GriddedPanel.TOPLABELITEMINSETS
 		, row
 		, 0
 		, 1
 		, 1
 		, GridBagConstraints.SOUTHWEST
 		);
        
        JButton jbRules =  new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif" ) );
        jbRules.setToolTipText( DM4JResourceUtilities.getUIString( "COMMON_EXPORT" ) );

 		rankPanel.addAnchoredComponent(
 		jbRules																		
 		, GriddedPanel.MIDLABELITEMINSETS
 		, row++
 		, 2
 		, 1
 		, 1
 		, GridBagConstraints.SOUTHEAST
 		);               

        // Create an action listener class
        class listener4jbRules implements ActionListener
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        try
                        {
                            BrowserFrame main = BrowserFrame.getMainFrame( );
                            ResourceBundle bundle = BrowserUtils.getBundleInstance( );
                            // Export runs only if the dialog reports it was not cancelled;
                            // m_rankTable is read at click time, so it is the table assigned
                            // further down in this method.
                            ExportDialog ed = new ExportDialog( main, bundle.getString( "EXPORT_TITLE" ) );
                            if ( ed.isCancelled() == false ){
                                ed.export( m_rankTable );
                            }
                        }
                        catch(Exception x){
                            x.printStackTrace();
                        }
                    }
                };
        jbRules.addActionListener(new listener4jbRules());
                                                             
        // rank table
     	m_rankTable =  new RankTable(m_model);
        m_rankScrollPane.getViewport( ).add(m_rankTable);
        jlRule.setLabelFor(m_rankTable);
     	// A null preferred size makes Swing compute the scroll pane's preferred size from its
     	// contents and layout.
     	m_rankScrollPane.setPreferredSize( null );
     	rankPanel.addFilledComponent(
     			m_rankScrollPane
     			, GriddedPanel.MIDLABELITEMINSETS
     			, row
     			, 0
     			, 3
     			, 3
     			, 1
     	);      
        
        JPanel fetchPanel = new JPanel();        
      // The field holds a non-negative integer, starts at the default of 100 and is five columns
      // wide.
      m_tfSize.setDataType     ( int.class );
      m_tfSize.setNumber       ( m_defaultFectchSize );
       m_tfSize.setSigned       ( false );
       m_tfSize.setColumns      ( 5 );
       m_tfSize.setToolTipText  ( DM4JResourceUtilities.getUIString( "COMMON_TIP_POSITIVE_INTEGER" ) );
	        
      // fetch size label and refresh button
		 m_lblSize.setText 							  ( DM4JResourceUtilities.getUIString( "TBLVIEW_DATA_FETCHSIZE" ) );
		 m_lblSize.setDisplayedMnemonic   ( DM4JResourceUtilities.getUIMnemonic( "TBLVIEW_DATA_FETCHSIZE" ) );
    	   m_lblSize.setLabelFor            ( m_tfSize );
		 m_btnRefresh.setText  						( DM4JResourceUtilities.getUIString( "TBLVIEW_DATA_REFRESH" ) );
		 m_btnRefresh.setMnemonic  			  ( DM4JResourceUtilities.getUIMnemonic( "TBLVIEW_DATA_REFRESH" ) );
	     m_btnRefresh.setEnabled       ( true );
		 // The anonymous listener only forwards to m_btnRefresh_actionPerformed, which does the
		 // reload.
		 m_btnRefresh.addActionListener(
	        new ActionListener(  ){public void actionPerformed ( ActionEvent e ){ m_btnRefresh_actionPerformed( e );   }}        					  
		 );

       fetchPanel.setLayout(new FlowLayout( FlowLayout.LEFT, 5, 0 ));
	 fetchPanel.add( m_lblSize );
	 fetchPanel.add( m_tfSize  );
	 fetchPanel.add( m_btnRefresh );
        histogramPanel.addFilledComponent(
     			fetchPanel
     			, GriddedPanel.TOPLABELITEMINSETS
     			, row++
     			, 0
     			, 3
     			, 1
     			, 2
     	);           	        
          JLabel histLabel =  new JLabel();
 		histLabel.setText(DM4JResourceUtilities.getUIString("AI_HIST"));
        histLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("AI_HIST"));
 		histogramPanel.addAnchoredComponent(
 		histLabel																		
 		, GriddedPanel.TOPLABELITEMINSETS
 		, row
 		, 0
 		, 1
 		, 1
 		, GridBagConstraints.SOUTHWEST
 		);
        JButton jbHist =  new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif" ) );
        jbHist.setToolTipText( DM4JResourceUtilities.getUIString( "COMMON_EXPORT" ) );
 		histogramPanel.addAnchoredComponent(
 		jbHist																		
 		, GriddedPanel.MIDLABELITEMINSETS
 		, row++
 		, 2
 		, 1
 		, 1
 		, GridBagConstraints.SOUTHEAST
 		);               

        // Create an action listener class
        class listener4jbHist implements ActionListener
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        try{
                            BrowserFrame main = BrowserFrame.getMainFrame( );
                            ResourceBundle bundle = BrowserUtils.getBundleInstance( );
                            ExportChartDialog ed = new ExportChartDialog( main, bundle.getString( "EXPORT_TITLE" ) );
                            // Only the chart itself is passed to the export, not the table.
                            if ( ed.isCancelled() == false )
                                ed.export( m_histogram );
                        }
                        catch(Exception x){
                            x.printStackTrace();
                        }
                        
                    }
                };
        jbHist.addActionListener(new listener4jbHist());
        // In the constructor's flow m_histogram is still null here, so the graph is created on
        // every panel build. Its legend is hidden, its image size is set to its own current size,
        // and it starts invisible.
        if (null == m_histogram){
            final DefaultErrorHandler errHandler = new DefaultErrorHandler();
            errHandler.setDebugMode(0);
            m_histogram=new Graph(errHandler);
			// Set locale.
			m_histogram.setLocale(Locale.getDefault());			
			m_histogram.setGraphType(24);
			m_histogram.setAutoLayout(2);
			m_histogram.getLegendArea().setVisible(false);
			m_histogram.setScrollbarPresenceGroups(2);
			Dimension preferredSize = m_histogram.getImageSize();
			m_histogram.setImageSize(preferredSize);
			m_histogram.setVisible(false);
        }		        
        // The holder gives the chart weight 1 in both directions with BOTH fill, so the chart
        // takes all extra space in the top half, against a white background.
        JPanel chartPanelHolder = new JPanel(new GridBagLayout());
        chartPanelHolder.setBackground(Color.WHITE);
       	GridBagConstraints gbcChart = new GridBagConstraints();
	    gbcChart.anchor  = GridBagConstraints.NORTHWEST;
		gbcChart.fill    = GridBagConstraints.BOTH;
		gbcChart.weightx = 1;
    	gbcChart.weighty = 1;            	
        chartPanelHolder.setBackground(Color.WHITE);      
        chartPanelHolder.add(m_histogram,gbcChart);
     	histogramPanel.addFilledComponent(
     			chartPanelHolder
     			, GriddedPanel.MIDLABELITEMINSETS
     			, row
     			, 0
     			, 3
     			, 3
     			, 1
     	);  

        // add split pane
     	addFilledComponent(
     			splitPane
     			, GriddedPanel.TOPLABELITEMINSETS
     			, 0
     			, 0
     			, 5
     			, 5
     			, 1
     	);  
    }
    
	/**
	 * method executed when pressing refresh button
	 */
	private void m_btnRefresh_actionPerformed( ActionEvent e )
	{
		// The wait cursor is reset on both exit paths: the early return for an empty field and the
		// end of the method.
		setCursor( new Cursor( Cursor.WAIT_CURSOR ));

        try
        {        	
			Number fetchSize = m_tfSize.getNumber( );
			// An empty field yields a null number. An error is shown, the cursor is restored, and
			// the table is left as it was.
			if ( fetchSize == null )
			{
				// Notify the user that no size was selected
     			DM4JCommonUIUtils.showErrorMessage( this, "Please enter a fetch size." );
                setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
				return;
			}
			// The field is unsigned, so the size is never negative; zero is passed to load
			// unchanged.
			int newSize = fetchSize.intValue( );
			
			// The table reloads with the new size and gets the same chart. A failure is only
			// printed, and because the catch does not return, the cursor reset below still runs.
			m_rankTable.load( m_histogram, newSize );
			
        }
         catch(Exception ex)
        {
        		ex.printStackTrace();        
        }
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
	}

	/**
	 *   When the panel loads at run time this method gets called
	 */
	private void  runTimePanelLoad(LeafNodeData inLeafNodeData) throws Exception
	{
		// get the node data
		m_model    = (AttributeImportanceModel)inLeafNodeData.getOdmObject( );
        
		// rank table 
		m_rankTable.load( m_histogram, m_defaultFectchSize.intValue() );
		// The selection manager is replaced only after the first load, on the grid behind the rank
		// table.
		m_rankTable.getGrid().setGridSelectionManager( new GeneralGridSelectionManager(
			   0
			 , 2, 0 ) );
		
		// Create an excel compliant clipboard				
		new Dm4jSpreadTableExcelAdapter(m_rankTable );
	}    
}
