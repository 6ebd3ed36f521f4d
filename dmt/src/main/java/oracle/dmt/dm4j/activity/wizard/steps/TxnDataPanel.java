package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.Collator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.table.TableEditListener;
import oracle.bali.ewt.table.TableEvent;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.activity.wizard.state.ApplyActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.MRCFormatDialog;
import oracle.dmt.dm4j.wizard.table.ComponentSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * TxnDataPanel provides a spreadsheet to view the attributes in the data
 * set.
 *
 */
public class TxnDataPanel extends DM4JStep {

    // //////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // //////////////////////////////////////////////////////////////////

    DataSourceState m_state;
    MultiRecordCaseData m_mrcState;

    /** Represents descriptions for panels. */
    String m_panelDescriptionResourceKey;

    // //////////////////////////////////////////////////////////////////
    // USER INTERFACE COMPONENTS
    // //////////////////////////////////////////////////////////////////

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JLabel lblSchemaName = new JLabel();
    JLabel lblSchemaNameValue = new JLabel();
    JComboBox comboSchema = new JComboBox();
    DefaultComboBoxModel schemaModel;

    JLabel lblTableName = new JLabel();
    JLabel lblTableNameValue = new JLabel();
    JComboBox comboTable = new JComboBox();
    DefaultComboBoxModel tableModel;

    JLabel lblTableTitle = new JLabel("Case Columns:");
    JScrollPane spreadScroll = new JScrollPane();
    ComponentSpreadTable spreadTable = new ComponentSpreadTable(null);
    IncludeAction includeAction = new IncludeAction();

    MultiLineLabel mlblFormatDescription = new MultiLineLabel();
    JRadioButton optMRCFormatYes = new JRadioButton();
    JRadioButton optMRCFormatNo = new JRadioButton();
    ButtonGroup groupMRCFormat = new ButtonGroup();
    JButton butFormatDetails = new JButton();

    JLabel lblFiller = new JLabel();

    // //////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // //////////////////////////////////////////////////////////////////
    boolean m_ignoreSchemaComboEvent = false;
    boolean m_ignoreTableComboEvent = false;

    // //////////////////////////////////////////////////////////////////
    // DEFINITION
    // //////////////////////////////////////////////////////////////////
    /**
     * Creates a new TxnDataPanel object.
     *
     * @param dataSourceState parent data source state
     * @param panelDescriptionResourceKey resource key that stores result description text for panel
     * @exception Exception thrown on error.
     */
    public TxnDataPanel(
            DataSourceState dataSourceState,
            String panelDescriptionResourceKey) throws Exception {
        // The parent is given the same state object that is stored in m_state.
        super(dataSourceState);

        try {
            m_state = dataSourceState;
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;
            setState();
            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void setState() throws Exception { }

    /**
     * Builds the panel layout and wires the combo listeners.
     *
     * @exception Exception thrown on error.
     */
    private void jbInit() throws Exception {
        int row = 0;
        mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper()); // wrap words
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

        lblSchemaName.setText(ResourceUtilities.getUILabel("SCHEMA_NAME"));
        lblSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));

        lblSchemaName.setLabelFor(comboSchema);
        addComponent(lblSchemaName, GriddedPanel.COL1_LABEL, row, 0);

