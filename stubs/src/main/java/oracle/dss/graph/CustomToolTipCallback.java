// Stand-in for the chart library's tooltip callback: lets the caller replace the tooltip of a part of the chart.
package oracle.dss.graph;

import oracle.dss.dataView.ComponentHandle;

public interface CustomToolTipCallback
{
  /**
   * The tooltip for the part, given the chart's own text for it.
   */
  public String getToolTipText(String defaultText, ComponentHandle handle);
}
