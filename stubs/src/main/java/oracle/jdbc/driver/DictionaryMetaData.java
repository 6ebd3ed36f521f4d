// Stands in for the database driver's DatabaseMetaData. It is H2's own, but for the columns of a
// table or view (getColumns) it reports the types as the database names them (VARCHAR2, NUMBER,
// DATE, ...), with their size and scale, as the data dictionary (SYS.ALL_TAB_COLUMNS) gives them;
// getConnection answers the program's connection.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

final class DictionaryMetaData implements InvocationHandler {
    private static final String COLUMN_TYPE = "SELECT DATA_TYPE, COALESCE(DATA_PRECISION, DATA_LENGTH), DATA_SCALE"
        + " FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?";

    private final DatabaseMetaData m_meta;
    private final Connection m_connection;

    private DictionaryMetaData(DatabaseMetaData meta, Connection connection) {
        m_meta = meta;
        m_connection = connection;
    }

    /** The metadata of an H2 connection, for the program's connection (the proxy) over it. */
    static DatabaseMetaData wrap(DatabaseMetaData meta, Connection connection) {
        return (DatabaseMetaData) Proxy.newProxyInstance(DictionaryMetaData.class.getClassLoader(),
            new Class[] { DatabaseMetaData.class }, new DictionaryMetaData(meta, connection));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("getConnection")) {
            return m_connection;
        }
        Object result;
        try {
            result = method.invoke(m_meta, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Only getColumns takes the dictionary's names; getTypeInfo, getProcedureColumns and the
        // rest give H2's type names, where the driver gives the database's.
        if (method.getName().equals("getColumns")) {
            return withDictionaryTypes((ResultSet) result);
        }
        return result;
    }

    /** H2's rows of getColumns with TYPE_NAME, COLUMN_SIZE and DECIMAL_DIGITS from the dictionary. */
    private ResultSet withDictionaryTypes(ResultSet rs) throws SQLException {
        SimpleResultSet out = new SimpleResultSet();
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        for (int i = 1; i <= count; i++) {
            out.addColumn(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
        }
        PreparedStatement ps = m_connection.prepareStatement(COLUMN_TYPE);
        try {
            while (rs.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                ps.setString(1, rs.getString("TABLE_SCHEM"));
                ps.setString(2, rs.getString("TABLE_NAME"));
                ps.setString(3, rs.getString("COLUMN_NAME"));
                ResultSet type = ps.executeQuery();
                // A column with no dictionary row keeps H2's type, size and scale.
                if (type.next()) {
                    row[rs.findColumn("TYPE_NAME") - 1] = type.getString(1);
                    row[rs.findColumn("COLUMN_SIZE") - 1] = type.getObject(2) == null ? null : Integer.valueOf(type.getInt(2));
                    row[rs.findColumn("DECIMAL_DIGITS") - 1] = type.getObject(3) == null ? null : Integer.valueOf(type.getInt(3));
                }
                type.close();
                out.addRow(row);
            }
        } finally {
            ps.close();
            rs.close();
        }
        return out;
    }
}
