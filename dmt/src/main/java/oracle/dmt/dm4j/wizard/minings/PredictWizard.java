package oracle.dmt.dm4j.wizard.minings;

import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.PredictState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.FinishPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.OutputTablePanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.SequenceAttributePanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.TargetPanel;

/**
 * The wizard that predicts the values of a target attribute of a table or view: the data, its
 * case ID, the target, and the table the predictions are written to (the name step of the
 * predict builder). Its pages are run in their order; shown to the user when the state displays
 * UI, otherwise run with the settings of the launching context. Constructing the wizard runs it;
 * the state tells afterwards whether it finished.
 */
public class PredictWizard extends DM4JWizardDialog
{
  /**
   * @param displayUI true to show the pages to the user
   * @param editStepOptions true when the wizard runs to try the options of an activity step
   */
  public PredictWizard(PredictState state, boolean displayUI, boolean editStepOptions) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("PREDICT_WIZARD_TITLE"));
    // Set before any page is added, so the whole run, from its first step, knows whether the pages
    // are shown.
    state.setDisplayUI(displayUI);
    // The help topic is registered on the dialog's root pane, not on a page, and before the run
    // starts.
    DM4JWizardHelp.registerTopic(getRootPane(), "dm4j_predict_html");

    ModelDataState modelDataState = new ModelDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", modelDataState, new DataPanel(state, modelDataState, "PREDICT_DATA_STEP_DESCRIPTION"));
    SequenceAttributeState sequenceAttributeState = new SequenceAttributeState(state, "SEQUENCEID_STEP_NAME", StepType.SEQ_ID_STEP);
    // Every step here, the finish step included, comes with its own panel, unlike the build and
    // apply wizards.
    addStepPage(StepType.SEQ_ID_STEP, "SEQUENCEID_STEP_NAME", sequenceAttributeState, new SequenceAttributePanel(state, sequenceAttributeState));
    TargetState targetState = new TargetState(state, "TARGET_STEP_NAME", StepType.TARGET_STEP);
    addStepPage(StepType.TARGET_STEP, "TARGET_STEP_NAME", targetState, new TargetPanel(state, targetState, "PREDICT_TARGET_STEP_DESCRIPTION"));
    // The output table page takes the NAME_STEP slot, the name step of the predict builder. The
    // state and the page use that same type, while the name key stays the output data one.
    AppliedOutputTableState appliedOutputTableState = new AppliedOutputTableState(state, "OUTPUT_DATA_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "OUTPUT_DATA_STEP_NAME", appliedOutputTableState, new OutputTablePanel(state, appliedOutputTableState, "PREDICT_OUTPUT_DATA_STEP_DESCRIPTION"));
    FinishState finishState = new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, new FinishPanel(state, finishState));

    // Must stay the last call: the pages are run in the order they were added, and all of them
    // have to be added first.
    runWizard();
  }
}
