/*
 * Closed set of error codes for the File Import Destination transform step. The four
 * StateErrorType constants, covering column name, type, size and count, are the only instances the
 * private constructor permits, each labelled with its field name.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class FileImportDestinationStateError extends StateErrorType {
    private final String name;
        
    private FileImportDestinationStateError(String name){
        this.name = name;
    }    
    
    /*transform Step File Import Destination Settings Errors Start */
    public static final FileImportDestinationStateError FILEIMPORT_INVALID_COLUMN_NAME =          new FileImportDestinationStateError("FILEIMPORT_INVALID_COLUMN_NAME");    
    public static final FileImportDestinationStateError FILEIMPORT_INVALID_COLUMN_TYPE =          new FileImportDestinationStateError("FILEIMPORT_INVALID_COLUMN_TYPE");
    public static final FileImportDestinationStateError FILEIMPORT_INVALID_COLUMN_SIZE =          new FileImportDestinationStateError("FILEIMPORT_INVALID_COLUMN_SIZE");
    public static final FileImportDestinationStateError FILEIMPORT_INVALID_COLUMN_COUNT =          new FileImportDestinationStateError("FILEIMPORT_INVALID_COLUMN_COUNT");    
    /*transform Step File Import Destination Settings Errors End */
    
    @Override
    public String toString() {
      // Returns the label fixed at construction, so printing FILEIMPORT_INVALID_COLUMN_COUNT
      // yields exactly "FILEIMPORT_INVALID_COLUMN_COUNT".
      return name;
    }
}
