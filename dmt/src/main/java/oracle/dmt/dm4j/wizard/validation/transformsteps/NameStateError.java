/*
 * Collects the name-validation error codes for split build and test tables, views, column names,
 * activity and data-mining names, and text explain and mapping tables. Each code is a singleton
 * built once at class initialization, and the private constructor means only these constants
 * exist. Unlike the other constant classes here, several constants share one toString value, so
 * the string alone does not identify which constant was raised; comparison by reference still
 * does.
 */
package oracle.dmt.dm4j.wizard.validation.transformsteps;

import oracle.dmt.dm4j.wizard.validation.StateErrorType;

public class NameStateError extends StateErrorType {
     /**
      * Not unique across constants; see the comment-length codes below.
      */
     private final String name;

     public static final NameStateError SPLIT_BUILD_TABLE_NAME_EMPTY =  new NameStateError("SPLIT_BUILD_TABLE_NAME_EMPTY");       
     public static final NameStateError SPLIT_TEST_TABLE_NAME_EMPTY =  new NameStateError("SPLIT_TEST_TABLE_NAME_EMPTY");  
     public static final NameStateError VIEW_NAME_EMPTY =  new NameStateError("VIEW_NAME_EMPTY");
     public static final NameStateError VIEW_NAME_GREATER_30BYTES =  new NameStateError("VIEW_NAME_GREATER_30BYTES");
     public static final NameStateError VIEW_NAME_CONTAINS_DOUBLE_QUOTES =  new NameStateError("VIEW_NAME_CONTAINS_DOUBLE_QUOTES");
     public static final NameStateError SPLIT_BUILD_TABLE_NAME_CONTAINS_DOUBLE_QUOTES =  new NameStateError("SPLIT_BUILD_TABLE_NAME_CONTAINS_DOUBLE_QUOTES");
     public static final NameStateError SPLIT_TEST_TABLE_NAME_CONTAINS_DOUBLE_QUOTES =  new NameStateError("SPLIT_TEST_TABLE_NAME_CONTAINS_DOUBLE_QUOTES");
     public static final NameStateError VIEW_NAME_EQUALS_ROWID =  new NameStateError("VIEW_NAME_EQUALS_ROWID");
     public static final NameStateError SPLIT_BUILD_TABLE_NAME_EQUALS_ROWID =  new NameStateError("SPLIT_BUILD_TABLE_NAME_EQUALS_ROWID");
     public static final NameStateError SPLIT_TEST_TABLE_NAME_EQUALS_ROWID =  new NameStateError("SPLIT_TEST_TABLE_NAME_EQUALS_ROWID");
     public static final NameStateError SPLIT_BUILD_TABLE_NAME_GREATER_30BYTES =  new NameStateError("SPLIT_BUILD_TABLE_NAME_GREATER_30BYTES");
     public static final NameStateError SPLIT_TEST_TABLE_NAME_GREATER_30BYTES =  new NameStateError("SPLIT_TEST_TABLE_NAME_GREATER_30BYTES");
     public static final NameStateError SPLIT_BUILD_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH =  new NameStateError("SPLIT_BUILD_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH");
     public static final NameStateError SPLIT_TEST_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH =  new NameStateError("SPLIT_TEST_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH");
     public static final NameStateError VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH =  new NameStateError("VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH");
     public static final NameStateError SPLIT_BUILD_TABLE_NAME_DUPLICATE =  new NameStateError("SPLIT_BUILD_TABLE_NAME_DUPLICATE");
     public static final NameStateError SPLIT_TEST_TABLE_NAME_DUPLICATE =  new NameStateError("SPLIT_TEST_TABLE_NAME_DUPLICATE");
     public static final NameStateError VIEW_NAME_DUPLICATE =  new NameStateError("VIEW_NAME_DUPLICATE");
     public static final NameStateError SPLIT_TEST_BUILD_TABLE_NAME_DUPLICATE =  new NameStateError("SPLIT_TEST_BUILD_TABLE_NAME_DUPLICATE");
     /**
      * This and the other comment-length constants below all pass the same name. Each is a
      * separate instance yet prints identically, so any text keyed on toString is the same for all
      * of them.
      */
     public static final NameStateError SPLIT_BUILD_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH = 
        new NameStateError("MAXIMUM_LENGTH_EXCEEDED");
    public static final NameStateError SPLIT_TEST_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH = 
        new NameStateError("MAXIMUM_LENGTH_EXCEEDED");
                  
    public static final NameStateError VIEW_NAME_COMMENT_EXCEEDS_MAXIMUM_LENGTH = 
        new NameStateError("MAXIMUM_LENGTH_EXCEEDED");     
    /**
     * The quote codes above flag a name that contains double quotes, while this one is named for a
     * column name that lacks them.
     */
    public static final NameStateError COLUMN_NAME_NOT_DOUBLE_QUOTED =
        new NameStateError("COLUMN_NAME_NOT_DOUBLE_QUOTED");  
        
    public static final NameStateError ACTIVITY_NAME_DUPLICATE =  new NameStateError("ACTIVITY_NAME_DUPLICATE");
    public static final NameStateError DATAMINING_NAME_INVALID_DB_OBJECT_NAME =  new NameStateError("DATAMINING_NAME_INVALID_DB_OBJECT_NAME");

    /**
     * The three text-table duplicate codes mirror the split-table set: one for each table and one
     * combining explain and mapping.
     */
    public static final NameStateError ODMR_TEXT_EXPLAIN_TABLE_NAME_DUPLICATE =
      new NameStateError("ODMR_TEXT_EXPLAIN_TABLE_NAME_DUPLICATE"); 
    public static final NameStateError ODMR_TEXT_MAPPING_TABLE_NAME_DUPLICATE = 
      new NameStateError("ODMR_TEXT_MAPPING_TABLE_NAME_DUPLICATE"); 
    public static final NameStateError ODMR_TEXT_EXPLAIN_MAPPING_TABLE_NAME_DUPLICATE =
      new NameStateError("ODMR_TEXT_EXPLAIN_MAPPING_TABLE_NAME_DUPLICATE");
     /**
      * Also printed as MAXIMUM_LENGTH_EXCEEDED, like the split and view comment constants, so
      * toString gives five different constants the same text.
      */
     public static final NameStateError ODMR_TEXT_EXPLAIN_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH = 
        new NameStateError("MAXIMUM_LENGTH_EXCEEDED");
    public static final NameStateError ODMR_TEXT_MAPPING_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH = 
        new NameStateError("MAXIMUM_LENGTH_EXCEEDED");

    /**
     * Private, so the constants above are the only instances of this class.
     */
    private NameStateError(String name) {
       this.name = name;
    }  
   
    public String toString() {
       return this.name;
    }
}
