package oracle.dmt.dm4j.activity.steps;

import static oracle.dmt.dm4j.activity.steps.ActivityStepsTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JTabbedPane;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.classification.SVMCoefficientTable;

import org.junit.After;
import org.junit.Test;

/**
 * A classification activity on a table with a text column: its text step turns the notes into
 * terms, which its build step hands the build with the other columns of each case.
 */
public class ODMrTextStepTest
{
  /**
   * Viewers are closed after each test, even when it fails, so the next test finds none open.
   */
  @After
  public void closeViewers() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void textStepHandsTheBuildTheTermsOfEachCase() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_TEXT");
    // 90 cases: every third one, 30 in all, is a sale note with BUY Y; the other 60 are weather
    // notes with N.
    StandInDatabase.execute("CREATE TABLE MAIL (ID INT PRIMARY KEY, NOTE CLOB, BUY VARCHAR2(1))",
                            "INSERT INTO MAIL SELECT X, CASE WHEN MOD(X, 3) = 0 THEN 'A big discount sale. Shoes for less.' " +
                            "ELSE 'The weekly weather report. Rain and wind.' END, CASE WHEN MOD(X, 3) = 0 THEN 'Y' ELSE 'N' END " +
                            "FROM SYSTEM_RANGE(1, 90)");
    // the text steps go with the support vector machine activities; all its steps run, the
    // normalize step scaling the case's id among the numbers
    AbstractActivity activity = BuildActivityWizardStateTest.createActivity("MAIL", ActivityType.SVM_CLASSIFICATION);
    // A main frame is made only when none exists; later tests reuse it.
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    BuildStep build = activity.findBuildStep();
    // Runs every step before the build, then launches the build on its own.
    ActivityStepsTest.run(activity, activity.getSteps().indexOf(build));
    assertTrue(build.launchWizard(activity, false));
    // Waits up to 20 seconds for the scheduler job, as ActivityStepsTest does.
    for (int i = 0; i < 200 && count("SELECT COUNT(*) FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')") > 0; i++)
      Thread.sleep(100);
    assertEquals(1, count("SELECT COUNT(*) FROM USER_SCHEDULER_JOB_RUN_DETAILS WHERE STATUS = 'SUCCEEDED'"));

    // the Coefficients tab names the terms, which the text step's mapping table spells: "sale"
    // goes with buying, "weather" not
    Component coefficients = EngineOutput.tab((JTabbedPane)EngineOutput.open(build.getOutputMiningName(), "SVM_CLASSIFICATION_MODEL"), 0);
    List rows = EngineOutput.rows(EngineOutput.table(coefficients, SVMCoefficientTable.class, 2));
    // SALE must have a positive coefficient and WEATHER a negative one.
    assertTrue(rows.toString(), SupervisedBuildTest.last(rows, "SALE | null") > 0);
    assertTrue(rows.toString(), SupervisedBuildTest.last(rows, "WEATHER | null") < 0);
  }

  /**
   * An SVM model of the terms of the notes scores each case by its terms: its test step (with the
   * terms of the test cases) gets every case right, and so does an apply activity, whose text step
   * gives the apply data the terms of each note.
   */
  @Test
  public void svmModelOfTheTermsTestsAndAppliesByTheTerms() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_TEXT_SVM");
    StandInDatabase.execute("CREATE TABLE MAIL (ID INT PRIMARY KEY, NOTE CLOB, BUY VARCHAR2(1))",
                            "INSERT INTO MAIL SELECT X, CASE WHEN MOD(X, 3) = 0 THEN 'A big discount sale on shoes' " +
                            "ELSE 'The weekly weather report' END, CASE WHEN MOD(X, 3) = 0 THEN 'Y' ELSE 'N' END " +
                            "FROM SYSTEM_RANGE(1, 90)");
    AbstractActivity activity = BuildActivityWizardStateTest.createActivity("MAIL", ActivityType.SVM_CLASSIFICATION);
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    activity.findStep(OutlierTreatmentStep.class.getName()).setIsEnabled(false);
    activity.findStep(MissingValuesStep.class.getName()).setIsEnabled(false);
    activity.findStep(NormalizeStep.class.getName()).setIsEnabled(false);
    EngineOutput.run(activity);
    // The name is unquoted and then quoted again, so a name that already holds quotes is not
    // quoted twice. Accuracy of exactly 1 means every test case was right.
    assertEquals(1, count("SELECT COUNT(*) FROM \"" +
                          activity.findTestMetricStep().getOutputMiningName().replace("\"", "") +
                          "\" WHERE METRIC_NAME = 'ACCURACY' AND CAST(METRIC_VALUE AS NUMBER) = 1"));

    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(activity.getName(), false, "BUY");
    EngineOutput.run(apply);
    String output = "\"" + apply.findApplyStep().getOutputMiningName().replace("\"", "") + "\"";
    // All 90 cases are scored, and every predicted category must equal the BUY1 column.
    assertEquals(90, count("SELECT COUNT(*) FROM " + output));
    assertEquals(90, count("SELECT COUNT(*) FROM " + output + " WHERE TOP_0_CATEGORY = BUY1"));
  }
}
