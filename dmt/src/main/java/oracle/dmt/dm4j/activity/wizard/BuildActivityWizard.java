/*
 * Builds the page list of an activity wizard from the kind of WizardState it is given, then runs
 * the dialog from the constructor. Each step state is registered with the shared state under its
 * step type before its page is added, so later code can look steps up with getStep. Build wizards
 * get model, data, related tables, transactional data, mapping, data usage and target value pages;
 * apply and test wizards get source, tables and data pages, then either supplementals, cost matrix
 * and output option pages or a target value page. Both paths end with the name and finish pages.
 * Pages are shown or hidden by step type through enableStep, and showPagesFor switches the build
 * pages once an activity type is chosen.
 */
package oracle.dmt.dm4j.activity.wizard;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.state.ARDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.ARMappingCaseIDState;
import oracle.dmt.dm4j.activity.wizard.state.ApplyActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.ApplyCostMatrixState;
import oracle.dmt.dm4j.activity.wizard.state.ApplyDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.activity.wizard.state.ClassificationApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.DataUsageState;
import oracle.dmt.dm4j.activity.wizard.state.FeatureExtractionApplyOutputOptionState;
import oracle.dmt.dm4j.activity.wizard.state.FinishState;
import oracle.dmt.dm4j.activity.wizard.state.ModelState;
import oracle.dmt.dm4j.activity.wizard.state.NameState;
import oracle.dmt.dm4j.activity.wizard.state.RelatedDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.SupplementalsState;
import oracle.dmt.dm4j.activity.wizard.state.TargetValueState;
import oracle.dmt.dm4j.activity.wizard.state.TestActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.steps.ARDataPanel;
import oracle.dmt.dm4j.activity.wizard.steps.ARMappingPanel;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.ApplyCostMatrixPanel;
import oracle.dmt.dm4j.activity.wizard.steps.ApplyDataSourcePanel;
import oracle.dmt.dm4j.activity.wizard.steps.ApplyOutputOptionPanel;
import oracle.dmt.dm4j.activity.wizard.steps.ChooseBuildActivityPanel;
import oracle.dmt.dm4j.activity.wizard.steps.DataSourcePanel;
import oracle.dmt.dm4j.activity.wizard.steps.DataUsagePanel;
import oracle.dmt.dm4j.activity.wizard.steps.FinishPanel;
import oracle.dmt.dm4j.activity.wizard.steps.ModelPanel;
import oracle.dmt.dm4j.activity.wizard.steps.NamePanel;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedDataSourcePage;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedDataSourcePanel;
import oracle.dmt.dm4j.activity.wizard.steps.SupplementalsPanel;
import oracle.dmt.dm4j.activity.wizard.steps.TargetValuePanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The wizard that creates a mining activity. Given a BuildActivityWizardState it creates a build
 * activity; given an ApplyActivityWizardState or a TestActivityWizardState, an apply or a test
 * activity of a build activity or a model. The constructor shows the wizard and returns once it
 * is closed; the state then tells whether it finished and holds the new activity.
 */
public class BuildActivityWizard extends BaseWizard
{
  /**
   * The state shared by every page; each step state is registered in it under its step type.
   */
  private WizardState m_state;
  /**
   * Set only by the build wizard; stays null for apply and test wizards, which is why showPagesFor
   * checks it before use.
   */
  private RelatedDataSourcePage m_relatedDataSourcePage = null;

  public BuildActivityWizard(WizardState state) throws Exception
  {
    super();
    m_state = state;
    String titleKey;
    if (state instanceof ApplyActivityWizardState)
      titleKey = "APPLY_WIZARD_TITLE";
    else if (state instanceof TestActivityWizardState)
      titleKey = "TEST_WIZARD_TITLE";
    else
      titleKey = "BUILD_WIZARD_TITLE";
    // The dialog's constructor hands this wizard to the state before any page exists.
    ActivityWizardDialog dialog =
      new ActivityWizardDialog(state, DM4JResourceUtilities.getActivityUIString(titleKey), this);

    if (state instanceof BuildActivityWizardState)
      addBuildPages();
    else if (state instanceof ApplyActivityWizardState)
      addApplyPages(true);
    else
      addApplyPages(false);

    // Runs only after every page has been added, so the dialog starts with the full page list.
    dialog.runWizard();
  }

  /**
   * The page of the tables related to the case table.
   */
  public RelatedDataSourcePage getRelatedDataSourcePage()
  {
    return m_relatedDataSourcePage;
  }

