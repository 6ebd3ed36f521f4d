// Stands in for the Java Data Mining API (JSR-73): the enumeration ExecutionState.
package javax.datamining;

/**
 * Five single-instance execution states; values() copies their array, valueOf matches a name
 * exactly.
 */
public class ExecutionState extends Enum {
    public static final ExecutionState success = new ExecutionState("success");
    public static final ExecutionState submitted = new ExecutionState("submitted");
    public static final ExecutionState executing = new ExecutionState("executing");
    public static final ExecutionState error = new ExecutionState("error");
    public static final ExecutionState terminated = new ExecutionState("terminated");

    private static final ExecutionState[] s_values = {success, submitted, executing, error, terminated};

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
