/*
 * Holds a closed set of warning values for applying a cost matrix; since the constructor is
 * private, only the constants declared here can exist.
 */
package oracle.dmt.dm4j.activity.wizard.validation;

import oracle.dmt.dm4j.wizard.validation.StateWarningType;

public class ApplyCostMatrixStateWarning extends StateWarningType {

    private final String name;

    public static final ApplyCostMatrixStateWarning TEST_METRIC_NOT_COMPLETED =
        new ApplyCostMatrixStateWarning("TEST_METRIC_NOT_COMPLETED");

    // ///////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////

    private ApplyCostMatrixStateWarning(String warning) {
        name = warning;
    }

    /** Converts Apply Cost Matrix warning type to String. */
    public String toString() {
        // Returns the label passed at construction, for example TEST_METRIC_NOT_COMPLETED.
        return name;
    }

}
