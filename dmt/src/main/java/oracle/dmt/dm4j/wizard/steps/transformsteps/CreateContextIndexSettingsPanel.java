package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;

/** 
 Panel for the CTX Index name 
 */
public class CreateContextIndexSettingsPanel extends GriddedPanel
{
  // Local variables
  CreateContextIndexFinishState m_state;
  /**
   * Holds the name read from the state before editing, used to restore it on cancel.
   */
  DM4JDialog        m_parentDialog;
  String            m_indexName;

  // Swing variables
  GridBagLayout gridBagLayout     = new GridBagLayout( );
  MultiLineLabel mlblStepDescription = new MultiLineLabel( );
  MultiLineLabel mlblFormatHint = new MultiLineLabel( );
  JLabel  lblIndexName  = new JLabel( );
  JTextField txtIndexName = new UpperCaseTextField( );
  JLabel lblFiller = new JLabel( );

  //---------------------------------------------------------------------------
  /** The Create Context Index settings panel constructor
      @param parentDialog the parent dialog of the step
      @param state the state to display
      @exception Exception if something goes wrong */
  public CreateContextIndexSettingsPanel(DM4JDialog parentDialog, CreateContextIndexFinishState state) throws Exception 
  {
    try 
    {
      m_parentDialog = parentDialog;
      m_state        = state;

      // Build the GUI
      txtIndexName = new JTextField( );
      // Builds the layout after both fields are set, because jbInit registers a listener on
      // m_parentDialog and reads m_state at once; a null dialog or state fails here.
      jbInit( );
    }
    catch ( Exception e ) 
    {
      throw e;
    }
  }

  //---------------------------------------------------------------------------
  /** The UI constructor
    * @exception Exception when something goes wrong */
  private void jbInit() throws Exception 
  {
    int row = 0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("INDEX_SETTINGS_DESCRIPTION"));
    //Specify Word wrap setting for this to work properly.
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper( ));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    // The description takes the full width of both columns, so the label and field row below
    // starts at column 0.
    addFilledComponent(mlblStepDescription, TOP_DESC, row++, 0, 2, 1, 1);

    // Index name field
    lblIndexName.setText(ResourceUtilities.getUILabel("INDEX_SETTINGS_INDEX_NAME"));
    lblIndexName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("INDEX_SETTINGS_INDEX_NAME"));
    lblIndexName.setLabelFor(txtIndexName);
    addComponent(lblIndexName, COL1_LABEL, row,0);
    addFilledComponent(txtIndexName, COL_VALUE, row++,1);

    // Filler
    addFilledComponent(lblFiller, COL1_LABEL, row++, 0, 2, 2, 1);

    // Only the text field gets a preferred size of 260 by 20; the labels keep their own sizes.
    setPreferredSize(new JComponent[]{txtIndexName}, 260, 20);
    addOKHelpCancelListeners( );

    // Load the values from the state machine
    savePriorState( );
    // loadState calls savePriorState again itself, so the call above is repeated; the snapshot
    // holds the state's name as it was before the user edits anything.
    loadState( );
  }

  //---------------------------------------------------------------------------
  /** Load this instance with the values from the state machine. */
  protected void loadState( ) 
  {
    // Save all of the previous settings
    savePriorState( );

    // Set the screen fields with the state values.
    txtIndexName.setText(m_state.getIndexName( ));
  }

  //---------------------------------------------------------------------------
  /** Save the prior state in case the transaction is cancelled. */
  protected void savePriorState( ) 
  {
    // Save all of the previous settings
    m_indexName = m_state.getIndexName( );
  }

  //-----------------------------------------------------------------------
  /** Restore the saved state in case of cancel. */
  protected void restorePriorState( ) 
  {
    // Restore all of the previous settings
    m_state.setIndexName(m_indexName);
  }

  //-----------------------------------------------------------------------
  /** Process the user's input copying it into the state. */
  protected void processUserInput( ) 
  {
    // Copies the field text into the state as typed; validation runs afterwards on the state, not
    // on the field.
    m_state.setIndexName(txtIndexName.getText());
  }

  //-----------------------------------------------------------------------
  /** Register the dialog to watch for dialog action. */
  protected void addOKHelpCancelListeners( ) 
  {
    // Add this panel as a listener to the dialog's buttons.
    m_parentDialog.addActionListener(
      // Create an anonymous ActionListener for the dialog. 
      new ActionListener( ) 
        {
          // The event handler.
          public void actionPerformed(ActionEvent e) 
            { m_parentDialog_actionPerformed(e); }
      });
  }

  //---------------------------------------------------------------------------
  /** Handle dialog button events.
      @param e the dialog buttonpress event */
  protected void m_parentDialog_actionPerformed(ActionEvent e) 
  {
    // Buttons other than "ok" and "cancel" fall through with no effect, so a help press leaves the
    // state untouched.
    String command = e.getActionCommand( );

    // If the command is OK then drop into this block (the command strings are compared by reference).
    if (command == "ok") 
    {
      // Any exception from copying or validating aborts the whole parent wizard rather than this
      // dialog alone.
      try {
        // Process the input.
        processUserInput( );

        // Validate the input
        DialogUtilities.displayValidations(m_state.validateIndexName( ), (DM4JEvent)e, m_parentDialog);
      }
      catch ( Exception ex )  { m_state.getparentWizardState( ).doAbortCancel(ex); }
    }
    else 
    {
      // Cancel puts back the name captured by savePriorState, undoing anything copied into the
      // state by an earlier OK in the same dialog session.
      if (command == "cancel") 
      {
        // Restore the prior state;
        restorePriorState( );
      }
    }
  }
}
