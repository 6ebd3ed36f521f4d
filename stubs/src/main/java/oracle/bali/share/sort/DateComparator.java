// Stand-in for the UI toolkit's date comparator: orders dates by time, nulls first.
package oracle.bali.share.sort;

import java.util.Date;

public class DateComparator implements Comparator
{
  private static final DateComparator s_instance = new DateComparator();

  protected DateComparator()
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
    if (first instanceof Date && second instanceof Date)
      return ((Date)first).compareTo((Date)second);
    return first.toString().compareTo(second.toString());
  }
}
