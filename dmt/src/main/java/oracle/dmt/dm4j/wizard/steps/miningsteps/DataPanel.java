/*
 * Wizard step panel where the user picks a schema and a table and says whether the data is
 * single-record or multiple-record case format, with every choice written back into a shared
 * DataState. The constructor first reads flags from that state (setState) and then builds the grid
 * layout (jbInit), so the flags decide which widgets are placed. init and reinit then fill the
 * combos, or the read-only labels, from the state and apply the format defaults. Combo and radio
 * listeners push user changes into the state, and the format radios also enable or disable any
 * apply-ID pages in the parent wizard. clear expects the combo models that init creates.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.button.PushButton;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.dialogs.MRCFormatDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class DataPanel extends DM4JStep
{
    /**
     * Step state this panel reads from and writes to; the same object is handed to the format
     * details dialog.
     */
    DataState                   m_state;
    /**
     * Holds m_state cast to ModelDataState when the state is of that type, otherwise null; set in
     * setState.
     */
    ModelDataState              m_modelDataState;
    GridBagLayout               gridBagLayout = new GridBagLayout();
    MultiLineLabel              mlblStepDescription = new MultiLineLabel();
    JLabel                      lblSchemaNameValue = new JLabel();
    JLabel                      lblSchemaName = new JLabel();
    JComboBox                   comboSchema = new JComboBox();
    /**
     * Created anew on each loadSchemaCombo call and stays null until the first one, which clear
     * depends on.
     */
    DefaultComboBoxModel		schemaModel;
    JLabel                      lblTableName = new JLabel();
    JLabel                      lblTableNameValue = new JLabel();
    JComboBox                   comboTable = new JComboBox();
    DefaultComboBoxModel		tableModel;
    /**
     * Resource key for the step description, used only while data selection is allowed.
     */
    String                      m_panelDescriptionResourceKey;
    MultiLineLabel              mlblFormatDescription = new MultiLineLabel();
    JRadioButton                optMRCFormatYes = new JRadioButton();
    JRadioButton                optMRCFormatNo = new JRadioButton();
    ButtonGroup                 groupMRCFormat = new ButtonGroup();
    PushButton                  butFormatDetails = new PushButton();
    MultiLineLabel              mlblBinningDescription = new MultiLineLabel();
    JRadioButton                optDataBinnedYes = new JRadioButton();
    JRadioButton                optDataBinnedNo = new JRadioButton();
    ButtonGroup                 groupDataBinned = new ButtonGroup();
    JButton                     butSyncrhonize = new JButton();
    /**
     * True when the parent wizard state is one of the four apply-state classes checked in
     * setState; with an old wizard state it locks the format radios.
     */
    boolean                     m_applyWizard = false;
    /**
     * When false, jbInit shows read-only labels instead of combos and init fills them from the
     * state.
     */
    boolean                     m_allowDataSelection = true;
    boolean                     m_allowDataFormatSelection = true;
    JLabel lblFiller = new JLabel();
    /**
     * Set while a combo model is being rebuilt, so that action events fired by that rebuild do not
     * write back into the state.
     */
    boolean m_ignoreSchemaComboEvent = false;
    boolean m_ignoreTableComboEvent = false;
    /**
     * Class objects resolved by name on first use through classForName and then reused by every
     * instance.
     */
    static Class modelDataStateClass;
    static Class clusteringModelApplyStateClass;
    static Class classificationModelApplyStateClass;
    static Class regressionModelApplyStateClass;
    static Class featureExtractionModelApplyStateClass;
    static Class dm4jPageClass;


    public DataPanel(WizardState parentState,DataState state, 
                       String targetResourceKey) throws Exception
    {
        // The parent constructor receives both states before any field of this panel is set.
        super(parentState, state);    

        try
        {
            m_state = state;
            // Must run before jbInit, because jbInit reads m_allowDataSelection to decide between
            // combos and labels.
            setState();
            // Also has to be set before jbInit, which uses it for the step description text.
            m_panelDescriptionResourceKey = targetResourceKey;
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void setState() throws Exception
    {
        // Looks the class up once and caches it in the static field; later calls take the cached
        // value.
        Class modelDataState = modelDataStateClass == null ?
                          (modelDataStateClass =
                          classForName("oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState")) :
                          modelDataStateClass;
        if (modelDataState.isInstance(m_state))
        {
            m_modelDataState = (ModelDataState)m_state;
        }
        else
            m_modelDataState = null;
        // Both flags are copied once at construction, so later changes in the state do not alter
        // the layout already built.
        m_allowDataSelection = m_state.allowDataSelection();
        m_allowDataFormatSelection = m_state.allowDataFormatSelection();
        // the panel belongs to an apply wizard if the parent state is one of the apply states
        Class clusteringApplyClass =  clusteringModelApplyStateClass == null ?
                          (clusteringModelApplyStateClass =
                          classForName("oracle.dmt.dm4j.wizard.state.minings.ClusteringModelApplyState")) :
                          clusteringModelApplyStateClass;
        Class classificationApplyClass =  classificationModelApplyStateClass == null ?
                          (classificationModelApplyStateClass =
                          classForName("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelApplyState")) :
                          classificationModelApplyStateClass;
        Class regressionApplyClass =  regressionModelApplyStateClass== null ?
                          (regressionModelApplyStateClass =
                          classForName("oracle.dmt.dm4j.wizard.state.minings.RegressionModelApplyState")) :
                          regressionModelApplyStateClass;
        Class featureExtractionApplyClass =  featureExtractionModelApplyStateClass== null ?
                          (featureExtractionModelApplyStateClass=
                          classForName("oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelApplyState")) :
                          featureExtractionModelApplyStateClass;
        WizardState parentState = m_state.getparentWizardState();
        // Any one of the four matches marks the panel as part of an apply wizard; otherwise
        // m_applyWizard keeps its default of false.
        if (clusteringApplyClass.isInstance(parentState) ||
            classificationApplyClass.isInstance(parentState) ||
            regressionApplyClass.isInstance(parentState) ||
            featureExtractionApplyClass.isInstance(parentState))
        {
            m_applyWizard = true;
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout);
        
        int gridXIter = 0;                
        int gridYIter = 0;                                
        int gridXIter2;
        int insetsTop = 5;
        int insetsLeft = 10;
        int insetsBottom = 0;
        int insetsRight = 10;
        int iPadX = 0;
        int iPadY = 0;        
        int BUTTON_HEIGHT = 24;        
        int BUTTON_WIDTH = 10;        
        int LABEL_WIDTH = 10;
        int FIELD_WIDTH = 60;
        int gridWidth = 0;
        
        //
        // mlblStepDescription: 
        //      Describes the step to the user.
        //
        mlblStepDescription.setText(ResourceUtilities.getUILabel(m_allowDataSelection ?
                    m_panelDescriptionResourceKey : "MODEL_DATA_STEP_DESCRIPTION2"));
        mlblStepDescription.setPreferredRows(2);

        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setPreferredColumns(FIELD_WIDTH);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // Row 0 spans both grid columns with horizontal weight 1.0, so the description stretches
        // with the panel width.
        this.add(mlblStepDescription, new GridBagConstraints(gridWidth, gridYIter, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
        gridYIter++;
        
        //
        // lblSchemaName: 
        //
        
        gridXIter2 = 0;
        
        lblSchemaName.setText(ResourceUtilities.getUILabel("SCHEMA_NAME"));
        lblSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));
        // Labels sit in column 0 with zero weight, so all free width goes to the value column.
        this.add(lblSchemaName, new GridBagConstraints(gridXIter2, gridYIter, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
        gridXIter2++;
            
        
        //
        // comboSchema: 
        //
        if (m_allowDataSelection)
        {
            // The listener is only attached in selectable mode, because the read-only label branch
            // never fires selection events.
            comboSchema.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    comboSchema_actionPerformed(e);
                }
            });

            // The schema combo spans two columns, while the table combo below spans one.
            this.add(comboSchema, new GridBagConstraints(gridXIter2, gridYIter, 2, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
            // Links the label's mnemonic to the combo, so the mnemonic key moves focus to it.
            lblSchemaName.setLabelFor(comboSchema);
            comboSchema.setToolTipText(lblSchemaName.getText());
        }
        else
        {
            // The read-only label takes the same cell the combo would use, so the row positions
            // are the same in both modes.
            this.add(lblSchemaNameValue, new GridBagConstraints(gridXIter2, gridYIter, 2, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
            lblSchemaName.setLabelFor(lblSchemaNameValue);
            lblSchemaNameValue.setToolTipText(lblSchemaName.getText());
        }
        gridYIter++;
        
        //
        // lblTableName: 
        //
        
        gridXIter2 = 0;
        
        lblTableName.setText(ResourceUtilities.getUILabel("TABLE_NAME"));
        lblTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TABLE_NAME"));
        this.add(lblTableName, new GridBagConstraints(gridXIter2, gridYIter, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
        gridXIter2++;
  
        //
        // comboTable: 
        //
        if (m_allowDataSelection)
        {
            comboTable.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    comboTable_actionPerformed(e);
                }
            });
            this.add(comboTable, new GridBagConstraints(gridXIter2, gridYIter, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
            lblTableName.setLabelFor(comboTable);
            comboTable.setToolTipText(lblTableName.getText());
        }
        else
        {
            this.add(lblTableNameValue, new GridBagConstraints(gridXIter2, gridYIter, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
            lblTableName.setLabelFor(lblTableNameValue);
            lblTableNameValue.setToolTipText(lblTableName.getText());
        }
        gridYIter++;

        //
        // mlblFormatDescription, optMRCFormatNo, optMRCFormatYes, butFormatDetails:
        //      Choose whether the data is in multiple-record case format.
        //
        mlblFormatDescription.setText(ResourceUtilities.getUILabel("DATA_FORMAT_DESCRIPTION"));
        mlblFormatDescription.setPreferredRows(1);
        mlblFormatDescription.setMinimumRows(1);
        mlblFormatDescription.setTextWrapper(WordWrapper.getTextWrapper());
        this.add(mlblFormatDescription, new GridBagConstraints(0, gridYIter, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
        gridYIter++;
        // One listener is shared by both format radios; the handler checks which one is selected
        // rather than using the event source.
        java.awt.event.ActionListener formatListener = new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                optMRCFormat_actionPerformed(e);
            }
        };
        optMRCFormatNo.setText(ResourceUtilities.getUILabel("SINGLE_RECORD_CASE_OPTION"));
        optMRCFormatNo.setMnemonic(ResourceUtilities.getUIMnemonic("SINGLE_RECORD_CASE_OPTION"));
        optMRCFormatNo.addActionListener(formatListener);
        // The button group makes the two radios mutually exclusive, so exactly one state reaches
        // optMRCFormat_actionPerformed.
        groupMRCFormat.add(optMRCFormatNo);
        // A doubled left inset of 20 pixels indents the radios under their description.
        this.add(optMRCFormatNo, new GridBagConstraints(0, gridYIter, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetsTop , insetsLeft * 2, insetsBottom, insetsRight), iPadX, iPadY));    
        gridYIter++;
        optMRCFormatYes.setText(ResourceUtilities.getUILabel("MULTIPLE_RECORD_CASE_OPTION"));
        optMRCFormatYes.setMnemonic(ResourceUtilities.getUIMnemonic("MULTIPLE_RECORD_CASE_OPTION"));
        optMRCFormatYes.addActionListener(formatListener);
        groupMRCFormat.add(optMRCFormatYes);
        this.add(optMRCFormatYes, new GridBagConstraints(0, gridYIter, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetsTop , insetsLeft * 2, insetsBottom, insetsRight), iPadX, iPadY));    
        gridYIter++;
        butFormatDetails.setText(ResourceUtilities.getUILabel("DATA_FORMAT_DETAILS_BUTTON"));
        butFormatDetails.setMnemonic(ResourceUtilities.getUIMnemonic("DATA_FORMAT_DETAILS_BUTTON"));
        butFormatDetails.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                butFormatDetails_actionPerformed(e);
            }
        });
        // A left inset of 40 pixels (four times 10) indents the details button further, beneath
        // the multiple-record option.
        this.add(butFormatDetails, new GridBagConstraints(0, gridYIter, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetsTop , insetsLeft * 4, insetsBottom, insetsRight), iPadX, iPadY));    
        gridYIter++;
        // The filler has vertical weight 1.0 and takes all spare height, which keeps the rows
        // above packed at the top; gridXIter2 is 1 here, so it starts in column 1.
        this.add(lblFiller, new GridBagConstraints(gridXIter2, gridYIter, 2, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(insetsTop , insetsLeft, insetsBottom, insetsRight), iPadX, iPadY));    
        
        // These two buttons get a common 150 by 25 preferred size; only the details button is added
        // to this layout.
        ResourceUtilities.setPreferredSize(new JButton[] {butSyncrhonize, butFormatDetails}, 150, 25);
        
    }

    /**
     * Opens the format details dialog over the wizard's dialog, passing the shared step state so
     * it can edit the format details.
     */
    protected void butFormatDetails_actionPerformed(ActionEvent e)
    {
        try
        {
            MRCFormatDialog mrcFormatDialog = new MRCFormatDialog(getparentWizardState().getDialog(), 
                                                                   m_state);
        }
        catch (Exception ex)
        {
            // Any failure while building the dialog is passed to the parent wizard's
            // abort-and-cancel path rather than thrown.
            m_state.getparentWizardState().doAbortCancel(ex); 
        }
    }
    
    /**
     * The multiple-record choice enables the details button and disables the apply-ID pages; the
     * single-record choice does the reverse.
     */
    protected void optMRCFormat_actionPerformed(ActionEvent e)
    {        
        if (optMRCFormatYes.isSelected())
        {
            m_state.setMultipleRecordCaseFormat(true);
            butFormatDetails.setEnabled(true);
            enableApplyIDPage(false);
        }
        else
        {
            m_state.setMultipleRecordCaseFormat(false);
            butFormatDetails.setEnabled(false);
            enableApplyIDPage(true);
        }
   }

    /**
     * Walks every page of the parent wizard and enables or disables only DM4JPage instances whose
     * step type is APPLY_ID_STEP. If the wizard is null, nothing happens.
     */
    protected void enableApplyIDPage(boolean enabled)
    {
        BaseWizard wiz = m_state.getparentWizardState().getWizard();
        if (wiz != null)
        {
            int count = wiz.getPageCount();
            Class dm4jPage = dm4jPageClass == null ? 
                             (dm4jPageClass = classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage")) :
                             dm4jPageClass;
            DM4JPage dm4jIter = null;
            WizardPage wizPage = null;
            for (int ii=0; ii<count; ii++)
            {
                wizPage = wiz.getPageAt(ii);
                // Pages that are not DM4JPage are skipped, because only that type exposes a step
                // type.
                if (dm4jPage.isInstance(wizPage))
                {
                    dm4jIter = (DM4JPage)wizPage;
                    if (dm4jIter.getStepType().equals(StepType.APPLY_ID_STEP))
                    {
                        dm4jIter.setEnabled(enabled);
                    }
                }            
            }
        }
    }

    /**
     * Stores the newly chosen schema in the state and then reloads the table combo, so the table
     * list is read from the state again after the change. Events fired during loadSchemaCombo are
     * ignored through m_ignoreSchemaComboEvent.
     */
    protected void comboSchema_actionPerformed(ActionEvent e)
    {
        try
        {
            if (!m_ignoreSchemaComboEvent)
            {
                JComboBox cb = (JComboBox)e.getSource();
                String model = (String)((DefaultComboBoxModel)cb.getModel()).getSelectedItem();
                String view = (String)cb.getSelectedItem();
                m_state.setSelectedSchemaName((String)cb.getSelectedItem());
                // load tables combo
                loadTableCombo();
            }
        }
        catch (Exception exception)
        {
            // Errors from the state update or the table reload end in the wizard's
            // abort-and-cancel handling.
            this.getparentWizardState().doAbortCancel(exception); 
        }
    }

    /**
     * Stores the chosen table name in the state unless the combo is being rebuilt by
     * loadTableCombo.
     */
    protected void comboTable_actionPerformed(ActionEvent e)
    {
        try
        {
            if (!m_ignoreTableComboEvent)
            {
                JComboBox cb = (JComboBox)e.getSource();
                String model = (String)((DefaultComboBoxModel)cb.getModel()).getSelectedItem();
                String view = (String)cb.getSelectedItem();
                m_state.setSelectedTableName((String)cb.getSelectedItem());
            }
        }
        catch (Exception exception)
        {
            this.getparentWizardState().doAbortCancel(exception); 
        }
    }

    public void focusOnErrorField(Vector errorFields)
    {
    }

    /**
     * In selectable mode the schema combo is loaded before the table combo. Otherwise the
     * read-only labels show the names held in the state.
     */
    public void init()
    {
        if (m_allowDataSelection)
        {
            loadSchemaCombo();
            loadTableCombo();
        }
        else
        {
            lblTableNameValue.setText(m_state.getSelectedTableName());
            lblSchemaNameValue.setText(m_state.getSelectedSchemaName());
        }
        // Format defaults are applied in both modes, after the names are shown.
        loadDefaultValues();
    }

    public void reinit()
    {
        // Rebuilds both combo models and reapplies the format defaults from the current state.
        init();
    }

    /**
     * Sets the radio selection first and then applies the locks. If format selection is not
     * allowed, the details button ends up disabled even when the multiple-record option is
     * selected.
     */
    protected void loadDefaultValues()
    {
        if (m_state.isMultipleRecordCaseFormat())
        {
            optMRCFormatYes.setSelected(true);
            butFormatDetails.setEnabled(true);
        }
        else
        {
            optMRCFormatNo.setSelected(true);
            butFormatDetails.setEnabled(false);
        }
        // For an old state in an apply wizard the radios are locked, but the details button keeps
        // the enabled state set just above.
        if (m_state.getparentWizardState().isOld() && m_applyWizard)
        {
            optMRCFormatNo.setEnabled(false);
            optMRCFormatYes.setEnabled(false);
        }
        if (!m_allowDataFormatSelection)
        {
            optMRCFormatNo.setEnabled(false);
            optMRCFormatYes.setEnabled(false);
            butFormatDetails.setEnabled(false);
        }
    }

    /**
     * Rebuilds the schema combo from the state's name list and selects the stored name. The guard
     * flag is raised around the rebuild because setModel and setSelectedItem can fire action
     * events, which would otherwise write back to the state and reload the tables.
     */
    protected void loadSchemaCombo()
    {
        m_ignoreSchemaComboEvent = true;
        if (((WizardState)this.getparentWizardState()).isOld() &&
            !m_state.isSchemaNameValid(m_state.getSelectedSchemaName()))
        {
            // For an old wizard state whose stored schema name the state does not accept, the
            // combo becomes editable so that name can still be shown. Nothing here sets it back to
            // non-editable.
            comboSchema.setEditable(true); 
        }
        schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        // The selection is set on both the model and the combo so the displayed item matches the
        // stored name.
        schemaModel.setSelectedItem(m_state.getSelectedSchemaName()); 
        comboSchema.setModel(schemaModel);
        comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
        m_ignoreSchemaComboEvent = false;
    }

    /**
     * Same pattern as loadSchemaCombo, applied to table names and m_ignoreTableComboEvent.
     */
    protected void loadTableCombo()
    {
        m_ignoreTableComboEvent = true;
        if (((WizardState)this.getparentWizardState()).isOld() &&
            !m_state.isTableNameValid(m_state.getSelectedTableName()))
        {
            comboTable.setEditable(true); 
        }
        tableModel = new DefaultComboBoxModel(m_state.getTableNames());
        tableModel.setSelectedItem(m_state.getSelectedTableName()); 
        comboTable.setModel(tableModel);
        comboTable.setSelectedItem(m_state.getSelectedTableName());
        m_ignoreTableComboEvent = false;
    }

    /**
     * Requires init to have created schemaModel and tableModel. Each old model is emptied and then
     * replaced by a fresh one built from the state.
     */
    public void clear()
    {
        schemaModel.removeAllElements(); 
        loadSchemaCombo();
        tableModel.removeAllElements(); 
        loadTableCombo();
    }

    /**
     * Marks the step DIRTY when either stored name is empty; for example, schema "A" with table ""
     * gives DIRTY. Non-empty names leave the step state as it is.
     */
    protected void processUserInput()
    {
        if ((m_state.getSelectedTableName().length() == 0) ||
            (m_state.getSelectedSchemaName().length() == 0))
        {
            m_state.setState(StepStateType.DIRTY);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookups can sit inside the conditional expressions above without a catch.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
