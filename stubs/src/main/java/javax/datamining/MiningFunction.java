// Stands in for the Java Data Mining API (JSR-73): the enumeration MiningFunction.
package javax.datamining;

public class MiningFunction extends Enum {
    public static final MiningFunction association = new MiningFunction("association");
    public static final MiningFunction attributeImportance = new MiningFunction("attributeImportance");
    public static final MiningFunction classification = new MiningFunction("classification");
    public static final MiningFunction clustering = new MiningFunction("clustering");
    public static final MiningFunction regression = new MiningFunction("regression");

    private static final MiningFunction[] s_values = {association, attributeImportance, classification, clustering, regression};

    protected MiningFunction(String name) {
        super(name);
    }

    public static MiningFunction[] values() {
        return s_values.clone();
    }

    public static MiningFunction valueOf(String name) throws JDMException {
        return (MiningFunction)find(s_values, name);
    }
}
