package oracle.dmt.dm4j.wizard.director.minings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.results.apply.ExplainRankTable;
import oracle.dmt.dm4j.browser.viewer.results.apply.PredictOutputTable;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ExplainState;
import oracle.dmt.dm4j.wizard.state.minings.PredictState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data > Predict and Data > Explain run headless: the steps of their wizards set as their pages
 * set them, then the builder saves the task and runs its job; the result viewers show what the
 * engine's programs wrote.
 */
public class PredictExplainBuilderTest
{
  @BeforeClass
  public static void tables() throws Exception
  {
    // buyers are those of ages 4 to 6, every fourth one's answer unknown; REGION tells nothing
    StandInDatabase.connectWithWorkbenchTables("PREDICT_T",
      "CREATE TABLE PEOPLE AS SELECT X AS ID, MOD(X, 7) * 10 AS AGE, CASE MOD(X, 3) WHEN 0 THEN 'N' WHEN 1 THEN 'S' " +
      "ELSE 'E' END AS REGION, CASE WHEN MOD(X, 4) = 0 THEN NULL WHEN MOD(X, 7) >= 4 THEN 'yes' ELSE 'no' END AS BUY " +
      "FROM SYSTEM_RANGE(1, 280)");
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  private static WizardStepState step(WizardState state, WizardStepState step, StepType type) throws Exception
  {
    state.addStep(type, step);
    step.loadStep();
    return step;
  }

  /** Leaves a page as the dialog does. */
  private static void next(WizardStepState step) throws Exception
  {
    Vector messages = new Vector();
    step.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());
    assertTrue(step.postValidate(messages));
  }

  /** The data, target and output pages of both wizards; the case id page for predict. */
  private static void run(WizardState state, String target, String output) throws Exception
  {
    state.setDisplayUI(false);
    ModelDataState data = (ModelDataState)step(state, new ModelDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP),
                                               StepType.DATA_STEP);
    data.setSelectedTableName("PEOPLE");
    next(data);
    if (state instanceof PredictState)
    {
      SequenceAttributeState caseId = (SequenceAttributeState)step(state,
        new SequenceAttributeState(state, "SEQUENCEID_STEP_NAME", StepType.SEQ_ID_STEP), StepType.SEQ_ID_STEP);
      caseId.setSequenceAttribute("ID");
      next(caseId);
    }
    TargetState targetState = (TargetState)step(state, new TargetState(state, "TARGET_STEP_NAME", StepType.TARGET_STEP),
                                                StepType.TARGET_STEP);
    targetState.setTargetAttribute(target);
    next(targetState);
    AppliedOutputTableState out = (AppliedOutputTableState)step(state,
      new AppliedOutputTableState(state, "OUTPUT_DATA_STEP_NAME", StepType.NAME_STEP), StepType.NAME_STEP);
    // the page refuses an empty name with its message
    out.setOutputTableName("");
    Vector messages = new Vector();
    out.validate(messages);
    assertEquals("Output table name is required.", ((StateValidation)messages.get(0)).getDescription());
    out.setOutputTableName(output);
    next(out);
    step(state, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP), StepType.FINISH_STEP);
    state.construct();
    state.runMiningBuilder();
    EngineOutput.waitForJobs();
  }

  /** Every case gets a prediction and its probability, learned from the cases whose answer is known. */
  @Test
  public void predictWritesEachCasesPredictionAndProbability() throws Exception
  {
    run(new PredictState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getConnection(), false),
        "BUY", "PEOPLE_PREDICTED");
    List rows = EngineOutput.rows(EngineOutput.table(EngineOutput.open("PEOPLE_PREDICTED", "PREDICT_RESULT"),
                                                     PredictOutputTable.class, 100));
    // the cases of unknown answer are predicted as their age tells
    assertEquals("70", EngineOutput.query("SELECT COUNT(*) FROM PEOPLE_PREDICTED p, PEOPLE c " +
      "WHERE c.ID = p.ID AND c.BUY IS NULL AND p.PREDICTION = CASE WHEN c.AGE >= 40 THEN 'yes' ELSE 'no' END").get(0));
    String[] first = ((String)rows.get(0)).split(" \\| ");
    double probability = Double.parseDouble(first[2]);
    assertEquals("1 | no", first[0] + " | " + first[1]);
    assertTrue(String.valueOf(probability), probability > 0.5 && probability <= 1);
  }

  /** The columns ranked by how much they tell of the explained one: the age first, the region nothing. */
  @Test
  public void explainRanksTheColumnsByWhatTheyTell() throws Exception
  {
    run(new ExplainState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getConnection(), false),
        "BUY", "PEOPLE_EXPLAINED");
    List rows = EngineOutput.rows(EngineOutput.table(EngineOutput.open("PEOPLE_EXPLAINED", "EXPLAIN_RESULT"),
                                                     ExplainRankTable.class, 3));
    String[] age = ((String)rows.get(0)).split(" \\| ");
    assertEquals("AGE | 1", age[0] + " | " + age[1]);
    assertTrue(age[2], Double.parseDouble(age[2]) > 0.5);
    assertEquals("[ID | 2 | 0.0, REGION | 3 | 0.0]", rows.subList(1, 3).toString());
  }

  /** The data step of Data > Predict on PEOPLE, left as the dialog leaves it. */
  private static ModelDataState people(PredictState state) throws Exception
  {
    state.setDisplayUI(false);
    ModelDataState data = (ModelDataState)step(state, new ModelDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP),
                                               StepType.DATA_STEP);
    data.setSelectedTableName("PEOPLE");
    next(data);
    return data;
  }

  /** A column chosen as the target and then given up is a numerical input again. */
  @Test
  public void targetGivenUpGetsItsUsageAndTypeBack() throws Exception
  {
    PredictState state = new PredictState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getConnection(), false);
    LDSDataSource lds = people(state).getLDSDataSource();
    TargetState target = (TargetState)step(state, new TargetState(state, "TARGET_STEP_NAME", StepType.TARGET_STEP),
                                           StepType.TARGET_STEP);
    target.setTargetAttribute("AGE");
    target.setTargetAttribute("BUY");
    int age = lds.getFirstRowByColumnValue(LDSDataSource.NAME, "AGE");
    assertEquals("active | numerical | true", lds.getData(LDSDataSource.USAGE_TYPE, age) + " | " +
                 lds.getData(LDSDataSource.MINING_TYPE, age) + " | " + lds.getData(LDSDataSource.INCLUDE, age));
  }

  /** The data page lets the user say the data has several records a case. */
  @Test
  public void dataPageChoosesTheMultipleRecordCaseFormat() throws Exception
  {
    PredictState state = new PredictState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getConnection(), false);
    ModelDataState data = people(state);
    DataPanel page = new DataPanel(state, data, "PREDICT_DATA_STEP_DESCRIPTION");
    page.init();
    assertTrue(DialogDriver.press(page, ResourceUtilities.getUILabel("MULTIPLE_RECORD_CASE_OPTION")));
    assertTrue(data.isMultipleRecordCaseFormat());
  }
}
