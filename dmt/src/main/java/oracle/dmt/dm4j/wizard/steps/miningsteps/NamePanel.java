/*
 * Builds a naming step whose text fields depend on which of four name-state types the given
 * WizardStepState is an instance of. The constructor first runs setState, which stores that state
 * in one typed field per matching type and sets the other fields to null. It then runs jbInit,
 * which adds a label and text-field row only for each non-null field. init and reinit copy the
 * names from the states into the fields, processUserInput copies the field text back, and doLayout
 * moves keyboard focus to the first field shown. setState must run before jbInit, because the rows
 * jbInit builds are chosen from the typed fields that setState sets.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelApplyNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelLiftNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestNameState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class NamePanel extends DM4JStep {
    /**
     * Untyped step state; setState derives the four typed references below from it.
     */
    WizardStepState        m_state;
    /**
     * Each of these four is either m_state cast to its type or null. jbInit, doLayout,
     * processUserInput and loadNameDetails all test for null before touching the matching text
     * field, so null means that row is absent.
     */
    ModelNameState         m_modelNameState;
    ModelTestNameState     m_modelTestNameState;
    ModelLiftNameState     m_modelLiftNameState;
    ModelApplyNameState    m_modelApplyNameState;

    GridBagLayout    gridBagLayout = new GridBagLayout();
    MultiLineLabel   mlblStepDescription = new MultiLineLabel();
    JLabel           lblModelName = new JLabel();
    JTextField       txtModelName = new UpperCaseTextField();
    JLabel           lblModelTestName = new JLabel();
    JTextField       txtModelTestName = new JTextField();
    JLabel           lblTestMetricName = new JLabel();
    JTextField       txtTestMetricName = new JTextField();
    JLabel           lblModelApplyName = new JLabel();
    JTextField       txtModelApplyName = new JTextField();
    JLabel           lblComponentDescription = new JLabel();
    JTextArea        txtComponentDescription = new JTextArea();
    DefaultComboBoxModel packageModel;
    JLabel           lblFiller = new JLabel();
    boolean          m_ignoreComboEvent = false;

    /**
     * Class objects filled in lazily by setState and shared by all NamePanel instances through
     * static fields, so later calls reuse the looked-up class instead of resolving the name again.
     */
    static Class modelNameStateClass;
    static Class modelTestNameStateClass;
    static Class modelLiftNameStateClass;
    static Class modelApplyNameStateClass;


    public NamePanel(WizardState wizState, WizardStepState wizStepState) throws Exception
    {
        super(wizState, wizStepState);

        try
        {
            m_state = wizStepState;
            // m_state must be assigned before setState tests it, and setState must precede jbInit,
            // which picks its rows from setState's results.
            this.setState();
            jbInit();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    private void setState() throws Exception
    {
        // Each test fills its cache field on first use, then checks m_state with isInstance, which
        // works like instanceof against the class looked up by name. A null m_state matches none
        // and leaves all four null, and a state that matches several types fills several fields.
        if (((modelNameStateClass == null) ? (modelNameStateClass = loadClass("oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState")) : modelNameStateClass).isInstance(m_state))
            m_modelNameState = (ModelNameState)m_state;
        else
            m_modelNameState = null;

        if (((modelTestNameStateClass == null) ? (modelTestNameStateClass =loadClass("oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestNameState")) : modelTestNameStateClass).isInstance(m_state))
            m_modelTestNameState = (ModelTestNameState)m_state;
        else
            m_modelTestNameState = null;

        if (((modelLiftNameStateClass == null) ? (modelLiftNameStateClass = loadClass("oracle.dmt.dm4j.wizard.state.miningsteps.ModelLiftNameState")) : modelLiftNameStateClass).isInstance(m_state))
            m_modelLiftNameState = (ModelLiftNameState)m_state;
        else
            m_modelLiftNameState = null;

        if (((modelApplyNameStateClass == null) ? (modelApplyNameStateClass = loadClass("oracle.dmt.dm4j.wizard.state.miningsteps.ModelApplyNameState")) : modelApplyNameStateClass).isInstance(m_state))
            m_modelApplyNameState = (ModelApplyNameState)m_state;
        else
            m_modelApplyNameState = null;
    }

    private void jbInit() throws Exception
    {
        // row advances only for present fields, so rows stay contiguous: with only a name state
        // and an apply state, the description is row 0, the name row 1, the apply row 2 and the
        // filler row 3.
        this.setLayout(gridBagLayout);

        int row     = 0;
        int col     = 0;
        int inTop   = 5;
        int inLeft  = 10;
        int inBottom= 0;
        int inRight = 10;
        int inPadX  = 0;
        int inPadY  = 0;
        int txtWidth= 60;

        //
        // Description panel
        //

        mlblStepDescription.setText(ResourceUtilities.getUILabel("NAME_STEP_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        // Wraps the description at txtWidth, 60 columns, as its preferred width.
        mlblStepDescription.setPreferredColumns(txtWidth);

        // The description spans all three grid columns with horizontal weight 1.0 and BOTH fill,
        // so it widens along with the panel.
        this.add(mlblStepDescription,
                 new GridBagConstraints(col, row, 3, 1, 1.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));

        //
        // Model name label / textbox
        //
        if (m_modelNameState != null)
        {
            row++;
            col = 0;
            lblModelName.setText(ResourceUtilities.getUILabel("MODEL_NAME"));
            lblModelName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MODEL_NAME"));
            // setLabelFor ties the label's mnemonic to the text field, so pressing the mnemonic
            // moves focus to txtModelName.
            lblModelName.setLabelFor(txtModelName);
            this.add(lblModelName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                                          GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE,
                                                          new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
            
            col = 1;
            // The field spans columns 1 and 2 beside its label in column 0; unlike the other three
            // fields it uses BOTH fill rather than HORIZONTAL.
            this.add(txtModelName, new GridBagConstraints(col, row, 2, 1, 0.0, 0.0,
                                                            GridBagConstraints.WEST,
                                                            GridBagConstraints.BOTH,
                                                            new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
        }

        //
        // Model test name label / textbox
        //
        if (m_modelTestNameState != null)
        {
            // The test-name row repeats the model-name pattern, but its field fills only
            // horizontally; the lift and apply rows below do the same.
            row++;
            col = 0;
            lblModelTestName.setText(ResourceUtilities.getUILabel("MODEL_TEST_NAME"));
            lblModelTestName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MODEL_TEST_NAME"));
            lblModelTestName.setLabelFor(txtModelTestName);
            this.add(lblModelTestName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.WEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
            
            col = 1;
            this.add(txtModelTestName, new GridBagConstraints(col, row, 2, 1, 0.0, 0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
        }

        //
        // Model test Metric name label / textbox
        //
        if (m_modelLiftNameState != null)
        {
            row++;
            col = 0;
            lblTestMetricName.setText(ResourceUtilities.getUILabel("MODEL_LIFT_NAME"));
            lblTestMetricName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MODEL_LIFT_NAME"));
            lblTestMetricName.setLabelFor(txtTestMetricName);
            this.add(lblTestMetricName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                                               GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE,
                                                               new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
            
            col = 1;
            this.add(txtTestMetricName, new GridBagConstraints(col, row, 2, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
        }

        //
        // Model apply name label / textbox
        //
        if (m_modelApplyNameState != null)
        {
            row++;
            col = 0;
            lblModelApplyName.setText(ResourceUtilities.getUILabel("MODEL_APPLY_NAME"));
            lblModelApplyName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MODEL_APPLY_NAME"));
            lblModelApplyName.setLabelFor(txtModelApplyName);
            this.add(lblModelApplyName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
                                                               GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE,
                                                               new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
            
            col = 1;
            this.add(txtModelApplyName, new GridBagConstraints(col, row, 2, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL,
                                                                 new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
        }

        //
        // Filler panel at the bottom
        //
        row++;
        // col is 1 here if any field row was added and 0 otherwise, so the filler starts in that
        // column; its weights of 1.0 and 1.0 take the leftover space and push the rows to the top.
        this.add(lblFiller, new GridBagConstraints(col, row, 3, 1, 1.0, 1.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(inTop, inLeft, inBottom, inRight), inPadX, inPadY));
    }

    /**
     * Override doLayout
     * @see javax.swing.JComponent#doLayout()
     */
    public void doLayout()
    {
        super.doLayout();

        // Runs after every layout pass, so focus is requested again each time the panel is laid
        // out; the first present field in the order name, test, lift, apply gets it.
        if (m_modelNameState != null)
            txtModelName.requestFocus();
        else if (m_modelTestNameState != null)
            txtModelTestName.requestFocus();
        else if (m_modelLiftNameState != null)
            txtTestMetricName.requestFocus();
        else if (m_modelApplyNameState != null)
            txtModelApplyName.requestFocus();
        
    }

    protected void focusOnErrorField(Vector errMsgVector)
    {
    }

    protected void processUserInput()
    {
        // Copies each present field's text into its state exactly as typed, with no trimming or
        // checks here; absent rows leave their state untouched.
        if (m_modelNameState != null)
            m_modelNameState.setModelName(txtModelName.getText());

        if (m_modelTestNameState != null)
            m_modelTestNameState.setModelTestName(txtModelTestName.getText());
        
        if (m_modelLiftNameState != null)
            m_modelLiftNameState.setTestMetricName(txtTestMetricName.getText());

        if (m_modelApplyNameState != null)
            m_modelApplyNameState.setModelApplyName(txtModelApplyName.getText());
    }

    public void init()
    {
        // init only loads names, so the fields always start from the state's values rather than
        // from text left over from an earlier visit.
        loadNameDetails();
    }

    private void loadNameDetails()
    {
        // Mirror of processUserInput: each state's name goes into its field, and setText replaces
        // whatever the field held before.
        if (m_modelNameState != null)
            txtModelName.setText(m_modelNameState.getModelName());

        if (m_modelTestNameState != null)
            txtModelTestName.setText(m_modelTestNameState.getModelTestName());

        if (m_modelLiftNameState != null)
            txtTestMetricName.setText(m_modelLiftNameState.getTestMetricName());

        if (m_modelApplyNameState != null)
            txtModelApplyName.setText(m_modelApplyNameState.getModelApplyName());
    }

    public void reinit()
    {
        // reinit does exactly what init does and reloads every present field from its state.
        this.init();
    }

    static Class loadClass(String name)
    {
        try
        {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError; being an Error, it is
            // not caught by catch (Exception) blocks such as the constructor's.
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
