package oracle.dmt.dm4j.activity.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.datamining.NamedObject;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JTabbedPane;

import oracle.bali.ewt.model.TwoDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.DataUsageState;
import oracle.dmt.dm4j.activity.wizard.state.FinishState;
import oracle.dmt.dm4j.activity.wizard.state.ModelState;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.DataUsageTableModel;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.attributeImportance.RankTable;
import oracle.dmt.dm4j.browser.viewer.classification.RulesTable;
import oracle.dmt.dm4j.browser.viewer.classification.SVMCoefficientTable;
import oracle.dmt.dm4j.browser.viewer.regression.SVMRegCoefficientTable;

import org.junit.After;
import org.junit.Test;

/**
 * Build activities of the decision tree, adaptive Bayes network, support vector machines and
 * attribute importance, made by the activity wizard and run step by step as the activity does,
 * with what the models' viewers show. BUY is Y exactly when AGE is above 45; SPEND is three
 * times NOISE, and 10 more for red.
 */
public class SupervisedBuildTest
{
  /**
   * Makes the user with PEOPLE of 200 rows. 7 and 50 share no factor, so AGE runs over 20 to 69
   * four times each, and 96 rows (ages 46 to 69) are Y. X = 3 gives AGE 41, red, NOISE 39 mod 11 =
   * 6, BUY N and SPEND 3 * 6 + 10 = 28.
   */
  public static void connect(String user) throws Exception
  {
    StandInDatabase.connectWithWorkbenchTables(user,
      "CREATE TABLE PEOPLE (ID INT PRIMARY KEY, AGE INT, COLOR VARCHAR2(10), NOISE NUMBER, BUY VARCHAR2(1), SPEND NUMBER)",
      "INSERT INTO PEOPLE SELECT X, 20 + MOD(X * 7, 50), CASE MOD(X, 3) WHEN 0 THEN 'red' WHEN 1 THEN 'green' ELSE 'blue' END, " +
      "MOD(X * 13, 11), CASE WHEN 20 + MOD(X * 7, 50) > 45 THEN 'Y' ELSE 'N' END, " +
      "3 * MOD(X * 13, 11) + CASE MOD(X, 3) WHEN 0 THEN 10 ELSE 0 END FROM SYSTEM_RANGE(1, 200)");
    // the data steps show their progress over the main window
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
  }

  /**
   * Walks the build wizard through an activity of the type on PEOPLE with ID as unique identifier
   * and the target, if any, and finishes it without running it.
   */
  public static AbstractActivity create(ActivityType type, String target) throws Exception
  {
    BuildActivityWizardState state = BuildActivityWizardStateTest.wizard();
    BuildActivityWizardStateTest.show(state, ActivityStepType.MODEL_STEP);
    ((ModelState)state.getStep(ActivityStepType.MODEL_STEP)).setActivityType(type);
    BuildActivityWizardStateTest.next(state, ActivityStepType.MODEL_STEP);

    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.DATA_STEP);
    data.setSelectedSchemaName(DM4JConnectionManager.getUser());
    data.setSelectedTableName("PEOPLE");
    data.loadColumnsDataSource(null);
    data.setUniqueIdentifier((Column)data.getTableColumnsDataSource().getTable().getColumns().get("ID"));
    BuildActivityWizardStateTest.next(state, ActivityStepType.DATA_STEP);

