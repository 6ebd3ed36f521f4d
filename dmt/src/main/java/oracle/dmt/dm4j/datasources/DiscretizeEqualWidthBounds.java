/*
 * Runs as a cancelable background process that computes equal-width bin boundaries for one numeric
 * attribute and fills a boundary table with them. It opens a database connection, clears the table
 * model, fetches statistics for the column, caches them on the data source row, derives bins from
 * those statistics and the requested bin count, adds one table row per bin, then stores the bins
 * on the data source row. The progress bar is marked done on success and on failure, and the
 * connection is closed at the end.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundaryTableModel;
import oracle.dmt.odm.binning.Bin;

/**
* This class defines the long running process for determining the bounds of the equi-width bins
*/
public class DiscretizeEqualWidthBounds extends LongRunningProcess implements Cancelable {

  protected boolean m_canceled = false;
  protected DiscretizeDataSource m_model;
  protected String m_columnName;
  protected int m_row;
  protected int m_binNumber;

  private BinBoundaryTableModel m_tableModel;

  /**
  * This constructor builds the long process
    */
  public DiscretizeEqualWidthBounds(DiscretizeDataSource model, BinBoundaryTableModel tableModel, String columnName,
                                    int row, int binNumber) {
    m_model = model;
    m_columnName = columnName;
    m_row = row;
    m_binNumber = binNumber;
    m_tableModel = tableModel;
  }

  /**
  * This method calls the method for calculating the bounds. A failure is stored as the process exception.
    */
  public void run() {
    Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      // Clearing before the query means that a failure or null statistics leaves the table empty.
      m_tableModel.deleteAllEntries();
      double[] stats = m_model.getEqualWidthStats(conn, m_columnName, null);
      if (stats != null) {
        m_model.set1stOrderStatistics(m_row, stats);

        Vector binBounds = m_model.getEqualWidthBounds(stats, m_binNumber);
        if (binBounds != null) {
          // Cancelling only stops adding table rows; setBinBounds below still stores the full bin
          // list.
          for (int i = 0; i < binBounds.size() && !m_canceled; i++) {
            Bin tempBin = (Bin)binBounds.elementAt(i);
            // Each entry pairs the bin position (0, 1, 2, ...) with that bin's lower bound; the
            // upper bound is not put in the table.
            Integer index = new Integer(i);
            Double lower = new Double(tempBin.getLowerBound());
            BinBoundary tempBB = new BinBoundary(index, lower);
            m_tableModel.addEntry(tempBB);

          }
          m_model.setBinBounds(m_row, binBounds);

        }
      }
      getProgressBar().setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
      getProgressBar().setDoneStatus();
    } finally {
      // Errors from closing are ignored, so they never replace an exception already stored.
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

  /**
   * The flag is read only by the boundary loop in run.
   */
  public void cancel() {
    m_canceled = true;
  }
}
