// Stand-in for the chart library's component handle: identifies a part of a drawn chart.
package oracle.dss.dataView;

public interface ComponentHandle
{
}
