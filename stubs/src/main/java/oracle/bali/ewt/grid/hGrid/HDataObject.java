// Stand-in for the UI toolkit's hierarchical data object: the tree-column cell of a hierarchical grid row (its value, depth and expansion).
package oracle.bali.ewt.grid.hGrid;

public interface HDataObject
{
  /**
   * The value shown in the tree column.
   */
  public Object getData();

  /**
   * 0 for a root row, 1 for its children, and so on.
   */
  public int getDepth();

  public boolean isExpanded();

  /**
   * True when the row has child rows.
   */
  public boolean isExpandable();
}
