/*
 * Builds a per-category summary of a stored confusion matrix. For each actual target value it
 * shows the case count and the recall percentage. When a cost matrix is known it also shows the
 * cost of those cases and that cost's share of the total. load first resolves the cost matrix name
 * from the test task, falling back to the tested model's build settings. It then seeds one zeroed
 * row per category and fills the rows from two SQL queries built with MessageFormat from the table
 * names. m_targetMap maps each category string to its row, and the average recall and total cost
 * are kept for callers.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationTestTask;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.datasources.DMEMetadata;

public class SummarizedConfusionMatrixTableModel extends Dm4jSortableTwoDModel {
    private boolean m_bShowFloats = true;
    private ClassificationTestMetricsViewer m_parent;
    private String m_confusionMatrix = null;
    private String m_costMatrixName = null;
    /**
     * Held as a percentage, the mean of recall values in the range 0 to 100. getAvgAccuracy
     * divides by 100, so recalls of 80 and 60 store 70 and return 0.7.
     */
    private double m_avgAccuracy = 0;
    private double m_totalCosts = 0;
    
    private HashMap m_targetMap = new HashMap();
    /**
     * Groups by actual value. recall_total sums the cell counts, and recall_cost sums count times
     * cost over matching actual/predicted pairs. recall_cost_ratio is that cost as a percentage of
     * the cost over all cells, with GREATEST keeping the divisor nonzero when the total is 0. {0}
     * is the confusion matrix table and {1} the cost matrix table.
     */
    private static String GET_CM_STATS_WITH_COST =
        "select a.actual_target_value target_value,  " +
          " a.recall_total, a.recall_cost, a.recall_cost/GREATEST(0.0001, d.recall_total_cost)*100 recall_cost_ratio from  " +
          " (select a.actual_target_value, sum(a.value*b.cost) recall_cost, sum(a.value) recall_total" + 
             "     from {0} a , {1} b      " +
             "     where a.actual_target_value = b.actual_target_value     " +
             "     and a.predicted_target_value = b.predicted_target_value     " +
             "     group by a.actual_target_value) a   ,  " +
          " (select sum(a.value*b.cost) recall_total_cost     " +
          "     from {0} a , {1} b     " +
          "     where a.actual_target_value = b.actual_target_value     " +
          "     and a.predicted_target_value = b.predicted_target_value) d " +
        "order by a.actual_target_value";
    
    
    /**
     * Returns the same column names as the cost query, so one read loop serves both queries. The
     * cost columns are NULL, which getDouble reads as 0.0.
     */
    private static String GET_CM_STATS_WITHOUT_COST =
    	"select a.actual_target_value as target_value, NULL as recall_cost, NULL as recall_cost_ratio, " +
             "sum(a.value) recall_total  " +
         "from {0} a " +
        "group by actual_target_value " +
        "order by a.actual_target_value";  

    /**
     * Recall is the diagonal cell count divided by the row total, times 100; for example, 40
     * correct of 50 gives 80. A category with no diagonal row drops out of the join and keeps its
     * seeded 0.
     */
    private static String GET_CM_RECALL =
    	"select a.actual_target_value target_value,  " +
          " c.value/GREATEST(0.0001, a.recall_total)*100 recall from  " +
          " (select a.actual_target_value, sum(a.value) recall_total     " +
          "     from {0} a " +
          "     group by a.actual_target_value) a   ,  " +
          " (select actual_target_value, value     " +
          "     from {0}     " +
          "     where actual_target_value = predicted_target_value) c " +
          "where a.actual_target_value = c.actual_target_value order by a.actual_target_value";


    
    public SummarizedConfusionMatrixTableModel(ClassificationTestMetricsViewer parent) {
    	m_parent = parent;
    }

    public double getAvgAccuracy() {
    	return m_avgAccuracy/100;
    }
    
    public double getTotalCosts() {
    	return m_totalCosts;
    }
    
/**
 * Load the per-target recall totals, recall accuracy and costs of the confusion matrix.
 */
