package oracle.dmt.dm4j.wizard.transforms;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.state.transforms.FilterXnlState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlAttrListState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.DataPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FilterXnlAttrListPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FilterXnlSettingsPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.ViewNamePanel;

/**
 * The wizard that filters a table in multiple record case format: the attributes kept and the
 * condition on their values, into a new table or view.
 *
 * Constructing the wizard runs it: its pages are shown to the user, unless it runs for a step of
 * an activity, when they are run with the settings of the step. Once it finished, the SQL of the
 * transformation is run; the state tells afterwards whether all went well.
 */
public class FilterXnlWizard extends DM4JWizardDialog
{
  /**
   * @param flag not used: the launch point tells whether the pages are shown
   */
  public FilterXnlWizard(FilterXnlState state, boolean flag) throws Exception
  {
    super(state, ResourceUtilities.getUILabel("FILTER_XNL_WIZARD_TITLE"));
    // Set before runWizard. False makes the pages run with the settings of the activity step
    // instead of being shown.
    state.setDisplayUI(isInteractive(state));

    // MultiRecordCaseData takes the place of DataState, so the data step deals with cases of
    // several records.
    MultiRecordCaseData dataState = new MultiRecordCaseData(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    // the filter reads the attributes of cases of several records: no other format is offered
    dataState.setIsOnlyTransactional(true);
    addStepPage(StepType.DATA_STEP, "DATA_STEP_NAME", dataState, new DataPanel(dataState, "TRANSFORM_DATA_STEP_DESCRIPTION"));
    // The attributes kept are chosen before the condition page. Both pages are titled
    // SETTING_STEP_NAME, with step types SETTING_STEP and SETTING_STEP_1.
    FilterXnlAttrListState attrListState = new FilterXnlAttrListState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    addStepPage(StepType.SETTING_STEP, "SETTING_STEP_NAME", attrListState, new FilterXnlAttrListPanel(attrListState));
    FilterXnlSettingsState settingsState = new FilterXnlSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    addStepPage(StepType.SETTING_STEP_1, "SETTING_STEP_NAME", settingsState, new FilterXnlSettingsPanel(settingsState));
    // TableViewNameState lets the output be a table or a view, while reusing the common
    // ViewNamePanel.
    TableViewNameState nameState = new TableViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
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
