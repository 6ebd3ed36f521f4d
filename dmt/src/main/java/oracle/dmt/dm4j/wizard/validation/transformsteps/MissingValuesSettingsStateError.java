/*
 * Holds the single error code for an invalid custom missing-value setting, as a
 * private-constructor singleton whose toString returns its name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class MissingValuesSettingsStateError extends StateErrorType {
    private final String name;

    public static final MissingValuesSettingsStateError MISSING_VALUES_INVALID_CUSTOM_VALUE =  
        new MissingValuesSettingsStateError("MISSING_VALUES_INVALID_CUSTOM_VALUE");

    private MissingValuesSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
