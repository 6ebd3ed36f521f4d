package oracle.dmt.dm4j.wizard.minings;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestMetricsOptionsState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelLiftNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TestTargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.ModelPanel;
import oracle.dmt.dm4j.wizard.steps.miningsteps.NamePanel;

/**
 * The wizard that tests a classification model and computes its test metrics. Its pages are run in their order; shown to the user when the state
 * displays UI, otherwise (a step of an activity) run with the settings of the launching context.
 * Constructing the wizard runs it; the state tells afterwards whether it finished.
 */
public class ClassificationModelLiftWizard extends DM4JWizardDialog
{
  /**
   * @param displayUI true to show the pages to the user
   * @param editStepOptions true when the activity step runs to try its options; the step then
   * drops the validations the run collects
   */
  public ClassificationModelLiftWizard(ClassificationModelLiftState state, boolean displayUI, boolean editStepOptions) throws Exception
  {
    // The title comes from the test label key, even though the class and its state are named for
    // lift.
    super(state, ResourceUtilities.getUILabel("CLASSIFICATION_MODEL_TEST_WIZARD_TITLE"));
    // The display flag is set before the steps are built and before the run, so every later reader
    // of the shared state sees the value passed in.
    state.setDisplayUI(displayUI);

    // As in the apply wizards, the model step runs first and the data step second. A state and its
    // page share one name key and StepType.
    ClassificationModelState classificationModelState = new ClassificationModelState(state, "MODEL_STEP_NAME", StepType.MODEL_STEP);
    addStepPage(StepType.MODEL_STEP, "MODEL_STEP_NAME", classificationModelState, new ModelPanel(state, classificationModelState));
    ModelTestDataState modelTestDataState = new ModelTestDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", modelTestDataState, new DataPanel(state, modelTestDataState, "APPLY_DATA_STEP_DESCRIPTION"));
    SequenceAttributeState sequenceAttributeState = new SequenceAttributeState(state, "SEQUENCEID_STEP_NAME", StepType.SEQ_ID_STEP);
    addStepPage(StepType.SEQ_ID_STEP, "SEQUENCEID_STEP_NAME", sequenceAttributeState, null);
    // The test target value state is registered under TARGET_VALUE_STEP, and the test metrics
    // options follow it. Neither step has a panel.
    TestTargetValueState testTargetValueState = new TestTargetValueState(state, "TARGET_VALUE_STEP_NAME", StepType.TARGET_VALUE_STEP);
    addStepPage(StepType.TARGET_VALUE_STEP, "TARGET_VALUE_STEP_NAME", testTargetValueState, null);
    ClassificationTestMetricsOptionsState classificationTestMetricsOptionsState = new ClassificationTestMetricsOptionsState(state, "TM_OPTIONS_STEP_NAME", StepType.TM_OPTIONS_STEP);
    addStepPage(StepType.TM_OPTIONS_STEP, "TM_OPTIONS_STEP_NAME", classificationTestMetricsOptionsState, null);
    ModelLiftNameState modelLiftNameState = new ModelLiftNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", modelLiftNameState, new NamePanel(state, modelLiftNameState));
    FinishState finishState = new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, null);

    // This call stays last so that the run covers every page. When the constructor returns, the
    // outcome is read from the state.
    runWizard();
  }
}
