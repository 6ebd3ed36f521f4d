package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the text index settings of a transform step; the constants are the only
 * instances.
 */
public class CreateContextIndexStateError extends StateErrorType {
    private final String name;
        
    /**
     * Private so the two constants below are the only instances.
     */
    private CreateContextIndexStateError(String name){
        this.name = name;
    }
    
    /*transform Step Text Index Setting Settings Errors Start */
    public static final CreateContextIndexStateError CREATE_TEXT_INDEX_NO_ATTRIBUTE_SELECTED =          new CreateContextIndexStateError("CREATE_TEXT_INDEX_NO_ATTRIBUTE_SELECTED");
    /**
     * Separate from the no-attribute case, so an existing index gets its own error.
     */
    public static final CreateContextIndexStateError CREATE_TEXT_INDEX_INDEX_ALREADY_PRESENT =     new CreateContextIndexStateError("CREATE_TEXT_INDEX_INDEX_ALREADY_PRESENT");
    
    /*transform Step Text Index Setting Settings Errors End */
    
  
    @Override
    public String toString() {
      return name;
    }
}
