/*
 * Lists the error codes used when validating sample settings. They cover an empty or too-small
 * source table, required, integer, positive-integer and range checks on entered values, and an
 * exceeded sample size. Each is a singleton made by a private constructor, and toString returns
 * its name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class SampleSettingsStateError extends StateErrorType {
    private final String name;

    /**
     * Shares its name string with a StratifiedSettingsStateError constant, yet the two are
     * different objects of different classes.
     */
    public static final SampleSettingsStateError SOURCE_TABLE_EMPTY =  new SampleSettingsStateError("SOURCE_TABLE_EMPTY");
    public static final SampleSettingsStateError SOURCE_TABLE_MUST_HAVE_MIN_CASES =  new SampleSettingsStateError("SOURCE_TABLE_MUST_HAVE_MIN_CASES");
    public static final SampleSettingsStateError RANGE_VALIDATION =  new SampleSettingsStateError("RANGE_VALIDATION");
    public static final SampleSettingsStateError POSITIVE_INTEGER =  new SampleSettingsStateError("POSITIVE_INTEGER");
    public static final SampleSettingsStateError REQUIRED_FIELD =  new SampleSettingsStateError("REQUIRED_FIELD");
    public static final SampleSettingsStateError INTEGER_ONLY =  new SampleSettingsStateError("INTEGER_ONLY");
    public static final SampleSettingsStateError SAMPLE_SIZE_EXCEEDED =  new SampleSettingsStateError("SAMPLE_SIZE_EXCEEDED");

    private SampleSettingsStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
