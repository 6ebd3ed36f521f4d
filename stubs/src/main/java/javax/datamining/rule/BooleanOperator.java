// Stands in for the Java Data Mining API (JSR-73): the enumeration BooleanOperator.
package javax.datamining.rule;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class BooleanOperator extends Enum {
    /**
     * Only and is defined here, while JDM also defines or and not.
     */
    public static final BooleanOperator and = new BooleanOperator("and");

    private static final BooleanOperator[] s_values = {and};

    protected BooleanOperator(String name) {
        super(name);
    }

    public static BooleanOperator[] values() {
        return s_values.clone();
    }

    public static BooleanOperator valueOf(String name) throws JDMException {
        return (BooleanOperator)find(s_values, name);
    }
}
