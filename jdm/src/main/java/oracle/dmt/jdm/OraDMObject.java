package oracle.dmt.jdm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.datamining.JDMException;

import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.resource.OraValidationHandler;

/**
 * Base of every object of the mining API implementation: it keeps the connection it belongs to
 * and the factory that made it, and reaches the database, the validation handler, the messages
 * and the logger through that connection.
 */
public abstract class OraDMObject
{
    /**
     * Either field may be null. logTrace copes with a null connection, while the other helpers
     * that go through it need one set.
     */
    private OraConnection m_dmeConn = null;
    private OraFactory    m_factory = null;

    protected OraDMObject(OraConnection dmeConn, OraFactory factory)
    {
        m_dmeConn = dmeConn;
        m_factory = factory;
    }

    public OraConnection getConnection()
    {
        return m_dmeConn;
    }

    protected void setConnection(OraConnection dmeConn)
    {
        m_dmeConn = dmeConn;
    }

    /**
     * The JDBC connection under the mining connection.
     */
    public java.sql.Connection getDatabaseConnection()
    {
        return m_dmeConn.getDatabaseConnection();
    }

    public OraValidationHandler getValidationHandler()
    {
        return m_dmeConn.getValidationHandler();
    }

    /**
     * Writes a trace record with a failure to the connection's logger, if it has one.
     */
    protected void logTrace(String message, Throwable cause)
    {
        // Without a connection or a logger the record is dropped, and it goes out only when the
        // logger passes FINE.
        Logger logger = (m_dmeConn == null) ? null : m_dmeConn.getLogger();
        if (logger != null && logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, message, cause);
    }

    /**
     * Writes a trace record to the connection's logger, if it has one.
     */
    protected void logTrace(String message, Object[] params)
    {
        Logger logger = (m_dmeConn == null) ? null : m_dmeConn.getLogger();
        if (logger != null && logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, message, params);
    }

    protected void createException(String errorCode, Object[] params, Throwable cause)
        throws JDMException
    {
        // The message text and the exception are left to the connection.
        m_dmeConn.createException(errorCode, params, cause);
    }

    protected void createException(String errorCode, Object[] jdmMsgParams, Throwable cause,
                                   String vendorCode, Object[] vendorMsgParams) throws JDMException
    {
        m_dmeConn.createException(errorCode, jdmMsgParams, cause, vendorCode, vendorMsgParams);
    }

    protected void createRuntimeException(String errorCode, Object[] params, Throwable cause)
    {
        // This is for callers that cannot declare JDMException.
        m_dmeConn.createRuntimeException(errorCode, params, cause);
    }

    protected void createRuntimeException(String errorCode, Object[] jdmMsgParams, Throwable cause,
                                          String vendorCode, Object[] vendorMsgParams)
    {
        m_dmeConn.createRuntimeException(errorCode, jdmMsgParams, cause, vendorCode, vendorMsgParams);
    }
}
