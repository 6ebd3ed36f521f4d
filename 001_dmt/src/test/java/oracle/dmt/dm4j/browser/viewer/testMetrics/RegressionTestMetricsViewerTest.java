package oracle.dmt.dm4j.browser.viewer.testMetrics;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.text.DateFormat;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer of a regression test's metrics, opened as a result link opens it, on the metrics
 * table of the engine's test program and the test task's job.
 */
public class RegressionTestMetricsViewerTest
{
  @BeforeClass
  public static void writeTheTests() throws Exception
  {
    StandInDatabase.connect("V_RTM",
      "CREATE TABLE V_RT (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
      "COMMENT ON TABLE V_RT IS 'Type:testMetrics;Function:REGRESSION;Description:'",
      "INSERT INTO V_RT VALUES ('MODEL_NAME', 'V_SVM'), ('MEAN_ABSOLUTE_ERROR', '12.5'), " +
      "('ROOT_MEAN_SQUARED_ERROR', '15.25'), ('MEAN_ACTUAL_VALUE', '200'), ('MEAN_PREDICTED_VALUE', '195.5')",
      "CREATE TABLE V_OUT_RT (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
      "COMMENT ON TABLE V_OUT_RT IS 'Type:testMetrics;Function:REGRESSION;Description:'",
      "INSERT INTO V_OUT_RT VALUES ('MEAN_ABSOLUTE_ERROR', '3'), ('ROOT_MEAN_SQUARED_ERROR', '4'), " +
      "('MEAN_ACTUAL_VALUE', '10'), ('MEAN_PREDICTED_VALUE', '11')");
    StandInDatabase.execute(EngineOutput.job("V_RTM", "V_RT_TASK", "TEST_PROGRAM", "MODEL_NAME", "V_SVM",
      "DATA_TABLE_NAME", "\"V_RDATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "COMPUTE_CONFUSION_MATRIX", "N",
      "COMPUTE_LIFT", "N", "COMPUTE_ROC", "N", "NUM_QUANTILES", "10", "TEST_METRICS_NAME", "V_RT",
      "PDS_NAME", "V_RT_PDS", "MINING_FUNCTION", "REGRESSION"));
    StandInDatabase.execute(EngineOutput.job("V_RTM", "V_OUT_RT_TASK", "TEST_PROGRAM",
      "DATA_TABLE_NAME", "V_SCORES", "CASE_ID_COLUMN_NAME", "ID", "COMPUTE_CONFUSION_MATRIX", "N",
      "COMPUTE_LIFT", "N", "COMPUTE_ROC", "N", "NUM_QUANTILES", "10", "TEST_METRICS_NAME", "V_OUT_RT",
      "PDS_NAME", "V_SCORES_PDS", "SCORE_COLUMN_NAME", "PREDICTION", "ACTUAL_TARGET_COLUMN_NAME", "PRICE",
      "MINING_FUNCTION", "REGRESSION"));
    EngineOutput.register("TEST", "V_RT", "V_RT_TASK", "V_SVM");
    EngineOutput.register("TEST", "V_OUT_RT", "V_OUT_RT_TASK", "V_SCORES");
    // the predictive confidence the test activity records once the test ran
    StandInDatabase.execute("INSERT INTO DM4J$TRANSFORMS VALUES ('V_RT_TASK', 'V_SVM', 'XPCV', '84.75')");
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheErrorsConfidenceAndTask() throws Exception
  {
    RegressionTestMetricsViewer viewer = (RegressionTestMetricsViewer)EngineOutput.open("V_RT", "TEST_METRIC_RESULT");
    assertEquals(3, viewer.getTabCount());
    assertEquals("Name | V_RT | Model: | V_SVM | Predictive Confidence: | 84.75%",
                 EngineOutput.texts(EngineOutput.tab(viewer, 0)));
    assertEquals("Mean absolute error | 12.5 | Mean actual value | 200 | Mean predicted value | 195.5 | " +
                 "Root mean square error | 15.25", EngineOutput.texts(EngineOutput.tab(viewer, 1)));
    DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
    Timestamp start = Timestamp.valueOf("2024-03-05 10:00:00");
    Timestamp end = Timestamp.valueOf("2024-03-05 10:01:30");
    assertEquals("Name | V_RT_TASK | Type: | Regression Test | Start date: | " + date.format(start) + " | Start time: | " +
                 time.format(start) + " | End date: | " + date.format(end) + " | End time: | " + time.format(end) +
                 " | Model: | V_SVM | Input data: | Schema: | V_RTM | Table or view: | \"V_RDATA\" | Output data: | " +
                 "Schema: | V_RTM | Table or view: | V_RT", EngineOutput.texts(EngineOutput.tab(viewer, 2)));
  }

  /**
   * Metrics computed from an apply output have no model, so no predictive confidence; a viewer
   * keeps its tabs when another viewer is opened.
   */
  @Test
  public void metricsOfAnApplyOutputHaveNoConfidenceTab() throws Exception
  {
    RegressionTestMetricsViewer viewer = (RegressionTestMetricsViewer)EngineOutput.open("V_OUT_RT", "TEST_METRIC_RESULT");
    assertEquals(2, viewer.getTabCount());
    assertEquals("Test Metrics", viewer.getTitleAt(0));
    EngineOutput.open("V_RT", "TEST_METRIC_RESULT");
    assertEquals("Mean absolute error | 3 | Mean actual value | 10 | Mean predicted value | 11 | " +
                 "Root mean square error | 4", EngineOutput.texts(EngineOutput.tab(viewer, 0)));
    assertEquals("V_OUT_RT_TASK", EngineOutput.texts(EngineOutput.tab(viewer, 1)).split(" \\| ")[1]);
  }
}
