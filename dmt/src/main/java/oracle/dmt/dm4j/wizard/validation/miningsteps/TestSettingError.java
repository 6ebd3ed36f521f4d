/*
 * Closed set of error codes for the Test Settings step, built as StateErrorType constants created
 * once when the class loads. The private constructor keeps the five constants below as the only
 * instances.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for Test Settings Step
 */
public class TestSettingError extends StateErrorType {
    private final String name;
    
    private TestSettingError(String name){
        this.name = name;
    }
    
    /*Test Settings Errors Start */
    public static final TestSettingError CVT_MFS_NAME_EMPTY =                           new TestSettingError("CVT_MFS_NAME_EMPTY");
    public static final TestSettingError CVT_MFS_NAME_EXCEEDS_MAXIMUM_LENGTH =          new TestSettingError("CVT_MFS_NAME_EXCEEDS_MAXIMUM_LENGTH");
    /**
     * CHOOSEN is spelled the same way in the label string, so any code matching on the printed
     * text must use that spelling.
     */
    public static final TestSettingError CVT_NO_TEST_OPTION_CHOOSEN =                   new TestSettingError("CVT_NO_TEST_OPTION_CHOOSEN");
    public static final TestSettingError CVT_ABN_MODEL_NOT_ALLOWED =                    new TestSettingError("CVT_ABN_MODEL_NOT_ALLOWED");
    public static final TestSettingError CVT_MFS_NAME_DUPLICATE =                       new TestSettingError("CVT_MFS_NAME_DUPLICATE");
    /* Test Settings Errors End */
    @Override
    public String toString() {
      return name;
    }
}
