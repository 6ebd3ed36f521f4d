package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.statistics.UnivariateStatistics;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.ExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * A JPanel which displays the attribute centroid values 
 * for a selected cluster. <p> Selecting any of the centroid
 * values will display the details of the value in a histogram
 * graph.
 * 
 * @see oracle.dmt.dm4j.browser.viewer.clustering.CentroidAttributesTableModel
 */
public class CentroidAttributesPanel extends GriddedPanel implements ListSelectionListener
{
	private JTable	m_attributeTable = null;
	private CentroidAttributesTableModel m_tableModel = null;
	private JScrollPane m_attributesPanel = new JScrollPane();
	private ClusteringModel m_miningModel = null;
	private Cluster m_cluster = null;
	private	JSplitPane	m_splitPane = null;
	private	Graph		m_graph = null;
	private JFrame		m_parent = null;
	private Hashtable   m_lookupTableMap = null;
	private TableSorter  m_sorter;
	
	public CentroidAttributesPanel(ClusteringModel miningModel, Cluster cluster, JSplitPane splitPane, JFrame parent)
	{
		m_miningModel = miningModel;
		m_cluster = cluster;
		m_splitPane = splitPane;
    	m_parent = parent;
		
		try 
		{
			jbInit();
			runTimePanelLoad();
		} 
		catch(Exception e) 
		{ 
			e.printStackTrace();
		}
	}
	public String getHelpId()
	{
		// Anything whose algorithm settings are not KMeansSettings gets the O-Cluster help topic,
		// so a third algorithm would fall into that branch too.
		if (((ClusteringSettings)m_miningModel.getBuildSettings()).getAlgorithmSettings() instanceof KMeansSettings)
			return "CLUSTERING_KMEANS_MODEL";
		else
			return "CLUSTERING_OCLUSTER_MODEL";
	}	
	
	private void jbInit() throws Exception 
	{
		// Captured so the anonymous export listener can pass this panel, not itself, when looking
		// up the parent window.
		final CentroidAttributesPanel thisPanel = this;
		
		int 	row = 0;
		
		JLabel clusterDetailsLabel = new JLabel();
		clusterDetailsLabel.setText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_DETAILS_TITLE"));
		addComponent(	clusterDetailsLabel, 				// Component to add
						GriddedPanel.TOPLABELITEMINSETS,	// Insets
						row++, 								// Row number
						0,									// Column number
						1,									// Row span
						1,									// Column span
						GridBagConstraints.NORTHWEST,		// Justification
						0);									// Fill value
							
		JButton btnClose = new JButton(DM4JResourceUtilities.getUIString("COMMON_CLOSE"));
														
		// Placed on row 0 by a literal rather than the row counter, so it sits beside the title
		// label, which has already advanced the counter.
		addComponent(	btnClose, 						// Component to add
						GriddedPanel.TOPLABELITEMINSETS,// Insets
						0, 								// Row number
						4,								// Column number
						1,								// Row span
						3,								// Column span
						GridBagConstraints.NORTHEAST,	// Justification
						0);								// Fill value
   
		Action cancelKeyAction = new AbstractAction() 
		{ 
			public void actionPerformed(ActionEvent e) { btnClose_actionPerformed(e); } 
		};
        
		// The stroke fires on key release, so Escape closes the window only when the key comes
		// back up.
		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);   

		// Bound at ancestor-of-focused level so Escape works while focus is in the table or any
		// other child of this panel.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeStroke, "CancelAction");
		getActionMap().put("CancelAction", cancelKeyAction);

		// The close button and the Escape key share one action, so both run the same close
		// sequence.
		btnClose.addActionListener(cancelKeyAction);
		
