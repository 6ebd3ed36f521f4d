/*
 * Fills a sortable two-dimensional table model with lift results read over JDBC from a table whose
 * name comes from the viewer passed to load. load sizes the grid from the lift quantile count in
 * the viewer's test metrics. It then selects every column of that table ordered by quantile number
 * and writes one model row per result row into twelve columns. The column layout does not follow
 * the SELECT order: quantile goes to 0, cumulative lift to 1, cumulative gain to 2 and threshold
 * to 3, followed by counts, percentages, densities and per-quantile lift. The result set,
 * statement and connection are closed in the finally block.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

public class LiftResultTableModel extends Dm4jSortableTwoDModel  {

    /**
     * Load the Lift result table model.
     * @param param - ClassificationTestMetricsViewer is passed in.
     */
    public void load(Object param) {
        // param must be a ClassificationTestMetricsViewer. Any other object throws
        // ClassCastException here, before the try, so the exception reaches the caller.
        ClassificationTestMetricsViewer parent = 
                 (ClassificationTestMetricsViewer)param;
        
        // the number of quantiles in the lift metric .
        int iQuantiles = parent.getClassificationTestMetrics()
                               .getLift()
                               .getNumberOfQuantiles();
        // The table name is concatenated directly into the SQL text, so it must be a usable table
        // identifier.
        String lift_table = parent.getLiftName();
        
        Statement statement = null;
        ResultSet rs = null;
        Connection connection = null;
                           
        try {
            // load the data
            String loadTestMetricsSql = "SELECT * FROM " + lift_table + 
                                    " ORDER BY QUANTILE_NUMBER";
            
            connection = DM4JConnectionManager.getDbConnection();
            statement = connection.createStatement();
            rs = statement.executeQuery(loadTestMetricsSql);
            
            // The row count comes from the metric's quantile count, not from the query. For
            // example, 10 quantiles allocates rows 0 to 9, and the result rows fill them in
            // QUANTILE_NUMBER order.
            addRows(0, iQuantiles);
            addColumns(0, 12);
           
            // r is the target model row. It advances once at the end of each loop pass, so model
            // rows follow the ORDER BY QUANTILE_NUMBER order.
            int r = 0;
            while (rs.next()) {
               int quantile = rs.getInt("QUANTILE_NUMBER");
               setData(0, r, new Integer(quantile));

               double threshold = 0.0;
               double gain_cumulative = 0.0;
               int total_counts = 0;
               double target_counts = 0.0;
               double percent_records = 0.0;
               double lift = 0.0;
               double target_density = 0.0;
               double quantile_targets = 0.0;
               double quantile_nontargets = 0.0;
               double quantile_lift = 0.0;
               double quantile_target_density = 0.0; 

               // Tables carry either PROBABILITY_THRESHOLD or COST_THRESHOLD. The probability
               // column is tried first, and an SQLException switches to the cost column. If that
               // read also fails, the exception escapes to the outer catch and the loop stops.
               try {
                   threshold = rs.getDouble("PROBABILITY_THRESHOLD");
               } catch (SQLException sqlEx) {
                   threshold = rs.getDouble("COST_THRESHOLD"); 
               }
               setData(3, r, new Double(threshold));

               // get gain
               gain_cumulative = rs.getDouble("GAIN_CUMULATIVE");
               setData(2, r, new Double(gain_cumulative));
           
               // get total_counts
               total_counts = rs.getInt("QUANTILE_TOTAL_COUNT");
               setData(4, r, new Integer(total_counts));
               
               // get target_counts
               target_counts = rs.getDouble("QUANTILE_TARGET_COUNT");
               setData(5, r, new Double(target_counts));
               
               // get percent_records
               percent_records = 
                     rs.getDouble("PERCENTAGE_RECORDS_CUMULATIVE");
               setData(6, r, new Double(percent_records));
               
               // get lift
               lift = rs.getDouble("LIFT_CUMULATIVE");
               setData(1, r, new Double(lift));
               
               // get target_density
               target_density = 
                	 rs.getDouble("TARGET_DENSITY_CUMULATIVE");
               setData(7, r, new Double(target_density));
                          
               // get quantile_targets 
               quantile_targets = 
                      rs.getDouble("TARGETS_CUMULATIVE");
               setData(8, r, 
                      new Double(quantile_targets));

        	   // get quantile_nontargets 
               quantile_nontargets = 
        	            rs.getDouble("NON_TARGETS_CUMULATIVE");
               setData(9, r, new Double(quantile_nontargets));
               
               // get quantile_lift 
               quantile_lift = rs.getDouble("LIFT_QUANTILE");
               setData(10, r, new Double(quantile_lift));
               
               // get quantile_target_density
               quantile_target_density = 
                   rs.getDouble("TARGET_DENSITY");
               setData(11, r, new Double(quantile_target_density));
               r = r + 1;
            } 
        } 
	    catch(SQLException sqlexception) {
           // Failures are only printed. Rows written before the failure stay in the model, and the
           // remaining preallocated cells are left unset.
           sqlexception.printStackTrace();
        }
        catch (Exception ex) {
           ex.printStackTrace();
        } finally {	
    	   // Each close has its own try, so a failure closing one resource does not skip the rest.
    	   // The order is result set, then statement, then connection.
    	   if (rs != null) {
    		  try { 
			     rs.close(); 
	          } catch (Exception ignore) {}
       	  }	     
	      if (statement != null) {   
		     try { 
			     statement.close(); 		   
			     
		     } catch (Exception ignore) {}
	      }
          try {
  	  	     if (connection != null) {
  	  		     connection.close();  
  	  	     }		      
          } catch (Exception ignore) {}
       }
    }
}
