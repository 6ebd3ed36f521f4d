// Stand-in for the chart library's group component handle: identifies a drawn part that belongs to a whole group (such as its axis label).
package oracle.dss.dataView;

public class GroupComponentHandle implements ComponentHandle
{
  private int m_group;

  public GroupComponentHandle(int group)
  {
    m_group = group;
  }

  public int getGroup()
  {
    return m_group;
  }
}
