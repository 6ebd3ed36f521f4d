/*
 * Runs a wizard step that chooses where a cost matrix comes from: the build activity, a test
 * activity picked from a combo box, or none. jbInit builds three grouped radio buttons, a
 * build-activity name label and the test-activity combo once. init reloads the combo from
 * ApplyCostMatrixState and then sets the buttons' enabled, selected and visible states from that
 * same state. The radio and combo listeners write each choice into the state as soon as it is
 * made, so processUserInput has nothing to do. A flag makes the combo listener ignore events fired
 * while the combo model is being reloaded.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.activity.wizard.state.ApplyCostMatrixState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ApplyCostMatrixPanel extends DM4JStep
{
    /**
     * Receives each choice as it is made and is read back by loadDefaultValues on every init.
     */
    ApplyCostMatrixState m_state;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblBuildActivity = new JLabel();
    JLabel lblCostMatrixType = new JLabel();
    JRadioButton optCostMatrixFromBuildActivity = new JRadioButton();
    JRadioButton optCostMatrixFromTestActivity = new JRadioButton();
    JRadioButton optCostMatrixFromNoneActivity = new JRadioButton();
    ButtonGroup groupActivity = new ButtonGroup();
    JLabel lblTestActivitySelection = new JLabel();
    JComboBox comboTestActivity = new JComboBox();
    /**
     * Replaced by a new model on each loadTestActivityCombo.
     */
    DefaultComboBoxModel testActivityModel;
    String m_panelDescriptionResourceKey;
    JLabel lblFiller = new JLabel();
    /**
     * True only while loadTestActivityCombo swaps the model; comboTestActivity_actionPerformed
     * writes nothing to the state while it is set.
     */
    boolean m_ignoreTestActivityComboEvent = false;
    
    public ApplyCostMatrixPanel(ApplyCostMatrixState state, String panelResource) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            m_panelDescriptionResourceKey = panelResource;
            // Runs after the resource key is stored because jbInit reads it.
            jbInit();
        }
        catch(Exception e) 
        {
            throw e;
        }
    }
    
    private void jbInit() throws Exception
    {
        // Radio buttons are indented leftInset + insetLeftIndent (34 px), while the build name,
        // the test label and the combo sit one more indent in (58 px). colSpan is used only by the
        // filler.
        int rowIndex = 0;
        int colIndex = 0;
        int colSpan = 4;
        int topInset = 5;
        int leftInset = 10;
        int bottomInset = 0;
        int rightInset = 10;
        int insetNone = 0;
        int insetLeftIndent = 24;
        int horizGap = 10;
        int vertGap = 10;
        int textFieldHeight = 60;

        // Each text and its mnemonic come from the same bundle key, via getStringNoMnemonic and
        // getMnemonic.
        DM4JListResourceBundle activityBundleInstance = BrowserUtils.getActivityBundleInstance();
        
        mlblStepDescription.setText(m_panelDescriptionResourceKey);
        mlblStepDescription.setPreferredRows(3);
        mlblStepDescription.setMinimumRows(3);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rowIndex++, 0, 1, 1, 1);
        
        // Build activity option
        colIndex = 0;
        optCostMatrixFromBuildActivity.setText(
                activityBundleInstance.getStringNoMnemonic("COST_MATRIX_BUILD_ACTIVITY"));
        // Putting all three radio buttons in groupActivity lets only one be selected at a time.
        groupActivity.add(optCostMatrixFromBuildActivity);
        optCostMatrixFromBuildActivity.setMnemonic(
                activityBundleInstance.getMnemonic("COST_MATRIX_BUILD_ACTIVITY"));
        // All three buttons share one handler, which checks which button is selected rather than
        // which fired the event.
        optCostMatrixFromBuildActivity.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                optActivity_actionPerformed(e);
            }
        });
        add(optCostMatrixFromBuildActivity, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;
        
        // Build activity label
        colIndex = 0;
        // Placed empty and indented under the build option; loadDefaultValues fills in the build
        // activity name.
        add(lblBuildActivity, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;
        
            
        // Test activity option
        colIndex = 0;
        optCostMatrixFromTestActivity.setText(
                activityBundleInstance.getStringNoMnemonic("COST_MATRIX_TEST_ACTIVITY"));
        groupActivity.add(optCostMatrixFromTestActivity);
        optCostMatrixFromTestActivity.setMnemonic(
                activityBundleInstance.getMnemonic("COST_MATRIX_TEST_ACTIVITY"));
        optCostMatrixFromTestActivity.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                optActivity_actionPerformed(e);
            }
        });
        add(optCostMatrixFromTestActivity, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;
        
        // Test activity selection label
        colIndex = 0;
        lblTestActivitySelection.setText(
                activityBundleInstance.getStringNoMnemonic("COST_MATRIX_CHOOSE_TEST_ACTIVITY"));
        lblTestActivitySelection.setDisplayedMnemonic(
                activityBundleInstance.getMnemonic("COST_MATRIX_CHOOSE_TEST_ACTIVITY"));
        // Lets the label's mnemonic move focus to the combo box.
        lblTestActivitySelection.setLabelFor(comboTestActivity);
        add(lblTestActivitySelection, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;

        // Test activity selection combo box
        colIndex = 0;
        // JComboBox also fires this on programmatic selection, which is why the listener checks
        // m_ignoreTestActivityComboEvent.
        comboTestActivity.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                comboTestActivity_actionPerformed(e);
            }
        });
        add(comboTestActivity, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;
        
        // None activity option
        colIndex = 0;
        optCostMatrixFromNoneActivity.setText(
                activityBundleInstance.getStringNoMnemonic("COST_MATRIX_NONE_ACTIVITY"));
        groupActivity.add(optCostMatrixFromNoneActivity);
        optCostMatrixFromNoneActivity.setMnemonic(
                activityBundleInstance.getMnemonic("COST_MATRIX_NONE_ACTIVITY"));
        optCostMatrixFromNoneActivity.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                optActivity_actionPerformed(e);
            }
        });
        add(optCostMatrixFromNoneActivity, new GridBagConstraints(colIndex, rowIndex, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topInset, leftInset + insetLeftIndent, bottomInset, rightInset), 0, 0));
        rowIndex ++;
                
        // Filler label takes vertical space (causes all other GUI objects to "hug" the top of the pane)
        colIndex = 0;
        // Weights of 1,1 with BOTH fill give this label all spare space, keeping the rows above at
        // the top; it spans colSpan (4) columns.
        add(lblFiller, new GridBagConstraints(colIndex, rowIndex, colSpan, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(topInset, leftInset, bottomInset, rightInset), 0, 0));
    }
    
    protected void comboTestActivity_actionPerformed(ActionEvent e) 
    {
        try
        {
            //If this event was triggered due to model repopulation, don't do anything.
            if(!m_ignoreTestActivityComboEvent)
            {
                JComboBox cb = (JComboBox)e.getSource();
                String modelItem = (String)((DefaultComboBoxModel)cb.getModel()).getSelectedItem();
                // The displayed selection is stored as the test activity; the cast requires the
                // combo to hold Strings.
                String viewItem = (String)cb.getSelectedItem();
                m_state.setSelectedTestActivity(viewItem);
            }
        }
        catch(Exception exc)
        {
            // Any failure while updating the state aborts the wizard through doAbortCancel.
            this.m_wizardState.doAbortCancel(exc);
        }
    }
    
    protected void optActivity_actionPerformed(ActionEvent e) 
    {   
        // The combo box is enabled only while the test-activity option is selected.
        if (optCostMatrixFromBuildActivity.isSelected()) 
        {
            m_state.setUseBuildActivity(true);
            comboTestActivity.setEnabled(false);
        } 
        else if (optCostMatrixFromTestActivity.isSelected()) 
        {
            m_state.setUseTestActivity(true);
            comboTestActivity.setEnabled(true);
        }
        else if(optCostMatrixFromNoneActivity.isSelected())
        {
            m_state.setUseNoneActivity(true);
            comboTestActivity.setEnabled(false);
        }
    }
    
    protected void loadDefaultValues()
    {
        //Load build activity name
        lblBuildActivity.setText(m_state.getSelectedBuildActivity());

        // The allowed flags control whether an option is enabled, and the use flags control which
        // option is selected.
        optCostMatrixFromBuildActivity.setEnabled(m_state.isBuildActivityAllowed());
        optCostMatrixFromBuildActivity.setSelected(m_state.useBuildActivity());
                
        optCostMatrixFromTestActivity.setEnabled(m_state.isTestActivityAllowed());
        lblTestActivitySelection.setEnabled(m_state.isTestActivityAllowed());
        optCostMatrixFromTestActivity.setSelected(m_state.useTestActivity());
        // Enabled from the state's test choice, matching what optActivity_actionPerformed does
        // when that option is clicked.
        comboTestActivity.setEnabled(m_state.useTestActivity());
        
        // The none option is hidden rather than disabled when it is not allowed.
        optCostMatrixFromNoneActivity.setVisible(m_state.isNoneActivityAllowed());
        optCostMatrixFromNoneActivity.setSelected(m_state.useNoneActivity());
    }
           
    /**
     * Left empty because the listeners already copied every choice into m_state.
     */
    protected void processUserInput()
    {
    }
    
    
    /**
     * Initializes the panel values
     */
    public void init()
    {
        // The combo is loaded before the radio buttons are set, so its contents and selection
        // match the state when it is enabled.
        loadTestActivityCombo();
        loadDefaultValues();
    }
    
    
    /**
     * Reinitializes the panel values
     */
    public void reinit()
    {
        init();
    }
    
    /**
     * Loads the Test activity combo box with values
     */
    protected void loadTestActivityCombo()
    {
        //Set flag to ignore ComboActionEvents during model load
        m_ignoreTestActivityComboEvent = true;
        // A new model each time drops entries from an earlier visit. The state's selection is
        // applied to both the model and the combo while events are ignored.
        testActivityModel = new DefaultComboBoxModel(m_state.getTestActivities());
        testActivityModel.setSelectedItem(m_state.getSelectedTestActivity());
        comboTestActivity.setModel(testActivityModel);
        comboTestActivity.setSelectedItem(m_state.getSelectedTestActivity());
        //Events can be serviced
        m_ignoreTestActivityComboEvent = false;
    }
    
    /**
     * Clears the test activity combo model
     */
    public void clear()
    {
        // Requires init to have created testActivityModel first.
        testActivityModel.removeAllElements();
    }
    
}
