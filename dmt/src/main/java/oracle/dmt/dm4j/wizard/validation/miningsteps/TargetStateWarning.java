/*
 * Closed set of warning codes for the Target step, built on StateWarningType rather than
 * StateErrorType, so these values sit apart from TargetStateError's. Each of the four constants
 * carries its field name as the label toString returns.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateWarningType;

/**
 * Warnings for Target Step
 */
public class TargetStateWarning extends StateWarningType {
    private final String name;
    
    /**
     * Private, limiting instances to the four constants below.
     */
    private TargetStateWarning(String name){
        this.name = name;
    }
    
    public static final TargetStateWarning TARGET_DISTINCT_COUNT_HIGH =    new TargetStateWarning("TARGET_DISTINCT_COUNT_HIGH");
    public static final TargetStateWarning TARGET_IS_UNIQUE =              new TargetStateWarning("TARGET_IS_UNIQUE");
    public static final TargetStateWarning TARGET_IS_FLOAT =               new TargetStateWarning("TARGET_IS_FLOAT");
    public static final TargetStateWarning TARGET_CONTAINS_NULLS =         new TargetStateWarning("TARGET_CONTAINS_NULLS");
    
    @Override
    public String toString() {
      return name;
    }
}
