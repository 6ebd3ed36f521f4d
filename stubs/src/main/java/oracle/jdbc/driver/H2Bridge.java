// Stands in for the database driver's connections. The program's URLs
// jdbc:oracle:thin:@host:port:sid and jdbc:oracle:thin:@//host:port/service open the H2 database
// named by the sid or service on the H2 TCP server at that host and port (started by
// stubs/start-db.sh), in H2's Oracle compatibility mode. The first time this program opens a
// database, the stand-in's own admin account (SYSTEM) creates it if need be, runs the
// data-dictionary script oracle/jdbc/dictionary.sql and the mining engine's scripts (engine/*.sql,
// package engine), and creates the user with the password given
// and a schema of the same name, which is then the user's current schema as in the database it
// stands in for, holding the XML document type XMLTYPE (a CLOB domain) and the table of the user's
// mining activities DM4J$ACTIVITIES. Every statement goes on to H2 through SqlTranslator; statements and result sets
// are the driver's own types (OraclePreparedStatement, OracleCallableStatement, OracleResultSet);
// a result set hands numbers out as the database does, 70 and not 7E+1 as H2 keeps an untyped
// NUMBER (a DECFLOAT), and names the types of its columns as the database does (NUMBER, VARCHAR2).
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.xdb.XMLType;

import org.h2.api.ErrorCode;
import org.h2.tools.SimpleResultSet;
import org.h2.util.ScriptReader;

public final class H2Bridge {
    /** The stand-in's admin account, which creates databases, the dictionary and the users. */
    static final String ADMIN_USER = "SYSTEM";
    static final String ADMIN_PASSWORD = "standin";
    /** The scripts run when a database is first opened: the data dictionary, then the mining engine's */
    static final String[] DICTIONARY = { "/oracle/jdbc/dictionary.sql", "/engine/engine.sql", "/engine/text.sql",
                                         "/engine/unsupervised.sql", "/engine/supervised.sql", "/engine/scoring.sql",
                                         "/engine/reports.sql" };
    /** The settings of every session, which H2 takes in the URL */
    private static final String SETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";

    /** Words that are names in the database's SQL but keywords in H2's. */
    private static final String NON_KEYWORDS = "VALUE, KEY, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, TOP, LIMIT";

    private static final Pattern SID_URL = Pattern.compile("jdbc:oracle:thin:@([^:/]+):(\\d+):(.+)");
    private static final Pattern SERVICE_URL = Pattern.compile("jdbc:oracle:thin:@//([^:/]+):(\\d+)/(.+)");

    /** H2 URLs of the databases prepared since this program started */
    private static final Set s_prepared = new HashSet();

    private H2Bridge() {
    }

    /** The H2 URL that a program URL names. */
    public static String toH2Url(String url) throws SQLException {
        Matcher m = url == null ? null : SERVICE_URL.matcher(url.trim());
        if (m == null || !m.matches()) {
            m = url == null ? null : SID_URL.matcher(url.trim());
        }
        if (m == null || !m.matches()) {
            throw new SQLException("URL not understood: " + url
                + " (expected jdbc:oracle:thin:@host:port:sid or jdbc:oracle:thin:@//host:port/service)", "08001");
        }
        // the database's sids and service names are the same in any case
        return "jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3).toLowerCase(Locale.ROOT)
            + SETTINGS;
    }

