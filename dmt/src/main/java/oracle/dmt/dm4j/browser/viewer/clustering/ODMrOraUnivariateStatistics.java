package oracle.dmt.dm4j.browser.viewer.clustering;

import javax.datamining.data.SignatureAttribute;
import javax.datamining.statistics.UnivariateStatistics;

import oracle.dmt.jdm.data.OraCategorySet;
import oracle.dmt.jdm.data.OraInterval;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The histogram of one attribute within a cluster: its bins (intervals of a numerical attribute,
 * or category labels of a categorical one) and the value of each bin, in the same order.
 */
public class ODMrOraUnivariateStatistics implements UnivariateStatistics
{
  private OraConnection m_connection;
  private String m_attributeName;
  private SignatureAttribute m_signatureAttribute;
  private OraInterval[] m_intervals;
  private OraCategorySet m_categories;
  private double[] m_values;
  private boolean m_binned;

  /**
   * Statistics over numerical bins.
   */
  public ODMrOraUnivariateStatistics(OraConnection connection, String attributeName,
    SignatureAttribute signatureAttribute, OraInterval[] intervals, double[] values,
    boolean binned)
  {
    m_connection = connection;
    m_attributeName = attributeName;
    m_signatureAttribute = signatureAttribute;
    m_intervals = intervals;
    m_values = values;
    m_binned = binned;
  }

  /**
   * Statistics over categories.
   */
  public ODMrOraUnivariateStatistics(OraConnection connection, String attributeName,
    SignatureAttribute signatureAttribute, OraCategorySet categories, double[] values,
    boolean binned)
  {
    m_connection = connection;
    m_attributeName = attributeName;
    m_signatureAttribute = signatureAttribute;
    m_categories = categories;
    m_values = values;
    m_binned = binned;
  }

  public OraConnection getConnection()
  {
    return m_connection;
  }

  public String getName()
  {
    return m_attributeName;
  }

  public SignatureAttribute getSignatureAttribute()
  {
    return m_signatureAttribute;
  }

  /**
   * The bins: an OraInterval[] for numerical bins, the category labels otherwise.
   */
  public Object[] getValues()
  {
    // Intervals take precedence, so statistics built with intervals always report them even if
    // categories are also set.
    if (m_intervals != null)
      return m_intervals;
    // With neither intervals nor categories this returns an empty array, never null.
    return (m_categories == null) ? new Object[0] : m_categories.getValues();
  }

  /**
   * The value of each bin, in the order of getValues.
   */
  public double[] getProbabilities()
  {
    // The array passed to the constructor is returned as is, so callers and this object share it.
    return m_values;
  }

  public boolean isNumerical()
  {
    // This depends only on the intervals, so a numerical constructor given null intervals reports
    // a categorical attribute.
    return m_intervals != null;
  }

  /**
   * True when the bins are those of the model's build binning rather than of the model's own
   * histogram.
   */
  public boolean isBinned()
  {
    return m_binned;
  }
}
