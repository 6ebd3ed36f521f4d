/*
 * Closed set of error codes for the 2D filter transform step: an empty-expression code and an
 * invalid-expression code, both StateErrorType constants labelled with their own field names.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class Filter2DSettingsStateError extends StateErrorType {
    private final String name;
        
    private Filter2DSettingsStateError(String name){
        this.name = name;
    }
    
    /*transform Step 2D Setting Settings Errors Start */
    public static final Filter2DSettingsStateError FILTER_2D_EMPTY_EXPRESSION =          new Filter2DSettingsStateError("FILTER_2D_EMPTY_EXPRESSION");
    public static final Filter2DSettingsStateError FILTER_2D_INVALID_EXPRESSION =     new Filter2DSettingsStateError("FILTER_2D_INVALID_EXPRESSION");
    
    /*transform Step 2D Setting Settings Errors End */
    
  
    @Override
    public String toString() {
      // Returns that label, e.g. "FILTER_2D_INVALID_EXPRESSION".
      return name;
    }
}
