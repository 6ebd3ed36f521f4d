// Stand-in for the chart library's series component handle: identifies a drawn part that belongs to a whole series (such as its legend entry).
package oracle.dss.dataView;

public class SeriesComponentHandle implements ComponentHandle
{
  private int m_series;

  public SeriesComponentHandle(int series)
  {
    m_series = series;
  }

  public int getSeries()
  {
    return m_series;
  }
}
