/*
 * Holds a closed set of error values for related sources; its one constant reports that no related
 * tables are defined.
 */
package oracle.dmt.dm4j.activity.wizard.validation;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class RelatedSourceStateError extends StateErrorType {

    private final String name;

    public static final RelatedSourceStateError RELATED_TABLES_NOT_DEFINED =
        new RelatedSourceStateError("RELATED_TABLES_NOT_DEFINED");

    // /////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////

    private RelatedSourceStateError(String error) {
        // Keeps the label for toString, for example RELATED_TABLES_NOT_DEFINED.
        name = error;
    }

    /** Converts Related Source error type to String. */
    public String toString() {
        return name;
    }

}
