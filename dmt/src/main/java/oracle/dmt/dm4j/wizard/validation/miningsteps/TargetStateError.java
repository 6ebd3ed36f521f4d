/*
 * Closed set of error codes for the Target step. Each is a StateErrorType constant created once at
 * class load and named with a string matching its field name, which toString returns.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for Target Step
 */
public class TargetStateError extends StateErrorType {
    private final String name;
    
    /**
     * Private, so the six constants below are the only instances.
     */
    private TargetStateError(String name){
        this.name = name;
    }
    
    /*Target Errors Start */
    public static final TargetStateError TARGET_EMPTY =                new TargetStateError("TARGET_EMPTY");
    public static final TargetStateError TARGET_INVALID_DATATYPE =     new TargetStateError("TARGET_INVALID_DATATYPE");
    /**
     * Kept apart from TARGET_INVALID_DATATYPE, so a data type problem with a regression target is
     * reported under its own label.
     */
    public static final TargetStateError TARGET_REGRESSION_INVALID_DATATYPE =     new TargetStateError("TARGET_REGRESSION_INVALID_DATATYPE");
    public static final TargetStateError TARGET_LESS_THAN_2_VALUES =   new TargetStateError("TARGET_LESS_THAN_2_VALUES");
    public static final TargetStateError TARGET_ALL_NULLS =            new TargetStateError("TARGET_ALL_NULLS");
    public static final TargetStateError TARGET_IS_QUOTED_NAME =       new TargetStateError("TARGET_IS_QUOTED_NAME");
    /*Target Errors End */  
    
    @Override
    public String toString() {
      // Yields the stored label, such as "TARGET_ALL_NULLS".
      return name;
    }
}
