// Stand-in for the UI toolkit's one-dimensional selection: the selected rows (or columns) as sorted ranges.
package oracle.bali.ewt.selection;

import java.util.Arrays;

import oracle.bali.share.collection.Range;

public class OneDSelection
{
  private Range[] m_ranges;

  public OneDSelection()
  {
    m_ranges = new Range[0];
  }

  /**
   * A selection of the single index, or an empty one for a negative index.
   */
  public OneDSelection(int index)
  {
    m_ranges = (index < 0) ? new Range[0] : new Range[] { new Range(index, index) };
  }

  public OneDSelection(Range[] ranges)
  {
    m_ranges = (ranges == null) ? new Range[0] : ranges.clone();
  }

  /**
   * Builds the ranges from selected indexes in any order.
   */
  public static OneDSelection fromIndexes(int[] indexes)
  {
    int[] sorted = indexes.clone();
    Arrays.sort(sorted);
    java.util.Vector ranges = new java.util.Vector();
    int i = 0;
    while (i < sorted.length)
    {
      int start = sorted[i];
      int end = start;
      while (i + 1 < sorted.length && sorted[i + 1] <= end + 1)
        end = sorted[++i];
      ranges.addElement(new Range(start, end));
      i++;
    }
    return new OneDSelection((Range[])ranges.toArray(new Range[ranges.size()]));
  }

  public Range[] getRanges()
  {
    return m_ranges.clone();
  }

  public int getSelectedItemCount()
  {
    int count = 0;
    for (int i = 0; i < m_ranges.length; i++)
      count += m_ranges[i].getUpperLimit() - m_ranges[i].getLowerLimit() + 1;
    return count;
  }

  /**
   * The one selected index, or -1 when none or several are selected.
   */
  public int getSingleItem()
  {
    return (getSelectedItemCount() == 1) ? m_ranges[0].getLowerLimit() : -1;
  }

  public boolean isSelected(int index)
  {
    for (int i = 0; i < m_ranges.length; i++)
      if (index >= m_ranges[i].getLowerLimit() && index <= m_ranges[i].getUpperLimit())
        return true;
    return false;
  }

  public int[] getSelectedItems()
  {
    int[] items = new int[getSelectedItemCount()];
    int n = 0;
    for (int i = 0; i < m_ranges.length; i++)
      for (int j = m_ranges[i].getLowerLimit(); j <= m_ranges[i].getUpperLimit(); j++)
        items[n++] = j;
    return items;
  }

  public boolean equals(Object other)
  {
    return (other instanceof OneDSelection) &&
           Arrays.equals(getSelectedItems(), ((OneDSelection)other).getSelectedItems());
  }

  public int hashCode()
  {
    return Arrays.hashCode(getSelectedItems());
  }
}
