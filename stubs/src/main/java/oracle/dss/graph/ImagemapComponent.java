// Stand-in for the chart library's image map entry: where on the drawn chart one part of it lies.
package oracle.dss.graph;

import java.awt.Polygon;

import oracle.dss.dataView.ComponentHandle;

public class ImagemapComponent
{
  private ComponentHandle m_handle;
  private Polygon         m_placement;

  public ImagemapComponent(ComponentHandle handle, Polygon placement)
  {
    m_handle = handle;
    m_placement = placement;
  }

  public ComponentHandle getComponentHandle()
  {
    return m_handle;
  }

  public Polygon getPlacement()
  {
    return m_placement;
  }
}
