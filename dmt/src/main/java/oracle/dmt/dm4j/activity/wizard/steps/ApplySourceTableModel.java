/*
 * Holds the rows of the apply-source table as a list of RelatedApplyTableDescriptor objects, each
 * pairing a build table with its apply table and a flag set once an apply table is chosen. The
 * three columns show the build table name, the apply table name and that flag, and only the third
 * is editable. Rows are added and removed in batches, and matching row events are fired.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import oracle.dmt.dm4j.activity.data.Table;

public class ApplySourceTableModel extends DefaultTableModel {
    public static final int BUILD_DATA_COLUMN = 0;
    public static final int APPLY_DATA_COLUMN = 1;
    public static final int EDIT_DATA_COLUMN = 2;
    public static final int COLUMN_COUNT = 3;

    private String[] columns = { "Build Data", "Apply Data", "" };
    /**
     * Rows live in this descriptor list rather than in DefaultTableModel's own data vector, so
     * every accessor here reads this list.
     */
    private Vector _tables = new Vector();

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public int getRowCount() {
        // The null check covers calls made from the DefaultTableModel constructor, which run
        // before this field is initialized.
        return _tables == null ? 0:_tables.size();
    }

    public Vector getTables() {
         return _tables;
    }

    public Table getTable( int row ) {
        RelatedApplyTableDescriptor raTableDesc = (RelatedApplyTableDescriptor)_tables.get( row );
        return raTableDesc.getTable();
    }


    public String getColumnName( int column) {
        return columns[column];
    }

    public boolean isCellEditable( int row, int column) {
        if ( column == EDIT_DATA_COLUMN ) {
            return true;
        }
        return false;
    }

    public Object getValueAt( int row, int col) {
        RelatedApplyTableDescriptor raTableDesc = (RelatedApplyTableDescriptor)_tables.get( row );
        Object retVal;

        if ( col == BUILD_DATA_COLUMN ) {
            retVal = raTableDesc.getTable().getFullName();
        }
        else if ( col == APPLY_DATA_COLUMN ) {
            retVal = raTableDesc.getApplyTable().getFullName();
        }
        else if ( col == EDIT_DATA_COLUMN ) {
            retVal = Boolean.valueOf( raTableDesc.isDefined() );
        }
        else {
            retVal = null;
        }
        return retVal;
    }

    public void setValueAt( Object value, int row, int col) {
        RelatedApplyTableDescriptor raTableDesc = (RelatedApplyTableDescriptor)_tables.get( row );

        if ( col == BUILD_DATA_COLUMN ) {
            // The build table cannot be changed, report it on the console
            (new Exception("Build table is immutable, cannot set")).printStackTrace();
        }
        else if ( col == APPLY_DATA_COLUMN ) {
            // Any value given for column 2 falls through here with no effect.
            raTableDesc.setApplyTable(( Table ) value );
            raTableDesc.setDefined( true );
        }
    }

    public void removeTables( Vector titles ) {
        // Deletes from the highest index down so lower indexes stay valid, which requires
        // ascending input such as getSelectedIndexes returns. Example: [1, 3] removes row 3 and
        // then row 1.
        for ( int i = titles.size()-1; i >= 0; i-- ) {
            int delIndex = ((Integer)titles.get( i )).intValue();
            _tables.remove( delIndex );
            fireTableRowsDeleted( delIndex, delIndex );
        }        
    }

    public void addTables( Vector titles ) {
        int prevSize = getRowCount();
        for ( int i = 0; i < titles.size(); i++ ) {
            _tables.add(( RelatedApplyTableDescriptor ) titles.get( i ) );
        }
        
        if ( titles.size() > 0 ) {
            // Example: with 2 rows and 3 added, one event covers rows 2 to 4; adding nothing fires
            // no event.
            fireTableRowsInserted( prevSize, prevSize + titles.size() - 1 );
        }
    }
}
