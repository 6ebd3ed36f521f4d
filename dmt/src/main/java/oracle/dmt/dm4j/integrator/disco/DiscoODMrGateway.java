package oracle.dmt.dm4j.integrator.disco;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

/**
 * Publishes report tables and views to reporting tools as gateway objects. The gateway keeps
 * its registrations in two tables of the user's schema: one row per gateway object (its name,
 * DDL type, physical table, owner, display name and description) and one row per column (its
 * physical and logical name and SQL data type). The navigator lists the registered objects in
 * its gateway folder.
 */
public class DiscoODMrGateway
{
  /** The navigator node type of a gateway object. */
  public static final String GW_OBJECT_NODE_TYPE = "DISCOGWOBJ";

  /**
   * Kept in upper case because isRepositoryAvailable compares it with OBJECT_NAME in USER_OBJECTS,
   * where unquoted names are stored in upper case.
   */
  public static final String GW_OBJECTS_TABLE = "DM4J$GW_OBJECTS";

  public static final String GW_COLUMNS_TABLE = "DM4J$GW_COLUMNS";

  private static final String CREATE_OBJECTS_TABLE =
    "CREATE TABLE " + GW_OBJECTS_TABLE + " (OBJECT_NAME VARCHAR2(128) NOT NULL PRIMARY KEY, " +
    "OBJECT_TYPE VARCHAR2(10), TABLE_NAME VARCHAR2(128) NOT NULL, SCHEMA_NAME VARCHAR2(128), " +
    "DISPLAY_NAME VARCHAR2(240), DESCRIPTION VARCHAR2(4000), CREATION_DATE DATE DEFAULT SYSDATE)";

  private static final String CREATE_COLUMNS_TABLE =
    "CREATE TABLE " + GW_COLUMNS_TABLE + " (OBJECT_NAME VARCHAR2(128) NOT NULL, " +
    "POSITION NUMBER NOT NULL, COLUMN_NAME VARCHAR2(128) NOT NULL, LOGICAL_NAME VARCHAR2(128), " +
    "DATA_TYPE VARCHAR2(128))";

  private static final String TABLE_EXISTS =
    "SELECT COUNT(*) FROM USER_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE = ?";

  private static final String LIST_OBJECTS =
    "SELECT OBJECT_NAME, OBJECT_TYPE, DESCRIPTION FROM " + GW_OBJECTS_TABLE +
    " ORDER BY OBJECT_NAME";

  private static final String LIST_OBJECT_TABLES =
    "SELECT OBJECT_NAME, TABLE_NAME, SCHEMA_NAME FROM " + GW_OBJECTS_TABLE;

  private static final String OBJECT_EXISTS =
    "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ?";

  private static final String USER_OBJECT_EXISTS =
    "SELECT COUNT(*) FROM USER_OBJECTS WHERE OBJECT_NAME = ?";

  private static final String DELETE_OBJECT =
    "DELETE FROM " + GW_OBJECTS_TABLE + " WHERE OBJECT_NAME = ?";

  private static final String DELETE_COLUMNS =
    "DELETE FROM " + GW_COLUMNS_TABLE + " WHERE OBJECT_NAME = ?";

  /**
   * CREATION_DATE is left out, so its SYSDATE default fills it.
   */
  private static final String INSERT_OBJECT =
    "INSERT INTO " + GW_OBJECTS_TABLE + " (OBJECT_NAME, OBJECT_TYPE, TABLE_NAME, SCHEMA_NAME, " +
    "DISPLAY_NAME, DESCRIPTION) VALUES (?, ?, ?, ?, ?, ?)";

  private static final String INSERT_COLUMN =
    "INSERT INTO " + GW_COLUMNS_TABLE + " (OBJECT_NAME, POSITION, COLUMN_NAME, LOGICAL_NAME, " +
    "DATA_TYPE) VALUES (?, ?, ?, ?, ?)";

  private Connection m_conn;

