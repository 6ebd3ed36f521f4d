package oracle.dmt.dm4j.activity.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.awt.Component;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.classification.NBPairProbabilitiesTable;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.Templates;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;

import org.junit.Test;

public class ActivityStepsTest
{
  static int count(String sql) throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      conn.close();
    }
  }

  static String out(AbstractStep step)
  {
    ComplexDataStructure cds = step.getOutputDataDescriptor();
    return "\"" + cds.getCaseSchema() + "\".\"" + cds.getCaseTable() + "\"";
  }

  /** Runs the steps up to (not including) the given index as the activity task does. */
  static void run(AbstractActivity activity, int to)
  {
    for (int i = 0; i < to; i++)
    {
      AbstractStep step = activity.getStep(i);
      if (step.getIsEnabled())
        assertTrue(step.getTitle() + " " + step.getValidations(), step.launchWizard(activity, false));
    }
  }

  @Test
  public void dataStepsSampleBinAndSplitTheCasesAndResetDropsThem() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_DATA");
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    SampleStep sample = activity.findSampleStep();
    sample.setIsEnabled(true);
    ((SampleStepOptions)sample.getStepOptions()).setSampleNumOfCases(new Long(100));
    run(activity, 3);

    // stratified on the target: about 100 cases, a third of them Y
    int sampled = count("SELECT COUNT(*) FROM " + out(sample));
    assertTrue(String.valueOf(sampled), sampled >= 90 && sampled <= 110);
    int ys = count("SELECT COUNT(*) FROM " + out(sample) + " WHERE BUY = 'Y'");
    assertTrue(String.valueOf(ys), ys > sampled / 4 && ys < sampled / 2);

    // numbers become bin numbers; the case id and the categorical target stay as they are
    DiscretizationStep bins = activity.findDiscretizationStep();
    assertEquals(sampled, count("SELECT COUNT(*) FROM " + out(bins) + " b, " + out(sample) + " s " +
                                "WHERE b.DMR$CASE_ID = s.DMR$CASE_ID AND b.BUY = s.BUY AND b.AGE BETWEEN 1 AND 10"));
    assertEquals(3, count("SELECT COUNT(DISTINCT AGE) FROM " + out(bins)));

    // the build and test parts share no case and hold all of them
    SplitStep split = activity.findSplitStep();
    String test = "\"" + activity.findSplitTestOutput(activity.findBuildStep()).getCaseTable() + "\"";
    int build = count("SELECT COUNT(*) FROM " + out(split));
    assertEquals(sampled, build + count("SELECT COUNT(*) FROM " + test));
    assertTrue(String.valueOf(build), build > sampled / 2 && build < sampled * 8 / 10);
    assertEquals(0, count("SELECT COUNT(*) FROM " + out(split) + " b, " + test + " t WHERE b.DMR$CASE_ID = t.DMR$CASE_ID"));

    // the task would go on after the split; a reset from the binning drops it and what follows
    String binView = bins.getOutputDataDescriptor().getCaseTable();
    assertTrue(activity.resetSteps(bins, false));
    assertTrue(sample.getIsComplete());
    assertFalse(bins.getIsComplete() || split.getIsComplete());
    assertEquals(sample, activity.findLastCompletedStep());
    assertEquals(0, count("SELECT COUNT(*) FROM USER_VIEWS WHERE VIEW_NAME = '" + binView + "'"));
    assertFalse(AbstractActivity.restore(activity.getName()).findSplitStep().getIsComplete());
  }

  @Test
  public void stratifiedSampleCodeIsSkippedWhenItsWizardDoesNotFinish() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_SAMPLE_CODE");
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    SampleStep sample = activity.findSampleStep();
    // more cases than the 300 of the table: the stratified sample wizard stops at its settings
    ((SampleStepOptions)sample.getStepOptions()).setSampleNumOfCases(new Long(1000));
    CodeGenContext context = new CodeGenContext();
    context.setActivity(activity);
    sample.generateCode(context);
  }

  @Test
  public void stratifiedSampleCodeWritesThePercentageWithADecimalPointInAnyLocale() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_SAMPLE_LOCALE");
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    SampleStepOptions options = (SampleStepOptions)activity.findSampleStep().getStepOptions();
    options.setSampleByNumberOfCases(Boolean.FALSE);
    options.setSamplePercentage(new Double(12.5));
    CodeGenContext context = new CodeGenContext();
    context.setActivity(activity);
    context.setTemplates(new Templates("", "<DATA TRANSFORMATIONS>", null, null, null, null));
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try
    {
      activity.findSampleStep().generateCode(context);
    }
    finally
    {
      Locale.setDefault(locale);
    }
    String body = context.getTemplates().getPackageBody();
    assertTrue(body, body.contains(", 12.5, ' < '"));
  }

  @Test
  public void buildStepBuildsANaiveBayesModelThroughTheScheduler() throws Exception
  {
    BuildActivityWizardStateTest.connect("ACT_BUILD");
    // INCOME unticked as input, and the unique identifier ID is no input by default
    AbstractActivity activity = BuildActivityWizardStateTest.createActivity("CUST", ActivityType.NAIVE_BAYES, "INCOME");
    run(activity, 3);
    BuildStep build = activity.findBuildStep();
    assertTrue(build.getValidations().toString(), build.launchWizard(activity, false));

    // the task runs as a job of the scheduler, in the background, and ends with the model
    String model = build.getOutputMiningName();
    for (int i = 0; i < 200 && count("SELECT COUNT(*) FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')") > 0; i++)
      Thread.sleep(100);
    assertEquals(1, count("SELECT COUNT(*) FROM USER_SCHEDULER_JOB_RUN_DETAILS WHERE STATUS = 'SUCCEEDED'"));
    assertEquals(1, count("SELECT COUNT(*) FROM DM_USER_MODELS WHERE NAME = '" + model + "' AND " +
                          "ALGORITHM_NAME = 'NAIVE_BAYES' AND TARGET_ATTRIBUTE = 'BUY'"));
    // the model is built on the inputs alone
    String signature = "SELECT COUNT(*) FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SIGNATURE('" + model + "'))";
    assertEquals(1, count(signature));
    assertEquals(1, count(signature + " WHERE ATTRIBUTE_NAME = 'AGE'"));

    // its viewer shows the probability of each value of a predictor given the target value, as
    // counted in the build data: those of a predictor add up to 1
    Component viewer = EngineOutput.open(model, "NB_MODEL");
    NBPairProbabilitiesTable table = EngineOutput.table(viewer, NBPairProbabilitiesTable.class, 3);
    List rows = EngineOutput.rows(table);
    double age = 0;
    for (int i = 0; i < rows.size(); i++)
    {
      String[] row = ((String)rows.get(i)).split(" \\| ");
      if (row[0].equals("AGE"))
        age += Double.parseDouble(row[2]);
    }
    assertEquals(rows.toString(), 1.0, age, 1e-6);
    EngineOutput.closeViewers();
  }
}
