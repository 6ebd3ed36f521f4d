/*
 * Edits the random number seed stored in a sample settings state. The constructor stores the
 * dialog and state, copies the current seed into a number field through loadValues, then lays out
 * a description and the labelled field in jbInit and registers an action listener on the parent
 * dialog. On the "ok" command the listener shows an empty validation list and then writes the
 * field's value back to the state with processUserInput. A null state is tolerated: the field
 * starts empty and nothing is saved.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.BaseSampleSettingsState;

/** 
 * This class implements the additional settings for stratified sampling.
 */
public class AdvancedStratifiedSettingsPanel extends GriddedPanel
{
    ////////////////////////////////////////////////////////////////////
    // Wizard State
    ////////////////////////////////////////////////////////////////////
    protected DM4JDialog m_parentDialog;
    protected BaseSampleSettingsState m_state = null;

    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    public AdvancedStratifiedSettingsPanel(DM4JDialog parent, BaseSampleSettingsState state) throws Exception
    {
       try
       {
          m_parentDialog = parent;
          m_state = state;
          // loadValues runs before jbInit; jbInit sets up the field's layout and format but never
          // calls setNumber, so the loaded seed stays in the field.
          loadValues();
          jbInit();
       }
       catch (Exception e)
       {
          throw e;
       }
    }
    
    ////////////////////////////////////////////////////////////////////
    // GUI components
    ////////////////////////////////////////////////////////////////////
    protected MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblRandomNumberSeed = new JLabel();
    NumberTextField fldRandomNumberSeed = new NumberTextField();

    
    ////////////////////////////////////////////////////////////////////
    // GUI layout
    ////////////////////////////////////////////////////////////////////
    protected void loadValues() {
        if(m_state!=null) {
            fldRandomNumberSeed.setNumber(m_state.getRandomSeed());
        }
    }
    
    protected void jbInit()throws Exception
    {
        int row = 0;
        // Step description
        mlblStepDescription.setText(ResourceUtilities.getUILabel("SAMPLE_ADVANCED_STRATIFIED_SETTINGS_DIALOG_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        addFilledComponent(mlblStepDescription, TOP_DESC, row++, 0, 2, 1, 1);


        // Replaces the label created by the field initializer, so the label used from here on is
        // this new instance.
        lblRandomNumberSeed = new JLabel(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED"));
        fldRandomNumberSeed.setColumns(30);
        lblRandomNumberSeed.setLabelFor(fldRandomNumberSeed);
        lblRandomNumberSeed.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED"));
        addComponent(lblRandomNumberSeed, COL1_LABEL, row, 0); 
        fldRandomNumberSeed.setLocale(Locale.getDefault());
        // The int data type is what lets processUserInput cast getNumber() to Integer.
        fldRandomNumberSeed.setDataType(int.class);
        fldRandomNumberSeed.setSigned(false);
        addFilledComponent(fldRandomNumberSeed, COL_VALUE, row, 1);
        
        // Add the OK, Cancel and Help buttons
        addOKHelpCancelListeners();
    }
    
      /**
      * Adds an OK, Cancel and Help listeners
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
    
    protected void m_parentDialog_actionPerformed(ActionEvent e)  
    {
        if ("ok" == e.getActionCommand())
        {
            // Validate the data input from the user. Validation
            // failure message(s) are displayed in a dialog.
            Vector          vtValidations = new Vector();
            // No checks add to vtValidations, so unless displayValidations throws,
            // processUserInput always runs on "ok".
            try{
                DialogUtilities.displayValidations(
                    vtValidations,
                    (DM4JEvent) e,
                    m_parentDialog);
                    
                // if didn't fail the validation test, proceed
                if (vtValidations.isEmpty())
                {
                    processUserInput();
                }
         }
            catch (Exception ex)
            {
                // Only the message is printed; the seed in the state keeps its previous value.
                System.out.println(ex.getMessage());
            }
        }
     }
 
    protected void processUserInput()
    {
        if(m_state!=null) {
            // The cast to Integer relies on the field's int data type, which jbInit sets.
            m_state.setRandomSeed((Integer)fldRandomNumberSeed.getNumber());
        }
    }
 
}
