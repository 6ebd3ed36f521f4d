package oracle.dmt.dm4j.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The data behind one step (page) of a wizard. The wizard loads it before its page is first
 * shown, refreshes it when another step made it inconsistent, and validates it before the user
 * may leave its page.
 */
public abstract class WizardStepState
{
  protected WizardState   m_parentWizardState;
  protected String        m_stepDisplayName;
  protected StepType      m_stepType;
  /**
   * A new step starts unloaded, so the first loadStep asks preload and then loads it.
   */
  protected StepStateType m_state = StepStateType.UNLOADED;
  /**
   * Set by setState on DIRTY or INCONSISTENT and cleared only through setChanged; moving to any
   * other state leaves it as it was.
   */
  private boolean         m_changed = false;

  public WizardStepState(WizardState parentWizardState, String stepDisplayName, StepType stepType)
  {
    m_parentWizardState = parentWizardState;
    m_stepDisplayName = stepDisplayName;
    m_stepType = stepType;
  }

  public WizardState getparentWizardState()
  {
    return m_parentWizardState;
  }

  public StepType getStepType()
  {
    return m_stepType;
  }

  public String getStepDisplayName()
  {
    return m_stepDisplayName;
  }

  public StepStateType getState()
  {
    return m_state;
  }

  public void setState(StepStateType state)
  {
    m_state = state;
    if (state == StepStateType.DIRTY || state == StepStateType.INCONSISTENT)
    {
      m_changed = true;
    }
  }

  /**
   * @return true when the step was changed (or made inconsistent) since it last validated
   */
  boolean isChanged()
  {
    return m_changed;
  }

  void setChanged(boolean changed)
  {
    m_changed = changed;
  }

  /**
   * Reads the step's data and defaults.
   */
  public abstract void load() throws Exception;

  /**
   * Reads the step's data again after another step has changed what it depends on; by default it
   * loads again.
   */
  public void refresh() throws Exception
  {
    load();
  }

  /**
   * Checks the step's data; adds a StateValidation to messages for each problem found.
   */
  public abstract void validate(Vector messages) throws Exception;

  /**
   * Runs after a validation without errors, before the wizard leaves the step; false keeps the
   * wizard on the step.
   */
  public boolean postValidate(Vector messages) throws Exception
  {
    return true;
  }

  /**
   * Asked before the step is loaded; false leaves the step unloaded.
   */
  public boolean preload() throws Exception
  {
    return true;
  }

  /**
   * Loads the step when it is not loaded yet, or refreshes it when it was made inconsistent.
   */
  public void loadStep() throws Exception
  {
    // Any other state leaves the step untouched. A false preload keeps it UNLOADED, so the next
    // loadStep asks again.
    if (m_state == StepStateType.UNLOADED)
    {
      if (preload())
      {
        load();
        // load may set a state of its own, such as DIRTY; only a step still UNLOADED is moved to
        // LOADED.
        if (m_state == StepStateType.UNLOADED)
        {
          m_state = StepStateType.LOADED;
        }
      }
    }
    else if (m_state == StepStateType.INCONSISTENT)
    {
      refresh();
      // Likewise a refresh that set another state keeps it; otherwise the step becomes LOADED.
      if (m_state == StepStateType.INCONSISTENT)
      {
        m_state = StepStateType.LOADED;
      }
    }
  }

  /**
   * Called when the wizard is cancelled, so the step can stop what it started.
   */
  public void abortCleanUp()
  {
  }

  /**
   * Called when the wizard has finished, so the step can release what it holds.
   */
  public void finishCleanUp()
  {
  }
}
