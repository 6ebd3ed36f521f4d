/*
 * Runs one or more SQL or PL/SQL texts, in order, as callable statements on a given JDBC
 * connection as a long-running task. It marks the progress bar done whether the texts succeed or
 * fail. A failure skips the remaining texts and is kept through setException, and cancel aborts
 * the statement in progress. The connection is closed when run ends, so each instance uses up its
 * connection.
 */
package oracle.dmt.dm4j.sql;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.jdbc.driver.OracleCallableStatement;

public class SQLProcess extends LongRunningProcess implements Cancelable {
  private boolean m_canceled = false;
  private Connection m_dbConn = null;
  private StringBuffer[] m_plsqls = null;
  private OracleCallableStatement m_statement = null;

  public SQLProcess(Connection conn,String sql) {
    m_dbConn = conn;
    m_plsqls = new StringBuffer[1];
    m_plsqls[0] = new StringBuffer(sql);
  }
  
  public SQLProcess(Connection conn,StringBuffer[] plsqls)
  {
     m_dbConn = conn;
     m_plsqls = plsqls;
  }

  public void run() {
    try {
      if (m_plsqls != null) {
        for (int i = 0;i < m_plsqls.length;i++) {
          String sql = m_plsqls[i].toString();
          
          m_statement =
(oracle.jdbc.driver.OracleCallableStatement)(m_dbConn.prepareCall(sql));
          m_statement.execute();
          m_statement.close();
        }
      }
      getProgressBar().setDoneStatus();

    } catch (Exception e) {
      // The first failing text ends the loop, so later texts never run. The exception is stored
      // for the caller rather than thrown.
      setException(e);
      getProgressBar().setDoneStatus();
    } finally {
      // clean up:
      try {
        if (m_statement != null)
          m_statement.close();
        if (m_dbConn != null)
          m_dbConn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    // Only the statement currently held is cancelled. Errors from cancelling are ignored, and the
    // flag is set either way.
    if (m_statement != null) {
      try {
        m_statement.cancel();
      } catch (Exception e) {
      }
    }
    m_canceled = true;
  }
}
