/*
 * Builds a settings panel with two tabs and a description area above them. The context index tab
 * holds seven schema and name combo-box pairs and two checkboxes. The feature extraction tab holds
 * integer fields and Yes/No radio pairs. All values live in the shared ODMrTextStepOptions object
 * m_state: setODMrTextSettings copies the state into the widgets, the combo handlers write each
 * selection back at once, and processUserInput copies every widget into the state. A snapshot
 * taken at construction lets cancel put the state back, and the restore button reinitializes the
 * state for its activity type and refills the widgets. Unless the parent is an
 * AdvancedSettingsDialog, the panel listens to the parent dialog; on OK it saves the input,
 * validates it and shows the messages.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.steps.ODMrTextStepOptions;
import oracle.dmt.dm4j.activity.wizard.AdvancedSettingsDialog;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * ODM R text user interface.
 * 
 */
public class ODMrTextPanel extends GriddedPanel {

	private static int WIDTH = 450;
	private static int HEIGHT = 400;
	/**
	 * Insets (top, left, bottom, right) and internal padding for the two GridBagLayout cells of
	 * the top panel; with these values each cell has 5 pixels above, 10 on each side and none
	 * below.
	 */
	static final int tInd = 5;
	static final int lInd = 10;
	static final int bInd = 0;
	static final int rInd = 10;
	static final int wPad = 0;
	static final int hPad = 0;
	static final int l2Ind = 24;
	static final int bInstInd = 10;
	static final int tGroupInd = 10;
	/**
	 * Preferred width of the top description label, in text columns.
	 */
	static final int rowLength = 60;

	/**
	 * Shared settings object. The widgets are filled from it and written back into it, and the
	 * combo handlers change it as soon as a selection fires.
	 */
	ODMrTextStepOptions m_state;
	/**
	 * Hosting dialog. It receives the restore button and, unless it is an AdvancedSettingsDialog,
	 * the OK/cancel listener.
	 */
	DM4JDialog m_parentDialog;

	/**
	 * Layout for the top panel, which holds the step description and the filler label.
	 */
	GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * A single label instance whose text and row settings are set three times in jbInit. The last
	 * setting, a two-row description, is the one placed in the top panel.
	 */
	MultiLineLabel mlblStepDescription = new MultiLineLabel();
	JButton butRestore = new JButton();

	JLabel lblTotalNumberOfCases = new JLabel();
	/**
	 * Holds the state's case count as text and is refreshed each time setODMrTextSettings runs.
	 */
	JLabel lblTotalCaseCountValue = new JLabel();
	JLabel lblFiller = new JLabel();

	/**
	 * When true, jbInit adds no restore button to the parent dialog.
	 */
	boolean m_disable = false;
	/**
	 * Snapshot of the state taken once in the constructor and never updated. Cancel copies it
	 * back, and restore takes its activity type from it, so both refer to the settings as they
	 * were when the panel opened.
	 */
	ODMrTextStepOptions m_copyState = null;

	// Context index panel
	JLabel lblDataStoreSchemaName = new JLabel();
	JComboBox comboDataStoreSchema = new JComboBox();
	/**
	 * Every load builds a new model and assigns it to this field, so a reference kept across loads
	 * points at a model the combo no longer uses.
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
	/**
	 * The checkbox carries the visible text and mnemonic. The matching label only supplies that
	 * text and is never added to a container.
	 */
	JCheckBox ckbxUseMultilexer = new JCheckBox();
	JLabel lblUseExistingIndex = new JLabel();
	/**
	 * Hidden checkbox whose selected state is the inverse of the state's overwrite-existing-index
	 * flag.
	 */
	JCheckBox ckbxUseExistingIndex = new JCheckBox();

	// Feature extraction panel
	JLabel lblMaximumTerms = new JLabel();
	/**
	 * jbInit sets these number fields to the int data type, and processUserInput casts their
	 * numbers to Integer when saving.
	 */
	NumberTextField txtMaximumTerms = new NumberTextField();
	JLabel lblMaximumDistinctFeatures = new JLabel();
	NumberTextField txtMaximumDistinctFeatures = new NumberTextField();
	JLabel lblUseThemesAsFeatures = new JLabel();
	JRadioButton radioUseThemesAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseThemesAsFeaturesNo = new JRadioButton();
	JLabel lblUseRegularTokensAsFeatures = new JLabel();
	JRadioButton radioUseRegularTokensAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseRegularTokensAsFeaturesNo = new JRadioButton();
	JLabel lblUseStemmedTokensAsFeatures = new JLabel();
	JRadioButton radioUseStemmedTokensAsFeaturesYes = new JRadioButton();
	JRadioButton radioUseStemmedTokensAsFeaturesNo = new JRadioButton();
	JLabel lblMemorySize = new JLabel();
	NumberTextField txtMemorySize = new NumberTextField();

    /**
     * ODM R text panel constructor.
     * 
     * @param parentDialog parent dialog
     * @param state ODM R context index state
     * @throws Exception
     */
	public ODMrTextPanel(DM4JDialog parentDialog, ODMrTextStepOptions state) throws Exception {
		// Delegates with disable set to false, so the restore button is added to the parent
		// dialog.
		this(parentDialog, state, false);
	}

