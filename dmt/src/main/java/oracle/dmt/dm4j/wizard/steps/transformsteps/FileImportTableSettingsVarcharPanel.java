/*
 * Builds the small dialog panel for choosing a VARCHAR2 size during file import, hosted inside a
 * DM4JDialog whose buttons drive it. The size starts at 100, or at the state's VARCHAR2_SIZE when
 * a state is supplied, and is shown in an integer-only number field. When the parent dialog fires
 * an "ok" action, the field value is checked through the state's validateSizeValues and any errors
 * are shown in one dialog. Only an error-free value is copied into m_sizeValue. Callers read the
 * accepted size back through getSizeValue.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;

//------------------------------------------------------------------------------
public class FileImportTableSettingsVarcharPanel extends GriddedPanel {
  /**
   * Kept to a single row so that the description does not push the size field down.
   */
  MultiLineLabel  m_mlblStepDescription      = new MultiLineLabel(); // step description
  DM4JDialog           m_parentDialog        = null;
  /**
   * May be null; when it is, the size stays at the default of 100 and is never read from state.
   */
  FileImportTableSettingsState  m_state    = null;
  JTable              m_table              = null;                        // reference to the table
  JLabel               lblSizeValue      = new JLabel();
  NumberTextField         txtSizeValue      = new NumberTextField();

  /**
   * Holds the last accepted size. It changes only in the constructor path and in processUserInput,
   * so edits the user has not yet confirmed never reach it.
   */
  Integer                 m_sizeValue               = new Integer(100);      // selected size value
  //----------------------------------------------------------------------------
  public FileImportTableSettingsVarcharPanel(
                                            DM4JDialog parentDialog,
                                            FileImportTableSettingsState state,
                                            JTable table)
                                throws Exception {
    try
    {
        m_parentDialog  = parentDialog;
        m_state         = state;
        m_table         = table;

        // Builds the layout and registers the OK listener; any failure reaches the caller of the
        // constructor.
        jbInit();
    }
    catch(Exception e)
    {
        throw e;
    }
  }

  //----------------------------------------------------------------------------
  protected void jbInit() throws Exception 
  {
      
    // Row 0 holds the description and row 1 the label and size field.
    int row = 0;

    // set step description text
    m_mlblStepDescription.setText(ResourceUtilities.getUILabel("FILEIMPORT_VARCHAR_SETTINGS_DIALOG_DESCRIPTION"));
    m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    m_mlblStepDescription.setPreferredRows(1);
    m_mlblStepDescription.setMinimumRows(1);
    
    // add step description
    addFilledComponent(m_mlblStepDescription,GriddedPanel.TOP_DESC,row++, 0, 5, 1, 1);

    // add size field
    lblSizeValue.setText(ResourceUtilities.getUILabel("FILEIMPORT_VARCHAR_SETTINGS_DIALOG_SIZE"));
    lblSizeValue.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("FILEIMPORT_VARCHAR_SETTINGS_DIALOG_SIZE"));
    lblSizeValue.setLabelFor(txtSizeValue);
    txtSizeValue.setLocale(Locale.getDefault());
    // Restricting the field to int makes getNumber return an Integer, which the casts in
    // m_parentDialog_actionPerformed and processUserInput rely on.
    txtSizeValue.setDataType(int.class);
    if(m_state!=null){
        // A state value replaces the default of 100, so the field opens on the size already stored
        // in state.
        m_sizeValue = new Integer(m_state.VARCHAR2_SIZE);
    }
    txtSizeValue.setNumber(m_sizeValue);
    txtSizeValue.setColumns(4);
    addComponent(lblSizeValue, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
    addFilledComponent(this.txtSizeValue, GriddedPanel.COL_VALUE, row++, 1);

    // add filler
    addFilledComponent(new JLabel(), GriddedPanel.TOPLABELITEMINSETS, 8, 0, 5, 1, 1);
    // The listener is registered on the parent dialog, so m_parentDialog must be non-null before
    // jbInit runs.
    addOKHelpCancelListeners();
    loadState();
  }

  
//------------------------------------------------------------------------------
protected void loadState () throws Exception
{
     if(m_state != null)
    {
        // Re-reads the size from state only into m_sizeValue; the text field is not updated here.
        m_sizeValue = new Integer(m_state.VARCHAR2_SIZE);
    }
}
  //--------------------------------------------------------------------------------
  protected void addOKHelpCancelListeners()
  {
        // add listener for buttons
        m_parentDialog.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Every action the parent dialog fires is forwarded, and the handler filters for the
            // "ok" command.
            m_parentDialog_actionPerformed(e);
          }
        });
  }
  
  //----------------------------------------------------------------------------
  protected void m_parentDialog_actionPerformed(ActionEvent e) {
      if(e.getActionCommand() == "ok") { 
        
        // step1: validate user input
        Vector              vecErrors = new Vector();
        // The event is cast to DM4JEvent for displayValidations, so a plain ActionEvent throws
        // there and falls into the catch below.
        try{
            // The label "VARCHAR2(SIZE)" is passed along with the value so that validation
            // messages can name the setting; errors are appended to vecErrors rather than thrown.
            m_state.validateSizeValues(vecErrors,(Integer)txtSizeValue.getNumber(),"VARCHAR2(SIZE)");
          
            // display validation errors (one dialog)
            DialogUtilities.displayValidations(vecErrors,(DM4JEvent)e,m_parentDialog);
          
          // step2: if no errors save user input
            if(vecErrors.isEmpty()) {
                // This runs only when validation left the vector empty, so an invalid size never
                // overwrites the previously accepted value.
                processUserInput();
            }   
        }
        catch(Exception ex)
        {
            
            // A failure during validation or display is only printed, and the stored size stays as
            // it was.
            System.out.println(ex.getMessage());           
        }
     }// end if ok
  }
 

  //----------------------------------------------------------------------------
  // save user input to local state
  protected void processUserInput() {
      m_sizeValue=(Integer)txtSizeValue.getNumber();
  }
  //----------------------------------------------------------------------------
  public Integer getSizeValue(){
      return    m_sizeValue;
  }
 
}
