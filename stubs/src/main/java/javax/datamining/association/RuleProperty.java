// Stands in for the Java Data Mining API (JSR-73): the enumeration RuleProperty.
package javax.datamining.association;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class RuleProperty extends Enum {
    public static final RuleProperty confidence = new RuleProperty("confidence");
    public static final RuleProperty length = new RuleProperty("length");
    public static final RuleProperty support = new RuleProperty("support");

    private static final RuleProperty[] s_values = {confidence, length, support};

    protected RuleProperty(String name) {
        super(name);
    }

    public static RuleProperty[] values() {
        return s_values.clone();
    }

    public static RuleProperty valueOf(String name) throws JDMException {
        return (RuleProperty)find(s_values, name);
    }
}
