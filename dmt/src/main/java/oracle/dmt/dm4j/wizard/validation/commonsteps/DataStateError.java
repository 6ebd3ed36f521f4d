/*
 * Defines a fixed set of error values for the data steps. Each value is a constant of this class
 * that holds one string, and toString gives that string back unchanged. Because the constructor is
 * private, code outside the class cannot create further instances, so the thirty constants below
 * are the complete set. A new error is added by declaring another constant here.
 */
package oracle.dmt.dm4j.wizard.validation.commonsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

/**
 * Error types for the data steps: the selected schema, table and columns, the format of multi record case data, and the names of generated code. The name of a constant is the key of its message.
 */
public class DataStateError extends StateErrorType {
    /**
     * The string that toString returns. It is set once by the constructor and never changed.
     */
    private final String name;

    /**
     * Private, so that only this class can create values, and it creates exactly one per constant.
     */
    private DataStateError(String name){
        this.name = name;
    }

    /**
     * Constants are kept in alphabetical order, and each one passes its own field name as its
     * string. For example, toString of ATTRIBUTE_NAME_MAPPING_EMPTY gives
     * "ATTRIBUTE_NAME_MAPPING_EMPTY". Renaming a field without also changing its string, or the
     * reverse, would make the two differ.
     */
    public static final DataStateError ATTRIBUTE_NAME_MAPPING_EMPTY =   new DataStateError("ATTRIBUTE_NAME_MAPPING_EMPTY");
    public static final DataStateError CASE_ID_GREATER_THAN_128 =       new DataStateError("CASE_ID_GREATER_THAN_128");
    public static final DataStateError CASE_ID_MUST_BE_SELECTED =       new DataStateError("CASE_ID_MUST_BE_SELECTED");
    /**
     * The CG_ group runs down to CG_TYPE_NAMES_EQUAL and covers the directory and the package,
     * procedure, record type and table type names. Most of these names have several distinct
     * values, such as INVALID, NON_EMPTY, NON_UNIQUE or TOO_LONG.
     */
    public static final DataStateError CG_DIRECTORY_DOES_NOT_EXIST =    new DataStateError("CG_DIRECTORY_DOES_NOT_EXIST");
    public static final DataStateError CG_NAME_EXISTS_INSCHEMA =        new DataStateError("CG_NAME_EXISTS_INSCHEMA");
    public static final DataStateError CG_PACKAGE_NAME_EXISTS =         new DataStateError("CG_PACKAGE_NAME_EXISTS");
    public static final DataStateError CG_PACKAGE_NAME_INVALID =        new DataStateError("CG_PACKAGE_NAME_INVALID");
    public static final DataStateError CG_PACKAGE_NAME_MISSING =        new DataStateError("CG_PACKAGE_NAME_MISSING");
    public static final DataStateError CG_PACKAGE_NAME_TOO_LONG =       new DataStateError("CG_PACKAGE_NAME_TOO_LONG");
    public static final DataStateError CG_PPROCEDURE_NAME_TOO_LONG =    new DataStateError("CG_PPROCEDURE_NAME_TOO_LONG");
    public static final DataStateError CG_PROCEDURE_NAME_INVALID =      new DataStateError("CG_PROCEDURE_NAME_INVALID");
    public static final DataStateError CG_PROCEDURE_NAME_NON_EMPTY =    new DataStateError("CG_PROCEDURE_NAME_NON_EMPTY");
    public static final DataStateError CG_PROCEDURE_NAME_NON_UNIQUE =   new DataStateError("CG_PROCEDURE_NAME_NON_UNIQUE");
    public static final DataStateError CG_RECORD_TYPE_NAME_INVALID =    new DataStateError("CG_RECORD_TYPE_NAME_INVALID");
    public static final DataStateError CG_RECORD_TYPE_NAME_NON_EMPTY =  new DataStateError("CG_RECORD_TYPE_NAME_NON_EMPTY");
    public static final DataStateError CG_RECORD_TYPE_NAME_NON_UNIQUE = new DataStateError("CG_RECORD_TYPE_NAME_NON_UNIQUE");
    public static final DataStateError CG_TABLE_TYPE_NAME_INVALID =     new DataStateError("CG_TABLE_TYPE_NAME_INVALID");
    public static final DataStateError CG_TABLE_TYPE_NAME_NON_EMPTY =   new DataStateError("CG_TABLE_TYPE_NAME_NON_EMPTY");
    public static final DataStateError CG_TYPE_NAMES_EQUAL =            new DataStateError("CG_TYPE_NAMES_EQUAL");
    /**
     * The DATA_ group deals with the selected columns, the case id and the need for a number.
     * DATA_CASEID_NAME_CONFLICT and DATA_NO_CASEID_SELECTED are values separate from the CASE_ID_
     * pair above.
     */
    public static final DataStateError DATA_CASEID_NAME_CONFLICT =      new DataStateError("DATA_CASEID_NAME_CONFLICT");
    public static final DataStateError DATA_NO_CASEID_SELECTED =        new DataStateError("DATA_NO_CASEID_SELECTED");
    public static final DataStateError DATA_NO_COLUMNS_SELECTED =       new DataStateError("DATA_NO_COLUMNS_SELECTED");
    public static final DataStateError DATA_NUMBER_REQUIRED =           new DataStateError("DATA_NUMBER_REQUIRED");
    /**
     * The two MRC_ values separate duplicate names from empty names.
     */
    public static final DataStateError MRC_DUPLICATE_NAMES =            new DataStateError("MRC_DUPLICATE_NAMES");
    public static final DataStateError MRC_NAMES_EMPTY =                new DataStateError("MRC_NAMES_EMPTY");
    public static final DataStateError SCHEMA_NOT_IN_DB =               new DataStateError("SCHEMA_NOT_IN_DB");
    public static final DataStateError SEQUENCE_ID_MAPPING_EMPTY =      new DataStateError("SEQUENCE_ID_MAPPING_EMPTY");
    public static final DataStateError SYNCHRONIZE_MISSING_TARGET =     new DataStateError("SYNCHRONIZE_MISSING_TARGET");
    public static final DataStateError TABLE_NOT_IN_DB =                new DataStateError("TABLE_NOT_IN_DB");
    public static final DataStateError VALUE_MAPPING_EMPTY =            new DataStateError("VALUE_MAPPING_EMPTY");

    /**
     * Overrides the inherited toString so that it returns the stored name, which is the only state
     * a value carries.
     */
    @Override
    public String toString() {
      return name;
    }
}
