package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.TextCaseIdPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.TextFinishPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.TextSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that turns a text column into the terms of its documents, through a text mining
 * task.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class TextWizard extends DM4JWizardDialog
{
  /**
   * @param wantGo true when the activity step only checks its settings; the step handles its validations itself
   */
  public TextWizard(TextState state, boolean wantGo) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("TEXT_WIZARD_TITLE"));
    // The display mode is set before the step states below are created, so each page is built
    // knowing whether it will be shown.
    state.setDisplayUI(isInteractive(state));

    TextDataState dataState = new TextDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // The case id and settings pages share the "SETTING_STEP_NAME" key and differ only in their
    // step types.
    TextCaseIdState caseIdState = new TextCaseIdState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", caseIdState, new TextCaseIdPanel(caseIdState));
    TextSettingsState settingsState = new TextSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new TextSettingsPanel(state, settingsState));
    TableNameState nameState = new TableNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    // Here the finish step is added as an ordinary step page with its own TextFinishState and
    // TextFinishPanel, not as a FinishPage.
    TextFinishState finishState = new TextFinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP);
    addStepPage(StepType.FINISH_STEP, "FINISH_STEP_NAME", finishState, new TextFinishPanel(finishState));

    // A true result calls finish with an empty Vector; a false result calls exit.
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
    // A missing browser context or a null launch point counts as interactive. The null check comes
    // first so getLaunchPoint is never called on null.
    return state.getBrowserContext() == null ||
           !LaunchPoint.ACTIVITY_GUIDE.equals(state.getBrowserContext().getLaunchPoint());
  }
}
