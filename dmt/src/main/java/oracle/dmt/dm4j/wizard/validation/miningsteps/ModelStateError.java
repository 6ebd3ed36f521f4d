package oracle.dmt.dm4j.wizard.validation.miningsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the Model Step. The name of a constant is the key of its message.
 */
public class ModelStateError extends StateErrorType {
    private final String name;

    /**
     * The constructor is private, so the constants below are the only instances of this class.
     */
    private ModelStateError(String name){
        this.name = name;
    }

    /**
     * Each string must equal its constant's name, the message key that toString returns.
     */
    public static final ModelStateError MODEL_DOES_NOT_EXIST = new ModelStateError("MODEL_DOES_NOT_EXIST");
    public static final ModelStateError MODEL_EMPTY =          new ModelStateError("MODEL_EMPTY");

    @Override
    public String toString() {
      return name;
    }
}
