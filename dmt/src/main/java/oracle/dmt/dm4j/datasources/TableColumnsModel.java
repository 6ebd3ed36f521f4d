/*
 * Reads the names and data types of a table's or view's columns once, in the constructor, and then
 * answers questions about them without going back to the database. The two vectors are filled in
 * step, so index i of each describes the same column, in column name order. getColumnsByDataType
 * filters those columns with the static tests isStringType, isNumberType and isDateType, which
 * callers can also use on their own.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The columns of one table or view and their data types, read from the data dictionary when the
 * model is made, for lists of columns of a kind (see getColumnsByDataType).
 */
public class TableColumnsModel
{
  /** Every column. */
  public static final int ALL_COLUMNS = 1;

  /** Character columns. */
  public static final int STRING_COLUMNS = 2;

  /** Numeric columns. */
  public static final int NUMBER_COLUMNS = 3;

  /** Character and numeric columns. */
  public static final int STRING_AND_NUMBER_COLUMNS = 4;

  /**
   * Names are bound as exact values, so a quoted name must be stripped first; for example, "Sales"
   * in quotes is looked up as Sales.
   */
  private static final String COLUMNS_QUERY =
    "SELECT column_name, data_type FROM all_tab_columns WHERE owner = ? AND table_name = ? " +
    "ORDER BY column_name";

  private String m_schema;
  private String m_table;

  private Vector m_columnNames = new Vector();
  private Vector m_dataTypes = new Vector();

  public TableColumnsModel(Connection conn, String schema, String table)
    throws SQLException
  {
    // Because the names are unquoted here, getSchemaName and getTableName return the bare names,
    // not what was passed in.
    m_schema = unquote(schema);
    m_table = unquote(table);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = conn.prepareStatement(COLUMNS_QUERY);
      ps.setString(1, m_schema);
      ps.setString(2, m_table);
      rs = ps.executeQuery();
      while (rs.next())
      {
        m_columnNames.add(rs.getString(1));
        m_dataTypes.add(rs.getString(2));
      }
    }
    finally
    {
      // Closing in finally releases the result set and statement even when the query throws; the
      // connection passed in is not closed here.
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
  }

  public String getSchemaName()
  {
    return m_schema;
  }

  public String getTableName()
  {
    return m_table;
  }

  public int getColumnCount()
  {
    return m_columnNames.size();
  }

  public String getColumnName(int index)
  {
    return (String)m_columnNames.elementAt(index);
  }

  public String getDataType(int index)
  {
    return (String)m_dataTypes.elementAt(index);
  }

  /**
   * The names of the columns of a kind: ALL_COLUMNS, STRING_COLUMNS, NUMBER_COLUMNS or
   * STRING_AND_NUMBER_COLUMNS. For ALL_COLUMNS, includeAllTypes false leaves out the columns
   * that are neither character, numeric nor date columns (large objects, nested tables).
   */
  public Vector getColumnsByDataType(int kind, boolean includeAllTypes)
  {
    Vector names = new Vector();
    for (int i = 0; i < m_columnNames.size(); i++)
    {
      String type = getDataType(i);
      boolean take;
      // Any kind other than the three named ones, ALL_COLUMNS included, takes the default branch,
      // and includeAllTypes matters only there.
      switch (kind)
      {
        case STRING_COLUMNS:
          take = isStringType(type);
          break;
        case NUMBER_COLUMNS:
          take = isNumberType(type);
          break;
        case STRING_AND_NUMBER_COLUMNS:
          take = isStringType(type) || isNumberType(type);
          break;
        default:
          // A column whose type is null passes only when includeAllTypes is true, since each type
          // test returns false for null.
          take = includeAllTypes || isStringType(type) || isNumberType(type) || isDateType(type);
          break;
      }
      if (take)
        names.add(m_columnNames.elementAt(i));
    }
    return names;
  }

  public static boolean isStringType(String type)
  {
    if (type == null)
      return false;
    String t = type.toUpperCase();
    // The prefix tests also match VARCHAR2, NVARCHAR2 and CHARACTER VARYING, while CHAR and NCHAR
    // must match whole, so CLOB and NCLOB are not character columns here.
    return t.equals("CHAR") || t.equals("NCHAR") || t.startsWith("VARCHAR") ||
      t.startsWith("NVARCHAR") || t.startsWith("CHARACTER");
  }

  public static boolean isNumberType(String type)
  {
    if (type == null)
      return false;
    String t = type.toUpperCase();
    return t.equals("NUMBER") || t.equals("FLOAT") || t.equals("INTEGER") ||
      t.equals("BINARY_FLOAT") || t.equals("BINARY_DOUBLE") || t.equals("DECIMAL") ||
      t.equals("NUMERIC") || t.equals("DOUBLE PRECISION") || t.equals("REAL") ||
      t.equals("SMALLINT") || t.equals("BIGINT");
  }

  public static boolean isDateType(String type)
  {
    if (type == null)
      return false;
    String t = type.toUpperCase();
    // The prefix takes in every TIMESTAMP form, for example TIMESTAMP(6) WITH TIME ZONE.
    return t.equals("DATE") || t.startsWith("TIMESTAMP");
  }

  private static String unquote(String name)
  {
    // Only one enclosing pair is removed, and only when both ends are quotes; a lone quote
    // character has length 1 and is returned unchanged.
    if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1);
    return name;
  }
}
