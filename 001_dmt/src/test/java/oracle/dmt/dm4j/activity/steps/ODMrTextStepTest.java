package oracle.dmt.dm4j.activity.steps;

import static oracle.dmt.dm4j.activity.steps.ActivityStepsTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttributeFactory;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.data.PhysicalDataSetFactory;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;
import javax.datamining.task.BuildTaskFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.jdm.resource.OraConnection;

import org.junit.Test;

/**
 * A classification activity on a table with a text column: its text step turns the notes into
 * terms, which its build step hands the build with the other columns of each case.
 */
public class ODMrTextStepTest
{
  @Test
  public void textStepHandsTheBuildTheTermsOfEachCase() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_TEXT");
    StandInDatabase.execute("CREATE TABLE MAIL (ID INT PRIMARY KEY, NOTE CLOB, BUY VARCHAR2(1))",
                            "INSERT INTO MAIL SELECT X, CASE WHEN MOD(X, 3) = 0 THEN 'A big discount sale on shoes' " +
                            "ELSE 'The weekly weather report' END, CASE WHEN MOD(X, 3) = 0 THEN 'Y' ELSE 'N' END " +
                            "FROM SYSTEM_RANGE(1, 90)");
    // the text steps go with the support vector machine activities
    AbstractActivity activity = BuildActivityWizardStateTest.createActivity("MAIL", ActivityType.SVM_CLASSIFICATION);
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    activity.findStep(OutlierTreatmentStep.class.getName()).setIsEnabled(false);
    activity.findStep(MissingValuesStep.class.getName()).setIsEnabled(false);
    activity.findStep(NormalizeStep.class.getName()).setIsEnabled(false);
    BuildStep build = activity.findBuildStep();
    ActivityStepsTest.run(activity, activity.getSteps().indexOf(build));
    assertTrue(build.launchWizard(activity, false));
    for (int i = 0; i < 200 && count("SELECT COUNT(*) FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')") > 0; i++)
      Thread.sleep(100);

    // the activity's build reads the cases with their terms; a naive Bayes model of that data
    // (the one algorithm of the engine yet) learns from the terms of the notes
    Connection conn = DM4JConnectionManager.getDbConnection();
    String data = text(conn, "SELECT \"VALUE\" FROM USER_SCHEDULER_JOB_ARGS WHERE ARGUMENT_NAME = 'DATA_TABLE_NAME'");
    OraConnection api = (OraConnection)DM4JConnectionManager.getConnection();
    PhysicalDataSet pds = ((PhysicalDataSetFactory)api.getFactory("javax.datamining.data.PhysicalDataSet")).create(data, false);
    pds.addAttribute(((PhysicalAttributeFactory)api.getFactory("javax.datamining.data.PhysicalAttribute"))
      .create("\"DMR$CASE_ID\"", AttributeDataType.integerType, PhysicalAttributeRole.caseId));
    api.saveObject("\"Mail\"", pds, true);
    ClassificationSettings settings = ((ClassificationSettingsFactory)api.getFactory(
      "javax.datamining.supervised.classification.ClassificationSettings")).create();
    settings.setTargetAttributeName("\"BUY\"");
    api.saveObject("\"Mail settings\"", settings, true);
    api.saveObject("\"Mail build\"", ((BuildTaskFactory)api.getFactory("javax.datamining.task.BuildTask"))
      .create("\"Mail\"", "\"Mail settings\"", "MAIL_NB"), true);
    api.execute("\"Mail build\"");
    for (int i = 0; i < 200 && count("SELECT COUNT(*) FROM DM_USER_MODELS WHERE NAME = 'MAIL_NB'") == 0; i++)
      Thread.sleep(100);
    api.close();

    // its predictors: the case's id and the terms, which the text step's mapping table spells
    String map = ((ODMrTextStep)activity.findStep(ODMrTextStep.class.getName())).getMappingOutputDataDescriptor().getCaseTable();
    assertEquals("BIG,DISCOUNT,REPORT,SALE,SHOES,WEATHER,WEEKLY",
                 text(conn, "SELECT LISTAGG(m.TEXT, ',') WITHIN GROUP (ORDER BY m.TEXT) FROM \"DM$P5MAIL_NB\" p, \"" + map +
                            "\" m WHERE p.ATTRIBUTE_NAME = CAST(m.ATTRIBUTE_ID AS VARCHAR(40))"));
    // "discount" goes with buying only
    assertEquals("Y", text(conn, "SELECT LISTAGG(e.SVAL, ',') FROM \"DM$P0MAIL_NB\" p, \"" + map + "\" m, \"DM$PEMAIL_NB\" e " +
                                 "WHERE p.ANTECEDENT_ATTRIBUTE_NAME = CAST(m.ATTRIBUTE_ID AS VARCHAR(40)) " +
                                 "AND m.TEXT = 'DISCOUNT' AND e.VID = p.CONSEQUENT_VALUE"));
    conn.close();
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
    assertEquals(1, count("SELECT CAST(METRIC_VALUE AS NUMBER) FROM \"" +
                          activity.findTestMetricStep().getOutputMiningName().replace("\"", "") +
                          "\" WHERE METRIC_NAME = 'ACCURACY'"));

    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(activity.getName(), false, "BUY");
    EngineOutput.run(apply);
    String output = "\"" + apply.findApplyStep().getOutputMiningName().replace("\"", "") + "\"";
    assertEquals(90, count("SELECT COUNT(*) FROM " + output));
    assertEquals(90, count("SELECT COUNT(*) FROM " + output + " WHERE TOP_0_CATEGORY = BUY"));
  }

  private static String text(Connection conn, String sql) throws Exception
  {
    ResultSet rs = conn.createStatement().executeQuery(sql);
    rs.next();
    String text = rs.getString(1);
    rs.close();
    return text;
  }
}
