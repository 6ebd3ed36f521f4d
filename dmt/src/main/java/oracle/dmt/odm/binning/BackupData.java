package oracle.dmt.odm.binning;

import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.datasources.DiscretizeDataSource;

/**
 * A copy of one attribute row of a discretization data source, taken before the row's binning
 * is changed, so that a cancel can put the row back. The row is found again by attribute name,
 * since sorting may have moved it.
 */
public class BackupData {
    protected String m_attributeName;
    protected Object[] m_rowData;

    /**
     * Takes every column of the row and copies the mutable ones, so later binning edits do not
     * reach the backup.
     */
    public BackupData(DiscretizeDataSource model, int row) {
        m_attributeName = model.getAttributeName(row);
        int columns = model.getColumnCount();
        m_rowData = new Object[columns];
        for (int col = 0; col < columns; col++)
            m_rowData[col] = copy(model.getData(col, row));
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    /**
     * Puts every column of the row back.
     * @return the row the attribute stands in now, or -1 when it is no longer in the model
     */
    public int restoreBackupData(DiscretizeDataSource model) {
        int row = model.getAttributeRow(m_attributeName);
        if (row == -1)
            return row;
        // If the model now has fewer columns than when the copy was taken, only the columns both
        // share are filled; the extra backed-up columns are dropped.
        int columns = Math.min(m_rowData.length, model.getColumnCount());
        for (int col = 0; col < columns; col++)
            model.setData(col, row, copy(m_rowData[col]));
        return row;
    }

    /**
     * Puts back only the binning settings of the row (strategy, bin count, tail percent, bounds
     * and display names), keeping the statistics computed since the copy was taken.
     * @return the row the attribute stands in now, or -1 when it is no longer in the model
     */
    public int partialRestoreBackupData(DiscretizeDataSource model) {
        return restoreColumns(model, new int[] {
            DiscretizeDataSource.COLUMN_NAMES.BINTYPE,
            DiscretizeDataSource.COLUMN_NAMES.BINNUMBER,
            DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT,
            DiscretizeDataSource.COLUMN_NAMES.BINBOUNDS,
            DiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES });
    }

    protected int restoreColumns(DiscretizeDataSource model, int[] columns) {
        int row = model.getAttributeRow(m_attributeName);
        if (row == -1)
            return row;
        for (int i = 0; i < columns.length; i++) {
            // Column indices past the backed-up row are skipped rather than failing.
            if (columns[i] < m_rowData.length)
                model.setData(columns[i], row, copy(m_rowData[columns[i]]));
        }
        return row;
    }

    /**
     * Bounds and display names are held in vectors and tables that binning changes in place, so
     * those are copied; other values are immutable and kept as they are.
     */
    protected static Object copy(Object value) {
        // Vector and Hashtable clones are shallow: the list or table is new, but its elements are
        // shared.
        if (value instanceof Vector)
            return ((Vector) value).clone();
        if (value instanceof Hashtable)
            return ((Hashtable) value).clone();
        return value;
    }
}