  /**
   * Registers the step state and adds a page for it.
   */
  private DM4JPage addStep(StepType type, String labelKey, WizardStepState state, DM4JStep panel)
  {
    // Registering first lets any code holding the shared state find this step by its type, for
    // example the createActivity and describeSource lookups in the apply state.
    m_state.addStep(type, state);
    DM4JPage page = new DM4JPage(m_state, type, labelKey, state, panel);
    // The key is passed to the page as is, while the shown label is the resolved UI string.
    page.setLabel(DM4JResourceUtilities.getActivityUIString(labelKey));
    addPage(page);
    return page;
  }

  private void addBuildPages() throws Exception
  {
    ModelState ms = new ModelState(m_state, "BUILD_MODEL_TYPE_STEP_NAME", ActivityStepType.MODEL_STEP);
    addStep(ActivityStepType.MODEL_STEP, "BUILD_MODEL_TYPE_STEP_NAME", ms, new ModelPanel(ms));

    DataSourceState dss = new DataSourceState(m_state, "BUILD_DATA_STEP_NAME", ActivityStepType.DATA_STEP);
    addStep(ActivityStepType.DATA_STEP, "BUILD_DATA_STEP_NAME", dss,
            new DataSourcePanel(dss, "ACTIVITY_DATA_STEP_DESCRIPTION"));

    RelatedDataSourceState rds =
      new RelatedDataSourceState(m_state, "BUILD_RELATED_TABLES_TITLE", ActivityStepType.RELATED_TABLES_STEP);
    // Registered by hand because this page is a RelatedDataSourcePage rather than the plain
    // DM4JPage that addStep builds; the field keeps it for getRelatedDataSourcePage and
    // showPagesFor.
    m_state.addStep(ActivityStepType.RELATED_TABLES_STEP, rds);
    m_relatedDataSourcePage =
      new RelatedDataSourcePage(m_state, rds, new RelatedDataSourcePanel(rds, "BUILD_RELATED_TABLES"));
    addPage(m_relatedDataSourcePage);

    ARDataSourceState ards = new ARDataSourceState(m_state, "TRANSACTIONAL_DATA_STEP_NAME", ActivityStepType.TXN_DATA_STEP);
    addStep(ActivityStepType.TXN_DATA_STEP, "TRANSACTIONAL_DATA_STEP_NAME", ards,
            new ARDataPanel(ards, "TRANSACTIONAL_DATA_STEP_DESC"));

    ARMappingCaseIDState arms = new ARMappingCaseIDState(m_state, "AR_MAPPING_STEP_NAME", ActivityStepType.TXN_MAPPING_STEP);
    addStep(ActivityStepType.TXN_MAPPING_STEP, "AR_MAPPING_STEP_NAME", arms,
            new ARMappingPanel(arms, "AR_MAPPING_STEP_DESC"));

    DataUsageState dus = new DataUsageState(m_state, "DATA_USAGE_STEP_TITLE", ActivityStepType.DATA_USAGE_STEP);
    addStep(ActivityStepType.DATA_USAGE_STEP, "DATA_USAGE_STEP_TITLE", dus, new DataUsagePanel(dus));

    TargetValueState tvs = new TargetValueState(m_state, "TARGET_VALUE_STEP_NAME", ActivityStepType.TARGET_VALUE_STEP);
    addStep(ActivityStepType.TARGET_VALUE_STEP, "TARGET_VALUE_STEP_NAME", tvs,
            new TargetValuePanel(tvs, "TARGET_VALUE_STEP_DESCRIPTION"));

    addNameAndFinishPages();
    // With no type yet, ar is false: the transactional pages are hidden, the data and data usage
    // pages are shown, and the target value page is shown because type is null.
    showPagesFor(null);
  }

