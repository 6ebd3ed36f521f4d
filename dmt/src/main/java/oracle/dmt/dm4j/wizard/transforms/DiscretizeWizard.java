package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CDSCategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizeDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CategoricalDiscretizationSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DiscretizationDataUsagePanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DiscretizationFinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.DiscretizationSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that bins the columns of a table or view: numeric columns by equal width, quantile,
 * winsorized or custom bins, categorical columns by top values or custom bins, into a new view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class DiscretizeWizard extends DM4JWizardDialog
{
  /**
   * @param readOnly not used: the launch point tells whether the pages are shown
   */
  public DiscretizeWizard(DiscretizeState state, boolean readOnly) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("DISCRETIZE_WIZARD_TITLE"));
    // Set before runWizard and before the categorical state is chosen below. Both rely on the same
    // launch point test.
    state.setDisplayUI(isInteractive(state));

    // DiscretizeDataState takes the place of the common DataState for this wizard's data step.
    DiscretizeDataState dataState = new DiscretizeDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // the name of the view is needed before the data usage step builds the models
    DiscretizationViewNameState nameState = new DiscretizationViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    addStepPage(StepType.NAME_STEP, "NAME_STEP_NAME", nameState, new ViewNamePanel(nameState));
    // The data usage step comes after the name step and before both settings steps, which work on
    // the columns it sets up.
    DiscretizationDataUsageState usageState = new DiscretizationDataUsageState(state, "DATA_USAGE_STEP_NAME", StepType.DATA_USAGE_STEP);
    addStepPage(StepType.DATA_USAGE_STEP, "DATA_USAGE_STEP_NAME", usageState, new DiscretizationDataUsagePanel(usageState));
    // Numeric and categorical settings are separate steps, SETTING_STEP_1 and SETTING_STEP_2, both
    // titled SETTING_STEP_NAME.
    DiscretizationSettingsState numericState = new DiscretizationSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", numericState, new DiscretizationSettingsPanel(numericState));
    // For an activity step, the CDS state is used. Since the same variable and panel take both, it
    // must extend CategoricalDiscretizationSettingsState.
    CategoricalDiscretizationSettingsState categoricState =
      isInteractive(state) ? new CategoricalDiscretizationSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_2)
                           : new CDSCategoricalDiscretizationSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_2);
    addStepPage(StepType.SETTING_STEP_2, "SETTING_STEP_NAME", categoricState, new CategoricalDiscretizationSettingsPanel(categoricState));
    // DiscretizationFinishPage takes the place of the common FinishPage.
    addPage(new DiscretizationFinishPage(state, StepType.FINISH_STEP));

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
