package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

/**
 * One categorical bin: its category (the value the bin is shown as) and the distinct values it
 * holds.
 */
public class CategoricBinBoundary
{
  private String m_binCategory;
  private Vector m_binValues;

  public CategoricBinBoundary(String binCategory, Vector binValues)
  {
    m_binCategory = binCategory;
    // A null values vector becomes an empty one, so the getters never return null.
    m_binValues = (binValues == null) ? new Vector() : binValues;
  }

  public String getBinCategory()
  {
    return m_binCategory;
  }

  /**
   * @return the values of the bin; the vector itself, not a copy
   */
  public Vector getBinVectorValues()
  {
    return m_binValues;
  }

  /**
   * @return the values joined by commas, as the bin table shows them
   */
  public String getBinValuesString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < m_binValues.size(); i++)
    {
      // Values "A" and "B" show as "A, B". A bin with no values gives an empty string.
      if (i > 0)
        sb.append(", ");
      sb.append(m_binValues.elementAt(i));
    }
    return sb.toString();
  }
}
