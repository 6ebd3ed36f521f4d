// Stands in for the database's text engine: its preference procedures (CTX_DDL.CREATE_PREFERENCE,
// SET_ATTRIBUTE, DROP_PREFERENCE), kept by owner in SYS.CTX_PREFERENCE$ and
// SYS.CTX_PREFERENCE_VALUE$ behind the CTX_PREFERENCES view (engine/text.sql). A preference's
// class is the last word of its object's name (SVM_CLASSIFIER: CLASSIFIER, BASIC_LEXER: LEXER).
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TextPreferences {
    private TextPreferences() {
    }

    /** CREATE_PREFERENCE(preference_name, object_name) */
    public static void createPreference(Connection c, String name, String object) throws SQLException {
        String[] n = Sql.name(name, Sql.owner(c));
        String type = object.trim().toUpperCase();
        if (Sql.first(c, "SELECT 1 FROM SYS.CTX_PREFERENCE$ WHERE OWNER = ? AND NAME = ?", n[0], n[1]) != null) {
            throw new SQLException("preference " + n[0] + "." + n[1] + " already exists", "42000", 20000);
        }
        // Any object name is accepted and its class is cut after the last underscore; the text
        // engine rejects objects it does not know.
        Sql.execute(c, "INSERT INTO SYS.CTX_PREFERENCE$ (OWNER, NAME, CLASS, OBJECT) VALUES (?, ?, ?, ?)",
                    n[0], n[1], type.substring(type.lastIndexOf('_') + 1), type);
    }

    /** SET_ATTRIBUTE(preference_name, attribute_name, attribute_value) */
    public static void setAttribute(Connection c, String name, String attribute, String value) throws SQLException {
        String[] n = existing(c, name);
        // Attributes are not checked against the object, unlike the text engine.
        Sql.execute(c, "MERGE INTO SYS.CTX_PREFERENCE_VALUE$ (OWNER, NAME, ATTRIBUTE, \"VALUE\") KEY (OWNER, NAME, ATTRIBUTE)"
                    + " VALUES (?, ?, ?, ?)", n[0], n[1], attribute.trim().toUpperCase(), value);
    }

    /** DROP_PREFERENCE(preference_name) */
    public static void dropPreference(Connection c, String name) throws SQLException {
        String[] n = existing(c, name);
        Sql.execute(c, "DELETE FROM SYS.CTX_PREFERENCE_VALUE$ WHERE OWNER = ? AND NAME = ?", n[0], n[1]);
        Sql.execute(c, "DELETE FROM SYS.CTX_PREFERENCE$ WHERE OWNER = ? AND NAME = ?", n[0], n[1]);
    }

    /** The attributes of the preference, attribute name to value; empty for a null name. */
    static Map attributes(Connection c, String name) throws SQLException {
        Map values = new HashMap();
        if (name == null) {
            return values;
        }
        String[] n = existing(c, name);
        List rows = Sql.query(c, "SELECT ATTRIBUTE, \"VALUE\" FROM SYS.CTX_PREFERENCE_VALUE$ WHERE OWNER = ? AND NAME = ?",
                              n[0], n[1]);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            values.put(row[0], row[1]);
        }
        return values;
    }

    /** { owner, name } of a preference that exists. */
    private static String[] existing(Connection c, String name) throws SQLException {
        String[] n = Sql.name(name, Sql.owner(c));
        if (Sql.first(c, "SELECT 1 FROM SYS.CTX_PREFERENCE$ WHERE OWNER = ? AND NAME = ?", n[0], n[1]) == null) {
            throw new SQLException("preference " + n[0] + "." + n[1] + " does not exist", "42000", 20000);
        }
        return n;
    }
}
