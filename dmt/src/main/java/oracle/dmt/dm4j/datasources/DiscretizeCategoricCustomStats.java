package oracle.dmt.dm4j.datasources;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
* This class defines the long running process for determining the stats needed for categorical bins
*/
public class DiscretizeCategoricCustomStats extends LongRunningProcess implements Cancelable {

  /**
   * Only recorded by cancel(); run() never checks it.
   */
  protected boolean m_canceled = false;
  protected CategoricDiscretizeDataSource m_model;
  protected int m_numberOfBins;
  protected int m_row;

  /**
  * This constructor builds the long process
    */
  public DiscretizeCategoricCustomStats(CategoricDiscretizeDataSource model, int numberOfBins, int row) {
    m_model = model;
    m_row = row;
    m_numberOfBins = numberOfBins;
  }

  /**
  * This method calls the method for calculating the stats
    */
  public void run() {
    try {
      m_model.getTopNStats(m_numberOfBins, m_row);

      getProgressBar().setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
    } finally {
      // Runs after the try or catch, so on success the done status is set a second time.
      getProgressBar().setDoneStatus();
    }
  }

  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }

}
