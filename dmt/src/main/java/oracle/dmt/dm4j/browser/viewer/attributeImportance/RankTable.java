package oracle.dmt.dm4j.browser.viewer.attributeImportance;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.datamining.attributeimportance.AttributeImportanceModel;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.LoadAIAttributesWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.AIAttributesLoadedListener;
import oracle.dss.graph.Graph;

/**
 * This is a table to display attribute importance ranking 
 * 
 *
 * @see oracle.dmt.dm4j.browser.table.Dm4jSpreadTable
 */
public final class RankTable extends Dm4jSpreadTable implements AIAttributesLoadedListener  {

	/**
	 * Column order here must match m_sortColumns, m_colWidths and the columns RankTableModel
	 * fills: name, rank, importance.
	 */
	String m_columnNames[] = { DM4JResourceUtilities.getUIString( "AI_RANK_ATTR_NAME" ), 
							   DM4JResourceUtilities.getUIString( "AI_RANK_ATTR_RANK" ), 
							   DM4JResourceUtilities.getUIString( "AI_RANK_ATTR_IMPORTANCE" ) };
	String m_sortColumns[] = { RankTableModel.ATTRIBUTE_NAME, 
			 				   RankTableModel.ATTRIBUTE_RANK, 
			 				   RankTableModel.ATTRIBUTE_IMPORTANCE_VALUE };
	/**
	 * Relative widths in percent of the table: 50 + 25 + 25 = 100.
	 */
	int m_colWidths[] = { 50, 25, 25 };
	int[] m_colSortOrders  = null;    // Table column sorting order
	int m_curSortCol;
	RankTableModel    m_tableModel;
	Graph m_histogram; 
	int m_attrCount;
	
	
	/**
	 * Constructor
	 */
	public RankTable( Object dataItem ) {
		super( dataItem );
		
        setColumnNames(m_columnNames);
        getGrid().setGridSelectionManager( new GeneralGridSelectionManager(0, 1, 0));
		try {
			displayLoadingStatus( );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		} 
		
		//   Initialize table column sorting orders.
		//	 these values are valid : -1(no sort) 0(based on the current sort column) 1(ascending) 2(descending)
        m_colSortOrders = new int[m_columnNames.length];
        m_colSortOrders[0] = 0; 
        m_colSortOrders[1] = 0; 
		// Importance starts descending so the most important attributes are listed first.
		m_colSortOrders[2] = 2;  // default sorted column will be AttributeImportance col and descending
		m_curSortCol = 2;
	}
	
    public void load(Graph histogram, int attrCount) throws Exception {
    	// Only order 1 means ascending; 0 and 2 both query descending.
    	load( m_sortColumns[m_curSortCol], (m_colSortOrders[m_curSortCol] == 1) ? true : false,
    		  histogram, attrCount);
    }
    
    public void displayLoadingStatus( ) throws Exception {
		super.displayLoadingStatus( );
	}
    
    /**
	 * 
	 * Retrieve table content through LoadAIAttributesWorker.
	 * 
	 * @param sortCol String - column to sort by
	 * @param ascending boolean - sort ascending if true, descending otherwise
	 */
    public void load( String sortCol, boolean ascending, Graph histogram, int attrCount ) throws Exception {
    	// Shows the loading placeholder first; the rows are replaced only when attributesLoaded()
    	// fires from the worker.
    	displayLoadingStatus( );
    	setColumnWidths( m_colWidths, true );
    	m_histogram = histogram;
    	m_attrCount = attrCount;
    	
    	try {
			AttributeImportanceModel model = (AttributeImportanceModel)getDataItem();
			if ( null == model )
				throw new Exception( "Cannot load data. MiningModel not supplied" );
			
			LoadAIAttributesWorker loadAttributesWorker = 
				(LoadAIAttributesWorker)WorkerThreadManager.getInstance().
					getLoadAIAttributesWorker( model, sortCol, ascending, histogram, attrCount );
			// A new listener is added on every load; attributesLoaded() runs once for each worker
			// that reports back.
			loadAttributesWorker.addAIAttributesLoadedListener( this );
			loadAttributesWorker.start();
		} 
		catch ( Exception e ) {
			throw e;
		} 
    }

