// Stands in for the Java Data Mining API (JSR-73): the enumeration PhysicalAttributeRole.
package javax.datamining.data;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class PhysicalAttributeRole extends Enum {
    public static final PhysicalAttributeRole caseId = new PhysicalAttributeRole("caseId");

    private static final PhysicalAttributeRole[] s_values = {caseId};

    protected PhysicalAttributeRole(String name) {
        super(name);
    }

    public static PhysicalAttributeRole[] values() {
        return s_values.clone();
    }

    public static PhysicalAttributeRole valueOf(String name) throws JDMException {
        return (PhysicalAttributeRole)find(s_values, name);
    }
}
