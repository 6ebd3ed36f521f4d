package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the compute field settings of a transform step; the constants are the only
 * instances.
 */
public class ComputeFieldSettingsStateError extends StateErrorType {
    private final String name;
        
    /**
     * Private so the two constants below are the only instances.
     */
    private ComputeFieldSettingsStateError(String name){
        this.name = name;
    }
    
    /*transform Step Compute Field Setting Settings Errors Start */
    public static final ComputeFieldSettingsStateError COMPUTE_FIELD_NO_EXPRESSION =          new ComputeFieldSettingsStateError("COMPUTE_FIELD_NO_EXPRESSION");
    /**
     * Separate from COMPUTE_FIELD_NO_EXPRESSION, so an empty and a rejected expression report
     * different errors.
     */
    public static final ComputeFieldSettingsStateError COMPUTE_FIELD_INVALID_EXPRESSION =     new ComputeFieldSettingsStateError("COMPUTE_FIELD_INVALID_EXPRESSION");
    
    /*transform Step Compute Field Setting Settings Errors End */
    
  
    @Override
    public String toString() {
      return name;
    }
}
