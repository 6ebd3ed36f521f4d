package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
* This class defines the long running process for determining the stats needed for the binning
*/
public class DiscretizeCustomStats extends LongRunningProcess implements Cancelable {

  protected boolean m_canceled = false;
  protected DiscretizeDataSource m_model;

  private String m_columnName;
  private double m_lowerBound;
  private double m_upperBound;
  private double[] m_stats = null;
  private int m_row;


  /**
  * This constructor builds the long process
    */
  public DiscretizeCustomStats(DiscretizeDataSource model, String columnName, double lower, double upper, int row) {
    m_model = model;
    m_columnName = columnName;
    m_lowerBound = lower;
    m_upperBound = upper;
    m_row = row;
  }

  /**
  * This method calls the method for calculating the stats
    */
  public void run() {
    // Declared outside the try so the finally block can close it whatever happens.
    Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      // A null result leaves the cached first-order statistics untouched, but the view definition
      // is still fetched.
      m_stats = m_model.getCustomStats(conn, m_columnName, m_lowerBound, m_upperBound);

      //cache it
      if (m_stats != null)
        m_model.set1stOrderStatistics(m_row, m_stats);

      // cache the view definition (non-cached)
      m_model.getSingleNumericAttributeViewDefinition(conn, m_row, true);

      // On failure the catch sets the done status instead, so it is set exactly once either way.
      getProgressBar().setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
      getProgressBar().setDoneStatus();
    } finally {
      // Close failures are ignored so they cannot hide the outcome already recorded.
      try {
        if (conn != null) {
          try {
            conn.close();
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
      }
    }
  }

  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }

  /**
  * This method returns the calculated stats
    */
  public double[] getCustomStats() {
    // Null until run() has succeeded, or when no stats were computed.
    return m_stats;
  }
}
