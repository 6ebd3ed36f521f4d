/*
 * Swing wizard step for choosing the settings of a text context index: a schema and an object name
 * for each of seven option groups (data store, lexer, word list, storage, stoplist, filter,
 * section), plus a multilexer flag and a flag for keeping an existing index. jbInit builds the
 * layout once from the constructor, and init or reinit then fills every combo box from the
 * ODMrTextContextIndexSettingsState held in m_state. init also enables or disables controls based
 * on the data type of the selected column and on whether the database already has a context index
 * on that column. Choosing a schema stores it in the state and rebuilds the paired name combo from
 * the state's name list, while choosing a name only stores it. processUserInput copies the
 * checkboxes and the data store, lexer, word list and storage selections back into the state, and
 * every handler hands any exception to the parent wizard state's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextContextIndexSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Each option group has one label, one combo box and one DefaultComboBoxModel field for its schema
 * and another set for its name; the model fields are swapped for new models each time a load
 * method runs, never edited in place.
 */
public class ODMrTextContextIndexSettingsPanel extends DM4JStep {
    /**
     * Assigned in the constructor before jbInit runs; the load methods read lists and current
     * values from it, and the action handlers and processUserInput write selections back into it.
     */
    ODMrTextContextIndexSettingsState m_state;
    String m_panelDescriptionResourceKey;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JLabel lblDataStoreSchemaName = new JLabel();
    JComboBox comboDataStoreSchema = new JComboBox();
    /**
     * Each model field like this one is rebuilt by its load method from the state's current list,
     * so whatever list the state returns at that moment becomes the combo's contents.
     */
    DefaultComboBoxModel dataStoreSchemaModel;

    JLabel lblDataStoreName = new JLabel();
    JComboBox comboDataStoreName = new JComboBox();
    DefaultComboBoxModel dataStoreNameModel;

    JLabel lblLexerSchemaName = new JLabel();
    JComboBox comboLexerSchema = new JComboBox();
    DefaultComboBoxModel lexerSchemaModel;

    JLabel lblLexerName = new JLabel();
    JComboBox comboLexerName = new JComboBox();
    DefaultComboBoxModel lexerNameModel;

    JLabel lblWordListSchemaName = new JLabel();
    JComboBox comboWordListSchema = new JComboBox();
    DefaultComboBoxModel wordListSchemaModel;

    JLabel lblWordListName = new JLabel();
    JComboBox comboWordListName = new JComboBox();
    DefaultComboBoxModel wordListNameModel;

    JLabel lblStorageSchemaName = new JLabel();
    JComboBox comboStorageSchema = new JComboBox();
    DefaultComboBoxModel storageSchemaModel;

    JLabel lblStorageName = new JLabel();
    JComboBox comboStorageName = new JComboBox();
    DefaultComboBoxModel storageNameModel;

    JLabel lblStoplistSchemaName = new JLabel();
    JComboBox comboStoplistSchema = new JComboBox();
    DefaultComboBoxModel stoplistSchemaModel;

    JLabel lblStoplistName = new JLabel();
    JComboBox comboStoplistName = new JComboBox();
    DefaultComboBoxModel stoplistNameModel;

    JLabel lblFilterSchemaName = new JLabel();
    JComboBox comboFilterSchema = new JComboBox();
    DefaultComboBoxModel filterSchemaModel;

    JLabel lblFilterName = new JLabel();
    JComboBox comboFilterName = new JComboBox();
    DefaultComboBoxModel filterNameModel;

    JLabel lblSectionSchemaName = new JLabel();
    JComboBox comboSectionSchema = new JComboBox();
    DefaultComboBoxModel sectionSchemaModel;

    JLabel lblSectionName = new JLabel();
    JComboBox comboSectionName = new JComboBox();
    DefaultComboBoxModel sectionNameModel;

    JLabel lblUseMultilexer = new JLabel();
    JCheckBox ckbxUseMultilexer = new JCheckBox();
    /**
     * Set by init to true only when the selected column's data type is CLOB or BLOB;
     * disableAllFields and enableAllFields touch the multilexer checkbox only while this is true,
     * so for any other type the checkbox stays disabled whatever the existing-index checkbox does.
     */
    boolean m_enableUseMultilexer = false;
    
