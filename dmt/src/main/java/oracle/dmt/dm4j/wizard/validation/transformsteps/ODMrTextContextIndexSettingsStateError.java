/*
 * Provides the error codes for the text context-index settings: three for a missing language,
 * format or charset column, and one for when an existing index cannot be used. The private
 * constructor means these constants are the only instances, and each toString yields the
 * constant's name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class ODMrTextContextIndexSettingsStateError extends StateErrorType {
    private final String name;

    /**
     * The three missing-column codes are separate constants, so a check can report each absent
     * column on its own.
     */
    public static final ODMrTextContextIndexSettingsStateError ODMR_TEXT_SETTINGS_NO_LANGUAGE_COLUMN =  
        new ODMrTextContextIndexSettingsStateError("ODMR_TEXT_SETTINGS_NO_LANGUAGE_COLUMN");
    public static final ODMrTextContextIndexSettingsStateError ODMR_TEXT_SETTINGS_NO_FORMAT_COLUMN =  
        new ODMrTextContextIndexSettingsStateError("ODMR_TEXT_SETTINGS_NO_FORMAT_COLUMN");
    public static final ODMrTextContextIndexSettingsStateError ODMR_TEXT_SETTINGS_NO_CHARSET_COLUMN =  
        new ODMrTextContextIndexSettingsStateError("ODMR_TEXT_SETTINGS_NO_CHARSET_COLUMN");
    public static final ODMrTextContextIndexSettingsStateError ODMR_TEXT_SETTINGS_CANNOT_USE_EXISITING_INDEX =  
        new ODMrTextContextIndexSettingsStateError("ODMR_TEXT_SETTINGS_CANNOT_USE_EXISITING_INDEX");

    private ODMrTextContextIndexSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
