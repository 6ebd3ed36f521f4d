/*
 * Builds a wizard step where the user picks a source schema, table and item ID column, and can
 * also pick a lookup schema, lookup table, item column and item description column. The main
 * combos form a chain: a user change to the schema or table is written into the shared
 * ARDataSourceState, the combos below it are refilled, and the TXN_DATA_STEP state is marked
 * INCONSISTENT. Two flags make the schema, table and item ID handlers ignore events while combos
 * are refilled by code. The lookup combos are filled from database metadata through the wizard
 * connection and are enabled only while the checkbox is ticked. Their selections reach the state
 * only in processUserInput, and init must run before the step is shown.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.wizard.state.ARDataSourceState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TableColumnsModel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/*
 * This wizard step handles selection of the AR data source in the activity wizard
 */
public class ARDataPanel extends DM4JStep {
    // Some reused state stuff
    ARDataSourceState m_state;
    /**
     * Resource key for the step's description text, read once in jbInit.
     */
    String m_panelDescriptionResourceKey;

    // Main Data field label .
    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    // Schema name drop-down and labels
    JLabel lblSchemaName = new JLabel();
    JComboBox comboSchema = new JComboBox();
    /**
     * Replaced by a new model on every loadSchemaCombo call.
     */
    DefaultComboBoxModel schemaModel;
    // Table name drop-down and labels
    JLabel lblTableName = new JLabel();
    JComboBox comboTable = new JComboBox();
    DefaultComboBoxModel tableModel;
    // ItemID name drop-down and labels
    JLabel lblItemID = new JLabel();
    JComboBox comboItemID = new JComboBox();
    /**
     * Rebuilt by loadColumnNames; unlike the schema and table combos, its items are Column objects
     * rather than strings, so handlers cast them to Column.
     */
    DefaultComboBoxModel mdlItemID;
    // Is lookup table checkbox
    JCheckBox chkUseLookup = new JCheckBox();
    JLabel lblLookupSchemaName = new JLabel();
    JComboBox comboLookupSchemaName = new JComboBox();
    DefaultComboBoxModel mdllookupSchemaModel;
    JLabel lblLookupTableName = new JLabel();
    JComboBox comboLookupTableName = new JComboBox();
    /**
     * Rebuilt by loadLookupTableCombo, comboLookupSchemaName_actionPerformed and
     * loadDefaultLookupData, each from a different source.
     */
    DefaultComboBoxModel mdllookupTableModel;
    JLabel lblLookupTableItem = new JLabel();
    JComboBox comboLookupTableItem = new JComboBox();
    /**
     * The item and description combos are built from the same column Vector but get separate
     * models, so each keeps its own selection.
     */
    DefaultComboBoxModel mdllookupTableItem;
    JLabel lblLookupTableItemDescription = new JLabel();
    JComboBox comboLookupTableItemDescription = new JComboBox();
    DefaultComboBoxModel mdllookupTableItemDescription;


    // Gotta keep track of which combos the use changed, and which I programatically changed
    boolean m_ignoreSchemaComboEvent = false;
    /**
     * True while loadTableCombo runs; both the table handler and the item ID handler check it, so
     * refilling the item ID combo inside loadTableCombo does not count as a user change.
     */
    boolean m_ignoreTableComboEvent = false;

