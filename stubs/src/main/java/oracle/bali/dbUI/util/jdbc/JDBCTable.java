// Stand-in for the UI toolkit's JDBC table object: the columns of one table or view, read from the connection's metadata.
package oracle.bali.dbUI.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.Schema;
import oracle.bali.dbUI.db.Table;
import oracle.bali.dbUI.db.impl.ColumnImpl;

public class JDBCTable implements Table
{
  private Connection m_connection;
  private Schema     m_schema;
  private String     m_name;
  private Column[]   m_columns;

  public JDBCTable(Connection connection, Schema schema, String name)
  {
    m_connection = connection;
    m_schema = schema;
    m_name = name;
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public Schema getSchema()
  {
    return m_schema;
  }

  public String getName()
  {
    return m_name;
  }

  public int getColumnCount()
  {
    return getColumns().length;
  }

  public Column getColumn(int index)
  {
    return getColumns()[index];
  }

  public Column getColumn(String name)
  {
    Column[] columns = getColumns();
    for (int i = 0; i < columns.length; i++)
      if (columns[i].getName().equalsIgnoreCase(name))
        return columns[i];
    return null;
  }

  public Column[] getColumns()
  {
    if (m_columns == null)
    {
      m_columns = createColumns();
      if (m_columns == null)
        m_columns = new Column[0];
    }
    return m_columns;
  }

  /**
   * Reads the columns, in table order, from the connection's metadata.
   */
  protected Column[] createColumns()
  {
    Vector columns = new Vector();
    try
    {
      String schema = (m_schema == null) ? null : m_schema.getName();
      ResultSet rs = m_connection.getMetaData().getColumns(null, schema, m_name, "%");
      try
      {
        while (rs.next())
        {
          String name = rs.getString("COLUMN_NAME");
          Class type = getJavaType(rs.getInt("DATA_TYPE"), rs.getInt("DECIMAL_DIGITS"));
          boolean nullable = rs.getInt("NULLABLE") != java.sql.DatabaseMetaData.columnNoNulls;
          Object defaultValue = rs.getString("COLUMN_DEF");
          columns.addElement(new ColumnImpl(name, name, type, nullable, defaultValue, this));
        }
      }
      finally
      {
        rs.close();
      }
    }
    catch (SQLException e)
    {
      System.err.println("A SQLException occured " + e);
    }
    return (Column[])columns.toArray(new Column[columns.size()]);
  }

  /**
   * The Java class that holds values of an SQL type (java.sql.Types) with the given scale.
   */
  public static Class getJavaType(int sqlType, int scale)
  {
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.class;
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.CLOB:
        return String.class;
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        return Integer.class;
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return (scale == 0) ? Long.class : Double.class;
      case Types.FLOAT:
        return Float.class;
      case Types.DATE:
        return java.sql.Date.class;
      case Types.TIME:
        return java.sql.Time.class;
      case Types.TIMESTAMP:
        return java.sql.Timestamp.class;
      default:
        return Object.class;
    }
  }

  public String toString()
  {
    return m_name;
  }
}
