package oracle.dmt.dm4j.browser.viewer.table.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.dmt.dm4j.DM4JConnectionManager;

/**
 * Helper class to retrieve database metadata.  This class does the work
 * of querying all data.
 */
public class JdbcDatabase {
    
    static final int DATABASE_TYPE_GENERIC      = 0;
    static final int DATABASE_TYPE_ORACLE       = 1;
    static final int DATABASE_TYPE_ORACLELITE   = 2;
       
    protected Connection m_conn          = null;
    protected String m_connName          = null;
    protected List   m_databaseObjectTypes = null;
        
    private   int    m_databaseType      = -1;
    
    private   String m_lastErrorText     = null;
    private   String m_lastResultString  = null;

    private String   m_identifierQuoteString = null;  // Encapsulate SQL names with

    // SQL state reported by drivers for features that are not implemented
    public static final String SQLSTATE_NOT_IMPLEMENTED = "S1C00";
    
    /** 
     * List of schemas reported by the driver.  It is empty when the driver
     * does not support schemas, in which case no schema is passed to the
     * metadata queries.
     */ 
    private List m_internalSchemaList = null;
    
    private String m_catalog;
    
    public JdbcDatabase(String conn, Connection jdbcConn) {
        m_connName = conn;
        if (null == jdbcConn) {
            try {
                // With no JDBC connection given, the shared connection is used and the name is
                // used only in the error message.
                m_conn = DM4JConnectionManager.getDbConnection();
            } catch (Exception e) {
                String msg = "Unable to find connection " + conn + "\n" +
                             e.getMessage();
                throw new RuntimeException(msg);
            }
        } else {
            m_conn = jdbcConn;
        }

        try {
            m_catalog = m_conn.getCatalog();
            // The schema list decides whether metadata queries filter by schema: empty means pass
            // null to the driver.
            m_internalSchemaList = queryDmdSchemas(false);
        } catch (Exception e) {
            // On any failure the list is left empty rather than null, because getColumns,
            // getConstraints and getTablePrimaryKeys call size() on it.
            m_internalSchemaList = new ArrayList(0);
            e.printStackTrace();
        }
    }

    public JdbcDatabase(Connection conn) {
        this (null, conn);
    }

    public Connection getConnection() {
        return m_conn;
    }

    public String getConnectionName() {
        return m_connName;
    }
    /**
     * @return database type
     */
    public int getDatabaseType() {
        // Minus one marks the type as not yet computed; the subclass hook runs once and its result
        // is cached.
        if (-1 == m_databaseType) {
            m_databaseType = getDatabaseTypeImpl();
        }
        return m_databaseType;
    }
    
    /**
     * Determine the database type; subclasses may return a more specific one.
     */
    protected int getDatabaseTypeImpl() {
        return DATABASE_TYPE_GENERIC;
    }
    
