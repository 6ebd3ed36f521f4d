package oracle.dmt.odm.binning;

import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;

/**
 * The backup of one attribute row of a categorical discretization data source, whose columns
 * are laid out by CategoricDiscretizeDataSource.COLUMN_NAMES.
 */
public class CategoricalBackupData extends BackupData {

    public CategoricalBackupData(CategoricDiscretizeDataSource model, int row) {
        super(model, row);
    }

    /**
     * Takes the categorical model type; the work is the same as for the numeric backup.
     */
    public int restoreBackupData(CategoricDiscretizeDataSource model) {
        return super.restoreBackupData(model);
    }

    /**
     * Puts back only the binning settings of the row (strategy, bin count, bins and display
     * names), keeping the statistics computed since the copy was taken.
     */
    public int partialRestoreBackupData(CategoricDiscretizeDataSource model) {
        // Unlike the numeric backup, there is no tail percent column to put back.
        return restoreColumns(model, new int[] {
            CategoricDiscretizeDataSource.COLUMN_NAMES.BINTYPE,
            CategoricDiscretizeDataSource.COLUMN_NAMES.BINNUMBER,
            CategoricDiscretizeDataSource.COLUMN_NAMES.BINBOUNDS,
            CategoricDiscretizeDataSource.COLUMN_NAMES.DISPLAY_NAMES });
    }
}
