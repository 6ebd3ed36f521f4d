package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextContextIndexSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFeatureExtractionSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ODMrTextContextIndexSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ODMrTextFeatureExtractionSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ODMrTextTableNamePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.TextCaseIdPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.TextSettingsPanel;

/**
 * The wizard that turns a text column into features: it indexes the text and extracts the
 * features of each case into an explain table, and the terms behind each feature into a mapping
 * table.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class ODMrTextWizard extends DM4JWizardDialog
{
  /**
   * @param firstRun true on the first run of the activity step; the step handles its validations itself
   */
  public ODMrTextWizard(ODMrTextState state, boolean firstRun) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("ODMR_TEXT_WIZARD_TITLE"));
    // The display mode is set before the step states below are created, so each page is built
    // knowing whether it will be shown.
    state.setDisplayUI(isInteractive(state));

    TextDataState dataState = new TextDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // Four pages share the "SETTING_STEP_NAME" key and differ only in their step types,
    // SETTING_STEP through SETTING_STEP_3.
    TextCaseIdState caseIdState = new TextCaseIdState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", caseIdState, new TextCaseIdPanel(caseIdState));
    TextSettingsState settingsState = new TextSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    // The settings panel receives the wizard state as well as its own step state.
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new TextSettingsPanel(state, settingsState));
    ODMrTextContextIndexSettingsState indexState = new ODMrTextContextIndexSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_2);
    addStepPage(StepType.SETTING_STEP_2, "SETTING_STEP_NAME", indexState, new ODMrTextContextIndexSettingsPanel(indexState));
    ODMrTextFeatureExtractionSettingsState featureState = new ODMrTextFeatureExtractionSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_3);
    addStepPage(StepType.SETTING_STEP_3, "SETTING_STEP_NAME", featureState, new ODMrTextFeatureExtractionSettingsPanel(featureState));
    ODMrTextNameState nameState = new ODMrTextNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ODMrTextTableNamePanel(nameState));
    // The finish page is subclassed so that it builds an ODMrTextFinishState for this wizard.
    // getStepType returns the FINISH_STEP passed to the page here.
    addPage(new FinishPage(state, StepType.FINISH_STEP)
    {
      protected FinishState createState(WizardState parent) throws Exception
      {
        return new ODMrTextFinishState(parent, "FINISH_STEP_NAME", getStepType());
      }
    });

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
