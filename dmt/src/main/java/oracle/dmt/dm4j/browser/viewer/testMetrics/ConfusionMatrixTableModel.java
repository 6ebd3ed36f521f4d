package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.datamining.supervised.classification.ConfusionMatrix;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

/**
 * Model for the Confusion Matrix table.
 *
 */

public class ConfusionMatrixTableModel extends Dm4jSortableTwoDModel {

  // Extra rows/columns of the confusion matrix table
  public int RECALL_TOTAL_ROW;
  public int RECALL_ROW;
  public int RECALL_COST_ROW;
  public int PRECISION_TOTAL_ROW;
  public int PRECISION_ROW;
  public int PRECISION_COST_ROW;
  private boolean m_bShowFloats = true;

  // Instance variables
  private ClassificationTestMetricsViewer m_parent = null;
  private SummarizedConfusionMatrixTableModel m_scmModel = null;

  /** SQL template for summarizing the confusion matrix - with cost matrix */
  private static String GET_CM_STATS_WITH_COST =
    "select b.predicted_target_value target_value, " +
  "  b.precision_total, b.precision_cost from " +
  "  (select a.predicted_target_value, sum(a.value*b.cost) precision_cost, sum(a.value) precision_total " +
  "     from {0} a , {1} b " +
  "     where a.actual_target_value = b.actual_target_value " +
  "     and a.predicted_target_value = b.predicted_target_value " +
  "     group by a.predicted_target_value) b order by b.predicted_target_value";

  /** SQL template for summarizing the confusion matrix - no cost matrix */
  private static String GET_CM_STATS_WITHOUT_COST =
    "select a.predicted_target_value as target_value, NULL as precision_cost, sum(a.value) precision_total " +
  " from {0} a group by predicted_target_value order by a.predicted_target_value";

  /**
   * Construct a new confusion matrix table model.
   * @param panel Confusion matrix viewer panel
   * @param scmModel Summarization table model
   */
  public ConfusionMatrixTableModel(ClassificationTestMetricsViewer panel, SummarizedConfusionMatrixTableModel scmModel) {
    m_parent = panel;
    m_scmModel = scmModel;
  }

  /**
   * Get the index of the recall total row.
   * @return Recall total row index
   */
  public int getRecallTotalColIdx() {
    return RECALL_TOTAL_ROW;
  }

  /**
   * Get the index of the recall row.
   * @return Recall row index
   */
  public int getRecallColIdx() {
    return RECALL_ROW;
  }

  /**
   * Get the index of the cost recall row.
   * @return Cost recall row index
   */
  public int getRecallCostColIdx() {
    return RECALL_COST_ROW;
  }

  /**
   * Get the index of the precision total column.
   * @return Precision total column index
   */
  public int getPrecisionTotalRowIdx() {
    return PRECISION_TOTAL_ROW;
  }

  /**
   * Get the index of the precision column.
   * @return Precision column index
   */
  public int getPrecisionRowIdx() {
    return PRECISION_ROW;
  }

  /**
   * Get the index of the precision cost column.
   * @return Precision cost column index
   */
  public int getPrecisionCostRowIdx() {
    return PRECISION_COST_ROW;
  }