  private Vector m_gwObjectNames;
  private Vector m_gwObjectTypes;
  private Vector m_tableNames;
  private Vector m_displayNames;
  private Vector m_descriptions;
  private Vector m_physicalColNames;
  private Vector m_logicalColNames;
  private Vector m_sqlDataTypes;
  private Vector m_schemaNames;

  /**
   * @param conn the connection of the user whose schema holds the registrations
   * @param createRepository whether the registration tables are created when they are missing
   */
  public DiscoODMrGateway(Connection conn, boolean createRepository)
    throws SQLException
  {
    m_conn = conn;
    if (createRepository && !isRepositoryAvailable(conn))
    {
      execute(conn, CREATE_OBJECTS_TABLE);
      execute(conn, CREATE_COLUMNS_TABLE);
    }
  }

  /**
   * Sets what saveGWObjects registers. The vectors are index-aligned, one entry per gateway
   * object; each column entry is a String[] with one element per column. The types, display
   * names, descriptions, logical names and schema names may be null.
   */
  public void setGWObjectDetails(Vector gwObjectNames, Vector gwObjectTypes, Vector tableNames,
    Vector displayNames, Vector descriptions, Vector physicalColNames, Vector logicalColNames,
    Vector sqlDataTypes, Vector schemaNames)
  {
    m_gwObjectNames = gwObjectNames;
    m_gwObjectTypes = gwObjectTypes;
    m_tableNames = tableNames;
    m_displayNames = displayNames;
    m_descriptions = descriptions;
    m_physicalColNames = physicalColNames;
    m_logicalColNames = logicalColNames;
    m_sqlDataTypes = sqlDataTypes;
    m_schemaNames = schemaNames;
  }

  /**
   * Registers the objects set by setGWObjectDetails, replacing earlier registrations of the same
   * names.
   */
  public void saveGWObjects()
    throws SQLException
  {
    // Nothing set means nothing is saved.
    if (m_gwObjectNames == null)
      return;
    for (int i = 0; i < m_gwObjectNames.size(); i++)
    {
      // The old rows of this name are deleted first because OBJECT_NAME is the primary key; a
      // second insert of the same name would fail. Columns are deleted before the object row.
      String name = unquote((String)m_gwObjectNames.elementAt(i));
      update(m_conn, DELETE_COLUMNS, new Object[] { name });
      update(m_conn, DELETE_OBJECT, new Object[] { name });

      String type = (String)elementAt(m_gwObjectTypes, i);
      String table = unquote((String)elementAt(m_tableNames, i));
      String schema = (String)elementAt(m_schemaNames, i);
      String display = (String)elementAt(m_displayNames, i);
      String description = (String)elementAt(m_descriptions, i);
      // The type is trimmed, so a padded keyword such as " VIEW " is stored as VIEW. A missing
      // table name or display name falls back to the object name.
      update(m_conn, INSERT_OBJECT, new Object[] { name, (type == null) ? null : type.trim(),
        (table == null) ? name : table, schema, (display == null) ? name : display, description });

      String[] columns = (String[])elementAt(m_physicalColNames, i);
      String[] logical = (String[])elementAt(m_logicalColNames, i);
      String[] types = (String[])elementAt(m_sqlDataTypes, i);
      if (columns != null)
      {
        for (int c = 0; c < columns.length; c++)
        {
          // POSITION is 1-based, so columns[0] is stored as 1. A missing or shorter logical array
          // falls back to the physical name. A missing or shorter type array stores null.
          update(m_conn, INSERT_COLUMN, new Object[] { name, new Integer(c + 1), columns[c],
            (logical != null && c < logical.length) ? logical[c] : columns[c],
            (types != null && c < types.length) ? types[c] : null });
        }
      }
    }
  }

