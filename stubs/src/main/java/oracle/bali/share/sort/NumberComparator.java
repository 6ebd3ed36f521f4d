// Stand-in for the UI toolkit's numeric comparator: orders numbers (or numeric text) by value, nulls first.
package oracle.bali.share.sort;

public class NumberComparator implements Comparator
{
  private static final NumberComparator s_instance = new NumberComparator();

  protected NumberComparator()
  {
  }

  public static Comparator getComparator()
  {
    return s_instance;
  }

  public int compare(Object first, Object second)
  {
    if (first == second)
      return 0;
    if (first == null)
      return -1;
    if (second == null)
      return 1;
    Double a = _toDouble(first);
    Double b = _toDouble(second);
    if (a != null && b != null)
      return Double.compare(a.doubleValue(), b.doubleValue());
    // a value that is no number sorts after every number
    if (a != null)
      return -1;
    if (b != null)
      return 1;
    return first.toString().compareTo(second.toString());
  }

  private static Double _toDouble(Object value)
  {
    if (value instanceof Number)
      return Double.valueOf(((Number)value).doubleValue());
    try
    {
      return Double.valueOf(value.toString().trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }
}
