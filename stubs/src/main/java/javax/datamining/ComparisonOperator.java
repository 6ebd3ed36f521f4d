// Stands in for the Java Data Mining API (JSR-73): the enumeration ComparisonOperator.
package javax.datamining;

/**
 * Eight single-instance comparison constants; values() copies their array, valueOf matches a name
 * exactly.
 */
public class ComparisonOperator extends Enum {
    public static final ComparisonOperator in = new ComparisonOperator("in");
    public static final ComparisonOperator lessOrEqual = new ComparisonOperator("lessOrEqual");
    public static final ComparisonOperator equal = new ComparisonOperator("equal");
    public static final ComparisonOperator notEqual = new ComparisonOperator("notEqual");
    public static final ComparisonOperator greater = new ComparisonOperator("greater");
    public static final ComparisonOperator greaterOrEqual = new ComparisonOperator("greaterOrEqual");
    public static final ComparisonOperator less = new ComparisonOperator("less");
    public static final ComparisonOperator notIn = new ComparisonOperator("notIn");

    private static final ComparisonOperator[] s_values = {in, lessOrEqual, equal, notEqual, greater, greaterOrEqual, less, notIn};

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
