/*
 * Declares the fixed errors for the association rules algorithm settings. Code outside the class
 * cannot create instances, and each constant returns its own field name from toString.
 */
package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Algorithm Step of association rules. The name of a constant is the key of its message.
 */
public class AssocAlgorithmStateError extends StateErrorType {
    /**
     * Name set by the constructor and returned by toString.
     */
    private final String name;

    private AssocAlgorithmStateError(String name){
        this.name = name;
    }

    /**
     * Three settings, namely maximum rule length, minimum confidence and minimum support, each
     * have an EMPTY and an INVALID value. That makes six constants in total, each built from its
     * own field name.
     */
    public static final AssocAlgorithmStateError ASSOC_MAXIMUM_RULE_LENGTH_EMPTY =   new AssocAlgorithmStateError("ASSOC_MAXIMUM_RULE_LENGTH_EMPTY");
    public static final AssocAlgorithmStateError ASSOC_MAXIMUM_RULE_LENGTH_INVALID = new AssocAlgorithmStateError("ASSOC_MAXIMUM_RULE_LENGTH_INVALID");
    public static final AssocAlgorithmStateError ASSOC_MINIMUM_CONFIDENCE_EMPTY =    new AssocAlgorithmStateError("ASSOC_MINIMUM_CONFIDENCE_EMPTY");
    public static final AssocAlgorithmStateError ASSOC_MINIMUM_CONFIDENCE_INVALID =  new AssocAlgorithmStateError("ASSOC_MINIMUM_CONFIDENCE_INVALID");
    public static final AssocAlgorithmStateError ASSOC_MINIMUM_SUPPORT_EMPTY =       new AssocAlgorithmStateError("ASSOC_MINIMUM_SUPPORT_EMPTY");
    public static final AssocAlgorithmStateError ASSOC_MINIMUM_SUPPORT_INVALID =     new AssocAlgorithmStateError("ASSOC_MINIMUM_SUPPORT_INVALID");

    @Override
    public String toString() {
      // Returns the stored name.
      return name;
    }
}
