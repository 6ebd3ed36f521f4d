// Stands in for the database driver's pooled data source: keeps the URL, user and password set on
// it and opens connections through the stand-in driver (oracle.jdbc.driver.H2Bridge), which hands
// them on to the H2 server named by the URL.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import oracle.jdbc.driver.H2Bridge;

public class OracleConnectionPoolDataSource implements ConnectionPoolDataSource, DataSource {
    private String m_url = null;
    private String m_user = null;
    private String m_password = null;
    private PrintWriter m_logWriter = null;
    private int m_loginTimeout = 0;
    private List m_pooled = new ArrayList();

    public OracleConnectionPoolDataSource() {
    }

    public void setURL(String url) {
        m_url = url;
    }

    public String getURL() {
        return m_url;
    }

    public void setUser(String user) {
        m_user = user;
    }

    public String getUser() {
        return m_user;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public String getDataSourceName() {
        return "OracleConnectionPoolDataSource";
    }

    public Connection getConnection() throws SQLException {
        return getConnection(m_user, m_password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return H2Bridge.connect(m_url, user, password);
    }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(m_user, m_password);
    }

    public synchronized PooledConnection getPooledConnection(String user, String password) throws SQLException {
        OraclePooledConnection pooled = new OraclePooledConnection(this, getConnection(user, password));
        m_pooled.add(pooled);
        return pooled;
    }

    synchronized void closed(OraclePooledConnection pooled) {
        m_pooled.remove(pooled);
    }

    /** Closes the pooled connections this data source handed out that are still open. */
    public void close() throws SQLException {
        Object[] open;
        synchronized (this) {
            open = m_pooled.toArray();
        }
        for (int i = 0; i < open.length; i++) {
            ((OraclePooledConnection) open[i]).close();
        }
    }

    public PrintWriter getLogWriter() {
        return m_logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        m_logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        // The timeout is only stored, and connections opened here do not use it, whereas the
        // driver's real data source applies it when connecting.
        m_loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return m_loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("no logger");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