  private void addApplyPages(boolean apply) throws Exception
  {
    // The same steps serve apply and test; only the resource keys differ with the flag.
    ChooseBuildActivityState cbs =
      new ChooseBuildActivityState(m_state, apply ? "APPLY_ACTIVITY_STEP_NAME" : "TEST_ACTIVITY_STEP_NAME",
                                   ActivityStepType.ACTIVITY_STEP);
    addStep(ActivityStepType.ACTIVITY_STEP, apply ? "APPLY_ACTIVITY_STEP_NAME" : "TEST_ACTIVITY_STEP_NAME", cbs,
            new ChooseBuildActivityPanel(cbs, apply ? "APPLY_SELECT_MODEL_INSTR" : "TEST_SELECT_MODEL_INSTR"));

    // Both the tables page and the data page use this title; describeSource reads the tables step
    // when the source is a build activity and the data step when it is a model.
    String dataKey = apply ? "APPLY_SELECT_DATA_STEP_NAME" : "TEST_SELECT_DATA_STEP_NAME";
    ApplyDataSourceState ads = new ApplyDataSourceState(m_state, dataKey, ActivityStepType.APPLY_TABLES_STEP);
    addStep(ActivityStepType.APPLY_TABLES_STEP, dataKey, ads,
            new ApplyDataSourcePanel(ads, apply ? "APPLY_SELECT_DATA_INSTR" : "TEST_SELECT_DATA_INSTR"));

    DataSourceState dss = new DataSourceState(m_state, dataKey, ActivityStepType.DATA_STEP);
    addStep(ActivityStepType.DATA_STEP, dataKey, dss,
            new DataSourcePanel(dss, "ACTIVITY_DATA_STEP_DESCRIPTION"));

    if (apply)
    {
      // Only apply activities get supplementals, a cost matrix and output options; createActivity
      // checks each of these steps for null, so a test state works without them.
      SupplementalsState ss = new SupplementalsState(m_state, "SUPPLEMENTAL_ATTRS_STEP_NAME", ActivityStepType.SUPPLEMENTALS_STEP);
      addStep(ActivityStepType.SUPPLEMENTALS_STEP, "SUPPLEMENTAL_ATTRS_STEP_NAME", ss,
              new SupplementalsPanel(ss, "SUPPLEMENTAL_ATTRS_STEP_DESCRIPTION"));

      ApplyCostMatrixState cms = new ApplyCostMatrixState(m_state, "COST_MATRIX_STEP_NAME", ActivityStepType.COST_MATRIX_STEP);
      addStep(ActivityStepType.COST_MATRIX_STEP, "COST_MATRIX_STEP_NAME", cms,
              new ApplyCostMatrixPanel(cms, DM4JResourceUtilities.getActivityUIString("COST_MATRIX_STEP_DESCRIPTION")));

      // Three option pages share one label; getOutputOptionState picks the clustering, feature
      // extraction or classification step from the build type and uses only that one.
      ClassificationApplyOutputOptionState cls =
        new ClassificationApplyOutputOptionState(m_state, "APPLY_OPTIONS_STEP_NAME", ActivityStepType.APPLY_CLASS_OPTION_STEP);
      addStep(ActivityStepType.APPLY_CLASS_OPTION_STEP, "APPLY_OPTIONS_STEP_NAME", cls,
              new ApplyOutputOptionPanel(cls, "APPLY_OPTIONS_STEP_DESCRIPTION"));
      ClusteringApplyOutputOptionState clu =
        new ClusteringApplyOutputOptionState(m_state, "APPLY_OPTIONS_STEP_NAME", ActivityStepType.APPLY_CLUST_OPTION_STEP);
      addStep(ActivityStepType.APPLY_CLUST_OPTION_STEP, "APPLY_OPTIONS_STEP_NAME", clu,
              new ApplyOutputOptionPanel(clu, "APPLY_OPTIONS_STEP_DESCRIPTION"));
      FeatureExtractionApplyOutputOptionState fea =
        new FeatureExtractionApplyOutputOptionState(m_state, "APPLY_OPTIONS_STEP_NAME", ActivityStepType.APPLY_FEAT_OPTION_STEP);
      addStep(ActivityStepType.APPLY_FEAT_OPTION_STEP, "APPLY_OPTIONS_STEP_NAME", fea,
              new ApplyOutputOptionPanel(fea, "APPLY_OPTIONS_STEP_DESCRIPTION"));
    }
    else
    {
      // A test activity gets the target value page in place of the apply output pages.
      TargetValueState tvs = new TargetValueState(m_state, "TARGET_VALUE_STEP_NAME", ActivityStepType.TARGET_VALUE_STEP);
      addStep(ActivityStepType.TARGET_VALUE_STEP, "TARGET_VALUE_STEP_NAME", tvs,
              new TargetValuePanel(tvs, "TARGET_VALUE_STEP_DESCRIPTION"));
    }
    addNameAndFinishPages();

    // The source step decides which of these pages apply, once a source is chosen.
    enableStep(ActivityStepType.DATA_STEP, false);
    // The tables page and the classification options page stay shown. In a test wizard the cost
    // matrix and option steps were never added, so these calls match no page and change nothing.
    enableStep(ActivityStepType.COST_MATRIX_STEP, false);
    enableStep(ActivityStepType.APPLY_CLUST_OPTION_STEP, false);
    enableStep(ActivityStepType.APPLY_FEAT_OPTION_STEP, false);
  }

