/*
 * Defines the error codes for stratified sample settings, repeating the names used for sample
 * settings and adding one for a sample sum above 100. These are instances of their own class, so a
 * StratifiedSettingsStateError is never the same object as the SampleSettingsStateError of the
 * same name. The private constructor keeps the constants as the only instances, and toString
 * returns each name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class StratifiedSettingsStateError extends StateErrorType {
    private final String name;

    public static final StratifiedSettingsStateError SOURCE_TABLE_EMPTY =  new StratifiedSettingsStateError("SOURCE_TABLE_EMPTY");
    public static final StratifiedSettingsStateError SOURCE_TABLE_MUST_HAVE_MIN_CASES =  new StratifiedSettingsStateError("SOURCE_TABLE_MUST_HAVE_MIN_CASES");
    public static final StratifiedSettingsStateError REQUIRED_FIELD =  new StratifiedSettingsStateError("REQUIRED_FIELD");
    public static final StratifiedSettingsStateError INTEGER_ONLY =  new StratifiedSettingsStateError("INTEGER_ONLY");
    public static final StratifiedSettingsStateError RANGE_VALIDATION =  new StratifiedSettingsStateError("RANGE_VALIDATION");
    public static final StratifiedSettingsStateError POSITIVE_INTEGER =  new StratifiedSettingsStateError("POSITIVE_INTEGER");
    /**
     * The only code here with no counterpart in SampleSettingsStateError.
     */
    public static final StratifiedSettingsStateError SAMPLE_SUM_EXCEEDED_100 =  new StratifiedSettingsStateError("SAMPLE_SUM_EXCEEDED_100");
    public static final StratifiedSettingsStateError SAMPLE_SIZE_EXCEEDED =  new StratifiedSettingsStateError("SAMPLE_SIZE_EXCEEDED");

    private StratifiedSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
