// Stands in for the database driver's pooled connection: one physical connection from the stand-in
// driver, lent out as a handle whose close gives it back and tells the listeners.
package oracle.jdbc.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class OraclePooledConnection implements PooledConnection {
    private final OracleConnectionPoolDataSource m_source;
    private Connection m_physical;
    private Connection m_handle = null;
    private final List m_listeners = new ArrayList();

    OraclePooledConnection(OracleConnectionPoolDataSource source, Connection physical) {
        m_source = source;
        m_physical = physical;
    }

    /** Returns a handle on the physical connection; a handle given out before stops working. */
    public synchronized Connection getConnection() throws SQLException {
        if (m_physical == null) {
            throw new SQLException("the pooled connection is closed", "08003");
        }
        m_handle = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { Connection.class }, new Handle());
        return m_handle;
    }

    public synchronized void close() throws SQLException {
        if (m_physical == null) {
            return;
        }
        try {
            m_physical.close();
        } finally {
            m_physical = null;
            m_handle = null;
            m_source.closed(this);
        }
    }

    public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
        m_listeners.add(listener);
    }

    public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Statement listeners are dropped here, so none is ever told of a prepared statement closing
     * or failing, unlike the javax.sql contract for this method.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }

    private final class Handle implements InvocationHandler {
        private boolean m_closed = false;

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if (name.equals("hashCode")) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return "handle on " + m_physical;
            }
            Object[] listeners;
            synchronized (OraclePooledConnection.this) {
                if (name.equals("isClosed")) {
                    return Boolean.valueOf(m_closed || m_handle != proxy || m_physical == null);
                }
                if (name.equals("close")) {
                    if (m_closed) {
                        return null;
                    }
                    m_closed = true;
                    if (m_handle == proxy) {
                        m_handle = null;
                    }
                    listeners = m_listeners.toArray();
                } else {
                    if (m_closed || m_handle != proxy || m_physical == null) {
                        throw new SQLException("the connection handle is closed", "08003");
                    }
                    // Errors from the physical connection reach only the caller: this stub never
                    // calls connectionErrorOccurred, which the javax.sql contract has a driver
                    // send to listeners on a fatal error.
                    try {
                        return method.invoke(m_physical, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            ConnectionEvent event = new ConnectionEvent(OraclePooledConnection.this);
            for (int i = 0; i < listeners.length; i++) {
                ((ConnectionEventListener) listeners[i]).connectionClosed(event);
            }
            return null;
        }
    }
}
