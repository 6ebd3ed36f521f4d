// Stand-in for the UI toolkit's sortable two-dimensional model: an array model whose rows can be reordered by a column, with a comparator per column.
package oracle.bali.ewt.model;

import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.share.sort.Comparator;

public class SortableTwoDModel extends ArrayTwoDModel implements Sortable
{
  private Hashtable m_comparators = new Hashtable();

  public SortableTwoDModel()
  {
    super();
  }

  public SortableTwoDModel(int columns, int rows)
  {
    super(columns, rows);
  }

  public void setColumnComparator(int column, Comparator comparator)
  {
    if (comparator == null)
      m_comparators.remove(Integer.valueOf(column));
    else
      m_comparators.put(Integer.valueOf(column), comparator);
  }

  public Comparator getColumnComparator(int column)
  {
    return (Comparator)m_comparators.get(Integer.valueOf(column));
  }

  /**
   * Reorders the rows by the values of one column (stable, so equal rows keep their order) and
   * tells the listeners that every cell changed.
   */
  public void sort(final int column, final boolean ascending)
  {
    final Comparator comparator = getColumnComparator(column);
    synchronized (this)
    {
      Vector rows = getRowVector();
      if (column < 0 || column >= getColumnCountInternal())
        return;
      Object[] all = rows.toArray();
      java.util.Arrays.sort(all, new java.util.Comparator()
      {
        public int compare(Object a, Object b)
        {
          Object va = ((Object[])a)[column];
          Object vb = ((Object[])b)[column];
          int result = (comparator != null) ? comparator.compare(va, vb) : _compare(va, vb);
          return ascending ? result : -result;
        }
      });
      for (int i = 0; i < all.length; i++)
        rows.setElementAt(all[i], i);
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.CELLS_CHANGED, -1, -1, 0));
  }

  private int getColumnCountInternal()
  {
    Vector rows = getRowVector();
    return rows.isEmpty() ? super.getColumnCount() : ((Object[])rows.elementAt(0)).length;
  }

  private static int _compare(Object a, Object b)
  {
    if (a == b)
      return 0;
    if (a == null)
      return -1;
    if (b == null)
      return 1;
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable)a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }
}
