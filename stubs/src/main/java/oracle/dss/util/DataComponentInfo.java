// Stand-in for the chart library's data component info: the series, group and value of one drawn data item.
package oracle.dss.util;

public class DataComponentInfo
{
  private int    m_series;
  private int    m_group;
  private Object m_value;

  public DataComponentInfo(int series, int group, Object value)
  {
    m_series = series;
    m_group = group;
    m_value = value;
  }

  public int getSeries()
  {
    return m_series;
  }

  public int getGroup()
  {
    return m_group;
  }

  public Object getValue()
  {
    return m_value;
  }
}
