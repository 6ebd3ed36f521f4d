/*
 * Shows a list of BinBoundary rows as a two-column Swing table: a read-only bin number and an
 * editable lower bound. Cell reads and writes are routed to each row by method name, built as
 * "get" or "set" plus the column's property name. Adding, replacing and deleting rows each fire
 * the matching table event.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class BinBoundaryTableModel extends AbstractTableModel {
    /**
     * Rows in display order; wrapped as a synchronized list.
     */
    private List m_fieldEntries = Collections.synchronizedList(new ArrayList(0));
    /**
     * Static, so every instance shares the same column names.
     */
    private static String[] columns = {ResourceUtilities.getUILabel("CUSTOM_BINNING_BIN_NUMBER"), ResourceUtilities.getUILabel("CUSTOM_LOWER_BOUND")};
    /**
     * Property names indexed by column; getValueAt and setValueAt prefix them with "get" or "set".
     */
    private static String[] functions = {"BinNumber", "LowerBound"};
    private static boolean[] editable = {false, true};

    /**
     * Overwrites the static column names, so the new names show in all instances; parms needs at
     * least two entries.
     */
    public BinBoundaryTableModel(String[] parms) {
        for (int i = 0; i < columns.length; i++) {
            columns[i] = parms[i];
        }
    }

    public BinBoundaryTableModel() {
    }

    public boolean isCellEditable(int nRow, int nCol) {
        return editable[nCol];
    }

    public boolean isColumnEditable(int nCol) {
        return editable[nCol];
    }

    public void addEntry(BinBoundary entry) {
        this.m_fieldEntries.add(entry);
        fireTableDataChanged();
    }

    public void addEntry(int rowNumber, BinBoundary entry) {
        this.m_fieldEntries.add(rowNumber, entry);
        fireTableDataChanged();
    }

    public void deleteEntry(int rowNumber) {
        this.m_fieldEntries.remove(rowNumber);
        fireTableRowsDeleted(rowNumber, rowNumber);
    }

    public void deleteAllEntries() {
        // Builds the indices 0 to size-1, which always form a contiguous run and so produce a
        // single rows-deleted event; the early return keeps deleteEntries from reading rows[0] of
        // an empty array.
        int size = getRowCount();
        if (size == 0) {
            return;
        }
        int[] rows = new int[size];
        for (int i = 0; i < size; i++) {
            rows[i] = i;
        }
        deleteEntries(rows);
    }

    /**
     * Expects indices in ascending order. For {2,3,4} each neighbour differs by one, so one
     * rows-deleted event for 2 to 4 fires; for {1,3} the run breaks and a full data-changed event
     * fires.
     */
    public void deleteEntries(int[] rows) {
        boolean bContiguous = true;
        int i = 0;
        while (true) {
            if (i >= rows.length) {
                break;
            } else if (i >= rows.length - 1 || rows[i] + 1 == rows[i + 1]) {
                i++;
            } else {
                bContiguous = false;
                break;
            }
        }
        // Removing from the highest index down keeps the lower indices still to be removed valid.
        for (int i2 = rows.length - 1; i2 >= 0; i2--) {
            this.m_fieldEntries.remove(rows[i2]);
        }
        if (bContiguous) {
            fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
        } else {
            fireTableDataChanged();
        }
    }

    public Object getValueAt(int row, int col) {
        BinBoundary tmpEntry = (BinBoundary) this.m_fieldEntries.get(row);
        Object retVal = null;
        String str = functions[col];
        // Column 1, for example, calls getValue("getLowerBound") on the row's entry.
        return tmpEntry.getValue(new StringBuffer().append("get").append(str).toString());
    }

    public void setValueAt(Object oValue, int row, int col) {
        BinBoundary tmpEntry = (BinBoundary) this.m_fieldEntries.get(row);
        String str = functions[col];
        // Column 1 calls setValue("setLowerBound", value), then only that cell is repainted.
        tmpEntry.setValue(new StringBuffer().append("set").append(str).toString(), oValue);
        fireTableCellUpdated(row, col);
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int col) {
        return columns[col];
    }

    public int getRowCount() {
        return this.m_fieldEntries.size();
    }

    public BinBoundary getFieldEntry(int index) {
        return (BinBoundary) this.m_fieldEntries.get(index);
    }

    public void setFieldEntryAt(int indx, BinBoundary entry) {
        this.m_fieldEntries.set(indx, entry);
        fireTableDataChanged();
    }
}
