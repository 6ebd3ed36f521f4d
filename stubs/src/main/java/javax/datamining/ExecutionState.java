// Stands in for the Java Data Mining API (JSR-73): the enumeration ExecutionState.
package javax.datamining;

public class ExecutionState extends Enum {
    public static final ExecutionState success = new ExecutionState("success");

    private static final ExecutionState[] s_values = {success};

    protected ExecutionState(String name) {
        super(name);
    }

    public static ExecutionState[] values() {
        return s_values.clone();
    }

    public static ExecutionState valueOf(String name) throws JDMException {
        return (ExecutionState)find(s_values, name);
    }
}
