package oracle.dmt.dm4j.activity.wizard.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

import oracle.bali.ewt.table.SpreadTable;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.NaiveBayesBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.CDSStatsViewerDialog;
import oracle.dmt.dm4j.activity.wizard.steps.DataUsageTableModel;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedApplyTableDescriptor;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ModelStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

import org.junit.Test;

public class BuildActivityWizardStateTest
{
  /**
   * A user with a case table CUST (ID, AGE, INCOME, BUY: a third Y) and the workbench's tables, as
   * the main window makes them at connect.
   */
  public static void connect(String user) throws Exception
  {
    StandInDatabase.connectWithWorkbenchTables(user, "CREATE TABLE CUST (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER, BUY VARCHAR2(1))",
                            "INSERT INTO CUST SELECT X, MOD(X, 7), X * 3.5, CASE WHEN MOD(X, 3) = 0 THEN 'Y' ELSE 'N' END " +
                            "FROM SYSTEM_RANGE(1, 300)");
  }

  /**
   * The build wizard's pages and states, made by the wizard itself run once without UI (it stops
   * at the empty model page).
   */
  public static BuildActivityWizardState wizard() throws Exception
  {
    BuildActivityWizardState state =
      new BuildActivityWizardState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getDbConnection());
    state.setDisplayUI(false);
    new BuildActivityWizard(state);
    state.setDisplayUI(true);
    return state;
  }

  /** Shows the page of the step as the dialog does: loads its state and shows its panel. */
  public static void show(WizardState state, StepType type) throws Exception
  {
    final DM4JPage page = page(state, type);
    // on the event thread, where the dialog loads it and where the page's tables are changed
    if (page != null)
      EngineOutput.onEventThread(() -> { page.load(); return null; });
  }

  static DM4JPage page(WizardState state, StepType type)
  {
    for (int i = 0; i < state.getWizard().getPageCount(); i++)
      if (type.equals(((DM4JPage)state.getWizard().getPageAt(i)).getStepType()))
        return (DM4JPage)state.getWizard().getPageAt(i);
    return null;
  }

  /** Leaves the page as the dialog does: validates and post-validates its step. */
  public static void next(WizardState state, StepType type) throws Exception
  {
    Vector messages = new Vector();
    state.getStep(type).validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());
    assertTrue(state.getStep(type).postValidate(messages));
  }

  /**
   * Walks the build wizard through a naive Bayes activity on CUST with ID as unique identifier,
   * BUY as target and Y as positive value, and finishes it without running it.
   */
  public static AbstractActivity createNaiveBayesActivity() throws Exception
  {
    return createActivity("CUST", ActivityType.NAIVE_BAYES);
  }

  /**
   * The same for another classification on another table of the user with the columns ID and BUY,
   * the given columns unticked as inputs.
   */
  public static AbstractActivity createActivity(String table, ActivityType type, String... notInputs) throws Exception
  {
    return createActivity(table, "ID", type, notInputs);
  }

  /** The same with the given unique identifier, or with "No unique key" chosen when it is null. */
  static AbstractActivity createActivity(String table, String uid, ActivityType type, String... notInputs) throws Exception
  {
    BuildActivityWizardState state = chooseData(table, uid, type);
    next(state, ActivityStepType.DATA_STEP);
    return finish(state, notInputs);
  }

  /** Walks the build wizard to its data page and chooses the table there, with the unique identifier as above. */
  public static BuildActivityWizardState chooseData(String table, String uid, ActivityType type) throws Exception
  {
    BuildActivityWizardState state = wizard();
    show(state, ActivityStepType.MODEL_STEP);
    ((ModelState)state.getStep(ActivityStepType.MODEL_STEP)).setActivityType(type);
    next(state, ActivityStepType.MODEL_STEP);

    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    show(state, ActivityStepType.DATA_STEP);
    data.setSelectedSchemaName(DM4JConnectionManager.getUser());
    data.setSelectedTableName(table);
    // the data page reloads the columns on a choice of schema or table
    data.loadColumnsDataSource(null);
    if (uid != null)
      data.setUniqueIdentifier((Column)data.getTableColumnsDataSource().getTable().getColumns().get(uid));
    else
      assertTrue(DialogDriver.press(page(state, ActivityStepType.DATA_STEP).getDM4JStep(), "No unique key"));
    return state;
  }

  /**
   * Goes on from the data usage page of the build wizard: BUY as target (Y positive), the given
   * columns of the case table unticked as inputs; finishes without running.
   */
  static AbstractActivity finish(BuildActivityWizardState state, String... notInputs) throws Exception
  {
    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    DataUsageState usage = (DataUsageState)state.getStep(ActivityStepType.DATA_USAGE_STEP);
    show(state, ActivityStepType.DATA_USAGE_STEP);
    DataUsageTableModel model = usage.getDataUsageTableModel();
    Column buy = (Column)data.getCaseTable().getColumns().get("BUY");
    model.setTarget(buy);
    usage.setTargetColumn(buy);
    usage.setTargetTable(model.getTableOf(buy));
    for (int i = 0; i < notInputs.length; i++)
      ((Column)data.getCaseTable().getColumns().get(notInputs[i])).setIsInput(false);
    next(state, ActivityStepType.DATA_USAGE_STEP);

    show(state, ActivityStepType.TARGET_VALUE_STEP);
    assertEquals("Y", ((TargetValueState)state.getStep(ActivityStepType.TARGET_VALUE_STEP)).getSelectedTargetValue());
    next(state, ActivityStepType.TARGET_VALUE_STEP);
    show(state, ActivityStepType.NAME_STEP);
    next(state, ActivityStepType.NAME_STEP);
    show(state, ActivityStepType.FINISH_STEP);
    ((FinishState)state.getStep(ActivityStepType.FINISH_STEP)).setRunNow(false);
    next(state, ActivityStepType.FINISH_STEP);
    state.construct();
    return state.getActivity();
  }

  /**
   * Walks the apply activity wizard through an apply of the build activity's model to its own
   * table, with the given columns copied to the output and the probability of each target value
   * or cluster (or the most probable one), and finishes it without running it.
   */
  public static AbstractActivity createApplyActivity(String build, boolean probabilities, String... copied)
    throws Exception
  {
    ApplyActivityWizardState state =
      new ApplyActivityWizardState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getDbConnection());
    state.setDisplayUI(false);
    new BuildActivityWizard(state);
    state.setDisplayUI(true);
    show(state, ActivityStepType.ACTIVITY_STEP);
    ((ChooseBuildActivityState)state.getStep(ActivityStepType.ACTIVITY_STEP)).setSourceName(build, true);
    next(state, ActivityStepType.ACTIVITY_STEP);
    // the build activity's tables, each applied as it is
    show(state, ActivityStepType.APPLY_TABLES_STEP);
    Vector tables = ((ApplyDataSourceState)state.getStep(ActivityStepType.APPLY_TABLES_STEP)).getTableDescriptors();
    for (int i = 0; i < tables.size(); i++)
      ((RelatedApplyTableDescriptor)tables.get(i)).setDefined(true);
    next(state, ActivityStepType.APPLY_TABLES_STEP);
    show(state, ActivityStepType.SUPPLEMENTALS_STEP);
    Vector supplementals = ((SupplementalsState)state.getStep(ActivityStepType.SUPPLEMENTALS_STEP)).getTables();
    for (int i = 0; i < copied.length; i++)
      ((Column)((Table)supplementals.get(0)).getColumns().get(copied[i])).setIsInput(true);
    next(state, ActivityStepType.SUPPLEMENTALS_STEP);
    StepType options = ActivityType.isClassificationActivity(AbstractActivity.restore(build).getType())
                       ? ActivityStepType.APPLY_CLASS_OPTION_STEP : ActivityStepType.APPLY_CLUST_OPTION_STEP;
    show(state, options);
    ((ApplyOutputOptionState)state.getStep(options)).setSpecificPredictions(probabilities);
    next(state, options);
    show(state, ActivityStepType.NAME_STEP);
    next(state, ActivityStepType.NAME_STEP);
    show(state, ActivityStepType.FINISH_STEP);
    ((FinishState)state.getStep(ActivityStepType.FINISH_STEP)).setRunNow(false);
    next(state, ActivityStepType.FINISH_STEP);
    state.construct();
    return state.getActivity();
  }

  static String[] stepClasses(AbstractActivity activity)
  {
    String[] names = new String[activity.getSteps().size()];
    for (int i = 0; i < names.length; i++)
      names[i] = activity.getStep(i).getClass().getSimpleName();
    return names;
  }

  @Test
  public void naiveBayesActivityIsCreatedSavedRestoredAndListed() throws Exception
  {
    connect("ACT_CREATE");
    AbstractActivity created = createNaiveBayesActivity();
    assertEquals("CUST_BUILD", created.getName());

    AbstractActivity back = AbstractActivity.restore("CUST_BUILD");
    assertEquals(ActivityType.NAIVE_BAYES, back.getType());
    assertEquals(Arrays.asList(new String[] { "SampleStep", "DiscretizationStep", "SplitStep", "BuildStep", "TestMetricStep" }),
                 Arrays.asList(stepClasses(back)));
    assertFalse(back.findSampleStep().getIsEnabled());
    assertEquals(300, ((SampleStepOptions)back.findSampleStep().getStepOptions()).getCaseCount());
    assertEquals("ID", back.getCaseColumn().getName());
    assertEquals("DMR$CASE_ID", back.getCaseColumn().getAlias());
    assertEquals("BUY", back.getTargetColumn().getName());
    NaiveBayesBuildStepOptions nb = (NaiveBayesBuildStepOptions)back.findBuildStep().getStepOptions();
    assertEquals("Y", nb.getCurTargetValue());
    HashMap priors = nb.getCurTargetPriors();
    assertEquals(33.33, ((Double)priors.get("Y")).doubleValue(), 0.01);
    assertEquals(66.67, ((Double)priors.get("N")).doubleValue(), 0.01);

    Connection conn = DM4JConnectionManager.getDbConnection();
    assertEquals(Arrays.asList(new String[] { "CUST_BUILD" }),
                 Arrays.asList(AbstractActivity.getNames(conn, new ActivityType[] { ActivityType.NAIVE_BAYES })));
    assertEquals(0, AbstractActivity.getNames(conn, new ActivityType[] { ActivityType.DECISION_TREE }).length);
    conn.close();
    // the next activity on the table gets a name of its own
    assertEquals("CUST_BUILD1", createNaiveBayesActivity().getName());
  }

  /**
   * With "No unique key" the views number the cases in DMR$CASE_ID, the activity's case column:
   * every step runs, and the model is built on the table's own columns.
   */
  @Test
  public void naiveBayesActivityWithoutUniqueKeyRunsEveryStep() throws Exception
  {
    connect("ACT_NO_KEY");
    AbstractActivity activity = createActivity("CUST", null, ActivityType.NAIVE_BAYES);
    EngineOutput.run(activity);

    AbstractActivity back = AbstractActivity.restore(activity.getName());
    assertEquals("DMR$CASE_ID", back.getCaseColumn().getName());
    for (int i = 0; i < back.getSteps().size(); i++)
      assertEquals(back.getStep(i).getTitle(), back.getStep(i).getIsEnabled(), back.getStep(i).getIsComplete());
    assertEquals(Arrays.asList(new String[] { "AGE", "ID", "INCOME" }),
                 EngineOutput.query("SELECT ATTRIBUTE_NAME FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SIGNATURE('" +
                                    back.findBuildStep().getOutputMiningName() + "')) ORDER BY 1"));
  }

  /**
   * The Data Usage button of the data usage page shows the statistics of each column of the
   * activity's data.
   */
  @Test
  public void dataUsageButtonShowsTheStatisticsOfTheColumns() throws Exception
  {
    connect("ACT_STATS");
    BuildActivityWizardState state = wizard();
    show(state, ActivityStepType.MODEL_STEP);
    ((ModelState)state.getStep(ActivityStepType.MODEL_STEP)).setActivityType(ActivityType.NAIVE_BAYES);
    next(state, ActivityStepType.MODEL_STEP);
    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    show(state, ActivityStepType.DATA_STEP);
    data.setSelectedSchemaName(DM4JConnectionManager.getUser());
    data.setSelectedTableName("CUST");
    data.loadColumnsDataSource(null);
    data.setUniqueIdentifier((Column)data.getTableColumnsDataSource().getTable().getColumns().get("ID"));
    next(state, ActivityStepType.DATA_STEP);
    show(state, ActivityStepType.DATA_USAGE_STEP);

    final List[] rows = new List[1];
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog) throws Exception
      {
        rows[0] = EngineOutput.rows(DialogDriver.find(dialog, SpreadTable.class));
        DialogDriver.press(dialog, "OK");
      }
    });
    new CDSStatsViewerDialog(new JDialog(), (DataUsageState)state.getStep(ActivityStepType.DATA_USAGE_STEP));
    driver.interrupt();
    assertEquals(rows[0].toString(), 4, rows[0].size());
    assertTrue(rows[0].toString(), rows[0].toString().contains("ID | numerical | NUMBER | 10 | null | null | 150.5 | 300.0 | 1.0 |"));
  }

  @Test
  public void changedChoicesMakeValidatedStepsDirtyAndNamesAreChecked() throws Exception
  {
    connect("ACT_RULES");
    BuildActivityWizardState state = wizard();
    ModelState model = (ModelState)state.getStep(ActivityStepType.MODEL_STEP);
    Vector messages = new Vector();
    model.validate(messages);
    assertEquals(ModelStateError.MODEL_EMPTY, ((StateValidation)messages.get(0)).getType());
    model.setActivityType(ActivityType.DECISION_TREE);
    next(state, ActivityStepType.MODEL_STEP);
    assertEquals(StepStateType.VALIDATED, model.getState());
    model.setActivityType(ActivityType.DECISION_TREE);
    assertEquals(StepStateType.VALIDATED, model.getState());
    model.setActivityType(ActivityType.K_MEANS_CLUSTER);
    assertEquals(StepStateType.DIRTY, model.getState());

    createNaiveBayesActivity();
    NameState name = (NameState)state.getStep(ActivityStepType.NAME_STEP);
    name.setActivityName("CUST_BUILD");
    messages = new Vector();
    name.validate(messages);
    assertEquals(NameStateError.ACTIVITY_NAME_DUPLICATE, ((StateValidation)messages.get(0)).getType());
    assertEquals(StepStateType.DIRTY, name.getState());
    char[] longName = new char[101];
    Arrays.fill(longName, 'A');
    name.setActivityName(new String(longName));
    messages = new Vector();
    name.validate(messages);
    assertEquals(1, messages.size());
    name.setActivityName("");
    messages = new Vector();
    name.validate(messages);
    assertEquals(1, messages.size());
  }
}
