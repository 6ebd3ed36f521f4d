package oracle.dmt.jdm.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.datamining.JDMException;

import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * SQL helpers shared by the objects that live in tables of the user's schema. Names passed here
 * are database names: the exact stored text, without surrounding quotes.
 */
public class OraSQLUtils
{
    private static final String QRY_TABLE_OR_VIEW_EXISTS =
        "SELECT COUNT(*) FROM USER_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE IN ('TABLE', 'VIEW')";
    private static final String QRY_TABLE_EXISTS =
        "SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = ?";
    private static final String QRY_COMMENTS =
        "SELECT COMMENTS FROM USER_TAB_COMMENTS WHERE TABLE_NAME = ?";
    /**
     * MIN makes the query always give one row, even when the name matches objects of several
     * types. When nothing matches, that row holds NULL.
     */
    private static final String QRY_CREATED =
        "SELECT MIN(CREATED) FROM USER_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE IN ('TABLE', 'VIEW', 'JOB')";
    /**
     * The trailing ";" in the prefix from getObjectNamesOfType keeps type "costMatrix" from also
     * matching a type such as "costMatrixX". An underscore or percent sign in the prefix acts as a
     * LIKE pattern character.
     */
    private static final String QRY_TABLES_BY_COMMENT =
        "SELECT TABLE_NAME FROM USER_TAB_COMMENTS WHERE COMMENTS LIKE ? ORDER BY TABLE_NAME";

    private OraSQLUtils()
    {
    }

    public static boolean doesTableOrViewExists(Connection dbConn, String name) throws SQLException
    {
        // Names are compared exactly, so an unquoted name must already be in upper case, as
        // getDatabaseName gives it.
        return count(dbConn, QRY_TABLE_OR_VIEW_EXISTS, name) > 0;
    }

    public static boolean doesTableExists(Connection dbConn, String name) throws SQLException
    {
        return count(dbConn, QRY_TABLE_EXISTS, name) > 0;
    }