    DataUsageState usage = (DataUsageState)state.getStep(ActivityStepType.DATA_USAGE_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.DATA_USAGE_STEP);
    // A null target, as for the one-class machine, leaves the data usage page as it loads.
    if (target != null)
    {
      DataUsageTableModel model = usage.getDataUsageTableModel();
      // The target is taken from the data step's case table, which is the table the usage model
      // holds, not the column source used for the key.
      Column column = (Column)data.getCaseTable().getColumns().get(target);
      model.setTarget(column);
      usage.setTargetColumn(column);
      usage.setTargetTable(model.getTableOf(column));
    }
    BuildActivityWizardStateTest.next(state, ActivityStepType.DATA_USAGE_STEP);
    // Only a classification with a target has a target value page to walk.
    if (ActivityType.isClassificationActivity(type) && target != null)
    {
      BuildActivityWizardStateTest.show(state, ActivityStepType.TARGET_VALUE_STEP);
      BuildActivityWizardStateTest.next(state, ActivityStepType.TARGET_VALUE_STEP);
    }
    BuildActivityWizardStateTest.show(state, ActivityStepType.NAME_STEP);
    BuildActivityWizardStateTest.next(state, ActivityStepType.NAME_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.FINISH_STEP);
    ((FinishState)state.getStep(ActivityStepType.FINISH_STEP)).setRunNow(false);
    BuildActivityWizardStateTest.next(state, ActivityStepType.FINISH_STEP);
    state.construct();
    return state.getActivity();
  }

  /**
   * Runs the activity's steps up to its build, which runs as a job of the scheduler; waits for
   * the job and checks that the model is in the catalogue the Models folder lists.
   */
  public static String build(AbstractActivity activity, String algorithm, String target) throws Exception
  {
    BuildStep build = activity.findBuildStep();
    // The steps before the build make the data it reads.
    ActivityStepsTest.run(activity, activity.getSteps().indexOf(build));
    // On failure the message lists the build's validations.
    assertTrue(build.getValidations().toString(), build.launchWizard(activity, false));
    String model = build.getOutputMiningName();
    // Polls every 100 ms for at most 300 times, about 30 seconds; a RUNNING or DISABLED job is
    // still unfinished. After a timeout the counts below fail.
    for (int i = 0; i < 300 && ActivityStepsTest.count("SELECT COUNT(*) FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')") > 0; i++)
      Thread.sleep(100);
    // Exactly one successful run, since each test connects a user of its own.
    assertEquals(1, ActivityStepsTest.count("SELECT COUNT(*) FROM USER_SCHEDULER_JOB_RUN_DETAILS WHERE STATUS = 'SUCCEEDED'"));
    // A model without a target, as of the one-class machine, has a null TARGET_ATTRIBUTE.
    assertEquals(1, ActivityStepsTest.count("SELECT COUNT(*) FROM DM_USER_MODELS WHERE NAME = '" + model + "' AND ALGORITHM_NAME = '" +
                                            algorithm + "' AND " + (target == null ? "TARGET_ATTRIBUTE IS NULL" : "TARGET_ATTRIBUTE = '" + target + "'")));
    return model;
  }

  /** The number after the label in the texts of a panel. */
  static double after(String texts, String label)
  {
    // The label's leading colons, bars and spaces are stripped and commas are removed, so "Bias: |
    // -1,234.5 x" gives -1234.5.
    String rest = texts.substring(texts.indexOf(label) + label.length());
    return Double.parseDouble(rest.replaceAll("^[:| ]*", "").split(" ")[0].replace(",", ""));
  }

  /** The number in the last cell of the first row of a table that starts with the cells given. */
  static double last(List rows, String start)
  {
    // Rows are cells joined by " | ". The separator after the start keeps "AGE" from matching a
    // row of "AGE1". "NOISE | null | 3.01" with start "NOISE | null" gives 3.01.
    for (int i = 0; i < rows.size(); i++)
    {
      String row = (String)rows.get(i);
      if (row.startsWith(start + " | "))
        return Double.parseDouble(row.substring(row.lastIndexOf(" | ") + 3));
    }
    throw new AssertionError(start + " not in " + rows);
  }

  /**
   * Runs after every test, passing or failing.
   */
  @After
  public void closeViewers() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void decisionTreeSplitsOnTheAgeThatDecides() throws Exception
  {
    connect("SUP_DT");
    String model = build(create(ActivityType.DECISION_TREE, "BUY"), "DECISION_TREE", "BUY");

    TwoDModel nodes = EngineOutput.table(EngineOutput.open(model, "DT_MODEL"), DefaultDm4jSpreadTable.class, 3).getModel();
    // Columns are the nodes: 0 the root, 1 and 2 its children. Rows 1 to 4 hold predicate,
    // prediction, confidence and cases.
    assertEquals(3, nodes.getRowCount());
    // the root has no predicate: its cell is empty and the others stay under their headers
    assertEquals("", nodes.getData(1, 0));
    // The root predicts N, since 26 of the 50 ages are 45 or below.
    assertEquals("N", nodes.getData(2, 0));
    // The split falls midway between the ages 45 and 46 that occur.
    assertEquals("AGE <= 45.5", nodes.getData(1, 1));
    assertEquals("N", nodes.getData(2, 1));
    assertEquals("AGE > 45.5", nodes.getData(1, 2));
    assertEquals("Y", nodes.getData(2, 2));
    // Every case above 45.5 is Y, so that node is sure.
    assertEquals(1.0, ((Number)nodes.getData(3, 2)).doubleValue(), 0);
    // The root's cases are exactly those of its two children.
    assertEquals(((Number)nodes.getData(4, 0)).doubleValue(),
                 ((Number)nodes.getData(4, 1)).doubleValue() + ((Number)nodes.getData(4, 2)).doubleValue(), 0);
  }

  @Test
  public void adaptiveBayesNetworkRulesPredictFromTheAge() throws Exception
  {
    connect("SUP_ABN");
    String model = build(create(ActivityType.ADAPTIVE_NAIVE_BAYES, "BUY"), "ADAPTIVE_BAYES_NETWORK", "BUY");

    // the Rules tab, its rules read through the model detail's nested collections
    Component rules = EngineOutput.tab((JTabbedPane)EngineOutput.open(model, "ABN_MODEL"), 0);
    List rows = EngineOutput.rows(EngineOutput.table(rules, RulesTable.class, 2));
    Set sure = new HashSet();
    for (int i = 0; i < rows.size(); i++)
    {
      // Cells: 1 the condition, 2 the prediction, 3 the confidence.
      String[] cells = ((String)rows.get(i)).split(" \\| ");
      assertTrue(cells[1], cells[1].startsWith("AGE equal "));
      assertTrue(cells[2], cells[2].startsWith("BUY equal "));
      if (Double.parseDouble(cells[3]) == 1)
        sure.add(cells[2]);
    }
    // the bins of the age below 45 and above 46 tell the target for sure
    assertEquals(new HashSet(Arrays.asList(new String[] { "BUY equal N", "BUY equal Y" })), sure);
    // the target values, read from the rules' consequents
    ClassificationModel abn = (ClassificationModel)DM4JConnectionManager.getConnection().retrieveObject(model, NamedObject.model);
    // The target values come back sorted.
    assertEquals("[N, Y]", Arrays.asList(abn.getTargetCategorySet().getValues()).toString());
  }

  @Test
  public void svmClassificationShowsTheCoefficientsAndBiasOfALinearKernel() throws Exception
  {
    connect("SUP_SVMC");
    AbstractActivity activity = create(ActivityType.SVM_CLASSIFICATION, "BUY");
    String model = build(activity, "SUPPORT_VECTOR_MACHINES", "BUY");

    Component coefficients = EngineOutput.tab((JTabbedPane)EngineOutput.open(model, "SVM_CLASSIFICATION_MODEL"), 0);
    List rows = EngineOutput.rows(EngineOutput.table(coefficients, SVMCoefficientTable.class, 2));
    // of target value Y: the age raises it; a row per colour
    assertTrue(rows.toString(), last(rows, "AGE | null") > 0);
    // last fails unless a row exists, so these lines check that each colour has one.
    last(rows, "COLOR | red");
    last(rows, "COLOR | green");
    last(rows, "COLOR | blue");
    String texts = EngineOutput.texts(coefficients);
    assertTrue(texts, after(texts, "Bias:") != 0);
    // the normalize step's table: the coefficients shown are for the numbers as the table has
    // them, Unscale shows those of the scaled numbers
    assertTrue(texts, texts.contains("Unscale"));
    // the test step's results are named within the mining API's length, though the steps before
    // it made the test table's name long
    EngineOutput.run(activity);
  }

  @Test
  public void svmRegressionFindsTheCoefficientOfTheNoise() throws Exception
  {
    connect("SUP_SVMR");
    // the noise from 100 on, so that the bias depends on the shift of the normalize step
    StandInDatabase.execute("UPDATE PEOPLE SET NOISE = NOISE + 100, SPEND = SPEND + 300");
    // SPEND = 3 * NOISE still holds: 3 * (NOISE + 100) = 3 * NOISE + 300, and red adds 10.
    String model = build(create(ActivityType.SVM_REGRESSION, "SPEND"), "SUPPORT_VECTOR_MACHINES", "SPEND");

    Component coefficients = EngineOutput.tab((JTabbedPane)EngineOutput.open(model, "SVM_REGRESSION_MODEL"), 0);
    List rows = EngineOutput.rows(EngineOutput.table(coefficients, SVMRegCoefficientTable.class, 2));
    assertEquals(rows.toString(), 3, last(rows, "NOISE | null"), 0.1);
    // Red spends 10 more than blue at the same noise.
    assertTrue(rows.toString(), last(rows, "COLOR | red") > last(rows, "COLOR | blue"));
    String texts = EngineOutput.texts(coefficients);
    // in the units of SPEND, which the normalize step scaled: a blue case of no noise spends 0
    assertEquals(texts + rows, 0, after(texts, "Bias:") + last(rows, "COLOR | blue"), 2);
  }

  @Test
  public void anomalyDetectionBuildsAOneClassMachineWithoutTarget() throws Exception
  {
    connect("SUP_ONE");
    AbstractActivity activity = create(ActivityType.SVM_SINGLE_CLASS, null);
    ((SVMBuildStepOptions)activity.findBuildStep().getStepOptions()).setKernelFunction(KernelFunction.kLinear);
    String model = build(activity, "SUPPORT_VECTOR_MACHINES", null);

    // the classes are 1 (typical) and 0 (anomalous); the viewer shows those of 0
    Component coefficients = EngineOutput.tab((JTabbedPane)EngineOutput.open(model, "SVM_ONE_CLASS_MODEL"), 0);
    last(EngineOutput.rows(EngineOutput.table(coefficients, SVMCoefficientTable.class, 2)), "AGE | null");
    String texts = EngineOutput.texts(coefficients);
    assertTrue(texts, after(texts, "Bias:") != 0);
  }

  @Test
  public void attributeImportanceRanksTheAgeFirst() throws Exception
  {
    connect("SUP_AI");
    String model = build(create(ActivityType.ATTRIBUTE_IMPORTANCE, "BUY"), "MINIMUM_DESCRIPTION_LENGTH", "BUY");

    Component viewer = EngineOutput.open(model, "ATTRIBUTE_IMPORTANCE_MODEL");
    List rows = EngineOutput.rows(EngineOutput.table(viewer, RankTable.class, 4));
    // AGE is ranked 1 in the first row, since it alone decides BUY.
    assertTrue(rows.toString(), ((String)rows.get(0)).startsWith("AGE | 1 | "));
    // the noise and the colour tell nothing: they cost more bits than they save
    assertTrue(rows.toString(), last(rows, "NOISE") < 0 && last(rows, "COLOR") < 0);
    // the Settings tab names the algorithm and lists the attributes
    Component settings = EngineOutput.tab((JTabbedPane)viewer, 1);
    EngineOutput.table(settings, AttributeTable.class, 4);
    String texts = EngineOutput.texts(settings);
    assertTrue(texts, texts.contains("minimumDescriptionLength | Target: | BUY"));
  }
}
