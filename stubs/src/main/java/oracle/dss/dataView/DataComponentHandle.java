// Stand-in for the chart library's data component handle: identifies one drawn data item by series and group.
package oracle.dss.dataView;

import oracle.dss.util.DataComponentInfo;

public class DataComponentHandle implements ComponentHandle
{
  private DataComponentInfo m_info;

  public DataComponentHandle(DataComponentInfo info)
  {
    m_info = info;
  }

  public int getSeries()
  {
    return m_info.getSeries();
  }

  public int getGroup()
  {
    return m_info.getGroup();
  }

  public Object getComponentInfo()
  {
    return m_info;
  }
}
