/*
 * Supplies SQL text fragments and MessageFormat templates for discretization and binning tables,
 * and static helpers that run DDL through a JDBC connection passed in by the caller. Each helper
 * formats a template with schema and table names, then prepares and executes the statement and
 * closes it. Any exception from preparing or executing is caught inside the helper, so only a
 * failure in close can reach the caller as SQLException. Dropping works differently:
 * dropDatabaseObject passes the work to DropDBObjectThread, which gets its own connection and
 * reports nothing back to the caller.
 */
package oracle.dmt.odm.binning;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

/**
 * This class will contain attribuets related to
 * Transformation DB objects names ( tables and views)
 * and  constants used in transformation/discritization
 */
public class DM4JTransformation {
    /**
     * Constants used in Case Statement
     */
    public static final String THEN         = " THEN ";
    /**
     * The fragments below carry their own leading or trailing spaces, so callers can concatenate
     * them directly into CASE, DECODE and CREATE VIEW text without adding separators.
     */
    public static final String FROM         = " FROM ";
    public static final String CASE_        = "( CASE ";
    public static final String CASETX_      = "CASE ";
    public static final String _WHEN         = "WHEN ";
    /**
     * Ends a CASE expression that gives 1 when its condition holds and NULL otherwise, closing the
     * bracket opened by CASE_.
     */
    public static final String IS_NOT_NULL_THEN  =" is not null then 1 end) ";
    public static final String ELSE_NULL_END = "else null end) ";
    public static final String _END = " end) ";
    public static final String CREATE_VIEW = "CREATE VIEW ";
    public static final String LF  = "\n";
    public static final String VALUE = "VALUE";
    public static final String END = "END";
    public static final String NULL = "NULL";
    public static final String DECODE_ = " DECODE (";
    public static final String COMMA   = ",";
    /**
     * Has the same text as the fourth column name of the table built by CREATE_BIN_NUM.
     */
    public static final String TX_TABLE_PREFIX = "TX_PREF";
        
    /**
     * Prefixes for temporary table names
     */
    private interface Constants {
        /**
         * Name prefixes for the numeric and categorical temporary tables.
         */
        final String TempNumPrefix    = "NUM_";
        final String TempCatPrefix    = "CAT_";
    }

    /**
     * Templates are filled with MessageFormat; in most of them {0} is the schema and {1} the table
     * name, while in the temporary-table templates {0} is the table name alone.
     */
    public interface SqlStatements {
        final String createSamplingTable = "CREATE TABLE {0} AS {1}";
        /**
         * Six columns per numeric bin row, matching the six placeholders of insertNumeric.
         */
        final String createNumDisTable   = "CREATE TABLE {0}.{1} ( COLUMN_NAME VARCHAR2(30), "+
                                           " LOWER_BOUNDARY NUMBER, "+
                                           " UPPER_BOUNDARY NUMBER, "+
                                           " BIN_ID NUMBER, "+
                                           " IS_ATTRIBUTE CHAR(1), "+
                                           " DISPLAY_NAME VARCHAR2(4000))";
        /**
         * Six columns per categorical bin row; the column order differs from the numeric table,
         * with IS_ATTRIBUTE last.
         */
        final String createCatDisTable   = "CREATE TABLE {0}.{1} ( COLUMN_NAME VARCHAR2(30), "+
                                           " CATEGORY VARCHAR2(4000), "+
                                           " CATEGORY_VALUE NUMBER, "+
                                           " GROUP_ID NUMBER, "+
                                           " DISPLAY_NAME VARCHAR2(4000), "+
                                           " IS_ATTRIBUTE CHAR(1))";
        final String truncateTable     = "TRUNCATE TABLE {0}.{1}";
        /**
         * {2} is the object kind, such as TABLE or VIEW, and comes first in the output; for
         * example, schema S, name T and kind VIEW give DROP VIEW S.T.
         */
        final String DROP_OBJECT        = "DROP {2} {0}.{1}";
        final String insertNumeric     = "INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)";
        /**
         * The four placeholders match the columns created by CREATE_BIN_NUM, and the three in
         * INSERT_BIN_CAT match those created by CREATE_BIN_CAT.
         */
        final String INSERT_BIN_NUM        =  "INSERT INTO {0}.{1} VALUES (?, ?, ?, ?)"; 
        final String INSERT_BIN_CAT        =  "INSERT INTO {0}.{1} VALUES (?, ?, ?)"; 

        // Temporary Tables
        final String createTempNumTable  = "CREATE TABLE {0} ( COLUMN_NAME VARCHAR2(30),"+
                                            " NUM_BINS NUMBER,"+
                                            " TAIL_PERCENTAGE NUMBER)";
        final String createTempCatTable  = "CREATE TABLE {0} ( COLUMN_NAME VARCHAR2(30),"+
                                            " TOPN NUMBER,"+
                                            " OTHER_NAME VARCHAR2(30))";
        /**
         * Three placeholders, which fits both temporary table layouts because each has three
         * columns.
         */
        final String insertTempTable    = "INSERT INTO {0} VALUES ( ?,?,?)";

        // Drop temp table
        final String dropTempTable       =  "DROP TABLE {0}";

    }


