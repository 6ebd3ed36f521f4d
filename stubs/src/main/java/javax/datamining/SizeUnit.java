// Stands in for the Java Data Mining API (JSR-73): the enumeration SizeUnit.
package javax.datamining;

public class SizeUnit extends Enum {
    public static final SizeUnit count = new SizeUnit("count");
    public static final SizeUnit percentage = new SizeUnit("percentage");

    private static final SizeUnit[] s_values = {count, percentage};

    protected SizeUnit(String name) {
        super(name);
    }

    public static SizeUnit[] values() {
        return s_values.clone();
    }

    public static SizeUnit valueOf(String name) throws JDMException {
        return (SizeUnit)find(s_values, name);
    }
}
