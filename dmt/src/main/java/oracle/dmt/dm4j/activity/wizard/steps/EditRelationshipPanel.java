/*
 * Edits how one related table joins the case table, as a panel inside a dialog. The constructor
 * copies the related table's key column pairs and its mapping list into two inner table models.
 * Only doValidation writes keys, relationship type and mappings back to the related table, and
 * only after every check passes. The relationship radio buttons turn the mapping table and its
 * buttons on or off. New and existing mappings are edited in a separate mapping dialog, whose
 * result is added to the mapping model or redrawn in it.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialogPanel;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * Defines how a related table joins the case table: the pairs of key columns of the case table
 * and of the related table, whether a case has one row (one-to-one) or many rows (one-to-many) in
 * it, and for many rows the mappings that turn its value columns into nested attributes. The
 * relationship is written to the related table only when it validates.
 */
public class EditRelationshipPanel extends GriddedPanel implements DM4JSimpleDialogPanel
{
  /**
   * Written only by doValidation; also supplies the related-side key choices and is passed to the
   * mapping panel.
   */
  private Table _relatedTable;
  private Table _caseTable;
  /**
   * Supplies the activity type checked in doValidation and is passed on to each mapping panel.
   */
  private BuildActivityWizardState _parentState;

  private JRadioButton _oneToOne = new JRadioButton();
  private JRadioButton _oneToMany = new JRadioButton();
  /**
   * Row i pairs case table column i with related table column i; both lists always have the same
   * length.
   */
  private KeyModel _keyModel = new KeyModel();
  private JTable _keyTable = new JTable(_keyModel);
  private MappingModel _mappingModel = new MappingModel();
  private JTable _mappingTable = new JTable(_mappingModel);
  private JButton _newKey = new JButton();
  private JButton _deleteKey = new JButton();
  private JButton _newMapping = new JButton();
  private JButton _editMapping = new JButton();
  private JButton _deleteMapping = new JButton();

  public EditRelationshipPanel(Table relatedTable, Table caseTable,
                               BuildActivityWizardState parentState)
  {
    super();
    _relatedTable = relatedTable;
    _caseTable = caseTable;
    _parentState = parentState;
    // Work on copies, so that a cancelled dialog leaves the table as it was.
    ArrayList caseKeys = relatedTable.getCaseTableJoinColumns();
    ArrayList keys = relatedTable.getJoinColumns();
    // Pairs are made by index, and any surplus entries are dropped; e.g. 3 case keys and 2 related
    // keys give 2 rows.
    for (int i = 0; i < keys.size() && i < caseKeys.size(); i++)
    {
      _keyModel.add((Column)caseKeys.get(i), (Column)keys.get(i));
    }
    // new ArrayList copies only the list; the Mapping objects in it are the ones the table holds.
    _mappingModel.setMappings(new ArrayList(relatedTable.getTxnMappings()));
    jbInit();
  }

  private String text(String key)
  {
    return DM4JResourceUtilities.getActivityUIString(key);
  }

