// Stands in for the database's mining engine: the cases of a build, read from the user's table or
// view, with each column's kind (numerical or categorical) and the case id and target columns. A
// nested table column (rows of ATTRIBUTE_NAME and VALUE, as a text step's terms reach a build) is
// kept as a JSON array of such objects; the build reads it as one numerical attribute per
// ATTRIBUTE_NAME, missing in a case whose nested table has no row of that name.
package engine;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.h2.util.json.JSONArray;
import org.h2.util.json.JSONNumber;
import org.h2.util.json.JSONObject;
import org.h2.util.json.JSONString;
import org.h2.util.json.JSONStringSource;
import org.h2.util.json.JSONValue;
import org.h2.util.json.JSONValueTarget;

public final class BuildData {
    /** The columns of the table, in order */
    public final String[] m_columns;
    /** Whether each column is numerical */
    public final boolean[] m_numeric;
    /** The database type of each column, as the signature gives it */
    public final String[] m_types;
    /** The cases, each an Object[] of its column values as Sql.value makes them */
    public final List m_rows = new ArrayList();
    public final String m_caseId;
    public final String m_target;
    /** The columns from this position on are the names of nested rows */
    public final int m_plain;

    private BuildData(String[] columns, boolean[] numeric, String[] types, String caseId, String target, int plain) {
        m_columns = columns;
        m_plain = plain;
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
            List plain = new ArrayList();
            List nested = new ArrayList();
            for (int i = 0; i < n; i++) {
                (isNested(md.getColumnTypeName(i + 1)) ? nested : plain).add(Integer.valueOf(i + 1));
            }
            List rows = new ArrayList();
            // the names of the nested rows, each with its position among the columns
            Map names = new LinkedHashMap();
            while (rs.next()) {
                Object[] values = new Object[plain.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Sql.value(rs.getObject(((Integer) plain.get(i)).intValue()));
                }
                Map row = new HashMap();
                for (int i = 0; i < nested.size(); i++) {
                    row.putAll(nested(rs.getObject(((Integer) nested.get(i)).intValue())));
                }
                for (Iterator k = row.keySet().iterator(); k.hasNext();) {
                    Object name = k.next();
                    if (!names.containsKey(name)) {
                        names.put(name, Integer.valueOf(plain.size() + names.size()));
                    }
                }
                rows.add(new Object[] { values, row });
            }
            String[] columns = new String[plain.size() + names.size()];
            boolean[] numeric = new boolean[columns.length];
            String[] types = new String[columns.length];
            for (int i = 0; i < plain.size(); i++) {
                int column = ((Integer) plain.get(i)).intValue();
                columns[i] = md.getColumnName(column);
                numeric[i] = isNumeric(md.getColumnType(column));
                types[i] = numeric[i] ? "NUMBER" : "VARCHAR2";
            }
            for (Iterator k = names.entrySet().iterator(); k.hasNext();) {
                Map.Entry e = (Map.Entry) k.next();
                int i = ((Integer) e.getValue()).intValue();
                columns[i] = (String) e.getKey();
                // Every nested name becomes a numerical attribute here, even when its VALUE is
                // text, unlike the real engine, where a nested table of categoricals gives
                // categorical attributes.
                numeric[i] = true;
                types[i] = "NUMBER";
            }
            BuildData data = new BuildData(columns, numeric, types, match(columns, caseId, table),
                                           match(columns, target, table), plain.size());
            for (int r = 0; r < rows.size(); r++) {
                Object[] values = (Object[]) ((Object[]) rows.get(r))[0];
                Object[] row = new Object[columns.length];
                System.arraycopy(values, 0, row, 0, values.length);
                Map terms = (Map) ((Object[]) rows.get(r))[1];
                for (Iterator k = terms.entrySet().iterator(); k.hasNext();) {
                    Map.Entry e = (Map.Entry) k.next();
                    row[((Integer) names.get(e.getKey())).intValue()] = e.getValue();
                }
                data.m_rows.add(row);
            }
            return data;
        } finally {
            st.close();
        }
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

    /** Whether a column of the type (as the JDBC metadata names it) holds nested tables. */
    public static boolean isNested(String typeName) {
        return "JSON".equalsIgnoreCase(typeName);
    }

    /**
     * The rows of a nested table value (a JSON array of {"ATTRIBUTE_NAME": .., "VALUE": ..}, as
     * text or bytes), ATTRIBUTE_NAME as text to VALUE as Sql.value makes it; empty for null.
     */
    public static Map nested(Object value) {
        Map rows = new LinkedHashMap();
        if (value == null) {
            return rows;
        }
        String text = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
        JSONValue json = JSONStringSource.parse(text, new JSONValueTarget());
        if (!(json instanceof JSONArray)) {
            return rows;
        }
        JSONValue[] elements = ((JSONArray) json).getArray();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof JSONObject) {
                Object name = json(((JSONObject) elements[i]).getFirst("ATTRIBUTE_NAME"));
                if (name != null) {
                    rows.put(Sql.text(name), Sql.value(json(((JSONObject) elements[i]).getFirst("VALUE"))));
                }
            }
        }
        return rows;
    }

    private static Object json(JSONValue v) {
        if (v instanceof JSONNumber) {
            return ((JSONNumber) v).getBigDecimal();
        }
        return v instanceof JSONString ? ((JSONString) v).getString() : null;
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

    /** A value of a case as a number: a number as it is, text as the number it reads as, else the missing one. */
    static double number(Object value, double missing) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                // taken as missing
            }
        }
        return missing;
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

    /** The cases whose target value is known. */
    public List targetCases() {
        int t = index(m_target);
        List cases = new ArrayList();
        for (int r = 0; r < m_rows.size(); r++) {
            if (((Object[]) m_rows.get(r))[t] != null) {
                cases.add(m_rows.get(r));
            }
        }
        return cases;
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
