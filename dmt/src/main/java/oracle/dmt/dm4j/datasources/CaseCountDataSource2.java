/*
 * Counts the rows of one table over a javax.datamining Connection and publishes the count as a
 * one-row, one-column data model. When a ComplexDataStructure was given, its case schema and table
 * are counted instead of the schema and table passed to the constructor. The query is always
 * COUNT(*), with no distinct case-id counting. createData runs the query and stores the result in
 * m_caseCount and in cell (CASE_COUNT, 0).
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;

public class CaseCountDataSource2 extends DM4JDataSource
{
  private static final int    COLUMN_COUNT      = 1;

  private static final String CASE_COUNT_COLUMN_NAME 
                                                = "Case count";

  public static final int     CASE_COUNT        = 0; 

  /**
   * Stays 0 until createData has run.
   */
  protected int m_caseCount = 0;
  private ComplexDataStructure m_inputCDS;
 
  public CaseCountDataSource2(Connection conn, String schema, String table)
  {
    super(conn, schema, table);
  }

  /**
   * The structure given here takes precedence over the schema and table when the query is built.
   */
  public CaseCountDataSource2(Connection conn, String schema, String table,
                             ComplexDataStructure cds)
  {
    this(conn, schema, table);
    m_inputCDS = cds; 
  }
  
  public int getCaseCount()
  {
    return m_caseCount;
  }

  protected void createData() throws SQLException, Exception
  {
    String schema = m_schema;
    countCasesFrom2DDBTable();
  }

  private void countCasesFrom2DDBTable() throws SQLException
  {
    // Create the query for case count.

    String sqlString = null;

    // A structure with case schema SCOTT and table SALES yields select COUNT(*) from
    // "SCOTT"."SALES", and the quoting keeps both names exact.
    if(m_inputCDS != null)
    {
        sqlString =
          new StringBuffer("select COUNT(*) from ")
              .append("\"")
              .append(m_inputCDS.getCaseSchema())
              .append("\"")
              .append(".")
              .append("\"")
              .append(m_inputCDS.getCaseTable())
              .append("\"")
              .toString();
    } else
    {
      sqlString =
          new StringBuffer("select COUNT(*) from ")
            .append("\"")
            .append(m_schema)
            .append("\"")
            .append(".")
            .append("\"")
            .append(m_table)
            .append("\"")
            .toString();
    }
    // Get the case count from the database

    CallableStatement stmt = null;
    ResultSet         rs   = null;    

    try
    {
      stmt      = m_conn.prepareCall(sqlString);
      rs        = stmt.executeQuery();

      // A COUNT query without GROUP BY returns one row, so next() is called without checking its
      // result.
      rs.next();
      m_caseCount = rs.getInt(1);
  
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
   * Defines the only column, Case count, at index CASE_COUNT.
   */
  protected ArrayOneDModel createColumns() throws Exception
  {
    addColumns(0,COLUMN_COUNT);
    
    String[] columnNames = new String[COLUMN_COUNT];
    columnNames[CASE_COUNT] = CASE_COUNT_COLUMN_NAME;
    
    return new ArrayOneDModel(columnNames);
  }

}
