/*
 * Holds a closed set of error values for a build activity name; its one constant marks the case
 * where that name is empty.
 */
package oracle.dmt.dm4j.activity.wizard.validation;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class BuildActivityNameStateError extends StateErrorType {

    private final String name;

    /**
     * Instances are only created inside this class, so callers can compare them by identity.
     */
    public static final BuildActivityNameStateError BUILD_ACTIVITY_NAME_EMPTY =
        new BuildActivityNameStateError("BUILD_ACTIVITY_NAME_EMPTY");

    // /////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////

    private BuildActivityNameStateError(String error) {
        name = error;
    }

    /** Converts Build Activity name error type to String. */
    public String toString() {
        return name;
    }

}
