package oracle.dmt.dm4j.browser.viewer.attributeImportance;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;

import javax.datamining.attributeimportance.AttributeImportanceModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dss.graph.Graph;

/**
 * This is the TableModel implementation for displaying table. 
 *
 */
public class RankTableModel extends Dm4jSortableTwoDModel {

	// data to drive graph
	private String[] m_attributes = null;
	/**
	 * Kept only as long as the rows actually returned, so the graph never shows the empty slots.
	 */
	private double[] m_importances = null;
	/**
	 * Upper bound on rows fetched; every load() replaces it with the caller's value.
	 */
	private int m_attrCount = 100;
	
	// table column names. Need to use the actual column name 
	// to sort the table
	public static String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
    public static String ATTRIBUTE_RANK = "ATTRIBUTE_RANK"; 
    public static String ATTRIBUTE_IMPORTANCE_VALUE = "ATTRIBUTE_IMPORTANCE_VALUE";
    
    // Auxiliary query to get the data from the AI model detail table to display on the details page 
    private static String AIMODELDETAILTBLPREFIX = "DM$P9";  // DM native AI model detail table prefix
    /**
     * Placeholders are table name, row limit, sort column and direction. The ORDER BY runs in an
     * inner query and rownum is applied to its result, so the top attrCount rows by the chosen
     * column are returned.
     */
    private static String QUERY_AI_DETAIL = "select * from (select " + ATTRIBUTE_NAME + ", " + 
											      ATTRIBUTE_IMPORTANCE_VALUE + ", " + 
											      ATTRIBUTE_RANK + 
									        " from {0} order by {2} {3}) where rownum <= {1}"; 
	/**
	 * Constructor
	 */
	public RankTableModel( ) {
	}
	
	public void load( Object obj ) {}
	
	public void load(Object obj, String orderBy, boolean ascending, Graph histogram, int attrCount ) { 
		AttributeImportanceModel model = (AttributeImportanceModel)obj;
		
		//Construct query details table name
		String modelDetailTbl = AIMODELDETAILTBLPREFIX + model.getName();
		m_attrCount = attrCount; 

        int rows = getRowCount( );
        // Clears any earlier load before resizing, so reloading a sort does not add rows to the
        // old ones.
        if (rows > 0) {
        	removeRows( 0, rows );
        	removeColumns( 0, 3 );
        }
        // Pre-sizes for attrCount rows and trims afterwards; attrCount must be at least the number
        // of rows the query can return or the arrays overflow.
        addRows( 0, attrCount );
        // insert 3 colums
        addColumns( 0, 3 );
        
        StringBuffer query;
        query = new StringBuffer( );
        PreparedStatement preparedStatement = null;
        ResultSet rset = null;
        Connection dbConn = null;
		try 
		{
			// orderBy and the direction are formatted straight into the SQL text; orderBy must be
			// one of the column-name constants above.
			String[] args = { modelDetailTbl, m_attrCount+"", orderBy, (ascending ? "asc" : "desc") };
			query.append( MessageFormat.format( QUERY_AI_DETAIL, args ) );
			
	 	    // A new connection is taken for each load and closed in the finally block.
	 	    dbConn = DM4JConnectionManager.getDbConnection();
			preparedStatement = dbConn.prepareStatement( query.toString() );
			rset = preparedStatement.executeQuery( );
            
			int row = 0, col = 0;
			String attrName = null;
			int attrRank;
			double attrImportance; 
			
			String[] attributes = new String[m_attrCount];
			double[] importances = new double[m_attrCount];  
			while ( rset.next() )
			{
				col = 0;
				
				attrName = rset.getString( ATTRIBUTE_NAME );
				attrRank = rset.getInt( ATTRIBUTE_RANK );
				attrImportance = rset.getDouble( ATTRIBUTE_IMPORTANCE_VALUE );
				
				attributes[row] = attrName;
				importances[row] = attrImportance;

				setData( col++, row, attrName ); 
				setData( col++, row, (new Integer(attrRank)) ); 
				setData( col++, row, (new Double(attrImportance)) );
						
				row++;
			}
         	
			// May have fewer than attrCount rows
			if( row < attrCount )
			{   				
				removeRows( row, attrCount - row );   				
			}
           
			m_attributes = new String[row];
			m_importances = new double[row];
			System.arraycopy( attributes, 0, m_attributes, 0, row);
			System.arraycopy( importances, 0, m_importances, 0, row);
			
			// Load histogram
			loadGraph( histogram, m_attributes, m_importances );
	         
		} catch (Exception ex) {
			// On failure the table keeps its resized but partly empty rows and the graph is not
			// updated.
			ex.printStackTrace();
		} finally {
			if (rset != null) {
	            try {
	               rset.close();
	            } catch (Exception e) {
	            }   	        	
	         } 
			if (preparedStatement != null) {
	            try {
	            	preparedStatement.close();
	            } catch (Exception e) {
	            }   	        	
	         }
			if (dbConn != null) {
	            try {
	            	dbConn.close();
	            } catch (Exception e) {
	            }   	        	
	         }

		}
	}
	
    protected void loadGraph( Graph histogram, String[] xVals, double[] yVals )
       throws Exception {
        
        
        // Without a graph only the table is filled.
        if( histogram == null ) {
        	return;
   }
        
        Object[][] data = null;
        Object[] rowLabels = null;
        Object[] colLabels = null;
        try {
	        int cnt = xVals.length;
	        data = new Object[cnt][1];
	        rowLabels = new Object[cnt];
	        colLabels = new Object[] { DM4JResourceUtilities.getUIString("AI_RANK_ATTR_IMPORTANCE") };
	            
	        for( int i=0; i < cnt; i++ ) {
	           rowLabels[i] = xVals[i]+"";             
	           data[i][0] = new Double(yVals[i]);
	        }
                             
    	}
    	catch( Exception e ) {
          throw e;
        }
        
        // Now set up the graph         
        histogram.getTitle().setVisible(false);           // no title wanted on graph
        histogram.getO1Title().setText(DM4JResourceUtilities.getUIString("AI_RANK_ATTR_NAME")); // set x axis name
        histogram.getY1Title().setText(DM4JResourceUtilities.getUIString("AI_RANK_ATTR_IMPORTANCE")); // set y axis name
        histogram.getPFJ().setDisplay( histogram.getPFJ().getLegendArea(), false );  // no legend wanted on graph

        histogram.setScrollbarPresenceGroups( 1 );
        histogram.setDataRowShownAsASeries( true );          // each data row is shown as a series
        histogram.setDataSource( new LocalXMLDataSource(rowLabels, colLabels, data) );
        histogram.setAutoLayout( 1 );
        histogram.getO1TickLabel().setTickLabelSkipMode( 0 );
        // fit graph in viewable area if number of rows in dataset is small
        int imageHeight = 400;
        int imageWidth = 800;
        // About 15 pixels per attribute: up to 26 attributes fit the 400-pixel default; 40
        // attributes need 600 pixels, a 1100-wide image and scrollbars.
        if( (15*rowLabels.length) > imageHeight )   {   // ~15 pixels between rows of data
           // need to enlarge image and allow scrollbars for graph
         imageHeight = 15*rowLabels.length;
         imageWidth = 1100;
         histogram.setFitToContainer( false );        // don't fit graph to container
         histogram.setImageSize( new Dimension(imageWidth,imageHeight) );  // set image size
        }
        else   {              // data will fit in viewable area, leave as is
         histogram.setFitToContainer( true );        // fit graph to container
         histogram.setImageSize( new Dimension(imageWidth,imageHeight) );    	
        }
        
        histogram.setVisible(true);
	}
    
}