    /**
     * This is a callback function when the LoadAIAttrbiuesWorker is done.
     * Set the loaded model to the table
     * Create sort handler and set as input handler of table header component. 
     * Set the painter of the importance column.
     */
    public void attributesLoaded( EventObject e ) {    	
        // The event source is the filled model; it replaces the previous model rather than
        // updating it in place.
        RankTableModel tmodel = (RankTableModel)e.getSource();
        setVerticalSeparatorsVisible( true );
        
        //   Set table model, set headers and add sort-handler.
        m_tableModel = tmodel;
        setModels( m_tableModel, getColModel(), null);
        Header header = getColumnHeader();
        // A null selection manager stops header clicks selecting the column, leaving clicks only
        // to SortHandler.
        header.setHeaderSelectionManager( GeneralHeaderSelectionManager.getNullHeaderSelectionManager() );
        header.setItemInputHandler( new SortHandler(this) );
        // Columns cannot be moved because SortHandler treats the header index as a fixed position
        // into m_colSortOrders and m_sortColumns.
        getColumnHeader().setCanMoveItems(false);
        try {
			setColumnWidths( m_colWidths, true );
		} catch (Exception e1) {
			e1.printStackTrace();
		} 

		//  Set up column painter for importance column 
		java.text.NumberFormat formatter = DM4JNumericFormat.getInstance( false, 10, 10 ); 
		// Index 2 is the importance column; only it gets the truncating numeric painter.
		int column = 2;
    	getGrid().setColumnPainter( column, 
								    new DM4JTruncatingNumberFormatPainter( formatter ) );
    }
    
	/**
	 * This class implements the sorting of a column by the user clicking on the column header.
	 */
	private class SortHandler implements HeaderItemInputHandler {
		RankTable m_rankTable = null;

		public SortHandler( RankTable rankTable ) { m_rankTable = rankTable; }

		public void mouseEntered( MouseEvent mouseEvent, Header header, int index ){}
		public void mouseExited( MouseEvent mouseEvent, Header header, int index ) {}
		public void mousePressed( MouseEvent mouseEvent, Header header, int index ) {
			// the header index is the column
			int colId = index;
			try {
				//   Find the current status of sorting order (direction) for this column
				int oldSortOrder = m_colSortOrders[colId];
			
				//   Only predefined constant values are used for the table column sorting order
				//   in order to avoid confusion. 
				if (oldSortOrder == -1)
					return;     // sorted is not applicable to column
				// Turns the stored state into a direction: 0 becomes the reverse of the current
				// column's, 1 and 2 swap. For example, clicking rank while importance is 2
				// (descending) sets rank to 1 (ascending).
				int newSortOrder = oldSortOrder;
				if (oldSortOrder == 0 ) {   // -- Based on predefined status, change the sorting order.
					if (( m_colSortOrders[m_curSortCol] == 1 ))
						newSortOrder = 2;
					else
						newSortOrder = 1;
				}
				else if (oldSortOrder == 1)
					newSortOrder = 2;
				else if (oldSortOrder == 2)
					newSortOrder = 1;
				//   Remember the sort order for this column in the internal array.
				m_colSortOrders[colId] = newSortOrder;   
				// Set before reloading so the no-argument load() and later 0-state columns read
				// this column's direction.
				m_curSortCol = colId;   
			
				// reload sorted by this column 
				load( m_sortColumns[colId], (newSortOrder == 1) ? true : false, m_histogram, m_attrCount );
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		public void mouseClicked( MouseEvent mouseEvent, Header header, int index ) {}
		public void mouseReleased( MouseEvent mouseEvent, Header header, int index ) {}
		public void mouseDragged( MouseEvent mouseEvent, Header header, int index ) {}
		public void mouseMoved( MouseEvent mouseEvent, Header header, int index ) {}
		
	}
	
}
