/*
 * Closed set of error codes for the Discretize settings transform step, which also holds
 * outlier-related codes in the same type. Each constant is created once when the class loads,
 * through the private constructor, with a label equal to its field name, and toString returns that
 * label. The constants fall into a DISCRETIZE group and an OUTLIER group, split by a blank line
 * below. Both groups share this one type, so callers handle them alike.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class DiscretizeSettingsStateError extends StateErrorType {
    /**
     * Set once in the constructor and never changed, so a constant's printed form stays fixed.
     */
    private final String name;
        
    private DiscretizeSettingsStateError(String name){
        this.name = name;
    }
    
    /*transform Step Discretize Setting Settings Errors Start */
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_TAIL_PERCENTAGE =          new DiscretizeSettingsStateError("DISCRETIZE_INVALID_TAIL_PERCENTAGE");
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_BIN_NUMBER =     new DiscretizeSettingsStateError("DISCRETIZE_INVALID_BIN_NUMBER");
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER =     new DiscretizeSettingsStateError("DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER");    
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_BIN_BOUNDARIES =     new DiscretizeSettingsStateError("DISCRETIZE_INVALID_BIN_BOUNDARIES");
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_SAMPLING_PERCENTAGE =     new DiscretizeSettingsStateError("DISCRETIZE_INVALID_SAMPLING_PERCENTAGE");
    public static final DiscretizeSettingsStateError DISCRETIZE_EMPTY_BIN_BOUNDARIES =     new DiscretizeSettingsStateError("DISCRETIZE_EMPTY_BIN_BOUNDARIES");
    public static final DiscretizeSettingsStateError DISCRETIZE_INVALID_BIN_CATEGORY =     new DiscretizeSettingsStateError("DISCRETIZE_INVALID_BIN_CATEGORY");
    public static final DiscretizeSettingsStateError DISCRETIZE_EMPTY_BIN_VALUE =     new DiscretizeSettingsStateError("DISCRETIZE_EMPTY_BIN_VALUE");
    /**
     * Starts with DISCRETIZATION rather than DISCRETIZE, so code that groups these labels by
     * prefix must allow for both spellings.
     */
    public static final DiscretizeSettingsStateError DISCRETIZATION_CATEGORICAL_EXISTING_CATEGORY =     new DiscretizeSettingsStateError("DISCRETIZATION_CATEGORICAL_EXISTING_CATEGORY");
    
    /**
     * Outlier codes, kept in this type. Several come in pairs where an _EXCEPTION name sits beside
     * a plain invalid name for the same setting: the tail percentage, the tail value and the sigma
     * multiple.
     */
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_LOWER_TAIL_PERCENTAGE =     new DiscretizeSettingsStateError("OUTLIER_INVALID_LOWER_TAIL_PERCENTAGE");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_UPPER_TAIL_PERCENTAGE =     new DiscretizeSettingsStateError("OUTLIER_INVALID_UPPER_TAIL_PERCENTAGE");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_LOWER_UPPER_TAIL_PERCENTAGE =     new DiscretizeSettingsStateError("OUTLIER_INVALID_LOWER_UPPER_TAIL_PERCENTAGE");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_TAIL_PERCENTAGE_EXCEPTION =     new DiscretizeSettingsStateError("OUTLIER_INVALID_TAIL_PERCENTAGE_EXCEPTION");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_LOWER_UPPER_TAIL_VALUE =     new DiscretizeSettingsStateError("OUTLIER_INVALID_LOWER_UPPER_TAIL_VALUE");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_TAIL_VALUE_EXCEPTION =     new DiscretizeSettingsStateError("OUTLIER_INVALID_TAIL_VALUE_EXCEPTION");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE =     new DiscretizeSettingsStateError("OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE");
    public static final DiscretizeSettingsStateError OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE_EXCEPTION =     new DiscretizeSettingsStateError("OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE_EXCEPTION");
    
    /*transform Step Discretize Setting Settings Errors End */
  
    @Override
    public String toString() {
      // Returns the label, e.g. "OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE".
      return name;
    }
}
