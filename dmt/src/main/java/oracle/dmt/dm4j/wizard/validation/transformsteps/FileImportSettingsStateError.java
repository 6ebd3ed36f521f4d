/*
 * Closed set of error codes for the File Import settings transform step: three StateErrorType
 * constants created at class load, each carrying its field name as the label toString returns.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class FileImportSettingsStateError extends StateErrorType {
    private final String name;
        
    /**
     * Private, so no further error values can be created outside this class.
     */
    private FileImportSettingsStateError(String name){
        this.name = name;
    }    
    
    /*transform Step File Import Setting Settings Errors Start */
    public static final FileImportSettingsStateError FILEIMPORT_INVALID_CONTROL_M =          new FileImportSettingsStateError("FILEIMPORT_INVALID_CONTROL_M");    
    public static final FileImportSettingsStateError FILEIMPORT_INVALID_ENCLOSURE =          new FileImportSettingsStateError("FILEIMPORT_INVALID_ENCLOSURE");
    public static final FileImportSettingsStateError FILEIMPORT_INVALID_ROWS_TO_SCAN =          new FileImportSettingsStateError("FILEIMPORT_INVALID_ROWS_TO_SCAN");    
    /*transform Step File Import Setting Settings Errors End */
    
    @Override
    public String toString() {
      return name;
    }
}
