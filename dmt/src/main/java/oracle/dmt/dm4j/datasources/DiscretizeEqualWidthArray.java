package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
* This class defines the long running process for determining the equal width bins used for binning selected numerical attributes
*/
public class DiscretizeEqualWidthArray extends LongRunningProcess implements Cancelable {

  /**
   * Only recorded by cancel(); run() never checks it.
   */
  protected boolean m_canceled = false;
  protected DiscretizeDataSource m_model;
  protected int m_binNumber;
  /**
   * Maps attribute names to Integer row indexes; a null row is skipped.
   */
  protected Hashtable m_namesRows = null;

  /**
  * This constructor builds the long process
    */
  public DiscretizeEqualWidthArray(DiscretizeDataSource model, Hashtable namesRow, int binNum) {
    m_model = model;
    m_namesRows = namesRow;
    m_binNumber = binNum;
  }

  /**
  * This method calls the method for getting the bins when a subset of numeric attributes are selected
    */
  public void run() {
    Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      // Stays null for an empty map; the loop then adds nothing and the copy below is skipped.
      int[] rows = null;
      if (!m_namesRows.isEmpty())
        rows = new int[m_namesRows.size()];

      // Counts only entries with a row, so appendRows may be shorter than rows.
      int i = 0;
      Vector attr = new Vector();
      for (Enumeration e = m_namesRows.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        Integer inte = (Integer)m_namesRows.get(name);
        if (inte == null)
          continue;
        int row = inte.intValue();
        rows[i++] = row;
        attr.add(name);
      }
      // Trimmed copy holding just the filled slots, e.g. three names with one null row give a
      // length of 2.
      int[] appendRows = new int[i];
      // this sets the rows variable to that range of values that is used
      if (rows != null)
        System.arraycopy(rows, 0, appendRows, 0, i);

      // get the data for the chart putting it at the end of the cache
      m_model.getEqualWidthStats(attr, m_namesRows, null, m_binNumber, true);

      // this put the data into the cache.
      m_model.getViewDefinition(conn, appendRows, true);

      getProgressBar().setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
      getProgressBar().setDoneStatus();
    } finally {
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

  /**
   * Reports the flag only; cancellation does not stop the work.
   */
  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }
}
