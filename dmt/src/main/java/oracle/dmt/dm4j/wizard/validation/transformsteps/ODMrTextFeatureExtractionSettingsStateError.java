/*
 * Supplies the error codes for the text feature-extraction settings, covering three fields: terms,
 * features and memory size. Each field has one code for an empty value and one for an invalid
 * value. The private constructor limits instances to these constants, and toString returns the
 * name each was built with.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class ODMrTextFeatureExtractionSettingsStateError extends StateErrorType {
    private final String name;

    /**
     * The EMPTY codes come first, then the INVALID codes, in the same order of terms, features and
     * memory size.
     */
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_EMPTY_TERMS =  
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_EMPTY_TERMS");
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_EMPTY_FEATURES =  
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_EMPTY_FEATURES");
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_EMPTY_MEMORY_SIZE =
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_EMPTY_MEMORY_SIZE");
    /**
     * Kept distinct from the empty codes, so a blank field and a filled-in but invalid field yield
     * different constants.
     */
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_INVALID_TERMS =  
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_INVALID_TERMS");
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_INVALID_FEATURES =  
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_INVALID_FEATURES");
    public static final ODMrTextFeatureExtractionSettingsStateError ODMR_TEXT_SETTINGS_INVALID_MEMORY_SIZE =
        new ODMrTextFeatureExtractionSettingsStateError("ODMR_TEXT_SETTINGS_INVALID_MEMORY_SIZE");

    private ODMrTextFeatureExtractionSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
