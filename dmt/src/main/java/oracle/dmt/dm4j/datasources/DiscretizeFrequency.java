package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
* This class defines the long running process for determining the frequency of the binned attribute for each
* bin. This data is used to plot the histogram on the discretize dialog.
*/
public class DiscretizeFrequency extends LongRunningProcess implements Cancelable {

  /**
   * Only recorded by cancel(); run() never checks it.
   */
  private boolean m_canceled = false;
  private DiscretizeDataSource m_model;
  private int m_row;
  private String m_attributeName;
  private int[] m_frequency = null;
  private String m_samplingView = null;
  /**
   * Supplied by the caller and never closed here.
   */
  private Connection m_conn;

  /**
  * This constructor builds the long process
    */
  public DiscretizeFrequency(Connection conn, DiscretizeDataSource model, int row, String samplingView) {
    m_conn = conn;
    m_model = model;
    m_row = row;
    // Read once at construction, so the row must already be valid in the model.
    m_attributeName = m_model.getAttributeName(m_row);
    m_samplingView = samplingView;

  }

  /**
  * This method calls the method for calculating the frequencies. A failure is stored as the process exception.
    */
  public void run() {
    try {
      // The array sized here (bin count plus one) is overwritten at once; the line still throws if
      // the row has no bin count.
      m_frequency = new int[m_model.getNumberOfBins(m_row).intValue() + 1];
      // Passing true here; a null result skips all second-order work.
      m_frequency = m_model.getNumericFrequency(m_conn, m_attributeName, m_row, true);
      if (m_frequency != null) {
        if (m_model.isNumeric(m_row)) {

          // Skew and kurtosis are computed only when either is missing, so cached values avoid a
          // second query.
          Double skew = m_model.getSkew(m_row);
          Double kurt = m_model.getKurtosis(m_row);

          if (skew == null || kurt == null) {
            // go and find the information
            double[] stats = m_model.getStats(m_row);
            // The binning mode picks the second-order calculation: winsorized uses the tail
            // percent, custom uses the row's bounds, and any other mode uses equal width over the
            // sampling view.
            if (m_model.isWinsorizeBinning(m_row))
              m_model.getWinsorized2ndorderStats(m_conn, m_row, stats, m_attributeName,
                                                 m_model.getTailPercent(m_row));

            else if (m_model.isCustomBinning(m_row))
              m_model.getCustom2ndorderStats(m_conn, m_row, stats, m_attributeName,
                                             m_model.getCustomLowerBound(m_row), m_model.getCustomUpperBound(m_row));

            else
              m_model.getEqualWidth2ndorderStats(m_conn, m_row, stats, m_attributeName, m_samplingView);
          }
        }
      }
      getProgressBar().setDoneStatus();
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();

      setException(e);
      // Cleared so getFrequency() returns null after a failure rather than partial data.
      m_frequency = null;
      getProgressBar().setDoneStatus();
    }
  }

  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }

  /**
  * This method returns the calculated frequencies
    */
  public int[] getFrequency() {
    return m_frequency;
  }
}
