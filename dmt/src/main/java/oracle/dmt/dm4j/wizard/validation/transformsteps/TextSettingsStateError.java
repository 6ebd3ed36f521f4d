/*
 * Defines two text-settings error codes, one for no attribute selected and one for a nested
 * setting already present. The private constructor keeps these constants as the only instances,
 * and toString returns each one's name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class TextSettingsStateError extends StateErrorType {
    private final String name;

    public static final TextSettingsStateError TEXT_SETTINGS_NO_ATTRIBUTE_SELECTED =  
        new TextSettingsStateError("TEXT_SETTINGS_NO_ATTRIBUTE_SELECTED");
    public static final TextSettingsStateError TEXT_SETTINGS_NESTED_ALREADY_PRESENT =  
        new TextSettingsStateError("TEXT_SETTINGS_NESTED_ALREADY_PRESENT");
   
    private TextSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
