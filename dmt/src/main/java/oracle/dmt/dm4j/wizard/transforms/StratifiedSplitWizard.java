package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedSplitState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSplitTargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.SplitSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.SplitTableNamePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.StratifiedSplitTargetPanel;

/**
 * The wizard that splits the cases of a table or view into a build and a test table (or view),
 * keeping the distribution of the values of a target column in both.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run (in code generation mode only the code is built); the state tells afterwards whether all went well.
 */
public class StratifiedSplitWizard extends DM4JWizardDialog
{
  /**
   * @param preview true for a preview run of the activity step; the step handles its validations itself
   */
  public StratifiedSplitWizard(StratifiedSplitState state, boolean preview) throws Exception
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
  public StratifiedSplitWizard(StratifiedSplitState state, boolean displayUI, boolean codeGen) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("STRATIFIED_SPLIT_WIZARD_TITLE"));
    // The display mode comes from the caller rather than the launch point. It is set before the
    // step states below are created.
    state.setDisplayUI(displayUI);

    CaseCountDataState dataState = new CaseCountDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // The target step takes the SETTING_STEP type under the "TARGET_STEP_NAME" key, so the split
    // settings page moves to SETTING_STEP_1.
    StratifiedSplitTargetState targetState = new StratifiedSplitTargetState(state, "TARGET_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "TARGET_STEP_NAME", targetState, new StratifiedSplitTargetPanel(targetState));
    SplitSettingsState settingsState = new SplitSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new SplitSettingsPanel(settingsState));
    SplitNameState nameState = new SplitNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new SplitTableNamePanel(nameState));
    // The finish page is subclassed so that it builds a SplitFinishState, the same one the plain
    // split wizard uses.
    addPage(new FinishPage(state, StepType.FINISH_STEP)
    {
      protected FinishState createState(WizardState parent) throws Exception
      {
        return new SplitFinishState(parent, "FINISH_STEP_NAME", getStepType());
      }
    });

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