    /**
     * Returns the comment of a table or view of the user's schema, or null when it has none.
     */
    public static String getComments(Connection dbConn, String name) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_COMMENTS);
            pStmt.setString(1, name);
            rs = pStmt.executeQuery();
            if (rs.next())
                return rs.getString(1);
            return null;
        }
        finally
        {
            close(rs, pStmt);
        }
    }

    /**
     * Replaces the comment of a table; DDL takes no bind values, so the text goes in as a quoted
     * literal.
     */
    public static void setComments(Connection dbConn, String name, String comments) throws SQLException
    {
        // A null comment is written as the empty literal ''. The name is quoted as given, so it
        // must be the stored name.
        execute(dbConn, new StringBuffer("COMMENT ON TABLE ").append(OraStringUtils.quoteIdentifier(name))
                .append(" IS ").append(OraStringUtils.quoteLiteral(comments == null ? "" : comments)).toString());
    }

    /**
     * Lists the tables and views of the user's schema whose comment starts with the given prefix.
     */
    public static java.util.Vector getTablesByCommentPrefix(Connection dbConn, String prefix) throws SQLException
    {
        java.util.Vector names = new java.util.Vector();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_TABLES_BY_COMMENT);
            // Only the bind value carries the pattern. Its "%" lets any text follow the prefix.
            pStmt.setString(1, prefix + "%");
            rs = pStmt.executeQuery();
            while (rs.next())
                names.add(rs.getString(1));
        }
        finally
        {
            close(rs, pStmt);
        }
        return names;
    }

    /**
     * True when the table or view of the name holds an object of the type, as its comment says.
     */
    public static boolean isObjectOfType(Connection dbConn, String name, String type) throws SQLException
    {
        if (!doesTableOrViewExists(dbConn, name))
            return false;
        // A table without a comment parses to an empty table, so the lookup gives null and the
        // test is false. The type must not be null.
        return type.equals(parseComments(getComments(dbConn, name)).get("Type"));
    }

    /**
     * Names of the tables and views holding objects of the type, created between the dates.
     */
    public static java.util.Vector getObjectNamesOfType(Connection dbConn, String type, java.util.Date after,
                                                        java.util.Date before) throws SQLException
    {
        java.util.Vector names = new java.util.Vector();
        // makeComments always puts "Type:" first and follows the type with ";", so this prefix
        // finds exactly the objects of the type.
        java.util.Vector tables = getTablesByCommentPrefix(dbConn, "Type:" + type + ";");
        for (int i = 0; i < tables.size(); i++)
        {
            String name = (String)tables.elementAt(i);
            // With both dates null, every table matches, even one whose creation date could not be
            // read.
            if (isWithin(getCreationDate(dbConn, name), after, before))
                names.add(name);
        }
        return names;
    }

    /**
     * Renames the table of an object of the type; the object must exist and no table or view may
     * have the new name.
     */
    public static void renameObjectOfType(OraConnection dmeConn, String type, String oldName, String newName)
        throws JDMException, SQLException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        if (!isObjectOfType(dbConn, oldName, type))
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{type, oldName}, null);
        // Tables and views share one namespace, so a view of the new name also blocks the rename.
        if (doesTableOrViewExists(dbConn, newName))
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_EXISTS, new Object[]{type, newName}, null);
        renameTable(dbConn, oldName, newName);
    }

    public static void dropTable(Connection dbConn, String name) throws SQLException
    {
        execute(dbConn, "DROP TABLE " + OraStringUtils.quoteIdentifier(name));
    }

    public static void dropView(Connection dbConn, String name) throws SQLException
    {
        execute(dbConn, "DROP VIEW " + OraStringUtils.quoteIdentifier(name));
    }

    public static void renameTable(Connection dbConn, String oldName, String newName) throws SQLException
    {
        execute(dbConn, new StringBuffer("ALTER TABLE ").append(OraStringUtils.quoteIdentifier(oldName))
                .append(" RENAME TO ").append(OraStringUtils.quoteIdentifier(newName)).toString());
    }

    /**
     * Runs one statement that returns no rows, closing it afterwards.
     */
    public static void execute(Connection dbConn, String sql) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = dbConn.createStatement();
            stmt.execute(sql);
        }
        finally
        {
            // Closing in finally releases the statement even when execute throws.
            close(null, stmt);
        }
    }

    /**
     * Runs a PL/SQL call whose values are all strings, binding them in order.
     */
    public static void call(Connection dbConn, String call, String[] values) throws SQLException
    {
        CallableStatement cStmt = null;
        try
        {
            cStmt = dbConn.prepareCall(call);
            for (int i = 0; values != null && i < values.length; i++)
            {
                // A null value is bound as a SQL NULL typed as VARCHAR. A null array binds
                // nothing.
                if (values[i] == null)
                    cStmt.setNull(i + 1, java.sql.Types.VARCHAR);
                else
                    cStmt.setString(i + 1, values[i]);
            }
            cStmt.execute();
        }
        finally
        {
            close(null, cStmt);
        }
    }

    /**
     * True when the query, with the value bound, gives a row.
     */
    public static boolean hasRow(Connection dbConn, String query, String value) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(query);
            pStmt.setString(1, value);
            rs = pStmt.executeQuery();
            return rs.next();
        }
        finally
        {
            close(rs, pStmt);
        }
    }

    /**
     * The rows of a query, with the values bound in order, as the name in their first column to
     * the value in their second, in the order read.
     */
    public static java.util.Map readNameValues(Connection dbConn, String query, String[] values)
        throws SQLException
    {
        java.util.Map rows = new java.util.LinkedHashMap();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(query);
            for (int i = 0; values != null && i < values.length; i++)
                pStmt.setString(i + 1, values[i]);
            rs = pStmt.executeQuery();
            while (rs.next())
                rows.put(rs.getString(1), rs.getString(2));
        }
        finally
        {
            close(rs, pStmt);
        }
        return rows;
    }

    private static int count(Connection dbConn, String query, String name) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(query);
            pStmt.setString(1, name);
            rs = pStmt.executeQuery();
            // COUNT(*) always gives one row. The 0 only guards against an empty result.
            return rs.next() ? rs.getInt(1) : 0;
        }
        finally
        {
            close(rs, pStmt);
        }
    }

    /**
     * Builds the comment of a table-backed object: its type and attributes first, the description
     * last, e.g. "Type:costMatrix;DataType:stringType;Description:my costs". Attributes with a
     * null value are left out.
     */
    public static String makeComments(String type, String[][] attributes, String description)
    {
        StringBuffer buf = new StringBuffer("Type:").append(type);
        for (int i = 0; attributes != null && i < attributes.length; i++)
        {
            // Each entry needs at least two elements: name, then value. Names must not contain ":"
            // and names and values must not contain ";", or parseComments splits them wrongly.
            if (attributes[i][1] != null)
                buf.append(";").append(attributes[i][0]).append(":").append(attributes[i][1]);
        }
        // The marker is written even for a null description. Parsing then gives "" under
        // "Description", so that key is always present.
        buf.append(";Description:");
        if (description != null)
            buf.append(description);
        return buf.toString();
    }

    /**
     * Reads back a comment made by makeComments: each attribute by its name, and the text after
     * the ";Description:" marker under "Description". A null comment gives an empty table.
     */
    public static java.util.Hashtable parseComments(String comments)
    {
        java.util.Hashtable attributes = new java.util.Hashtable();
        if (comments == null)
            return attributes;
        String head = comments;
        // Only the first ";Description:" splits the comment, so the description itself may hold
        // ";" and ":".
        int descPos = comments.indexOf(";Description:");
        if (descPos != -1)
        {
            head = comments.substring(0, descPos);
            attributes.put("Description", comments.substring(descPos + ";Description:".length()));
        }
        java.util.StringTokenizer st = new java.util.StringTokenizer(head, ";");
        while (st.hasMoreTokens())
        {
            String pair = st.nextToken();
            int colon = pair.indexOf(':');
            // A colon at position 0 or no colon at all drops the token. A value keeps any further
            // colons, e.g. "A:b:c" gives A -> "b:c".
            if (colon > 0)
                attributes.put(pair.substring(0, colon), pair.substring(colon + 1));
        }
        return attributes;
    }

    /**
     * Reads the creation time of a table, view or job of the user's schema; null when there is no
     * such object.
     */
    public static java.util.Date getCreationDate(Connection dbConn, String name) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_CREATED);
            pStmt.setString(1, name);
            rs = pStmt.executeQuery();
            if (rs.next())
            {
                java.sql.Timestamp created = rs.getTimestamp(1);
                // The aggregate gives NULL when no object has the name.
                return (created == null) ? null : new java.util.Date(created.getTime());
            }
            return null;
        }
        finally
        {
            close(rs, pStmt);
        }
    }

    /**
     * True when the date lies within the bounds; a null bound does not limit.
     */
    public static boolean isWithin(java.util.Date date, java.util.Date after, java.util.Date before)
    {
        if (after == null && before == null)
            return true;
        if (date == null)
            return false;
        // Both bounds are exclusive. A date equal to after or before does not match.
        return (after == null || date.after(after)) && (before == null || date.before(before));
    }

    /**
     * Closes a result set and a statement, ignoring failures and nulls.
     */
    public static void close(ResultSet rs, Statement stmt)
    {
        // Failures on close are ignored so they cannot hide an exception already thrown in the
        // caller's try. The result set is closed before its statement.
        try { if (rs != null) rs.close(); } catch (SQLException e) {}
        try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
    }
}
