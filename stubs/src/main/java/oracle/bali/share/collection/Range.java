// Stand-in for the UI toolkit's range of indexes: a closed interval [lower, upper] of rows or columns.
package oracle.bali.share.collection;

public class Range
{
  private int m_lower;
  private int m_upper;

  public Range(int lower, int upper)
  {
    m_lower = Math.min(lower, upper);
    m_upper = Math.max(lower, upper);
  }

  public int getLowerLimit()
  {
    return m_lower;
  }

  public int getUpperLimit()
  {
    return m_upper;
  }

  public String toString()
  {
    return "[" + m_lower + ", " + m_upper + "]";
  }
}
