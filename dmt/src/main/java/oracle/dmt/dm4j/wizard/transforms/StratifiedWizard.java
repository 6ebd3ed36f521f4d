package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedTargetState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.StratifiedSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.StratifiedTargetPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that takes a stratified sample of a table or view: for each value of a target
 * column a number of its cases, into a new table or view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run (in code generation mode only the code is built); the state tells afterwards whether all went well.
 */
public class StratifiedWizard extends DM4JWizardDialog
{
  /**
   * @param reset true when the activity step is reset; the step handles its validations itself
   */
  public StratifiedWizard(StratifiedState state, boolean reset) throws Exception
  {
    // This constructor delegates with codeGen false, so it always ends in finish or exit. The
    // pages are shown only when the wizard is not launched from the activity guide.
    this(state, isInteractive(state), false);
  }

  /**
   * @param displayUI true to show the pages to the user
   * @param codeGen true to build only the code of the transformation, for the code generation of
   *                an activity, without running it
   */
  public StratifiedWizard(StratifiedState state, boolean displayUI, boolean codeGen) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("STRATIFIED_WIZARD_TITLE"));
    // The display mode comes from the caller rather than the launch point. It is set before the
    // step states below are created.
    state.setDisplayUI(displayUI);

    CaseCountDataState dataState = new CaseCountDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // The target step takes the SETTING_STEP type under the "TARGET_STEP_NAME" key, so the sample
    // settings page moves to SETTING_STEP_1.
    StratifiedTargetState targetState = new StratifiedTargetState(state, "TARGET_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "TARGET_STEP_NAME", targetState, new StratifiedTargetPanel(targetState));
    StratifiedSettingsState settingsState = new StratifiedSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new StratifiedSettingsPanel(settingsState));
    TableViewNameState nameState = new TableViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    addPage(new FinishPage(state, StepType.FINISH_STEP));

    boolean finished = runWizard();
    // In code generation mode the result only decides whether constructCodGen runs. A run that
    // does not finish calls neither finish nor exit.
    if (codeGen)
    {
      if (finished)
        state.constructCodGen();
    }
    else if (finished)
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
    // A missing browser context or a null launch point counts as interactive. The null check comes
    // first so getLaunchPoint is never called on null.
    return state.getBrowserContext() == null ||
           !LaunchPoint.ACTIVITY_GUIDE.equals(state.getBrowserContext().getLaunchPoint());
  }
}