  private void addNameAndFinishPages() throws Exception
  {
    // describeSource takes the activity name and comment from this step.
    NameState ns = new NameState(m_state, "ACTIVITY_NAME_STEP_NAME", ActivityStepType.NAME_STEP);
    addStep(ActivityStepType.NAME_STEP, "ACTIVITY_NAME_STEP_NAME", ns, new NamePanel(ns));

    FinishState fs = new FinishState(m_state, "FINISH_STEP_NAME", ActivityStepType.FINISH_STEP);
    // Registered by hand because its page is the anonymous subclass below rather than one built by
    // addStep.
    m_state.addStep(ActivityStepType.FINISH_STEP, fs);
    // The activity made for the advanced settings is made again whenever the page is shown,
    // since the earlier pages may have changed.
    DM4JPage finishPage =
      new DM4JPage(m_state, ActivityStepType.FINISH_STEP, "FINISH_STEP_NAME", fs,
                   new FinishPanel(fs, "FINISH_PAGE_INSTRUCTIONS"))
      {
        public void load() throws Exception
        {
          // The first load finds the step UNLOADED and leaves it; every later load marks it
          // INCONSISTENT before the normal load runs.
          if (getWizardStepState().getState() != StepStateType.UNLOADED)
            getWizardStepState().setState(StepStateType.INCONSISTENT);
          super.load();
        }
      };
    finishPage.setLabel(DM4JResourceUtilities.getActivityUIString("FINISH_STEP_NAME"));
    // Added last, so it is the final page of every wizard.
    addPage(finishPage);
  }

  /**
   * Shows the pages the given type of build activity uses and hides the others: association
   * rules read a transactional table; the other activities read a case table, and only
   * classification activities have a positive target value. The related tables page stays as
   * the data page left it.
   */
  public void showPagesFor(ActivityType type)
  {
    // For example, ASSOCIATION_RULES shows the transactional data and mapping pages and hides the
    // data, data usage and target value pages. A classification type shows data, data usage and
    // target value. A clustering type shows data and data usage but hides target value.
    boolean ar = (type == ActivityType.ASSOCIATION_RULES);
    enableStep(ActivityStepType.TXN_DATA_STEP, ar);
    enableStep(ActivityStepType.TXN_MAPPING_STEP, ar);
    enableStep(ActivityStepType.DATA_STEP, !ar);
    enableStep(ActivityStepType.DATA_USAGE_STEP, !ar);
    enableStep(ActivityStepType.TARGET_VALUE_STEP,
               type == null || (!ar && ActivityType.isClassificationActivity(type)));
    // Only association rules hide the related tables page; other types never enable it here, so it
    // keeps whatever the data page set.
    if (ar && m_relatedDataSourcePage != null)
    {
      m_relatedDataSourcePage.setEnabled(false);
      m_relatedDataSourcePage.setVisible(false);
    }
  }

  private void enableStep(StepType type, boolean enable)
  {
    // Checks every page, so each page with the given step type changes; pages that are not
    // DM4JPage are skipped, and a type with no page is a no-op.
    for (int i = 0; i < getPageCount(); i++)
    {
      WizardPage page = getPageAt(i);
      if (page instanceof DM4JPage && type.equals(((DM4JPage)page).getStepType()))
      {
        // Enabled and visible always change together, so a hidden page is also skipped when moving
        // through the wizard.
        page.setEnabled(enable);
        page.setVisible(enable);
      }
    }
  }

  /**
   * The wizard dialog showing the pages of this wizard.
   */
  private static class ActivityWizardDialog extends DM4JWizardDialog
  {
    ActivityWizardDialog(WizardState state, String title, BuildActivityWizard wizard)
    {
      super(state, title);
      // m_wizard is the field of the base dialog; setting it ties the dialog to this wizard's
      // pages.
      m_wizard = wizard;
      // Gives the state a reference back to this wizard, so code holding the state can reach the
      // wizard.
      state.setWizard(wizard);
    }
  }
}
