// Stands in for the database's mining engine: its store of mining models. A model is its catalogue
// row (SYS.MODEL$, behind DM_USER_MODELS), the settings it was built with including the defaults
// it took and ALGO_NAME (SYS.MODEL_SETTING$), its signature (SYS.MODEL_ATTRIBUTE$), the fitted
// model serialised (SYS.MODEL_OBJECT$), the rows its algorithm keeps in SYS tables keyed by its
// MODEL_ID, and its detail tables DM$P<x><model name> in the owner's schema. DROP_MODEL and
// RENAME_MODEL of DBMS_DATA_MINING drop or rename all of these together.
package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModelStore {
    /** Fitted models read lately, by database path and model id */
    private static final Map s_cache = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 20;
        }
    };

    private ModelStore() {
    }

    /** A model's catalogue row. */
    public static final class Entry {
        public final long m_id;
        public final String m_owner;
        public final String m_name;
        public final String m_function;
        public final String m_algorithm;
        public final String m_target;
        final String m_path;

        Entry(Object[] row) {
            m_id = ((Number) row[0]).longValue();
            m_owner = (String) row[1];
            m_name = (String) row[2];
            m_function = (String) row[3];
            m_algorithm = (String) row[4];
            m_target = (String) row[5];
            m_path = (String) row[6];
        }
    }

    /** The model of the name (as written in SQL, in the session's schema unless qualified), or null. */
    public static Entry find(Connection c, String model) throws SQLException {
        String[] name = Sql.name(model, Sql.owner(c));
        List rows = Sql.query(c, "SELECT MODEL_ID, OWNER, NAME, FUNCTION_NAME, ALGORITHM_NAME, TARGET_ATTRIBUTE,"
            + " DATABASE_PATH() FROM SYS.MODEL$ WHERE OWNER = ? AND NAME = ?", name[0], name[1]);
        return rows.isEmpty() ? null : new Entry((Object[]) rows.get(0));
    }

    /** The model of the name; an error when there is none. */
    public static Entry get(Connection c, String model) throws SQLException {
        Entry e = find(c, model);
        if (e == null) {
            throw new SQLException("mining model " + model + " does not exist", "42000", 40284);
        }
        return e;
    }

    /** The fitted model of the name, to score cases with. */
    public static MiningModel load(Connection c, String model) throws SQLException {
        return load(c, get(c, model));
    }

    /** The fitted model of the catalogue entry. */
    public static MiningModel load(Connection c, Entry e) throws SQLException {
        String key = e.m_path + "/" + e.m_id;
        synchronized (s_cache) {
            MiningModel m = (MiningModel) s_cache.get(key);
            if (m != null) {
                return m;
            }
        }
        Blob blob = (Blob) Sql.first(c, "SELECT OBJECT FROM SYS.MODEL_OBJECT$ WHERE MODEL_ID = ?", Long.valueOf(e.m_id));
        MiningModel m;
        try {
            m = (MiningModel) new ObjectInputStream(blob.getBinaryStream()).readObject();
        } catch (IOException | ClassNotFoundException x) {
            throw new SQLException("mining model " + e.m_name + " cannot be read: " + x, x);
        }
        synchronized (s_cache) {
            s_cache.put(key, m);
        }
        return m;
    }

    /** The settings of a model, name to value, in their order. */
    public static Map settings(Connection c, long id) throws SQLException {
        List rows = Sql.query(c, "SELECT SETTING_NAME, SETTING_VALUE FROM SYS.MODEL_SETTING$ WHERE MODEL_ID = ?"
                              + " ORDER BY SETTING_NAME", Long.valueOf(id));
        Map settings = new LinkedHashMap();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            settings.put(row[0], row[1]);
        }
        return settings;
    }

    static long newId(Connection c) throws SQLException {
        return ((Number) Sql.first(c, "SELECT NEXT VALUE FOR SYS.MODEL_ID$")).longValue();
    }

    /** Keeps a built model: its catalogue row, settings, signature and the fitted model. */
    static void store(Build b, String algorithm, MiningModel model, long millis) throws SQLException {
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(out);
            o.writeObject(model);
            o.close();
            bytes = out.toByteArray();
        } catch (IOException x) {
            throw new SQLException("the model cannot be stored: " + x, x);
        }
        Long id = Long.valueOf(b.m_id);
        Sql.execute(b.m_conn, "INSERT INTO SYS.MODEL_OBJECT$ (MODEL_ID, OBJECT) VALUES (?, ?)", id, bytes);
        for (Iterator i = b.m_settings.entrySet().iterator(); i.hasNext();) {
            Map.Entry s = (Map.Entry) i.next();
            Sql.execute(b.m_conn, "INSERT INTO SYS.MODEL_SETTING$ (MODEL_ID, SETTING_NAME, SETTING_VALUE) VALUES (?, ?, ?)",
                        id, s.getKey(), s.getValue());
        }
        BuildData data = b.m_data;
        int[] attributes = data.attributes();
        for (int i = 0; i < attributes.length; i++) {
            Sql.execute(b.m_conn, "INSERT INTO SYS.MODEL_ATTRIBUTE$ (MODEL_ID, POSITION, ATTRIBUTE_NAME, ATTRIBUTE_TYPE)"
                        + " VALUES (?, ?, ?, ?)", id, Integer.valueOf(i + 1), data.m_columns[attributes[i]],
                        data.m_types[attributes[i]]);
        }
        Sql.execute(b.m_conn, "INSERT INTO SYS.MODEL$ (OWNER, NAME, FUNCTION_NAME, ALGORITHM_NAME, CREATION_DATE,"
                    + " BUILD_DURATION, TARGET_ATTRIBUTE, MODEL_SIZE, MODEL_ID) VALUES (?, ?, ?, ?, LOCALTIMESTAMP(0), ?, ?, ?, ?)",
                    b.m_owner, b.m_name, b.m_function, algorithm, Integer.valueOf((int) Math.round(millis / 1000.0)),
                    b.m_target, new BigDecimal(bytes.length).movePointLeft(6), id);
    }

    /** DROP_MODEL(model_name) */
    public static void dropModel(Connection c, String model) throws SQLException {
        // The database's DROP_MODEL also takes a force flag for dropping a model that was left
        // inconsistent. This stub has no such argument.
        Entry e = get(c, model);
        discard(c, e.m_owner, e.m_name, e.m_id);
    }

    /** Removes what is kept of a model, or of a build that failed. */
    static void discard(Connection c, String owner, String name, long id) throws SQLException {
        List tables = detailTables(c, owner, name);
        for (int i = 0; i < tables.size(); i++) {
            Sql.execute(c, "DROP TABLE " + Sql.quote(owner, tables.get(i) + name));
        }
        List kept = Sql.query(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'SYS'"
                              + " AND COLUMN_NAME = 'MODEL_ID' AND TABLE_NAME <> 'MODEL$'");
        for (int i = 0; i < kept.size(); i++) {
            Sql.execute(c, "DELETE FROM SYS." + Sql.quote((String) ((Object[]) kept.get(i))[0]) + " WHERE MODEL_ID = ?",
                        Long.valueOf(id));
        }
        Sql.execute(c, "DELETE FROM SYS.MODEL$ WHERE MODEL_ID = ?", Long.valueOf(id));
    }

    /** RENAME_MODEL(model_name, new_model_name) */
    public static void renameModel(Connection c, String model, String newName) throws SQLException {
        Entry e = get(c, model);
        String name = Sql.name(newName, e.m_owner)[1];
        if (find(c, Sql.quote(e.m_owner, name)) != null) {
            throw new SQLException("mining model " + newName + " already exists", "42000", 40273);
        }
        List tables = detailTables(c, e.m_owner, e.m_name);
        for (int i = 0; i < tables.size(); i++) {
            Sql.execute(c, "ALTER TABLE " + Sql.quote(e.m_owner, tables.get(i) + e.m_name) + " RENAME TO "
                        + Sql.quote(tables.get(i) + name));
        }
        Sql.execute(c, "UPDATE SYS.MODEL$ SET NAME = ? WHERE MODEL_ID = ?", name, Long.valueOf(e.m_id));
    }

    /** The prefixes DM$P<x> of the model's detail tables in the owner's schema. */
    static List detailTables(Connection c, String owner, String name) throws SQLException {
        List rows = Sql.query(c, "SELECT SUBSTRING(TABLE_NAME, 1, 5) FROM INFORMATION_SCHEMA.TABLES"
                              + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME LIKE 'DM$P_%'"
                              + " AND SUBSTRING(TABLE_NAME, 6) = ?", owner, name);
        List prefixes = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            prefixes.add(((Object[]) rows.get(i))[0]);
        }
        return prefixes;
    }

    /** GET_MODEL_SETTINGS(model_name): SETTING_NAME, SETTING_VALUE */
    public static ResultSet getModelSettings(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Map settings = settings(c, get(c, model).m_id);
            for (Iterator i = settings.entrySet().iterator(); i.hasNext();) {
                Map.Entry s = (Map.Entry) i.next();
                rows.add(new Object[] { s.getKey(), s.getValue() });
            }
        }
        return Sql.result(c, new Object[] { "SETTING_NAME", Integer.valueOf(Types.VARCHAR),
                                            "SETTING_VALUE", Integer.valueOf(Types.VARCHAR) }, rows);
    }

    /** GET_MODEL_SIGNATURE(model_name): ATTRIBUTE_NAME, ATTRIBUTE_TYPE */
    public static ResultSet getModelSignature(Connection c, String model) throws SQLException {
        List rows = Sql.columnsOnly(c) ? null : Sql.query(c, "SELECT ATTRIBUTE_NAME, ATTRIBUTE_TYPE FROM"
            + " SYS.MODEL_ATTRIBUTE$ WHERE MODEL_ID = ? ORDER BY POSITION", Long.valueOf(get(c, model).m_id));
        return Sql.result(c, new Object[] { "ATTRIBUTE_NAME", Integer.valueOf(Types.VARCHAR),
                                            "ATTRIBUTE_TYPE", Integer.valueOf(Types.VARCHAR) }, rows);
    }
}
