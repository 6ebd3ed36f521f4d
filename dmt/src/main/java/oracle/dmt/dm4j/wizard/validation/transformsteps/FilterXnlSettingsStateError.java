/*
 * Closed set of error codes for the Filter Xnl settings transform step, as seven StateErrorType
 * constants created at class load through the private constructor. Each label equals its field
 * name and is returned by toString.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class FilterXnlSettingsStateError extends StateErrorType {
    private final String name;
        
    private FilterXnlSettingsStateError(String name){
        this.name = name;
    }
    
    /*transform Step Filter Xnl Setting Settings Errors Start */
    public static final FilterXnlSettingsStateError SOURCE_TABLE_EMPTY =          new FilterXnlSettingsStateError("SOURCE_TABLE_EMPTY");
    public static final FilterXnlSettingsStateError SOURCE_TABLE_MUST_HAVE_MIN_CASES =     new FilterXnlSettingsStateError("SOURCE_TABLE_MUST_HAVE_MIN_CASES");
    /**
     * RANGE_VALIDATION, NUMBER_ONLY and REQUIRED_FIELD carry no common prefix, unlike the
     * SOURCE_TABLE and FILTER_XNL names around them. Code matching on printed text therefore can't
     * pick out this type's values by prefix.
     */
    public static final FilterXnlSettingsStateError RANGE_VALIDATION =          new FilterXnlSettingsStateError("RANGE_VALIDATION");
    public static final FilterXnlSettingsStateError NUMBER_ONLY =     new FilterXnlSettingsStateError("NUMBER_ONLY");
    public static final FilterXnlSettingsStateError FILTER_XNL_MIN_ATTRIBUTES =          new FilterXnlSettingsStateError("FILTER_XNL_MIN_ATTRIBUTES");
    public static final FilterXnlSettingsStateError REQUIRED_FIELD =     new FilterXnlSettingsStateError("REQUIRED_FIELD");
    public static final FilterXnlSettingsStateError FILTER_XNL_NO_CRITERIA =     new FilterXnlSettingsStateError("FILTER_XNL_NO_CRITERIA");
    
    
    /*transform Step Filter Xnl Setting Settings Errors End */
    
  
    @Override
    public String toString() {
      return name;
    }
}
