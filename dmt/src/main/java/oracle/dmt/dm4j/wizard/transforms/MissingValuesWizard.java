package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesCategoricalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesNumericalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesRowDroppingState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DiscretizationDataUsagePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesCategoricalSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesNumericalSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.MissingValuesRowDroppingPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that replaces the missing values of the columns of a table or view, and drops the
 * cases missing values where asked, into a new view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class MissingValuesWizard extends DM4JWizardDialog
{
  /**
   * @param skipWarning true to skip the warnings of the activity step; the step handles its validations itself
   */
  public MissingValuesWizard(MissingValuesState state, boolean skipWarning) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("MISSING_VALUES_WIZARD_TITLE"));
    // Set before runWizard. False makes the pages run with the settings of the activity step
    // instead of being shown.
    state.setDisplayUI(isInteractive(state));

    // MissingValuesDataState takes the place of the common DataState for this wizard's data step.
    MissingValuesDataState dataState = new MissingValuesDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // the name of the view is needed before the data usage step builds the models
    ViewNameState nameState = new ViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    // The data usage step comes after the name step and before the settings steps.
    MissingValuesDataUsageState usageState = new MissingValuesDataUsageState(state, "DATA_USAGE_STEP_NAME", StepType.DATA_USAGE_STEP);
    // The discretization wizard's data usage panel is reused here with this wizard's own state.
    addStepPage(StepType.DATA_USAGE_STEP, "DATA_USAGE_STEP_NAME", usageState, new DiscretizationDataUsagePanel(usageState));
    // Three settings steps follow in order: numerical, categorical, then row dropping. They use
    // SETTING_STEP_1 to SETTING_STEP_3, all titled SETTING_STEP_NAME.
    MissingValuesNumericalSettingsState numericalState = new MissingValuesNumericalSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", numericalState, new MissingValuesNumericalSettingsPanel(numericalState));
    MissingValuesCategoricalSettingsState categoricalState = new MissingValuesCategoricalSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_2);
    addStepPage(StepType.SETTING_STEP_2, "SETTING_STEP_NAME", categoricalState, new MissingValuesCategoricalSettingsPanel(categoricalState));
    // Row dropping comes last, after the replacement settings of both column kinds.
    MissingValuesRowDroppingState rowDroppingState = new MissingValuesRowDroppingState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_3);
    addStepPage(StepType.SETTING_STEP_3, "SETTING_STEP_NAME", rowDroppingState, new MissingValuesRowDroppingPanel(rowDroppingState));
    addPage(new FinishPage(state, StepType.FINISH_STEP));

    if (runWizard())
    {
      // finish, which runs the SQL, is called only when the wizard ends normally. Otherwise exit
      // is called.
      state.finish(new Vector());
    }
    else
    {
      state.exit();
    }
  }

  /**
   * @return false when the wizard runs for a step of an activity
   */
  private static boolean isInteractive(WizardState state)
  {
    // Not interactive only when launched from the activity guide. Without a browser context, the
    // pages are shown.
    return state.getBrowserContext() == null ||
           !LaunchPoint.ACTIVITY_GUIDE.equals(state.getBrowserContext().getLaunchPoint());
  }
}
