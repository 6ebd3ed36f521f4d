/*
 * Holds a closed set of error values for applying a cost matrix, one constant here, each labelled
 * with a name string.
 */
package oracle.dmt.dm4j.activity.wizard.validation;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class ApplyCostMatrixStateError extends StateErrorType {

    private final String name;

    /**
     * The name string matches the field name, so toString prints TEST_METRIC_NOT_SELECTED.
     */
    public static final ApplyCostMatrixStateError TEST_METRIC_NOT_SELECTED =
        new ApplyCostMatrixStateError("TEST_METRIC_NOT_SELECTED");

    // /////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////

    private ApplyCostMatrixStateError(String error) {
        name = error;
    }

    /** Converts Apply Cost Matrix error type to String. */
    public String toString() {
        return name;
    }

}
