package oracle.dmt.dm4j.browser.viewer.testMetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A naive Bayes activity run through its test step, as the activity task runs it: the engine's
 * test program scores the test rows and writes the metrics, the confusion matrix, the lift and the
 * ROC, which the viewer opened as a result link opens it shows. What it shows is checked against
 * the scoring function PREDICTION run on the same rows.
 */
public class ClassificationTestMetricsViewerTest
{
  private static TestMetricStep s_test;
  private static String s_model;
  private static String s_data;

  @BeforeClass
  public static void testTheModel() throws Exception
  {
    // most buy at age 6, a tenth of each age the other way
    StandInDatabase.connectWithWorkbenchTables("V_CTM", "CREATE TABLE CUST (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER, BUY VARCHAR2(1))",
      "INSERT INTO CUST SELECT X, MOD(X, 7), X * 3.5, CASE WHEN (MOD(X, 7) = 6) <> (MOD(X, 10) = 0) THEN 'Y' ELSE 'N' END " +
      "FROM SYSTEM_RANGE(1, 300)");
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    s_test = activity.findTestMetricStep();
    ((ClassificationTestMetricStepOptions)s_test.getStepOptions()).setNumLiftQuantiles(new Integer(4));
    EngineOutput.run(activity);
    s_model = (String)activity.findModelStepOutput().get("MODEL");
    s_data = EngineOutput.data(s_test);
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  private static String metricsName(TestMetricStep step)
  {
    return step.getOutputMiningName().replace("\"", "");
  }

  @Test
  public void showsTheConfusionMatrixLiftAndRocOfTheTestRows() throws Exception
  {
    ClassificationTestMetricsViewer viewer =
      (ClassificationTestMetricsViewer)EngineOutput.open(metricsName(s_test), "TEST_METRIC_RESULT");
    assertEquals(6, viewer.getTabCount());

    // each class with its cases and the share PREDICTION gets right, most frequent first
    List classes = EngineOutput.query("SELECT BUY, COUNT(*), 100.0 * SUM(CASE WHEN PREDICTION(" + s_model + " USING d.*) = BUY " +
                        "THEN 1 ELSE 0 END) / COUNT(*), NULL, NULL FROM " + s_data + " d GROUP BY BUY ORDER BY BUY");
    int cases = count("SELECT COUNT(*) FROM " + s_data);
    int right = count("SELECT COUNT(*) FROM " + s_data + " d WHERE PREDICTION(" + s_model + " USING d.*) = BUY");
    assertTrue(right + " of " + cases, right > cases * 0.6);
    ConfusionMatrixPanel matrix = (ConfusionMatrixPanel)EngineOutput.tab(viewer, 1);
    assertEquals((double)right / cases, Double.parseDouble(matrix.m_overallAccuracy.getText()), 1e-9);
    List shown = EngineOutput.rows(matrix.m_scmTable);
    assertEquals(2, shown.size());
    for (int i = 0; i < 2; i++)
    {
      String[] expected = ((String)classes.get(i)).split(" \\| ");
      String[] cells = ((String)shown.get(shown.get(0).toString().startsWith(expected[0]) ? 0 : 1)).split(" \\| ");
      assertEquals(expected[0] + " | " + expected[1], cells[0] + " | " + cells[1]);
      assertEquals(Double.parseDouble(expected[2]), Double.parseDouble(cells[2]), 1e-9);
    }

    // a point of the ROC: the buyers and others whose probability of buying reaches its threshold
    ROCPanel roc = (ROCPanel)EngineOutput.tab(viewer, 2);
    assertTrue(EngineOutput.texts(roc).contains("Area under curve:"));
    List points = EngineOutput.rows(EngineOutput.table(roc, ROCResultTable.class, 3));
    String[] point = ((String)points.get(points.size() / 2)).split(" \\| ");
    String reached = " FROM " + s_data + " d WHERE PREDICTION_PROBABILITY(" + s_model + ", 'Y' USING d.*) >= " +
                     point[0] + " AND BUY = ";
    assertEquals(count("SELECT COUNT(*)" + reached + "'N'") + " | " + count("SELECT COUNT(*)" + reached + "'Y'"),
                 point[1].replace(".0", "") + " | " + point[3].replace(".0", ""));
    int buyers = count("SELECT COUNT(*) FROM " + s_data + " WHERE BUY = 'Y'");
    LiftPanel lift = (LiftPanel)EngineOutput.tab(viewer, 3);
    List quantiles = EngineOutput.rows(lift.m_liftTable);
    assertEquals(4, quantiles.size());
    String[] top = ((String)quantiles.get(3)).split(" \\| ");
    assertEquals("4 | 1.0 | 1.0", top[0] + " | " + top[1] + " | " + top[2]);
    assertEquals((double)buyers, Double.parseDouble(top[8]), 0);
  }

  /** The task tab of a test whose task names its data by schema and table. */
  @Test
  public void taskShowsTheSchemaAndTableOfTheTestData() throws Exception
  {
    StandInDatabase.execute("UPDATE SYS.SCHEDULER_JOB_ARG$ SET \"VALUE\" = 'V_CTM' WHERE ARGUMENT_NAME = " +
                            "'DATA_SCHEMA_NAME' AND JOB_NAME = '" + metricsName(s_test) + "_J'");
    ClassificationTestMetricsViewer viewer =
      (ClassificationTestMetricsViewer)EngineOutput.open(metricsName(s_test), "TEST_METRIC_RESULT");
    String task = EngineOutput.texts(EngineOutput.tab(viewer, 5));
    assertTrue(task, task.contains(" | Input data: | Schema: | V_CTM | Table or view: | \"" +
                                   s_test.getOutputDataDescriptor().getCaseTable() + "\" | "));
  }

  /**
   * With weighted scores the test weighs each error by the class sizes (a cost matrix) and each
   * prediction is the class of least expected cost, as PREDICTION .. COST MODEL gives it; the
   * viewer shows the cost of the errors.
   */
  @Test
  public void costMatrixMakesThePredictionsOfLeastCost() throws Exception
  {
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    TestMetricStep test = activity.findTestMetricStep();
    ((ClassificationTestMetricStepOptions)test.getStepOptions()).setCurWeightedScore(true);
    EngineOutput.run(activity);
    String model = (String)activity.findModelStepOutput().get("MODEL");
    String costs = (String)EngineOutput.query("SELECT VALUE FROM USER_SCHEDULER_JOB_ARGS WHERE ARGUMENT_NAME = " +
                                "'COST_MATRIX_TABLE_NAME' AND VALUE IS NOT NULL").get(0);
    String scored = " FROM (SELECT d.BUY, PREDICTION(" + model + " COST MODEL USING d.*) P, PREDICTION(" + model +
                    " USING d.*) P0 FROM " + EngineOutput.data(test) + " d) s";
    ClassificationTestMetricsViewer viewer =
      (ClassificationTestMetricsViewer)EngineOutput.open(metricsName(test), "TEST_METRIC_RESULT");
    ConfusionMatrixPanel matrix = (ConfusionMatrixPanel)EngineOutput.tab(viewer, 1);
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      // the matrix of the test, as the apply program sets it for COST MODEL
      PreparedStatement ps = conn.prepareStatement("SET @COST_MATRIX = ?");
      ps.setString(1, costs);
      ps.execute();
      ResultSet rs = conn.createStatement().executeQuery("SELECT SUM(c.COST), SUM(CASE WHEN P = 'Y' THEN 1 ELSE 0 END), " +
        "SUM(CASE WHEN P0 = 'Y' THEN 1 ELSE 0 END)" + scored + ", \"" + costs + "\" c WHERE c.ACTUAL_TARGET_VALUE = s.BUY " +
        "AND c.PREDICTED_TARGET_VALUE = s.P");
      rs.next();
      assertEquals(rs.getDouble(1), Double.parseDouble(matrix.m_totalCost.getText()), 1e-4);
      // errors on the fewer buyers cost more: more cases are taken as buyers
      assertTrue(rs.getInt(2) + " > " + rs.getInt(3), rs.getInt(2) > rs.getInt(3));
    }
    finally
    {
      conn.close();
    }
  }

  static int count(String sql) throws Exception
  {
    return Integer.parseInt((String)EngineOutput.query(sql).get(0));
  }
}
