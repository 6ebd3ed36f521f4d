package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;

/**
 * The settings of one mining algorithm, kept by the step state of the algorithm step. A change of
 * a setting makes a validated step DIRTY again.
 */
public abstract class AlgorithmSettingState
{
  /**
   * Null when the object is built with the no-argument constructor; getWizardStepState then
   * returns null.
   */
  protected WizardStepState m_wizardStepState;

  public AlgorithmSettingState()
  {
  }

  public AlgorithmSettingState(WizardStepState wizardStepState)
  {
    m_wizardStepState = wizardStepState;
  }

  public WizardStepState getWizardStepState()
  {
    return m_wizardStepState;
  }

  /**
   * Adds a StateValidation to validations for each invalid setting.
   */
  public abstract void validate(Vector validations) throws Exception;

  /**
   * @return the validations of the settings
   */
  public Vector validate() throws Exception
  {
    // A fresh vector on each call, so the result holds only the validations of these settings.
    Vector validations = new Vector();
    validate(validations);
    return validations;
  }

  /**
   * Sets the settings back to their defaults.
   */
  public abstract void restoreSettingsToDefault();
}
