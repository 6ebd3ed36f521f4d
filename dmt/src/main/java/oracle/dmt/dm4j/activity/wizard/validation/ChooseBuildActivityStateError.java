/*
 * Holds a closed set of error values for choosing a build activity source: an empty selection, or
 * a selection with no model. The private constructor keeps these two as the only instances.
 */
package oracle.dmt.dm4j.activity.wizard.validation;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class ChooseBuildActivityStateError extends StateErrorType {

    private final String name;

    public static final ChooseBuildActivityStateError SOURCE_SELECTION_EMPTY =
        new ChooseBuildActivityStateError("SOURCE_SELECTION_EMPTY");

    public static final ChooseBuildActivityStateError SOURCE_NO_MODEL_EXISTS =
            new ChooseBuildActivityStateError("SOURCE_NO_MODEL_EXISTS");


    // ///////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////

    private ChooseBuildActivityStateError(String error) {
        // The stored name is what toString returns, unchanged.
        name = error;
    }

    /** Converts Choose Build Activity error type to String. */
    public String toString() {
        return name;
    }
}
