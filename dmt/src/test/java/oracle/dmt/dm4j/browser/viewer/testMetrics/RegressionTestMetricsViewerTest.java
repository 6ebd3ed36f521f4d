package oracle.dmt.dm4j.browser.viewer.testMetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.SupervisedBuildTest;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * An SVM regression activity run through its test step, as the activity task runs it: the
 * engine's test program scores the test rows and writes the error figures, which the viewer opened
 * as a result link opens it shows. They are checked against PREDICTION run on the same rows.
 */
public class RegressionTestMetricsViewerTest
{
  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheErrorsOfTheTestRows() throws Exception
  {
    // the spend is five times the age, give or take 24
    StandInDatabase.connectWithWorkbenchTables("V_RTM", "CREATE TABLE PEOPLE (ID INT PRIMARY KEY, AGE INT, SPEND NUMBER)",
      "INSERT INTO PEOPLE SELECT X, 20 + MOD(X * 7, 50), 5 * (20 + MOD(X * 7, 50)) + 4 * MOD(X * 11, 13) - 24 " +
      "FROM SYSTEM_RANGE(1, 200)");
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    AbstractActivity activity = SupervisedBuildTest.create(ActivityType.SVM_REGRESSION, "SPEND");
    activity.findStep(ResidualPlotStep.class.getName()).setIsEnabled(false);
    EngineOutput.run(activity);
    TestMetricStep test = activity.findTestMetricStep();
    String model = (String)activity.findModelStepOutput().get("MODEL");
    String name = test.getOutputMiningName().replace("\"", "");
    // the test task names its data by schema and table
    StandInDatabase.execute("UPDATE SYS.SCHEDULER_JOB_ARG$ SET \"VALUE\" = 'V_RTM' WHERE ARGUMENT_NAME = " +
                            "'DATA_SCHEMA_NAME' AND JOB_NAME = '" + name + "_J'");

    RegressionTestMetricsViewer viewer = (RegressionTestMetricsViewer)EngineOutput.open(name, "TEST_METRIC_RESULT");
    assertEquals(3, viewer.getTabCount());
    String[] shown = EngineOutput.texts(EngineOutput.tab(viewer, 1)).split(" \\| ");
    String[] errors = ((String)EngineOutput.query("SELECT AVG(ABS(P - SPEND)), AVG(SPEND), AVG(P), " +
      "SQRT(AVG((P - SPEND) * (P - SPEND))) FROM (SELECT d.SPEND, PREDICTION(" + model + " USING d.*) P FROM " +
      EngineOutput.data(test) + " d)").get(0)).split(" \\| ");
    String[] labels = { "Mean absolute error", "Mean actual value", "Mean predicted value", "Root mean square error" };
    for (int i = 0; i < 4; i++)
    {
      assertEquals(labels[i], shown[2 * i]);
      assertEquals(Double.parseDouble(errors[i]), Double.parseDouble(shown[2 * i + 1]), 1e-6);
    }
    // the noise is at most 24 either way
    assertTrue(shown[1], Double.parseDouble(shown[1]) > 0 && Double.parseDouble(shown[1]) < 24);
    String task = EngineOutput.texts(EngineOutput.tab(viewer, 2));
    assertTrue(task, task.contains(" | Type: | Regression Test | ") && task.contains(" | Model: | " + model + " | "));
    // the schema and the table of the test data, each in its place
    assertTrue(task, task.contains(" | Input data: | Schema: | V_RTM | Table or view: | \"" +
                                   test.getOutputDataDescriptor().getCaseTable() + "\" | "));
    // the viewer keeps its tabs when another is opened
    EngineOutput.open(name, "TEST_METRIC_RESULT");
    assertEquals(labels[0], EngineOutput.texts(EngineOutput.tab(viewer, 1)).split(" \\| ")[0]);
  }
}
