/*
 * Swing table model that keeps computed-field entries in a list and shows each one as a row with a
 * name column and an expression column. Add, delete and set calls change the list and then fire
 * table events so attached views redraw, while the getters hand entries and names to callers.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.browser.BrowserUtils;

public class ComputeFieldTableModel extends AbstractTableModel {
  private ArrayList m_fieldEntries = new ArrayList(0);
  private String columns[] = new String[2];

  /** constructor */
  public ComputeFieldTableModel() {
    BrowserUtils.getBundleInstance();

    columns[0] = "Name";
    columns[1] = "Expression";
  }

  public void addEntry(ComputeFieldEntry entry) {
    m_fieldEntries.add(entry);
    fireTableDataChanged();
  }

  public void deleteEntry(int row) {
    m_fieldEntries.remove(row);
    fireTableRowsDeleted(row, row);
  }


  public void deleteEntries(int[] rows) {
    // See if the rows are contiguous
    boolean rowsAreContiguous = true;
    for (int i = 0; i < rows.length; i++) {
      // Expects ascending indices; for example {2,3,4} counts as contiguous, while {2,4} does not.
      if (i < (rows.length - 1) && (rows[i] + 1 != rows[i + 1])) {
        rowsAreContiguous = false;
        break;
      }
    }


    // Removing from the highest index down keeps the lower indices valid; removing 2 first would
    // shift the old row 4 to index 3.
    for (int i = rows.length - 1; i >= 0; i--) {
      m_fieldEntries.remove(rows[i]);
    }

    // A contiguous run can be reported as one deleted range; scattered rows get a full
    // data-changed event instead.
    if (rowsAreContiguous) {
      fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
    } else {
      fireTableDataChanged();
    }
  }

  public Object getValueAt(int row, int col) {
    ComputeFieldEntry entry = (ComputeFieldEntry)m_fieldEntries.get(row);

    // Column 0 gives the name, and every other column index gives the entry's value.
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

  public ComputeFieldEntry getFieldEntry(int i) {
    return (ComputeFieldEntry)m_fieldEntries.get(i);
  }

  public ComputeFieldEntry[] getFieldEntries() {
    ComputeFieldEntry[] tempArray = new ComputeFieldEntry[m_fieldEntries.size()];
    tempArray = (ComputeFieldEntry[])m_fieldEntries.toArray(tempArray);
    return tempArray;
  }

  public String[] getFieldNames() {
    int numFields = m_fieldEntries.size();
    String[] fieldNames = new String[numFields];
    for (int i = 0; i < numFields; i++) {
      fieldNames[i] = (String)getValueAt(i, 0);
    }
    return fieldNames;
  }

  public void setFieldEntryAt(int i, ComputeFieldEntry entry) {
    m_fieldEntries.set(i, entry);
    fireTableDataChanged();
  }
}
