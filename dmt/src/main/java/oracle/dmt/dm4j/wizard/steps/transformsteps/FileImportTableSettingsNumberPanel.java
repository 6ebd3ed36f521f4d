/*
 * Panel placed inside a DM4JDialog that lets the user choose a plain NUMBER column type or NUMBER
 * with precision and scale. Two grouped radio buttons select the mode, and two integer fields hold
 * precision and scale, seeded from the state's NUMBER_PRECISION and NUMBER_SCALE (10 and 2 when
 * there is no state). The panel listens to the parent dialog's actions. On "ok" it validates
 * precision and scale through the state when that mode is chosen, shows any errors, and only when
 * there are none copies the choices into the fields returned by its getters.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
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

public class FileImportTableSettingsNumberPanel extends GriddedPanel
{
    MultiLineLabel m_mlblStepDescription = new MultiLineLabel();
    DM4JDialog m_parentDialog;
    FileImportTableSettingsState m_state = null;
    
    JTable m_table;
    
    JRadioButton radioNumber  = new JRadioButton();
    JRadioButton radioNumberWithPrecisionScale = new JRadioButton();
    JLabel lblPrecision = new JLabel();
    JLabel lblScale = new JLabel();
    NumberTextField txtPrecision = new NumberTextField();
    NumberTextField txtScale = new NumberTextField();

    /**
     * These hold the last accepted result, read through the getters; they change only when an OK
     * passes validation.
     */
    boolean m_isNumberWithPrecisionScale = false;
    Integer m_precisionValue = new Integer(10);
    Integer m_scaleValue = new Integer(2);

    public FileImportTableSettingsNumberPanel (DM4JDialog parent, 
                                               FileImportTableSettingsState state, 
                                               JTable table) throws Exception
    {
        try
        {
        // The parent dialog must be set before jbInit, because jbInit registers the OK listener on
        // it.
        m_parentDialog = parent;
        m_state = state;
        m_table = table;
        jbInit();
        }
        catch (Exception e)
        {
          throw e;
        }
    }

    protected void jbInit() throws Exception
    {
        int rowNumber = 0;
        
        m_mlblStepDescription.setText(ResourceUtilities.getUILabel(
            "FILEIMPORT_VARCHAR_SETTINGS_DIALOG_DESCRIPTION"));
        m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        m_mlblStepDescription.setPreferredRows(1);
        m_mlblStepDescription.setMinimumRows(1);

        addFilledComponent(m_mlblStepDescription, GriddedPanel.TOP_DESC, 
          rowNumber++, 0, 5, 1, 1);

        // The ButtonGroup makes the two radios mutually exclusive; plain NUMBER starts selected,
        // so the precision/scale flag is false unless the user switches.
        ButtonGroup group = new ButtonGroup();
        group.add(radioNumber);        
        group.add(radioNumberWithPrecisionScale);
        radioNumber.setSelected(true);        

        radioNumber.setText(
          ResourceUtilities.getUILabel("FILEIMPORT_NUMBER_SETTINGS_DIALOG_NUMBER"));
        radioNumber.setMnemonic(
          ResourceUtilities.getUIMnemonic("FILEIMPORT_NUMBER_SETTINGS_DIALOG_NUMBER"));    

        addComponent(radioNumber, GriddedPanel.COL1_INDENTED1_LABEL, rowNumber++, 0);        
        
        radioNumberWithPrecisionScale.setText(
          ResourceUtilities.getUILabel("FILEIMPORT_NUMBER_SETTINGS_DIALOG_NUMBER_WITH_PRECISION"));
        radioNumberWithPrecisionScale.setMnemonic(
          ResourceUtilities.getUIMnemonic("FILEIMPORT_NUMBER_SETTINGS_DIALOG_NUMBER_WITH_PRECISION"));

        addComponent(radioNumberWithPrecisionScale, GriddedPanel.COL1_INDENTED1_LABEL, 
          rowNumber++, 0);

        // With a state present, its NUMBER_PRECISION and NUMBER_SCALE constants replace the 10 and
        // 2 defaults before the fields are filled.
        if(m_state!=null)
        {
          m_precisionValue = new Integer(m_state.NUMBER_PRECISION);
          m_scaleValue = new Integer(m_state.NUMBER_SCALE);
        }        
        
        lblPrecision.setText(
          ResourceUtilities.getUILabel("FILEIMPORT_NUMBER_SETTINGS_DIALOG_PRECISION"));
        lblPrecision.setDisplayedMnemonic(
          ResourceUtilities.getUIMnemonic("FILEIMPORT_NUMBER_SETTINGS_DIALOG_PRECISION"));           
        lblPrecision.setLabelFor(txtPrecision);
        txtPrecision.setLocale(Locale.getDefault());
        // The fields are configured for int values, and the OK handler and processUserInput cast
        // getNumber() to Integer.
        txtPrecision.setDataType(int.class);
        txtPrecision.setNumber(m_precisionValue);
        txtPrecision.setColumns(5);
        // Label and field share a row; rowNumber advances only after the field in column 1 is
        // placed.
        addComponent(lblPrecision,
          GriddedPanel.COL1_INDENTED2_CONTROL, rowNumber, 0);
        addComponent(txtPrecision, GriddedPanel.COL_VALUE, rowNumber++, 1);        

        lblScale.setText(
          ResourceUtilities.getUILabel("FILEIMPORT_NUMBER_SETTINGS_DIALOG_SCALE"));
        lblScale.setDisplayedMnemonic(
          ResourceUtilities.getUIMnemonic("FILEIMPORT_NUMBER_SETTINGS_DIALOG_SCALE"));
        lblScale.setLabelFor(txtScale);
        txtScale.setLocale(Locale.getDefault());
        txtScale.setDataType(int.class);        
        txtScale.setNumber(m_scaleValue);        
        txtScale.setColumns(5);
        addComponent(lblScale,
          GriddedPanel.COL1_INDENTED2_CONTROL, rowNumber, 0);
        addComponent(txtScale, GriddedPanel.COL_VALUE, rowNumber++, 1);

        // A blank filler label sits at the fixed row 8, spanning several columns.
        addFilledComponent(new JLabel(), GriddedPanel.TOPLABELITEMINSETS,
          8, 0, 5, 1, 1);

        addOKHelpCancelListeners();

        loadState();
    }

    protected void loadState() throws Exception
    {
        if (m_state != null)
        {
        }
    }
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
     * Only the "ok" command is handled; any other action leaves the stored results as they were.
     */
    protected void m_parentDialog_actionPerformed(ActionEvent ae)
    {
      if("ok" == ae.getActionCommand() )
        {
        Vector errs = new Vector();
        try
        {
          // Validation runs only in precision/scale mode, so plain NUMBER accepts whatever the
          // fields hold.
          if (radioNumberWithPrecisionScale.isSelected())
          {
              m_state.validatePrecisionScaleValues(errs, 
                (Integer) txtPrecision.getNumber(), (Integer) txtScale.getNumber());
          }
          // Errors are shown through the dialog, and the results update only when the list is
          // empty; an exception is printed and also leaves the previous results in place.
          DialogUtilities.displayValidations(errs, (DM4JEvent) ae, m_parentDialog);
          if (errs.isEmpty())
            processUserInput();
        }      
        catch (Exception e)
        {
          System.out.println(e.getMessage());
        }      
      }
    }

    /**
     * Copies the mode and both numbers; precision and scale are copied even in plain NUMBER mode,
     * so callers should check getIsNumberWithPrecisionScale first.
     */
    protected void processUserInput()
    {
       if (radioNumberWithPrecisionScale.isSelected())
         m_isNumberWithPrecisionScale = true;
       else
         m_isNumberWithPrecisionScale = false;
      m_precisionValue = (Integer) txtPrecision.getNumber();
      m_scaleValue = (Integer) txtScale.getNumber();       
    }

    /**
     * Returns the precision from the last accepted OK, or the initial value when OK has not yet
     * succeeded.
     */
    public Integer getPrecisionValue()
    {
      return m_precisionValue;
    }

    public Integer getScaleValue()
    {
      return m_scaleValue;
    }

    public boolean getIsNumberWithPrecisionScale()
    {
      return m_isNumberWithPrecisionScale;
    }
    
}
