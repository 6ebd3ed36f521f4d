/*
 * Builds the form for creating or editing one Mapping from a table column: value column,
 * upper-case alias, mining type, optional group-by column, aggregation and sparse flag. The
 * constructor picks edit mode when it is given a mapping and otherwise works on a new Mapping.
 * jbInit lays out the rows, fills both column combos from the table, and loads either the
 * mapping's values or defaults. Combo listeners cascade: a new value column reloads the mining
 * types for its data type, and a new mining type reloads the aggregation list. doValidation copies
 * the widgets back into the mapping in order and stops at the first failing check, showing an
 * error dialog.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialogPanel;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.ModelState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;

public class EditMappingPanel extends GriddedPanel implements
                                                          DM4JSimpleDialogPanel {
    private JLabel _instructions = new JLabel();

    private JLabel _lblValueColumn = new JLabel();

    private JComboBox _valueColumn = new JComboBox();

    private JLabel _lblMiningType = new JLabel();

    private JComboBox _miningType = new JComboBox();

    private JLabel _lblGroupBy = new JLabel();

    private JComboBox _groupBy = new JComboBox();

    private JLabel _lblAggregation = new JLabel();

    private JComboBox _aggregation = new JComboBox();

    private JLabel _lblPrefix = new JLabel();

    /**
     * Display-only label for the suffix; doValidation never reads it.
     */
    private JLabel _prefix = new JLabel();

    private JCheckBox _chkAutoMapping = new JCheckBox();

    private JLabel _lblMappingName = new JLabel();

    private UpperCaseTextField _mappingName = new UpperCaseTextField();

    private JLabel _lblSparsity = new JLabel();
    
    private JCheckBox _chkSparse = new JCheckBox();

    private Table _table = null;

    /**
     * The object this panel writes into: the caller's mapping in edit mode, otherwise a fresh
     * Mapping. doValidation sets its fields one at a time, so fields set before a failed check
     * keep their new values.
     */
    private Mapping _mapping = null;

    /**
     * True only when the constructor received a non-null mapping; jbInit uses it to choose between
     * loading that mapping's values and showing defaults.
     */
    private boolean _isEditing = false;

    /**
     * Read only in doValidation, to reach the data step's unique identifier and the model step's
     * activity type.
     */
    private BuildActivityWizardState _parentState = null;

    public EditMappingPanel(Table table, Mapping mapping,
                            BuildActivityWizardState parentState) {
        super();

        this._parentState = parentState;
        this._table = table;

        if (mapping != null) {
            _mapping = mapping;
            _isEditing = true;
        } else {
            _mapping = new Mapping();
            _isEditing = false;
        }

        // Any exception from building the form is printed and swallowed, so the constructor always
        // returns, possibly with a partly built panel.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Mapping getMapping() {
        return _mapping;
    }

    private void jbInit() throws Exception {
        // Grid plan: labels sit in column 0 with width 1 and values start at column 1 with width
        // 3. YIndex is bumped only after the value, so each label shares its row with its value.
        int YIndex = 0;
        int labelXIndex = 0;
        int labelXWidth = 1;
        int valueXIndex = 1;
        int valueXwidth = 3;

        addFilledComponent(_instructions, TOPLABELITEMINSETS, YIndex++,
                           labelXIndex, 4, 1, 2);
        addFilledComponent(new JLabel(""), TOPLABELITEMINSETS, YIndex++, 0, 3,
                           1, 2);
        addFilledComponent(_lblValueColumn, MIDEDITLABELITEMINSETS, YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_valueColumn, MIDEDITVALUEITEMINSETS, YIndex++,
                           valueXIndex, valueXwidth, 1, 2);
        addFilledComponent(_lblMappingName, MIDEDITLABELITEMINSETS, YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        // The name field spans only two columns so the auto-mapping check box fits in column 3 of
        // the same row.
        addFilledComponent(_mappingName, MIDEDITVALUEITEMINSETS, YIndex,
                           valueXIndex, 2, 1, 2);
        addComponent(_chkAutoMapping, MIDEDITVALUEITEMINSETS, YIndex++, 3, 1,
                     1, 13, 0);

        addFilledComponent(_lblMiningType, MIDEDITLABELITEMINSETS, YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_miningType, MIDEDITVALUEITEMINSETS, YIndex++,
                           valueXIndex, valueXwidth, 1, 2);

        addFilledComponent(_lblGroupBy, MIDEDITLABELITEMINSETS, YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_groupBy, MIDEDITVALUEITEMINSETS, YIndex++,
                           valueXIndex, valueXwidth, 1, 2);

        addFilledComponent(_lblAggregation, MIDEDITLABELITEMINSETS, YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_aggregation, MIDEDITVALUEITEMINSETS, YIndex++,
                           valueXIndex, valueXwidth, 1, 2);

        addFilledComponent(_lblPrefix, new Insets(6, 5, 0, 10), YIndex,
                           labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_prefix, new Insets(6, 0, 0, 10), YIndex++,
                           valueXIndex, valueXwidth, 1, 2);

        // add sparsity
        addFilledComponent(_lblSparsity, MIDEDITLABELITEMINSETS, YIndex, labelXIndex, labelXWidth, 1, 0);
        addFilledComponent(_chkSparse, MIDEDITVALUEITEMINSETS, YIndex++, valueXIndex, valueXwidth, 1, 2);

        addFilledComponent(new JLabel(), TOPLABELITEMINSETS, YIndex++, 0, 3, 2,
                           1);

        String iStr =
            DM4JResourceUtilities.wrapInHTML(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_INTRO"));
        _instructions.setText(iStr);

        _lblValueColumn.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_VALCOL"));
        _lblMiningType.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_MININGTYPE"));
        _lblGroupBy.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_GROUPBY"));
        _lblAggregation.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_AGGR"));
        _lblPrefix.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_PREFX"));
        _chkAutoMapping.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_AUTO"));
        _lblSparsity.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_SPARSITY"));
        _chkSparse.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_ISSPARSE"));
        _chkSparse.setSelected(_mapping.getIsSparse());

        // Auto mapping starts on with the name field disabled; the edit branch below turns it off
        // when the saved alias differs from the column name.
        _chkAutoMapping.setSelected(true);
        _mappingName.setEnabled(false);
        _chkAutoMapping.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chkAutoMapping_actionPerformed(e);
                }
            });
        _lblMappingName.setText(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_MAPNAME"));

        // Listeners are attached before the combos are filled, so the selections made further down
        // also run these handlers. For example, selecting a Column reloads the mining types and
        // may overwrite the name field.
        _valueColumn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    valueColumn_actionPerformed(e);
                }
            });

        _miningType.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    miningType_actionPerformed(e);
                }
            });

        _aggregation.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    aggregation_actionPerformed(e);
                }
            });

        // Columns arrive in the LinkedHashMap's iteration order. Index 0 of each combo is a
        // placeholder string, not a Column, and later code tells the two apart with instanceof.
        LinkedHashMap columns = _table.getColumns();
        Iterator vIter = columns.entrySet().iterator();
        _valueColumn.addItem(DM4JResourceUtilities.getActivityUIString("COMMON_COMBOSELECT"));
        while (vIter.hasNext()) {
            Map.Entry entry = (Map.Entry)vIter.next();
            Column col = (Column)entry.getValue();
            _valueColumn.addItem(col);
        }

        // A fresh iterator is needed because the first one is exhausted. In the group-by combo,
        // the placeholder at index 0 means no name column.
        Iterator grbIter = columns.entrySet().iterator();
        _groupBy.addItem(DM4JResourceUtilities.getActivityUIString("COMMON_CASE"));
        while (grbIter.hasNext()) {
            Map.Entry entry = (Map.Entry)grbIter.next();
            Column col = (Column)entry.getValue();
            _groupBy.addItem(col);
        }

        // Edit mode. Selecting the saved value column fires valueColumn_actionPerformed, which
        // reloads the mining types with none preselected and may set the name from the column. The
        // explicit calls that follow run afterwards and restore the saved alias, mining type and
        // aggregation.
        if (_isEditing) {
            //set initial state from the mapping
            _valueColumn.setSelectedItem(_mapping.getValueColumn());
            // now ensure it is upper case
            _mappingName.setText(_mapping.getAlias().toUpperCase());
            // The comparison is exact and case-sensitive on the stored values: alias AGE with
            // column name age turns auto mapping off, even though the field already shows AGE.
            if (!_mapping.getAlias().equals(_mapping.getValueColumn().getName())) {
                _chkAutoMapping.setSelected(false);
                _mappingName.setEnabled(true);
            }
            loadMiningType(_mapping.getValueColumn().getDataType(), 
                           _mapping.getMiningType());
            Column nameColumn = _mapping.getNameColumn();
            if (nameColumn != null) {
                _groupBy.setSelectedItem(nameColumn);
            } else {
                _groupBy.setSelectedIndex(0);
            }
            // Aggregation is loaded after the mining type because the mining type decides which
            // aggregation items exist; the saved aggregation is then matched by display name.
            loadAggregation(_mapping.getAggregation(), 
                            _mapping.getMiningType());
            _prefix.setText(_mapping.getSuffix());
        } else {
            // New mode: both combos show their placeholders, so no mining type or aggregation is
            // loaded until a column is chosen.
            _valueColumn.setSelectedIndex(0);
            _groupBy.setSelectedIndex(0);

            // The suffix label previews the next suffix as the index concatenated with the base
            // string.
            _prefix.setText(Mapping.peekNextSuffixIndex() + 
                            Mapping.getSuffixBase());
        }

    }

    /**
     * Action listener when the check box for auto mapping is selected.
     * If the check box for auto mapping is not selected, 
     * the text field for the mapping name will be enabled
     */
    private void chkAutoMapping_actionPerformed(ActionEvent e) {
        // Whether the box is checked or unchecked, the name is reset to the selected column's
        // upper-cased name. Unchecking therefore starts the editable field from the column name,
        // and rechecking discards a typed name. With the placeholder selected, the text is left
        // unchanged.
        _mappingName.setEnabled(!_chkAutoMapping.isSelected());
        if (_valueColumn.getSelectedItem() instanceof Column) {
            String name = 
                (((Column)_valueColumn.getSelectedItem()).getName());
            _mappingName.setText(name.toUpperCase());
        }
    }

    private void aggregation_actionPerformed(ActionEvent e) {

    }

    private void miningType_actionPerformed(ActionEvent e) {
        // The selection is null while removeAllItems empties the combo during a reload, and
        // nothing is done then.
        String miningType = (String)_miningType.getSelectedItem();
        if (miningType == null)
            return;
        //load aggregations
        Object selected = _aggregation.getSelectedItem();
        // The current aggregation's display name is passed on so the rebuilt list can reselect it.
        // Example: going from numerical to categorical keeps item 5 selected, but item 2 no longer
        // exists, so the first item added stays selected. A selection that is not an
        // AggregationItem, such as the text-mode none string, passes null.
        if (selected != null && selected instanceof AggregationItem) {
            AggregationItem item = 
                (AggregationItem)_aggregation.getSelectedItem();
            loadAggregation(item.toString(), miningType);
        } else {
            loadAggregation(null, miningType);
        }
    }

    /**
     * numerical offers items 0 to 6 and categorical only 4 to 6; both re-enable aggregation and
     * group-by. text offers a single none string, resets group-by to its placeholder and disables
     * both combos. Any other value, such as the not-allowed message, leaves the aggregation combo
     * empty and its enablement unchanged.
     */
    private void loadAggregation(String aggregation, String miningType) {
        _aggregation.removeAllItems();
        
        if (miningType.equals("numerical") || 
            miningType.equals("categorical")) {
            if (miningType.equals("numerical")) { 
              _aggregation.addItem(new AggregationItem(0));
              _aggregation.addItem(new AggregationItem(1));
              _aggregation.addItem(new AggregationItem(2));
              _aggregation.addItem(new AggregationItem(3));
            }
            _aggregation.addItem(new AggregationItem(4));
            _aggregation.addItem(new AggregationItem(5));
            _aggregation.addItem(new AggregationItem(6));
            if (aggregation != null) {
                selectAggregationItem(aggregation);
            }
            _aggregation.setEnabled(true);
            _groupBy.setEnabled(true);
        } else if (miningType.equals("text")) {
            _aggregation.addItem(DM4JResourceUtilities.getActivityUIString("COMMON_COMBONONE"));
            _groupBy.setSelectedIndex(0);
            _aggregation.setEnabled(false);
            _groupBy.setEnabled(false);
        }

    }

    /**
     * Linear search by display name. Every item is cast to AggregationItem, so this is called only
     * while the list holds nothing else, as in the numerical and categorical branch. With no
     * match, the current selection stays.
     */
    private void selectAggregationItem(String aggregation) {
        for (int i = 0; i < _aggregation.getItemCount(); i++) {
            AggregationItem item = 
                (AggregationItem)_aggregation.getItemAt(i);
            if (item.toString().equals(aggregation)) {
                _aggregation.setSelectedIndex(i);
                break;
            }
        }
    }

    private void valueColumn_actionPerformed(ActionEvent e) {
        Object selected = _valueColumn.getSelectedItem();
        // The placeholder is ignored, which leaves the previous column's mining types in place.
        if (selected instanceof Column) {
            Column col = (Column)selected;
            // Mining types are reloaded with none preselected; the name follows the column only
            // while auto mapping is on.
            loadDefaultMiningType(col);
            if (_chkAutoMapping.isSelected()) {
                String name = col.getName();
                _mappingName.setText(name.toUpperCase());
            }
        }
    }

    private void loadDefaultMiningType(Column col) {
        String dataType = col.getDataType();
        loadMiningType(dataType, null);
    }

    /**
     * The data type decides the choices. Numeric types give numerical and categorical, CHAR and
     * VARCHAR2 give categorical and text, other text types give text only, and anything else gives
     * a single not-allowed message that doValidation rejects. CHAR and VARCHAR2 are tested before
     * isTextDataType so they keep the categorical option. When nothing is preselected, the first
     * item added stays selected.
     */
    private void loadMiningType(String dataType, String selected) {
        _miningType.removeAllItems();
        //populate mining type with possible values
        if (ActivityUtils.isNumericDataType(dataType)) {
            _miningType.addItem("numerical");
            _miningType.addItem("categorical");
            if (selected != null) {
                _miningType.setSelectedItem(selected);
            }
        } else if (dataType.equals("CHAR") || dataType.equals("VARCHAR2")) {
            _miningType.addItem("categorical");
            _miningType.addItem("text");
            if (selected != null) {
                _miningType.setSelectedItem(selected);
            } else {
                _miningType.setSelectedIndex(0);
            }
        } else if (ActivityUtils.isTextDataType(dataType)) {
            _miningType.addItem("text");
        } else {
            _miningType.addItem(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_NOTALLOWED"));
        }
    }

    /**
     * Checks run in this order, and the first failure shows an error and returns false: a Column
     * is chosen, the name is non-empty, the name is at most ATTRIBUTE_NAME_LENGTH_MAX characters,
     * the mining type is allowed, text mining has a numeric unique identifier, and sparse data
     * suits the activity type.
     */
    public boolean doValidation() {
        String errMsg;
        Object otValueColumn = _valueColumn.getSelectedItem();
        if (!(otValueColumn instanceof Column)) {
            errMsg = 
                    DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_VALCOLINVALID");
            showValidationError(errMsg);
            return false;
        } else {
            Column valueCol = (Column)otValueColumn;
            _mapping.setValueColumn(valueCol);

            // Upper-casing again covers text typed while auto mapping is off, so the alias stored
            // here is upper case.
            String aliasName = _mappingName.getText().toUpperCase();
            if (aliasName == null || aliasName.length() == 0) {
                errMsg = 
                        DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_MAPNAMEMISSING");
                showValidationError(errMsg);
                return false;
            } else {
                // Length is measured after upper-casing; a name one character longer than the
                // maximum is rejected.
                if (aliasName.length() > DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX) {
                    errMsg = 
                            DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_MAPNAMELENGTH");
                    showValidationError(errMsg);
                    return false;
                }

                // Alias and name receive the same upper-case string.
                _mapping.setAlias(aliasName);

                _mapping.setName(aliasName);

                String miningType = (String)_miningType.getSelectedItem();
                // The not-allowed entry is recognised by comparing against the same resource
                // string, and the error names the column's data type.
                if (miningType.equals(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_NOTALLOWED"))) {
                    errMsg = 
                            DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_VALDATATYPEINVAL") + 
                            valueCol.getDataType();
                    showValidationError(errMsg);
                    return false;
                } else if (miningType.equals("text")) {
                    //make sure the unique identifier is of numeric type:
                    Column uid = 
                        ((DataSourceState)_parentState.getStep(ActivityStepType.DATA_STEP)).getUniqueIdentifier();

                    if (uid != null) {
                        if (!ActivityUtils.isNumericDataType(uid.getDataType())) {
                            errMsg = 
                                    DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_TEXTINPUTERROR_P1") + 
                                    uid.getName() + 
                                    DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_TEXTINPUTERROR_P2") + 
                                    uid.getDataType();
                            showValidationError(errMsg);
                            return false;
                        }
                    }
                }
                _mapping.setMiningType(miningType);
                // The Column object comes from the table's column map, so setting its mining type
                // also changes the table's column, not only this mapping.
                valueCol.setMiningType(miningType);

                Object otNameColumn = _groupBy.getSelectedItem();
                // The placeholder at index 0 stores a null name column.
                if (otNameColumn instanceof Column) {
                    _mapping.setNameColumn((Column)otNameColumn);
                } else {
                    _mapping.setNameColumn(null);
                }

                Object otAggr = _aggregation.getSelectedItem();
                // Aggregation is stored by display name; in text mode, the none string is stored
                // as it is.
                if (otAggr instanceof AggregationItem) {
                    AggregationItem item = (AggregationItem)otAggr;
	                _mapping.setAggregation(item.getName());
                } else {
                    _mapping.setAggregation((String)otAggr);
                }
                
                //validate sparsity - if sparsity check box is checked, the activity type must support sparse data
                boolean sparse = _chkSparse.isSelected();
                _mapping.setIsSparse(sparse);
                if (sparse) {
                    if (!ActivityUtils.isHandlesSparse(((ModelState)_parentState.getStep(ActivityStepType.MODEL_STEP)).getActivityType())) {
                        showValidationError(DM4JResourceUtilities.getActivityUIString("EDIT_MAPPING_NOSPARSEALLOWED"));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Combo entry pairing an aggregation id with its display name from Mapping.getAggregationName.
     * toString is what the combo shows and what selectAggregationItem matches, and getName is what
     * doValidation stores, so a saved aggregation is found again on reload by that name.
     */
    private class AggregationItem {
        private String uiName;
        private int id;

        public AggregationItem(int id) {
            uiName = Mapping.getAggregationName(id);
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return uiName;
        }

        public String toString() {
            return uiName;
        }
    }


    /**
     * Shows a validation error.
     */
    private void showValidationError(String mesg) {
        // Modal error dialog titled with the browser name and a single default button; its result
        // is ignored.
        JOptionPane.showOptionDialog(this, mesg, DM4JVersion.getFullBrowserName(),
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.ERROR_MESSAGE, null, null,
                                     null);
    }
}
