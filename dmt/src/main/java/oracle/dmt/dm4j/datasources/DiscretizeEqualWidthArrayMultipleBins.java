package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;

/**
* This class defines the long running process for determining the the bins used for binning selected numerical attributes. Each attribute will have the desired number of bins.
*/
public class DiscretizeEqualWidthArrayMultipleBins extends LongRunningProcess implements Cancelable {

  /**
   * Only recorded by cancel(); calculate() never checks it.
   */
  protected boolean m_canceled = false;
  protected DiscretizeDataSource m_model;
  protected Hashtable m_namesRows = null;
  protected Hashtable m_namesBins = null;
  /**
   * Supplied by the caller and never closed here, unlike the processes that open their own
   * connection.
   */
  private Connection m_conn;

  /**
  * This constructor builds the long process
    */
  public DiscretizeEqualWidthArrayMultipleBins(Connection conn, DiscretizeDataSource model, Hashtable namesRow,
                                               Hashtable namesBin) {
    m_conn = conn;
    m_model = model;
    m_namesRows = namesRow;
    m_namesBins = namesBin;
  }

  /**
  * This method calls the method for getting the bins when a subset of numeric attributes are selected
    */
  public void run() {
    calculate();
  }

  /**
   * Guards against a missing progress bar so calculate() can also run directly, outside a progress
   * dialog.
   */
  private void setDoneStatus() {
    ProgressBar progress = getProgressBar();

    if (progress != null)
      progress.setDoneStatus();
  }

  /**
   * Computes stats per attribute, each with its own bin count, then caches the view definition for
   * all rows at once.
   */
  public void calculate() {
    try {
      Vector attr;
      Vector cols = new Vector();

      for (Enumeration e = m_namesRows.keys(); e.hasMoreElements(); ) {
        String name = (String)e.nextElement();
        Integer inte = (Integer)m_namesRows.get(name);
        if (inte == null)
          continue;
        cols.add(inte);

        attr = new Vector();
        attr.add(name);

        // Every name with a row must also have a bin count, or the unboxing throws and the whole
        // run goes to the catch block.
        Integer binNum = (Integer)m_namesBins.get(name);
        // get the data for the chart putting it at the end of the cache
        m_model.getEqualWidthStats(attr, m_namesRows, null, binNum.intValue(), true);
      }

      // Keeps the enumeration order of the names, matching the order the stats were appended.
      int[] appendRows = new int[cols.size()];
      // this sets the rows variable to that range of values that is used
      for (int i = 0; i < cols.size(); i++) {
        appendRows[i] = ((Integer)cols.elementAt(i)).intValue();
      }
      // this put the data into the cache.
      m_model.getViewDefinition(m_conn, appendRows, false);

      setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
      setDoneStatus();
    }
  }

  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }
}