    JLabel lblUseExistingIndex = new JLabel();
    /**
     * Shown checked means keep the existing index; the state stores the opposite, an overwrite
     * flag, so loadDefaultValues and processUserInput both invert the value.
     */
    JCheckBox ckbxUseExistingIndex = new JCheckBox();

    JLabel lblFiller = new JLabel();

    /**
     * The state is passed to the superclass and also kept in m_state; any exception from building
     * the layout reaches the caller unchanged.
     */
    public ODMrTextContextIndexSettingsPanel(ODMrTextContextIndexSettingsState state) throws Exception {
        super(state);

        try {
            m_state = state;
            // m_state must be set before this call, because the listeners registered inside jbInit
            // call handlers that dereference it.
            jbInit();
        } catch (Exception exc) {
            throw exc;
        }
    }

    /**
     * Builds the components, listeners and grid layout only; the combos stay empty until init
     * loads their models. Because the listeners are attached here, every later model load that
     * selects an item also runs the matching handler.
     */
    private void jbInit() throws Exception {
        // Row index in this step's own grid: row 0 holds the description, rows 1 to 3 the paired
        // option panels, row 4 the section panel, rows 5 and 6 the two checkboxes and row 7 the
        // filler label.
        int row = 0;

        mlblStepDescription.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        this.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

        // Each option group gets its own GriddedPanel with a titled border and 5 pixels of padding
        // inside it; the schema label and combo go on row 0 and the name label and combo on row 1,
        // with labels in column 0 and combos in column 1.
        GriddedPanel pnlDataStore = new GriddedPanel();
        pnlDataStore.setBorder(new CompoundBorder(new TitledBorder(null,
                ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE"), TitledBorder.LEFT,
                TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));

        lblDataStoreSchemaName.setText(ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_SCHEMA"));
        lblDataStoreSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_SCHEMA"));
        // Linking the label to the combo lets the label's mnemonic move keyboard focus to the
        // combo.
        lblDataStoreSchemaName.setLabelFor(comboDataStoreSchema);
        // Runs on a user pick and also when a load method calls setSelectedItem on this combo, so
        // loading the schema combo cascades into reloading the name combo.
        comboDataStoreSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboDataStoreSchema_actionPerformed(e);
            }
        });

