package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.NormalizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.NormalizeNamePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.NormalizeSettingsPanel;

/**
 * The wizard that normalizes numeric columns of a table or view (or applies a numeric
 * transformation to them) into a new view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class NormalizeWizard extends DM4JWizardDialog
{
  /**
   * @param readOnly true for a read-only run of the activity step; the step handles its validations itself
   */
  public NormalizeWizard(NormalizeState state, boolean readOnly) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("NORMALIZE_WIZARD_TITLE"));
    // The display mode is set before any step state below is created, so every page is built
    // already knowing whether it will be shown.
    state.setDisplayUI(isInteractive(state));

    NormalizeDataState dataState = new NormalizeDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    TableViewNameState nameState = new TableViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new NormalizeNamePanel(nameState));
    NormalizeSettingsState settingsState = new NormalizeSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", settingsState, new NormalizeSettingsPanel(settingsState));
    addPage(new FinishPage(state, StepType.FINISH_STEP));

    // A true result calls finish with an empty Vector, after which the SQL of the transformation
    // is run; a false result calls exit instead, so finish is skipped.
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
    // A missing browser context counts as interactive. The null check must come first so
    // getLaunchPoint is never called on null. Because equals is called on the constant, a null
    // launch point also counts as interactive.
    return state.getBrowserContext() == null ||
           !LaunchPoint.ACTIVITY_GUIDE.equals(state.getBrowserContext().getLaunchPoint());
  }
}
