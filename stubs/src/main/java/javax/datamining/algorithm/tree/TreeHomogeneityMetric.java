// Stands in for the Java Data Mining API (JSR-73): the enumeration TreeHomogeneityMetric.
package javax.datamining.algorithm.tree;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class TreeHomogeneityMetric extends Enum {
    public static final TreeHomogeneityMetric entropy = new TreeHomogeneityMetric("entropy");
    public static final TreeHomogeneityMetric gini = new TreeHomogeneityMetric("gini");

    private static final TreeHomogeneityMetric[] s_values = {entropy, gini};

    protected TreeHomogeneityMetric(String name) {
        super(name);
    }

    public static TreeHomogeneityMetric[] values() {
        return s_values.clone();
    }

    public static TreeHomogeneityMetric valueOf(String name) throws JDMException {
        return (TreeHomogeneityMetric)find(s_values, name);
    }
}
