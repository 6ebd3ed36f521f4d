package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.ComputeFieldState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ComputeFieldSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that adds columns computed from SQL expressions to a table or view, into a new
 * view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class ComputeFieldWizard extends DM4JWizardDialog
{
  /**
   * @param flag not used: the launch point tells whether the pages are shown
   */
  public ComputeFieldWizard(ComputeFieldState state, boolean flag) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("COMPUTE_FIELD_WIZARD_TITLE"));
    // Set before runWizard. False makes the pages run with the settings of the activity step
    // instead of being shown.
    state.setDisplayUI(isInteractive(state));

    // Pages are added in the order they are shown: data, expressions, view name, finish.
    DataState dataState = new DataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    ComputeFieldSettingsState settingsState = new ComputeFieldSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", settingsState, new ComputeFieldSettingsPanel(settingsState));
    ViewNameState nameState = new ViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    addPage(new FinishPage(state, StepType.FINISH_STEP));

    // finish, which runs the SQL, is called only when the wizard ends normally. Otherwise exit is
    // called.
    if (runWizard())
    {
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