    /**
     * ODM R text panel constructor.
     * 
     * @param parentDialog parent dialog
     * @param state ODM R context index state
     * @param disable true to leave out the restore button
     * @throws Exception
     */
    public ODMrTextPanel(DM4JDialog parentDialog, ODMrTextStepOptions state, boolean disable) throws Exception {
		try {
			m_parentDialog = parentDialog;
			m_state = state;
			m_disable = disable;
			// The copy must exist before jbInit runs, because both the cancel branch and the
			// restore handler read it.
			m_copyState = new ODMrTextStepOptions(state); // in case user presses "cancel"
			// Builds the widgets, fills them from m_state and registers the listeners. Any
			// exception is handed to the caller unchanged.
			jbInit();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
     * Loads name lists for combo items.
	 * @throws Exception
	 */
	private void load() throws Exception
	{
		// Each schema combo is loaded before its name combo. On the first call, from jbInit, no
		// combo listeners are attached yet. On later calls, from the restore handler, selecting an
		// item in a schema combo runs its handler, which stores the schema and reloads the
		// matching name combo once more.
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
	}

	/**
	 * State is loaded before any listener is added, so filling the combos here writes nothing back
	 * into m_state. Layout follows, then the restore button and the dialog listener.
	 */
	private void jbInit() throws Exception {
		
        loadState();

		JComponent symsItem;
		// Tabs run down the right-hand side. Index 0 is the context index tab and index 1 is
		// feature extraction, matching the setSelectedIndex(0) call further down.
		JTabbedPane tabPane = new JTabbedPane(JTabbedPane.RIGHT);
		GriddedPanel topPanel = new GriddedPanel();
        GriddedPanel contextIndexPanel = new GriddedPanel();
		GriddedPanel featureExtractionPanel = new GriddedPanel();


        tabPane.addTab(DM4JResourceUtilities.getUIString("COMMON_CONTEXT_INDEX"),null, contextIndexPanel, 
        		DM4JResourceUtilities.getUIString("COMMON_CONTEXT_INDEX"));
        tabPane.addTab(DM4JResourceUtilities.getUIString("COMMON_FEATURE_EXTRACTION"),null, featureExtractionPanel, 
        		DM4JResourceUtilities.getUIString("COMMON_FEATURE_EXTRACTION"));
        
        // Reinstalls the same two panels at the indexes they were just added at.
        tabPane.setComponentAt(0, contextIndexPanel);
        tabPane.setComponentAt(1, featureExtractionPanel);

        /****************************
         *    Context Index         *
        *****************************/
		int row = 0;

		mlblStepDescription.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STEP_DESCRIPTION"));
		mlblStepDescription.setPreferredRows(1);
		mlblStepDescription.setMinimumRows(1);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

		// The description takes row 0, so the first pair of boxes starts on row 1 after the
		// increment.
		contextIndexPanel.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);
		
		// DATA STORE PANEL
		GriddedPanel dataStorePanel = new GriddedPanel();
		// Each box gets a titled border with 5 pixels of empty space inside it. The six other
		// boxes repeat this pattern.
		Border dataStorePanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		dataStorePanel.setBorder(dataStorePanelBorder);
		
		lblDataStoreSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_SCHEMA"));
		lblDataStoreSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_SCHEMA"));
		lblDataStoreSchemaName.setLabelFor(comboDataStoreSchema);
		// A schema change stores the schema in m_state and reloads the data store name list.
		comboDataStoreSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboDataStoreSchema_actionPerformed(e); } });
		
		lblDataStoreName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_NAME"));
		lblDataStoreName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_DATASTORE_NAME"));
		lblDataStoreName.setLabelFor(comboDataStoreName);
		// Picking a name stores it in m_state directly, with no further reload.
		comboDataStoreName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboDataStoreName_actionPerformed(e); } });
		
		// Inside each box, labels take column 0 and combos column 1, with the schema on row 0 and
		// the name on row 1.
		dataStorePanel.addComponent(lblDataStoreSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		dataStorePanel.addComponent(lblDataStoreName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		dataStorePanel.addFilledComponent(comboDataStoreSchema, GriddedPanel.COL_VALUE, 0, 1);
		dataStorePanel.addFilledComponent(comboDataStoreName, GriddedPanel.COL_VALUE, 1, 1);
		
		// LEXER PANEL
		GriddedPanel lexerPanel = new GriddedPanel();
		Border lexerPanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		lexerPanel.setBorder(lexerPanelBorder);
		
		lblLexerSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_SCHEMA"));
		lblLexerSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_SCHEMA"));
		lblLexerSchemaName.setLabelFor(comboLexerSchema);
		// Same schema-then-name wiring as the data store box: a schema change reloads the lexer
		// name list.
		comboLexerSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboLexerSchema_actionPerformed(e); } });

		lblLexerName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_NAME"));
		lblLexerName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_LEXER_NAME"));
		lblLexerName.setLabelFor(comboLexerName);
		comboLexerName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboLexerName_actionPerformed(e); } });
		
		lexerPanel.addComponent(lblLexerSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		lexerPanel.addComponent(lblLexerName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		lexerPanel.addFilledComponent(comboLexerSchema, GriddedPanel.COL_VALUE, 0, 1);
		lexerPanel.addFilledComponent(comboLexerName, GriddedPanel.COL_VALUE, 1, 1);
		
		// WORD LIST PANEL
		GriddedPanel wordListPanel = new GriddedPanel();
		Border wordListPanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		wordListPanel.setBorder(wordListPanelBorder);
		
		lblWordListSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_SCHEMA"));
		lblWordListSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_SCHEMA"));
		lblWordListSchemaName.setLabelFor(comboWordListSchema);
		// A word list schema change reloads the word list names from the state.
		comboWordListSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboWordListSchema_actionPerformed(e); } });
		
		lblWordListName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_NAME"));
		lblWordListName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_WORDLIST_NAME"));
		lblWordListName.setLabelFor(comboWordListName);
		comboWordListName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboWordListName_actionPerformed(e); } });
		
		wordListPanel.addComponent(lblWordListSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		wordListPanel.addComponent(lblWordListName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		wordListPanel.addFilledComponent(comboWordListSchema, GriddedPanel.COL_VALUE, 0, 1);
		wordListPanel.addFilledComponent(comboWordListName, GriddedPanel.COL_VALUE, 1, 1);
		
		// STORAGE PANEL
		GriddedPanel storagePanel = new GriddedPanel();
		Border storagePanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		storagePanel.setBorder(storagePanelBorder);
		
		lblStorageSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_SCHEMA"));
		lblStorageSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_SCHEMA"));
		lblStorageSchemaName.setLabelFor(comboStorageSchema);
		// A storage schema change reloads the storage names.
		comboStorageSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboStorageSchema_actionPerformed(e); } });

		lblStorageName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblStorageName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblStorageName.setLabelFor(comboStorageName);
		comboStorageName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboStorageName_actionPerformed(e); } });
		
		storagePanel.addComponent(lblStorageSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		storagePanel.addComponent(lblStorageName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		storagePanel.addFilledComponent(comboStorageSchema, GriddedPanel.COL_VALUE, 0, 1);
		storagePanel.addFilledComponent(comboStorageName, GriddedPanel.COL_VALUE, 1, 1);
		
		// STOPLIST PANEL
		GriddedPanel stoplistPanel = new GriddedPanel();
		Border stoplistPanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		stoplistPanel.setBorder(stoplistPanelBorder);
		
		lblStoplistSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST_SCHEMA"));
		lblStoplistSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STOPLIST_SCHEMA"));
		lblStoplistSchemaName.setLabelFor(comboStoplistSchema);
		// A stoplist schema change reloads the stoplist names. Unlike the first four pairs, this
		// handler prints any failure.
		comboStoplistSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboStoplistSchema_actionPerformed(e); } });

		lblStoplistName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblStoplistName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblStoplistName.setLabelFor(comboStoplistName);
		comboStoplistName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboStoplistName_actionPerformed(e); } });
		
		stoplistPanel.addComponent(lblStoplistSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		stoplistPanel.addComponent(lblStoplistName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		stoplistPanel.addFilledComponent(comboStoplistSchema, GriddedPanel.COL_VALUE, 0, 1);
		stoplistPanel.addFilledComponent(comboStoplistName, GriddedPanel.COL_VALUE, 1, 1);
		
		// FILTER PANEL
		GriddedPanel filterPanel = new GriddedPanel();
		Border filterPanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		filterPanel.setBorder(filterPanelBorder);
		
		lblFilterSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER_SCHEMA"));
		lblFilterSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_FILTER_SCHEMA"));
		lblFilterSchemaName.setLabelFor(comboFilterSchema);
		// A filter schema change reloads the filter names.
		comboFilterSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboFilterSchema_actionPerformed(e); } });

		lblFilterName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblFilterName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblFilterName.setLabelFor(comboFilterName);
		comboFilterName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboFilterName_actionPerformed(e); } });
		
		filterPanel.addComponent(lblFilterSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		filterPanel.addComponent(lblFilterName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		filterPanel.addFilledComponent(comboFilterSchema, GriddedPanel.COL_VALUE, 0, 1);
		filterPanel.addFilledComponent(comboFilterName, GriddedPanel.COL_VALUE, 1, 1);
		
		// SECTION PANEL
		GriddedPanel sectionPanel = new GriddedPanel();
		Border sectionPanelBorder = new CompoundBorder(
				new TitledBorder(null, ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION"), TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5));
		sectionPanel.setBorder(sectionPanelBorder);
		
		lblSectionSchemaName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION_SCHEMA"));
		lblSectionSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_SECTION_SCHEMA"));
		lblSectionSchemaName.setLabelFor(comboSectionSchema);
		// A section schema change reloads the section names.
		comboSectionSchema.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboSectionSchema_actionPerformed(e); } });

		lblSectionName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblSectionName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_STORAGE_NAME"));
		lblSectionName.setLabelFor(comboSectionName);
		comboSectionName.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { comboSectionName_actionPerformed(e); } });
		
		sectionPanel.addComponent(lblSectionSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, 0, 0);
		sectionPanel.addComponent(lblSectionName, GriddedPanel.COL1_INDENTED1_LABEL, 1, 0);

		sectionPanel.addFilledComponent(comboSectionSchema, GriddedPanel.COL_VALUE, 0, 1);
		sectionPanel.addFilledComponent(comboSectionName, GriddedPanel.COL_VALUE, 1, 1);
		
		// The context index boxes are laid out two per row, at columns 0 and 2, each two columns
		// wide. Row advances after the right-hand box, and after the section box at column 0,
		// which sits alone on its row.
		contextIndexPanel.addFilledComponent(dataStorePanel, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
		contextIndexPanel.addFilledComponent(lexerPanel, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);
		contextIndexPanel.addFilledComponent(wordListPanel, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
		contextIndexPanel.addFilledComponent(storagePanel, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);
		contextIndexPanel.addFilledComponent(stoplistPanel, GriddedPanel.COL1_LABEL, row, 0, 2, 1, 1);
		contextIndexPanel.addFilledComponent(filterPanel, GriddedPanel.COL1_LABEL, row++, 2, 2, 1, 1);
		contextIndexPanel.addFilledComponent(sectionPanel, GriddedPanel.COL1_LABEL, row++, 0, 2, 1, 1);
		
		// use multilexer
		
		lblUseMultilexer.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
		lblUseMultilexer.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
		// The checkbox takes the same mnemonic as the label. Because the checkbox is the component
		// actually shown, its mnemonic is the one that works.
		ckbxUseMultilexer.setMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_USE_MULTILEXER"));
		lblUseMultilexer.setLabelFor(ckbxUseMultilexer);
		ckbxUseMultilexer.setText(lblUseMultilexer.getText());
		// Occupies its own row from column 0 across two columns.
		contextIndexPanel.addComponent(ckbxUseMultilexer, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 2, 1);

		// use existing index
		ckbxUseExistingIndex.setVisible(false);
		lblUseExistingIndex.setText(ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
		lblUseExistingIndex.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
		ckbxUseExistingIndex.setMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_OVERWRITE_INDEX"));
		lblUseExistingIndex.setLabelFor(ckbxUseExistingIndex);
		ckbxUseExistingIndex.setText(lblUseExistingIndex.getText());
		// The checkbox stays invisible, but processUserInput still writes its value to state on
		// every save.
		contextIndexPanel.addComponent(ckbxUseExistingIndex, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 2, 1);	
		
		// fill in the blank row
		symsItem = new JLabel(" ");
		// Blank label placed on the row after the last checkbox, so that it lies below every
		// control in the tab.
		contextIndexPanel.addFilledComponent(symsItem, GriddedPanel.TOPLABELITEMINSETS, row, 1, 4, 2, 1);
		
		// set fixed drop-down box widths
		GriddedPanel.setPreferredSize(new JComponent[] {comboDataStoreSchema, comboDataStoreName,
														comboLexerSchema, comboLexerName,
														comboWordListSchema, comboWordListName,
														comboStoplistSchema, comboStoplistName,
														comboFilterSchema, comboFilterName,
														comboSectionSchema, comboSectionName,
														comboStorageSchema, comboStorageName},
						260, 20);

		
		
        /****************************
         *    Feature Extraction    *
         *****************************/
		row = 0;
		// The feature extraction tab restarts row numbering at 0 and puts its own description text
		// in the shared label.
		mlblStepDescription.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_STEP_DESCRIPTION"));
		mlblStepDescription.setPreferredRows(1);
		mlblStepDescription.setMinimumRows(1);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

		featureExtractionPanel.addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

		// maximum terms
		txtMaximumTerms.setLocale(Locale.getDefault());
		// processUserInput casts getNumber() straight to Integer, so the field is given the int
		// type here. This runs after loadState has already put the first number in.
		txtMaximumTerms.setDataType(Integer.TYPE);
		lblMaximumTerms.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_TERMS"));
		lblMaximumTerms.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_TERMS"));
		lblMaximumTerms.setLabelFor(txtMaximumTerms);
		featureExtractionPanel.addComponent(lblMaximumTerms, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		// Each number field sits in column 1 beside its label in column 0, one field per row.
		featureExtractionPanel.addFilledComponent(txtMaximumTerms, GriddedPanel.COL_VALUE, row++, 1);
		
		// maximum distinct features
		txtMaximumDistinctFeatures.setLocale(Locale.getDefault());
		txtMaximumDistinctFeatures.setDataType(Integer.TYPE);
		lblMaximumDistinctFeatures.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_FEATURES"));
		lblMaximumDistinctFeatures.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MAX_FEATURES"));
		lblMaximumDistinctFeatures.setLabelFor(txtMaximumDistinctFeatures);
		featureExtractionPanel.addComponent(lblMaximumDistinctFeatures, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		featureExtractionPanel.addFilledComponent(txtMaximumDistinctFeatures, GriddedPanel.COL_VALUE, row++, 1);

		// use themes as features
		radioUseThemesAsFeaturesNo.setText(ResourceUtilities.getUILabel("NO"));
		radioUseThemesAsFeaturesNo.setMnemonic(ResourceUtilities.getUIMnemonic("NO"));
		radioUseThemesAsFeaturesYes.setText(ResourceUtilities.getUILabel("YES"));
		radioUseThemesAsFeaturesYes.setMnemonic(ResourceUtilities.getUIMnemonic("YES"));
		// Grouping the pair means selecting one button clears the other. No is added first, so it
		// shows on the left.
		ButtonGroup group = new ButtonGroup();
		group.add(radioUseThemesAsFeaturesNo);
		group.add(radioUseThemesAsFeaturesYes);

		// A left-aligned FlowLayout keeps each Yes/No pair together at the start of the value
		// column.
		JPanel useThemesAsFeaturesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		useThemesAsFeaturesPanel.add(radioUseThemesAsFeaturesNo);
		useThemesAsFeaturesPanel.add(radioUseThemesAsFeaturesYes);

		lblUseThemesAsFeatures.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_THEMES"));
		lblUseThemesAsFeatures.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_THEMES"));
		featureExtractionPanel.addComponent(lblUseThemesAsFeatures, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		featureExtractionPanel.addFilledComponent(useThemesAsFeaturesPanel, GriddedPanel.COL_VALUE, row++, 1);

		// use regular tokens as features
		radioUseRegularTokensAsFeaturesNo.setText(ResourceUtilities.getUILabel("NO"));
		radioUseRegularTokensAsFeaturesNo.setMnemonic(ResourceUtilities.getUIMnemonic("NO"));
		radioUseRegularTokensAsFeaturesYes.setText(ResourceUtilities.getUILabel("YES"));
		radioUseRegularTokensAsFeaturesYes.setMnemonic(ResourceUtilities.getUIMnemonic("YES"));
		// Separate group for the regular-token pair, so its selection is independent of the themes
		// pair.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(radioUseRegularTokensAsFeaturesNo);
		group1.add(radioUseRegularTokensAsFeaturesYes);

		JPanel useRegularTokensAsFeaturesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		useRegularTokensAsFeaturesPanel.add(radioUseRegularTokensAsFeaturesNo);
		useRegularTokensAsFeaturesPanel.add(radioUseRegularTokensAsFeaturesYes);

		lblUseRegularTokensAsFeatures.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_REG_TOKENS"));
		lblUseRegularTokensAsFeatures.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_REG_TOKENS"));
		featureExtractionPanel.addComponent(lblUseRegularTokensAsFeatures, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		featureExtractionPanel.addFilledComponent(useRegularTokensAsFeaturesPanel, GriddedPanel.COL_VALUE, row++, 1);

		// use stemmed tokens as features
		radioUseStemmedTokensAsFeaturesNo.setText(ResourceUtilities.getUILabel("NO"));
		radioUseStemmedTokensAsFeaturesNo.setMnemonic(ResourceUtilities.getUIMnemonic("NO"));
		radioUseStemmedTokensAsFeaturesYes.setText(ResourceUtilities.getUILabel("YES"));
		radioUseStemmedTokensAsFeaturesYes.setMnemonic(ResourceUtilities.getUIMnemonic("YES"));
		// Third independent group, for the stemmed-token pair.
		ButtonGroup group2 = new ButtonGroup();
		group2.add(radioUseStemmedTokensAsFeaturesNo);
		group2.add(radioUseStemmedTokensAsFeaturesYes);

		JPanel useStemmedTokensAsFeaturesPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		useStemmedTokensAsFeaturesPane.add(radioUseStemmedTokensAsFeaturesNo);
		useStemmedTokensAsFeaturesPane.add(radioUseStemmedTokensAsFeaturesYes);

		lblUseStemmedTokensAsFeatures.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_STEMMED_TOKENS"));
		lblUseStemmedTokensAsFeatures.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_USE_STEMMED_TOKENS"));
		featureExtractionPanel.addComponent(lblUseStemmedTokensAsFeatures, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		featureExtractionPanel.addFilledComponent(useStemmedTokensAsFeaturesPane, GriddedPanel.COL_VALUE, row++, 1);

		// memory size
		txtMemorySize.setLocale(Locale.getDefault());
		txtMemorySize.setDataType(Integer.TYPE);
		lblMemorySize.setText(ResourceUtilities.getUILabel("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MEMORY_SIZE"));
		lblMemorySize.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_FEATURE_EXTRACTION_SETTINGS_MEMORY_SIZE"));
		lblMemorySize.setLabelFor(txtMemorySize);
		featureExtractionPanel.addComponent(lblMemorySize, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		featureExtractionPanel.addFilledComponent(txtMemorySize, GriddedPanel.COL_VALUE, row++, 1);
		
		
		// fill in the blank row
		symsItem = new JLabel(" ");
		// Blank label on the row after the memory size field, mirroring the context index tab.
		featureExtractionPanel.addFilledComponent(symsItem, GriddedPanel.TOPLABELITEMINSETS, row, 1, 4, 2, 1);
		// Applies the same 260 by 20 size used for the combos to the three number fields.
		GriddedPanel.setPreferredSize(new JComponent[] {txtMaximumTerms, txtMaximumDistinctFeatures, txtMemorySize}, 260, 20);

		
        /************************************************************** 
        // top panel: step description and filler
        ***************************************************************/

		topPanel.setLayout(gridBagLayout);
		// Top panel grid: the description fills row 0 across five columns, and the filler fills
		// the rows below it.
		int topRow = 0;
		int leftCol = 0;
		int colSpan = 5;
		
		mlblStepDescription.setText(ResourceUtilities.getUILabel("ODMR_TEXT_SETTINGS_STEP_DESCRIPTION"));
		mlblStepDescription.setPreferredRows(2);
		mlblStepDescription.setMinimumRows(2);
		mlblStepDescription.setPreferredColumns(rowLength);
		mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
		// Constraint order: x, y, width, height, weightx, weighty, anchor, fill, insets, ipadx,
		// ipady. A weightx of 1.0 lets the description widen with the panel, and a weighty of 0.0
		// keeps extra height out of it.
		topPanel.add(mlblStepDescription, new GridBagConstraints(leftCol, topRow, colSpan, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(tInd, lInd, bInd, rInd), wPad, hPad));
		
		// The restore button goes into the parent dialog's own button area, not into this panel.
		if (!m_disable) {
			butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
			butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
			butRestore.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { butRestore_actionPerformed(e); } });
			m_parentDialog.addCustomButton(butRestore);
		}
		
		// filler
		leftCol = 0;
		topRow++;
		colSpan = 5;
		// The filler starts one row below the description and spans two rows. Its weighty of 1.0
		// is the only non-zero vertical weight in the top panel, so it receives any extra height.
		topPanel.add(lblFiller, new GridBagConstraints(leftCol, topRow, colSpan, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(tInd, lInd, bInd, rInd), wPad, hPad));

		tabPane.setSelectedIndex(0);

		// BorderLayout gives the north component its preferred height and the tab pane all the
		// remaining space.
		this.setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(tabPane, BorderLayout.CENTER);

		// With an AdvancedSettingsDialog parent no listener is added. This panel then neither
		// saves on OK nor restores on cancel, and only the combo handlers and outside calls to
		// processUserInput write to the state.
		if (!(m_parentDialog instanceof AdvancedSettingsDialog)) {
                    addOKHelpCancelListeners();
                }
	}
	
	/**
	 * Loads UI fields from state.
	 */
	protected void loadState()
	{
		// Called first in jbInit, before any widget listener or ButtonGroup exists.
		setODMrTextSettings();
	}

	/**
	 * Sets ODM R context index settings UI fields from the ODM R context index settings state object.
	 */
	protected void setODMrTextSettings()
	{
		// The count is shown as plain text; for example, 1500 becomes "1500", with no grouping
		// separators.
		int caseCount = m_state.getCaseCount();

		lblTotalCaseCountValue.setText(caseCount+"");
		
		// A failure while loading the combos is printed, and the remaining widgets are still set
		// from the state.
		try {
			this.load();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (m_state.getUseMultilexer()) {
			ckbxUseMultilexer.setSelected(true);
		} else {
			ckbxUseMultilexer.setSelected(false);
		}
		
		// The hidden checkbox means "keep the existing index," so it is the negation of the
		// overwrite flag. Overwrite true leaves it unchecked, and processUserInput then writes
		// back !false, which is true.
		if (m_state.getOverwriteExistingIndex()) {
			ckbxUseExistingIndex.setSelected(false);
		} else {
			ckbxUseExistingIndex.setSelected(true);
		}

		// On the first call this runs before jbInit sets the fields' locale and int type.
		txtMaximumTerms.setNumber(m_state.getMaximumTerms());
		txtMaximumDistinctFeatures.setNumber(m_state.getMaximumDistinctFeatures());
		
		// On the first call the ButtonGroups do not exist yet, but only one button of each pair is
		// set, so exactly one is selected. On a restore the group also clears the other button of
		// the pair.
		if (m_state.getUseThemesAsFeatures()) {
			radioUseThemesAsFeaturesYes.setSelected(true);
		} else {
			radioUseThemesAsFeaturesNo.setSelected(true);
		}
		
		if (m_state.getUseRegularTokensAsFeatures()) {
			radioUseRegularTokensAsFeaturesYes.setSelected(true);
		} else {
			radioUseRegularTokensAsFeaturesNo.setSelected(true);
		}
		
		if (m_state.getUseStemmedTokensAsFeatures()) {
			radioUseStemmedTokensAsFeaturesYes.setSelected(true);
		} else {
			radioUseStemmedTokensAsFeaturesNo.setSelected(true);
		}
		txtMemorySize.setNumber(m_state.getMemorySize());
	}

	/**
	 * Processes (saves) user input from UI fields into the ODM R context index settings state object.
	 */
	public void processUserInput()
	{
		// Copies every widget into m_state in a fixed order. A null combo selection makes toString
		// throw; the catch prints the error and skips the remaining setters, while the setters
		// that already ran keep their new values.
		try {
			// Without a state object the call does nothing.
			if (m_state != null) {
				
				m_state.setUseMultilexer(ckbxUseMultilexer.isSelected());
				// Turns the hidden checkbox back into the overwrite flag by negation.
				m_state.setOverwriteExistingIndex(!ckbxUseExistingIndex.isSelected());

				// All fourteen combo values are saved here, even though the combo handlers have
				// usually stored them already.
				m_state.setDataStoreSchema(comboDataStoreSchema.getSelectedItem().toString());
				m_state.setDataStoreName(comboDataStoreName.getSelectedItem().toString());
				m_state.setLexerSchema(comboLexerSchema.getSelectedItem().toString());
				m_state.setLexerName(comboLexerName.getSelectedItem().toString());
				m_state.setWordListSchema(comboWordListSchema.getSelectedItem().toString());
				m_state.setWordListName(comboWordListName.getSelectedItem().toString());
				m_state.setStorageSchema(comboStorageSchema.getSelectedItem().toString());
				m_state.setStorageName(comboStorageName.getSelectedItem().toString());
				m_state.setStoplistSchema(comboStoplistSchema.getSelectedItem().toString());
				m_state.setStoplistName(comboStoplistName.getSelectedItem().toString());
				m_state.setFilterSchema(comboFilterSchema.getSelectedItem().toString());
				m_state.setFilterName(comboFilterName.getSelectedItem().toString());
				m_state.setSectionSchema(comboSectionSchema.getSelectedItem().toString());
				m_state.setSectionName(comboSectionName.getSelectedItem().toString());

				// These casts rely on the int data type set on the number fields in jbInit.
				m_state.setMaximumTerms((Integer) txtMaximumTerms.getNumber());
				m_state.setMaximumDistinctFeatures((Integer) txtMaximumDistinctFeatures.getNumber());
				m_state.setUseThemesAsFeatures(radioUseThemesAsFeaturesYes.isSelected());
				m_state.setUseRegularTokensAsFeatures(radioUseRegularTokensAsFeaturesYes.isSelected());
				m_state.setUseStemmedTokensAsFeatures(radioUseStemmedTokensAsFeaturesYes.isSelected());
				m_state.setMemorySize((Integer) txtMemorySize.getNumber());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds OK, cancel, and help dialog button listener.
	 */
	protected void addOKHelpCancelListeners()
	{
		// The parent dialog reports its button presses through this listener, and the action
		// command decides between OK and cancel.
		m_parentDialog.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				m_parentDialog_actionPerformed(event);
			}
		});
	}

	/**
	 * ODM R context index dialog listener, processing OK and cancel button events.
	 * 
	 * @param event dialog button event
	 */
	protected void m_parentDialog_actionPerformed(ActionEvent event)
	{
		// Only the commands "ok" and "cancel" lead to any action; other commands are ignored.
		String command = event.getActionCommand();

		if ("ok" == command) {
			Vector msgs = new Vector();
			try {
				// The input is saved before validation, so the messages describe the values
				// currently in the widgets. The event is cast to DM4JEvent for displayValidations,
				// and any exception in these three steps is dropped silently.
				processUserInput();
				m_state.validate(msgs);
				DialogUtilities.displayValidations(msgs, (DM4JEvent)event, m_parentDialog);
			} catch (Exception e) {
			}
		} else if ("cancel" == command) {
			// Copies the snapshot back into the shared state. This undoes both the instant writes
			// made by the combo handlers and anything saved earlier.
			m_state.restoreSettings(m_copyState);
		}
	}

	/**
	 * Resets the ODM R context index state to the defaults for its activity type.
	 * 
	 * @param event restore button event
	 */
	protected void butRestore_actionPerformed(ActionEvent event)
	{
		// Reinitializes the state from the snapshot's activity type, then refills every widget.
		// The snapshot itself is unchanged, so a later cancel still returns to the settings from
		// when the panel opened.
		m_state.init(m_copyState.getActivityType());
		// The combo listeners are attached by now, so the selections made during this refill run
		// the handlers. These write the same values back and reload the name lists once more.
		this.setODMrTextSettings();
	}

	/**
	 * Stores the chosen schema first, because loadDataStoreNameCombo reads both its list and its
	 * selected name from m_state. A non-String item or any other failure is swallowed, leaving the
	 * name list as it was.
	 */
	private void comboDataStoreSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setDataStoreSchema(item);
			loadDataStoreNameCombo();
		} catch (Exception ex) {}
	}

	/**
	 * Same pattern for the lexer: store the schema, then rebuild the lexer name list from the
	 * state.
	 */
	private void comboLexerSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setLexerSchema(item);
			loadLexerNameCombo();
		} catch (Exception ex) {}
	}

	/**
	 * Same pattern for the word list pair.
	 */
	private void comboWordListSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setWordListSchema(item);
			loadWordListNameCombo();
		} catch (Exception ex) {}
	}

	/**
	 * Same pattern for the storage pair; failures are swallowed silently.
	 */
	private void comboStorageSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setStorageSchema(item);
			loadStorageNameCombo();
		} catch (Exception ex) {}
	}

	/**
	 * Same as the other schema handlers, except that a failure is printed.
	 */
	private void comboStoplistSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setStoplistSchema(item);
			loadStoplistNameCombo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Filter schema handler, storing the schema before reloading the names and printing any
	 * failure.
	 */
	private void comboFilterSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setFilterSchema(item);
			loadFilterNameCombo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Section schema handler, storing the schema before reloading the names and printing any
	 * failure.
	 */
	private void comboSectionSchema_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setSectionSchema(item);
			loadSectionNameCombo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the selected name straight into m_state; name combos trigger no reload.
	 */
	private void comboDataStoreName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setDataStoreName(item);
		} catch (Exception ex) {}
	}

	/**
	 * Same direct write for the lexer name; a failure leaves the state unchanged.
	 */
	private void comboLexerName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setLexerName(item);
		} catch (Exception ex) {}
	}

	/**
	 * Same direct write for the word list name.
	 */
	private void comboWordListName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setWordListName(item);
		} catch (Exception ex) {}
	}

	/**
	 * Same direct write for the storage name.
	 */
	private void comboStorageName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setStorageName(item);
		} catch (Exception ex) {}
	}

	/**
	 * Stoplist name written directly; unlike the first four name handlers, this one prints
	 * failures.
	 */
	private void comboStoplistName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setStoplistName(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Filter name written directly, printing failures.
	 */
	private void comboFilterName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setFilterName(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Section name written directly, printing failures.
	 */
	private void comboSectionName_actionPerformed(ActionEvent e) {
		try {
			JComboBox combo = (JComboBox) e.getSource();
			String item = (String) combo.getSelectedItem();
			m_state.setSectionName(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a new model on each load and sets its selection before installing it. A
	 * DefaultComboBoxModel accepts an item that is not in its list, whereas setSelectedItem on a
	 * non-editable JComboBox ignores such an item. A stored schema missing from getSchemaNames
	 * therefore still shows as selected, and the model's default choice of the first item is
	 * replaced.
	 */
	private void loadDataStoreSchemaCombo()
	{
		this.dataStoreSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		dataStoreSchemaModel.setSelectedItem(m_state.getDataStoreSchema());
		comboDataStoreSchema.setModel(dataStoreSchemaModel);
		// Selecting through the combo as well notifies its action listeners. After jbInit, that
		// listener is the schema handler.
		comboDataStoreSchema.setSelectedItem(m_state.getDataStoreSchema());
	}

	private void loadLexerSchemaCombo()
	{
		// Each schema combo gets its own model built from a fresh getSchemaNames call, so one
		// combo's selection never changes another's.
		this.lexerSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		lexerSchemaModel.setSelectedItem(m_state.getLexerSchema());
		comboLexerSchema.setModel(lexerSchemaModel);
		comboLexerSchema.setSelectedItem(m_state.getLexerSchema());
	}

	private void loadWordListSchemaCombo()
	{
		// The word list schema combo is loaded the same way: the stored schema is preset on the
		// new model, then set through the combo.
		this.wordListSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		wordListSchemaModel.setSelectedItem(m_state.getWordListSchema());
		comboWordListSchema.setModel(wordListSchemaModel);
		comboWordListSchema.setSelectedItem(m_state.getWordListSchema());
	}

	private void loadStorageSchemaCombo()
	{
		// Storage schema, loaded with the same preset-then-install order.
		this.storageSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		storageSchemaModel.setSelectedItem(m_state.getStorageSchema());
		comboStorageSchema.setModel(storageSchemaModel);
		comboStorageSchema.setSelectedItem(m_state.getStorageSchema());
	}

	private void loadStoplistSchemaCombo()
	{
		// Stoplist schema, loaded with the same preset-then-install order.
		this.stoplistSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		stoplistSchemaModel.setSelectedItem(m_state.getStoplistSchema());
		comboStoplistSchema.setModel(stoplistSchemaModel);
		comboStoplistSchema.setSelectedItem(m_state.getStoplistSchema());
	}

	private void loadFilterSchemaCombo()
	{
		// Filter schema, loaded with the same preset-then-install order.
		this.filterSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		filterSchemaModel.setSelectedItem(m_state.getFilterSchema());
		comboFilterSchema.setModel(filterSchemaModel);
		comboFilterSchema.setSelectedItem(m_state.getFilterSchema());
	}

	private void loadSectionSchemaCombo()
	{
		// Section schema, loaded with the same preset-then-install order.
		this.sectionSchemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
		sectionSchemaModel.setSelectedItem(m_state.getSectionSchema());
		comboSectionSchema.setModel(sectionSchemaModel);
		comboSectionSchema.setSelectedItem(m_state.getSectionSchema());
	}

	private void loadDataStoreNameCombo()
	{
		// Reads the list and the selected name from m_state at call time. The schema handler calls
		// this right after storing the new schema.
		this.dataStoreNameModel = new DefaultComboBoxModel(m_state.getDataStoreNames());
		dataStoreNameModel.setSelectedItem(m_state.getDataStoreName());
		comboDataStoreName.setModel(dataStoreNameModel);
		// After jbInit this selection runs the data store name handler, which writes the same name
		// back into the state.
		comboDataStoreName.setSelectedItem(m_state.getDataStoreName());
	}

	private void loadLexerNameCombo()
	{
		// Lexer names and the selected lexer are both taken from the state, with the name preset
		// on the model as for the schema combos.
		this.lexerNameModel = new DefaultComboBoxModel(m_state.getLexerNames());
		lexerNameModel.setSelectedItem(m_state.getLexerName());
		comboLexerName.setModel(lexerNameModel);
		comboLexerName.setSelectedItem(m_state.getLexerName());
	}

	private void loadWordListNameCombo()
	{
		// Word list names and selection come from the state, using the same preset-then-install
		// order.
		this.wordListNameModel = new DefaultComboBoxModel(m_state.getWordListNames());
		wordListNameModel.setSelectedItem(m_state.getWordListName());
		comboWordListName.setModel(wordListNameModel);
		comboWordListName.setSelectedItem(m_state.getWordListName());
	}

	private void loadStorageNameCombo()
	{
		// Storage names and selection come from the state, using the same preset-then-install
		// order.
		this.storageNameModel = new DefaultComboBoxModel(m_state.getStorageNames());
		storageNameModel.setSelectedItem(m_state.getStorageName());
		comboStorageName.setModel(storageNameModel);
		comboStorageName.setSelectedItem(m_state.getStorageName());
	}

	private void loadStoplistNameCombo()
	{
		// Stoplist names and selection come from the state, using the same preset-then-install
		// order.
		this.stoplistNameModel = new DefaultComboBoxModel(m_state.getStoplistNames());
		stoplistNameModel.setSelectedItem(m_state.getStoplistName());
		comboStoplistName.setModel(stoplistNameModel);
		comboStoplistName.setSelectedItem(m_state.getStoplistName());
	}

	private void loadFilterNameCombo()
	{
		// Filter names and selection come from the state, using the same preset-then-install
		// order.
		this.filterNameModel = new DefaultComboBoxModel(m_state.getFilterNames());
		filterNameModel.setSelectedItem(m_state.getFilterName());
		comboFilterName.setModel(filterNameModel);
		comboFilterName.setSelectedItem(m_state.getFilterName());
	}

	private void loadSectionNameCombo()
	{
		// Section names and selection come from the state. This is the last name combo that load()
		// fills.
		this.sectionNameModel = new DefaultComboBoxModel(m_state.getSectionNames());
		sectionNameModel.setSelectedItem(m_state.getSectionName());
		comboSectionName.setModel(sectionNameModel);
		comboSectionName.setSelectedItem(m_state.getSectionName());
	}
}
