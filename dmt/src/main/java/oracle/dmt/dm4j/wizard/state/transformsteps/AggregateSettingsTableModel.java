/*
 * Keeps the aggregation entries in a list whose order is the row order, and fires a Swing table
 * event after each change so an attached table redraws. getFieldEntries returns a new array on
 * each call.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.browser.BrowserUtils;

/**
 * Table model for the aggregations: one row per AggregateSettingsEntry, column 0 the name and column
 * 1 the expression.
 */
public class AggregateSettingsTableModel extends AbstractTableModel {
  private ArrayList m_fieldEntries = new ArrayList(0);
  private String columns[] = new String[2];

  /** constructor */
  public AggregateSettingsTableModel() {
    BrowserUtils.getBundleInstance();

    columns[0] = "Name";
    columns[1] = "Expression";
  }

  public void addEntry(AggregateSettingsEntry entry) {
    m_fieldEntries.add(entry);
    fireTableDataChanged();
  }

  public void deleteEntry(int row) {
    // The row must be from 0 to size minus 1; otherwise ArrayList throws
    // IndexOutOfBoundsException.
    m_fieldEntries.remove(row);
    fireTableRowsDeleted(row, row);
  }


  public void deleteEntries(int[] rows) {
    // See if the rows are contiguous
    boolean rowsAreContiguous = true;
    for (int i = 0; i < rows.length; i++) {
      // Expects the indices in ascending order, so {2,3,4} counts as contiguous but {2,4} does
      // not.
      if (i < (rows.length - 1) && (rows[i] + 1 != rows[i + 1])) {
        rowsAreContiguous = false;
        break;
      }
    }


    // Removes from the last index back to the first, so each removal leaves the indices still to
    // be removed unshifted; for {1,3}, 3 goes before 1. The rows array must hold at least one
    // index.
    for (int i = rows.length - 1; i >= 0; i--) {
      m_fieldEntries.remove(rows[i]);
    }

    if (rowsAreContiguous) {
      // A contiguous run is reported as a single deleted range.
      fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
    } else {
      // Indices with gaps are reported as a change of the whole table.
      fireTableDataChanged();
    }
  }

  public Object getValueAt(int row, int col) {
    AggregateSettingsEntry entry = (AggregateSettingsEntry)m_fieldEntries.get(row);

    // Any column other than 0 gets the expression.
    if (0 == col) {
      return entry.getName();
    } else {
      return entry.getValue();
    }
  }

  public int getColumnCount() {
    return columns.length;
  }

  public String getColumnName(int col) {
    return columns[col];
  }

  public int getRowCount() {
    return m_fieldEntries.size();
  }

  public AggregateSettingsEntry getFieldEntry(int i) {
    return (AggregateSettingsEntry)m_fieldEntries.get(i);
  }

  public AggregateSettingsEntry[] getFieldEntries() {
    AggregateSettingsEntry[] tempArray = new AggregateSettingsEntry[m_fieldEntries.size()];
    // toArray fills the presized array, so its element type stays AggregateSettingsEntry.
    tempArray = (AggregateSettingsEntry[])m_fieldEntries.toArray(tempArray);
    return tempArray;
  }

  public void setFieldEntryAt(int i, AggregateSettingsEntry entry) {
    m_fieldEntries.set(i, entry);
    fireTableDataChanged();
  }
}
