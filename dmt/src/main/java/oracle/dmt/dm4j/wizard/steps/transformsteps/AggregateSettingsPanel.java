/*
 * A wizard step that keeps a list of aggregate functions, each a name and an expression, in a
 * two-column table with Add, Edit and Delete buttons. Add and Edit open an AggregateFunctionDialog
 * built on the step's DataState. On OK they add or replace one row in the table model and mark the
 * step state DIRTY; Delete removes the selected rows after a yes/no prompt. The table model is the
 * working copy. processUserInput copies its entries into AggregateSettingsState through
 * setAttributes, and init, reinit and clear rebuild the table from its own entries and push them
 * to the state too. Exceptions in Add, Edit and processUserInput go to the parent wizard state's
 * doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsTableModel;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Step panel whose table model is the only place entries are edited; the state receives them only
 * through setAttributes.
 */
public class AggregateSettingsPanel extends DM4JStep 
{

    // UI Text - begin

    String WARNING_DIALOG_TITLE = ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE");

    /**
     * Each label and mnemonic in this block is looked up by resource key when a panel instance is
     * created; this one is the text at the top of the step.
     */
    String AGGREGATE_SETTINGS_STEP_DESCRIPTION = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_STEP_DESCRIPTION");

    String AGGREGATE_SETTINGS_ADD = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_ADD");

    int AGGREGATE_SETTINGS_ADD_MNEMONIC = ResourceUtilities.getUIMnemonic("AGGREGATE_SETTINGS_ADD");

    String AGGREGATE_SETTINGS_EDIT = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_EDIT");

    int AGGREGATE_SETTINGS_EDIT_MNEMONIC = ResourceUtilities.getUIMnemonic("AGGREGATE_SETTINGS_EDIT");

    String AGGREGATE_SETTINGS_DELETE = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_DELETE");

    int AGGREGATE_SETTINGS_DELETE_MNEMONIC = ResourceUtilities.getUIMnemonic("AGGREGATE_SETTINGS_DELETE");

    /**
     * Warning shown when Edit is pressed with more than one row selected.
     */
    String AGGREGATE_SETTINGS_SELECT_SINGLE_ITEM = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_SELECT_SINGLE_ITEM");

    /**
     * Error shown when Edit is pressed with no row selected.
     */
    String AGGREGATE_SETTINGS_SELECT_AN_ITEM = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_SELECT_AN_ITEM");

    /**
     * Question text for the delete confirmation.
     */
    String AGGREGATE_SETTINGS_DELETE_ITEM = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_DELETE_ITEM");

    /**
     * Error shown when Delete is pressed with no row selected.
     */
    String AGGREGATE_SETTINGS_SELECT_ITEM_DELETE = ResourceUtilities.getUILabel("AGGREGATE_SETTINGS_SELECT_ITEM_DELETE");

    // UI Text - end

    // Attributes - begin

    AggregateSettingsState m_state;

    // Attributes - end

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    // Counter used to build default names for new functions
    static int fieldCounter = 1;
    /**
     * The table's columns are not created from the model; jbInit adds exactly two by hand.
     */
    JTable tblAggregateSettings = new JTable();
    JScrollPane scrTablePane = new JScrollPane();
    JButton btnAdd = new JButton();
    JButton btnEdit = new JButton();
    JButton btnDelete = new JButton();
    /**
     * Working list of entries; model column 0 and column 1 are the two columns shown.
     */
    AggregateSettingsTableModel tableModel = new AggregateSettingsTableModel();
    String m_panelDescriptionResourceKey;

    JLabel lblFiller = new JLabel();

    /**
     * The superclass is set up first, then the state is kept and the layout built; any exception
     * from jbInit is rethrown unchanged.
     */
    public AggregateSettingsPanel(AggregateSettingsState state) throws Exception 
    {
        super( state ) ;
        try 
        {
            m_state = state ;
          jbInit();
        }
        catch(Exception e) 
        {
          throw e;
        }
    }


