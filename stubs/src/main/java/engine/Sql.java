// Stands in for the database's mining engine: the helpers its parts share to name, read and write
// the user's tables and to answer the engine's table functions inside the H2 server.
package engine;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;

public final class Sql {
    private Sql() {
    }

    /** The schema the session works in: the user's own, or the job owner's in a job's session. */
    public static String owner(Connection c) throws SQLException {
        return (String) first(c, "SELECT CURRENT_SCHEMA");
    }

    /**
     * An object name as the database stores it, { schema or the given default, name }: a part
     * written between double quotes as written, another in upper case.
     */
    public static String[] name(String text, String schema) {
        String t = text.trim();
        int dot = -1;
        boolean quoted = false;
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == '.' && !quoted) {
                dot = i;
            }
        }
        if (dot < 0) {
            return new String[] { schema, part(t) };
        }
        return new String[] { part(t.substring(0, dot)), part(t.substring(dot + 1)) };
    }

    private static String part(String text) {
        String t = text.trim();
        if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) {
            // A doubled quote inside a quoted part becomes one quote in this stub. The database
            // lets no name contain a double quote at all, and rejects such a name.
            return t.substring(1, t.length() - 1).replace("\"\"", "\"");
        }
        return t.toUpperCase(Locale.ROOT);
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static String quote(String schema, String name) {
        return quote(schema) + "." + quote(name);
    }

    /** True when H2 calls a table function only to learn its columns. */
    public static boolean columnsOnly(Connection c) throws SQLException {
        return c.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    /**
     * The result of a table function: columns given as name and JDBC type pairs (Types.VARCHAR,
     * Types.NUMERIC, ...), and the rows unless H2 asks only for the columns.
     */
    public static SimpleResultSet result(Connection c, Object[] columns, List rows) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < columns.length; i += 2) {
            int type = ((Integer) columns[i + 1]).intValue();
            if (type == Types.VARCHAR) {
                rs.addColumn((String) columns[i], type, 4000, 0);
            } else if (type == Types.NUMERIC) {
                // a number of any scale, as the database's NUMBER (H2 takes NUMERIC as scale 0,
                // which a table made of the rows would keep)
                rs.addColumn((String) columns[i], Types.OTHER, "DECFLOAT", 0, 0);
            } else {
                rs.addColumn((String) columns[i], type, 0, 0);
            }
        }
        if (rows != null && !columnsOnly(c)) {
            for (int r = 0; r < rows.size(); r++) {
                rs.addRow((Object[]) rows.get(r));
            }
        }
        return rs;
    }

    public static int execute(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** The rows of a query, each an Object[] of its columns. */
    public static List query(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            List rows = new ArrayList();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            ps.close();
        }
    }

    /** The first column of the first row of a query, or null. */
    public static Object first(Connection c, String sql, Object... params) throws SQLException {
        List rows = query(c, sql, params);
        return rows.isEmpty() ? null : ((Object[]) rows.get(0))[0];
    }

    /** Creates the table of the given columns in the schema and inserts the rows. */
    public static void createTable(Connection c, String schema, String table, String columns, List rows)
        throws SQLException {
        execute(c, "CREATE TABLE " + quote(schema, table) + " (" + columns + ")");
        insert(c, schema, table, rows);
    }

    public static void insert(Connection c, String schema, String table, List rows) throws SQLException {
        if (rows.isEmpty()) {
            return;
        }
        int n = ((Object[]) rows.get(0)).length;
        StringBuffer sql = new StringBuffer("INSERT INTO " + quote(schema, table) + " VALUES (");
        for (int i = 0; i < n; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        PreparedStatement ps = c.prepareStatement(sql.append(")").toString());
        try {
            for (int r = 0; r < rows.size(); r++) {
                bind(ps, (Object[]) rows.get(r));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            ps.close();
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof Double) {
                p = number(((Double) p).doubleValue());
            }
            ps.setObject(i + 1, p);
        }
    }

    /** A number as the database keeps it, or null for one that is not finite. */
    public static BigDecimal number(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return null;
        }
        return plain(BigDecimal.valueOf(value));
    }

    /** A number without trailing zeros, 70 and not 7E+1. */
    public static BigDecimal plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }

    /**
     * A value of a case as the engine compares it: a number as a Double, anything else as its
     * text; null for null.
     */
    public static Object value(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            return Double.valueOf(((Number) o).doubleValue());
        }
        return o.toString();
    }

    /** The text of a value, numbers written plainly (3, 2.5). */
    public static String text(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number) {
            BigDecimal n = o instanceof BigDecimal ? (BigDecimal) o : number(((Number) o).doubleValue());
            return n == null ? o.toString() : plain(n).toPlainString();
        }
        return o.toString();
    }

    /** A target value as a model keeps it: a number as a plain BigDecimal, anything else as text. */
    public static Object target(Object o) {
        if (o instanceof Number) {
            return o instanceof BigDecimal ? plain((BigDecimal) o) : number(((Number) o).doubleValue());
        }
        return o == null ? null : o.toString();
    }
}