  /**
   * Fill the model with the confusion matrix, recall and precision values
   * and attach it to the given table.
   * @param obj Confusion matrix table to set up
   */
   public void load(Object obj) {
    HashMap mapTargetToIndex = new HashMap();

    // Get the cost name as a convenience
    String costName = m_scmModel.getCostMatrixName();

    // Get the confusion matrix too
    String confusionMatrixTableName = m_scmModel.getConfusionMatrixName();

    // Get the table pane
    ConfusionMatrixTable table =
      (ConfusionMatrixTable) obj;

    // Get the JDM ConfusionMatrix instance
    ConfusionMatrix joConfusionMatrix =
      m_parent.getClassificationTestMetrics().getConfusionMatrix();

    // Get # of rows that correspond to actual values
    Collection actualValues = joConfusionMatrix.getCategories();
    int numRows = actualValues.size();

    // Three extra rows and columns follow the categories, for the total, the percentage correct
    // and the cost.
    this.addRows(0, numRows + 3);

    this.addColumns(0, numRows + 3);

    String[] colNames = new String[numRows + 3];
    // The recall and precision indices share values: the extra rows after the categories hold
    // recall figures, and the same numbers used as column indices hold precision figures. With 3
    // categories, index 3 is the total, 4 the percentage and 5 the cost.
    RECALL_TOTAL_ROW = numRows;
    RECALL_ROW = numRows + 1;
    RECALL_COST_ROW = numRows + 2;
    PRECISION_TOTAL_ROW = numRows;
    PRECISION_ROW = numRows + 1;
    PRECISION_COST_ROW = numRows + 2;

    // We get this table filled with the proper data - but we need to also be
    // able to get the data based on 'predicted value'.  So, we keep a pointer to
    // the rows
    String[] setRowPointerMap = new String[numRows];

    // Start with some easy stuff
    Double doubleZero = new Double(0);
    Integer intZero = new Integer(0);

    int ctr = 0;
    // Get the iterator
    Iterator itActualVals = actualValues.iterator();
    String strTargetVal;
    int ai_total_cell = 0;

    // This loop gets the actual targets, and computes the recall values
    // both intermediate values, as well as the totals
    while (itActualVals.hasNext()) {
      // Summary columns 1, 2 and 3 are read as Integer, Double and Double, so a different type in
      // the summarization model fails the cast here.
      Integer recallTotal = (Integer) m_scmModel.getData(1, ctr);
      Double recall = (Double) m_scmModel.getData(2, ctr);
      Double recallCost = (Double) m_scmModel.getData(3, ctr);
      // Recall figures for category ctr are written across the bottom rows, in column ctr.
      setData(RECALL_TOTAL_ROW, ctr, recallTotal);
      setData(RECALL_ROW, ctr, recall);
      // Sums the recall totals of all categories, which gives the grand total placed where the
      // total row and total column cross.
      ai_total_cell = ai_total_cell + recallTotal.intValue();
      if (costName != null)
        setData(RECALL_COST_ROW, ctr, recallCost);

      // Initialize the columns
      setData(ctr, PRECISION_TOTAL_ROW, intZero);
      setData(ctr, PRECISION_ROW, doubleZero);
      if (costName != null)
        setData(ctr, PRECISION_COST_ROW, doubleZero);

      // The iterator advances only here, so ctr and the category read at this step keep the same
      // index for the header and the lookup map.
      strTargetVal = (String) itActualVals.next();
      setRowPointerMap[ctr] = strTargetVal;

      // Maps each category string to its index so query rows can be placed by value, since query
      // order is not tied to collection order.
      mapTargetToIndex.put(strTargetVal, new Integer(ctr));
      ctr++;
    }

    // Update totals (recall)
    setData(RECALL_TOTAL_ROW, PRECISION_TOTAL_ROW, new Integer(ai_total_cell));

    // Rows and columns share one header model, so a cell at (j, i) is read as actual j against
    // predicted i in the same category order.
    System.arraycopy(setRowPointerMap, 0, colNames, 0, numRows);
    colNames[PRECISION_TOTAL_ROW] = DM4JResourceUtilities.getUIString
                                     ("CLASS_TESTMETRICS_CM_TOTAL");
    colNames[PRECISION_ROW] = DM4JResourceUtilities.getUIString
                               ("CLASS_TESTMETRICS_CM_CORRECT");
    colNames[PRECISION_COST_ROW] = DM4JResourceUtilities.getUIString
                                    ("CLASS_TESTMETRICS_CM_COST");

    // Make the cols
    ArrayOneDModel rowHeaderModel = new ArrayOneDModel(colNames); // rows
    ArrayOneDModel colHeaderModel = rowHeaderModel; // cols

    // And set all the models
    table.setModels(this, rowHeaderModel, colHeaderModel);

    // Create a number format and painter
    NumberFormat nf = DM4JNumericFormat.getInstance(true, 2, 0);
    DM4JTruncatingNumberFormatPainter painter =
      new DM4JTruncatingNumberFormatPainter(nf); // Create a DM4JTruncatingNumberFormatPainter instance

    // Set the DM4JTruncatingNumberFormatPainter instance as a default painter for table
    table.getGrid().setDefaultPainter(painter);

    int i,j;
    for (i = 0; i < numRows; i++) {
      for (j = 0; j < numRows; j++) {
        try {
          // Cell (j, i) gets the count for actual category i and predicted category j; any lookup
          // failure shows the not-available text instead.
          setData(j,i,joConfusionMatrix.getValue(setRowPointerMap[i],
                                                 setRowPointerMap[j]));
        } catch ( Exception ignored ) {
          setData(j,i, DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
        }

      }
    }

    // Now that it's all filled, we can compute the precision scores
    Connection con = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;

    String sqlString;

    // The cost template joins the cost table on both actual and predicted value, which gives a
    // per-predicted-value cost; without a cost table the cost column is selected as NULL.
    if (costName != null) {
      String[] sargs = new String[] { confusionMatrixTableName, costName };
      sqlString =
        java.text.MessageFormat.format(GET_CM_STATS_WITH_COST, sargs);
    } else {
      String[] sargs = new String[] { confusionMatrixTableName };
      sqlString =
        java.text.MessageFormat.format(GET_CM_STATS_WITHOUT_COST,
                                       sargs);
    }

    // Make some vars
    double precisionScore = 0;

    try {
      // Now, we need to get the precision counts
      con = DM4JConnectionManager.getDbConnection();

      pstmt = con.prepareStatement(sqlString);
      rs = pstmt.executeQuery();

      while (rs.next()) {
        strTargetVal = rs.getString("target_value");
        int i_total_cell = rs.getInt("precision_total");
        double additional_cost_cell = rs.getDouble("precision_cost");
        // Assumes every target value returned by the query is one of the matrix categories; an
        // unknown value makes the lookup return null and ends processing in the catch block.
        ctr = ((Integer) mapTargetToIndex.get(strTargetVal)).intValue();
        setData(ctr, PRECISION_TOTAL_ROW, new Integer(i_total_cell));
        if (costName != null)
          setData(ctr, PRECISION_COST_ROW, new Double(additional_cost_cell));
      }

      // Finally, put in the correct values on the stack
      for (i = 0; i < numRows; i++) {

        // The diagonal cell is cast to Double, so a diagonal holding the not-available text or an
        // Integer ends the loop in the catch block.
        doubleZero = (Double) this.getData(i, i);
        intZero = (Integer) this.getData(i, PRECISION_TOTAL_ROW);
        precisionScore = 0;

        // Precision is the correct count over the predicted total, as a percentage; 40 correct out
        // of 50 predicted gives 80. A zero total leaves the score at 0.
        if (intZero.doubleValue() != 0)
          precisionScore = doubleZero.doubleValue() / intZero.intValue() * 100;

        setData(i, PRECISION_ROW, new Double(precisionScore));
      }

    } catch ( Exception ignored1 ) {
      // Handle this in style
    } finally {
      try { if ( rs != null ) rs.close(); }
      catch ( Exception swallowedAnyway ) {}
      try { if ( pstmt != null ) pstmt.close(); }
      catch ( Exception swallowedAnyway ) {}
      try { if ( con != null ) con.close(); }
      catch ( Exception swallowedAnyway ) {}
    }
  }

  public void setShowFloats( boolean bShowFloats ) {
    m_bShowFloats = bShowFloats;
  }
}