		JLabel clusterIdLabel = new JLabel();
		clusterIdLabel.setText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_ID"));
		addComponent(	clusterIdLabel, 						// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row,		 							// Row number
						0,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel clusterIdValue = new JLabel();
		clusterIdValue.setText(DM4JNumericFormat.format(m_cluster.getClusterId(),false,0));
		addComponent(	clusterIdValue, 						// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row++,		 							// Row number
						1,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel levelLabel = new JLabel();
		levelLabel.setText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_LEVEL"));
		addComponent(	levelLabel, 							// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row,		 							// Row number
						0,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel levelValue = new JLabel();
		levelValue.setText(DM4JNumericFormat.format(m_cluster.getLevel(),false,0));
		addComponent(	levelValue, 							// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row++,		 							// Row number
						1,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel recordCount = new JLabel();
		recordCount.setText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_RECORD_COUNT"));
		addComponent(	recordCount, 							// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row,		 							// Row number
						0,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel recordCountValue = new JLabel();
		recordCountValue.setText(DM4JNumericFormat.format(m_cluster.getCaseCount()));
		addComponent(	recordCountValue, 						// Component to add
						GriddedPanel.MIDINDENTEDLABELITEMINSETS,// Insets
						row++,		 							// Row number
						1,										// Column number
						1,										// Row span
						1,										// Column span
						GridBagConstraints.NORTHWEST,			// Justification
						0);										// Fill value
						
		JLabel centAttLabel = new JLabel();
		centAttLabel.setText(DM4JResourceUtilities.getUIString("CLUST_CLUSTER_CENTROID_ATTRIBS"));
		centAttLabel.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("CLUST_CLUSTER_CENTROID_ATTRIBS"));
		
		addAnchoredComponent(centAttLabel, 								// Component to add
						 GriddedPanel.TOPLABELITEMINSETS,// Insets
						 row,		 									// Row number
						 0,												// Column number
						 1,												// Row span
						 1,												// Column span
						 GridBagConstraints.SOUTHWEST );				// Justification
		
		JButton importButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
		importButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
		addAnchoredComponent(importButton, 							// Component to add
						 GriddedPanel.MIDLABELITEMINSETS,			// Insets
						 row++,		 								// Row number
						 4,											// Column number
						 1,											// Row span
						 1,											// Column span
						 GridBagConstraints.SOUTHEAST );			// Justification
		
		importButton.addActionListener(new ActionListener()	
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					BrowserUtils.getBundleInstance();
					JFrame f = (JFrame)DM4JCommonUIUtils.getParentWindow(thisPanel);		
					ExportDialog d =  new ExportDialog(f,DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
					if ( false == d.isCancelled() )
					{
						// Every row is selected first because the export works from the table
						// selection; this also moves the histogram to the first row.
						m_attributeTable.selectAll();
						d.export(m_attributeTable);
					}
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
		});
				
		// The scroll pane is added before the table exists; the table is put into its viewport
		// once the model is built.
		addFilledComponent(
						/* Component to add */ 					m_attributesPanel, 
						/* Insets */							 GriddedPanel.MIDLABELITEMINSETS,
						/* Row number*/ 							row++,
						/* Column number*/		 				 0,
						/* Row span */ 							 5,
						/* Column span*/							 2,
						 										 1);	// weightY
							
		m_attributeTable = new JTable();
		
		// Columns are added by hand in runTimePanelLoad, so the model must not generate its own.
		m_attributeTable.setAutoCreateColumnsFromModel(false);
		
		centAttLabel.setLabelFor(m_attributeTable);
	}

	// Populates the table.
    private void runTimePanelLoad() throws Exception {

		// The model and sorter are built here, after jbInit, because the table and scroll pane
		// must already exist.
		m_tableModel = new CentroidAttributesTableModel(m_miningModel,m_cluster);
		m_sorter = new TableSorter(m_tableModel);
        // Attach the sorter to the table
        m_attributeTable.setModel(m_sorter);
        // Hooking the sorter to the header lets header clicks reorder rows; row indexes from the
        // table are then sorter rows, not model rows.
        m_sorter.setTableHeader(m_attributeTable.getTableHeader());
        // Create columns
       DefaultTableCellRenderer cellFormatter = new DefaultTableCellRenderer();
       cellFormatter.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
       // Model column 0 is the attribute name and column 1 the centroid value; the widths are only
       // initial preferred sizes.
       TableColumn col = new TableColumn(0, 80, cellFormatter, null);
		m_attributeTable.addColumn(col); 

       col = new TableColumn(1, 70, cellFormatter, null);
		m_attributeTable.addColumn(col); 

        // Attach the table to the list in the Scroller
        m_attributesPanel.getViewport().add(m_attributeTable);
        
        // Select the first row and show its histogram.
		m_attributeTable.changeSelection(0, 0, false, false);
        // Called directly because the selection listener is not registered yet, so the first
        // selection raises no event.
        if (m_attributeTable.getRowCount() > 0)
            loadHistogramViewer(0);

		// Create a listener to be notified when the selected row changes.
		ListSelectionModel attributeRowViewSelectionModel = m_attributeTable.getSelectionModel();  
        // Several rows may be selected, but valueChanged only charts the lowest selected row.
        attributeRowViewSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);       
        attributeRowViewSelectionModel.addListSelectionListener(this);

		// The adapter is created for its side effect of adding spreadsheet-style copy to the
		// table; the reference is not kept.
		new ExcelAdapter(m_attributeTable);
    }
    
	/* 
	 * When the "Close" button is clicked close this window.
	 */
	public void btnClose_actionPerformed(ActionEvent e) 
	{
		// m_parent is nulled afterwards, so a second close through Escape or the button would hit
		// a null frame.
		m_parent.dispose();
		m_parent.setVisible(false);
		m_parent = null;
		// The graph is cleaned up only if a histogram was ever loaded.
		if (null != m_graph)
			m_graph.cleanUp();
	}
	
	/**
	 * Handles list selection changes.
	 */	
	public void valueChanged(ListSelectionEvent e) 	
	{
		// Intermediate events while a drag is still changing the selection are skipped so the
		// graph rebuilds once.
		if (e.getValueIsAdjusting()) 
			return;
		
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				
		// An empty selection leaves the last histogram on screen.
		if (!lsm.isSelectionEmpty()) 
		{
			loadHistogramViewer(lsm.getMinSelectionIndex());

		}
	}

	public void loadHistogramViewer(int rowIndex)
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// One Graph is made lazily and reused for every attribute; each new histogram panel
		// receives the same instance.
		if (null == m_graph)
		{
			DefaultErrorHandler gErrorHandler = new DefaultErrorHandler();
			gErrorHandler.setDebugMode(0);
			m_graph = new Graph(gErrorHandler);
	
			// Set chart property defaults
			m_graph.setLocale(Locale.getDefault());
				
			m_graph.setGraphType(17);
			m_graph.setAutoLayout(2);	// Set the graphs layout to auto
			m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
		}
				
		// rowIndex is a sorter row, so the name is read through the sorter to follow the current
		// sort order.
		String attributeName = (String) m_sorter.getValueAt(rowIndex, 0);
		UnivariateStatistics univarStats = m_tableModel.getUniVarStatsEntry(attributeName);
		String attName = null;
		// When the displayed name has no statistics of its own, the text lookup table is searched
		// for a key whose value matches it, ignoring case, and that key is used for the
		// statistics.
		if (univarStats == null)
		{
			// The lookup table is fetched once per panel and then kept.
			if (m_lookupTableMap == null)
				m_lookupTableMap = DatabaseMetadata.getODMrTextLookupTable(m_miningModel.getName());
			
			if (m_lookupTableMap != null)
			{
				Enumeration enm = m_lookupTableMap.keys();
				String key = null;
				String entry = null;
				String selValue = (String) m_sorter.getValueAt(rowIndex, 0);
				boolean fnd = false;
				while (enm.hasMoreElements() ) 
				{	
					key = (String)enm.nextElement();
					// Keys with null values are skipped so the case-insensitive compare never sees
					// null.
					if (m_lookupTableMap.get(key) == null)
						continue;
					if (selValue.equalsIgnoreCase((String)m_lookupTableMap.get(key)))
					{
						entry = key;
						fnd = true;
						break;
					}
				}
				// The displayed name is kept as the title even when statistics are found under the
				// lookup key.
				attName = selValue;
				if (fnd)
					univarStats = m_tableModel.getUniVarStatsEntry(entry);
			}			
		}
		else
			attName = univarStats.getName();
  		
  		// If no statistics are found, univarStats stays null when this panel is built.
  		ClusteringHistogramPanel chp = new ClusteringHistogramPanel(	m_miningModel,
  																		univarStats,
  																		m_cluster,
  																		attName,
  																		m_graph);
  		chp.setMinimumSize(new Dimension(50,50));
		// Adding the new bottom component replaces the old histogram and can move the divider, so
		// its position is saved and restored.
		int dividerLoc = m_splitPane.getDividerLocation();
		m_splitPane.add(chp,JSplitPane.BOTTOM );
		m_splitPane.setDividerLocation(dividerLoc);
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
