/*
 * A wizard step panel where the user picks a standard test or a cross-validation test for
 * classification and, for cross-validation, names the mining function settings to use. The
 * constructor stores the shared step state and builds a GridBagLayout form. init copies the
 * state's choice and name into the widgets. Clicking either radio button writes the choice
 * straight back to the state and enables the name field only for cross-validation.
 * processUserInput copies the typed name into the state.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestSettingState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ClassificationTestSettingsPanel extends DM4JStep
{
    /**
     * Shared step state, also handed to the superclass; the radio handler, init and
     * processUserInput all read or write it.
     */
    ClassificationTestSettingState m_state;
    GridBagLayout gridBagLayout = new GridBagLayout();
    MultiLineLabel mlblStepDescription = new MultiLineLabel();    
    JRadioButton optStandardTest = new JRadioButton();
    JLabel lblStandardTestHint = new JLabel();    
    JRadioButton optCrossValidTest = new JRadioButton();
    JLabel lblCrossValidTestHint = new JLabel();    
    ButtonGroup groupTestOptions = new ButtonGroup();    
    JLabel lblCrossValidMFSName = new JLabel();
    JTextField txtCrossValidMFSName = new JTextField();
    JLabel lblFiller = new JLabel();


    public ClassificationTestSettingsPanel(WizardState wizardState, ClassificationTestSettingState state) throws Exception
    {
        super(wizardState, state);
        
        try 
        {
            // Stored before jbInit so the state is in place once the widgets and their listeners
            // exist.
            m_state = state;
            jbInit();
        } 
        catch (Exception e) 
        {
            // Rethrows the same exception, so callers see exactly what jbInit threw.
            throw e;
        }
    }

    private void jbInit() throws Exception 
    {                
        setLayout(gridBagLayout);
        // These locals stand in for GridBagConstraints arguments by number: fill 0, 1 and 2 are
        // NONE, BOTH and HORIZONTAL, and anchor 17 is WEST, whatever the local names say.
        int row = 0;
        int column = 0;
        int BOTTON = 0;
        int TOP = 5;
        int LEFT = 10;
        int RIGHT = 10;
        int HAS_ONE_COLUMN = 0;
        int HAS_MORE_THAN_ONE_COLUMN = 1;
        int INITIALIZE_ONLY = 0;
        int HEIGHT_ONLY = 0;
        int HEIGHT_AND_WIDTH = 1;
        int VERTICAL_ONLY = 2;
        int BESIDE_LEADING_EDGE = 17;
        int FINITE = 1;
        int IMPOSSIBLE = 0;
        int OPTION_INDENT = 24;
        int VERTICAL_SPACE = TOP + 5;
        
        // Setup description for step
        mlblStepDescription.setText(
                         ResourceUtilities.getUILabel("TEST_STEP_DESCRIPTION"));        
        mlblStepDescription.setPreferredRows(3);
        mlblStepDescription.setMinimumRows(3);
        mlblStepDescription.setPreferredColumns(60);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());    
        // Spans three grid columns (1 + 2) with weightx 1, weighty 0 and fill BOTH, so the wrapped
        // description widens with the panel.
        add(mlblStepDescription, 
            new GridBagConstraints(column, row, 
                          HAS_MORE_THAN_ONE_COLUMN + 2, 
                          FINITE, FINITE, IMPOSSIBLE, 
                          BESIDE_LEADING_EDGE, HEIGHT_AND_WIDTH, 
                          new Insets(TOP, LEFT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;        

        // Add Standard Test Option
        column = 0;
        optStandardTest.setText(ResourceUtilities.getUILabel("TEST_STANDARD_TEST_OPTION"));
        optStandardTest.setMnemonic(ResourceUtilities.getUIMnemonic("TEST_STANDARD_TEST_OPTION"));
        groupTestOptions.add(optStandardTest);
        optStandardTest.addActionListener
            (new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    optTestOptions_actionPerformed(e);
                }
            });
        // Spans two columns with no weight or fill; the top inset of 5 + 10 = 15 separates this
        // option from the row above.
        add(optStandardTest, 
            new GridBagConstraints(column, row, HAS_MORE_THAN_ONE_COLUMN + 1, 
                          FINITE, IMPOSSIBLE, IMPOSSIBLE,
                          BESIDE_LEADING_EDGE, HEIGHT_ONLY, 
                          new Insets(TOP + VERTICAL_SPACE, LEFT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;                
        column = 0;
        lblStandardTestHint.setText(ResourceUtilities.getUILabel("TEST_STANDARD_HINT"));
        // Ties the hint to its radio button for accessibility; the hint itself takes no input.
        lblStandardTestHint.setLabelFor(optStandardTest);
        // Left inset 10 + 24 = 34 indents the hint under the option text; zero top inset keeps it
        // close to its button.
        add(lblStandardTestHint, 
            new GridBagConstraints(column, row, 
                          HAS_MORE_THAN_ONE_COLUMN + 1, 
                          FINITE, IMPOSSIBLE, IMPOSSIBLE, 
                          BESIDE_LEADING_EDGE, VERTICAL_ONLY, 
                          new Insets(BOTTON, LEFT + OPTION_INDENT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;                
                
        // Add Cross Validation Test
        column = 0;
        optCrossValidTest.setText(ResourceUtilities.getUILabel("TEST_CROSS_VALID_TEST_OPTION"));
        optCrossValidTest.setMnemonic(ResourceUtilities.getUIMnemonic("TEST_CROSS_VALID_TEST_OPTION"));
        // Both options share one ButtonGroup, so selecting one deselects the other.
        groupTestOptions.add(optCrossValidTest);
        optCrossValidTest.addActionListener
            (new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    optTestOptions_actionPerformed(e);
                }
            });
        // Same constraints as the standard option, one row lower.
        add(optCrossValidTest, 
            new GridBagConstraints(column, row, HAS_MORE_THAN_ONE_COLUMN + 1, 
                          FINITE, IMPOSSIBLE, IMPOSSIBLE,
                          BESIDE_LEADING_EDGE, HEIGHT_ONLY, 
                          new Insets(TOP + VERTICAL_SPACE, LEFT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;                
        column = 0;
        lblCrossValidTestHint.setText(ResourceUtilities.getUILabel("TEST_CROSS_VALID_HINT"));
        lblCrossValidTestHint.setLabelFor(optCrossValidTest);
        // Same indented layout as the standard-test hint.
        add(lblCrossValidTestHint, 
            new GridBagConstraints(column, row, 
                          HAS_MORE_THAN_ONE_COLUMN + 1, 
                          FINITE, IMPOSSIBLE, IMPOSSIBLE, 
                          BESIDE_LEADING_EDGE, VERTICAL_ONLY, 
                          new Insets(BOTTON, LEFT + OPTION_INDENT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;                

        //Mining function settings name
        lblCrossValidMFSName.setText(ResourceUtilities.getUILabel("TEST_CROSS_VALID_MFS_NAME"));
        lblCrossValidMFSName.setDisplayedMnemonic
            (ResourceUtilities.getUIMnemonic("TEST_CROSS_VALID_MFS_NAME"));
        lblCrossValidMFSName.setLabelFor(txtCrossValidMFSName);
        column = 0;
        // The label sits in column 0 with the indented inset, so it lines up under the
        // cross-validation option.
        add(lblCrossValidMFSName, 
            new GridBagConstraints(column, row, 
                          HAS_ONE_COLUMN + 1, 
                          FINITE, IMPOSSIBLE, IMPOSSIBLE, 
                          BESIDE_LEADING_EDGE, HEIGHT_ONLY, 
                          new Insets(TOP, LEFT + OPTION_INDENT, BOTTON, RIGHT), 
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        column++;
        // FINITE / 2.0 gives weightx 0.5, so the text field takes half as much extra width as the
        // weight-1 description and filler rows; it fills horizontally.
        add(txtCrossValidMFSName,
            new GridBagConstraints(column, row,
                          HAS_ONE_COLUMN + 1,
                          FINITE, FINITE / 2.0, IMPOSSIBLE,
                          BESIDE_LEADING_EDGE, VERTICAL_ONLY,
                          new Insets(TOP, LEFT, BOTTON, RIGHT),
                          INITIALIZE_ONLY, INITIALIZE_ONLY));
        row++;

        // Add comp to occupy rest space
        column = 0;
        // The invisible filler is the only component with weighty 1, so it takes all spare
        // vertical space and keeps the rows above pinned to the top.
        add(lblFiller, new GridBagConstraints(column, row, 
                           HAS_MORE_THAN_ONE_COLUMN + 2, 
                           FINITE, FINITE, FINITE, 
                           BESIDE_LEADING_EDGE, HEIGHT_AND_WIDTH, 
                           new Insets(TOP, LEFT, BOTTON, RIGHT), 
                           INITIALIZE_ONLY, INITIALIZE_ONLY));                             
    }

    /**
     * Handles clicks on both radio buttons by checking which one is now selected. It then sets the
     * buttons and the name field to match and records the choice through the state's setter for
     * that test type.
     */
    protected void optTestOptions_actionPerformed(ActionEvent e) 
    {
        if(optCrossValidTest.isSelected())
        {
            optCrossValidTest.setSelected(true);
            optStandardTest.setSelected(false);
            txtCrossValidMFSName.setEnabled(true);
            m_state.setCrossValidationTest(true);
        }
        else
        {
            optCrossValidTest.setSelected(false);
            optStandardTest.setSelected(true);
            txtCrossValidMFSName.setEnabled(false);
            m_state.setStandardTest(true);
        }
    }
    
    /**
     * Does nothing, so errors passed in cause no focus change.
     */
    public void focusOnErrorField(Vector errors)
    {
    }

    /**
     * Loads the widgets from the state. The name field is enabled only when cross-validation is
     * stored, and the standard test is selected otherwise.
     */
    public void init() throws Exception
    {
        if(m_state.isCrossValidationTest()) 
        {
            optCrossValidTest.setSelected(true);
            optStandardTest.setSelected(false);
            txtCrossValidMFSName.setEnabled(true);
        }
        else
        {
            optCrossValidTest.setSelected(false);
            optStandardTest.setSelected(true);
            txtCrossValidMFSName.setEnabled(false);
        }

        // The stored name is loaded whichever test is chosen, so a disabled field still shows it.
        txtCrossValidMFSName.setText(m_state.getCrossValidationMFSName());
    }
    
    public void reinit() throws Exception 
    {
        // Reinitialising just reloads everything from the state, the same as init.
        init();
    }
    
    /**
     * Does nothing; the widgets keep their current values.
     */
    public void clear()
    {
    }
    
    /**
     * Only the name is saved here, because the radio handler has already written the test choice.
     * The text is saved even while the field is disabled.
     */
    protected void processUserInput()
    {
        m_state.setCrossValidationMFSName(txtCrossValidMFSName.getText());
    }
}