        comboSchema.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    comboSchema_actionPerformed(e);
                }
            });
        addFilledComponent(comboSchema, GriddedPanel.COL_VALUE, row++, 1);

        // table
        lblTableName.setText(ResourceUtilities.getUILabel("TABLE_NAME"));
        lblTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TABLE_NAME"));

        lblTableName.setLabelFor(comboTable);
        addComponent(lblTableName, GriddedPanel.COL1_LABEL, row, 0);

        comboTable.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    comboTable_actionPerformed(e);
                }
            });
        addFilledComponent(comboTable, GriddedPanel.COL_VALUE, row++, 1);

        addFilledComponent(lblTableTitle, GriddedPanel.COL1_LABEL, row, 0);
        spreadScroll.getViewport().add(spreadTable, null);
        addFilledComponent(
            spreadScroll,
            GriddedPanel.COL_VALUE,
            row++,
            1,
            2,
            5,
            1);
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 2, 2, 1);
    }

    /**
     * Binds the spread to the current table's columns and configures it.
     *
     * @exception Exception thrown on error.
     */
    protected void setSpread() throws Exception {
        // This rebinds the grid to the current column data source. The painter, handlers,
        // comparators and widths below are reapplied on every call because the model is replaced
        // each time the table changes.
        spreadTable.setModels2(
            m_state.getTableColumnsDataSource(),
            m_state.getTableColumnsDataSource().getColumnDataSource(),
            null);

        // Column 0 holds the include flag, shown as a check box and toggled by the boolean input
        // handler.
        spreadTable.getGrid().setColumnPainter(0, CheckPainter.getPainter());
        spreadTable.getGrid().setColumnCellInputHandler(0,
            BooleanInputHandler.getCellInputHandler());
        // This is called on every rebind, so the same listener may be registered repeatedly.
        spreadTable.addEditListener(includeAction);

        Header columnHeader = spreadTable.getColumnHeader();
        // Header clicks sort instead of selecting columns, and columns may not be reordered,
        // because the comparators below are bound by column index.
        columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager
            .getNullHeaderSelectionManager());
        columnHeader.setCanMoveItems(false);
        TableColumnsDataSource tableColumnsDataSource = m_state.getTableColumnsDataSource();
        columnHeader.setItemInputHandler(new MySortInputHandler(tableColumnsDataSource));

        // Both columns sort with a locale-aware collator rather than raw string order.
        tableColumnsDataSource.setColumnComparator(TableColumnsDataSource.SELECTED,
            new StringComparator(Collator.getInstance()));
        tableColumnsDataSource.setColumnComparator(TableColumnsDataSource.NAME,
            new StringComparator(Collator.getInstance()));

        // Modify default key handling to process VK_SPACE KeyEvent
        columnHeader.setHeaderKeyHandler(new KeyHandler());

        // The arguments 0, 2, 0 are passed as shown to the grid selection manager.
        GeneralGridSelectionManager gridSelectionManager = new GeneralGridSelectionManager(0, 2, 0);
        spreadTable.getGrid().setGridSelectionManager(gridSelectionManager);

        // Widths 15 and 85 are applied as proportions across the two columns.
        int[] columnWidths = { 15, 85 };
        spreadTable.setColumnWidths(columnWidths, true);

        spreadTable.setResize(false);
    }


    /**
     * Handles a change of the selected schema.
     *
     * @param e the combo action event
     */
    private void comboSchema_actionPerformed(ActionEvent e) {

        try {
            if (!m_ignoreSchemaComboEvent) {
                // remove the prior tables and go get its columns
                String schemaSelected = (String) ((JComboBox) e.getSource())
                        .getSelectedItem(); // get selected schema name
                // Combo events also fire when the same item is reselected. Only a real change of
                // schema reloads tables and invalidates the activity. The call throws if the state
                // holds no selected schema name.
                if (!m_state.getSelectedSchemaName()
                    .equals(schemaSelected)) { // user did in fact select a different
                                                                                 // schema
                    m_state.setSelectedSchemaName(schemaSelected);
                    // Passing this panel as the parent distinguishes a user-driven reload from the
                    // one in init, which passes null.
                    loadTableCombo(this);
                    // The schema is changed before invalidating, so the activity step sees a new
                    // data source whichever way validation runs next.
                    invalidateActivityState();
                }
            }
        } catch (Exception ex) {
            getparentWizardState().doAbortCancel(ex);
        }
    }




    /**
     * Handles a change of the selected table.
     *
     * @param e the combo action event
     */
    private void comboTable_actionPerformed(ActionEvent e) {

        try {
            if (!m_ignoreTableComboEvent) {
                // remove the prior tables and go get its columns
                String tableSelected = (String) ((JComboBox) e.getSource())
                        .getSelectedItem(); // get selected table name
                // This is the same change guard as the schema combo, so reselecting the current
                // table does not reload its columns.
                if (!m_state.getSelectedTableName().equals(tableSelected)) { // user did in fact select a different
                                                                             // table

                    m_state.setSelectedTableName(tableSelected);

                    // reset Active since changing the table
                    invalidateActivityState();

                    // load up the columns
                    m_state.loadColumnsDataSource(this);

                    // now refresh the spread with the new columns
                    setSpread();
                }
            }

        } catch (Exception ex) {
            getparentWizardState().doAbortCancel(ex);
        }
    }

    private void invalidateActivityState() {
        // if changing the schema or table combo, reset just the ActivityState back to DIRTY
        WizardState wizard = getparentWizardState();
        // Only the apply wizard has an activity step to reset. Other wizards hosting this panel
        // are left untouched.
        if (wizard instanceof ApplyActivityWizardState) {
            // invalidate ActivityState
            ChooseBuildActivityState aState = (ChooseBuildActivityState) wizard.getStep(ActivityStepType.ACTIVITY_STEP);
            // Only a VALIDATED activity is moved back to DIRTY. Other states are kept so an
            // already dirty or incomplete step is not relabelled.
            if (aState.getState() == oracle.dmt.dm4j.wizard.state.StepStateType.VALIDATED) {
                aState.setState(StepStateType.DIRTY);
            }
        }
    }


    /**
     * Initializes the panes.
     *
     * @exception Exception thrown on error.
     */
    public void init() throws Exception {

        // load up the schema combo
        loadSchemaCombo();

        // load up the tables combo, for the schema selected
        loadTableCombo(null);

        // The schema combo must be filled before the table combo, because table names depend on
        // the selected schema. loadDefaultValues runs last.
        loadDefaultValues();
    }

    /**
     * Reinitializes the panes.
     *
     * @exception Exception thrown on error.
     */
    public void reinit() throws Exception { init(); }

    /**
     * Fills the schema combo and selects the current schema.
     */
    private void loadSchemaCombo() {
        // Setting the model and selection fires action events on the combo. The flag stops
        // comboSchema_actionPerformed from treating this refill as a user choice, so it does not
        // reload tables or dirty the activity state.
        m_ignoreSchemaComboEvent = true; // ignore events resulting from changing selected item
        schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        schemaModel.setSelectedItem(m_state.getSelectedSchemaName());
        comboSchema.setModel(schemaModel);
        comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
        m_ignoreSchemaComboEvent = false; // now back to normal, stop ignoring events
    }

    /**
     * Fills the table combo for the selected schema and reloads the spread.
     *
     * @param parent component passed on to the column loading
     * @throws Exception thrown on error.
     */
    private void loadTableCombo(java.awt.Component parent) throws Exception {
        // The flag suppresses the action events fired while the model and selection are replaced.
        // It stays set through the column load and spread rebuild, so comboTable_actionPerformed
        // cannot run a second reload partway through this one.
        m_ignoreTableComboEvent = true; // ignore events since change selected item
        tableModel = new DefaultComboBoxModel(m_state.getTableNames());
        tableModel.setSelectedItem(m_state.getSelectedTableName());
        comboTable.setModel(tableModel);
        comboTable.setSelectedItem(m_state.getSelectedTableName());
        m_state.loadColumnsDataSource(parent);
        setSpread();
        // The flag is not cleared if the column load or setSpread throws. After such a failure,
        // table combo events stay ignored until the next successful call.
        m_ignoreTableComboEvent = false; // set back to normal again
    }


    private void loadDefaultValues() { }

    // ////////////////////////////////////////////////////////////////////////
    // SOME LISTENERS
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Switches the multiple record case format on or off.
     *
     * @param e the action event
     */
    private void optMRCFormat_actionPerformed(ActionEvent e) {
        // Format details can only be edited while the multiple record case format is on. Toggling
        // either way dirties the activity.
        if (optMRCFormatYes.isSelected()) {
            m_mrcState.setMultipleRecordCaseFormat(true);
            butFormatDetails.setEnabled(true);
        } else {
            m_mrcState.setMultipleRecordCaseFormat(false);
            butFormatDetails.setEnabled(false);
        }
        invalidateActivityState();
    }

    /**
     * Opens the multiple record case format dialog.
     *
     * @param e the action event
     */
    private void butFormatDetails_actionPerformed(ActionEvent e) {
        try {
            // The dialog edits m_mrcState directly. The activity is invalidated afterwards even if
            // the dialog failed and the wizard was cancelled.
            new MRCFormatDialog(getparentWizardState().getDialog(), m_mrcState, true);
        } catch (Exception ex) {
            m_state.getparentWizardState().doAbortCancel(ex);
        }
        invalidateActivityState();
    }  // butFormatDetails_actionPerformed

    private class MySortInputHandler extends SortInputHandler {
        public MySortInputHandler(SortableTwoDModel data) {
            super(data);
        }

        public void mouseReleased(MouseEvent event, Header header, int itemIndex) {
            super.mouseReleased(event, header, itemIndex);
        }



    }


    private class KeyHandler extends StandardHeaderKeyHandler {

        public void handleKeyEvent(Header header, KeyEvent event) {
            if ((event.getID() == KeyEvent.KEY_RELEASED)
                    && (event.getKeyCode() == KeyEvent.VK_SPACE)) {
                ((SortInputHandler) header.getItemInputHandler()).sort(header
                    .getFocusItem());
            }
            // Default key handling still runs after the sort, so navigation keys keep working.
            super.handleKeyEvent(header, event);
        } // handleKeyEvent
    }


    private class IncludeAction implements TableEditListener {
        public void cellEditing(TableEvent event) { }

        public void cellEdited(TableEvent event) {}
    }

}
