/*
 * Edits long values in table cells with a NumberTextField that uses the default locale, trailing
 * alignment and a set number of decimal digits, two unless one is given. The cell value goes into
 * the field as a Long when editing starts, and it comes back as a Long, or null, when editing
 * stops.
 */
package oracle.dmt.dm4j;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import oracle.bali.ewt.text.NumberTextField;

/**
 * Table cell editor for numbers.
 */

public class DM4JNumericEditor extends DefaultCellEditor {


    public DM4JNumericEditor() {
        this(2);
    }

    /**
     *  Constructer.
     *
     * @param decimalDigits maximum number of digits to follow the decimal point
     * @param nonnegative true if this is not negative number
     */
    public DM4JNumericEditor(int decimalDigits, boolean nonnegative) {
        // Sets up the field the same way as the one-argument constructor, except that a true
        // nonnegative also turns off signed input.
        super(new NumberTextField());
        // set the decimal point
        NumberTextField textField = (NumberTextField)this.getComponent();
        textField.setLocale(Locale.getDefault());
        textField.setDataType(Long.TYPE);
        textField.setHorizontalAlignment(SwingConstants.TRAILING);
        textField.setDecimal(true, decimalDigits);
        if (nonnegative)
            textField.setSigned(false);
    }
    public DM4JNumericEditor(int decimalDigits) {
        super(new NumberTextField());
        NumberTextField textField = (NumberTextField)this.getComponent();
        textField.setLocale(Locale.getDefault());
        textField.setDataType(Long.TYPE);
        textField.setHorizontalAlignment(SwingConstants.TRAILING);
        textField.setDecimal(true, decimalDigits);
    }


    //
    // Overridden methods from DefaultCellEditor
    //
    public Component getTableCellEditorComponent(JTable aTable, Object aObject, boolean arg2, int arg3, int arg4) {
        NumberTextField component = (NumberTextField)super.getTableCellEditorComponent(aTable, aObject, arg2, arg3, arg4);
        // Expects the cell value to be a Long or null; any other type fails this cast.
        component.setNumber((Long)aObject);
        return component;
    }
    
    public Object getCellEditorValue() {
        Object o = ((NumberTextField)getComponent()).getNumber();
        if(o instanceof Long) return (Long)o;
        // Other Number types are narrowed with longValue, which drops any fraction, and a
        // non-number yields null.
        if(o instanceof Number) return new Long(((Number)o).longValue());
        return null;
    }
}
