package oracle.dmt.dm4j.activity.wizard.state;

import java.sql.Connection;

import javax.datamining.MiningObject;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.ActivityFactory;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State of the test activity wizard. Its steps choose the build activity (or the model), the test
 * tables, the positive target value and the name. On finish it creates the test activity, makes
 * the views of its input data, takes over the completed transformations of the build activity,
 * stores the activity and, when asked, runs it.
 */
public class TestActivityWizardState extends WizardState
{
  /**
   * This is set only after runCreation returns, so it stays null if creation throws.
   */
  private AbstractApplyActivity m_activity = null;

  public TestActivityWizardState(BrowserContext browserContext, Connection connection)
  {
    super(browserContext, connection);
  }

  /**
   * The name of the object the wizard was launched on.
   */
  public String getActivityName()
  {
    return ApplyActivityWizardState.getSelectedObjectName(getBrowserContext());
  }

  /**
   * The test activity the wizard created; null before it finished.
   */
  public AbstractApplyActivity getActivity()
  {
    return m_activity;
  }

  /**
   * Makes the test activity described by the steps; no database object is created yet.
   */
  public AbstractApplyActivity createActivity() throws Exception
  {
    ChooseBuildActivityState source = (ChooseBuildActivityState)getStep(ActivityStepType.ACTIVITY_STEP);
    ActivityType buildType = ApplyActivityWizardState.getBuildType(source, getConnection());
    AbstractApplyActivity activity = ActivityFactory.getInstance().createTestActivity(buildType);
    ApplyActivityWizardState.describeSource(this, activity, source);

    // The target: that of the build activity, else the model's target attribute in the case table.
    AbstractActivity build = source.getBuildActivity();
    Table caseTable = activity.getCaseTable();
    // The build activity's target is used only when the source is an activity and that activity
    // has a target column. Otherwise the model's target is used.
    if (source.getSourceIsActivity() && build != null && build.getTargetColumn() != null)
    {
      Table targetTable = caseTable;
      if (build.getTargetTable() != null)
      {
        // Tables are matched by name and the last match wins. With no match, the case table stays
        // the target table.
        for (Object o : activity.getTables())
        {
          Table t = (Table)o;
          if (t.getName().equals(build.getTargetTable().getName()))
            targetTable = t;
        }
      }
      activity.setTargetTable(targetTable);
      activity.setTargetColumn(build.getTargetColumn());
    }
    else
    {
      String target = getTargetAttributeName(source.getMiningModel());
      if (target != null)
      {
        Column targetColumn = caseTable.getColumnByName(target);
        activity.setTargetTable(caseTable);
        // When the model's target is not a column of the case table, a new Column with just that
        // name is used.
        activity.setTargetColumn(targetColumn != null ? targetColumn : new Column(target));
      }
    }

    TargetValueState tvs = (TargetValueState)getStep(ActivityStepType.TARGET_VALUE_STEP);
    // Priors, positive value and cost matrix use are set only for classification. A regression
    // test leaves them unset.
    if (tvs != null && tvs.getTargetValuesDataSource() != null &&
        ActivityType.isClassificationActivity(buildType))
    {
      TargetValueDataSource tvds = tvs.getTargetValuesDataSource();
      activity.setTargetPriors(tvds.getTargetPriorCnt());
      activity.setBuildPriors(tvds.getTargetPriorPct());
      // A non-binary target passes null instead of the selected value.
      activity.setTargetValue(tvs.getBinaryClassIndicator() ? tvs.getSelectedTargetValue() : null);
      activity.setUseTestCostMatrix(tvs.getWeightedScoreIndicator());
    }
    Connection conn = getConnection();
    // A uniquely named cost matrix table in the user's schema is always assigned, even when
    // setUseTestCostMatrix was not set to true.
    activity.setCurTestCostMatrix(new Table(DM4JConnectionManager.getUser(),
                                            ValidationUtil.createUniqueTableName("DM4J$CT", conn, "")));

    if (activity.getTextColumn() != null)
    {
      activity.addTextStep();
    }
    activity.initDefaults();
    return activity;
  }

  /**
   * For any other model type this returns null, and the test activity then gets no target.
   */
  private static String getTargetAttributeName(MiningObject model)
  {
    if (model instanceof ClassificationModel)
      return ((ClassificationModel)model).getTargetAttributeName();
    if (model instanceof RegressionModel)
      return ((RegressionModel)model).getTargetAttributeName();
    return null;
  }

  /**
   * Creates the test activity, makes its input views and stores it behind a progress bar, then
   * starts it when asked.
   */
  public void construct() throws Exception
  {
    AbstractApplyActivity activity = createActivity();
    AbstractActivity build =
      ((ChooseBuildActivityState)getStep(ActivityStepType.ACTIVITY_STEP)).getBuildActivity();
    FinishState fs = (FinishState)getStep(ActivityStepType.FINISH_STEP);
    // The build activity is passed only when the activity's source is an activity.
    ApplyActivityWizardState.runCreation(activity, activity.getSourceIsActivity() ? build : null);
    m_activity = activity;
    // With no finish step, the activity is always started.
    if (fs == null || fs.isRunNow())
    {
      ActivityTaskManager.getInstance().start(activity);
    }
  }
}
