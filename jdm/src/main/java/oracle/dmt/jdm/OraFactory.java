package oracle.dmt.jdm;

import javax.datamining.Factory;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the factories that OraConnection.getFactory loads by name. Each factory is bound to the
 * connection that handed it out, and the objects it creates belong to that connection.
 */
public abstract class OraFactory implements Factory
{
    /**
     * This is null until the connection sets it through setConnection.
     */
    private OraConnection m_dmeConn = null;

    public OraFactory()
    {
    }

    public void setConnection(OraConnection dmeConn)
    {
        m_dmeConn = dmeConn;
    }

    public OraConnection getConnection()
    {
        return m_dmeConn;
    }
}
