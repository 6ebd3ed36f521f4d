// Stands in for the Java Data Mining API (JSR-73): the enumeration NamedObject.
package javax.datamining;

public class NamedObject extends Enum {
    public static final NamedObject applySettings = new NamedObject("applySettings");
    public static final NamedObject buildSettings = new NamedObject("buildSettings");
    public static final NamedObject costMatrix = new NamedObject("costMatrix");
    public static final NamedObject model = new NamedObject("model");
    public static final NamedObject physicalDataSet = new NamedObject("physicalDataSet");
    public static final NamedObject task = new NamedObject("task");
    public static final NamedObject testMetrics = new NamedObject("testMetrics");

    private static final NamedObject[] s_values = {applySettings, buildSettings, costMatrix, model, physicalDataSet, task, testMetrics};

    protected NamedObject(String name) {
        super(name);
    }

    public static NamedObject[] values() {
        return s_values.clone();
    }

    public static NamedObject valueOf(String name) throws JDMException {
        return (NamedObject)find(s_values, name);
    }
}
