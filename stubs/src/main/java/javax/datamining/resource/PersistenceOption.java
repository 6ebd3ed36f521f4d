// Stands in for the Java Data Mining API (JSR-73): the enumeration PersistenceOption.
package javax.datamining.resource;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class PersistenceOption extends Enum {
    private static final PersistenceOption[] s_values = {};

    protected PersistenceOption(String name) {
        super(name);
    }

    public static PersistenceOption[] values() {
        return s_values.clone();
    }

    public static PersistenceOption valueOf(String name) throws JDMException {
        return (PersistenceOption)find(s_values, name);
    }
}
