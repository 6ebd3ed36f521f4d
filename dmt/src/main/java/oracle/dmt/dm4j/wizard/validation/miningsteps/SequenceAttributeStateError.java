package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Sequence Attribute Step. The name of a constant is the key of its message.
 */
public class SequenceAttributeStateError extends StateErrorType {
    private final String name;

    /**
     * The constructor is private, so SEQUENCE_ATTR_EMPTY is the only instance of this class.
     */
    private SequenceAttributeStateError(String name){
        this.name = name;
    }

    public static final SequenceAttributeStateError SEQUENCE_ATTR_EMPTY = new SequenceAttributeStateError("SEQUENCE_ATTR_EMPTY");

    @Override
    public String toString() {
      return name;
    }
}
