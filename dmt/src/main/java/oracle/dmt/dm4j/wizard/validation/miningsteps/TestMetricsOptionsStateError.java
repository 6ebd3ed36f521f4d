/*
 * Closed set of error codes for the Test Metrics Options step. The three StateErrorType constants
 * are the only instances, each labelled with its own field name.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for Test Metrics Options Step
 */
public class TestMetricsOptionsStateError extends StateErrorType {
    private final String name;
    
    private TestMetricsOptionsStateError(String name){
        this.name = name;
    }
    
    public static final TestMetricsOptionsStateError TM_NUM_LIFT_QUANTILE_EMPTY =                new TestMetricsOptionsStateError("TM_NUM_LIFT_QUANTILE_EMPTY");
    public static final TestMetricsOptionsStateError TM_NUM_LIFT_QUANTILE_INVALID =              new TestMetricsOptionsStateError("TM_NUM_LIFT_QUANTILE_INVALID");
    public static final TestMetricsOptionsStateError TM_NUM_NO_OPTION_SELECTED =     new TestMetricsOptionsStateError("TM_NUM_NO_OPTION_SELECTED");
    
    @Override
    public String toString() {
      // Returns that label, e.g. "TM_NUM_NO_OPTION_SELECTED", so printed errors match the constant
      // names.
      return name;
    }
}