  private void jbInit()
  {
    int row = 0;
    JLabel intro = new JLabel(DM4JResourceUtilities.wrapInHTML(text("TABLE_RELATIONSHIP_INTRO")));
    addFilledComponent(intro, TOPLABELITEMINSETS, row++, 0, 4, 1, GridBagConstraints.HORIZONTAL);

    addFilledComponent(new JLabel(text("TABLE_RELATIONSHIP_KEYTBLLBL")), MIDLABELITEMINSETS, row++, 0, 4, 1, GridBagConstraints.HORIZONTAL);
    // Each key column is chosen from a combo box that lists every column of its own table.
    JComboBox caseColumns = new JComboBox(new Vector(_caseTable.getColumns().values()));
    JComboBox relatedColumns = new JComboBox(new Vector(_relatedTable.getColumns().values()));
    _keyTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(caseColumns));
    _keyTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(relatedColumns));
    // Rows are made at least as tall as the combo box editor, so the editor fits in a cell.
    _keyTable.setRowHeight(Math.max(_keyTable.getRowHeight(), caseColumns.getPreferredSize().height));
    addFilledComponent(new JScrollPane(_keyTable), new Insets(5, 10, 0, 5), row, 0, 3, 3, GridBagConstraints.BOTH);
    _newKey.setText(text("TABLE_RELATIONSHIP_TBLNEW"));
    _deleteKey.setText(text("TABLE_RELATIONSHIP_TBLDEL"));
    addFilledComponent(_newKey, SIDE_RELATED_CONTROL, row++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(_deleteKey, SIDE_RELATED_CONTROL, row++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    row++;

    addFilledComponent(new JLabel(text("TABLE_RELATIONSHIP_TYPE")), MIDLABELITEMINSETS, row, 0, 1, 1, GridBagConstraints.NONE);
    _oneToOne.setText(text("TABLE_RELATIONSHIP_TYPE_1TO1"));
    _oneToMany.setText(text("TABLE_RELATIONSHIP_TYPE_1TON"));
    ButtonGroup group = new ButtonGroup();
    group.add(_oneToOne);
    group.add(_oneToMany);
    addFilledComponent(_oneToOne, MIDVALUEITEMINSETS, row, 1, 1, 1, GridBagConstraints.NONE);
    addFilledComponent(_oneToMany, MIDVALUEITEMINSETS, row++, 2, 1, 1, GridBagConstraints.NONE);

    addFilledComponent(new JLabel(text("TABLE_RELATIONSHIP_MAPTBLLBL")), MIDLABELITEMINSETS, row++, 0, 4, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(new JScrollPane(_mappingTable), new Insets(5, 10, 10, 5), row, 0, 3, 4, GridBagConstraints.BOTH);
    _newMapping.setText(text("TABLE_RELATIONSHIP_MAPTBL_NEW"));
    _editMapping.setText(text("TABLE_RELATIONSHIP_MAPTBL_EDT"));
    _deleteMapping.setText(text("TABLE_RELATIONSHIP_MAPTBL_DEL"));
    addFilledComponent(_newMapping, SIDE_RELATED_CONTROL, row++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(_editMapping, SIDE_RELATED_CONTROL, row++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    addFilledComponent(_deleteMapping, SIDE_RELATED_CONTROL, row++, 3, 1, 1, GridBagConstraints.HORIZONTAL);

    // The starting radio button comes from the table's current relationship: one-to-one is
    // selected whenever the table doesn't report a transactional one. enableMappings then matches
    // the mapping controls to it.
    boolean oneToMany = _relatedTable.isTransactionalRelationship();
    _oneToMany.setSelected(oneToMany);
    _oneToOne.setSelected(!oneToMany);
    enableMappings();

    ActionListener typeListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableMappings();
        }
      };
    _oneToOne.addActionListener(typeListener);
    _oneToMany.addActionListener(typeListener);
    _newKey.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Commits a cell edit in progress, so the pending value lands in its own row before the
          // row count changes.
          stopEditing();
          // A new pair starts as two nulls, which isComplete rejects until both columns are
          // chosen.
          _keyModel.add(null, null);
        }
      });
    _deleteKey.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          stopEditing();
          int[] rows = _keyTable.getSelectedRows();
          if (rows.length == 0)
          {
            showError(text("TABLE_RELATIONSHIP_DEL_NO_SEL"));
            return;
          }
          _keyModel.remove(rows);
        }
      });
    _newMapping.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          editMapping(null);
        }
      });
    _editMapping.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          int[] rows = _mappingTable.getSelectedRows();
          if (rows.length == 0)
          {
            showError(text("TABLE_RELATIONSHIP_EDIT_NO_SEL"));
            return;
          }
          // Editing needs exactly one selected row, because the mapping dialog works on a single
          // mapping.
          if (rows.length > 1)
          {
            showError(text("TABLE_RELATIONSHIP_EDIT_SEL_ONE"));
            return;
          }
          editMapping(_mappingModel.getMapping(rows[0]));
        }
      });
    _deleteMapping.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          int[] rows = _mappingTable.getSelectedRows();
          if (rows.length == 0)
          {
            showError(text("TABLE_RELATIONSHIP_DEL_NO_SEL"));
            return;
          }
          _mappingModel.remove(rows);
        }
      });
  }

  /**
   * Switching to one-to-one only disables the mapping list and keeps its contents; doValidation
   * then writes an empty list instead.
   */
  private void enableMappings()
  {
    boolean many = _oneToMany.isSelected();
    _mappingTable.setEnabled(many);
    _newMapping.setEnabled(many);
    _editMapping.setEnabled(many);
    _deleteMapping.setEnabled(many);
  }

  private void stopEditing()
  {
    if (_keyTable.isEditing())
      _keyTable.getCellEditor().stopCellEditing();
  }

  /**
   * Opens the mapping dialog on a new mapping (null) or the given one.
   */
  private void editMapping(Mapping mapping)
  {
    EditMappingPanel panel = new EditMappingPanel(_relatedTable, mapping, _parentState);
    Window owner = SwingUtilities.getWindowAncestor(this);
    String title = text(mapping == null ? "EDIT_MAPPING_NEWTITLE" : "EDIT_MAPPING_TITLE");
    // The dialog gets an owner only when this panel sits inside a JDialog; otherwise the owner is
    // null.
    EditMappingDialog dialog = new EditMappingDialog((owner instanceof JDialog) ? (JDialog)owner : null,
                                                     panel, title, "dm4j_mining_activity_edit_mapping_html");
    dialog.setModal(true);
    dialog.setVisible(true);
    // On cancel nothing changes. A new mapping is appended to the model; for an existing one the
    // model is only redrawn, since no entry in the list is replaced.
    if (dialog.isOk())
    {
      if (mapping == null)
        _mappingModel.add(panel.getMapping());
      else
        _mappingModel.fireTableDataChanged();
    }
  }

  private void showError(String message)
  {
    // An error box titled with the browser name, with one default button.
    JOptionPane.showOptionDialog(this, message, DM4JVersion.getFullBrowserName(),
                                 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                 null, null, null);
  }

  /**
   * Every key pair must be complete and at least one is needed; a one-to-many table needs a
   * mapping and is not allowed for decision trees. A valid relationship is written to the table.
   */
  public boolean doValidation()
  {
    stopEditing();
    // Checks run in this order, and the first one that fails shows its message and returns false,
    // leaving the related table untouched.
    if (_keyModel.getRowCount() == 0)
    {
      showError(text("TABLE_RELATIONSHIP_NO_COLUMNS"));
      return false;
    }
    if (!_keyModel.isComplete())
    {
      showError(text("TABLE_RELATIONSHIP_RELATION_UNDEF"));
      return false;
    }
    // The radio buttons share a ButtonGroup and one is preselected, so this case arises only if
    // neither ends up selected.
    if (!_oneToOne.isSelected() && !_oneToMany.isSelected())
    {
      showError(text("TABLE_RELATIONSHIP_NO_RELATION"));
      return false;
    }
    boolean many = _oneToMany.isSelected();
    if (many)
    {
      ActivityType type = _parentState.getActivityType();
      if (type == ActivityType.DECISION_TREE)
      {
        showError(text("TABLE_RELATIONSHIP"));
        return false;
      }
      if (_mappingModel.getRowCount() == 0)
      {
        showError(text("TABLE_RELATIONSHIP_NO_MAPPING"));
        return false;
      }
    }
    // The key lists come from getCaseKeys and getKeys, which return copies, so later edits in this
    // panel don't reach the table.
    _relatedTable.setCaseTableJoinColumns(_keyModel.getCaseKeys());
    _relatedTable.setJoinColumns(_keyModel.getKeys());
    _relatedTable.setRelationship(RelationshipType.getRelationship(
      many ? RelationshipType.ONE_TO_MANY : RelationshipType.ONE_TO_ONE));
    // A one-to-one table gets a new empty mapping list, clearing any mappings it had before.
    _relatedTable.setTxnMappings(many ? _mappingModel.getMappings() : new ArrayList());
    return true;
  }

  /**
   * Pairs of key columns: case table column, related table column.
   */
  private class KeyModel extends AbstractTableModel
  {
    private ArrayList _caseKeys = new ArrayList();
    private ArrayList _keys = new ArrayList();

    void add(Column caseKey, Column key)
    {
      _caseKeys.add(caseKey);
      _keys.add(key);
      fireTableRowsInserted(_keys.size() - 1, _keys.size() - 1);
    }

    void remove(int[] rows)
    {
      // Rows are removed from the highest index down, relying on getSelectedRows returning them in
      // ascending order. For rows {1,3}, row 3 goes first, then row 1; going upward instead would
      // shift old row 3 to index 2 and remove the wrong pair.
      for (int i = rows.length - 1; i >= 0; i--)
      {
        _caseKeys.remove(rows[i]);
        _keys.remove(rows[i]);
      }
      fireTableDataChanged();
    }

    boolean isComplete()
    {
      // A pair is complete only when neither of its two columns is null.
      return !_caseKeys.contains(null) && !_keys.contains(null);
    }

    ArrayList getCaseKeys()
    {
      return new ArrayList(_caseKeys);
    }

    ArrayList getKeys()
    {
      return new ArrayList(_keys);
    }

    public int getRowCount()
    {
      return _keys.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int column)
    {
      return text(column == 0 ? "TABLE_RELATIONSHIP_COLHDR1" : "TABLE_RELATIONSHIP_COLHDR2");
    }

    public Object getValueAt(int row, int column)
    {
      return (column == 0) ? _caseKeys.get(row) : _keys.get(row);
    }

    public boolean isCellEditable(int row, int column)
    {
      return true;
    }

    public void setValueAt(Object value, int row, int column)
    {
      // Values that aren't Columns are ignored, so a cell can't be set back to null or to a
      // string.
      if (!(value instanceof Column))
        return;
      if (column == 0)
        _caseKeys.set(row, value);
      else
        _keys.set(row, value);
      fireTableCellUpdated(row, column);
    }
  }

  /**
   * The mappings of a one-to-many table: name, value column, group by column, aggregation,
   * mining type and sparsity, in the order of the column headers.
   */
  private class MappingModel extends AbstractTableModel
  {
    private ArrayList _mappings = new ArrayList();

    void setMappings(ArrayList mappings)
    {
      // Keeps the given list itself; the constructor passes in its own copy.
      _mappings = mappings;
      fireTableDataChanged();
    }

    ArrayList getMappings()
    {
      // Returns a copy, so doValidation hands the table a list that this model no longer changes.
      return new ArrayList(_mappings);
    }

    Mapping getMapping(int row)
    {
      return (Mapping)_mappings.get(row);
    }

    void add(Mapping mapping)
    {
      _mappings.add(mapping);
      fireTableRowsInserted(_mappings.size() - 1, _mappings.size() - 1);
    }

    void remove(int[] rows)
    {
      // Removed from the highest index down, for the same reason as in KeyModel.
      for (int i = rows.length - 1; i >= 0; i--)
      {
        _mappings.remove(rows[i]);
      }
      fireTableDataChanged();
    }

    public int getRowCount()
    {
      return _mappings.size();
    }

    public int getColumnCount()
    {
      return 6;
    }

    public String getColumnName(int column)
    {
      // The header keys are numbered from 1, so column 0 uses COLHDR1 and column 5 uses COLHDR6.
      return text("TABLE_RELATIONSHIP_MAPCOL_COLHDR" + (column + 1));
    }

    public Object getValueAt(int row, int column)
    {
      Mapping m = getMapping(row);
      switch (column)
      {
        case 0:
          return m.getAlias();
        case 1:
          return m.getValueColumn();
        case 2:
          // A mapping with no name column shows the common case label; otherwise the name column's
          // name is shown.
          return (m.getNameColumn() == null) ? text("COMMON_CASE") : m.getNameColumn().getName();
        case 3:
          return m.getAggregation();
        case 4:
          return m.getMiningType();
        default:
          // Sparsity is returned as a Boolean object for the last column.
          return Boolean.valueOf(m.getIsSparse());
      }
    }
  }
}
