/*
 * Copies a list of ROCData entries into an eight-column sortable table model, one row per entry in
 * list order. The columns are probability, false positives, false negatives, true positives, true
 * negatives, accuracy, average accuracy and cost, in that order.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.util.ArrayList;

import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

public class ROCResultTableModel extends Dm4jSortableTwoDModel  {
    /**
     * Load the ROC result table model.
     * @param param - ArrayList of ROCData
     */
    public void load(Object param) {
        // param must be an ArrayList of ROCData. An empty list produces zero rows, but the eight
        // columns are still added.
        ArrayList array = (ArrayList) param;

        int numOfRows = array.size();
        int numOfCols = 8; 
        
        addRows(0, numOfRows);
        addColumns(0, numOfCols);
        
        int colNum = 0;
        // colNum is post-incremented on each setData call, so the call order below fixes the
        // column positions. It restarts at 0 for every row.
        for (int r = 0; r < numOfRows; r++) {
            
            ROCData rocData = (ROCData) array.get(r);
                       
            colNum = 0;
            double prob = rocData.getProb();
            setData(colNum++, r, new Double(prob));
            
            double fp = rocData.getFalsePositives();
            setData(colNum++, r, new Double(fp));

            double fn = rocData.getFalseNegatives();
            setData(colNum++, r, new Double(fn));

            double tp = rocData.getTruePositives();
            setData(colNum++, r, new Double(tp));
            
            double tn = rocData.getTrueNegatives();
            setData(colNum++, r, new Double(tn));

            double accuracy = rocData.getAccuracy();
            setData(colNum++, r, new Double(accuracy));

            double avgAccuracy = rocData.getAvgAccuracy();
            setData(colNum++, r, new Double(avgAccuracy));
            
            double cost = rocData.getCost();
            setData(colNum++, r, new Double(cost));
            
            colNum = 0;
        }
    }
}
