package oracle.dmt.dm4j.wizard.minings;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ClusteringModelApplyState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyIDState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelApplyNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.ModelPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.NamePanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.OutputTablePanel;

/**
 * The wizard that applies a clustering model. Its pages are run in their order; shown to the user when the state
 * displays UI, otherwise (a step of an activity) run with the settings of the launching context.
 * Constructing the wizard runs it; the state tells afterwards whether it finished.
 */
public class ClusteringModelApplyWizard extends DM4JWizardDialog
{
  /**
   * @param displayUI true to show the pages to the user
   * @param editStepOptions true when the activity step runs to try its options; the step then
   * drops the validations the run collects
   */
  public ClusteringModelApplyWizard(ClusteringModelApplyState state, boolean displayUI, boolean editStepOptions) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("CLUSTERING_MODEL_APPLY_WIZARD_TITLE"));
    // The flag is set on the shared state before any step or panel exists and before the run, so
    // later readers see the caller's value.
    state.setDisplayUI(displayUI);

    // The model step is added first and runs first. Each step state and its page use the same name
    // key and StepType, which must stay in step when one of them is changed.
    ClusteringModelState clusteringModelState = new ClusteringModelState(state, "MODEL_STEP_NAME", StepType.MODEL_STEP);
    addStepPage(StepType.MODEL_STEP, "MODEL_STEP_NAME", clusteringModelState, new ModelPanel(state, clusteringModelState));
    ModelTestDataState modelTestDataState = new ModelTestDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", modelTestDataState, new DataPanel(state, modelTestDataState, "APPLY_DATA_STEP_DESCRIPTION"));
    SequenceAttributeState sequenceAttributeState = new SequenceAttributeState(state, "SEQUENCEID_STEP_NAME", StepType.SEQ_ID_STEP);
    addStepPage(StepType.SEQ_ID_STEP, "SEQUENCEID_STEP_NAME", sequenceAttributeState, null);
    // Unlike the classification apply wizard, this wizard has no target value or cost matrix step
    // between the apply id and output option steps.
    ApplyIDState applyIDState = new ApplyIDState(state, "APPLY_ID_STEP_NAME", StepType.APPLY_ID_STEP);
    addStepPage(StepType.APPLY_ID_STEP, "APPLY_ID_STEP_NAME", applyIDState, null);
    ClusteringApplyOutputOptionState clusteringApplyOutputOptionState = new ClusteringApplyOutputOptionState(state, "APPLY_OPTION_STEP_NAME", StepType.APPLY_OPTION_STEP);
    addStepPage(StepType.APPLY_OPTION_STEP, "APPLY_OPTION_STEP_NAME", clusteringApplyOutputOptionState, null);
    AppliedOutputTableState appliedOutputTableState = new AppliedOutputTableState(state, "OUTPUT_DATA_STEP_NAME", StepType.OUTPUT_DATA_STEP);
    // Only the model, data, output table and name steps get a panel. The sequence, apply id,
    // option and finish steps pass null.
    addStepPage(StepType.OUTPUT_DATA_STEP, "OUTPUT_DATA_STEP_NAME", appliedOutputTableState, new OutputTablePanel(state, appliedOutputTableState, "OUTPUT_DATA_STEP_DESCRIPTION"));
    ModelApplyNameState modelApplyNameState = new ModelApplyNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", modelApplyNameState, new NamePanel(state, modelApplyNameState));
    FinishState finishState = new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, null);

    // This call must remain the last statement. The wizard has run when the constructor returns,
    // and whether it finished is read from the state.
    runWizard();
  }
}
