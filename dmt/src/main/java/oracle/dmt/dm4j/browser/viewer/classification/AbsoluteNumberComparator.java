package oracle.dmt.dm4j.browser.viewer.classification;

import oracle.bali.share.sort.Comparator;

/**
 * Orders numbers (or numeric text) by their absolute value, so that large negative
 * coefficients sort beside large positive ones; nulls come first and values that are no numbers
 * last.
 */
public class AbsoluteNumberComparator implements Comparator
{
  private static final AbsoluteNumberComparator s_instance = new AbsoluteNumberComparator();

  protected AbsoluteNumberComparator()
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
    // Numbers and numeric text compare by magnitude: -5 and 3 become 5 and 3, so -5 sorts after 3,
    // and "-2.5" ties with 2.5.
    Double a = toAbsolute(first);
    Double b = toAbsolute(second);
    if (a != null && b != null)
      return Double.compare(a.doubleValue(), b.doubleValue());
    if (a != null)
      return -1;
    if (b != null)
      return 1;
    // When neither side parses as a number, their toString forms decide, so non-numeric values
    // sort alphabetically among themselves.
    return first.toString().compareTo(second.toString());
  }

  private static Double toAbsolute(Object value)
  {
    if (value instanceof Number)
      return new Double(Math.abs(((Number)value).doubleValue()));
    try
    {
      return new Double(Math.abs(Double.parseDouble(value.toString().trim())));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }
}
