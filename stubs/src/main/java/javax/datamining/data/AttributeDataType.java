// Stands in for the Java Data Mining API (JSR-73): the enumeration AttributeDataType.
package javax.datamining.data;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class AttributeDataType extends Enum {
    public static final AttributeDataType doubleType = new AttributeDataType("doubleType");
    public static final AttributeDataType integerType = new AttributeDataType("integerType");
    public static final AttributeDataType stringType = new AttributeDataType("stringType");

    private static final AttributeDataType[] s_values = {doubleType, integerType, stringType};

    protected AttributeDataType(String name) {
        super(name);
    }

    public static AttributeDataType[] values() {
        return s_values.clone();
    }

    public static AttributeDataType valueOf(String name) throws JDMException {
        return (AttributeDataType)find(s_values, name);
    }
}
