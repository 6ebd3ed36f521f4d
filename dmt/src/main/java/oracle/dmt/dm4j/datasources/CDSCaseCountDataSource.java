package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.SQLException;

public class CDSCaseCountDataSource
  extends CaseCountDataSource
{
  public CDSCaseCountDataSource(Connection conn,
    ComplexDataStructure cds,
    int setCaseCount)
  {
    // The case schema and table come from cds, so cds must not be null.
    super(conn, cds.getCaseSchema(), cds.getCaseTable());
    m_caseCount = setCaseCount;
    m_isTransactional = false;
  }

  /**
   * Populates the data table with the given case count, or counts the cases
   * of the 2-D database table when no case count was given.
   * 
   * @exception SQLException if an error occurred while accessing the JDBC data
   *              source
   */
  protected void countCasesFrom2DDBTable()
    throws SQLException
  {
    // A case count of 0 means none was given, so the superclass counts the table; otherwise one
    // row holds the given count at row 0, column 0, and no query runs.
    if (m_caseCount == 0)
    {
      super.countCasesFrom2DDBTable();
      return;
    }
    else
    {
      addRows(0, 1);
      setData(CASE_COUNT, 0, new Integer(m_caseCount));
    }
  }

}