    // Construct a new step with starting state
    public ARDataPanel(ARDataSourceState state, String panelDescriptionResourceKey) throws Exception {
        // The base step is built with the state before any widget exists; jbInit only lays out
        // widgets, and the combos stay empty until init loads data.
        super(state);
        try {
            m_state = state;
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;
            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    // Set up the GUI components
    private void jbInit() throws Exception {
        // Grid row counter: each label is added on the current row and its combo on the same row
        // in column 1, and the counter advances only after the value component.
        int currentRow = 0;
        // Set up the large descriptive text block, taken from the resource bundle

        mlblStepDescription.setText(DM4JResourceUtilities.getActivityUIString(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // The description spans both grid columns across the top row.
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, currentRow++, 0, 2, 1, 1);

        // Build the schema name combo and label
        lblSchemaName.setText(ResourceUtilities.getUILabel("SCHEMA_NAME"));
        lblSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));
        lblSchemaName.setLabelFor(comboSchema);
        addComponent(lblSchemaName, GriddedPanel.COL1_LABEL, currentRow, 0);
        comboSchema.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboSchema_actionPerformed(e);
                    }
                });
        addFilledComponent(comboSchema, GriddedPanel.COL_VALUE, currentRow++, 1);
        // Build the table name combo and label
        lblTableName.setText(ResourceUtilities.getUILabel("TABLE_NAME"));
        lblTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TABLE_NAME"));
        lblTableName.setLabelFor(comboTable);
        addComponent(lblTableName, GriddedPanel.COL1_LABEL, currentRow, 0);
        comboTable.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboTable_actionPerformed(e);
                    }
                });
        addFilledComponent(comboTable, GriddedPanel.COL_VALUE, currentRow++, 1);
        // Build the ItemID name combo and label
        lblItemID.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM"));
        lblItemID.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM"));
        lblItemID.setLabelFor(comboItemID);
        addFilledComponent(lblItemID, GriddedPanel.COL1_LABEL, currentRow, 0, 1, 1, 1);
        comboItemID.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboItemID_actionPerformed(e);
                    }
                });
        addFilledComponent(comboItemID, GriddedPanel.COL_VALUE, currentRow++, 1, 1, 1, 1);
        
        // An empty label spanning both columns acts as a vertical spacer between the main fields
        // and the lookup section.
        addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, currentRow++, 0, 2, 1, 1);
       
        // Build the use lookup table checkbox
        chkUseLookup.setSelected(m_state.isLookupTable());
        chkUseLookup.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_USE_LOOKUP"));
        chkUseLookup.setMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_USE_LOOKUP"));
        chkUseLookup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        optUseLookup_actionPerformed(e);
                    }
                });
        // Two blank rows above and one below set the checkbox apart from the surrounding fields.
        addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, currentRow++, 0, 2, 1, 1);

        addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, currentRow++, 0, 2, 1, 1);
        addFilledComponent(chkUseLookup, GriddedPanel.COL1_LABEL, currentRow++, 0, 2, 1, 1);
        addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, currentRow++, 0, 2, 1, 1);
        // Build the lookup schema name combo and label
        lblLookupSchemaName.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_LOOKUP_SCHEMA_NAME"));
        lblLookupSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_LOOKUP_SCHEMA_NAME"));
        lblLookupSchemaName.setLabelFor(comboLookupSchemaName);
        // Lookup labels use the indented label style so they read as belonging to the checkbox
        // above.
        addFilledComponent(lblLookupSchemaName, GriddedPanel.COL1_INDENTED1_LABEL, currentRow, 0, 1, 1, 1);
        comboLookupSchemaName.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboLookupSchemaName_actionPerformed(e);
                    }
                });
        addFilledComponent(comboLookupSchemaName, GriddedPanel.COL_VALUE, currentRow++, 1, 1, 1, 1);
        // Build the lookup table name combo and label
        lblLookupTableName.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_LOOKUP_TABLE_NAME"));
        lblLookupTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_LOOKUP_TABLE_NAME"));
        lblLookupTableName.setLabelFor(comboLookupTableName);
        addFilledComponent(lblLookupTableName, GriddedPanel.COL1_INDENTED1_LABEL, currentRow, 0, 1, 1, 1);
        comboLookupTableName.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboLookupTableName_actionPerformed(e);
                    }
                });
        addFilledComponent(comboLookupTableName, GriddedPanel.COL_VALUE, currentRow++, 1, 1, 1, 1);
        // Build the lookup  ItemID name combo and label
        lblLookupTableItem.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM"));
        lblLookupTableItem.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM"));
        lblLookupTableItem.setLabelFor(comboLookupTableItem);
        addFilledComponent(lblLookupTableItem, GriddedPanel.COL1_INDENTED1_LABEL, currentRow, 0, 1, 1, 1);
        comboLookupTableItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboLookupTableItem_actionPerformed(e);
                    }
                });
        addFilledComponent(comboLookupTableItem, GriddedPanel.COL_VALUE, currentRow++, 1, 1, 1, 1);
        // Build the lookup  ItemID Description name combo and label
        lblLookupTableItemDescription.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM_DESCRIPTION"));
        lblLookupTableItemDescription.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_LOOKUP_TABLE_ITEM_DESCRIPTION"));
        lblLookupTableItemDescription.setLabelFor(comboLookupTableItemDescription);
        addFilledComponent(lblLookupTableItemDescription, GriddedPanel.COL1_INDENTED1_LABEL, currentRow, 0, 1, 1, 1);
        comboLookupTableItemDescription.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        comboLookupTableItemDescription_actionPerformed(e);
                    }
                });
        addFilledComponent(comboLookupTableItemDescription, GriddedPanel.COL_VALUE, currentRow++, 1, 1, 1, 1);

       
        // And finally, a little foot room
        addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, currentRow, 0, 2, 2, 1);
    }


    // Handler for a schema name change
    private void comboSchema_actionPerformed(ActionEvent e) {
        try {
            // If the user changes the schema, some new tables need to be loaded
            if (!m_ignoreSchemaComboEvent) {
                // Notify the step that this is a new schema
                JComboBox cb = (JComboBox) e.getSource();
                // The combo is non-editable, so the selection is one of the schema names loaded
                // from the state.
                String newSchemaName = (String) cb.getSelectedItem();
                // Comparing with the stored name keeps a reselection of the same schema from
                // reloading tables or invalidating the next step.
                if (!(m_state.getSelectedSchemaName().equals(newSchemaName))) {
                    m_state.setSelectedSchemaName(newSchemaName);
                    // The state is updated first because loadTableCombo reads the table names of
                    // the newly stored schema; passing this gives the column loader a parent
                    // component.
                    loadTableCombo(this);
                    invalidateNextStep();
                }
            }
        } catch (Exception ex) {
            // do abort cancel
            getparentWizardState().doAbortCancel(ex);
        }
    }

    // Event handler for a table name change
    private void comboTable_actionPerformed(ActionEvent e) {
        // Failures here go to doAbortCancel, while the item ID and lookup handlers only print the
        // stack trace.
        try {
            if (!m_ignoreTableComboEvent) {
                // Notify the step that this is a new table
                JComboBox cb = (JComboBox) e.getSource();
                String newTableName = (String) cb.getSelectedItem();
                // Only a real change of table invalidates the next step and reloads columns.
                if (!(m_state.getSelectedTableName().equals(newTableName))) {
                    m_state.setSelectedTableName(newTableName);
                    invalidateNextStep();
                    // Columns are loaded for the table just stored in the state, then
                    // loadColumnNames resets the item ID to the first column.
                    m_state.loadColumnsDataSource(this);
                    loadColumnNames();
                }
            }
        } catch (Exception ex) {
            // do abort cancel
            getparentWizardState().doAbortCancel(ex);
        }
    }

    private void loadColumnNames() {

        // Columns come from the state's loaded column data source; a LinkedHashMap keeps insertion
        // order, so the combo lists columns in that order.
        LinkedHashMap cln = m_state.getTableColumnsDataSource().getTable().getColumns();
        Vector allCoumns = new Vector(cln.values());

        mdlItemID = new DefaultComboBoxModel(allCoumns);
        comboItemID.setModel(mdlItemID);

        // With columns A, B, C the combo shows A, B, C and the state's item ID becomes A; with no
        // columns the state's item ID is left as it was.
        if (!allCoumns.isEmpty()) {
            comboItemID.setSelectedIndex(0);
            Column col = (Column) comboItemID.getSelectedItem();
            m_state.setItemID(col);
        }

    }

  
    // Event handler for an ItemID column change
    private void comboItemID_actionPerformed(ActionEvent e) {
        try {
            if (!m_ignoreTableComboEvent) {
                // Notify the step that this is a new item ID column
                JComboBox cb = (JComboBox) e.getSource();
                // Columns are compared by name, so a different Column object with the same name
                // does not invalidate the next step.
                Column newTableItemIDName = (Column) cb.getSelectedItem();

                Column oldColumn = m_state.getItemID();

                // A null stored column means any selection counts as a change.
                if (oldColumn == null || !(oldColumn.getName().equals(newTableItemIDName.getName()))) {
                    m_state.setItemID(newTableItemIDName);
                    invalidateNextStep();
                }
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    // Load the table combo.  This method will load information from the database via
    // the state object, so it may be slow
    private void loadTableCombo(Component parent) throws Exception {
        // Set so events fired by setModel and setSelectedItem below do not re-enter the table
        // handler and reload the same data.
        m_ignoreTableComboEvent = true;
        Vector tableNames = m_state.getTableNames();
        tableModel = new DefaultComboBoxModel(tableNames);
        // The selection is put on the model before it is installed, so the combo first appears
        // with the state's table.
        tableModel.setSelectedItem(m_state.getSelectedTableName());
        comboTable.setModel(tableModel);
        // Skipped for an empty list, where there is nothing to select.
        if (!tableNames.isEmpty()) {
            comboTable.setSelectedItem(m_state.getSelectedTableName());
        }

        // Columns are loaded for the state's selected table while the flag is still set, so
        // refilling the item ID combo does not invalidate the next step.
        m_state.loadColumnsDataSource(parent);

        loadColumnNames();

        m_ignoreTableComboEvent = false;
    }

    private void invalidateNextStep() {
        // The TXN_DATA_STEP state is fetched from the parent wizard and cast to ARDataSourceState
        // before being marked.
        ARDataSourceState nextState =
            (ARDataSourceState) getparentWizardState().getStep(ActivityStepType.TXN_DATA_STEP);

        // Mark the next step as stale so that it gets re-initialized
        nextState.setState(StepStateType.INCONSISTENT);
    }

    // Do any initialization necessary to display the step
    public void init() throws Exception {
        // Load the schema and table combos
        loadSchemaCombo();
        // The schema combo is loaded first because the table list depends on the selected schema;
        // null is passed as the parent component here, whereas the handlers pass this.
        loadTableCombo(null);

        // loadDefaultValues calls loadColumnNames again, this time with m_ignoreTableComboEvent
        // false, so the item ID ends on the first column.
        loadDefaultValues();
    }


    // Load up the schema combo box
    private void loadSchemaCombo() {
        // Load and reload the schema combo
        // We ignore schema combo events, because we don't want the program
        // to interpret the load as a change (the user didn't do anything)
        m_ignoreSchemaComboEvent = true;
        schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        // Setting the selection on the model before installing it avoids a pass with no selection.
        schemaModel.setSelectedItem(m_state.getSelectedSchemaName());
        comboSchema.setModel(schemaModel);
        // Select what was selected before, or at least something.
        comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
        m_ignoreSchemaComboEvent = false;

    }

    // The step is being reinitialized, so our data may have changed
    public void reinit() throws Exception {
        // A full init rebuilds every combo from the state, so a user-chosen item ID is reset to
        // the first column.
        init();
    }

    // Load the default values and turn ON/OFF the lookup features
    private void loadDefaultValues() {
        loadColumnNames();
        loadDefaultLookupData();
        // When the checkbox is unticked, loadDefaultLookupData returns early and the lookup combos
        // keep their current models but are disabled.
        comboLookupSchemaName.setEnabled(chkUseLookup.isSelected());
        comboLookupTableName.setEnabled(chkUseLookup.isSelected());
        comboLookupTableItem.setEnabled(chkUseLookup.isSelected());
        comboLookupTableItemDescription.setEnabled(chkUseLookup.isSelected());
    }

    // Event Handler to Turn ON/OFF the lookUp features
    private void optUseLookup_actionPerformed(ActionEvent e) {

        // Lookup loading queries the database, so a wait cursor is shown and the finally block
        // always restores the default cursor.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {

            String lookupSchemaName = (String) comboLookupSchemaName.getSelectedItem();

            // A null selection means the lookup schema combo has nothing selected, for example
            // when it has never been filled, so the state's lookup schemas and saved name are
            // loaded first.
            if (lookupSchemaName == null) {
                loadDefaultLookupSchemaCombo();
                lookupSchemaName = (String) comboLookupSchemaName.getSelectedItem();
            }
            comboLookupSchemaName.setSelectedItem(lookupSchemaName);
            // Returns at once when the checkbox was just unticked, so unticking only disables the
            // combos and keeps their lists.
            loadLookupTableCombo();
            comboLookupSchemaName.setEnabled(chkUseLookup.isSelected());
            comboLookupTableName.setEnabled(chkUseLookup.isSelected());
            comboLookupTableItem.setEnabled(chkUseLookup.isSelected());
            comboLookupTableItemDescription.setEnabled(chkUseLookup.isSelected());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void loadDefaultLookupSchemaCombo() throws Exception {
        // Lists come from the state's lookup schema names, and the state's saved lookup schema is
        // then selected.
        mdllookupSchemaModel = new DefaultComboBoxModel(m_state.getLookupSchemaNames());
        comboLookupSchemaName.setModel(mdllookupSchemaModel);
        comboLookupSchemaName.setSelectedItem(m_state.getLookupSchemaName());
    }


    private void loadLookupTableCombo() throws Exception {

        // Nothing is loaded while lookup is off.
        if (!chkUseLookup.isSelected()) {
            return;
        }
        String selectedSchemaName = (String) comboLookupSchemaName.getSelectedItem();
        // Lists the tables and views of the selected lookup schema through the wizard's
        // connection.
        Vector tables =
            DatabaseMetadata.getAccessableTablesAndViews(m_state.getparentWizardState().getConnection(),
                                                         selectedSchemaName);
        mdllookupTableModel = new DefaultComboBoxModel(tables);
        comboLookupTableName.setModel(mdllookupTableModel);

        // The first table is selected; with no tables the selection is null and null is passed on
        // as the table name.
        if (!tables.isEmpty()) {
            comboLookupTableName.setSelectedIndex(0);
        }
        setLookupTableFileds(selectedSchemaName, (String) comboLookupTableName.getSelectedItem());
    }


    private void setLookupTableFileds(String schemaName, String tableName) {
        try {
            // Reads the columns of the given schema and table through the wizard's connection.
            TableColumnsModel tcm =
                new TableColumnsModel(m_state.getparentWizardState().getConnection(), schemaName, tableName);
            Vector tableItems =
                tcm.getColumnsByDataType(TableColumnsModel.ALL_COLUMNS, true);
            // Both combos list the same columns and default to the first one when any exist.
            mdllookupTableItem = new DefaultComboBoxModel(tableItems);
            comboLookupTableItem.setModel(mdllookupTableItem);
            if (!tableItems.isEmpty()) {
                comboLookupTableItem.setSelectedIndex(0);
            }
            mdllookupTableItemDescription = new DefaultComboBoxModel(tableItems);
            comboLookupTableItemDescription.setModel(mdllookupTableItemDescription);
            if (!tableItems.isEmpty()) {
                comboLookupTableItemDescription.setSelectedIndex(0);
            }
        } catch (Exception ex) {

            // Failures are only printed; if the column read fails, both combos keep their previous
            // models.
            ex.printStackTrace();
        }
    }

    private void comboLookupSchemaName_actionPerformed(ActionEvent e) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            Vector tables;
            // Reload the tables of the new schema and select the first one, if any

            String selectedSchemaName = (String) comboLookupSchemaName.getSelectedItem();

            // A new lookup schema always reloads its tables and columns, even if the same schema
            // is picked again.
            tables =
                    DatabaseMetadata.getAccessableTablesAndViews(m_state.getparentWizardState().getConnection(),
                                                                 selectedSchemaName);
            mdllookupTableModel = new DefaultComboBoxModel(tables);
            comboLookupTableName.setModel(mdllookupTableModel);


            // An empty string is used when the schema has no tables, and it is also passed as the
            // table name to setLookupTableFileds.
            String firtsElementAsValue = "";
            if ( tables != null && !tables.isEmpty()) {

                firtsElementAsValue =
                        (String) tables.elementAt(0);
            }
            comboLookupTableName.setSelectedItem(firtsElementAsValue);
            setLookupTableFileds(selectedSchemaName, firtsElementAsValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void comboLookupTableName_actionPerformed(ActionEvent e) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {

            // A change of lookup table reloads both column combos and resets them to the first
            // column.
            setLookupTableFileds((String) comboLookupSchemaName.getSelectedItem(),
                                 (String) comboLookupTableName.getSelectedItem());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Nothing happens on selection; the lookup item is read only in processUserInput.
     */
    private void comboLookupTableItem_actionPerformed(ActionEvent e) {
    }

    /**
     * Likewise empty; the description column is read only in processUserInput.
     */
    private void comboLookupTableItemDescription_actionPerformed(ActionEvent e) {
    }

    private void loadDefaultLookupData() {
        // Saved lookup choices are restored only when the checkbox is ticked.
        if (!chkUseLookup.isSelected()) {
            return;
        }

        mdllookupSchemaModel = new DefaultComboBoxModel(m_state.getLookupSchemaNames());
        comboLookupSchemaName.setModel(mdllookupSchemaModel);

        String lookupSchemaName = m_state.getLookupSchemaName();

        comboLookupSchemaName.setSelectedItem(lookupSchemaName);

        // Unlike loadLookupTableCombo, the table list comes from the state rather than from a
        // metadata query.
        mdllookupTableModel =
                new DefaultComboBoxModel(m_state.getLookupTables());
        comboLookupTableName.setModel(mdllookupTableModel);

        String lookupTableName = m_state.getLookupTableName();
        comboLookupTableName.setSelectedItem(lookupTableName);

        // Columns are loaded for the saved schema and table so the saved item and description can
        // be reselected.
        loadDefaultLookupTableFileds(lookupSchemaName, lookupTableName);


    }

    private void loadDefaultLookupTableFileds(String schemaName, String tableName) {
        try {
            TableColumnsModel tcm =
                new TableColumnsModel(m_state.getparentWizardState().getConnection(), schemaName, tableName);
            Vector tableItems =
                tcm.getColumnsByDataType(TableColumnsModel.ALL_COLUMNS, true);
            mdllookupTableItem = new DefaultComboBoxModel(tableItems);
            comboLookupTableItem.setModel(mdllookupTableItem);
            // Reselects the saved item rather than the first column; a non-editable JComboBox
            // ignores a value that is not in its list.
            comboLookupTableItem.setSelectedItem(m_state.getLookupItemName());
            mdllookupTableItemDescription = new DefaultComboBoxModel(tableItems);
            comboLookupTableItemDescription.setModel(mdllookupTableItemDescription);
            comboLookupTableItemDescription.setSelectedItem(m_state.getLookupItemDesciption());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void processUserInput() {
        // The lookup flag is always stored, but the lookup names only when ticked, so unticking
        // leaves the earlier lookup names in the state.
        m_state.setUseLookupTable(chkUseLookup.isSelected());
        try
        {
            // Each combo's current selection is cast to String and copied into the state; a combo
            // with no selection stores null.
            if (chkUseLookup.isSelected()) {
                m_state.setLookupSchemaName((String) comboLookupSchemaName.getSelectedItem());
                m_state.setLookupTableName((String) comboLookupTableName.getSelectedItem());
                m_state.setLookupItemName((String) comboLookupTableItem.getSelectedItem());
                m_state.setLookupItemDesciption((String) comboLookupTableItemDescription.getSelectedItem());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
