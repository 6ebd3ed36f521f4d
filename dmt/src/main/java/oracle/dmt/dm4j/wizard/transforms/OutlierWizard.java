package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DiscretizationDataUsagePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.OutlierSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that treats the outliers of the numeric columns of a table or view, by standard
 * deviation, percent or value of the tails, into a new view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class OutlierWizard extends DM4JWizardDialog
{
  /**
   * @param newStep true for a new activity step; the step handles its validations itself
   */
  public OutlierWizard(OutlierDiscretizeState state, boolean newStep) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("OUTLIER_WIZARD_TITLE"));
    // The display mode is set before the step states below are created, so each page is built
    // knowing whether it will be shown.
    state.setDisplayUI(isInteractive(state));

    OutlierDataState dataState = new OutlierDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // the name of the view is needed before the data usage step builds the model
    DiscretizationViewNameState nameState = new DiscretizationViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    OutlierDataUsageState usageState = new OutlierDataUsageState(state, "DATA_USAGE_STEP_NAME", StepType.DATA_USAGE_STEP);
    addStepPage(StepType.DATA_USAGE_STEP, "DATA_USAGE_STEP_NAME", usageState, new DiscretizationDataUsagePanel(usageState));
    // The settings page takes SETTING_STEP_1 and comes after the data usage step.
    OutlierSettingsState settingsState = new OutlierSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new OutlierSettingsPanel(settingsState));
    addPage(new FinishPage(state, StepType.FINISH_STEP));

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
