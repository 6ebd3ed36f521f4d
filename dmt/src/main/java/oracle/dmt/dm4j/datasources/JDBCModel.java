package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.bali.ewt.model.ArrayOneDModel;

/**
 * A table model holding the result of one query: one column per selected column, titled by
 * its label, and one row per result row.
 */
public class JDBCModel extends DBDataSource
{
  private String m_query;

  public JDBCModel()
  {
    super();
  }

  public JDBCModel(Connection conn, String query)
  {
    super(conn);
    m_query = query;
  }

  public String getQuery()
  {
    return m_query;
  }

  /**
   * Runs the query on the model's connection and replaces the model's rows and columns with the
   * result.
   */
  public void executeQuery(String query)
    throws SQLException
  {
    m_query = query;
    // The old rows and columns are removed before the query runs, so a failing query leaves the
    // model empty rather than showing the previous result.
    removeRows(0, getRowCount());
    removeColumns(0, getColumnCount());
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.createStatement();
      // m_statement points at the running statement only while this method runs; the finally block
      // clears it on success and on failure.
      m_statement = stmt;
      rs = stmt.executeQuery(query);
      ResultSetMetaData meta = rs.getMetaData();
      int columns = meta.getColumnCount();
      String[] titles = new String[columns];
      for (int i = 0; i < columns; i++)
        titles[i] = meta.getColumnLabel(i + 1);
      addColumns(0, columns);
      m_columnModel = new ArrayOneDModel(titles);
      int row = 0;
      while (rs.next())
      {
        addRows(row, 1);
        for (int i = 0; i < columns; i++)
          setData(i, row, rs.getObject(i + 1));
        row++;
      }
      createRowHeader();
    }
    finally
    {
      m_statement = null;
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
  }

  protected ArrayOneDModel createColumns()
    throws Exception
  {
    return m_columnModel;
  }

  protected void createData()
    throws Exception
  {
    // Without a query the model stays empty.
    if (m_query != null)
      executeQuery(m_query);
  }
}
