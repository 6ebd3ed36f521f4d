/*
 * Counts the cases in one database table and publishes the count as a one-row, one-column data
 * model. The three-argument constructor counts every row. The constructor that also takes a
 * case-id column marks the source transactional, so that only distinct case ids are counted.
 * createColumns defines the single Case count column, and createData runs the matching query,
 * storing the result in m_caseCount and in cell (CASE_COUNT, 0).
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.bali.ewt.model.ArrayOneDModel;

public class CaseCountDataSource extends DBDataSource
{
  private static final int    COLUMN_COUNT      = 1;

  private static final String CASE_COUNT_COLUMN_NAME 
                                                = "Case count";

  public static final int     CASE_COUNT        = 0; 

  /**
   * Stays -1 until createData has run, so getCaseCount returns -1 before then.
   */
  protected int m_caseCount = -1;
  protected String m_schemaName, m_tableName;

  private String m_sequenceIdColumn;

  protected boolean m_isTransactional = false;
  
  public CaseCountDataSource(Connection conn, String schema, String table)
  {
    super(conn);
    m_schemaName  = schema;
    m_tableName   = table;
  }

  /**
   * With a case-id column several rows can belong to one case, so counting switches to distinct
   * ids.
   */
  public CaseCountDataSource(Connection conn, String schema, String table,
                             String case_id)
  {
    this(conn, schema, table);
    m_sequenceIdColumn = case_id;
    m_isTransactional  = true;
  }
  
  public int getCaseCount()
  {
    return m_caseCount;
  }

  protected void createData() throws SQLException
  {
    if (m_isTransactional)
      countCasesFromTransactionalDBTable();
    else
      countCasesFrom2DDBTable();
  }

  /**
   * Both names are quoted, so they are matched exactly as given; schema SCOTT and table EMP give
   * select COUNT(*) from "SCOTT"."EMP".
   */
  protected void countCasesFrom2DDBTable() throws SQLException
  {
    // Create the query for case count.

    String sqlString =
        new StringBuffer("select COUNT(*) from ")
            .append("\"")
            .append(m_schemaName)
            .append("\"")
            .append(".")
            .append("\"")
            .append(m_tableName)
            .append("\"")
            .toString();

    // Get the case count from the database

    CallableStatement stmt = null;
    ResultSet         rs   = null;    

    try
    {
      stmt      = m_conn.prepareCall(sqlString);
      m_statement = stmt;
      rs        = stmt.executeQuery();

      // A COUNT query without GROUP BY yields exactly one row, so the result of next() is not
      // checked.
      rs.next();
      m_caseCount = rs.getInt(1);
  
      // The single row must be added before setData can fill it.
      addRows(0,1);
      setData(CASE_COUNT,0,new Integer(m_caseCount));
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      if (rs != null)
        rs.close();    
    }
  }

  /**
   * Counts each case once however many rows it has; case-id CUST_ID gives select COUNT(DISTINCT
   * ("CUST_ID")) from "SCOTT"."EMP".
   */
  private void countCasesFromTransactionalDBTable() throws SQLException
  {    
    // Create the query for case count from a transactional 
    // data table.

    String sqlString =
        new StringBuffer("select COUNT(DISTINCT (")
            .append("\"")
            .append(m_sequenceIdColumn)
            .append("\")) ")
            .append("from ")
            .append("\"")
            .append(m_schemaName)
            .append("\"")
            .append(".")
            .append("\"")
            .append(m_tableName)
            .append("\"")
            .toString();

    // Get the case count from the database

    CallableStatement stmt = null;
    ResultSet         rs   = null;  
    
    try
    {
      stmt      = m_conn.prepareCall(sqlString);
      m_statement = stmt;        
      rs        = stmt.executeQuery();

      rs.next();
      m_caseCount = rs.getInt(1);

      addRows(0,1);
      setData(CASE_COUNT,0,new Integer(m_caseCount));
      stmt.close();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      if (rs != null)
        rs.close();
    }
  }

  /**
   * CASE_COUNT, which is 0, is the only column index, matching the cell that createData fills.
   */
  protected ArrayOneDModel createColumns() throws Exception
  {
    addColumns(0,COLUMN_COUNT);
    
    String[] columnNames = new String[COLUMN_COUNT];
    columnNames[CASE_COUNT] = CASE_COUNT_COLUMN_NAME;
    
    return new ArrayOneDModel(columnNames);
  }

}
