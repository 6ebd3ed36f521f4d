package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

/**
 * Base of the dialog panels naming the tables a transformation keeps besides its output. The
 * constructor reads the model of the subclass (initModel) and lays the panel out (jbInit); OK of
 * the dialog goes to m_parentDialog_actionPerformed once addOKHelpCancelListeners was called.
 */
public abstract class TransformsTableNamesPanel extends GriddedPanel
{
  protected DM4JDialog     m_parentDialog;
  protected FinishState    m_state;
  protected GridBagLayout  gridBagLayout = new GridBagLayout();
  protected MultiLineLabel mlblStepDescription = new MultiLineLabel();
  protected JLabel         lblFiller = new JLabel();

  public TransformsTableNamesPanel(DM4JDialog parentDialog, FinishState state) throws Exception
  {
    super();
    m_parentDialog = parentDialog;
    m_state = state;
    // initModel runs inside this constructor, before the field initializers of the subclass. A
    // subclass field with an initializer is reset after initModel returns, so a value set there is
    // lost.
    initModel();
    jbInit();
  }

  /**
   * Reads what the table names belong to from the wizard; runs before jbInit.
   */
  public abstract void initModel();

  protected abstract void jbInit() throws Exception;

  /**
   * Shows the current table names.
   */
  protected abstract void loadState() throws Exception;

  protected abstract void m_parentDialog_actionPerformed(ActionEvent e);

  /**
   * Checks the entered names; adds a StateValidation to validations for each problem found.
   */
  protected abstract void processUserInput(Vector validations) throws Exception;

  /**
   * The constructor adds no listener; OK reaches m_parentDialog_actionPerformed only after this
   * call. Each call adds another listener, so calling twice handles every action twice.
   */
  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_parentDialog_actionPerformed(e);
      }
    });
  }

  /**
   * The name of a table to create must be given, fit in 30 bytes, hold no double quote, not be
   * ROWID and not name an existing object.
   */
  protected void validateTableName(String name, Vector validations) throws Exception
  {
    // Problems are appended to validations, not thrown. The wizard connection is used to check for
    // existing objects with the same name.
    ViewNameState.validateObjectName(validations, name, ResourceUtilities.getUILabel("NAME"),
                                     m_state.getparentWizardState().getConnection(),
                                     NameStateError.VIEW_NAME_EMPTY,
                                     NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                     NameStateError.VIEW_NAME_GREATER_30BYTES,
                                     NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES,
                                     NameStateError.VIEW_NAME_EQUALS_ROWID,
                                     NameStateError.VIEW_NAME_DUPLICATE);
  }
}
