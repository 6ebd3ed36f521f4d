package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractMiningStep;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The target value step of a classification apply: besides the target values it tells which
 * cost matrix the apply scores with, if any. Launched from the activity guide, the matrix is the
 * one the activity named in the apply step options created.
 */
public class ApplyCostMatrixState extends ApplyTargetValueState
{
  /**
   * Null means the apply scores with no cost matrix. Among this class's load hooks, only loadNew
   * sets it.
   */
  private String m_costMatrixName;

  public ApplyCostMatrixState(WizardState wizardState, String description, StepType type)
  {
    super(wizardState, description, type);
  }

  /**
   * The apply builder takes only the cost matrix from this step; the target values, which the
   * apply data need not hold, stay unread.
   */
  protected void loadNew() throws Exception
  {
    m_costMatrixName = findActivityCostMatrix();
  }

  /**
   * @return the name of the cost matrix created by the activity the apply step options name, or
   * null
   */
  private String findActivityCostMatrix() throws Exception
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    // Any missing link yields null rather than an exception: no context, another launch point,
    // other options, no activity name, or no stored activity.
    if (bc == null || !LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()) ||
        !(bc.getOptions() instanceof ClassificationApplyStepOptions))
    {
      return null;
    }
    String activityName = ((ClassificationApplyStepOptions)bc.getOptions()).getCurCostMatrixActivity();
    if (activityName == null || activityName.length() == 0)
    {
      return null;
    }
    AbstractActivity activity = AbstractActivity.restore(activityName);
    if (activity == null)
    {
      return null;
    }
    Vector steps = activity.getSteps();
    // The first mining step with an output cost matrix wins, and later steps are not examined.
    for (int i = 0; i < steps.size(); i++)
    {
      AbstractStep step = (AbstractStep)steps.elementAt(i);
      if (step instanceof AbstractMiningStep && ((AbstractMiningStep)step).getOutputCostMatrix() != null)
      {
        return ((AbstractMiningStep)step).getOutputCostMatrix().getName();
      }
    }
    return null;
  }

  /**
   * @return the name of the cost matrix to score with, or null for none
   */
  public String getCostMatrixName()
  {
    return m_costMatrixName;
  }

  public void setCostMatrixName(String costMatrixName)
  {
    m_costMatrixName = costMatrixName;
  }
}
