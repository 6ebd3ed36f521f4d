package oracle.dmt.dm4j.wizard.minings;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ExplainState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.FinishPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.OutputTablePanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.TargetPanel;

/**
 * The wizard that finds how strongly the attributes of a table or view explain one of them: the
 * data, the attribute to explain, and the table the ranking is written to (the name step of the
 * explain builder). Its pages are run in their order; shown to the user when the state displays
 * UI, otherwise run with the settings of the launching context. Constructing the wizard runs it;
 * the state tells afterwards whether it finished.
 */
public class ExplainWizard extends DM4JWizardDialog
{
  /**
   * @param displayUI true to show the pages to the user
   * @param editStepOptions true when the wizard runs to try the options of an activity step
   */
  public ExplainWizard(ExplainState state, boolean displayUI, boolean editStepOptions) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("EXPLAIN_WIZARD_TITLE"));
    // The flag is set before the steps are built and before the run, so every later reader of the
    // shared state sees the caller's value.
    state.setDisplayUI(displayUI);

    // This wizard adds no sequence step, and its data and target pages use the explain description
    // keys.
    ModelDataState modelDataState = new ModelDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", modelDataState, new DataPanel(state, modelDataState, "EXPLAIN_DATA_STEP_DESCRIPTION"));
    TargetState targetState = new TargetState(state, "TARGET_STEP_NAME", StepType.TARGET_STEP);
    addStepPage(StepType.TARGET_STEP, "TARGET_STEP_NAME", targetState, new TargetPanel(state, targetState, "EXPLAIN_TARGET_STEP_DESCRIPTION"));
    // The output table state is registered as NAME_STEP but keeps the output-data label key. The
    // state and the page are both given NAME_STEP and must stay on the same type.
    AppliedOutputTableState appliedOutputTableState = new AppliedOutputTableState(state, "OUTPUT_DATA_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "OUTPUT_DATA_STEP_NAME", appliedOutputTableState, new OutputTablePanel(state, appliedOutputTableState, "EXPLAIN_OUTPUT_DATA_STEP_DESCRIPTION"));
    FinishState finishState = new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    // Of the wizards in this package, only this one gives the finish step a panel of its own.
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, new FinishPanel(state, finishState));

    // This call stays last. The result is read from the state once the constructor returns.
    runWizard();
  }
}
