// Stand-in for the UI toolkit's JDBC database object: the schemas a JDBC connection can see, read from its metadata.
package oracle.bali.dbUI.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.bali.dbUI.db.Database;
import oracle.bali.dbUI.db.Schema;

public class JDBCDatabase implements Database
{
  private Connection m_connection;
  private String[]   m_names;
  private Schema[]   m_schemas;

  public JDBCDatabase(Connection connection)
  {
    m_connection = connection;
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public int getSchemaCount()
  {
    return _names().length;
  }

  public Schema getSchema(int index)
  {
    if (m_schemas == null)
      m_schemas = new Schema[_names().length];
    if (m_schemas[index] == null)
      m_schemas[index] = new JDBCSchema(m_connection, this, _names()[index]);
    return m_schemas[index];
  }

  public String getSchemaName(int index)
  {
    return _names()[index];
  }

  private String[] _names()
  {
    if (m_names == null)
    {
      Vector names = new Vector();
      try
      {
        ResultSet rs = m_connection.getMetaData().getSchemas();
        try
        {
          while (rs.next())
            names.addElement(rs.getString(1));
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
      m_names = (String[])names.toArray(new String[names.size()]);
    }
    return m_names;
  }

  public String toString()
  {
    return "Database";
  }
}
