package oracle.dmt.dm4j.activity.wizard.state;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.validation.ApplyCostMatrixStateError;
import oracle.dmt.dm4j.activity.wizard.validation.ApplyCostMatrixStateWarning;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State of the cost matrix step of the classification apply activity wizard: the cost matrix
 * applied comes from the build activity of the model, from one of the test activities of the
 * model, or from none.
 */
public class ApplyCostMatrixState extends WizardStepState
{
  /**
   * The three values of m_choice. Exactly one source of the cost matrix is chosen at a time.
   */
  private static final int NONE = 0;
  private static final int BUILD = 1;
  private static final int TEST = 2;

  private int m_choice = NONE;
  private String m_buildActivity = null;
  private Vector m_testActivities = new Vector();
  private String m_selectedTestActivity = null;
  private String m_loadedModel = null;

  public ApplyCostMatrixState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  private ChooseBuildActivityState getSourceState()
  {
    return (ChooseBuildActivityState)getparentWizardState().getStep(ActivityStepType.ACTIVITY_STEP);
  }

  /**
   * Reads the build and test activities of the chosen model once per model.
   */
  private void loadActivities()
  {
    String model = getSourceState().getMiningModelName();
    // The read is cached per model name. A null model, or the same model again, keeps the lists
    // read before, even if the source activity changed.
    if (model == null || model.equals(m_loadedModel))
      return;
    // Recorded before reading, so a failed read is not retried for this model. Lists then keep
    // whatever they held.
    m_loadedModel = model;
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      DMEMetadata dme = DMEMetadata.getInstance();
      if (getSourceState().getSourceIsActivity())
        m_buildActivity = getSourceState().getBuildActivityName();
      else
        m_buildActivity = dme.getBuildActivityNameForModel(conn, model);
      Vector tests = dme.getTestActivityNameForModel(conn, model);
      // Null is stored as an empty list so the isEmpty checks never fail.
      m_testActivities = (tests == null) ? new Vector() : tests;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (Exception e) {}
    }
    // The first test activity is preselected only while none is chosen. A choice made for an
    // earlier model is kept.
    if (m_selectedTestActivity == null && !m_testActivities.isEmpty())
      m_selectedTestActivity = (String)m_testActivities.firstElement();
  }

  /**
   * The step is shown only when there is a cost matrix to choose.
   */
  public boolean showCostMatrixStep()
  {
    loadActivities();
    return isBuildActivityAllowed() || isTestActivityAllowed();
  }

  public String getSelectedBuildActivity()
  {
    loadActivities();
    return m_buildActivity;
  }

  public Vector getTestActivities()
  {
    loadActivities();
    return m_testActivities;
  }

  public String getSelectedTestActivity()
  {
    return m_selectedTestActivity;
  }

  public void setSelectedTestActivity(String name)
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
    m_selectedTestActivity = name;
  }

  public boolean isBuildActivityAllowed()
  {
    loadActivities();
    return m_buildActivity != null;
  }

  public boolean isTestActivityAllowed()
  {
    loadActivities();
    return !m_testActivities.isEmpty();
  }

  /**
   * Only a model chosen without its build activity may be applied without a cost matrix.
   */
  public boolean isNoneActivityAllowed()
  {
    return !getSourceState().getSourceIsActivity();
  }

  private void setChoice(int choice, boolean use)
  {
    // Passing false never changes the choice; only a newly selected option counts. Choosing the
    // current option again does not make the step DIRTY.
    if (use && m_choice != choice)
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_choice = choice;
    }
  }

  public void setUseBuildActivity(boolean use)
  {
    setChoice(BUILD, use);
  }

  public void setUseTestActivity(boolean use)
  {
    setChoice(TEST, use);
  }

  public void setUseNoneActivity(boolean use)
  {
    setChoice(NONE, use);
  }

  public boolean useBuildActivity()
  {
    return m_choice == BUILD;
  }

  public boolean useTestActivity()
  {
    return m_choice == TEST;
  }

  public boolean useNoneActivity()
  {
    return m_choice == NONE;
  }

  /**
   * The activity whose cost matrix is applied, or null for none.
   */
  public String getCostMatrixActivity()
  {
    if (useBuildActivity())
      return m_buildActivity;
    if (useTestActivity())
      return m_selectedTestActivity;
    return null;
  }

  /**
   * Defaults to the build activity's cost matrix when there is one, else to none.
   */
  public void load() throws Exception
  {
    loadActivities();
    // Build is preferred. Test is the default only when it is the sole option: an activity source
    // with test activities and no build activity. A model with no build activity defaults to none.
    if (isBuildActivityAllowed())
      m_choice = BUILD;
    else if (isNoneActivityAllowed() || !isTestActivityAllowed())
      m_choice = NONE;
    else
      m_choice = TEST;
    setState(StepStateType.LOADED);
  }

  /**
   * A test activity must be chosen, and it warns when its test metrics are not computed yet.
   */
  public void validate(Vector validations) throws Exception
  {
    if (useTestActivity())
    {
      if (m_selectedTestActivity == null)
      {
        validations.add(new StateValidation(ApplyCostMatrixStateError.TEST_METRIC_NOT_SELECTED));
      }
      else
      {
        try
        {
          // The test activity is restored to look at its metric step. A failed restore is only a
          // warning, so validation can still pass.
          AbstractActivity test = AbstractActivity.restore(m_selectedTestActivity);
          TestMetricStep step = test.findTestMetricStep();
          if (step == null || !step.getIsComplete())
            validations.add(new StateValidation(ApplyCostMatrixStateWarning.TEST_METRIC_NOT_COMPLETED));
        }
        catch (Exception e)
        {
          validations.add(new StateValidation(ApplyCostMatrixStateWarning.TEST_METRIC_NOT_COMPLETED));
        }
      }
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }
}
