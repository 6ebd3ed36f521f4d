package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data step of the sample and split wizards: the selected table in single or multiple record
 * case format, and the number of cases it holds. In multiple record case format a case is a
 * distinct sequence id, otherwise a row.
 */
public class CaseCountDataState extends MultiRecordCaseData
{
  /** Number of cases of the source the count was taken for; -1 until it is counted. */
  private int m_caseCount = -1;
  /** The source the count belongs to: schema, table, case format and sequence id. */
  private String m_countedSource = null;

  public CaseCountDataState(WizardState wState, String stepDisplayName, StepType stepType)
  {
    super(wState, stepDisplayName, stepType);
  }

  /**
   * Counts the cases again when the user leaves the data step, so the next steps see the count of
   * the table now selected.
   */
  public boolean postValidate(Vector validations) throws Exception
  {
    if (!super.postValidate(validations))
      return false;
    // Clearing the key forces a new query even for the same source, so rows changed since the last
    // count are seen.
    m_countedSource = null;
    countCases();
    return true;
  }

  /**
   * @return the number of cases of the selected source, counted once for each source
   */
  public int getCaseCount()
  {
    try
    {
      countCases();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // A source that was never counted reads as 0. A failed count leaves the previous value in
    // place.
    return (m_caseCount < 0) ? 0 : m_caseCount;
  }

  /**
   * @return the case count formatted for display
   */
  public String getCaseCountString()
  {
    return NumberFormat.getIntegerInstance().format(getCaseCount());
  }

  private String getSourceKey()
  {
    // Case format and sequence id are part of the key, so switching either forces a recount. For
    // example: "S.T.true.ID".
    return getSelectedSchemaName() + "." + getSelectedTableName() + "." +
           isMultipleRecordCaseFormat() + "." + getSequenceIDMapping();
  }

  private void countCases() throws Exception
  {
    String key = getSourceKey();
    if (key.equals(m_countedSource))
      return;
    // the pages read the count before the data step has chosen a table
    if (getSelectedTableName() == null || getSelectedTableName().length() == 0)
    {
      m_caseCount = -1;
      return;
    }

    String source = "\"" + getSelectedSchemaName() + "\".\"" + getSelectedTableName() + "\"";
    String sql;
    // Multiple record format without a sequence id mapping falls back to counting rows.
    if (isMultipleRecordCaseFormat() && getSequenceIDMapping().length() > 0)
      sql = "SELECT COUNT(DISTINCT \"" + getSequenceIDMapping() + "\") FROM " + source;
    else
      sql = "SELECT COUNT(*) FROM " + source;

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      m_caseCount = rs.next() ? rs.getInt(1) : 0;
      // The key is stored only after the query succeeds, so a failed count is tried again on the
      // next call.
      m_countedSource = key;
    }
    finally
    {
      try
      {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
        if (conn != null) conn.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
