// Stand-in for the UI toolkit's sort comparator: orders two cell values of a sortable model column.
package oracle.bali.share.sort;

public interface Comparator
{
  /**
   * Negative, zero or positive as the first value sorts before, with or after the second.
   */
  public int compare(Object first, Object second);
}
