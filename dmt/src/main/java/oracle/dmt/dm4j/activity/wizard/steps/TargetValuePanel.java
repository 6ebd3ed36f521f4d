/*
 * Wizard step where the user picks a target value from a combo box filled from the shared
 * TargetValueState. jbInit lays out a wrapped description, the labelled combo and a filler that
 * takes up spare space. The accuracy and target-type radios and the cost matrix button are held as
 * fields: loadDefaultValues sets them from state flags, and their action methods write choices
 * back. init rebuilds the combo from the state and then applies those defaults, with a guard flag
 * keeping the rebuild from echoing selections back into the state.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.activity.wizard.state.TargetValueState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class TargetValuePanel extends DM4JStep
{
  
    /**
     * Shared step state: it supplies the target values and current selection, and receives every
     * choice made on this panel.
     */
    TargetValueState            m_state;
    GridBagLayout gridBagLayout        = new GridBagLayout();
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblAccuracyType             = new JLabel();
    JRadioButton optMaxOverallAccuracy = new JRadioButton();
    JRadioButton optMaxAverageAccuracy = new JRadioButton();
    ButtonGroup  groupAccuracy         = new ButtonGroup();
    
    JButton butCostMatrixSettings      = new JButton();
    
    JLabel lblTargetType               = new JLabel();
    JRadioButton optTargetMulticase    = new JRadioButton();
    JRadioButton optTargetBinary       = new JRadioButton();
    ButtonGroup groupTarget            = new ButtonGroup();

    JLabel lblTargetValue              = new JLabel();
    JComboBox comboTargetValue         = new JComboBox();
    JLabel lblSelectedTargetValue      = new JLabel();
    /**
     * Assigned only in loadTargetValueCombo, so it stays null until init has run; clear depends on
     * that order.
     */
    DefaultComboBoxModel targetValueModel;
    JLabel lblFiller                   = new JLabel();
    /**
     * Set while loadTargetValueCombo swaps the model and selection, so the ActionEvents those
     * calls fire are ignored instead of being written back to the state.
     */
    boolean                     m_ignoreTargetValueComboEvent = false;  
    
    public TargetValuePanel(TargetValueState m_state, String panelDescriptionResourceKey)
               throws Exception
    {
        super(m_state);
        try
        {
            this.m_state                            = m_state;
            
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout);

        int gridy = 0;
        int gridx = 0;
        // A gridwidth of 4 gives a four-column grid: the description and the filler span all four,
        // the label takes column 0 and the combo columns 1 to 3.
        int gridwidth = 4;
        int topInset   = 5;
        int leftInset  = 10;
        int bottomInset = 0;
        int rightInset  = 10;
        int ipadx = 0;
        int ipady = 0;
        int maxRowCount   = 24;
        int minLeftInset  = 10;
        int minBottomInset = 10;
        int minRows = 3;
        int minColumns = 60;

        DM4JListResourceBundle wizardResource = BrowserUtils.getActivityBundleInstance();

        gridx = 0;

        mlblStepDescription.setText(wizardResource.getString("TARGET_VALUE_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(minRows);
        mlblStepDescription.setPreferredColumns(minColumns);
        mlblStepDescription.setTextWrapper(oracle.bali.ewt.text.WordWrapper.getTextWrapper());

        // The bottom inset is minBottomInset + bottomInset = 10 + 0, leaving 10 pixels between the
        // description and the combo row.
        this.add(mlblStepDescription, new GridBagConstraints(gridx, gridy,
               gridwidth, 1, 0.0, 0.0, GridBagConstraints.WEST,
               GridBagConstraints.BOTH, new Insets(topInset, leftInset, minBottomInset + bottomInset, rightInset), ipadx, ipady));

        gridy++;
        gridx = 0;
        // Label text is fetched without its mnemonic marker and the mnemonic is set separately;
        // setLabelFor makes that mnemonic move focus to the combo.
        lblTargetValue.setText(wizardResource.getStringNoMnemonic("TARGET_VALUE_TARGET_SELECTION"));
        lblTargetValue.setDisplayedMnemonic(wizardResource.getMnemonic("TARGET_VALUE_TARGET_SELECTION"));
        lblTargetValue.setLabelFor(comboTargetValue);
        this.add(lblTargetValue,
                 new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(topInset, leftInset, bottomInset, rightInset),
                                        ipadx,
                                        ipady));
        gridx = 1;
        comboTargetValue.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                comboTargetValue_actionPerformed(e);
            } 
        }
        );
        
        this.add(comboTargetValue,
                 new GridBagConstraints(gridx, gridy,
                                        3, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(topInset, leftInset, bottomInset, rightInset),
                                        ipadx,
                                        ipady));

        gridy++;                                        
        gridx = 0;
        gridwidth = 4;
        // The filler is the only component with non-zero weights (1.0, 1.0) and spans four rows,
        // so it takes all extra space and keeps the rows above pinned to the top.
        this.add(lblFiller,
                 new GridBagConstraints(gridx, gridy,
                                        gridwidth, 4, 1.0, 1.0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(topInset, leftInset, bottomInset, rightInset),
                                        ipadx,
                                        ipady));
        
    } 

  
  
    protected void comboTargetValue_actionPerformed(ActionEvent e)
    {
        String selectedValue; 
        try
        {
            // Skips the events fired by loadTargetValueCombo's own model and selection changes.
            if (m_ignoreTargetValueComboEvent)
                return; 
            // The selected item must be a String; any exception, including a failed cast, is
            // passed to the wizard state's doAbortCancel.
            JComboBox targetValCombo = (JComboBox)e.getSource();
            DefaultComboBoxModel aModel = (DefaultComboBoxModel)targetValCombo.getModel();
            selectedValue =(String)aModel.getSelectedItem();
            selectedValue = (String)targetValCombo.getSelectedItem();
            m_state.setSelectedTargetValue(selectedValue);
        }    
        catch(Exception ex)
        {
            this.m_wizardState.doAbortCancel(ex);
        }
    }


    protected void optAccuracy_actionPerformed(ActionEvent e)
    {
        // The weighted score indicator is set whenever the overall-accuracy radio is not selected,
        // and the cost matrix button is enabled only in that case.
        if (this.optMaxOverallAccuracy.isSelected())
        {
            m_state.setWeightedScoreIndicator(false);
            this.butCostMatrixSettings.setEnabled(false);
        }
        else
        {
            m_state.setWeightedScoreIndicator(true);
            this.butCostMatrixSettings.setEnabled(true);
        }
    }

    protected void optTarget_actionPerformed(ActionEvent e)
    {
        // The binary class indicator is set whenever the multiclass radio is not selected, and the
        // target value combo is enabled only then.
        if (this.optTargetMulticase.isSelected())
        {
            m_state.setBinaryClassIndicator(false);
            this.comboTargetValue.setEnabled(false);
        }
        else
        {
            m_state.setBinaryClassIndicator(true);
            this.comboTargetValue.setEnabled(true);
        }
    }

    protected void loadDefaultValues()
    {
        boolean optionalScoreIndicator;
        boolean binaryClassIndicator;

        // Each radio pair is driven by one state flag, so exactly one radio of the pair is
        // selected and the dependent control matches; for example, a false binaryClassIndicator
        // selects multiclass and disables the combo.
        optionalScoreIndicator = m_state.getWeightedScoreIndicator();
        this.optMaxOverallAccuracy.setSelected(!optionalScoreIndicator);
        this.butCostMatrixSettings.setEnabled(optionalScoreIndicator);
        this.optMaxAverageAccuracy.setSelected(optionalScoreIndicator);
        
        binaryClassIndicator = m_state.getBinaryClassIndicator();
        this.optTargetMulticase.setSelected(!binaryClassIndicator);
        this.comboTargetValue.setEnabled(binaryClassIndicator);
        this.optTargetBinary.setSelected(binaryClassIndicator);
    }
    protected void butCostMatrixSettings_actionPerformed(ActionEvent e)
    {

    }

    protected void processUserInput()
    {

    }

    public void focusOnErrorField(Vector e)
    {

    }

    public void init()
    {
        // The combo is rebuilt before the defaults are applied, and reinit repeats both, so each
        // call re-reads the current state values.
        loadTargetValueCombo();
        loadDefaultValues();
    }

    public void reinit()
    {
        init();
    }

    protected void loadTargetValueCombo()
    {
        m_ignoreTargetValueComboEvent = true;
        // The selection is set on the new model and again on the combo after the swap; both happen
        // while the guard flag is set.
        targetValueModel = new DefaultComboBoxModel(m_state.getTargetValues());
        targetValueModel.setSelectedItem(m_state.getSelectedTargetValue());
        comboTargetValue.setModel(targetValueModel);
        comboTargetValue.setSelectedItem(m_state.getSelectedTargetValue());

        m_ignoreTargetValueComboEvent = false;
    }

    public void clear()
    {
        // Empties the combo's model; this needs init to have run first, since targetValueModel is
        // otherwise null.
        targetValueModel.removeAllElements();
    }
}