    /** Opens a connection for the user, creating the database, dictionary and user when new. */
    public static Connection connect(String url, String user, String password) throws SQLException {
        if (user == null || user.trim().length() == 0 || password == null) {
            throw new SQLException("a user name and a password are required", "28000");
        }
        String h2Url = toH2Url(url);
        String name = userName(user);
        boolean prepared;
        synchronized (s_prepared) {
            prepared = s_prepared.contains(h2Url);
        }
        if (!prepared) {
            prepare(h2Url, name, password);
        }
        Connection conn;
        try {
            conn = open(h2Url, name, password);
        } catch (SQLException e) {
            if (e.getErrorCode() != ErrorCode.WRONG_USER_OR_PASSWORD || !prepared) {
                throw e;
            }
            // a user new to this database
            prepare(h2Url, name, password);
            conn = open(h2Url, name, password);
        }
        try {
            startSession(conn, name);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
        return wrap(conn);
    }

    /**
     * A session of the mining engine's own, inside the server, on the database at the path
     * (DATABASE_PATH() of a session there): the stand-in's admin account working in the schema as
     * its user does, its statements going through SqlTranslator as the program's do.
     */
    public static Connection session(String databasePath, String schema) throws SQLException {
        Connection conn = open("jdbc:h2:" + databasePath + SETTINGS, ADMIN_USER, ADMIN_PASSWORD);
        try {
            startSession(conn, schema);
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
        return wrap(conn);
    }

    /** The connection as the program's: statements through SqlTranslator, the driver's types. */
    public static Connection wrap(Connection conn) {
        // The proxy implements only Connection, and a statement from it only the one interface
        // chosen below, so a cast to the driver's OracleConnection or OracleStatement fails here,
        // though the driver's own objects implement them.
        return (Connection) Proxy.newProxyInstance(H2Bridge.class.getClassLoader(),
            new Class[] { Connection.class }, new ConnectionHandler(conn));
    }

    /** A user name as the database stores it: upper case unless given in double quotes. */
    static String userName(String user) {
        String u = user.trim();
        if (u.length() > 1 && u.startsWith("\"") && u.endsWith("\"")) {
            return u.substring(1, u.length() - 1);
        }
        return u.toUpperCase(Locale.ROOT);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static Connection open(String h2Url, String user, String password) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return new org.h2.Driver().connect(h2Url, p);
    }

    private static void startSession(Connection conn, String schema) throws SQLException {
        Statement st = conn.createStatement();
        try {
            st.execute("SET NON_KEYWORDS " + NON_KEYWORDS);
            if (schema != null) {
                st.execute("SET SCHEMA_SEARCH_PATH " + quote(schema) + ", SYS, PUBLIC");
                st.execute("SET SCHEMA " + quote(schema));
            }
        } finally {
            st.close();
        }
    }

    private static void prepare(String h2Url, String name, String password) throws SQLException {
        synchronized (s_prepared) {
            Connection admin;
            try {
                admin = open(h2Url, ADMIN_USER, ADMIN_PASSWORD);
            } catch (SQLException e) {
                if (e.getErrorCode() != ErrorCode.WRONG_USER_OR_PASSWORD) {
                    throw e;
                }
                throw new SQLException("the stand-in's admin account " + ADMIN_USER + " cannot log in to "
                    + h2Url + "; was that database made outside the stand-in?", "28000", e);
            }
            try {
                startSession(admin, null);
                if (!s_prepared.contains(h2Url)) {
                    runDictionary(admin);
                    s_prepared.add(h2Url);
                }
                PreparedStatement ps = admin.prepareStatement(
                    "CREATE USER IF NOT EXISTS " + quote(name) + " PASSWORD ? ADMIN");
                try {
                    ps.setString(1, password);
                    ps.execute();
                } finally {
                    ps.close();
                }
                Statement st = admin.createStatement();
                try {
                    st.execute("CREATE SCHEMA IF NOT EXISTS " + quote(name) + " AUTHORIZATION " + quote(name));
                    // H2 finds a domain only in the current schema
                    st.execute("CREATE DOMAIN IF NOT EXISTS " + quote(name) + ".XMLTYPE AS CLOB");
                    st.execute("GRANT DMUSER_ROLE TO " + quote(name));
                    st.execute("GRANT CTXAPP TO " + quote(name));
                    // the user's repository of mining activities, which the workbench reads and
                    // writes but does not create
                    st.execute("CREATE TABLE IF NOT EXISTS " + quote(name) + ".DM4J$ACTIVITIES (NAME VARCHAR2(100), "
                        + "TYPE VARCHAR2(30), ACTIVITY " + quote(name) + ".XMLTYPE, "
                        + "COMMENTS VARCHAR2(4000), CREATION_DATE DATE)");
                } finally {
                    st.close();
                }
            } finally {
                admin.close();
            }
        }
    }

    /** Runs the data-dictionary scripts; they only create or replace, so they run again safely. */
    static void runDictionary(Connection admin) throws SQLException {
        for (int i = 0; i < DICTIONARY.length; i++) {
            runScript(admin, DICTIONARY[i]);
        }
    }

    private static void runScript(Connection admin, String script) throws SQLException {
        InputStream in = H2Bridge.class.getResourceAsStream(script);
        if (in == null) {
            throw new SQLException("the data-dictionary script " + script + " is not on the class path");
        }
        Statement st = admin.createStatement();
        try {
            ScriptReader reader = new ScriptReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String sql;
            while ((sql = reader.readStatement()) != null) {
                if (sql.trim().length() > 0) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException(script + ": " + e.getMessage(), e.getSQLState(),
                                               e.getErrorCode(), e);
                    }
                }
            }
        } finally {
            st.close();
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** equals, hashCode and toString of a proxy, wrapper methods; null when the method is another. */
    private static Object common(Object proxy, Object target, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return "stand-in for " + target;
        }
        if (name.equals("unwrap") && ((Class) args[0]).isInstance(proxy)) {
            return proxy;
        }
        if (name.equals("isWrapperFor") && ((Class) args[0]).isInstance(proxy)) {
            return Boolean.TRUE;
        }
        return null;
    }

    private static final class ConnectionHandler implements InvocationHandler {
        private final Connection m_conn;

        ConnectionHandler(Connection conn) {
            m_conn = conn;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = common(proxy, m_conn, method, args);
            if (result != null) {
                return result;
            }
            String name = method.getName();
            // nativeSQL gives the statement as it goes to H2, SqlTranslator's output, where the
            // driver gives it in the database's own SQL.
            if (name.equals("nativeSQL")) {
                return SqlTranslator.translate((String) args[0], m_conn);
            }
            if (name.equals("getMetaData")) {
                return DictionaryMetaData.wrap(m_conn.getMetaData(), (Connection) proxy);
            }
            if (!name.equals("prepareStatement") && !name.equals("prepareCall") && !name.equals("createStatement")) {
                return call(m_conn, method, args);
            }
            String sql = null;
            if (args != null && args.length > 0 && args[0] instanceof String) {
                args = args.clone();
                sql = (String) args[0];
                args[0] = SqlTranslator.translate(sql, m_conn);
            }
            Statement st = (Statement) call(m_conn, method, args);
            Class type = Statement.class;
            if (name.equals("prepareCall")) {
                type = OracleCallableStatement.class;
            } else if (name.equals("prepareStatement")) {
                type = OraclePreparedStatement.class;
            }
            return Proxy.newProxyInstance(H2Bridge.class.getClassLoader(), new Class[] { type },
                                          new StatementHandler(st, proxy, sql));
        }
    }

    private static final class StatementHandler implements InvocationHandler {
        private final Statement m_stmt;
        private final Object m_connection;
        private final String m_sql;
        private int m_executeBatch = 1;
        private int m_queued = 0;

        StatementHandler(Statement stmt, Object connection, String sql) {
            m_stmt = stmt;
            m_connection = connection;
            m_sql = sql;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = common(proxy, m_stmt, method, args);
            if (result != null) {
                return result;
            }
            String name = method.getName();
            int argCount = args == null ? 0 : args.length;
            if (name.equals("setExecuteBatch")) {
                int value = ((Integer) args[0]).intValue();
                if (value < 1) {
                    throw new SQLException("invalid batch value: " + value, "22023");
                }
                m_executeBatch = value;
                return null;
            }
            if (name.equals("getExecuteBatch")) {
                return Integer.valueOf(m_executeBatch);
            }
            if (name.equals("sendBatch")) {
                return Integer.valueOf(sendBatch());
            }
            if (name.equals("close")) {
                try {
                    sendBatch();
                } finally {
                    m_stmt.close();
                }
                return null;
            }
            if (name.equals("getConnection")) {
                return m_connection;
            }
            if (name.equals("setObject") && argCount >= 2 && args[1] instanceof XMLType) {
                ((PreparedStatement) m_stmt).setString(((Integer) args[0]).intValue(),
                                                        ((XMLType) args[1]).getStringVal());
                return null;
            }
            if (name.equals("executeUpdate") && argCount == 0 && m_executeBatch > 1) {
                ((PreparedStatement) m_stmt).addBatch();
                m_queued++;
                return Integer.valueOf(m_queued >= m_executeBatch ? sendBatch() : 0);
            }
            boolean executes = name.startsWith("execute");
            String sql = m_sql;
            if (argCount > 0 && args[0] instanceof String
                && (executes || name.equals("addBatch"))) {
                args = args.clone();
                sql = (String) args[0];
                args[0] = SqlTranslator.translate(sql, m_stmt.getConnection());
            }
            try {
                result = call(m_stmt, method, args);
            } catch (SQLException e) {
                if (!name.equals("executeQuery") || e.getErrorCode() != ErrorCode.METHOD_ONLY_ALLOWED_FOR_QUERY) {
                    throw e;
                }
                // the database's driver runs any statement with executeQuery; one that is not a
                // query gives no rows
                if (argCount > 0) {
                    m_stmt.execute((String) args[0]);
                } else {
                    ((PreparedStatement) m_stmt).execute();
                }
                result = new SimpleResultSet();
            }
            if (executes) {
                recordCreated(sql);
            }
            if (result instanceof ResultSet) {
                return Proxy.newProxyInstance(H2Bridge.class.getClassLoader(), new Class[] { OracleResultSet.class },
                                              new ResultSetHandler((ResultSet) result, proxy));
            }
            return result;
        }

        private int sendBatch() throws SQLException {
            if (m_queued == 0) {
                return 0;
            }
            m_queued = 0;
            int[] counts = m_stmt.executeBatch();
            int total = 0;
            for (int i = 0; i < counts.length; i++) {
                total += Math.max(counts[i], 0);
            }
            return total;
        }

        /** Notes when a table or view was created, for the CREATED column of USER_OBJECTS. */
        private void recordCreated(String sql) {
            String[] created = SqlTranslator.createdObject(sql);
            if (created == null) {
                return;
            }
            try {
                PreparedStatement ps = m_stmt.getConnection().prepareStatement(
                    "MERGE INTO SYS.OBJ_CREATED$ (OWNER, OBJECT_NAME, OBJECT_TYPE, CREATED)"
                    + " KEY (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES (COALESCE(?, CURRENT_SCHEMA), ?, ?, LOCALTIMESTAMP(0))");
                try {
                    ps.setString(1, created[0]);
                    ps.setString(2, created[1]);
                    ps.setString(3, created[2]);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
            } catch (SQLException e) {
                // the object is made; only its creation time stays unknown
            }
        }
    }

    private static final class ResultSetHandler implements InvocationHandler {
        private final ResultSet m_rs;
        private final Object m_statement;

        ResultSetHandler(ResultSet rs, Object statement) {
            m_rs = rs;
            m_statement = statement;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = common(proxy, m_rs, method, args);
            if (result != null) {
                return result;
            }
            String name = method.getName();
            if (name.equals("getStatement")) {
                return m_statement;
            }
            if (name.equals("getMetaData")) {
                final ResultSetMetaData md = m_rs.getMetaData();
                return Proxy.newProxyInstance(H2Bridge.class.getClassLoader(), new Class[] { ResultSetMetaData.class },
                                              new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        Object type = call(md, m, a);
                        return m.getName().equals("getColumnTypeName") ? typeName((String) type) : type;
                    }
                });
            }
            if (name.equals("getOPAQUE")) {
                int column = ((Integer) args[0]).intValue();
                Object value = m_rs.getObject(column);
                return value instanceof Clob ? m_rs.getString(column) : value;
            }
            if (name.equals("getString") && args != null && args.length == 1) {
                String text = (String) call(m_rs, method, args);
                if (text != null && (text.indexOf('E') > 0 || (text.indexOf('.') >= 0 && text.endsWith("0")))) {
                    Object value = args[0] instanceof Integer ? m_rs.getObject(((Integer) args[0]).intValue())
                                                              : m_rs.getObject((String) args[0]);
                    if (value instanceof BigDecimal) {
                        return plain((BigDecimal) value).toPlainString();
                    }
                }
                return text;
            }
            result = call(m_rs, method, args);
            // a nested table (a JSON array, see engine.BuildData) as its text
            if (result instanceof byte[] && name.equals("getObject") && args.length == 1
                && "JSON".equals(m_rs.getMetaData().getColumnTypeName(args[0] instanceof Integer
                    ? ((Integer) args[0]).intValue() : m_rs.findColumn((String) args[0])))) {
                return new String((byte[]) result, StandardCharsets.UTF_8);
            }
            if (result instanceof BigDecimal && args != null && args.length == 1
                && (name.equals("getObject") || name.equals("getBigDecimal"))) {
                return plain((BigDecimal) result);
            }
            // the database's numbers, COUNT(*) among them, come as BigDecimal
            if (name.equals("getObject") && args.length == 1 && (result instanceof Long || result instanceof Integer
                || result instanceof Short || result instanceof Byte)) {
                return BigDecimal.valueOf(((Number) result).longValue());
            }
            return result;
        }

        /** The database's name of an H2 data type, as the data dictionary gives it (NUMBER, VARCHAR2, ...). */
        private static String typeName(String type) {
            if (type == null) {
                return null;
            }
            if (type.equals("CHARACTER VARYING") || type.equals("VARCHAR_IGNORECASE")) {
                return "VARCHAR2";
            }
            if (type.equals("CHARACTER")) {
                return "CHAR";
            }
            if (type.equals("CHARACTER LARGE OBJECT")) {
                return "CLOB";
            }
            if (type.equals("BINARY LARGE OBJECT")) {
                return "BLOB";
            }
            if (type.equals("BINARY VARYING") || type.equals("BINARY")) {
                return "RAW";
            }
            if (type.equals("DOUBLE PRECISION") || type.equals("REAL")) {
                return "FLOAT";
            }
            if (type.equals("NUMERIC") || type.equals("DECFLOAT") || type.endsWith("INT") || type.equals("INTEGER")) {
                return "NUMBER";
            }
            return type;
        }

        /** A number as the database keeps it: no trailing zeros, no negative scale (70, not 7E+1). */
        private static BigDecimal plain(BigDecimal value) {
            BigDecimal stripped = value.stripTrailingZeros();
            return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
        }
    }
}
