/*
 * Holds two error codes for split settings, one for an invalid build percentage and one for an
 * invalid test percentage. Each is a private-constructor singleton whose toString returns its
 * name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class SplitSettingsStateError extends StateErrorType {
    private final String name;

    public static final SplitSettingsStateError SPLIT_BUILD_INVALID_PERCENTAGE =  new SplitSettingsStateError("SPLIT_BUILD_INVALID_PERCENTAGE");
    public static final SplitSettingsStateError SPLIT_TEST_INVALID_PERCENTAGE =  new SplitSettingsStateError("SPLIT_TEST_INVALID_PERCENTAGE");

    private SplitSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
