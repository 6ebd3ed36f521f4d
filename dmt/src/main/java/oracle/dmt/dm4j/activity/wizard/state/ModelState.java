package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ModelStateError;

/**
 * State of the step of the build activity wizard that chooses the mining function and algorithm,
 * kept as the type of the activity to build. The type decides which later pages the wizard shows.
 */
public class ModelState extends WizardStepState
{
  private ActivityType m_activityType = null;

  public ModelState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  public ActivityType getActivityType()
  {
    return m_activityType;
  }

  /**
   * A different type makes a validated step dirty.
   */
  public void setActivityType(ActivityType type)
  {
    if (type != m_activityType)
    {
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_activityType = type;
    }
  }

  public void load() throws Exception
  {
    setState(StepStateType.LOADED);
  }

  public void validate(Vector validations) throws Exception
  {
    if (m_activityType == null)
    {
      validations.add(new StateValidation(ModelStateError.MODEL_EMPTY));
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * Shows the pages that the chosen type uses and hides the others.
   */
  public boolean postValidate(Vector validations) throws Exception
  {
    if (getparentWizardState().getWizard() instanceof BuildActivityWizard)
    {
      ((BuildActivityWizard)getparentWizardState().getWizard()).showPagesFor(m_activityType);
    }
    return true;
  }
}