    /**
     * Adds one entry only if the dialog reports OK; the row is built from the dialog's name and
     * expression, not from the seed entry fe.
     */
    private void btnAdd_actionPerformed(ActionEvent e) 
    {
        try 
        {
            // fieldCounter is static, so it is shared by every panel instance and grows even when
            // the dialog is cancelled; the first click gives NEW_FUNCTION1 and leaves the counter
            // at 2.
            String name = "NEW_FUNCTION" + (fieldCounter++);
            AggregateSettingsEntry fe = new AggregateSettingsEntry(name, "");
            DataState ds = (DataState)m_state.getDataState() ;
            String schemaName = ds.getSelectedSchemaName() ;
            String tableName  = ds.getSelectedTableName() ;
            AggregateFunctionDialog d = new AggregateFunctionDialog(getparentWizardState().getDialog(), ds, fe);
            if(d.isOk())
            {
                String fieldName = d.getName();
                String expression = d.getExpression();
                AggregateSettingsEntry newEntry = new AggregateSettingsEntry(fieldName, expression);
                tableModel.addEntry(newEntry);
                // DIRTY is set only after an actual change, so a cancelled dialog leaves the state
                // as it was.
                m_state.setState(StepStateType.DIRTY);
            }
        }
        catch(Exception ex)
        {
            // Any failure, including in the dialog, aborts the wizard rather than leaving a
            // half-added row.
            getparentWizardState().doAbortCancel(ex);
        }
    }

    /**
     * Branches on the selected row count: more than one gives a warning, zero gives an error, and
     * exactly one is edited.
     */
    private void btnEdit_actionPerformed(ActionEvent e) 
    {
        try 
        {
            DataState ds = (DataState)m_state.getDataState() ;
            if (tblAggregateSettings.getSelectedRowCount() > 1)
            {
                // The option chosen in this dialog is ignored; it only informs.
                JOptionPane.showOptionDialog(this, AGGREGATE_SETTINGS_SELECT_SINGLE_ITEM, WARNING_DIALOG_TITLE,
                                             JOptionPane.OK_CANCEL_OPTION ,JOptionPane.PLAIN_MESSAGE,
                                             null, null, null);
            }
            else if (tblAggregateSettings.getSelectedRowCount() == 0)
            {
                JOptionPane.showOptionDialog(this, AGGREGATE_SETTINGS_SELECT_AN_ITEM, WARNING_DIALOG_TITLE,
                        JOptionPane.DEFAULT_OPTION ,JOptionPane.ERROR_MESSAGE,
                        null, null, null);
            }
            else if(tblAggregateSettings.getSelectedRowCount() == 1)
            {
                // The selection model is kept so the edited row can be selected again after the
                // model replaces it.
                DefaultListSelectionModel selections = (DefaultListSelectionModel)tblAggregateSettings.getSelectionModel();
                int selectedRowIndex = tblAggregateSettings.getSelectedRow();
                AggregateSettingsEntry fEntry = tableModel.getFieldEntry(selectedRowIndex);
                AggregateFunctionDialog d = new AggregateFunctionDialog(getparentWizardState().getDialog(), ds, fEntry);
                if(d.isOk())
                {
                    AggregateSettingsEntry newEntry = new AggregateSettingsEntry(d.getName(), d.getExpression());
                    // The old entry is replaced in place at the same index, so the row order is
                    // unchanged.
                    tableModel.setFieldEntryAt(selectedRowIndex, newEntry);
                    // Selecting the single interval [i, i] re-highlights the edited row.
                    selections.setSelectionInterval(selectedRowIndex, selectedRowIndex);
                    tblAggregateSettings.setSelectionModel(selections);
                    m_state.setState(StepStateType.DIRTY);
                }
            }
        }
        catch(Exception ex)
        {
            getparentWizardState().doAbortCancel(ex);
        }
    }

    /**
     * Unlike Add and Edit, this handler has no try/catch, so exceptions from the model are not
     * routed to doAbortCancel.
     */
    private void btnDelete_actionPerformed(ActionEvent e) 
    {
        int[] rows = tblAggregateSettings.getSelectedRows();
        if(rows.length > 0)
        {
            String confirmMessage = AGGREGATE_SETTINGS_DELETE_ITEM;
            String title = "ODMBrowser - Aggregate Wizard";
            // Only YES deletes; NO or closing the dialog returns another value and nothing is
            // removed.
            int userSelection = JOptionPane.showConfirmDialog(this, confirmMessage, title, JOptionPane.YES_NO_OPTION  ,JOptionPane.QUESTION_MESSAGE  );            
            if(JOptionPane.YES_OPTION == userSelection)
            {
                tableModel.deleteEntries(rows);
                m_state.setState(StepStateType.DIRTY);
            }
        }
        else
        {
            JOptionPane.showOptionDialog(this, AGGREGATE_SETTINGS_SELECT_ITEM_DELETE, WARNING_DIALOG_TITLE,
                        JOptionPane.DEFAULT_OPTION ,JOptionPane.ERROR_MESSAGE,
                        null, null, null);
        }
    }

