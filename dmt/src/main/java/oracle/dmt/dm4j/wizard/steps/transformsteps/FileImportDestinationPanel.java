/*
 * Implements the wizard step that chooses where imported file data goes: a new table named in a
 * text field, or an existing table picked from a combo box. The choice is kept in a
 * FileImportDestinationState. The constructor only builds the widgets. init, which reinit repeats,
 * fills the database, schema and table combo models from the state's name lists and then restores
 * the radio choice and the new-table name. processUserInput copies the radio choice, the new-table
 * name and the three combo selections back into the state. Picking a table writes its name to the
 * state at once. Failures in the table handler and in processUserInput go to the parent wizard
 * state's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportDestinationState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * This class displays destination specification panel
 * of the import wizard/dialog.
  * The state associated with this panel class is
 * FileImportDestinationState.
 */
public class FileImportDestinationPanel extends DM4JStep
{

    FileImportDestinationState m_state;
    String m_panelDescriptionResourceKey;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    /**
     * Joined in one ButtonGroup in jbInit; the new-table button starts selected.
     */
    JRadioButton newTableButton;
    JRadioButton existingTableButton;

    JLabel lblDBName = new JLabel();
    JComboBox comboDB = new JComboBox();
    /**
     * Replaced on every init with a model built from the state's database names.
     */
    DefaultComboBoxModel dbModel;


    JLabel lblSchemaName = new JLabel();
    JComboBox comboSchema = new JComboBox();
    DefaultComboBoxModel schemaModel;


    JLabel lblTableName = new JLabel();
    JComboBox comboTable = new JComboBox();
    /**
     * Rebuilt by loadTableCombo from the state's table names and selected table.
     */
    DefaultComboBoxModel tableModel;

    JLabel lblNewTableName = new JLabel();
    JTextField txtNewTableName = new JTextField();

    JLabel lblFiller = new JLabel();


    /**
     * The state goes both to DM4JStep and to m_state. The combos stay empty until init loads their
     * models.
     */
    public FileImportDestinationPanel(FileImportDestinationState state)
        throws Exception
    {
        super(state);
        try{
            m_state = state;
            jbInit();
        } catch(Exception e){
            throw e;
        }
    }

    private void jbInit() throws Exception{

        //----------get resources------------
        String description =
            ResourceUtilities.getUILabel("FILEIMPORT_DESTINATION_STEP_DESCRIPTION");

        String existingTableText =
            ResourceUtilities.getUILabel("FILEIMPORT_DESTINATION_EXISTING_TABLE_NAME");
        int existingTableMnemonic =
            ResourceUtilities.getUIMnemonic("FILEIMPORT_DESTINATION_EXISTING_TABLE_NAME");

        String newTableText =
            ResourceUtilities.getUILabel("FILEIMPORT_DESTINATION_NEW_TABLE_NAME");
        int newTableMnemonic =
            ResourceUtilities.getUIMnemonic("FILEIMPORT_DESTINATION_NEW_TABLE_NAME");

        String tableText =
            ResourceUtilities.getUILabel("FILEIMPORT_DESTINATION_TABLE_NAME");
        int tableMnemonic =
            ResourceUtilities.getUIMnemonic("FILEIMPORT_DESTINATION_TABLE_NAME");

        String newTableNameText =
            ResourceUtilities.getUILabel("FILEIMPORT_DESTINATION_ENTER_NEW_TABLE_NAME");
        int newTableNameMnemonic =
            ResourceUtilities.getUIMnemonic("FILEIMPORT_DESTINATION_ENTER_NEW_TABLE_NAME");

        // Grid row counter: the description is on row 0, then the new-table option, its name
        // field, the existing-table option and the table combo follow on rows 1 to 4.
        int row = 0;

        //-----------add components--------
        mlblStepDescription.setText(description);
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);


        newTableButton = new JRadioButton(newTableText);
        newTableButton.setMnemonic(newTableMnemonic);
        // The action command is the localized label text, not a fixed key.
        newTableButton.setActionCommand(newTableText);
        newTableButton.setSelected(true);

        existingTableButton = new JRadioButton(existingTableText);
        existingTableButton.setMnemonic(existingTableMnemonic);
        existingTableButton.setActionCommand(existingTableText);

        //Group the radio buttons.
        final ButtonGroup group = new ButtonGroup();
        // The ButtonGroup keeps at most one of the two buttons selected, so selecting one clears
        // the other.
        group.add(existingTableButton);
        group.add(newTableButton);
        addComponent(newTableButton, GriddedPanel.COL1_LABEL, row++, 0);
        newTableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        lblNewTableName.setText(newTableNameText);
        lblNewTableName.setDisplayedMnemonic(newTableNameMnemonic);
        lblNewTableName.setLabelFor(txtNewTableName);
        // Gives the name field a preferred width of 30 columns.
        txtNewTableName.setColumns(30);
        // Indented under the new-table option, which shows that the name belongs to it.
        addComponent(lblNewTableName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        addFilledComponent(txtNewTableName, GriddedPanel.COL_VALUE, row++, 1);


        addComponent(existingTableButton, GriddedPanel.COL1_LABEL, row++, 0);
        existingTableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        lblTableName.setText(tableText);
        lblTableName.setDisplayedMnemonic(tableMnemonic);
        lblTableName.setLabelFor(comboTable);
        // The table combo is indented under the existing-table option in the same way.
        addComponent(lblTableName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        // Each table choice goes to the state straight away, besides being stored again by
        // processUserInput.
        comboTable.addActionListener(   new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                comboTable_actionPerformed(e);
            }
        });
        addFilledComponent(comboTable, GriddedPanel.COL_VALUE, row++, 1);

