/*
 * Drops one table or view on a background thread, using a connection from DM4JConnectionManager,
 * so callers of DM4JTransformation.dropDatabaseObject do not wait for the DDL. No error is ever
 * raised to the caller. With debug on, success or failure is printed to standard output. The
 * statement and connection are closed when the thread finishes.
 */
package oracle.dmt.odm.binning;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dmt.dm4j.DM4JConnectionManager;

public class DropDBObjectThread extends Thread {
    String m_schemaName;
    String m_tableName;
    String m_objectType;
    boolean m_bPurge;
    boolean m_bDebug;
    /**
     * Arguments come in the order name, schema, type, matching how
     * DM4JTransformation.dropDatabaseObject passes them.
     */
    DropDBObjectThread(String tn, String sn, String st, boolean purge, boolean bDebug) {
        m_schemaName = sn;
        m_tableName  = tn;
        m_objectType = st;
        m_bPurge = purge;
        m_bDebug = bDebug;
    }
    
    public void run() {
        
        if (m_tableName == null)
            return;
        
        Connection connection = null;
        CallableStatement callable = null;
        
        try {
            connection = DM4JConnectionManager.getDbConnection();
            
            // Check that Object is a Table or View
            boolean bTable = 0 == m_objectType.compareTo("TABLE");
            boolean bView  = 0 == m_objectType.compareTo("VIEW");
            
            if ( !bTable && !bView) {
                // Not Table or View - nothing to drop
                return;
            }
            
            // An empty or null schema skips the drop without any debug message.
            if (m_tableName != null && 0 != m_tableName.length() &&
                m_schemaName != null && 0 != m_schemaName.length()) {
                
                // For example, schema S, name T, type TABLE and purge on give DROP TABLE S.T
                // PURGE; views never get PURGE.
                String sql = (MessageFormat.format(DM4JTransformation.SqlStatements.DROP_OBJECT,
                                         new String[]{m_schemaName,m_tableName,m_objectType}) +
                                         // In a case of Table - Add purge option
                                         (bTable && m_bPurge ? " PURGE" : ""));
                callable =
                        connection.prepareCall(
                            sql);
                callable.execute();
                
                if (m_bDebug) {
                    System.out.println("SUCCESS: Object "+
                                       m_schemaName+"."+m_tableName+" was removed");
                }
            }
        } catch (Exception e) {
            // Every failure, including a null object type or a connection error, ends here and is
            // silent unless debug mode is on.
            if (m_bDebug) {
                System.out.println("EROR: Object"+
                                       m_schemaName+"."+m_tableName+" wasn't removed. Reason: "+e);
            }
        } finally {
            // Errors while closing are ignored, including the case where no statement was ever
            // prepared.
            try {
                callable.close();
            } catch (Exception e) {}
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {}
            }
        }
    }
    

}
