/*
 * Defines the validation error codes for the finish step. Each code is a singleton instance of a
 * StateErrorType subclass, built once when the class is initialized. Because the constructor is
 * private, the constants declared here are the only instances that can exist, so code can compare
 * them by reference. Each constant's toString returns the same text as its field name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class FinishStateError extends StateErrorType {
    /**
     * Set once by the constructor and never changed. It is the only per-instance state and is what
     * toString returns.
     */
    private final String name;

    /**
     * These are plain static fields, not Java enum values, so they carry no ordinal and no
     * values() method lists them. Adding a code means adding a field here.
     */
    public static final FinishStateError PACKAGE_NAME_EMPTY =  new FinishStateError("PACKAGE_NAME_EMPTY");
    public static final FinishStateError PACKAGE_NAME_GREATER_30BYTES =  new FinishStateError("PACKAGE_NAME_GREATER_30BYTES");
    public static final FinishStateError PACKAGE_NAME_CONTAINS_DOUBLE_QUOTES =  new FinishStateError("PACKAGE_NAME_CONTAINS_DOUBLE_QUOTES");
    public static final FinishStateError PACKAGE_NAME_CONTAINS_SINGLE_QUOTES =  new FinishStateError("PACKAGE_NAME_CONTAINS_SINGLE_QUOTES");
    public static final FinishStateError INVALID_NON_QUOTED_PACKAGE_NAME =  new FinishStateError("INVALID_NON_QUOTED_PACKAGE_NAME");
    public static final FinishStateError PACKAGE_NAME_EQUALS_ROWID =  new FinishStateError("PACKAGE_NAME_EQUALS_ROWID");
    public static final FinishStateError PACKAGE_BUILD_TABLE_NAME_GREATER_30BYTES =  new FinishStateError("PACKAGE_BUILD_TABLE_NAME_GREATER_30BYTES");
    public static final FinishStateError PACKAGE_NAME_EXCEEDS_MAXIMUM_LENGTH =  new FinishStateError("PACKAGE_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final FinishStateError PACKAGE_NAME_DUPLICATE =  new FinishStateError("PACKAGE_NAME_DUPLICATE");
    public static final FinishStateError PACKAGE_NAME_CONFLICTS_WITH_OUTPUT =  new FinishStateError("PACKAGE_NAME_CONFLICTS_WITH_OUTPUT");   
    /**
     * The index-name codes follow the package-name ones, except that the byte limit in the name is
     * 25 rather than 30. There are also no index counterparts to the invalid-non-quoted and
     * conflicts-with-output package codes.
     */
    public static final FinishStateError INDEX_NAME_EMPTY =  new FinishStateError("INDEX_NAME_EMPTY");
    public static final FinishStateError INDEX_NAME_GREATER_25BYTES =  new FinishStateError("INDEX_NAME_GREATER_25BYTES");
    public static final FinishStateError INDEX_NAME_CONTAINS_DOUBLE_QUOTES =  new FinishStateError("INDEX_NAME_CONTAINS_DOUBLE_QUOTES");
    public static final FinishStateError INDEX_NAME_CONTAINS_SINGLE_QUOTES =  new FinishStateError("INDEX_NAME_CONTAINS_SINGLE_QUOTES");
    public static final FinishStateError INDEX_NAME_EQUALS_ROWID =  new FinishStateError("INDEX_NAME_EQUALS_ROWID");
    public static final FinishStateError INDEX_BUILD_TABLE_NAME_GREATER_30BYTES =  new FinishStateError("INDEX_BUILD_TABLE_NAME_GREATER_30BYTES");
    public static final FinishStateError INDEX_NAME_EXCEEDS_MAXIMUM_LENGTH =  new FinishStateError("INDEX_NAME_EXCEEDS_MAXIMUM_LENGTH");
    public static final FinishStateError INDEX_NAME_DUPLICATE =  new FinishStateError("INDEX_NAME_DUPLICATE");


    /**
     * Private, so no instances beyond the constants above can be made. The name is stored as given
     * without checks.
     */
    private FinishStateError(String name) {
       this.name = name;
    }  
   
    /**
     * Returns the stored name, which for every constant here matches its field name.
     */
    public String toString() {
       return this.name;
    }
}