        // Filler row placed after the table combo, in column 0.
        addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL, row, 0, 2, 2, 1);

        // Passes 260 and 20 as the preferred size for both the schema and table combos.
        GriddedPanel.setPreferredSize(new JComponent[] { comboSchema,comboTable},260,20);

    }


    private void comboDB_actionPerformed(ActionEvent e)
    {
        try{
            JComboBox combo = (JComboBox)e.getSource();
            String csearch_selected = (String)((DefaultComboBoxModel)combo.getModel()).getSelectedItem();
            String csearch_selected1 = (String)combo.getSelectedItem();
        } catch(Exception ex){
            getparentWizardState().doAbortCancel(ex);
        }
    }


    private void comboSchema_actionPerformed(ActionEvent e)
    {
        try{
            JComboBox combo = (JComboBox)e.getSource();
            String csearch_selected = (String)((DefaultComboBoxModel)combo.getModel()).getSelectedItem();
            String csearch_selected1 = (String)combo.getSelectedItem();

            m_state.setSelectedSchemaName(csearch_selected1);
            loadTableCombo();
        } catch(Exception ex){
            getparentWizardState().doAbortCancel(ex);
        }
    }

    private void comboTable_actionPerformed(ActionEvent e)
    {
        try{
            JComboBox combo = (JComboBox)e.getSource();
            String csearch_selected = (String)((DefaultComboBoxModel)combo.getModel()).getSelectedItem();
            String csearch_selected1 = (String)combo.getSelectedItem();

            // The selected item is cast to String, so the state's table names must be Strings. A
            // failing cast aborts through the parent wizard state.
            m_state.setSelectedTableName(csearch_selected1);
        } catch(Exception ex){
            getparentWizardState().doAbortCancel(ex);
        }
    }


    /**
     * The combo models are loaded first and the radio and text defaults last. Each list is taken
     * from the state as it stands, not from the selection in the database combo.
     */
    public void init() throws Exception
    {
        loadDBCombo();
        loadSchemaCombo();
        loadTableCombo();

        loadDefaultValues();
    }

    /**
     * Reloads the combo boxes and the default values.
     */
    public void reinit() throws Exception
    {
        init();
    }


    /**
     * Selects the radio button and fills the new table name from the state.
     */
    protected void loadDefaultValues()
    {
        // When the state is null the widgets keep their current contents.
        if(m_state != null){
            // If the state asks for an existing table, the new-table field is cleared so no stale
            // name shows.
            if(m_state.getUseNewTable()) {
                newTableButton.setSelected(true);
                existingTableButton.setSelected(false);
                txtNewTableName.setText(m_state.getNewTableName());
            } else {
                newTableButton.setSelected(false);
                existingTableButton.setSelected(true);
                txtNewTableName.setText("");
            }
        }
    }

    /**
     * Stores the user's choices in the state object.
     */
    protected void processUserInput()
    {
        // Both the new-table name and the combo selections are stored whichever option is chosen.
        // The useNewTable flag tells which of them applies.
        try{ 
            if(m_state != null) {
            	boolean useNewTable;
            	if (newTableButton.isSelected()) {
            		useNewTable = true;
            	} else {
            		useNewTable = false;
            	}
                String newTableName = txtNewTableName.getText();

                // getSelectedItem returns null for a combo with an empty model, and that null is
                // stored unchanged.
                String dbName = (String) comboDB.getSelectedItem();
                String schemaName = (String) comboSchema.getSelectedItem();
                String tableName = (String) comboTable.getSelectedItem();

                m_state.setUseNewTable(useNewTable);
                m_state.setNewTableName(newTableName);

                m_state.setSelectedDBName(dbName);
                m_state.setSelectedSchemaName(schemaName);
                m_state.setSelectedTableName(tableName);
            }
        } catch(Exception e){
            // Errors abort the wizard through its state instead of propagating to the caller.
            getparentWizardState().doAbortCancel(e);
        }
    }

    /**
     * The model's selection is set before installing it, and then set again on the combo.
     * DefaultComboBoxModel accepts a selected name even when the list does not contain it.
     */
    private void loadDBCombo() {
        dbModel = new DefaultComboBoxModel(m_state.getDBNames());
        dbModel.setSelectedItem(m_state.getSelectedDBName());
        comboDB.setModel(dbModel);
        comboDB.setSelectedItem(m_state.getSelectedDBName());
    }

    private void loadSchemaCombo() {
        schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
        schemaModel.setSelectedItem(m_state.getSelectedSchemaName());
        comboSchema.setModel(schemaModel);
        comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
    }

    private void loadTableCombo() {
        // Same pattern as loadDBCombo, using the state's table names and selected table.
        tableModel = new DefaultComboBoxModel(m_state.getTableNames());
        tableModel.setSelectedItem(m_state.getSelectedTableName());
        comboTable.setModel(tableModel);
        comboTable.setSelectedItem(m_state.getSelectedTableName());
    }

}
