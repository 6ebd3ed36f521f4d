/*
 * Wizard step panel that lists attributes in a spreadsheet table and lets the user define, clear,
 * copy and paste a recode scheme per row. setSpread binds the table to the RecodeDataSource model
 * held by m_state and registers rowSelection, so every table property change reruns enableButtons
 * to gate the four scheme buttons. Define runs a background worker that opens a database
 * connection and builds a RecodeState from the data step's settings, then shows RecodeDialog and
 * writes any saved schemes back to m_state. Copy keeps one row's scheme list and attribute type in
 * panel fields that Paste later applies to the selected rows. The table has no model until init
 * runs setSpread, so the handlers assume init has already been called.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.StandardHeaderKeyHandler;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataSource;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

public class RecodeSettingsPanel extends DM4JStep {

    /**
     * Settings state that owns the table model and the per-row schemes; every button handler reads
     * and writes schemes through it.
     */
    RecodeSettingsState     m_state;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JScrollPane            paneSpread   = new JScrollPane();
    JButton                butDefine    = new JButton();
    JButton                butClear     = new JButton();
    JButton                butCopy      = new JButton();
    JButton                butPaste     = new JButton();
    JButton                butSelectAll = new JButton();
    JButton                butDeselectAll = new JButton();
    JLabel                 lblFiller    = new JLabel();

    /**
     * Widths handed to the table in setSpread, one per model column; the fourth column gets zero
     * width and is also hidden there.
     */
    private int[] m_colWidths = {30, 20, 50, 0};

    /**
     * Registered on the table in setSpread so that selection and other property changes refresh
     * the button states.
     */
    RowSelection rowSelection = new RowSelection();

    /**
     * Built with no model; setSpread supplies the RecodeDataSource and its column source once the
     * state is available.
     */
    DefaultDm4jSpreadTable m_spreadTable =
        new DefaultDm4jSpreadTable(null);

    /**
     * Clipboard filled by Copy: a non-null m_clipObj is required before Paste is enabled, and
     * m_clipType limits paste targets to rows of the same attribute type.
     */
    ArrayList m_clipObj = null;
    String m_clipType = null;

    /**
     * Only builds the layout; the table gets its data later, when the wizard calls init.
     */
    public RecodeSettingsPanel(RecodeSettingsState state) throws Exception {
        super(state);
        try {
            m_state = state;
            jbInit();
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * The description, the Select All/Deselect All pair and the table take successive j positions,
     * while Define, Clear, Copy and Paste each take the next j at offset i+5 so they stack beside
     * the table; the filler after them takes up the leftover vertical space.
     */
    private void jbInit() throws Exception {

        int i = 0;
        int j = 0;
        int n = 0;
        int f = 0;

        mlblStepDescription.
            setText(ResourceUtilities.
                    getUILabel("RECODE_SETTINGS_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC,
                           j++, i,  6, 1, 1);

        butSelectAll.setText(ResourceUtilities.getUILabel("SELECT_ALL_BUTTON"));
        butSelectAll.setMnemonic(ResourceUtilities.getUIMnemonic("SELECT_ALL_BUTTON"));
        addComponent(butSelectAll, GriddedPanel.COL1_CONTROL, j, i, 1, 1,
               GridBagConstraints.WEST, GridBagConstraints.NONE);

        butSelectAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butSelectAll_actionPerformed(e);
                }
            });
        
        butDeselectAll.setText(ResourceUtilities.getUILabel("DESELECT_ALL_BUTTON"));
        butDeselectAll.setMnemonic(ResourceUtilities.getUIMnemonic("DESELECT_ALL_BUTTON"));
        // Deselect All shares Select All's j, placed at offset i+4 and anchored EAST; the j++ here
        // moves on to the table's position.
        addComponent(butDeselectAll, GriddedPanel.COL1_CONTROL, j++, i+4, 1, 1,
               GridBagConstraints.EAST, GridBagConstraints.NONE);

        butDeselectAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butDeselectAll_actionPerformed(e);
                }
            });

        // spread table
        paneSpread.getViewport().add(m_spreadTable, null);
        addComponent(paneSpread,
                     GriddedPanel.COL1_CONTROL, j, i, 5, 4, 
                     GridBagConstraints.WEST, GridBagConstraints.BOTH);

        // The scheme buttons start disabled and are turned on only by enableButtons once the table
        // selection allows them.
        butDefine.setEnabled(false);
        butDefine.setText(ResourceUtilities.getUILabel("DEFINE_BUTTON"));
        butDefine.setMnemonic(ResourceUtilities.getUIMnemonic("DEFINE_BUTTON"));
        butDefine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butDefine_actionPerformed(e);
                }
            });
        addComponent(butDefine, GriddedPanel.COL1_CONTROL, j++, i+5, 1, 1,
                     GridBagConstraints.NORTH, GridBagConstraints.NONE);
        
        butClear.setEnabled(false);
        butClear.setText(ResourceUtilities.getUILabel("CLEAR_BUTTON"));
        butClear.setMnemonic(ResourceUtilities.getUIMnemonic("CLEAR_BUTTON"));
        butClear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butClear_actionPerformed(e);
                }
            });
        addComponent(butClear, GriddedPanel.COL1_CONTROL, j++, i+5, 1, 1,
                     GridBagConstraints.NORTH, GridBagConstraints.NONE);
        
        butCopy.setEnabled(false);
        butCopy.setText(ResourceUtilities.getUILabel("COPY_BUTTON"));
        butCopy.setMnemonic(ResourceUtilities.getUIMnemonic("COPY_BUTTON"));
        butCopy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butCopy_actionPerformed(e);
                }
            });
        addComponent(butCopy, GriddedPanel.COL1_CONTROL, j++, i+5, 1, 1,
                     GridBagConstraints.NORTH, GridBagConstraints.NONE);
        
        butPaste.setEnabled(false);
        butPaste.setText(ResourceUtilities.getUILabel("PASTE_BUTTON"));
        butPaste.setMnemonic(ResourceUtilities.getUIMnemonic("PASTE_BUTTON"));
        butPaste.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    butPaste_actionPerformed(e);
                }
            });
        addComponent(butPaste, GriddedPanel.COL1_CONTROL, j++, i+5, 1, 1,
                     GridBagConstraints.NORTH, GridBagConstraints.NONE);
        
        addFilledComponent(lblFiller, GriddedPanel.COL1_CONTROL, j, i+5, 1, 1, 
                           GridBagConstraints.VERTICAL);
        
      // Gives all six buttons one common preferred size so the stacked column lines up.
      DM4JResourceUtilities.setPreferredSize(new JButton[] { butDefine, butClear,
                                                             butCopy, butPaste, butSelectAll, butDeselectAll });
    }
    /**
     * Loads the table from the state; reinit calls this again, so setSpread reruns and rebinds the
     * models.
     */
    public void init() throws Exception {
        loadDefaultValues();
    }

    public void reinit() throws Exception {
        init();
    }

    protected void loadDefaultValues() throws Exception {

        if (m_state != null) {
            setSpread();
        }
    }

    /**
     * Nothing to copy back: the button handlers already write every scheme change straight into
     * m_state.
     */
    protected void processUserInput() {
        if (m_state != null) {

        }
    }

    /**
     * Marks the wizard dialog busy while the whole table is selected; a vetoed selection change is
     * ignored and leaves the selection as it was.
     */
    protected void butSelectAll_actionPerformed(ActionEvent e) {
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(true);
        try {
            m_spreadTable.selectAll();
        } catch(PropertyVetoException pve) {}
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(false);
    }
    
    /**
     * Mirror of Select All: clears the table selection while the dialog is marked busy.
     */
    protected void butDeselectAll_actionPerformed(ActionEvent e) {
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(true);
        try {
            m_spreadTable.deselectAll();
        } catch(PropertyVetoException pve) {}
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(false);
    }

    /**
     * Builds a RecodeState for the single selected row on a worker under a progress dialog, shows
     * RecodeDialog on it, and stores the result only if the dialog set its save flag.
     */
    protected void butDefine_actionPerformed(ActionEvent e) {
        // process a Define Scheme using the selected attribute
        // and its associated scheme if any.
        try {
            // Local worker run by the ProgressBar; it keeps the RecodeState it built so the
            // handler can read it after the progress dialog returns.
            class QueryAttrValuesThread extends LongRunningProcess {

                RecodeState state = null;

                RecodeState getRecodeState() { return state; }

                /**
                 * Any failure is stored with setException instead of being thrown, so the handler
                 * can abort the wizard afterwards; the connection is closed in finally on both
                 * paths.
                 */
                public  void run () {
                    RecodeDataState               dataState;

                    int                           selRow;
                    String                        attrName;
                    String                        attrType;
                    ArrayList                     schemes;
                    Connection                    conn = null;

                    try {
                        conn = DM4JConnectionManager.getDbConnection();

                        dataState =
                            (RecodeDataState)
                            m_state.
                            getparentWizardState().
                            getStep(StepType.DATA_STEP);

                        // Define is enabled only when exactly one row is selected, so getSingleRow
                        // names that row here.
                        selRow =
                            m_spreadTable.
                            getSelection().
                            getSingleRow();

                        // get an attr name for the selected row
                        RecodeDataSource model = m_state.getModel();
                        // In this model column 1 holds the attribute name and column 0 its type.
                        attrName = (String)model.getData(1, selRow);
                        attrType = (String)model.getData(0, selRow);

                        // get scheme array list based on the selected row
                        schemes = m_state.getSchemes(selRow);

                        // Multiple-record case data also needs the attribute-name and value
                        // mappings to locate the attribute's values; the single-record form takes
                        // only schema, table, type and name.
                        if (dataState.isMultipleRecordCaseFormat()) {
                            state = new RecodeState(conn,
                                                    dataState.getSelectedSchemaName(),
                                                    dataState.getSelectedTableName(),
                                                    dataState.getAttributeNameMapping(),
                                                    dataState.getValueMapping(),
                                                    attrType,
                                                    attrName,
                                                    schemes);
                        } else {
                            state = new RecodeState(conn,
                                                    dataState.getSelectedSchemaName(),
                                                    dataState.getSelectedTableName(),
                                                    attrType,
                                                    attrName,
                                                    schemes);
                        }
                        // Set on both success and failure so the progress dialog always closes.
                        getProgressBar().setDoneStatus();
                    } catch(Exception e) {
                        setException(e);
                        getProgressBar().setDoneStatus();
                    } finally {
                        try {
                            if (conn != null) {
                                conn.close();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }

            QueryAttrValuesThread qavt = new QueryAttrValuesThread();

            ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(),
                                             ResourceUtilities.getUILabel("COUNTING_CASES_DIALOG_TITLE"),
                                             qavt, true);
            qavt.setProgressBar(pb);
            // The checks below read the worker's exception and state, which requires start to come
            // back only after the worker has finished.
            pb.start(ResourceUtilities.getUILabel("COUNTING_CASES_DIALOG_TITLE"), null);

            // A worker failure aborts the wizard; a user cancel skips the dialog and leaves the
            // row's schemes untouched.
            if (qavt.getException() != null) {
                getparentWizardState().doAbortCancel(qavt.getException());
            }
            else if (!pb.hasUserCancelled()) {

                int selRow = m_spreadTable.getSelection().getSingleRow();
                RecodeState recodeState = qavt.getRecodeState();
                // The dialog reports back through recodeState, whose save flag and schemes are
                // read right after this line.
                new RecodeDialog(getparentWizardState().getDialog(),
                                 recodeState);

                // if the state object being returned as part of the recodeState
                // has the save member equal to true, then store the schemes...
                if (recodeState.getSave()) {
                    ArrayList schemes = recodeState.getSchemes();
                    // A saved non-empty list replaces the row's schemes; a saved empty list means
                    // the user removed every scheme, so the row is cleared instead of being given
                    // an empty list.
                    if (schemes.size() > 0) {
                        m_state.setSchemes(selRow, schemes);
                    }
                    else {
                        // user effectively cleared the scheme for the selected
                        // row so make sure it is cleared in the settings state...
                        m_state.clearScheme(selRow);
                    }
                }
                // update the define, clear, copy and paste buttons
                enableButtons();
            }
        } catch (Exception ex) {
            // Any setup error, including a failure to build the dialog, ends with a generic error
            // message rather than aborting the wizard.
            JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                          "Failed to initialize Define Scheme Dialog.",
                                          ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
                                          JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }


    /**
     * Unlike Copy, Clear acts on every selected row, removing each one's scheme in a single
     * clearSchemes call.
     */
    protected void butClear_actionPerformed(ActionEvent e) {
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(true);

        TwoDSelection sel = m_spreadTable.getSelection();

        Vector sels = m_spreadTable.getSelectedIndexes(sel);
        m_state.clearSchemes(sels);
        enableButtons();

        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(false);
    }

    /**
     * Copy is enabled only for a single selected row that has a scheme, so this captures that
     * row's scheme list together with its attribute type for later paste checks.
     */
    protected void butCopy_actionPerformed(ActionEvent e) {
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(true);

        int selRow = m_spreadTable.getSelection().getSingleRow();

        RecodeDataSource model = m_state.getModel();
        m_clipObj = m_state.getSchemes(selRow);
        m_clipType = (String)model.getData(RecodeDataSource.ATTRIBUTE_TYPE_IDX, selRow);
        enableButtons();

        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(false);
    }

    /**
     * Applies the copied schemes to every selected row; the type check is not repeated here,
     * because Paste is enabled only when checkSelAttrTypes has passed for the current selection.
     */
    protected void butPaste_actionPerformed(ActionEvent e) {
        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(true);

        TwoDSelection sel = m_spreadTable.getSelection();
        Vector sels = m_spreadTable.getSelectedIndexes(sel);

        Enumeration selEnum = sels.elements();
        Integer     targetRowObj;
        
        RecodeDataSource model = m_state.getModel();
        
        while (selEnum.hasMoreElements()) {
            targetRowObj = (Integer)selEnum.nextElement();
            m_state.setSchemes(targetRowObj, m_clipObj);
        }
        enableButtons();

        m_state.
            getparentWizardState().
            getDM4JWizardDialog().
            setDialogBusy(false);
    }

    /**
     * Binds the table to the state's model and sets up sorting, the selection manager and the
     * listener that drives button enabling, then repacks the wizard dialog for the new table size.
     */
    protected void setSpread() throws Exception {

        // get the recode data model from the settings state
        RecodeDataSource model = m_state.getModel();
        m_spreadTable.setModels(model, model.getColumnDataSource(), null);
        m_spreadTable.setColumnWidths(m_colWidths, true);

        // hide the fourth column
        m_spreadTable.setColumnVisible(3, false);

        // Column headers cannot be selected or reordered; clicking a header sorts the model
        // through SortInputHandler.
        Header colHeader = m_spreadTable.getColumnHeader();
        colHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.
                                            getNullHeaderSelectionManager());
        colHeader.setCanMoveItems(false);
        colHeader.setItemInputHandler(new SortInputHandler(model));
        // The first three columns compare with the default-locale Collator, so sorting follows
        // locale rules rather than raw character codes.
        model.setColumnComparator(0, new StringComparator(Collator.getInstance()));
        model.setColumnComparator(1, new StringComparator(Collator.getInstance()));
        model.setColumnComparator(2, new StringComparator(Collator.getInstance()));

        // Adds keyboard sorting on the header; see KeyHandler.
        colHeader.setHeaderKeyHandler(new KeyHandler());

        m_spreadTable.addPropertyChangeListener(rowSelection);

        GeneralGridSelectionManager gsm = new GeneralGridSelectionManager(0, 2, 0);
        m_spreadTable.getGrid().setGridSelectionManager(gsm);
        // repack the dialog
        m_state.
            getparentWizardState().
            getDialog().
            pack();
    }

    /**
     * True when every selected row has the same attribute type as the clipboard, or, with no
     * clipboard type, the same type as the first selected row; an empty selection also returns
     * true. Example: clip type "A" with selected rows "A", "A" gives true, while "A", "B" gives
     * false.
     */
    private boolean checkSelAttrTypes(TwoDSelection sel){
        Integer i;
        Vector sels = m_spreadTable.getSelectedIndexes(sel);
        Enumeration selEnum = sels.elements();
        RecodeDataSource model = m_state.getModel();
        String attrType = this.m_clipType;              
        if(attrType == null && selEnum.hasMoreElements()){
            i = (Integer)selEnum.nextElement();
            attrType = (String)model.getData(RecodeDataSource.ATTRIBUTE_TYPE_IDX, i);
        }
            while(selEnum.hasMoreElements()){
                i = (Integer)selEnum.nextElement();
                    if(attrType.compareTo((String)model.getData(RecodeDataSource.ATTRIBUTE_TYPE_IDX, i)) != 0){
                        return false;   
                    }              
            }
        return true;
    }
    
    /**
     * True as soon as any selected row has a non-null value in the recode column, meaning it has a
     * scheme; false for an empty selection or when none have one.
     */
    private boolean checkSelAttrScheme(TwoDSelection sel){
        Integer i;
        Vector sels = m_spreadTable.getSelectedIndexes(sel);
        Enumeration selEnum = sels.elements();
        RecodeDataSource model = m_state.getModel();
            while(selEnum.hasMoreElements()){
                i = (Integer)selEnum.nextElement();
                if(((String)model.getData(RecodeDataSource.ATTRIBUTE_RECODE_IDX, i)) != null )
                    return true;
            }
        return false;
    }

    /**
     * Define needs exactly one selected row; Clear needs some selected row with a scheme; Copy
     * needs exactly one selected row that has a scheme; Paste needs a selection, a copied
     * clipboard and matching attribute types. A selRow below zero is treated as no selection.
     */
    private void enableButtons() {
        TwoDSelection sel;
        int           selRow;
        int           selCount;

        sel = m_spreadTable.getSelection();
        selRow = sel.getSingleRow();

        selCount = sel.getRowSelection().getSelectedItemCount();
        butDefine.setEnabled((selRow >= 0) && (selCount == 1));
        butClear.setEnabled((selRow >= 0) && checkSelAttrScheme(sel));
        butCopy.setEnabled((selRow >= 0) && (selCount == 1) && checkSelAttrScheme(sel));
        butPaste.setEnabled((selRow >= 0) && (m_clipObj != null) && checkSelAttrTypes(sel));
    }

    /**
     * Listen for any property changes on the table
     * and adjust the buttons accordingly.
     */
    private class RowSelection implements PropertyChangeListener {
        /**
         * Reacts to every table property change, not only selection changes, so the button states
         * are recomputed often.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            enableButtons();
        }
    }


    /**
     * Releasing the space key sorts by the header's focused column, as a click would, before the
     * standard key handling runs.
     */
    private class KeyHandler extends StandardHeaderKeyHandler {
        public void handleKeyEvent(Header header, KeyEvent e)
        {
            if ((e.getID() == e.KEY_RELEASED)
                && (e.getKeyCode() == e.VK_SPACE)) {
                SortInputHandler sih =
                    (SortInputHandler)header.getItemInputHandler();
                sih.sort(header.getFocusItem());
            }
            super.handleKeyEvent(header, e);
        }
    }
}
