package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * State of the finish step of the activity wizards: whether the new activity runs at once and,
 * for a build activity, the activity whose step settings the user changed in the advanced
 * settings.
 */
public class FinishState extends WizardStepState
{
  private boolean m_runNow = true;
  private boolean m_settingsChanged = false;
  private AbstractActivity m_activity = null;

  public FinishState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  public boolean isRunNow()
  {
    return m_runNow;
  }

  public void setRunNow(boolean runNow)
  {
    m_runNow = runNow;
  }

  public boolean isSettingsChanged()
  {
    return m_settingsChanged;
  }

  public void setSettingsChanged(boolean changed)
  {
    m_settingsChanged = changed;
  }

  /**
   * The activity the wizard is about to create, made from the earlier steps the first time it is
   * asked for; only a build activity wizard makes one here.
   */
  public AbstractActivity getActivity() throws Exception
  {
    if (m_activity == null && getparentWizardState() instanceof BuildActivityWizardState)
    {
      m_activity = ((BuildActivityWizardState)getparentWizardState()).createActivity();
    }
    return m_activity;
  }

  /**
   * The earlier steps may have changed: the activity made from them, and settings changed on it,
   * are dropped.
   */
  public void load() throws Exception
  {
    m_activity = null;
    m_settingsChanged = false;
    setState(StepStateType.LOADED);
  }

  public void validate(Vector validations) throws Exception
  {
    setState(StepStateType.VALIDATED);
  }
}