  /**
   * The registered gateway objects, each a row of three cells: its navigator node (a JLabelNode
   * holding a DISCOGWOBJ leaf), its DDL type and its description. Empty when nothing has been
   * registered yet.
   */
  public static Vector getGWObjectsFolderList(Connection conn)
    throws Exception
  {
    Vector rows = new Vector();
    // Without both tables there is nothing to list, so no query is run.
    if (!isRepositoryAvailable(conn))
      return rows;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(LIST_OBJECTS);
      rs = ps.executeQuery();
      while (rs.next())
      {
        String name = rs.getString(1);
        String type = rs.getString(2);
        Object[] row = new Object[3];
        row[0] = new JLabelNode(new LeafNodeData(name, GW_OBJECT_NODE_TYPE));
        // A null type is shown as an empty string.
        row[1] = (type == null) ? "" : type.trim();
        row[2] = rs.getString(3);
        rows.add(row);
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
    return rows;
  }

  /**
   * Removes the registrations whose table or view no longer exists.
   */
  public static void cleanMetaData(Connection conn)
    throws SQLException
  {
    if (!isRepositoryAvailable(conn))
      return;
    // Stale names are gathered first and deleted only after the listing cursor is closed, so the
    // registration table is not changed while it is being read.
    Vector stale = new Vector();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(LIST_OBJECT_TABLES);
      rs = ps.executeQuery();
      while (rs.next())
      {
        String name = rs.getString(1);
        String table = rs.getString(2);
        String schema = rs.getString(3);
        // A null or empty schema means the table is looked for among the user's own objects.
        // Otherwise it is looked for among that owner's objects visible through ALL_OBJECTS. The
        // name must match the stored case exactly.
        boolean exists = (schema == null || schema.length() == 0)
          ? count(conn, USER_OBJECT_EXISTS, new Object[] { table }) > 0
          : count(conn, OBJECT_EXISTS, new Object[] { schema, table }) > 0;
        if (!exists)
          stale.add(name);
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
    for (int i = 0; i < stale.size(); i++)
    {
      update(conn, DELETE_COLUMNS, new Object[] { stale.elementAt(i) });
      update(conn, DELETE_OBJECT, new Object[] { stale.elementAt(i) });
    }
  }

  /**
   * True when the registration tables exist in the user's schema.
   */
  public static boolean isRepositoryAvailable(Connection conn)
    throws SQLException
  {
    // Either table missing counts as unavailable.
    return count(conn, TABLE_EXISTS, new Object[] { GW_OBJECTS_TABLE, "TABLE" }) > 0 &&
      count(conn, TABLE_EXISTS, new Object[] { GW_COLUMNS_TABLE, "TABLE" }) > 0;
  }

  private static Object elementAt(Vector v, int i)
  {
    // A null vector or an index past its end both give null, so a shorter optional vector acts
    // like missing values.
    return (v == null || i >= v.size()) ? null : v.elementAt(i);
  }

  /**
   * Report names are SQL identifiers; a quoted one is registered without its quotes.
   */
  private static String unquote(String name)
  {
    // The length check keeps a lone quote character from being stripped to an empty name. For
    // example, "\"My Report\"" becomes My Report.
    if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name;
  }

  private static int count(Connection conn, String sql, Object[] params)
    throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
        ps.setObject(i + 1, params[i]);
      rs = ps.executeQuery();
      // A query with no row counts as 0.
      return rs.next() ? rs.getInt(1) : 0;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
  }

  private static void update(Connection conn, String sql, Object[] params)
    throws SQLException
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
      {
        // setNull needs a SQL type, and every nullable column written here is a VARCHAR2.
        if (params[i] == null)
          ps.setNull(i + 1, java.sql.Types.VARCHAR);
        else
          ps.setObject(i + 1, params[i]);
      }
      ps.executeUpdate();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
  }

  private static void execute(Connection conn, String sql)
    throws SQLException
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement(sql);
      ps.execute();
    }
    finally
    {
      if (ps != null)
        ps.close();
    }
  }
}
