// Stands in for the Java Data Mining API (JSR-73): the enumeration RegressionApplyContent.
package javax.datamining.supervised.regression;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class RegressionApplyContent extends Enum {
    public static final RegressionApplyContent predictedValue = new RegressionApplyContent("predictedValue");

    private static final RegressionApplyContent[] s_values = {predictedValue};

    protected RegressionApplyContent(String name) {
        super(name);
    }

    public static RegressionApplyContent[] values() {
        return s_values.clone();
    }

    public static RegressionApplyContent valueOf(String name) throws JDMException {
        return (RegressionApplyContent)find(s_values, name);
    }
}
