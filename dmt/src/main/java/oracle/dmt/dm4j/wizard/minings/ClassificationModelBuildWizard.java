package oracle.dmt.dm4j.wizard.minings;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelBuildState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataUsageState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.ModelTargetValuePanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.NamePanel;

/**
 * The wizard that builds a classification model. Its pages are run in their order; shown to the user when the state
 * displays UI, otherwise (a step of an activity) run with the settings of the launching context.
 * Constructing the wizard runs it; the state tells afterwards whether it finished.
 */
public class ClassificationModelBuildWizard extends DM4JWizardDialog
{
  /**
   * @param displayUI true to show the pages to the user
   * @param editStepOptions true when the activity step runs to try its options; the step then
   * drops the validations the run collects
   */
  public ClassificationModelBuildWizard(ClassificationModelBuildState state, boolean displayUI, boolean editStepOptions) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("CLASSIFICATION_MODEL_BUILD_WIZARD_TITLE"));
    // The flag is set before any step state, panel or the run, so whatever reads it from the
    // shared state later sees the caller's choice.
    state.setDisplayUI(displayUI);

    // The run follows the order of these calls. A step's state and its page are created with the
    // same name key and StepType.
    ModelDataState modelDataState = new ModelDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", modelDataState, new DataPanel(state, modelDataState, "MODEL_DATA_STEP_DESCRIPTION"));
    SequenceAttributeState sequenceAttributeState = new SequenceAttributeState(state, "SEQUENCEID_STEP_NAME", StepType.SEQ_ID_STEP);
    addStepPage(StepType.SEQ_ID_STEP, "SEQUENCEID_STEP_NAME", sequenceAttributeState, null);
    TargetState targetState = new TargetState(state, "TARGET_STEP_NAME", StepType.TARGET_STEP);
    addStepPage(StepType.TARGET_STEP, "TARGET_STEP_NAME", targetState, null);
    // The target value step comes right after the target step, so the run reaches it only once the
    // target step is done. It is the only step between data and name that has its own panel.
    ModelTargetValueState modelTargetValueState = new ModelTargetValueState(state, "TARGET_VALUE_STEP_NAME", StepType.TARGET_VALUE_STEP);
    addStepPage(StepType.TARGET_VALUE_STEP, "TARGET_VALUE_STEP_NAME", modelTargetValueState, new ModelTargetValuePanel(state, modelTargetValueState));
    DataUsageState dataUsageState = new DataUsageState(state, "DATA_USAGE_STEP_NAME", StepType.DATA_USAGE_STEP);
    // The data usage and algorithm steps follow the target steps and pass no panel.
    addStepPage(StepType.DATA_USAGE_STEP, "DATA_USAGE_STEP_NAME", dataUsageState, null);
    ClassificationAlgorithmState classificationAlgorithmState = new ClassificationAlgorithmState(state, "ALGORITHM_STEP_NAME", StepType.ALGORITHM_STEP);
    addStepPage(StepType.ALGORITHM_STEP, "ALGORITHM_STEP_NAME", classificationAlgorithmState, null);
    ModelNameState modelNameState = new ModelNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", modelNameState, new NamePanel(state, modelNameState));
    FinishState finishState = new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, null);

    // This call comes last, after every page has been added. Callers read from the state
    // afterwards whether the run finished.
    runWizard();
  }
}
