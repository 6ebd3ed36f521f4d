// Stands in for the Java Data Mining API (JSR-73): the enumeration ComparisonOperator.
package javax.datamining;

public class ComparisonOperator extends Enum {
    public static final ComparisonOperator in = new ComparisonOperator("in");
    public static final ComparisonOperator lessOrEqual = new ComparisonOperator("lessOrEqual");

    private static final ComparisonOperator[] s_values = {in, lessOrEqual};

    protected ComparisonOperator(String name) {
        super(name);
    }

    public static ComparisonOperator[] values() {
        return s_values.clone();
    }

    public static ComparisonOperator valueOf(String name) throws JDMException {
        return (ComparisonOperator)find(s_values, name);
    }
}
