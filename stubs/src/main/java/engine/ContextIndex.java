// Stands in for the database's text engine: its context indexes (CREATE INDEX ... INDEXTYPE IS
// CTXSYS.CONTEXT PARAMETERS('...'), and DROP INDEX of one), which H2 has not. An index is a row of
// the catalogue SYS.CTX_INDEX$ naming the text column it indexes and its parameters; the data
// dictionary shows it in ALL_INDEXES with ITYP_NAME CONTEXT while its table exists. The documents
// are read from the column whenever the engine needs them (engine.TextFeatures).
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public final class ContextIndex {
    /** { table owner, table, column, parameters } */
    final String[] m_source;

    private ContextIndex(String[] source) {
        m_source = source;
    }

    /** CREATE INDEX "S"."I" ON "S"."T" ("C") INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS('p'); a null schema is the session's */
    public static void createIndex(Connection c, String schema, String index, String tableSchema, String table,
                                   String column, String parameters) throws SQLException {
        String owner = Sql.owner(c);
        schema = schema == null ? owner : schema;
        tableSchema = tableSchema == null ? owner : tableSchema;
        List columns = Sql.query(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ?"
                                 + " AND TABLE_NAME = ? AND COLUMN_NAME = ?", tableSchema, table, column);
        if (columns.isEmpty()) {
            throw new SQLException("column " + column + " of " + tableSchema + "." + table + " does not exist",
                                   "42S22", 904);
        }
        // A name already in the catalogue is replaced here, where the database refuses to create
        // an index under a name that is already in use.
        Sql.execute(c, "MERGE INTO SYS.CTX_INDEX$ (OWNER, INDEX_NAME, TABLE_OWNER, TABLE_NAME, COLUMN_NAME, PARAMETERS)"
                    + " KEY (OWNER, INDEX_NAME) VALUES (?, ?, ?, ?, ?, ?)",
                    schema, index, tableSchema, table, column, parameters);
    }

    /** DROP INDEX "S"."I": a context index leaves the catalogue; another goes to H2. */
    public static void dropIndex(Connection c, String schema, String index) throws SQLException {
        schema = schema == null ? Sql.owner(c) : schema;
        if (Sql.execute(c, "DELETE FROM SYS.CTX_INDEX$ WHERE OWNER = ? AND INDEX_NAME = ?", schema, index) == 0) {
            Sql.execute(c, "DROP INDEX " + Sql.quote(schema, index));
        }
    }

    /**
     * The context index of the name as the workbench writes it (quoted, or in any case), in the
     * session's schema first.
     */
    static ContextIndex find(Connection c, String name) throws SQLException {
        String owner = Sql.owner(c);
        String[] n = Sql.name(name, owner);
        List rows = Sql.query(c, "SELECT TABLE_OWNER, TABLE_NAME, COLUMN_NAME, PARAMETERS FROM SYS.CTX_INDEX$"
                              + " WHERE (OWNER = ? AND INDEX_NAME = ?) OR (UPPER(OWNER) = UPPER(?) AND UPPER(INDEX_NAME) = UPPER(?))"
                              + " ORDER BY CASE WHEN OWNER = ? THEN 0 ELSE 1 END, CASE WHEN INDEX_NAME = ? THEN 0 ELSE 1 END",
                              n[0], n[1], n[0], n[1], owner, n[1]);
        if (rows.isEmpty()) {
            throw new SQLException("text index " + name + " does not exist", "42000", 20000);
        }
        Object[] row = (Object[]) rows.get(0);
        return new ContextIndex(new String[] { (String) row[0], (String) row[1], (String) row[2], (String) row[3] });
    }

    /** The owner and name of the stop list the parameters name, or null for the default one. */
    String stoplist() {
        String p = m_source[3] == null ? "" : m_source[3].trim();
        String[] words = p.split("\\s+");
        for (int i = 0; i + 1 < words.length; i++) {
            if (words[i].equalsIgnoreCase("STOPLIST")) {
                return words[i + 1];
            }
        }
        return null;
    }
}
