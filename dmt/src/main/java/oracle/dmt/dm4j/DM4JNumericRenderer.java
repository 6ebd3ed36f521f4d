package oracle.dmt.dm4j;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for numbers.
 */

public class DM4JNumericRenderer extends DefaultTableCellRenderer 
{

    public DM4JNumericRenderer() {
        this(2);
    }

    /**
     * Constructer.
     *
     * @param decimalDigits maximum number of digits to follows after the decimal point
     */
    public DM4JNumericRenderer(int decimalDigits) {
        // Uses thousands separators and at most decimalDigits fraction digits.
        _formatter = DM4JNumericFormat.getInstance(true, decimalDigits);
        this.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    }

    public void setValue(Object aObj) {
        // A null cell shows as empty; a value that is not a number makes format throw
        // IllegalArgumentException.
        this.setText((aObj == null) ? "" : this._formatter.format(aObj));
    }
    
    NumberFormat    _formatter;
}
