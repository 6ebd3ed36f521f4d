package oracle.dmt.dm4j.wizard.state.minings;

import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * A step state of a mining wizard. It loads and refreshes itself in one of two ways: from the
 * mining object being rebuilt when the wizard is old, from defaults when it is new.
 */
public abstract class WizardStepState extends oracle.dmt.dm4j.wizard.state.WizardStepState
{
  public WizardStepState(WizardState wizardState, String name, StepType type)
  {
    super(wizardState, name, type);
  }

  /**
   * @return the mining wizard state the step belongs to
   */
  public WizardState getparentWizardState()
  {
    return (WizardState)super.getparentWizardState();
  }

  private boolean isOldWizard()
  {
    // A step with no parent wizard counts as new and loads its defaults.
    return getparentWizardState() != null && getparentWizardState().isOld();
  }

  public void load() throws Exception
  {
    if (isOldWizard())
    {
      loadOld();
    }
    else
    {
      loadNew();
    }
  }

  public void refresh() throws Exception
  {
    if (isOldWizard())
    {
      refreshOld();
    }
    else
    {
      refreshNew();
    }
  }

  /**
   * Loads the step from the mining object being rebuilt.
   */
  protected abstract void loadOld() throws Exception;

  /**
   * Loads the step with its defaults for a new mining object.
   */
  protected abstract void loadNew() throws Exception;

  /**
   * By default a refresh is a full reload; subclasses may override either refresh without changing
   * load.
   */
  protected void refreshOld() throws Exception
  {
    loadOld();
  }

  protected void refreshNew() throws Exception
  {
    loadNew();
  }
}
