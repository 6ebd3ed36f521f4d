package oracle.dmt.dm4j.wizard.validation.commonsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the step that chooses the file to import and the loader that imports it. The name of a constant is the key of its message.
 */
public class OpenFileStateError extends StateErrorType {
    private final String name;

    /**
     * Private, so the three constants below are the only kinds for file import.
     */
    private OpenFileStateError(String name){
        this.name = name;
    }

    /**
     * Each string is the message key and must equal its constant's name.
     */
    public static final OpenFileStateError FILE_NOT_FOUND =            new OpenFileStateError("FILE_NOT_FOUND");
    public static final OpenFileStateError INVALID_SQL_LOADER =        new OpenFileStateError("INVALID_SQL_LOADER");
    public static final OpenFileStateError INVALID_WORKING_DIRECTORY = new OpenFileStateError("INVALID_WORKING_DIRECTORY");

    @Override
    public String toString() {
      return name;
    }
}
