package oracle.dmt.dm4j.browser.viewer.testMetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dss.graph.GraphDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer of a classification test's metrics, opened as a result link opens it, on the tables
 * that the engine's test program writes: the metrics, the confusion matrix, the lift and the ROC
 * named by the metrics, and the test task's job.
 */
public class ClassificationTestMetricsViewerTest
{
  @BeforeClass
  public static void writeTheTest() throws Exception
  {
    StandInDatabase.connect("V_CTM",
      "CREATE TABLE V_TM (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
      "COMMENT ON TABLE V_TM IS 'Type:testMetrics;Function:CLASSIFICATION;Description:'",
      "INSERT INTO V_TM VALUES ('MODEL_NAME', 'V_NB'), ('ACCURACY', '0.7'), ('AREA_UNDER_CURVE', '0.75'), " +
      "('CFM_NAME', 'DM$CV_TM'), ('LFT_NAME', 'DM$LV_TM'), ('ROC_NAME', 'DM$RV_TM')",
      "CREATE TABLE DM$CV_TM (ACTUAL_TARGET_VALUE VARCHAR2(10), PREDICTED_TARGET_VALUE VARCHAR2(10), VALUE NUMBER)",
      "INSERT INTO DM$CV_TM VALUES ('yes', 'yes', 40), ('yes', 'no', 10), ('no', 'yes', 20), ('no', 'no', 30)",
      "CREATE TABLE DM$LV_TM (QUANTILE_NUMBER NUMBER, PROBABILITY_THRESHOLD NUMBER, GAIN_CUMULATIVE NUMBER, " +
      "QUANTILE_TOTAL_COUNT NUMBER, QUANTILE_TARGET_COUNT NUMBER, PERCENTAGE_RECORDS_CUMULATIVE NUMBER, " +
      "LIFT_CUMULATIVE NUMBER, TARGET_DENSITY_CUMULATIVE NUMBER, TARGETS_CUMULATIVE NUMBER, " +
      "NON_TARGETS_CUMULATIVE NUMBER, LIFT_QUANTILE NUMBER, TARGET_DENSITY NUMBER)",
      "INSERT INTO DM$LV_TM VALUES (1, 0.8, 0.6, 50, 30, 0.5, 1.2, 0.6, 30, 20, 1.2, 0.6), " +
      "(2, 0.2, 1, 50, 20, 1, 1, 0.5, 50, 50, 0.8, 0.4)",
      "CREATE TABLE DM$RV_TM (PROBABILITY NUMBER, TRUE_POSITIVES NUMBER, FALSE_NEGATIVES NUMBER, " +
      "FALSE_POSITIVES NUMBER, TRUE_NEGATIVES NUMBER, TRUE_POSITIVE_FRACTION NUMBER, FALSE_POSITIVE_FRACTION NUMBER)",
      "INSERT INTO DM$RV_TM VALUES (0.9, 20, 30, 5, 45, 0.4, 0.1), (0.5, 40, 10, 20, 30, 0.8, 0.4), " +
      "(0.1, 50, 0, 50, 0, 1, 1)");
    StandInDatabase.execute(EngineOutput.job("V_CTM", "V_TEST_TASK", "TEST_PROGRAM", "MODEL_NAME", "V_NB",
      "DATA_TABLE_NAME", "\"V_TDATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "COMPUTE_CONFUSION_MATRIX", "Y",
      "COMPUTE_LIFT", "Y", "COMPUTE_ROC", "Y", "POSITIVE_TARGET_VALUE", "yes", "NUM_QUANTILES", "2",
      "TEST_METRICS_NAME", "V_TM", "PDS_NAME", "V_TM_PDS", "SCORE_COLUMN_NAME", "PREDICTION",
      "SCORE_CRITERION_COLUMN_NAME", "PROBABILITY", "MINING_FUNCTION", "CLASSIFICATION",
      "CFM_NAME", "DM$CV_TM", "LFT_NAME", "DM$LV_TM", "ROC_NAME", "DM$RV_TM"));
    EngineOutput.register("TEST", "V_TM", "V_TEST_TASK", "V_NB");
    // a test of the confusion matrix alone, weighed by a cost matrix
    StandInDatabase.execute(
      "CREATE TABLE V_TMC (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
      "COMMENT ON TABLE V_TMC IS 'Type:testMetrics;Function:CLASSIFICATION;Description:'",
      "INSERT INTO V_TMC VALUES ('MODEL_NAME', 'V_NB'), ('ACCURACY', '0.7'), ('CFM_NAME', 'DM$CV_TM')",
      "CREATE TABLE V_COST (ACTUAL_TARGET_VALUE VARCHAR2(10), PREDICTED_TARGET_VALUE VARCHAR2(10), COST NUMBER)",
      "COMMENT ON TABLE V_COST IS 'Type:costMatrix;DataType:stringType;Description:'",
      "INSERT INTO V_COST VALUES ('yes', 'yes', 0), ('yes', 'no', 5), ('no', 'yes', 1), ('no', 'no', 0)");
    StandInDatabase.execute(EngineOutput.job("V_CTM", "V_TESTC_TASK", "TEST_PROGRAM", "MODEL_NAME", "V_NB",
      "DATA_TABLE_NAME", "\"V_TDATA\"", "COMPUTE_CONFUSION_MATRIX", "Y", "COMPUTE_LIFT", "N", "COMPUTE_ROC", "N",
      "NUM_QUANTILES", "10", "TEST_METRICS_NAME", "V_TMC", "PDS_NAME", "V_TM_PDS", "COST_MATRIX_TABLE_NAME", "V_COST",
      "MINING_FUNCTION", "CLASSIFICATION", "CFM_NAME", "DM$CV_TM"));
    EngineOutput.register("TEST", "V_TMC", "V_TESTC_TASK", "V_NB");
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheConfusionMatrixLiftAndRoc() throws Exception
  {
    ClassificationTestMetricsViewer viewer =
      (ClassificationTestMetricsViewer)EngineOutput.open("V_TM", "TEST_METRIC_RESULT");
    assertEquals(6, viewer.getTabCount());
    assertTrue(EngineOutput.texts(EngineOutput.tab(viewer, 0)).contains("Predictive Confidence: | 40%"));

    ConfusionMatrixPanel matrix = (ConfusionMatrixPanel)EngineOutput.tab(viewer, 1);
    assertEquals("0.7", matrix.m_overallAccuracy.getText());
    assertEquals("[yes | 50 | 80.0 | null | null, no | 50 | 60.0 | null | null]",
                 EngineOutput.rows(matrix.m_scmTable).toString());

    ROCPanel roc = (ROCPanel)EngineOutput.tab(viewer, 2);
    assertTrue(EngineOutput.texts(roc).contains("Area under curve:0.75"));
    // each point with its accuracies and its cost at 1 for each false positive and negative
    ROCResultTable points = EngineOutput.table(roc, ROCResultTable.class, 3);
    assertEquals(Arrays.asList("0.9 | 5.0 | 30.0 | 20.0 | 45.0 | 0.65 | 0.65 | 35.0",
                               "0.5 | 20.0 | 10.0 | 40.0 | 30.0 | 0.7 | 0.7 | 30.0",
                               "0.1 | 50.0 | 0.0 | 50.0 | 0.0 | 0.5 | 0.5 | 50.0"), EngineOutput.rows(points));
    LiftPanel lift = (LiftPanel)EngineOutput.tab(viewer, 3);
    assertEquals(Arrays.asList("1 | 1.2 | 0.6 | 0.8 | 50 | 30.0 | 0.5 | 0.6 | 30.0 | 20.0 | 1.2 | 0.6",
                               "2 | 1.0 | 1.0 | 0.2 | 50 | 20.0 | 1.0 | 0.5 | 50.0 | 50.0 | 0.8 | 0.4"),
                 EngineOutput.rows(lift.m_liftTable));
    // the chart draws one line of the cumulative lift over the quantiles
    GraphDataSource chart = lift.m_chart.getDataSource();
    assertEquals("1 line, 2 quantiles, at 2: 1.0", chart.getRowCount() + " line, " + chart.getColumnCount() +
                 " quantiles, at " + chart.getColumnLabel(1) + ": " + chart.getValue(0, 1));
    assertEquals("Name | V_TM | Confusion Matrix | Yes | ROC | Yes | Lift | Yes | Quantiles | 2 | ROC and Lift Settings | Target: | yes | Cost Matrix | View",
                 EngineOutput.texts(EngineOutput.tab(viewer, 4)));
  }

  /**
   * A test of the confusion matrix alone has no ROC and lift tabs; a cost matrix gives the cost
   * of the errors in each class.
   */
  @Test
  public void costMatrixGivesTheCostOfEachClass() throws Exception
  {
    ClassificationTestMetricsViewer viewer =
      (ClassificationTestMetricsViewer)EngineOutput.open("V_TMC", "TEST_METRIC_RESULT");
    assertEquals("Predictive Confidence, Confusion Matrix, Settings, Task", viewer.getTitleAt(0) + ", " +
                 viewer.getTitleAt(1) + ", " + viewer.getTitleAt(2) + ", " + viewer.getTitleAt(3));
    ConfusionMatrixPanel matrix = (ConfusionMatrixPanel)EngineOutput.tab(viewer, 1);
    assertEquals("70", matrix.m_totalCost.getText());
    assertEquals("[yes | 50 | 80.0 | 50.0 | 71.42857142857143, no | 50 | 60.0 | 20.0 | 28.571428571428573]",
                 EngineOutput.rows(matrix.m_scmTable).toString());
  }
}
