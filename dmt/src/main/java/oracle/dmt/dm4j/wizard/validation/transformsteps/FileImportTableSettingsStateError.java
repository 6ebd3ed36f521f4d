/*
 * Closed set of error codes for the File Import table settings transform step, built as
 * StateErrorType constants that are the only instances the private constructor allows. The codes
 * split into two groups, separated by a blank line: size codes for character and raw column types,
 * and precision and scale codes for numbers. Each label equals its field name and is what toString
 * returns.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class FileImportTableSettingsStateError extends StateErrorType {
    private final String name;
        
    private FileImportTableSettingsStateError(String name){
        this.name = name;
    }
    
    
    /*transform Step File Import Table Setting Settings Errors Start */
    public static final FileImportTableSettingsStateError FILEIMPORT_EMPTY_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_EMPTY_SIZE");    
    /**
     * Each column type (VARCHAR2, NVARCHAR2, CHAR, NCHAR, RAW) has its own INVALID size code, so a
     * failure names the specific type. FILEIMPORT_EMPTY_SIZE above carries no type in its name.
     */
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_VARCHAR2_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_VARCHAR2_SIZE");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_NVARCHAR2_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_NVARCHAR2_SIZE");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_CHAR_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_CHAR_SIZE");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_NCHAR_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_NCHAR_SIZE");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_RAW_SIZE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_RAW_SIZE");
    
    public static final FileImportTableSettingsStateError FILEIMPORT_EMPTY_NUMBER_PRECISION_SCALE =          new FileImportTableSettingsStateError("FILEIMPORT_EMPTY_NUMBER_PRECISION_SCALE");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_PRECISION =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_PRECISION");
    public static final FileImportTableSettingsStateError FILEIMPORT_INVALID_SCALE =          new FileImportTableSettingsStateError("FILEIMPORT_INVALID_SCALE");
    
    /*transform Step File Import Table Setting Settings Errors End */
    
    @Override
    public String toString() {
      return name;
    }
}
