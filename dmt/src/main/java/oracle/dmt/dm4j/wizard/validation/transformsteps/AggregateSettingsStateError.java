/*
 * Closed set of error codes for the Aggregate settings transform step: two StateErrorType
 * constants, each labelled with its own field name, which toString returns.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class AggregateSettingsStateError extends StateErrorType {
    private final String name;
        
    /**
     * Private, so these two constants are the only instances.
     */
    private AggregateSettingsStateError(String name){
        this.name = name;
    }
    
    /*transform Step Aggregate Setting Settings Errors Start */
    public static final AggregateSettingsStateError AGGREGATE_NO_ENTRY =          new AggregateSettingsStateError("AGGREGATE_NO_ENTRY");
    public static final AggregateSettingsStateError FUNCTION_NAME_DUPLICATE =     new AggregateSettingsStateError("FUNCTION_NAME_DUPLICATE");
    
    /*transform Step Aggregate Setting Settings Errors End */
    
  
    @Override
    public String toString() {
      return name;
    }
}
