// Stands in for the Java Data Mining API (JSR-73): the enumeration SortOrder.
package javax.datamining;

public class SortOrder extends Enum {
    public static final SortOrder ascending = new SortOrder("ascending");
    public static final SortOrder descending = new SortOrder("descending");

    private static final SortOrder[] s_values = {ascending, descending};

    protected SortOrder(String name) {
        super(name);
    }

    public static SortOrder[] values() {
        return s_values.clone();
    }

    public static SortOrder valueOf(String name) throws JDMException {
        return (SortOrder)find(s_values, name);
    }
}
