// Stands in for the Java Data Mining API (JSR-73): the enumeration MiningTask.
package javax.datamining;

public class MiningTask extends Enum {
    /**
     * Empty here, so valueOf always throws; the JDM class defines task constants.
     */
    private static final MiningTask[] s_values = {};

    protected MiningTask(String name) {
        super(name);
    }

    public static MiningTask[] values() {
        return s_values.clone();
    }

    public static MiningTask valueOf(String name) throws JDMException {
        return (MiningTask)find(s_values, name);
    }
}
