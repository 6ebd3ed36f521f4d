// Stands in for the Java Data Mining API (JSR-73): the enumeration CategoryProperty.
package javax.datamining.data;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class CategoryProperty extends Enum {
    public static final CategoryProperty valid = new CategoryProperty("valid");

    /**
     * Only valid is defined here, unlike JDM, which also has invalid and missing.
     */
    private static final CategoryProperty[] s_values = {valid};

    protected CategoryProperty(String name) {
        super(name);
    }

    public static CategoryProperty[] values() {
        return s_values.clone();
    }

    public static CategoryProperty valueOf(String name) throws JDMException {
        return (CategoryProperty)find(s_values, name);
    }
}
