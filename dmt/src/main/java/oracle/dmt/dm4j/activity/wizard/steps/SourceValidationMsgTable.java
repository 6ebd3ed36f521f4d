/*
 * Read-only message table whose first column shows a severity icon instead of text; the other
 * columns use the default renderers.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import oracle.dmt.dm4j.browser.viewer.activity.ActivityIconManager;

/**
 * Source validation message table
 */
public class SourceValidationMsgTable extends JTable {
    private SeverityRenderer _severityColRenderer = new SeverityRenderer();
    
    public SourceValidationMsgTable () {
        super ();
    }
    
    /**
     * A message is not editable
     * @see javax.swing.JTable#isCellEditable (int, int)
     */
    public boolean isCellEditable (int row, int col) {
        // Refuses editing for every cell, whatever the model allows.
        return false;
    }
    
    /**
     * @see javax.swing.JTable#getCellRenderer
     */
    public TableCellRenderer getCellRenderer (final int row, final int column) {
        if (column == 0)
            return _severityColRenderer;
        else
            return super.getCellRenderer (row, column);
    }
    
    /**
     * Cell renderer for the severity column entries in the table
     */
    class SeverityRenderer extends DefaultTableCellRenderer {
        private Icon _iconError;
        private Icon _iconWarning;
        
        public SeverityRenderer () {
            ActivityIconManager mgr = ActivityIconManager.getInstance ();
            
            _iconError = mgr.getIcon ("FAILED");
            _iconWarning = mgr.getIcon ("WARNING");
        }
        
        public void setValue (Object value) {
            // Column 0 values must be non-null Booleans, or the cast or unboxing fails: true gives
            // the failure icon and false the warning icon. The text is never set, so only the icon
            // shows.
            if (((Boolean)value).booleanValue ())
                setIcon (_iconError);
            else
                setIcon (_iconWarning);
        }
    }
}
