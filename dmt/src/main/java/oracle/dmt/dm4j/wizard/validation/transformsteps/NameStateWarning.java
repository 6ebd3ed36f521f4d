/*
 * Defines warning codes, not error codes, for view and split build/test table names that are
 * invalid when left unquoted. The class extends StateWarningType, so these codes are kept apart
 * from the NameStateError codes for the same names. Each is a private-constructor singleton whose
 * toString returns its name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateWarningType;

public class NameStateWarning extends StateWarningType {
    private final String name;

    public static final NameStateWarning VIEW_NAME_INVALID_NON_QUOTED =  new NameStateWarning("VIEW_NAME_INVALID_NON_QUOTED");
    public static final NameStateWarning SPLIT_BUILD_TABLE_NAME_INVALID_NON_QUOTED =  new NameStateWarning("SPLIT_BUILD_TABLE_NAME_INVALID_NON_QUOTED");
    public static final NameStateWarning SPLIT_TEST_TABLE_NAME_INVALID_NON_QUOTED =  new NameStateWarning("SPLIT_TEST_TABLE_NAME_INVALID_NON_QUOTED");

    private NameStateWarning(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
