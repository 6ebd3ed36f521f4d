package oracle.dmt.dm4j.activity.wizard.steps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;

/**
 * The attributes of the tables of a build activity, a row each: the columns of the case table
 * and of one-to-one tables, the mappings of one-to-many tables. The user chooses which are
 * inputs and may rename their aliases; one column may be the target.
 */
public class DataUsageTableModel extends AbstractTableModel
{
  /**
   * These indices must match getColumnCount, getColumnName and getValueAt.
   */
  public static final int INPUT_COLUMN = 0;
  public static final int TABLE_COLUMN = 1;
  public static final int ALIAS_COLUMN = 2;
  public static final int DATA_TYPE_COLUMN = 3;
  public static final int MINING_TYPE_COLUMN = 4;

  private Vector _tables;
  /**
   * Row entries: the table and the column (or mapping) of each row.
   */
  private ArrayList _rowTables = new ArrayList();
  /**
   * Parallel to _rowTables: row i has its table and column at index i in both lists.
   */
  private ArrayList _rowColumns = new ArrayList();

  public DataUsageTableModel(Vector tables)
  {
    _tables = tables;
    for (Iterator it = tables.iterator(); it.hasNext(); )
    {
      Table t = (Table)it.next();
      // Transactional tables list all their mappings, while other tables list only visible
      // columns.
      Iterator cols = t.isTransactionalRelationship() ? t.getTxnMappings().iterator()
                                                      : t.getColumns().values().iterator();
      while (cols.hasNext())
      {
        Column col = (Column)cols.next();
        if (!t.isTransactionalRelationship() && !col.getIsVisible())
          continue;
        _rowTables.add(t);
        _rowColumns.add(col);
      }
    }
  }

  public Vector getTables()
  {
    return _tables;
  }

  public Column getColumnAt(int row)
  {
    return (Column)_rowColumns.get(row);
  }

  public Table getTableAt(int row)
  {
    return (Table)_rowTables.get(row);
  }

  /**
   * The columns (not mappings) that may be the target, with their tables.
   */
  public Vector getTargetCandidates()
  {
    Vector v = new Vector();
    for (int i = 0; i < _rowColumns.size(); i++)
    {
      // Rows from transactional tables hold mappings, which cannot be the target.
      if (!getTableAt(i).isTransactionalRelationship())
        v.add(getColumnAt(i));
    }
    return v;
  }

  public Table getTableOf(Column column)
  {
    // The first row whose column equals the given one, or null when none does.
    int i = _rowColumns.indexOf(column);
    return (i < 0) ? null : getTableAt(i);
  }

  /**
   * Makes the given column the target, which is not an input; null clears the target.
   */
  public void setTarget(Column target)
  {
    for (int i = 0; i < _rowColumns.size(); i++)
    {
      Column col = getColumnAt(i);
      // The check is by identity; a null target matches no row, so the old target is cleared and
      // becomes an input again.
      if (col == target)
      {
        col.setIsTarget(true);
        col.setIsInput(false);
      }
      else if (col.getIsTarget())
      {
        col.setIsTarget(false);
        col.setIsInput(true);
      }
    }
    fireTableDataChanged();
  }

  /**
   * Makes every attribute but the target an input, or none.
   */
  public void setAllInputs(boolean input)
  {
    for (int i = 0; i < _rowColumns.size(); i++)
    {
      Column col = getColumnAt(i);
      // The target is never made an input, even when selecting all.
      col.setIsInput(input && !col.getIsTarget());
    }
    fireTableDataChanged();
  }

  /**
   * The first text input; only one text attribute is mined.
   */
  public Column getTextColumn()
  {
    int row = getTextRow();
    return (row < 0) ? null : getColumnAt(row);
  }

  public Table getTextTable()
  {
    int row = getTextRow();
    return (row < 0) ? null : getTableAt(row);
  }

  private int getTextRow()
  {
    for (int i = 0; i < _rowColumns.size(); i++)
    {
      Column col = getColumnAt(i);
      // Rows follow table order, so the case table's text input is found first.
      if (col.getIsInput() && "text".equals(col.getMiningType()))
        return i;
    }
    return -1;
  }

  /**
   * Whether any input is sparse; text inputs always are.
   */
  public boolean getSparseInputsExist()
  {
    for (int i = 0; i < _rowColumns.size(); i++)
    {
      Column col = getColumnAt(i);
      if (col.getIsInput() && (col.getIsSparse() || "text".equals(col.getMiningType())))
        return true;
    }
    return false;
  }

  public int getRowCount()
  {
    return _rowColumns.size();
  }

  public int getColumnCount()
  {
    return 5;
  }

  public String getColumnName(int column)
  {
    switch (column)
    {
      case INPUT_COLUMN:
        return DM4JResourceUtilities.getActivityUIString("DATA_USAGE_COL_INPUT");
      case TABLE_COLUMN:
        return DM4JResourceUtilities.getActivityUIString("DATA_USAGE_COL_TABLE");
      case ALIAS_COLUMN:
        return DM4JResourceUtilities.getActivityUIString("DATA_USAGE_COL_ALIAS");
      case DATA_TYPE_COLUMN:
        return DM4JResourceUtilities.getActivityUIString("DATA_USAGE_COL_DATA_TYPE");
      default:
        return DM4JResourceUtilities.getActivityUIString("DATA_USAGE_COL_MINING_TYPE");
    }
  }

  public Class getColumnClass(int column)
  {
    return (column == INPUT_COLUMN) ? Boolean.class : String.class;
  }

  public boolean isCellEditable(int row, int column)
  {
    if (column == INPUT_COLUMN)
      return !getColumnAt(row).getIsTarget();
    return column == ALIAS_COLUMN;
  }

  public Object getValueAt(int row, int column)
  {
    Column col = getColumnAt(row);
    switch (column)
    {
      case INPUT_COLUMN:
        return Boolean.valueOf(col.getIsInput());
      case TABLE_COLUMN:
        return getTableAt(row).getName();
      case ALIAS_COLUMN:
        return col.getAlias();
      case DATA_TYPE_COLUMN:
        return col.getDataType();
      default:
        return col.getMiningType();
    }
  }

  public void setValueAt(Object value, int row, int column)
  {
    Column col = getColumnAt(row);
    if (column == INPUT_COLUMN && value instanceof Boolean)
    {
      col.setIsInput(((Boolean)value).booleanValue());
    }
    else if (column == ALIAS_COLUMN && value != null &&
             value.toString().length() > 0 && value.toString().length() <= DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX)
    {
      col.setAlias(value.toString().toUpperCase());
    }
    fireTableCellUpdated(row, column);
  }
}
