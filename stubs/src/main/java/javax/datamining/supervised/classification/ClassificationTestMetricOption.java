// Stands in for the Java Data Mining API (JSR-73): the enumeration ClassificationTestMetricOption.
package javax.datamining.supervised.classification;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class ClassificationTestMetricOption extends Enum {
    public static final ClassificationTestMetricOption confusionMatrix = new ClassificationTestMetricOption("confusionMatrix");
    public static final ClassificationTestMetricOption lift = new ClassificationTestMetricOption("lift");
    public static final ClassificationTestMetricOption receiverOperatingCharacteristics = new ClassificationTestMetricOption("receiverOperatingCharacteristics");

    private static final ClassificationTestMetricOption[] s_values = {confusionMatrix, lift, receiverOperatingCharacteristics};

    protected ClassificationTestMetricOption(String name) {
        super(name);
    }

    public static ClassificationTestMetricOption[] values() {
        return s_values.clone();
    }

    public static ClassificationTestMetricOption valueOf(String name) throws JDMException {
        return (ClassificationTestMetricOption)find(s_values, name);
    }
}