    public static void createSamplingTable(Connection connection, 
                                    String samplingTable,  
                                    String query) throws SQLException {
        CallableStatement callable = null;
        try {
            // The query is passed as an argument rather than as part of the pattern, so
            // MessageFormat inserts its text unchanged, including any single quotes, after CREATE
            // TABLE name AS.
            String sql = MessageFormat.format(SqlStatements.createSamplingTable, new String[] {samplingTable, query});
            callable = connection.prepareCall(sql);
            callable.execute();
        } catch (Exception e){
            // May be the case if TABLE already Exists
        } finally {
            if (callable != null)
                callable.close();
        }
    }


    /**
     * Create numeric and categorical discretization tables
     * @param connection
     * @param numTableName - numerical discretized table name
     * @param catTableName - categorical discretized table name
     * @param schema - schema where tables should be placed
     * @throws SQLException
     */
    public static void createPhysicalTables(Connection connection, 
                String numTableName, String catTableName, String schema) throws SQLException {
        // A single statement variable serves both blocks, and each block closes it in its own
        // finally.
        CallableStatement callable = null;
        // NUMERICAL TABLE
        if (numTableName != null) {
            try {
                String sql = MessageFormat.format(SqlStatements.createNumDisTable,
                    new String[] { schema, numTableName});
                callable = connection.prepareCall(sql);
                callable.execute();
            } catch (Exception e) {
                // May be the case if TABLE already Exists
            } finally {
                if (callable != null) {
                    callable.close();
                }
            }
        }
        //CATEGORICAL TABLE
        if (catTableName != null) {
            try {
                String sql = MessageFormat.format(SqlStatements.createCatDisTable,
                    new String[] { schema, catTableName});
                callable = connection.prepareCall(sql);
                callable.execute();
            } catch (Exception e) {
                // May be the case if TABLE already Exists
            } finally {
                if (callable != null) {
                    callable.close();
                }
            }
        }

    }

    /**
     * Remove attributes related to table from table
     * @param connection
     * @param sql - statement to execute
     * @throws SQLException
     */
    public static void removeAttributesFromBinBoundaryTable(Connection connection, 
                                                            String sql) throws SQLException {
        Statement smt = null;
        try {
            // The caller supplies the whole SQL statement; errors are printed to standard output
            // instead of being thrown.
            smt = connection.createStatement();
            smt.execute(sql);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            if (smt != null) {
                smt.close();
            }
        }
    }

    
    /**
     * Execute Truncate statement against a discretization table
     */
    public static void truncateDiscretizationTable(Connection connection, 
                                                   String tableName, String schema) throws SQLException {
        CallableStatement callable = null;
        try {
            // Truncate errors, such as a missing table, are swallowed, so the caller cannot tell
            // whether any rows were removed.
            String sql = MessageFormat.format(SqlStatements.truncateTable, 
                                            new String[]{schema,tableName});
            callable = connection.prepareCall(sql);
            callable.execute();
        } catch (Exception e){
            // Errors are ignored
        } finally {
            if (callable != null)
                callable.close();
        }
    }

    /**
     * Execute "Drop Xxxx" statement in a separate thread
     * @param objectName
     * @param schema
     * @param objectType
     * @param needPurge
     * @param debugMode
     */
    public static void dropDatabaseObject(String objectName,
                                          String schema,
                                          String objectType,
                                          boolean needPurge,
                                          boolean debugMode) {
        // A null or empty name starts no thread. Otherwise the method returns at once without
        // waiting for the drop, so the object may still exist when it returns.
        if (objectName != null && 0 != objectName.length() )  { 
            Thread dbThread = 
                new DropDBObjectThread(objectName, schema, objectType,needPurge,debugMode);
            dbThread.start();
        }
    }

    /**
     * Creates the numeric bin table
     * @param connection
     * @param numericTable
     * @param schema
     */
    public static void CREATE_BIN_NUM(Connection connection, 
                                              String numericTable, String schema) throws SQLException {
        CallableStatement callable = null;
        // NUMERICAL TABLE
        if (numericTable != null) {
            try {
                
                // The four columns col, val, bin and TX_PREF are filled through INSERT_BIN_NUM;
                // here val is numeric, while the categorical table stores val as text.
                String sql =  MessageFormat.format("CREATE TABLE {0}.{1} ( col  VARCHAR2(30),  val   NUMBER,  bin   VARCHAR2(4000), TX_PREF  VARCHAR2(30))",
                                                    new String[] { schema, numericTable });

                callable = connection.prepareCall(sql);
                callable.execute();
            } catch (Exception e) {
                // May be the case if TABLE already Exists
                e.printStackTrace();
            } finally {
                if (callable != null) {
                    callable.close();
                }
            }
        }
        
    }

    /**
     * Creates the categorical bin table
     * @param connection
     * @param categoryTable
     * @param schema
     */
    public static void CREATE_BIN_CAT(Connection connection, 
                                              String categoryTable, String schema) throws SQLException {
        CallableStatement callable = null;

        if (categoryTable != null) {
            try {
                
                // Three columns, with val as text because category values are stored as strings.
                String sql =  MessageFormat.format("CREATE TABLE {0}.{1} ( col  VARCHAR2(30),  val   VARCHAR2(4000),  bin   VARCHAR2(4000))",
                                                    new String[] { schema, categoryTable });

                callable = connection.prepareCall(sql);
                callable.execute();
            } catch (Exception e) {
                // May be the case if TABLE already Exists
            } finally {
                if (callable != null) {
                    callable.close();
                }
            }
        }
    }

    
}
