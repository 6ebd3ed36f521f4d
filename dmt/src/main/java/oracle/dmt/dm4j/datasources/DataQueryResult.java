/*
 * Runs a frequency and statistics query on one attribute as a long-running background task and
 * then holds the results. The constructor only stores settings; run() builds a NumericDataSource,
 * reads the frequencies for the selected attribute, marks the progress bar done and calls cleanUp
 * on the source. Most getters delegate to that source, so they need run() to have assigned it, or
 * they throw NullPointerException. The bin count and tail percent getters fall back to
 * DiscretizeDataSource defaults instead.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.odm.binning.BinningType;

public class DataQueryResult extends LongRunningProcess implements Cancelable {
  protected Connection m_conn;
  /**
   * Set by cancel() and returned by isCancelled().
   */
  protected boolean m_canceled = false;
  protected NumericDataSource m_numericDataSource;
  protected String m_attributeName;
  protected String m_functionName;
  protected String m_dataTableName;
  protected String m_dataSchemaName;
  protected String[] m_attrNames;
  protected double[] m_stats;
  protected int[] m_frequency = null;
  protected int m_numberofBins = 0;
  protected double m_tailPercent = 0.0;
  protected String m_failedAttributes = null;
  protected String m_attributeMapping;
  protected String m_valueMapping;
  protected String m_seqIdMapping;
  protected boolean m_isTransactional;
  protected boolean m_bSingleMetric;

  public String getFailed() {
    return m_failedAttributes;
  }

  public String getFunctionName() {
    return m_functionName;
  }

  public String getDataTableName() {
    return m_dataTableName;
  }

  public String getDataSchemaName() {
    return m_dataSchemaName;
  }

  public String getAttributeName() {
    return m_attributeName;
  }

  /**
   * Before run() creates the source, this gives the default bin count. Afterwards it unboxes the
   * source's own value.
   */
  public int getNumberofBins() {
    return (m_numericDataSource == null) ? oracle.dmt.dm4j.datasources.DiscretizeDataSource.DEFAULT_BIN_NUMBER : m_numericDataSource.getNumberOfBins().intValue();
  }

  /**
   * Before run() this call does nothing. The count passed to the constructor is still what run()
   * hands to the new source.
   */
  public void setNumberofBins(int numberofBins) {
    if (m_numericDataSource != null) {
      m_numericDataSource.setNumberOfBins(numberofBins);
    }
  }

  public double getTailPercent() {
    return (m_numericDataSource == null) ? oracle.dmt.dm4j.datasources.DiscretizeDataSource.DEFAULT_TAIL_PERCENT : m_numericDataSource.getTailPercent().doubleValue();
  }

  public void setTailPercent(double tailPercent) {
    if (m_numericDataSource != null) {
      m_numericDataSource.setTailPercent(tailPercent);
    }
  }

  public Double getSkew() {
    return m_numericDataSource.getSkew();
  }

  public Double getKurtosis() {
    return m_numericDataSource.getKurtosis();
  }

  public Double getAverage() {
    return m_numericDataSource.getAverage();
  }

  public Double getSigma() {
    return m_numericDataSource.getSigma();
  }

  public Double getMax() {
    return m_numericDataSource.getMax();
  }

  public Double getMin() {
    return m_numericDataSource.getMin();
  }

  public Integer getTotal() {
    return m_numericDataSource.getTotalCount();
  }

  /**
   * No database work happens here. The connection is stored and used later by run(). This class
   * never closes it.
   */
  public DataQueryResult(Connection conn, String functionName, String dataTableName, String dataSchemaName, String[] attrNames, String selectedAttributeToAnalyze, int numberofBins, double tailPercent, boolean isTransactional, String attributeMapping, String valueMapping, String seqIdMapping, boolean bSingleMetric) throws Exception {
    m_conn = conn;
    m_attributeName = selectedAttributeToAnalyze;
    m_functionName = functionName;
    m_dataTableName = dataTableName;
    m_dataSchemaName = dataSchemaName;
    m_attrNames = attrNames;
    m_numberofBins = numberofBins;
    m_tailPercent = tailPercent;
    m_isTransactional = isTransactional;
    m_attributeMapping = attributeMapping;
    m_valueMapping = valueMapping;
    m_seqIdMapping = seqIdMapping;
    m_bSingleMetric = bSingleMetric;
  }
  protected NumericDataSource get2dNumericDataSource() throws Exception {
    NumericDataSource numericDataSource;
    numericDataSource = new NumericDataSource(m_conn, m_functionName, m_attributeName, m_dataTableName, m_dataSchemaName, m_numberofBins, m_tailPercent);

    return numericDataSource;
  }


  public void run() {
    try {
      // Transactional data also needs the attribute, value and sequence-id mappings and the
      // single-metric flag. The 2D path uses only the table and the attribute.
      if (m_isTransactional) {
        m_numericDataSource = new NumericDataSource(m_conn, m_functionName, m_attributeName, m_dataTableName, m_dataSchemaName, m_numberofBins, m_tailPercent, m_attributeMapping, m_valueMapping, m_seqIdMapping, m_bSingleMetric);
      } else {
        m_numericDataSource = get2dNumericDataSource();
      }
      // The frequencies are read before cleanUp runs in the finally block.
      m_frequency = m_numericDataSource.getFrequency(m_conn, m_attributeName);
      // The progress bar is marked done on success and on failure, so a waiting caller always sees
      // completion. On failure the exception is first kept with setException.
      this.getProgressBar().setDoneStatus();
    } catch (Exception ex) {
      this.setException(ex);
      this.getProgressBar().setDoneStatus();
    } finally {
      try {// release the data source
         // Any exception from cleanUp is swallowed, so it cannot replace the outcome that run()
         // has already recorded.
         if(m_numericDataSource!=null) m_numericDataSource.cleanUp();
      } catch (Exception ee) {
      }
    }
  }
  public boolean isCancelled() {
    return m_canceled;
  }

  public void cancel() {
    m_canceled = true;
  }

  public double[] getAttributeValues() {
    return m_stats;
  }

  public int[] getFrequency() {
    return m_frequency;
  }

  public Vector getBinBounds() {
    return m_numericDataSource.getBinBounds();
  }

  public int getNullCount() {
    return m_numericDataSource.getNullCount();
  }

  /**
   * @return the binning type name, equal width if none is set
   */
  public String getBinningType() {
    BinningType binningType = m_numericDataSource.getBinningType();
    // If the source has no binning type, the name of equal-width binning is returned. Otherwise
    // the name of the source's type is returned.
    return (binningType==null) ? BinningType.EQ_WIDTH.getName() : binningType.getName();
  }
}
