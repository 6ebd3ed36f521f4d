package oracle.dmt.dm4j.datasources;

import javax.datamining.resource.Connection;

import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;

/**
 * Base of the data sources that describe one table (or mining model) of a schema. The source is
 * given either a mining connection, whose database connection it then queries, or a database
 * connection and the wizard's data state. It fills itself when it runs, as DBDataSource does.
 */
public abstract class DM4JDataSource extends DBDataSource
{
  // the mining connection, when the source was given one
  protected Connection m_dmConn;

  // the wizard's data state, when the source was given one
  protected DataState m_dataState;

  protected String m_schema;

  protected String m_table;

  // true when the rows are to be read through a connection (the bare source has none)
  protected boolean m_loadFromDMS = false;

  protected DM4JDataSource()
  {
    // With no connection, m_loadFromDMS stays false.
    super((java.sql.Connection) null);
  }

  protected DM4JDataSource(Connection conn)
  {
    this(conn, null, null);
  }

  protected DM4JDataSource(Connection conn, String schema, String table)
  {
    super(getDatabaseConnection(conn));
    m_dmConn = conn;
    m_schema = schema;
    m_table = table;
    // The flag follows the mining connection, not the database connection taken from it, so a
    // mining connection that is not an OraConnection sets it true while the base gets a null
    // connection.
    m_loadFromDMS = (conn != null);
  }

  protected DM4JDataSource(java.sql.Connection conn, DataState dataState, String schema,
    String table)
  {
    super(conn);
    m_dataState = dataState;
    m_schema = schema;
    m_table = table;
    m_loadFromDMS = (conn != null);
  }

  /**
   * The database connection under a mining connection, or null when there is none.
   */
  protected static java.sql.Connection getDatabaseConnection(Connection conn)
  {
    // instanceof is false for null, so a null mining connection also gives null.
    if (conn instanceof OraConnection)
      return ((OraConnection) conn).getDatabaseConnection();
    return null;
  }

  public Connection getMiningConnection()
  {
    return m_dmConn;
  }

  public DataState getDataState()
  {
    return m_dataState;
  }

  public String getSchemaName()
  {
    return m_schema;
  }

  public String getTableName()
  {
    return m_table;
  }
}