public void load(Object userdata) {
	m_confusionMatrix = m_parent.getConfusionMatrixName();
	String taskName = m_parent.getTaskName();
	Connection connection = null;
	try {
		connection = DM4JConnectionManager.getConnection();
		
		ClassificationTestTask task = (ClassificationTestTask) 
		connection.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(taskName), NamedObject.task);
		// If the task or model lookup throws, m_costMatrixName keeps whatever value it held, and
		// the query choice below follows that value.
		m_costMatrixName = task.getCostMatrixName();
		if (m_costMatrixName == null) {
			// fall back to the cost matrix of the model's build settings
			ClassificationModel buildModel = (ClassificationModel) connection.retrieveObject(m_parent.getClassificationTestMetrics().getModelName().toUpperCase(), NamedObject.model);
			ClassificationSettings classificationSettings = 
				(ClassificationSettings)buildModel.getBuildSettings();
			m_costMatrixName = classificationSettings.getCostMatrixName();
		}
	} catch (Exception ex) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ignore) {}
	}
	
	
	// Rows follow the iteration order of the confusion matrix categories. Every category is seeded
	// before the queries run, so a category absent from the results still shows zeros.
	Iterator categoryIter = m_parent.getClassificationTestMetrics().getConfusionMatrix().getCategories().iterator();
	Double zeroDouble = new Double(0.0);
	Integer zeroInt = new Integer(0);
	int rowIdx = 0;
	
	// initialize the rows and the map
    while (categoryIter.hasNext()) {
      String category = (String)categoryIter.next();
      // Columns are 0 category, 1 case count and 2 recall percent. Columns 3 cost and 4 cost
      // percentage are written only when a cost matrix name exists.
      setData(0, rowIdx, category);
      setData(1, rowIdx, zeroInt);
      setData(2, rowIdx, zeroDouble);
      if (m_costMatrixName != null) {
    	setData(3, rowIdx, zeroDouble);
        setData(4, rowIdx, zeroDouble);	  
      }
      // Query target_value strings must match these keys exactly. Otherwise get returns null, the
      // unboxing below throws, and the catch ends the load.
      m_targetMap.put(category, new Integer(rowIdx));
      rowIdx++;
    }
	
    PreparedStatement pStatement = null;
    ResultSet rs = null;
    java.sql.Connection dbConnection = null;
    int numAccuracySamples = 0;
    String sql = null;
    // The query is chosen once from m_costMatrixName; the same test decides whether columns 3 and
    // 4 are written.
    if (m_costMatrixName != null) {
        Object[] args = {
        	m_confusionMatrix, 
        	m_costMatrixName
        };
    	sql = MessageFormat.format(GET_CM_STATS_WITH_COST, args);
    }
    else {
        Object[] args = {
            	m_confusionMatrix
            };
        sql = MessageFormat.format(GET_CM_STATS_WITHOUT_COST, args);
    }
    try {
		
		dbConnection = DM4JConnectionManager.getDbConnection();
		pStatement = dbConnection.prepareStatement(sql);
		rs = pStatement.executeQuery();
		
        while (rs.next()) {
            String cat = rs.getString("target_value");
            int row = ((Integer)m_targetMap.get(cat)).intValue();
            int recallTotal = rs.getInt("recall_total");
            double recallCost = rs.getDouble("recall_cost");
            // With the no-cost query, recall_cost is NULL and reads as 0.0, so the total stays at
            // 0.
            m_totalCosts += recallCost;
            double costRatio = rs.getDouble("recall_cost_ratio");
            setData(1, row, new Integer(recallTotal));
            
            if (m_costMatrixName != null) {
      	        setData(3, row, new Double(recallCost));
                setData(4, row, new Double(costRatio));	  
            }
            
            // Counts the categories returned by the first query. That count becomes the divisor
            // for the recalls summed from the second query: recalls of 90 and 60 over three
            // counted categories give 50.
            numAccuracySamples++;
        }
        
        // The first statement is closed before pStatement is reused for the recall query.
        pStatement.close();
        Object[] args = {
            	m_confusionMatrix
            };
        sql = MessageFormat.format(GET_CM_RECALL, args);
        pStatement = dbConnection.prepareStatement(sql);
        rs = pStatement.executeQuery();
        double totalReCall = 0;
        while (rs.next()) {
            String cat = rs.getString("target_value");
            double recall = rs.getDouble("recall");
            totalReCall += recall;
            int row = ((Integer)m_targetMap.get(cat)).intValue();

            setData(2, row, new Double(recall));
        }
        // The guard avoids dividing by zero when the first query returned no rows; m_avgAccuracy
        // then keeps its previous value.
        if (numAccuracySamples > 0) {
          m_avgAccuracy = totalReCall/numAccuracySamples;
        }
        
	} catch (Exception ex) {
        // On failure, the statement and the JDBC connection are each closed under their own try,
        // so one failing close does not skip the other.
        try {
         if (pStatement != null)
        	 pStatement.close();
	    } catch (Exception ignore) {}
	    try {
	       if (dbConnection != null)
		       dbConnection.close();
	    } catch (Exception ignore) {}	    
    }
    
}
    
    public String getConfusionMatrixName() {
    	return m_confusionMatrix;
    }
    
    public String getCostMatrixName() {
    	return m_costMatrixName;
    }
        
    public void setShowFloats(boolean bShowFloats) {
        m_bShowFloats = bShowFloats;
    }
}
