package oracle.dmt.dm4j;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Dialog page that maps columns to the sequence ID, attribute name and value of a multiple record
 * case format.
 */
public class DM4JMRCFormatPanel extends GriddedPanel
{

    DM4JDialog            m_parentDialog;
    DM4JMRCState   m_state;

    /**
     * Mappings taken from the state before the user edits, put back on cancel or failed
     * validation.
     */
    String  m_sequenceIDMapping;
    String  m_attributeNameMapping;
    String  m_valueMapping;

    GridBagLayout           gridBagLayout = new GridBagLayout();
    MultiLineLabel          mlblStepDescription = new MultiLineLabel();
    MultiLineLabel          mlblFormatHint = new MultiLineLabel();
    JLabel                  lblSequenceID = new JLabel();
    JTextField              txtSequenceID = new JTextField();
    JComboBox               comboSequenceID = new JComboBox();
    DefaultComboBoxModel    sequenceIDModel;
    JLabel                  lblSequenceIDHint = new JLabel();
    JLabel                  lblAttribute = new JLabel();
    JTextField              txtAttribute = new JTextField();
    JComboBox               comboAttribute = new JComboBox();
    DefaultComboBoxModel    attributeModel;
    JLabel                  lblAttributeHint = new JLabel();
    JLabel                  lblValue = new JLabel();
    JTextField              txtValue = new JTextField();
    JComboBox               comboValue = new JComboBox();
    DefaultComboBoxModel    valueModel;
    JLabel                  lblValueHint = new JLabel();
    JLabel                  lblFiller = new JLabel();
    
   /**
    * Set while a combo model is rebuilt so the action events fired by setModel and setSelectedItem
    * do not write into the state.
    */
   boolean             m_ignoreSequenceIDComboEvent = false; 
   boolean             m_ignoreAttributeComboEvent = false; 
   boolean             m_ignoreValueComboEvent = false; 

    /**
     * Initializer.
     * @param parentDialog parent dialog.
     * @param dialogState dialog state.
     */
    public DM4JMRCFormatPanel( DM4JDialog parentDialog,
                               DM4JMRCState dialogState) throws Exception
    {   
        // Exceptions from building the page are passed on to the caller unchanged.
        super();

        try
        {
            m_parentDialog = parentDialog;
            m_state = dialogState;
            jbInit();
        }
        catch ( Exception ex)
        {
            // pass exceptions along
            throw ex;
        }
    }

