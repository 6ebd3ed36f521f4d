package oracle.dmt.dm4j.wizard.steps;

import java.util.Vector;

import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * The panel of a wizard step: it shows the data of its step state and writes the user's input
 * back into it. The wizard calls init when the panel is first shown, reinit when it is shown
 * again, and validateStep before the user leaves it.
 */
public class DM4JStep extends GriddedPanel implements WizardValidateListener
{
  protected WizardStepState m_state;
  protected WizardState     m_wizardState;
  private boolean           m_initialized = false;

  public DM4JStep(WizardStepState stepState)
  {
    // A null step state gives a step with no wizard state.
    this(stepState == null ? null : stepState.getparentWizardState(), stepState);
  }

  public DM4JStep(WizardState wizardState, WizardStepState stepState)
  {
    m_wizardState = wizardState;
    m_state = stepState;
  }

  public WizardState getparentWizardState()
  {
    return m_wizardState;
  }

  public WizardStepState getWizardStepState()
  {
    return m_state;
  }

  /**
   * Fills the panel from its step state when it is first shown.
   */
  public void init() throws Exception
  {
  }

  /**
   * Fills the panel again from its step state when it is shown again.
   */
  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Empties the panel's fields.
   */
  public void clear() throws Exception
  {
  }

  /**
   * Writes what the user entered into the step state.
   */
  protected void processUserInput()
  {
  }

  /**
   * Moves the focus to the field of the first validation error.
   */
  protected void focusOnErrorField(Vector errors)
  {
  }

  /**
   * Fills the panel again from its step state, after the step state was read again.
   */
  public void refresh() throws Exception
  {
    reinit();
  }

  /**
   * Shows the current content of the step state.
   */
  public void refreshFromCurrent()
  {
    try
    {
      // A failure while refreshing aborts the wizard through doAbortCancel. With no wizard state,
      // it is dropped.
      refresh();
    }
    catch (Exception ex)
    {
      if (m_wizardState != null)
      {
        m_wizardState.doAbortCancel(ex);
      }
    }
  }

  /**
   * Fills the panel from its step state.
   */
  public void load() throws Exception
  {
    // The flag is set before init, so a later showStep calls reinit, even if this init threw.
    m_initialized = true;
    init();
  }

  /**
   * Shows the panel: init the first time, reinit after.
   */
  public void showStep() throws Exception
  {
    if (!m_initialized)
    {
      // The flag is set before init, so if init throws, the next showStep runs reinit, not init.
      m_initialized = true;
      init();
    }
    else
    {
      reinit();
    }
  }

  /**
   * Takes the user's input, validates the step state and shows what the validation found.
   *
   * @return true when the user may leave the step
   */
  public boolean validateStep() throws Exception
  {
    // The input must be written into the step state before validate reads it. This runs even when
    // there is no state.
    processUserInput();
    if (m_state == null)
    {
      return true;
    }
    // Post validation runs only after validation passed and the user went on past the warnings.
    if (!forceValidation())
    {
      return false;
    }
    boolean proceed = forcePostValidation();
    // A step that passed validation but failed post validation is set back to DIRTY, so it is not
    // taken as validated. Other states are left as they are.
    if (!proceed && m_state.getState() == StepStateType.VALIDATED)
    {
      m_state.setState(StepStateType.DIRTY);
    }
    return proceed;
  }

  /**
   * Validates the step state and shows the validations.
   *
   * @return true when the step has no error and the user goes on after its warnings
   */
  public boolean forceValidation() throws Exception
  {
    Vector messages = new Vector();
    m_state.validate(messages);
    boolean valid = displayValidations(messages, null, m_state);
    if (!valid)
    {
      focusOnErrorField(messages);
    }
    return valid;
  }

  /**
   * Runs the post validation of the step state and shows its validations.
   *
   * @return true when the wizard may leave the step
   */
  public boolean forcePostValidation() throws Exception
  {
    Vector messages = new Vector();
    boolean proceed = m_state.postValidate(messages);
    // The messages are shown even when proceed is false.
    return displayValidations(messages, null, m_state) && proceed;
  }

  /**
   * Shows the validations of the step state, when its wizard shows UI.
   *
   * @return true when there is no error and the user goes on after the warnings
   */
  protected boolean displayValidations(Vector messages, DM4JEvent event, WizardStepState state)
  {
    // The step state's own wizard is preferred. m_wizardState is used only when there is no state.
    WizardState wizardState = (state != null) ? state.getparentWizardState() : m_wizardState;
    if (wizardState != null && !wizardState.getDisplayUI())
    {
      // Without UI only errors count: warnings pass without a prompt, and errors cancel the event
      // when one is given.
      boolean valid = !ValidationUtil.validationsContainsErrors(messages);
      if (!valid && event != null)
      {
        event.cancel();
      }
      return valid;
    }
    return DialogUtilities.displayValidations(messages, event,
                                              wizardState == null ? null : wizardState.getDialog());
  }

  /**
   * Validates the step when the wizard asks its page to be validated.
   */
  public void wizardValidatePage(WizardEvent event)
  {
    try
    {
      // The result is not passed on here. An exception aborts the wizard through doAbortCancel.
      validateStep();
    }
    catch (Exception ex)
    {
      if (m_wizardState != null)
      {
        m_wizardState.doAbortCancel(ex);
      }
    }
  }
}
