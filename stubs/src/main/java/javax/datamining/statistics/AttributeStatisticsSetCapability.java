// Stands in for the Java Data Mining API (JSR-73): the enumeration AttributeStatisticsSetCapability.
package javax.datamining.statistics;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class AttributeStatisticsSetCapability extends Enum {
    private static final AttributeStatisticsSetCapability[] s_values = {};

    protected AttributeStatisticsSetCapability(String name) {
        super(name);
    }

    public static AttributeStatisticsSetCapability[] values() {
        return s_values.clone();
    }

    public static AttributeStatisticsSetCapability valueOf(String name) throws JDMException {
        return (AttributeStatisticsSetCapability)find(s_values, name);
    }
}
