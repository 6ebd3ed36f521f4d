package oracle.dmt.dm4j.wizard.state;

import java.awt.Image;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.director.DM4JDirectorInterface;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * The state of a whole wizard: the context it was launched from, its database connection, the
 * states of its steps (kept by step type), the wizard and dialog that show them, and the director
 * that does the work once the user finishes.
 */
public abstract class WizardState
{
  /** The message of an exception that only tells that the user cancelled. */
  public static final String USER_CANCEL = "USER_CANCEL";

  protected BrowserContext        m_browserContext;
  protected Connection            m_connection;
  protected DM4JDirectorInterface m_director;

  /**
   * m_steps finds a step state by type; m_stepKeys keeps the order the steps were added in, which
   * the Hashtable does not. Both must hold the same types.
   */
  private Hashtable        m_steps = new Hashtable();
  private Vector           m_stepKeys = new Vector();
  private BaseWizard       m_wizard;
  private JDialog          m_dialog;
  private Image            m_image;
  private boolean          m_displayUI = true;
  private boolean          m_wizardFinished = false;
  private boolean          m_aborted = false;
  private Vector           m_validations;

  public WizardState(BrowserContext browserContext, Connection connection)
  {
    m_browserContext = browserContext;
    m_connection = connection;
  }

  public BrowserContext getBrowserContext()
  {
    return m_browserContext;
  }

  /**
   * @return the database connection the wizard works on
   */
  public Connection getConnection()
  {
    return m_connection;
  }

  public void setConnection(Connection connection)
  {
    m_connection = connection;
  }

  //------------------------------------------------------------------------
  // Steps
  //------------------------------------------------------------------------

  public void addStep(StepType stepType, WizardStepState stepState)
  {
    // Adding a type again replaces its state but keeps its first place in the order.
    m_steps.put(stepType, stepState);
    if (!m_stepKeys.contains(stepType))
    {
      m_stepKeys.addElement(stepType);
    }
  }

  public WizardStepState getStep(StepType stepType)
  {
    // Hashtable.get throws NullPointerException on a null key.
    if (stepType == null)
    {
      return null;
    }
    return (WizardStepState)m_steps.get(stepType);
  }

  public void removeStep(StepType stepType)
  {
    m_steps.remove(stepType);
    // Removed from both collections to keep them holding the same types.
    m_stepKeys.removeElement(stepType);
  }

  /**
   * @return the types of the steps, in the order the steps were added (the order of the pages)
   */
  public Vector getStepKeys()
  {
    // A copy, so callers cannot change the page order.
    return new Vector(m_stepKeys);
  }

  /**
   * Puts the step into the state, as when a change in another step makes it inconsistent.
   */
  protected void setStepState(WizardStepState stepState, StepStateType state)
  {
    if (stepState != null)
    {
      stepState.setState(state);
    }
  }

  /**
   * Marks the steps after the step of stepType whose content depends on it, so that they are
   * read again when shown next. The steps of a wizard depend on none of the others unless its
   * state says otherwise.
   */
  protected void invalidateFurtherSteps(StepType stepType) throws Exception
  {
  }

  /**
   * Called by the wizard dialog once a step validated: a step that the user changed since it
   * last validated makes the steps after it that depend on it inconsistent.
   */
  public void stepValidated(WizardStepState stepState) throws Exception
  {
    // Only a step changed since its last validation invalidates later steps. The flag is cleared
    // first, so validating it again without a change does nothing more.
    if (stepState != null && stepState.isChanged())
    {
      stepState.setChanged(false);
      invalidateFurtherSteps(stepState.getStepType());
    }
  }

  //------------------------------------------------------------------------
  // Wizard and dialog
  //------------------------------------------------------------------------

  public BaseWizard getWizard()
  {
    return m_wizard;
  }

  public void setWizard(BaseWizard wizard)
  {
    m_wizard = wizard;
  }

  /**
   * @return the wizard dialog, the owner of the dialogs a step opens
   */
  public JDialog getDialog()
  {
    return m_dialog;
  }

  /**
   * @return the wizard dialog, or null while another dialog stands in for it
   */
  public DM4JWizardDialog getDM4JWizardDialog()
  {
    return (m_dialog instanceof DM4JWizardDialog) ? (DM4JWizardDialog)m_dialog : null;
  }

  public void setDialog(JDialog dialog)
  {
    m_dialog = dialog;
  }

  public Image getImage()
  {
    return m_image;
  }

  public void setImage(Image image)
  {
    m_image = image;
  }

  /**
   * @return false when the wizard runs its steps without showing them, as it does for a step of
   * an activity
   */
  public boolean getDisplayUI()
  {
    return m_displayUI;
  }

  public void setDisplayUI(boolean displayUI)
  {
    m_displayUI = displayUI;
  }

  //------------------------------------------------------------------------
  // Outcome
  //------------------------------------------------------------------------

  public boolean isWizardFinished()
  {
    return m_wizardFinished;
  }

  public void setWizardFinished(boolean finished)
  {
    m_wizardFinished = finished;
  }

  /**
   * Marks the wizard as finished, once its work is done.
   */
  public void setWizardFinished()
  {
    setWizardFinished(true);
  }

  /**
   * @return true once the wizard was aborted by doAbortCancel
   */
  public boolean isAborted()
  {
    return m_aborted;
  }

  /**
   * The validations of the run: those of the launching context when it keeps some (an activity
   * step hands its own list in), otherwise the wizard's own list.
   */
  public Vector getValidations()
  {
    // Looked up on each call: while the context has a list, entries go there, and the wizard's own
    // list is created only when none is found.
    if (m_browserContext != null && m_browserContext.getValidations() != null)
    {
      return m_browserContext.getValidations();
    }
    if (m_validations == null)
    {
      m_validations = new Vector();
    }
    return m_validations;
  }

  /**
   * Runs the work of the wizard once all its steps are validated: by default its director.
   */
  public void construct() throws Exception
  {
    // Without a director there is nothing to construct and no error.
    if (m_director != null)
    {
      m_director.construct();
    }
  }

  /**
   * Stops the wizard after a failure. A failure is recorded in the validations and shown to the
   * user when the wizard shows its pages; an exception that only tells of the user cancelling is
   * not. The wizard dialog is closed, unfinished.
   */
  public void doAbortCancel(Exception ex)
  {
    // Set first, so the wizard counts as aborted and unfinished even if setWizardFinished was
    // called before.
    m_aborted = true;
    m_wizardFinished = false;
    // Matched on the whole message. A null exception records nothing and only closes the dialog.
    boolean userCancel = (ex != null && USER_CANCEL.equals(ex.getMessage()));
    if (ex != null && !userCancel)
    {
      getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, ex));
      if (m_displayUI)
      {
        // Before the wizard dialog is set, the error dialog is owned by the main browser frame.
        DialogUtilities.createSystemErrorDialog(m_dialog != null ? (java.awt.Component)m_dialog
                                                : (java.awt.Component)BrowserFrame.getMainFrame(), ex);
      }
      else
      {
        // Without pages shown no dialog is opened; the failure stays in the validations above and
        // the trace goes to standard error.
        ex.printStackTrace();
      }
    }
    // Only a DM4JWizardDialog is closed; any other dialog set on the state is left open.
    if (getDM4JWizardDialog() != null)
    {
      getDM4JWizardDialog().closeWizard(false);
    }
  }
}