        lblDataStoreName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_NAME"));
        lblDataStoreName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_NAME"));
        lblDataStoreName.setLabelFor(comboDataStoreName);
        // Name combos have no dependants; their handler only records the chosen name in the state.
        comboDataStoreName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboDataStoreName_actionPerformed(e);
            }
        });

        // Labels go in column 0 and combos in column 1; rows 0 and 1 put the schema above the
        // name. The six panels that follow repeat this same arrangement.
        pnlDataStore.addComponent(lblDataStoreSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlDataStore.addComponent(lblDataStoreName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlDataStore.addFilledComponent(comboDataStoreSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlDataStore.addFilledComponent(comboDataStoreName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlLexer = new GriddedPanel();
        pnlLexer.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER"), TitledBorder.LEFT, TitledBorder.TOP),
                new EmptyBorder(5, 5, 5, 5)));

        lblLexerSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_SCHEMA"));
        lblLexerSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_SCHEMA"));
        lblLexerSchemaName.setLabelFor(comboLexerSchema);
        // Same schema-then-name wiring as the data store panel, here for the lexer pair.
        comboLexerSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboLexerSchema_actionPerformed(e);
            }
        });

        lblLexerName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_NAME"));
        lblLexerName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_NAME"));
        lblLexerName.setLabelFor(comboLexerName);
        comboLexerName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboLexerName_actionPerformed(e);
            }
        });

        pnlLexer.addComponent(lblLexerSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlLexer.addComponent(lblLexerName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlLexer.addFilledComponent(comboLexerSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlLexer.addFilledComponent(comboLexerName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlWordList = new GriddedPanel();
        pnlWordList.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST"), TitledBorder.LEFT, TitledBorder.TOP),
                new EmptyBorder(5, 5, 5, 5)));

        lblWordListSchemaName
                .setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_SCHEMA"));
        lblWordListSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_SCHEMA"));
        lblWordListSchemaName.setLabelFor(comboWordListSchema);
        // Word list pair, wired like the data store pair.
        comboWordListSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboWordListSchema_actionPerformed(e);
            }
        });

        lblWordListName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_NAME"));
        lblWordListName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_NAME"));
        lblWordListName.setLabelFor(comboWordListName);
        comboWordListName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboWordListName_actionPerformed(e);
            }
        });

        pnlWordList.addComponent(lblWordListSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlWordList.addComponent(lblWordListName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlWordList.addFilledComponent(comboWordListSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlWordList.addFilledComponent(comboWordListName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlStorage = new GriddedPanel();
        pnlStorage.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE"), 
                TitledBorder.LEFT, TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));

        lblStorageSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_SCHEMA"));
        lblStorageSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_SCHEMA"));
        lblStorageSchemaName.setLabelFor(comboStorageSchema);
        // Storage pair, wired like the data store pair.
        comboStorageSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboStorageSchema_actionPerformed(e);
            }
        });

        lblStorageName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblStorageName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblStorageName.setLabelFor(comboStorageName);
        comboStorageName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboStorageName_actionPerformed(e);
            }
        });

        pnlStorage.addComponent(lblStorageSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlStorage.addComponent(lblStorageName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlStorage.addFilledComponent(comboStorageSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlStorage.addFilledComponent(comboStorageName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlStoplist = new GriddedPanel();
        pnlStoplist.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST"), 
                TitledBorder.LEFT, TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));

        lblStoplistSchemaName.setText(ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST_SCHEMA"));
        lblStoplistSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST_SCHEMA"));
        lblStoplistSchemaName.setLabelFor(comboStoplistSchema);
        // Stoplist pair, wired like the data store pair.
        comboStoplistSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboStoplistSchema_actionPerformed(e);
            }
        });

        lblStoplistName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblStoplistName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblStoplistName.setLabelFor(comboStoplistName);
        comboStoplistName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboStoplistName_actionPerformed(e);
            }
        });

        pnlStoplist.addComponent(lblStoplistSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlStoplist.addComponent(lblStoplistName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlStoplist.addFilledComponent(comboStoplistSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlStoplist.addFilledComponent(comboStoplistName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlFilter = new GriddedPanel();
        pnlFilter.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER"), 
                TitledBorder.LEFT, TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));

        lblFilterSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER_SCHEMA"));
        lblFilterSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER_SCHEMA"));
        lblFilterSchemaName.setLabelFor(comboFilterSchema);
        // Filter pair, wired like the data store pair.
        comboFilterSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboFilterSchema_actionPerformed(e);
            }
        });

        lblFilterName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblFilterName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblFilterName.setLabelFor(comboFilterName);
        comboFilterName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboFilterName_actionPerformed(e);
            }
        });

        pnlFilter.addComponent(lblFilterSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlFilter.addComponent(lblFilterName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlFilter.addFilledComponent(comboFilterSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlFilter.addFilledComponent(comboFilterName, GriddedPanel.COL_VALUE, 1, 1);

        GriddedPanel pnlSection = new GriddedPanel();
        pnlSection.setBorder(new CompoundBorder(new TitledBorder(null, ResourceUtilities
                .getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION"), 
                TitledBorder.LEFT, TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));

        lblSectionSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION_SCHEMA"));
        lblSectionSchemaName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION_SCHEMA"));
        lblSectionSchemaName.setLabelFor(comboSectionSchema);
        // Section pair, wired like the data store pair.
        comboSectionSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboSectionSchema_actionPerformed(e);
            }
        });

        lblSectionName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblSectionName.setDisplayedMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
        lblSectionName.setLabelFor(comboSectionName);
        comboSectionName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboSectionName_actionPerformed(e);
            }
        });

        pnlSection.addComponent(lblSectionSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
        pnlSection.addComponent(lblSectionName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);
        pnlSection.addFilledComponent(comboSectionSchema, GriddedPanel.COL_VALUE, 0, 1);
        pnlSection.addFilledComponent(comboSectionName, GriddedPanel.COL_VALUE, 1, 1);

        // The option panels are laid out two to a row, at columns 0 and 2. The row counter
        // advances only after the second panel of each pair is placed. The section panel is alone
        // on its row, and the row counter is increased after it, so the multilexer checkbox
        // takes the next row.
        this.addFilledComponent(pnlDataStore, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
        this.addFilledComponent(pnlLexer, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);

        this.addFilledComponent(pnlWordList, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
        this.addFilledComponent(pnlStorage, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);

        this.addFilledComponent(pnlStoplist, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
        this.addFilledComponent(pnlFilter, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);
        
        // row is 4 here; the post-increment moves it to 5 for the multilexer checkbox.
        this.addFilledComponent(pnlSection, GriddedPanel.COL1_LABEL, row++, 0, 2, 1, 1);

        // lblUseMultilexer is never added to the panel; it only supplies the text and mnemonic
        // that the checkbox copies below.
        lblUseMultilexer.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
        lblUseMultilexer.setDisplayedMnemonic(ResourceUtilities
                 .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
        ckbxUseMultilexer.setMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
        lblUseMultilexer.setLabelFor(ckbxUseMultilexer);
        ckbxUseMultilexer.setText(lblUseMultilexer.getText());

        // No listener is attached to this checkbox; its state is read only in processUserInput and
        // changed by loadDefaultValues and the enabling logic in init.
        this.addComponent(ckbxUseMultilexer, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 2, 1);

        // As with the multilexer pair, the label here only supplies text and mnemonic for the
        // checkbox, which is the component placed on the panel.
        lblUseExistingIndex.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
        lblUseExistingIndex.setDisplayedMnemonic(ResourceUtilities
                 .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
        ckbxUseExistingIndex.setMnemonic(ResourceUtilities
                .getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
        lblUseExistingIndex.setLabelFor(ckbxUseExistingIndex);
        ckbxUseExistingIndex.setText(lblUseExistingIndex.getText());
        // Toggling this checkbox switches every option combo between enabled and disabled, since
        // reusing an existing index leaves those options without effect on the screen.
        ckbxUseExistingIndex.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ckbxUseExistingIndex_actionPerformed(e);
            }
        });

        // row is 6 here, and the increment leaves it at 7 for the filler.
        this.addComponent(ckbxUseExistingIndex, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 2, 1);
        
        // The filler label has no text and sits on the last row, row 7, below both checkboxes.
        this.addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 2, 2, 1);
        
        // All fourteen combo boxes, schema and name alike, are passed with the same 260 by 20
        // values.
        GriddedPanel.setPreferredSize(new JComponent[] { comboDataStoreSchema, 
                                                         comboDataStoreName, 
                                                         comboLexerSchema, 
                                                         comboLexerName, 
                                                         comboWordListSchema, 
                                                         comboWordListName, 
                                                         comboStorageSchema, 
                                                         comboStorageName, 
                                                         comboStoplistSchema, 
                                                         comboStoplistName,
                                                         comboFilterSchema,
                                                         comboFilterName,
                                                         comboSectionSchema,
                                                         comboSectionName }, 260, 20);
    }

    /**
     * The schema must be stored before loadDataStoreNameCombo runs, because that method reads both
     * the name list and the current name from m_state. The reload then selects the state's name,
     * which runs comboDataStoreName's handler and stores that name again.
     */
    private void comboDataStoreSchema_actionPerformed(ActionEvent e) {
        try {
            // The cast assumes the items are Strings; they come from m_state.getSchemaNames.
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setDataStoreSchema(selectedSchema);

            loadDataStoreNameCombo();
        }

        catch (Exception exc) {
            // Any failure, including one thrown while reloading the name list, is passed to the
            // wizard to abort rather than left to propagate from the event thread.
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Same store-then-reload sequence as the data store schema handler, applied to the lexer pair.
     */
    private void comboLexerSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setLexerSchema(selectedSchema);

            loadLexerNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Stores the word list schema, then rebuilds the word list name combo from the state.
     */
    private void comboWordListSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setWordListSchema(selectedSchema);
            loadWordListNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Stores the storage schema, then rebuilds the storage name combo from the state.
     */
    private void comboStorageSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setStorageSchema(selectedSchema);

            loadStorageNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Stores the stoplist schema, then rebuilds the stoplist name combo from the state.
     */
    private void comboStoplistSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setStoplistSchema(selectedSchema);

            loadStoplistNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }
    
    /**
     * Stores the filter schema, then rebuilds the filter name combo from the state.
     */
    private void comboFilterSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setFilterSchema(selectedSchema);

            loadFilterNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }
    
    /**
     * Stores the section schema, then rebuilds the section name combo from the state.
     */
    private void comboSectionSchema_actionPerformed(ActionEvent e) {
        try {
            String selectedSchema = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setSectionSchema(selectedSchema);

            loadSectionNameCombo();
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Runs on user picks and on every programmatic selection from loadDataStoreNameCombo, so the
     * state's name is rewritten each time the list reloads.
     */
    private void comboDataStoreName_actionPerformed(ActionEvent e) {
        try {
            String selectedDataStoreName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setDataStoreName(selectedDataStoreName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Records the chosen lexer name only; nothing else depends on it.
     */
    private void comboLexerName_actionPerformed(ActionEvent e) {
        try {
            String selectedLexerName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setLexerName(selectedLexerName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Records the chosen word list name only.
     */
    private void comboWordListName_actionPerformed(ActionEvent e) {
        try {
            String selectedWordListName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setWordListName(selectedWordListName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Records the chosen storage name only.
     */
    private void comboStorageName_actionPerformed(ActionEvent e) {
        try {
            String selectedStorageName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setStorageName(selectedStorageName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Records the chosen stoplist name only.
     */
    private void comboStoplistName_actionPerformed(ActionEvent e) {
        try {
            String selectedStoplistName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setStoplistName(selectedStoplistName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }
    
    /**
     * Records the chosen filter name only.
     */
    private void comboFilterName_actionPerformed(ActionEvent e) {
        try {
            String selectedFilterName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setFilterName(selectedFilterName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }
    
    /**
     * Records the chosen section name only.
     */
    private void comboSectionName_actionPerformed(ActionEvent e) {
        try {
            String selectedSectionName = (String) ((JComboBox) e.getSource()).getSelectedItem();
            m_state.setSectionName(selectedSectionName);
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Reads the checkbox after the click, so checked leads to disabling and unchecked leads to
     * enabling; init applies the same rule when an index already exists.
     */
    private void ckbxUseExistingIndex_actionPerformed(ActionEvent e){
        try {
            if (ckbxUseExistingIndex.isSelected()) {
                disableAllFields();
            }
            else{
                enableAllFields();
            }
        }
        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * Disables all fourteen option combos; the multilexer checkbox is disabled only when
     * m_enableUseMultilexer is true, because otherwise init has already disabled it.
     */
    private void disableAllFields() throws Exception{
        comboDataStoreSchema.setEnabled(false);
        comboDataStoreName.setEnabled(false);
        comboLexerSchema.setEnabled(false);
        comboLexerName.setEnabled(false);
        comboWordListSchema.setEnabled(false);
        comboWordListName.setEnabled(false);
        comboStorageSchema.setEnabled(false);
        comboStorageName.setEnabled(false);
        comboStoplistSchema.setEnabled(false);
        comboStoplistName.setEnabled(false);
        comboFilterSchema.setEnabled(false);
        comboFilterName.setEnabled(false);
        comboSectionSchema.setEnabled(false);
        comboSectionName.setEnabled(false);
        if (m_enableUseMultilexer) {
            ckbxUseMultilexer.setEnabled(false);
        }
    }

    /**
     * Mirror of disableAllFields. Guarding the multilexer checkbox with m_enableUseMultilexer
     * keeps it disabled for a non-LOB column even when every other field is re-enabled.
     */
    private void enableAllFields() throws Exception{
        comboDataStoreSchema.setEnabled(true);
        comboDataStoreName.setEnabled(true);
        comboLexerSchema.setEnabled(true);
        comboLexerName.setEnabled(true);
        comboWordListSchema.setEnabled(true);
        comboWordListName.setEnabled(true);
        comboStorageSchema.setEnabled(true);
        comboStorageName.setEnabled(true);
        comboStoplistSchema.setEnabled(true);
        comboStoplistName.setEnabled(true);
        comboFilterSchema.setEnabled(true);
        comboFilterName.setEnabled(true);
        comboSectionSchema.setEnabled(true);
        comboSectionName.setEnabled(true);
        if (m_enableUseMultilexer) {
            ckbxUseMultilexer.setEnabled(true);
        }
    }

    /**
     * Loads every combo from the state, restores the checkbox values, then sets control
     * availability from the column type, the launch point and a database lookup for an existing
     * context index. It is also the whole body of reinit, so each revisit repeats the database
     * query.
     */
    public void init() throws Exception {
        // Schema first, then name, for each group. When the stored schema is in the list,
        // selecting it already runs the schema handler, which reloads the name combo, so the
        // explicit name load rebuilds it a second time from the same state.
        loadDataStoreSchemaCombo();
        loadDataStoreNameCombo();

        loadLexerSchemaCombo();
        loadLexerNameCombo();

        loadWordListSchemaCombo();
        loadWordListNameCombo();

        loadStorageSchemaCombo();
        loadStorageNameCombo();

        loadStoplistSchemaCombo();
        loadStoplistNameCombo();
        
        loadFilterSchemaCombo();
        loadFilterNameCombo();
        
        loadSectionSchemaCombo();
        loadSectionNameCombo();

        // Runs after the combos are loaded and before the enabling logic below, so the
        // existing-index checkbox already holds the state's value when it decides which fields to
        // disable.
        loadDefaultValues();

        if (m_state != null) {
            // The data step supplies the source table and the column's data type; setting step 1
            // supplies the selected attribute.
            TextDataState dataState = (TextDataState) m_state.getparentWizardState().getStep(StepType.DATA_STEP);

            TextSettingsState settingState1 = (TextSettingsState) m_state.getparentWizardState().getStep(
                    StepType.SETTING_STEP_1);

            // Empty defaults keep the equalsIgnoreCase checks from failing when either step is
            // missing; in that case the type matches neither CLOB nor BLOB and the multilexer
            // checkbox is disabled.
            String selectedAttributeName = "";
            String selectedAttributeDataType = "";

            if ((dataState != null) && (settingState1 != null)) {
                // Only the first selected attribute is used; an empty array throws out of init.
                selectedAttributeName = (String) settingState1.getSelectedAttributes()[0];
                selectedAttributeDataType = dataState.getLDSDataSource()
                        .getAttributeDataType(selectedAttributeName);
            }

            // The match ignores case, so a type reported as "clob" enables the multilexer checkbox
            // while "VARCHAR2" disables it and clears m_enableUseMultilexer.
            if ((selectedAttributeDataType.equalsIgnoreCase("CLOB"))
                    || (selectedAttributeDataType.equalsIgnoreCase("BLOB"))) {
                ckbxUseMultilexer.setEnabled(true);
                m_enableUseMultilexer = true;
            } else {
                ckbxUseMultilexer.setEnabled(false);
                m_enableUseMultilexer = false;
            }

            // the "use existing index" checkbox is hidden when launched from the activity guide
            if(m_state.getparentWizardState().getBrowserContext()
            .getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
                // Hidden only for the activity guide launch point; every other launch point shows
                // the checkbox, whose availability is then set by the index lookup below.
                ckbxUseExistingIndex.setVisible(false);
            }
            else{
                ckbxUseExistingIndex.setVisible(true);
            }
            // Kept outside the try so the finally block can close it even if obtaining the schema,
            // table or index name fails.
            Connection dbConnection = null;
            try {
                dbConnection = DM4JConnectionManager.getDbConnection();
                String dbSchemaName = dataState.getSelectedSchemaName();
                String dbTableName = dataState.getSelectedTableName();
                String columnName = selectedAttributeName;

                // Looks up a context index on the selected schema, table and column; a null result
                // means none exists.
                String existContextIndexName = DatabaseMetadata.getContextIndexName(dbConnection,
                                                                                        dbSchemaName, 
                                                                                        dbTableName,
                                                                                        columnName);
                // no existing index, then disable the "use existing index"
                // checkbox
                if(existContextIndexName != null){
                    // With an index present the user may choose to reuse it, and the fields follow
                    // the checkbox value restored by loadDefaultValues: checked disables them all,
                    // unchecked enables them all.
                    ckbxUseExistingIndex.setEnabled(true);
                    if (ckbxUseExistingIndex.isSelected()) {
                        disableAllFields();
                    }
                    else{
                        enableAllFields();
                    }
                }
                else{
                    // Without an index, reuse cannot be offered, so the checkbox is disabled and
                    // cleared; processUserInput then records overwrite as true.
                    ckbxUseExistingIndex.setEnabled(false);
                    ckbxUseExistingIndex.setSelected(false);
                }
            } finally {
                // A failure while closing is printed and swallowed, so it never replaces an
                // exception already thrown from the try block.
                try {
                    if (dbConnection != null)
                        dbConnection.close();
                } catch (Exception se) {
                    se.printStackTrace();
                }
 
            }
        }
    }
    
    /**
     * Rebuilds everything by running init again; no state is kept between the two calls except
     * what m_state holds.
     */
    public void reinit() throws Exception{
        init();
    }

    /**
     * Copies the two boolean settings from the state into the checkboxes; the combo selections are
     * restored separately by the load methods.
     */
    protected void loadDefaultValues() {
        if (m_state != null) {
            boolean useMultilexerDefaultValueLoadedFromXMLFile = 
                m_state.getUseMultilexer();
            
            boolean overwriteExistingIndex = m_state.getOverwriteExistingIndex();

            ckbxUseMultilexer.setSelected(useMultilexerDefaultValueLoadedFromXMLFile);
            // The checkbox shows the opposite of the overwrite flag: overwrite true leaves it
            // unchecked, and overwrite false checks it, meaning keep the existing index.
            ckbxUseExistingIndex.setSelected(!overwriteExistingIndex);
        }
    }

    /**
     * Writes the checkbox values and the data store, lexer, word list and storage selections into
     * the state; the stoplist, filter and section values reach the state only through their combo
     * handlers.
     */
    protected void processUserInput() {
        try {
            if (m_state != null) {
                m_state.setUseMultilexer(ckbxUseMultilexer.isSelected());
                // Inverted again on the way back: a checked existing-index checkbox stores
                // overwrite as false.
                m_state.setOverwriteExistingIndex(!ckbxUseExistingIndex.isSelected());

                // If a combo has no selected item, toString throws a NullPointerException, which
                // the catch below hands to doAbortCancel.
                m_state.setDataStoreSchema(comboDataStoreSchema.getSelectedItem().toString());
                m_state.setDataStoreName(comboDataStoreName.getSelectedItem().toString());

                m_state.setLexerSchema(comboLexerSchema.getSelectedItem().toString());
                m_state.setLexerName(comboLexerName.getSelectedItem().toString());

                m_state.setWordListSchema(comboWordListSchema.getSelectedItem().toString());
                m_state.setWordListName(comboWordListName.getSelectedItem().toString());

                m_state.setStorageSchema(comboStorageSchema.getSelectedItem().toString());
                m_state.setStorageName(comboStorageName.getSelectedItem().toString());
            }
        }

        catch (Exception exc) {
            this.getparentWizardState().doAbortCancel(exc);
        }
    }

    /**
     * The state's value is selected on the model before the model is attached, so the combo shows
     * it from the start. The later setSelectedItem on the combo, for a value in the list, fires an
     * action event that runs the schema handler and rebuilds the name combo.
     */
    private void loadDataStoreSchemaCombo() {
        dataStoreSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        dataStoreSchemaModel.setSelectedItem(m_state.getDataStoreSchema());
        comboDataStoreSchema.setModel(dataStoreSchemaModel);
        // Because the listener is already attached, this call writes the same schema back into the
        // state and triggers loadDataStoreNameCombo through the handler.
        comboDataStoreSchema.setSelectedItem(m_state.getDataStoreSchema());
    }

    /**
     * Lexer schemas come from the same getSchemaNames list as every other group, with the lexer's
     * stored schema preselected.
     */
    private void loadLexerSchemaCombo() {
        lexerSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        lexerSchemaModel.setSelectedItem(m_state.getLexerSchema());
        comboLexerSchema.setModel(lexerSchemaModel);
        comboLexerSchema.setSelectedItem(m_state.getLexerSchema());
    }

    /**
     * Word list schema combo, loaded the same way as the data store schema combo.
     */
    private void loadWordListSchemaCombo() {
        wordListSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        wordListSchemaModel.setSelectedItem(m_state.getWordListSchema());
        comboWordListSchema.setModel(wordListSchemaModel);
        comboWordListSchema.setSelectedItem(m_state.getWordListSchema());
    }

    /**
     * Storage schema combo, loaded the same way as the data store schema combo.
     */
    private void loadStorageSchemaCombo() {
        storageSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        storageSchemaModel.setSelectedItem(m_state.getStorageSchema());
        comboStorageSchema.setModel(storageSchemaModel);
        comboStorageSchema.setSelectedItem(m_state.getStorageSchema());
    }

    /**
     * Stoplist schema combo, loaded the same way as the data store schema combo.
     */
    private void loadStoplistSchemaCombo() {
        stoplistSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        stoplistSchemaModel.setSelectedItem(m_state.getStoplistSchema());
        comboStoplistSchema.setModel(stoplistSchemaModel);
        comboStoplistSchema.setSelectedItem(m_state.getStoplistSchema());
    }
    
    /**
     * Filter schema combo, loaded the same way as the data store schema combo.
     */
    private void loadFilterSchemaCombo() {
        filterSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        filterSchemaModel.setSelectedItem(m_state.getFilterSchema());
        comboFilterSchema.setModel(filterSchemaModel);
        comboFilterSchema.setSelectedItem(m_state.getFilterSchema());
    }
    
    /**
     * Section schema combo, loaded the same way as the data store schema combo.
     */
    private void loadSectionSchemaCombo() {
        sectionSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        sectionSchemaModel.setSelectedItem(m_state.getSectionSchema());
        comboSectionSchema.setModel(sectionSchemaModel);
        comboSectionSchema.setSelectedItem(m_state.getSectionSchema());
    }

    /**
     * The name list is read from the state after the schema handler has stored the schema, so it
     * reflects the schema currently chosen in the state. Selecting the stored name runs the name
     * handler, which writes it back.
     */
    private void loadDataStoreNameCombo() {
        dataStoreNameModel = new DefaultComboBoxModel(m_state.getDataStoreNames());
        dataStoreNameModel.setSelectedItem(m_state.getDataStoreName());
        comboDataStoreName.setModel(dataStoreNameModel);
        comboDataStoreName.setSelectedItem(m_state.getDataStoreName());
    }

    /**
     * Lexer names and the current lexer name are taken from the state on every call, replacing the
     * previous model.
     */
    private void loadLexerNameCombo() {
        lexerNameModel = new DefaultComboBoxModel(m_state.getLexerNames());
        lexerNameModel.setSelectedItem(m_state.getLexerName());
        comboLexerName.setModel(lexerNameModel);
        comboLexerName.setSelectedItem(m_state.getLexerName());
    }

    /**
     * Word list names are reloaded from the state, with the stored name preselected.
     */
    private void loadWordListNameCombo() {
        wordListNameModel = new DefaultComboBoxModel(m_state.getWordListNames());
        wordListNameModel.setSelectedItem(m_state.getWordListName());
        comboWordListName.setModel(wordListNameModel);
        comboWordListName.setSelectedItem(m_state.getWordListName());
    }

    /**
     * Storage names are reloaded from the state, with the stored name preselected.
     */
    private void loadStorageNameCombo() {
        storageNameModel = new DefaultComboBoxModel(m_state.getStorageNames());
        storageNameModel.setSelectedItem(m_state.getStorageName());
        comboStorageName.setModel(storageNameModel);
        comboStorageName.setSelectedItem(m_state.getStorageName());
    }

    /**
     * Stoplist names are reloaded from the state, with the stored name preselected.
     */
    private void loadStoplistNameCombo() {
        stoplistNameModel = new DefaultComboBoxModel(m_state.getStoplistNames());
        stoplistNameModel.setSelectedItem(m_state.getStoplistName());
        comboStoplistName.setModel(stoplistNameModel);
        comboStoplistName.setSelectedItem(m_state.getStoplistName());
    }
    
    /**
     * Filter names are reloaded from the state, with the stored name preselected.
     */
    private void loadFilterNameCombo() {
        filterNameModel = new DefaultComboBoxModel(m_state.getFilterNames());
        filterNameModel.setSelectedItem(m_state.getFilterName());
        comboFilterName.setModel(filterNameModel);
        comboFilterName.setSelectedItem(m_state.getFilterName());
    }
    
    /**
     * Section names are reloaded from the state, with the stored name preselected.
     */
    private void loadSectionNameCombo() {
        sectionNameModel = new DefaultComboBoxModel(m_state.getSectionNames());
        sectionNameModel.setSelectedItem(m_state.getSectionName());
        comboSectionName.setModel(sectionNameModel);
        comboSectionName.setSelectedItem(m_state.getSectionName());
    }
}
