/*
 * getConnection builds each mining connection in a fixed order. It opens a pooled connection from
 * the data source and takes its logical JDBC connection. It registers a listener that closes the
 * pooled connection when the logical one is closed. It then wraps the JDBC connection in an
 * OraConnection and attaches handlers, managers and the shared logger.
 */
package oracle.dmt.jdm.resource;

import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.Logger;

import javax.datamining.JDMException;
import javax.datamining.resource.Connection;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * Opens mining connections: each one over a JDBC connection of a pooled connection from the data
 * source, with its persistence, support, lookup and task managers and its handlers registered.
 * The pooled connection is closed when its JDBC connection is.
 */
public class OraConnectionFactory
{
    /** Name of the logger the connections share. */
    public static final String LOGGER_NAME = "oracle.dmt.jdm";

    /**
     * Every getConnection call takes a new pooled connection from this source.
     */
    private OracleConnectionPoolDataSource m_dataSource = null;

    public OraConnectionFactory(OracleConnectionPoolDataSource dataSource)
    {
        m_dataSource = dataSource;
    }

    public Connection getConnection() throws JDMException
    {
        // Final so the anonymous listener can close it.
        final PooledConnection pooled;
        java.sql.Connection dbConn = null;
        try
        {
            pooled = m_dataSource.getPooledConnection();
            dbConn = pooled.getConnection();
            pooled.addConnectionEventListener(new ConnectionEventListener()
            {
                public void connectionClosed(ConnectionEvent event)
                {
                    try
                    {
                        // A failure to close is ignored, since a close event has no way to report
                        // it.
                        pooled.close();
                    }
                    catch (SQLException e)
                    {
                    }
                }

                // Error events are ignored.
                public void connectionErrorOccurred(ConnectionEvent event)
                {
                }
            });
        }
        catch (SQLException sqlExp)
        {
            // The SQL failure is reported with the generic code 1000 and the driver's own message
            // text rather than a bundle message.
            throw new JDMException(Integer.parseInt(OraJDMBundleKeys.JDM_GENERIC_ERROR), sqlExp.getMessage(), sqlExp);
        }
        Locale locale = Locale.getDefault();
        // Only the JDBC connection is passed on; the pooled connection stays reachable only
        // through the listener.
        OraConnection dmeConn = new OraConnection(dbConn, null);
        OraPersistanceManagerImpl persistMgr = new OraPersistanceManagerImpl(dmeConn);
        // The persistence manager is created before the handlers because the validation handler
        // needs its maximum description length.
        dmeConn.registerHandlers(new OraExceptionHandler(locale),
                                 new OraValidationHandler(locale, persistMgr.getMaxDescriptionLength()));
        dmeConn.registerPersistanceManager(persistMgr);
        // The same object serves as both persistence and support manager.
        dmeConn.registerSupportManager(persistMgr);
        dmeConn.registerLookupManager(new OraLookupManager(dmeConn));
        dmeConn.registerTasktManager(new OraTaskManager(dmeConn));
        // All connections share the logger named by LOGGER_NAME.
        dmeConn.setLogger(Logger.getLogger(LOGGER_NAME));
        return dmeConn;
    }
}
