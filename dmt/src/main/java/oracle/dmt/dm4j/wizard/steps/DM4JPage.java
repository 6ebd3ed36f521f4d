package oracle.dmt.dm4j.wizard.steps;

import java.util.Vector;

import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * A page of a wizard: it shows the panel (DM4JStep) of one step and knows the step's type and
 * state.
 */
public class DM4JPage extends WizardPage
{
  protected WizardState     m_parentWizardState;
  protected WizardStepState m_wizardStepState;
  protected DM4JStep        m_stepPanel;
  private StepType          m_stepType;

  public DM4JPage(WizardState parentWizardState)
  {
    m_parentWizardState = parentWizardState;
  }

  /**
   * A page for a step whose state the wizard state already holds.
   *
   * @param labelKey key of the step's label
   */
  public DM4JPage(WizardState parentWizardState, StepType stepType, String labelKey,
                  WizardStepState stepState, DM4JStep stepPanel)
  {
    // The label is looked up through the resources by its key, and the image is the wizard
    // state's.
    this(parentWizardState);
    setStepType(stepType);
    setLabel(ResourceUtilities.getUILabel(labelKey));
    setImage(parentWizardState.getImage());
    m_stepPanel = stepPanel;
    setWizardStepState(stepState);
    if (stepPanel != null)
    {
      // The panel becomes the page's content and hears the wizard's validate event, so its
      // wizardValidatePage runs validateStep.
      setInteractiveArea(stepPanel);
      addWizardValidateListener(stepPanel);
    }
  }

  public WizardState getparentWizardState()
  {
    return m_parentWizardState;
  }

  public void setStepType(StepType stepType)
  {
    m_stepType = stepType;
  }

  public StepType getStepType()
  {
    return m_stepType;
  }

  public void setWizardStepState(WizardStepState stepState)
  {
    m_wizardStepState = stepState;
  }

  public WizardStepState getWizardStepState()
  {
    return m_wizardStepState;
  }

  public DM4JStep getDM4JStep()
  {
    return m_stepPanel;
  }

  /**
   * Loads the step state when it is not loaded yet (or refreshes it when it was made
   * inconsistent) and shows it in the panel.
   */
  public void load() throws Exception
  {
    if (m_wizardStepState != null)
    {
      m_wizardStepState.loadStep();
    }
    if (m_stepPanel != null)
    {
      m_stepPanel.showStep();
    }
  }

  /**
   * Reads the step state again, after an earlier step changed what it depends on.
   */
  public void refresh() throws Exception
  {
    // A step that was never loaded has nothing to read again; it is loaded in full when its page
    // is shown. The panel is refreshed either way.
    if (m_wizardStepState != null &&
        m_wizardStepState.getState() != StepStateType.UNLOADED)
    {
      m_wizardStepState.refresh();
    }
    if (m_stepPanel != null)
    {
      m_stepPanel.refreshFromCurrent();
    }
  }

  /**
   * Marks the step as made inconsistent by a change in an earlier step, so it is read again when
   * its page is shown next.
   */
  public void resynch()
  {
    // An UNLOADED step stays UNLOADED, since it is loaded in full anyway when first shown.
    if (m_wizardStepState != null &&
        m_wizardStepState.getState() != StepStateType.UNLOADED)
    {
      m_wizardStepState.setState(StepStateType.INCONSISTENT);
    }
  }

  /**
   * @return true when the user may go on from this page
   */
  public boolean validatePage() throws Exception
  {
    // With a panel, the panel's validateStep does all the work and the state is not validated
    // again below.
    if (m_stepPanel != null)
      return m_stepPanel.validateStep();
    if (m_wizardStepState == null)
      return true;
    // a step without a panel of its own is validated here (a data usage step builds its models)
    Vector messages = new Vector();
    m_wizardStepState.validate(messages);
    // postValidate runs only when validate found no errors.
    boolean proceed = !ValidationUtil.validationsContainsErrors(messages) &&
                      m_wizardStepState.postValidate(messages);
    // The messages are shown even when proceed is false, because the display call comes first.
    return DialogUtilities.displayValidations(messages, null, m_parentWizardState.getDialog()) && proceed;
  }

  /**
   * Navigation is always allowed here; leaving the page is decided by validatePage.
   */
  public boolean getCanAdvance()
  {
    return true;
  }

  public boolean getCanGoBack()
  {
    return true;
  }
}
