/*
 * Table model listing the tables chosen as related data, with one RelatedTableDescriptor per row
 * that holds the Table and a defined flag. addTables appends rows and removeTables deletes them,
 * and each fires the matching row event. Column 0 shows the table's full name and column 1 whether
 * its relationship is defined; only column 1 reports itself editable.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import oracle.dmt.dm4j.activity.data.Table;

/**
 * Model that will contain data tables.
 */
public class RelatedSourceModel extends DefaultTableModel {
    public static final int NAME_COLUMN = 0;
    public static final int RELATIONSHIP_COLUMN = 1;
    public static final int COLUMN_COUNT = 2;
    
    private String[] columns = new String[] {
        "Name", "Relationship"
    };
    
    // An array of all table metadata
    private Vector _tables = new Vector();
    
    public int getColumnCount () {
        return COLUMN_COUNT;
    }
    
    public int getRowCount() {
        // The superclass constructor runs before _tables is assigned, so while it is still null
        // the model reports zero rows.
        return (_tables == null) ? 0 : _tables.size();
    }

    public Vector getTables () {
        // Returns the live vector itself, so callers that index into it address model rows
        // directly.
        return _tables;
    }

    public Table getTable (int row) {
        return ((RelatedTableDescriptor)_tables.get(row)).getTable();
    }

    public String getColumnName (int column) {
        return columns[column];
    }

    public boolean isCellEditable (int row, int column) {
        if(column == RELATIONSHIP_COLUMN)
            return true;
        
        return false;
    }

    public Object getValueAt (int row, int column) {
        RelatedTableDescriptor desc = (RelatedTableDescriptor)_tables.get(row);
        Object obj;
        
        if (column == NAME_COLUMN) {
            obj = desc.getTable ().getFullName ();
        } else if(column == RELATIONSHIP_COLUMN) {
             // Whether a relationship has been defined
        	obj = desc.isDefined();
        } else
             obj = null;

        return obj;
    }

    public void setValueAt (Object value, int row, int col) {
        
    }

    /**
     * rows must hold model indexes in ascending order. Deleting from the end keeps the rest valid:
     * for rows [1, 3], index 3 goes first and index 1 still points at the same entry.
     */
    public void removeTables (Vector rows) {
        // Delete rows in reverse order to maintain the validity of the indexes
        for (int i=rows.size()-1;i>=0;i--) {
            int rowIndex = ((Integer)rows.get(i)).intValue();
            
            // Delete the table from the column metadata array(s)
            _tables.remove(rowIndex);
            
            fireTableRowsDeleted (rowIndex, rowIndex);
        }
    }

    public void addTables (Vector tables) {
        int rows = getRowCount();
        
        for (int i=0;i<tables.size();i++)
            _tables.add(new RelatedTableDescriptor((Table)tables.get(i)));

        // With 2 existing rows and 3 new tables, the event covers rows 2 to 4; an empty vector
        // adds nothing and fires no event.
        if (tables.size() > 0)
            fireTableRowsInserted (rows, getRowCount() - 1);
    }
}
