// Stands in for the database's mining engine: the cases of a build, read from the user's table or
// view, with each column's kind (numerical or categorical) and the case id and target columns.
package engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class BuildData {
    /** The columns of the table, in order */
    public final String[] m_columns;
    /** Whether each column is numerical */
    public final boolean[] m_numeric;
    /** The database type of each column, as the signature gives it */
    public final String[] m_types;
    /**
     * The cases, each an Object[] of its column values as Sql.value makes them (a nested column's
     * value a List of { name, value } pairs)
     */
    public final List m_rows = new ArrayList();
    public final String m_caseId;
    public final String m_target;

    private BuildData(String[] columns, boolean[] numeric, String[] types, String caseId, String target) {
        m_columns = columns;
        m_numeric = numeric;
        m_types = types;
        m_caseId = caseId;
        m_target = target;
    }

    /** Reads the table; the case id and target columns are null where the build has none. */
    public static BuildData read(Connection c, String schema, String table, String caseId, String target)
        throws SQLException {
        Statement st = c.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT * FROM " + Sql.quote(schema, table));
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] columns = new String[n];
            boolean[] numeric = new boolean[n];
            String[] types = new String[n];
            for (int i = 0; i < n; i++) {
                columns[i] = md.getColumnName(i + 1);
                numeric[i] = isNumeric(md.getColumnType(i + 1));
                types[i] = md.getColumnType(i + 1) == Types.ARRAY ? "DM_NESTED_NUMERICALS" : numeric[i] ? "NUMBER" : "VARCHAR2";
            }
            BuildData data = new BuildData(columns, numeric, types, match(columns, caseId, table),
                                           match(columns, target, table));
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    Object v = rs.getObject(i + 1);
                    row[i] = v instanceof java.sql.Array ? nested((java.sql.Array) v) : Sql.value(v);
                }
                data.m_rows.add(row);
            }
            return data;
        } finally {
            st.close();
        }
    }

    /**
     * The rows of a nested column of transactional data, as the build view gathers them: a List
     * of { name, value } text pairs.
     */
    private static List nested(java.sql.Array array) throws SQLException {
        Object[] elements = (Object[]) array.getArray();
        List rows = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
            Object e = elements[i] instanceof java.sql.Array ? ((java.sql.Array) elements[i]).getArray() : elements[i];
            rows.add(e);
        }
        return rows;
    }

    /** The column of the name, matched in any case when no column has it exactly; null for null. */
    private static String match(String[] columns, String name, String table) throws SQLException {
        if (name == null) {
            return null;
        }
        String found = null;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(name) || (found == null && columns[i].equalsIgnoreCase(name))) {
                found = columns[i];
            }
        }
        if (found == null) {
            throw new SQLException("column " + name + " is not in " + table, "42S22");
        }
        return found;
    }

    static boolean isNumeric(int type) {
        switch (type) {
        case Types.NUMERIC: case Types.DECIMAL: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
        case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT:
            return true;
        default:
            return false;
        }
    }

    /** The position of the column, or -1. */
    public int index(String column) {
        for (int i = 0; i < m_columns.length; i++) {
            if (m_columns[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    /** The positions of the columns that the model learns from: all but the case id and target. */
    public int[] attributes() {
        List list = new ArrayList();
        for (int i = 0; i < m_columns.length; i++) {
            if (!m_columns[i].equals(m_caseId) && !m_columns[i].equals(m_target)) {
                list.add(Integer.valueOf(i));
            }
        }
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((Integer) list.get(i)).intValue();
        }
        return a;
    }

    /** A case as a Map from column name to value, as scoring takes it. */
    public Map row(int r) {
        Object[] values = (Object[]) m_rows.get(r);
        Map row = new HashMap();
        for (int i = 0; i < m_columns.length; i++) {
            row.put(m_columns[i], values[i]);
        }
        return row;
    }

    /** The target values seen in the cases, as Sql.target makes them, in order. */
    public List targetValues() {
        int t = index(m_target);
        TreeSet values = new TreeSet();
        for (int r = 0; r < m_rows.size(); r++) {
            Object v = ((Object[]) m_rows.get(r))[t];
            if (v != null) {
                values.add(Sql.target(v));
            }
        }
        return new ArrayList(values);
    }
}