    /**
     * Initialize the dialog page.
     */
    private void jbInit() throws Exception
    {
        // Grid row counter; each label shares its row with its combo, and each hint takes the next
        // row.
        int row = 0;

        // describe step
        mlblStepDescription.setText( ResourceUtilities.getUILabel("MRC_FORMAT_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(9);
        mlblStepDescription.setMinimumRows(9);

        // The description fills both grid columns.
        addFilledComponent( mlblStepDescription, TOP_DESC, row++, 0, 2, 1, 1);

        // sequence ID mapping
        
        lblSequenceID.setText( ResourceUtilities.getUILabel("MRC_FORMAT_SEQUENCE_ID"));
        lblSequenceID.setDisplayedMnemonic( ResourceUtilities.getUIMnemonic("MRC_FORMAT_SEQUENCE_ID"));
        // The label points at a text field that is never added; the combo is what is shown.
        lblSequenceID.setLabelFor( txtSequenceID);
        addComponent( lblSequenceID, COL1_LABEL, row, 0);

        comboSequenceID.addActionListener( new ActionListener()
          {
             public void actionPerformed(ActionEvent e)
             {
                comboSequenceID_actionPerformed(e);
             }
          });
        addFilledComponent( comboSequenceID, COL_VALUE, row++, 1);

        lblSequenceIDHint.setText( ResourceUtilities.getUILabel("MRC_FORMAT_HINT_SEQUENCE_ID"));
        addComponent( lblSequenceIDHint, COL_VALUE_BOTTOM_HINT, row++, 1);

        // attribute name mapping
        
        lblAttribute.setText( ResourceUtilities.getUILabel("MRC_FORMAT_ATTRIBUTE_NAME"));
        lblAttribute.setDisplayedMnemonic( ResourceUtilities.getUIMnemonic("MRC_FORMAT_ATTRIBUTE_NAME"));
        lblAttribute.setLabelFor( txtAttribute);
        addComponent( lblAttribute, COL1_LABEL, row, 0);

        comboAttribute.addActionListener( new ActionListener()
          {
             public void actionPerformed(ActionEvent e)
             {
                comboAttribute_actionPerformed(e);
             }
          });
        addFilledComponent( comboAttribute, COL_VALUE, row++, 1);

        lblAttributeHint.setText( ResourceUtilities.getUILabel("MRC_FORMAT_HINT_ATTRIBUTE_NAME"));
        addComponent( lblAttributeHint, COL_VALUE_BOTTOM_HINT, row++, 1);

        // attribute value mapping
        
        lblValue.setText( ResourceUtilities.getUILabel("MRC_FORMAT_VALUE"));
        lblValue.setDisplayedMnemonic( ResourceUtilities.getUIMnemonic("MRC_FORMAT_VALUE"));
        lblValue.setLabelFor( txtValue);
        addComponent( lblValue, COL1_LABEL, row, 0);

        comboValue.addActionListener( new ActionListener()
          {
             public void actionPerformed(ActionEvent e)
             {
                comboValue_actionPerformed(e);
             }
          });
        addFilledComponent( comboValue, COL_VALUE, row++, 1);

        lblValueHint.setText( ResourceUtilities.getUILabel("MRC_FORMAT_HINT_VALUE"));
        addComponent( lblValueHint, COL_VALUE_BOTTOM_HINT, row++, 1);

        // set the preferred size of the combos
        setPreferredSize(new JComponent[] { comboSequenceID, comboAttribute, comboValue}, 260, 20);

        // add the dialog listeners and load the state
        addOKHelpCancelListeners();
        // The prior state is kept before loading because loading calls the combo setters, which
        // can change the state.
        savePriorState();
        // loadState saves the prior state again after the combos have been filled.
        loadState();
    }

    /**
     * Displays the data in the dialog.
     */
    protected void loadState()
    {
        // Each loader fires combo events only while its ignore flag is set, so the order of the
        // three calls does not matter.
        loadSequenceIDCombo();
        loadAttributeCombo();
        loadValueCombo();

        // retain the state for the undo feature.
        savePriorState();
    }

    /**
     * Retains the state before user makes changes in case of a cancel.
     */
    protected void savePriorState()
    {
        // These are the values restorePriorState puts back.
        m_sequenceIDMapping = m_state.getSequenceIDMapping();
        m_attributeNameMapping = m_state.getAttributeNameMapping();
        m_valueMapping = m_state.getValueMapping();
    }
    /**
     * Restores the user input strings in case validation fails.
     */
    protected void restorePriorState()
    {
        m_state.setSequenceIDMapping(m_sequenceIDMapping);
        m_state.setAttributeNameMapping(m_attributeNameMapping);
        m_state.setValueMapping(m_valueMapping);
    }

    /**
     * Updates the format object using data that the user has entered.
     */
    protected void processUserInput()
    {
        // A selected index of -1 gives a null item from getItemAt, so the mapping is set to null.
        m_state.setSequenceIDMapping( (String) comboSequenceID.getItemAt(comboSequenceID.getSelectedIndex()));
        m_state.setAttributeNameMapping( (String) comboAttribute.getItemAt(comboAttribute.getSelectedIndex()));
        m_state.setValueMapping( (String) comboValue.getItemAt(comboValue.getSelectedIndex()));
    }

    /**
     * Installs the OK help and cancel listener with the dialog.
     */
    protected void addOKHelpCancelListeners()
    {
        m_parentDialog.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_parentDialog_actionPerformed(e);
            }
        });
    }

    protected void m_parentDialog_actionPerformed( ActionEvent event)
    {
        // The dialog sends plain command strings, compared by identity, so only the interned
        // literals "ok" and "cancel" match.
        String action = event.getActionCommand();

        // If validation or reading the combos throws, the mappings go back to their values before
        // the edit.
        if ( "ok" == action)
        {
            try
            {
                // update the format object with the data
                processUserInput();

                // allow the state to validate itself
                DialogUtilities.displayValidations( m_state.validateMultipleRecordCaseMapping(), (DM4JEvent) event, m_parentDialog);
            }
            catch ( Exception ex)
            {
                // something failed. Reset the fields to the state prior to the
                // user's action.
                restorePriorState();
            }
        }
        else if ( "cancel" == action)
        {
            // user clicked cancel button so set the fields to the state prior
            // to the current user action.
            restorePriorState();
        }
    }

    //Value combo action
    protected void comboValue_actionPerformed( ActionEvent event)
    {
        // Each selection writes straight into the state, so cancel has to restore the saved
        // values.
        try
        {
            // Skipped while loadValueCombo rebuilds the model.
            if ( !m_ignoreValueComboEvent)
            {
                // the user has selected a new value from the combo.
                JComboBox combo = (JComboBox) event.getSource();
                DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();

                // set the value mapping
                String prevValue = (String) model.getSelectedItem();
                // The selected item is cast to String; a non-string item throws and the earlier
                // state is restored.
                String newValue = (String) combo.getSelectedItem();
                m_state.setValueMapping( newValue);
            }
        }
        catch ( Exception ex)
        {
            // something failed. Restore the state the fields to the state prior
            // to the user's action.
            restorePriorState();
        }
    }

    //Attribute combo action
    protected void comboAttribute_actionPerformed( ActionEvent event)
    {
        try
        {
            // Skipped while loadAttributeCombo rebuilds the model.
            if ( !m_ignoreAttributeComboEvent)
            {
                // the user has selected a new attribute from the combo.
                JComboBox combo = (JComboBox) event.getSource();
                DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();

                // set the attribute mapping
                String prevValue = (String) model.getSelectedItem();
                String newValue = (String) combo.getSelectedItem();
                m_state.setAttributeNameMapping( newValue);
            }
        }
        catch ( Exception ex)
        {
            // something failed. Restore the state the fields to the state prior
            // to the user's action.
            restorePriorState();
        }
    }

    //Sequence ID combo
    protected void comboSequenceID_actionPerformed( ActionEvent event)
    {
        try
        {
            // Skipped while loadSequenceIDCombo rebuilds the model.
            if ( !m_ignoreSequenceIDComboEvent)
            {
                // the user has selected a new sequence ID from the combo.
                JComboBox combo = (JComboBox) event.getSource();
                DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();

                // set the sequence ID
                String prevValue = (String) model.getSelectedItem();
                String newValue = (String) combo.getSelectedItem();
                m_state.setSequenceIDMapping( newValue);
            }
        }
        catch ( Exception ex)
        {
            // something failed. Restore the state the fields to the state prior
            // to the user's action.
            restorePriorState();
        }
    }


    /**
     * Fills the combo with the columns holding numbers or strings and selects the saved mapping,
     * or the first column when none is set.
     */
    protected void loadSequenceIDCombo()
    {
        // ignore combo events while the model is rebuilt.
        m_ignoreSequenceIDComboEvent = true;

        // get all columns containing numbers and strings
        sequenceIDModel = new DefaultComboBoxModel( m_state.getColumnNamesContainingNumbersAndStrings());

        // highlight the mapping defined in the multiple record format state
        if ( m_state.getSequenceIDMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            sequenceIDModel.setSelectedItem( m_state.getSequenceIDMapping());
        }
        // the mapping hasn't been set. Pick the first column as a default value
        else
        {
            // With no columns nothing is selected and the combo stays as it was.
            if ( sequenceIDModel.getSize() > 0)
            {
                sequenceIDModel.setSelectedItem( sequenceIDModel.getElementAt( 0));
                // Locks the combo to the listed columns once a default has been chosen.
                comboSequenceID.setEditable( false);
            }
        }

        // now assign the model to the combo
        comboSequenceID.setModel( sequenceIDModel);

        // now make sure the selected item is set.
        if ( m_state.getSequenceIDMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            comboSequenceID.setSelectedItem( m_state.getSequenceIDMapping());
        }
        // the mapping hasn't been set. Pick the first column as a default value
        else
        {
            // The selection is made again after setModel so the combo shows it.
            if ( sequenceIDModel.getSize() > 0)
            {
                sequenceIDModel.setSelectedItem( sequenceIDModel.getElementAt( 0));
                comboSequenceID.setEditable( false);
            }
        }

        // Cleared only on normal return; an exception in this method leaves events ignored.
        m_ignoreSequenceIDComboEvent = false;
    }
    
    
    /**
     * Same as the sequence ID combo, defaulting to the first column.
     */
    protected void loadAttributeCombo()
    {
        // ignore combo events while the model is rebuilt.
        m_ignoreAttributeComboEvent = true;

        // get all columns containing numbers and strings
        attributeModel = new DefaultComboBoxModel( m_state.getColumnNamesContainingNumbersAndStrings());

        // highlight the mapping defined in the multiple record format state
        if ( m_state.getAttributeNameMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            attributeModel.setSelectedItem( m_state.getAttributeNameMapping());
        }
        // the mapping hasn't been set. Pick the first column as a default value
        else
        {
            if ( attributeModel.getSize() > 0)
            {
                attributeModel.setSelectedItem( attributeModel.getElementAt( 0));
                comboAttribute.setEditable( false);
            }
        }

        // now assign the model to the combo
        comboAttribute.setModel( attributeModel);

        // now make sure the selected item is set.
        if ( m_state.getAttributeNameMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            comboAttribute.setSelectedItem( m_state.getAttributeNameMapping());
        }
        // the mapping hasn't been set. Pick the first column as a default value
        else
        {
            if ( attributeModel.getSize() > 0)
            {
                attributeModel.setSelectedItem( attributeModel.getElementAt( 0));
                comboAttribute.setEditable( false);
            }
        }

        m_ignoreAttributeComboEvent = false;
    }

    /**
     * Defaults to the second column so the value does not fall on the same column as the default
     * sequence ID.
     */
    protected void loadValueCombo()
    {
        // ignore combo events while the model is rebuilt.
        m_ignoreValueComboEvent = true;

        // get all columns containing numbers and strings
        valueModel = new DefaultComboBoxModel( m_state.getColumnNamesContainingNumbersAndStrings());

        // highlight the mapping defined in the multiple record format state
        if ( m_state.getValueMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            valueModel.setSelectedItem( m_state.getValueMapping());
        }
        // the mapping hasn't been set. Pick a default value
        else
        {
            // assign a default.
            if ( valueModel.getSize() > 0)
            {
                // prefer the second column when there is more than one.
                if ( valueModel.getSize() > 1)
                    valueModel.setSelectedItem( valueModel.getElementAt( 1));

                else
                    valueModel.setSelectedItem( valueModel.getElementAt( 0));

                // Locks the combo to the listed columns once a default has been chosen.
                comboValue.setEditable( false);
            }
        }

        // now assign the model to the combo
        comboValue.setModel( valueModel);

        // now make sure the selected item is set.
        if ( m_state.getValueMapping().length() != 0)
        {
            // a mapping has been defined. Make it the selected item.
            comboValue.setSelectedItem( m_state.getValueMapping());
        }
        // the mapping hasn't been set. Pick a default value
        else
        {
            // assign a default.
            if ( valueModel.getSize() > 0)
            {
                // prefer the second column when there is more than one.
                if ( valueModel.getSize() > 1)
                    valueModel.setSelectedItem( valueModel.getElementAt( 1));


                else
                    valueModel.setSelectedItem( valueModel.getElementAt( 0));

                // The second pass repeats the default after setModel so the combo shows it.
                comboValue.setEditable( false);
            }
        }

        // Cleared only on normal return.
        m_ignoreValueComboEvent = false;
    }
    
    
}
