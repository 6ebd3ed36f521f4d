package oracle.dmt.dm4j.wizard.validation.commonsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * General errors of the wizards and of the activity steps that run them. The name of a constant is the key of its message.
 */
public class GeneralError extends StateErrorType {
    private final String name;

    /**
     * Private, so ABNORMAL_FAILURE is the only general error.
     */
    private GeneralError(String name){
        this.name = name;
    }

    /**
     * The string must equal a message key.
     */
    public static final GeneralError ABNORMAL_FAILURE = new GeneralError("ABNORMAL_FAILURE");

    @Override
    public String toString() {
      return name;
    }
}