    /**
     * Builds the layout: the description across the top, then the scrolled table, with the three
     * buttons stacked in column 4 beside it and a filler in the last row.
     */
    private void jbInit() throws Exception 
    {
        int row = 0;
        this.mlblStepDescription.setText(AGGREGATE_SETTINGS_STEP_DESCRIPTION);  
    
        // Aspect ratio 0 with a word wrapper lets the description wrap to the panel width.
        this.mlblStepDescription.setPreferredAspectRatio( 0f ) ;
        this.mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() ) ;
        addFilledComponent( this.mlblStepDescription, 
                               GriddedPanel.TOP_DESC, row, 0, 4, 2, 1 ) ;
    
        row += 2;
        // With auto-creation off, setModel does not add columns, so only the two TableColumns
        // below appear.
        tblAggregateSettings.setAutoCreateColumnsFromModel(false);
        tblAggregateSettings.setModel(tableModel);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer(); 
        renderer.setHorizontalAlignment(SwingConstants.LEFT); 

        // Model column 0, width 50, shared left-aligned renderer, no editor; the cells are changed
        // only through the dialogs.
        TableColumn tbColumn0 = new TableColumn(0, 50, renderer, null);
        tblAggregateSettings.addColumn(tbColumn0);

        TableColumn tbColumn1 = new TableColumn(1, 50, renderer, null);
        tblAggregateSettings.addColumn(tbColumn1);

        scrTablePane.getViewport().add(tblAggregateSettings);
        addFilledComponent( scrTablePane, 
                               GriddedPanel.MIDLABELITEMINSETS, row, 1, 2, 7, 1 ) ;
        btnAdd.setText(AGGREGATE_SETTINGS_ADD);
        btnAdd.setMnemonic(AGGREGATE_SETTINGS_ADD_MNEMONIC);
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        // Each button takes the current row and then advances it, so Add, Edit and Delete land on
        // consecutive rows in column 4.
        addFilledComponent( btnAdd, GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1, 2);
        btnEdit.setText(AGGREGATE_SETTINGS_EDIT);
        btnEdit.setMnemonic(AGGREGATE_SETTINGS_EDIT_MNEMONIC);
        btnEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnEdit_actionPerformed(e);
            }
        });
        addFilledComponent( btnEdit, GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1 ,2);
        btnDelete.setText(AGGREGATE_SETTINGS_DELETE);
        btnDelete.setMnemonic(AGGREGATE_SETTINGS_DELETE_MNEMONIC);
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDelete_actionPerformed(e);
            }
        });

        addFilledComponent( this.btnDelete, GriddedPanel.TOPLABELITEMINSETS, row++, 4, 1, 1 , 2);

        // The filler goes in the row after Delete.
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row++, 0, 4, 2, 1);
    }
    
    /**
     * Intentionally does nothing for this step.
     */
    public void focusOnErrorField(Vector messages)
    {
    }

    public void init() 
    {
        // Rebuilds the table from its current entries and stores them; see loadDefaultValues.
        loadDefaultValues();
    }

    public void reinit() 
    {
       init();
    }

    /**
     * Empties the table, loads the entries that were in it before emptying back into it and
     * stores them into the state.
     */
    protected void loadDefaultValues()
    {
        // With no state nothing happens, not even the table rebuild.
        if(m_state != null)
        {
            // The entries are read before any deletion, and this array is what gets re-added.
            AggregateSettingsEntry[] fieldEntries = tableModel.getFieldEntries(); 
            for(int i=0; i< fieldEntries.length; i++)
            {
                // Row 0 is deleted each time because every removal shifts the remaining rows up;
                // for 3 entries, three deletions of row 0 empty the table.
                tableModel.deleteEntry(0);
            }
            for(int i=0; i< fieldEntries.length; i++)
            {
                // Re-adding keeps the original order.
                tableModel.addEntry(fieldEntries[i]);
            }
            m_state.setAttributes(fieldEntries);
        }
    }

    public void clear() 
    {
      // Clearing does not empty the list; it rebuilds it exactly like init.
      loadDefaultValues();
    }

    protected void processUserInput() 
    {
        try 
        {
            if( m_state != null ) 
            {
                // Move variables from UI to bean
                AggregateSettingsEntry[] fieldEntries = tableModel.getFieldEntries();
                // The state gets the model's entries as they stand; no validation is done here.
                m_state.setAttributes(fieldEntries);
            }
        }
        catch(Exception e) 
        {
          getparentWizardState().doAbortCancel(e);
        }
    }
}