    /**
     * Checks whether the catalog contains tables that do not belong to
     * any schema.
     * @return true if at least one table with an empty schema exists
     */
    private boolean containsNonSchemaTables() {
        ResultSet rs = null;
        boolean exists = false;

        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            // An empty schema pattern matches only tables without a schema, so one row is enough
            // to answer true; any error answers false.
            rs = dmd.getTables(m_catalog, "", "%", null); // empty schema pattern
            exists = rs.next();
        } catch (Exception e) {
            // error, whatever
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error
                }
                rs = null;
            }
        }
        return exists;
    }

    private List queryDmdSchemas(boolean addNoneSchemaTables) throws SQLException {
        List      schemaNames = new ArrayList(20);
        ResultSet rs          = null;
        
        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            rs = dmd.getSchemas();

            while (rs.next()) {
                schemaNames.add(rs.getString(1));
            }   

            // if there are other objects besides schemas, add a "none" entry...
            if (addNoneSchemaTables) {
                if (containsNonSchemaTables()) {
                    // The empty string stands for tables with no schema and is added only when the
                    // caller asks for it; the constructor never does.
                    schemaNames.add("");
                }
            }

        } catch (SQLException e) {
            // A missing SQL state would make this line throw a NullPointerException, which the
            // catch below turns into a partial list.
            if (e.getSQLState().equals(SQLSTATE_NOT_IMPLEMENTED)) {
                // An unimplemented getSchemas yields an empty list, so later metadata queries pass
                // a null schema and search all schemas.
                schemaNames.clear(); //we give an empty list, outside the try
                System.out.println(e.toString());
            } else {
                throw e;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error
                }
                rs = null;
            }
        }
        return schemaNames;
    }
    

    /**
     * Retreive a list of Strings containing catalog names
     */
    private List queryDmdCatalogs() throws SQLException {
        List      catalogNames = new ArrayList(20);
        // A driver that cannot list catalogs is reported as an empty list; a null pointer partway
        // through returns the names read so far.
        ResultSet rs           = null;

        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            rs = dmd.getCatalogs();

            while (rs.next()) {
                catalogNames.add(rs.getString(1));
            }
        } catch (NullPointerException npe) {
            // return the names collected so far
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error
                }
                rs = null;
            }
        }
                
        return catalogNames;
    }

    /**
     * Close the connection that this class encapsulates.
     */
    public void close() {
        try {
            if (!m_conn.isClosed()) {
                m_conn.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /** 
     * If the query fails, this method will return a text describing the query failure, if available
     */
    public String getLastErrorText() {
        return m_lastErrorText;
    }
    /** 
     * If the query included a DML query, such as insert into or update,
     * this method will return a text describing the number of rows
     * effected by the query.
     */
    public String getLastResultString() {
        return m_lastResultString;
    }
    
    /**
     * Hook to rewrite the SQL before it is executed; returns it unchanged by default.
     */
    protected String transformSQLStatement(String sql) {
        return sql;
    }
    
    /**
     * Execute an SQL query.
     *
     * @param sql SQL statement to execute
     * @return ResultSet containing results of query.  May be null
     */
    public ResultSet executeQuery(String sql) {
        ResultSet      rs    = null;
        Statement      stmt  = null;
        SQLWarning     sqlWarns = null;
        
        // Both result fields are reset on every call so they describe only this statement; the
        // result string starts empty, not null.
        m_lastErrorText = null;
        
        m_lastResultString = "";

        // Strip a trailing semicolon unless it terminates a block ending in END;
        String trimedSql = sql.trim();
        // Upper case is used only for the END test; the SQL that runs keeps its original case.
        String modifiedSql = trimedSql.toUpperCase();
        // Only the last semicolon is removed, so "a;;" becomes "a;".
        if (trimedSql.endsWith(";") && !modifiedSql.endsWith("END;")) {
            trimedSql = trimedSql.substring(0, trimedSql.lastIndexOf(";"));
        }
        
            
        try {
            String transformedSql = transformSQLStatement(trimedSql);
            
            stmt  = m_conn.createStatement();
            if (stmt.execute(transformedSql)) {
                rs = stmt.getResultSet();
            } else {
                int updateCount = stmt.getUpdateCount();
                // For DML the update count is kept as text, e.g. "3" after three rows change; it
                // is minus one when no count is available.
                m_lastResultString = String.valueOf(updateCount);
            }
            
            // if there are warnings, print out them
            sqlWarns = stmt.getWarnings();
            while (null != sqlWarns) {
                System.out.println(sqlWarns.getLocalizedMessage());
                sqlWarns = sqlWarns.getNextWarning();
            }
        } catch (SQLException sqle) {
            String errorMessage = sqle.getLocalizedMessage();
            m_lastErrorText     = (null != errorMessage) ? errorMessage.trim() : errorMessage;
            // On failure the result string holds the error text too, so callers that show only the
            // result string still see the error.
            m_lastResultString  = m_lastErrorText;
        } catch (Exception e) {
            String errorMessage = e.toString();
            m_lastErrorText     = (null != errorMessage) ? errorMessage.trim() : errorMessage;
            m_lastResultString  = m_lastErrorText;
        } finally {
            try {
                // The statement stays open while a result set is returned, because closing it
                // would close the result set; the caller must close it.
                if (null == rs && null != stmt) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return rs;
    }
    
    public Table getTable(String schema, String tableName) {
        // createTable is a hook, so a subclass may return null, in which case no metadata is
        // queried.
        Table table = createTable(schema, tableName);
        if (null != table) {
            table.setCatalog(m_catalog);
            table.setColumns(getColumns(schema, tableName));
            table.setConstraints(getConstraints(schema, tableName));
            table.setComment(getComments(schema, tableName));
        }
        return table;
    }
    
    protected Table createTable(String schema, String tableName) {
        Table table = new Table(tableName);
        table.setSchema(schema);
        return table;
    }
    
    /**
     * List all columns in a table
     *
     * @return List containing all columns in a table
     */
    protected List getColumns(String schemaName, String tableName) {
        List          columns = new ArrayList();
        ResultSet     rs      = null;

        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            
            // Determine whether or not to specify the schema to retrieve 
            String schema = m_internalSchemaList.size() > 0 ? schemaName : null;
            rs = dmd.getColumns(m_catalog, schema, tableName, "%");    

            while (rs.next()) {
                /* Column Name */
                String columnName = rs.getString(4);
                Column col = new Column(columnName);
                col.setTableName(tableName);

                /* Table Classifier */
                col.setCatalog(rs.getString(1));
                col.setSchema(rs.getString(2));
                
                
                /* Column Type */
                String datatype = rs.getString(6);
                col.setDataTypeString(datatype);                    
                
                /* precision */
                try {
                    // COLUMN_SIZE is read as text so that a non-numeric value only leaves the
                    // precision unset instead of dropping the column.
                    String precision = rs.getString(7); // 7 = COLUMN_SIZE
                    if (precision != null) {
                        col.setPrecision(new Long(precision));
                    }
                } catch (NumberFormatException e) {
                    // Catch exceptions if incorrect size is reported or if textual info exists
                }

                /* scale */
                try {
                    String scale = rs.getString(9); /* DECIMAL_DIGITS */
                    if (scale != null) {
                        col.setScale(new Long(scale));
                    }
                } catch (NumberFormatException e) {
                    // Catch exceptions if incorrect scale is reported or if textual info exists
                }

                String remarks = rs.getString(12); /* REMARKS */
                col.setComment(remarks);
            
                String isNull = rs.getString(18); /* IS_NULLABLE */
                // Only an exact "YES" marks a column nullable; "NO", an empty string (unknown) or
                // null all count as NOT NULL.
                col.setNotNull(!"YES".equals(isNull));
                
                columns.add(col);
            }
            
        } catch (SQLException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error, free the ResultSet as soon as possible
                }
                rs = null;
            }
        }

        return columns;
    }
    
    /**
     * Helper class for organizing Primary Key columns during processing
     */
    class PKCol implements Comparable {
        int    _seq;
        String _colName;
        
        PKCol(int seq, String colName) {
            _seq   = seq;
            _colName = colName;
        }
        
        public int compareTo(Object o) {
            // Subtraction is safe here because KEY_SEQ values are small positive positions.
            return _seq - ((PKCol) o)._seq;
        }
    }
    
    /**
     * Given a tableName, find constraint information
     *
     * @return List containing the primary key and foreign key constraints of a table
     */
    protected List getConstraints(String schemaName, String tableName) {
        List          constraintList = new ArrayList();
        ResultSet     rs             = null;
        
        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            
            // Determine whether or not to specify the schema to retrieve 
            String schema = m_internalSchemaList.size() > 0 ? schemaName : null;

            // Get primary keys
            rs = dmd.getPrimaryKeys(m_catalog, schema, tableName); 
            if (rs.next()) {
                // The constraint takes PK_NAME from the first row, since every row of one primary
                // key shares that name.
                PKConstraint constraint = new PKConstraint(m_catalog, schemaName, tableName, rs.getString(6));
                
                List pkCols = new ArrayList();
                do {
                    String colName = rs.getString(4);
                    int    keySeq = rs.getInt(5);
                    
                    pkCols.add(new PKCol(keySeq, colName));
                } while (rs.next());
                
                // sort the PK columns on KeySeq column
                if (pkCols.size() > 0) {
                    Collections.sort(pkCols);                    
                    
                    for (Iterator iter = pkCols.iterator(); iter.hasNext();) {
                        constraint.addColumn(
                            ((PKCol) iter.next())._colName);                            
                    }
                }
                constraintList.add(constraint);
            } 
                                            
            // The primary key result set is closed here because rs is reused for the foreign key
            // query; the finally block only closes the last one.
            rs.close();
            
            // Get foreign keys
            HashMap fkMap= new HashMap();
            
            rs = dmd.getImportedKeys(m_catalog, schema, tableName);
            while (rs.next()) {
                String pkCatalog = rs.getString(1); /* PKTABLE_CAT */
                String pkSchema  = rs.getString(2); /* PKTABLE_SCHEM */
                String pkTable = rs.getString(3); /* PKTABLE_NAME */
                String pkKey = rs.getString(13); /* PK_NAME */
                
                String fkName = rs.getString(12); /* FK_NAME */
                /* Group by the foreign key name, or by the referenced table if the key is unnamed */
                String mapKey;
                // Rows with the same foreign key name, or with no key name and the same
                // "cat#schema#table" (for example "SCOTT#DEPT"), merge into one foreign key.
                if (hasLength(fkName)){
                    mapKey = fkName;
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (hasLength(pkCatalog)) {
                        sb.append(pkCatalog).append("#");
                    }
                    if (hasLength(pkSchema)) {
                        sb.append(pkSchema).append("#");
                    }
                    sb.append(pkTable);
                    mapKey = sb.toString();
                }
                
                FKConstraint constraint = (FKConstraint) fkMap.get(mapKey);
                if (null == constraint) {
                    constraint = new FKConstraint(m_catalog, schemaName, tableName, rs.getString(12)); /* FK_NAME */


                    PKConstraint pkConstraint = new PKConstraint(pkCatalog, pkSchema, pkTable, pkKey);
                    constraint.setReference(pkConstraint);
                    fkMap.put(mapKey, constraint);
                }
                constraint.addColumn(rs.getString(8)); /* FKCOLUMN_NAME */
                // Foreign and referenced columns are added in the same row order so they stay
                // paired by position; addColumn skips duplicates, which can break that pairing.
                constraint.getReference().addColumn(rs.getString(4)); // PKCOLUMN_NAME
                short delAction  = rs.getShort(11); /* DELETE_RULE */
                int   nativeDelAction;
                // Restrict, no action and set default all map to ON_DELETE_NO_ACTION.
                if (delAction == DatabaseMetaData.importedKeyCascade) {
                    nativeDelAction = FKConstraint.ON_DELETE_CASCADE;
                } else if (delAction == DatabaseMetaData.importedKeySetNull) {
                    nativeDelAction = FKConstraint.ON_DELETE_SET_NULL;
                } else {
                    nativeDelAction = FKConstraint.ON_DELETE_NO_ACTION;
                }
                constraint.setOnDelete(nativeDelAction);
            }
            
            // Fetch foreign keys from map
            for (Iterator iter = fkMap.values().iterator(); iter.hasNext();) {
                constraintList.add(iter.next());
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error
                }
                rs = null;
            }
        }

        return constraintList;
    }
    
    protected String getComments(String schemaName, String tableName) {
        String  comments = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        
        try {
            // This queries an Oracle dictionary view, so on other databases it fails and the
            // comment stays null; it filters only by table name, so a same-named table in another
            // schema can supply the comment.
            pstmt = m_conn.prepareStatement("SELECT COMMENTS FROM ALL_TAB_COMMENTS WHERE TABLE_NAME = ?");
            pstmt.setString(1, tableName);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                comments = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignore this error
                }
                rs = null;
            }
            if (null != pstmt) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                    // ignore this error
                }
                pstmt = null;
            }
        }
        
        return comments;
    }
    
    private HashMap getTablePrimaryKeys(String schemaName, String tableName) {
        HashMap primaryKeys = new HashMap();
        ResultSet rs = null;
 
        try {
            DatabaseMetaData dmd = m_conn.getMetaData();
            
            // Determine whether or not to specify the schema to retrieve 
            String schema = m_internalSchemaList.size() > 0 ? schemaName : null;

            rs = dmd.getPrimaryKeys(m_catalog, schema, tableName);
            while (rs.next()) {
                // The key set holds the primary key column names; the "Yes" values are only
                // markers.
                primaryKeys.put(rs.getString(4), "Yes"); 
            }

        } catch (SQLException se) {
            System.out.println(se.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // rs may be null here; the resulting NullPointerException is swallowed by the
                // empty catch.
                rs.close();
            } catch (Exception e) {
            }
            rs = null;
        }
        
        return primaryKeys;
    }
    
    private Boolean yesNoToBoolean(String str) {
        // Only "Y" in any case counts as true; null and any other text give false.
        if (null != str && str.equalsIgnoreCase("Y")) {
            return Boolean.TRUE;
        } 
        return Boolean.FALSE;
    }

    /**
     * Determine if an object exists.  This method never returns false;
     * no lookup is made.
     */
    public boolean exists(String catalog, String schema, String name) {
        return true;
    }
    
    /**
     * Used to validate names.  Currently every name is accepted.
     */
    public boolean isValidName(String name) {
        return true;
    }
    
    /**
     * Used to determine if an object is valid or not.  Currently every object is considered valid.
     */
    public boolean isObjectValid(String schema, String name, int type) {
        return true;
    }
    
    /**
     * Get the string to enclose identifiers by, when necessary.  Returns
     * an empty string if the driver does not provide one.
     */
    public String getIdentifierQuoteString() {
        // If not already populated, then fill it in
        if (null == m_identifierQuoteString) {
            try {
                Connection jConn = getConnection();
                if (null != jConn) {
                    m_identifierQuoteString = jConn.getMetaData().getIdentifierQuoteString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The result is cached once it has been read; an empty string is returned while it is
        // still unknown, so callers can always concatenate it.
        return (null != m_identifierQuoteString) ? m_identifierQuoteString : "";        
    }
    
    public boolean hasLength(String str) {
        return null != str && str.length() > 0;
    }
}
