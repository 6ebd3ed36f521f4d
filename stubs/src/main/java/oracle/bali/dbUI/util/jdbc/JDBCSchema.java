// Stand-in for the UI toolkit's JDBC schema object: the tables and views of one schema, read from the connection's metadata.
package oracle.bali.dbUI.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.bali.dbUI.db.Database;
import oracle.bali.dbUI.db.Schema;
import oracle.bali.dbUI.db.Table;

public class JDBCSchema implements Schema
{
  private Connection m_connection;
  private Database   m_database;
  private String     m_name;
  private String[]   m_names;
  private Table[]    m_tables;

  public JDBCSchema(Connection connection, Database database, String name)
  {
    m_connection = connection;
    m_database = database;
    m_name = name;
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public String getName()
  {
    return m_name;
  }

  public Database getDatabase()
  {
    return m_database;
  }

  public int getTableCount()
  {
    return _names().length;
  }

  public Table getTable(int index)
  {
    if (m_tables == null)
      m_tables = new Table[_names().length];
    if (m_tables[index] == null)
      m_tables[index] = new JDBCTable(m_connection, this, _names()[index]);
    return m_tables[index];
  }

  public String getTableName(int index)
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
        ResultSet rs = m_connection.getMetaData().getTables(null, m_name, "%",
                                                             new String[] { "TABLE", "VIEW" });
        try
        {
          while (rs.next())
            names.addElement(rs.getString("TABLE_NAME"));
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

  /**
   * The schema's name, so that the schema can stand in SQL text.
   */
  public String toString()
  {
    return m_name;
  }
}
