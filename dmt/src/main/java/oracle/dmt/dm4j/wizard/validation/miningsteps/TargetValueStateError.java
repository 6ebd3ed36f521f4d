/*
 * Closed set of error codes for the Target Value step, as StateErrorType constants created once at
 * class load. Each holds its own field name as a label that toString returns.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for Target Value Step
 */
public class TargetValueStateError extends StateErrorType {
    private final String name;
    
    /**
     * Private, so only the six constants below exist.
     */
    private TargetValueStateError(String name){
        this.name = name;
    }
    
    /*Target Value Errors Start */
    public static final TargetValueStateError WEIGHT_EMPTY =                new TargetValueStateError("WEIGHT_EMPTY");
    public static final TargetValueStateError WEIGHT_INVALID =              new TargetValueStateError("WEIGHT_INVALID");
    public static final TargetValueStateError TARGET_VALUE_EMPTY =          new TargetValueStateError("TARGET_VALUE_EMPTY");
    public static final TargetValueStateError TARGET_VALUE_NOT_IN_DATA =    new TargetValueStateError("TARGET_VALUE_NOT_IN_DATA");
    /**
     * Two distinct codes for prior-related failures, letting each condition be reported under its
     * own label.
     */
    public static final TargetValueStateError PRIORS_NOT_EQUAL_100 =        new TargetValueStateError("PRIORS_NOT_EQUAL_100");
    public static final TargetValueStateError PRIORS_HAS_ZERO_ENTRY =       new TargetValueStateError("PRIORS_HAS_ZERO_ENTRY");
    @Override
    public String toString() {
      return name;
    }
}
