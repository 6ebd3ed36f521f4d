// Stands in for the Java Data Mining API (JSR-73): the enumeration AttributeType.
package javax.datamining.data;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class AttributeType extends Enum {
    public static final AttributeType categorical = new AttributeType("categorical");
    public static final AttributeType notSpecified = new AttributeType("notSpecified");
    public static final AttributeType numerical = new AttributeType("numerical");
    public static final AttributeType ordinal = new AttributeType("ordinal");

    private static final AttributeType[] s_values = {categorical, notSpecified, numerical, ordinal};

    protected AttributeType(String name) {
        super(name);
    }

    public static AttributeType[] values() {
        return s_values.clone();
    }

    public static AttributeType valueOf(String name) throws JDMException {
        return (AttributeType)find(s_values, name);
    }
}
