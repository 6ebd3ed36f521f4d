package oracle.dmt.dm4j.browser.viewer.table;

/**
 * Small helpers shared by the database object classes: null-safe comparison and string tests.
 */
public class ModelUtil
{
  private ModelUtil()
  {
  }

  /**
   * True when both are null or equal (lists compare element by element, in order).
   */
  public static boolean areEqual(Object first, Object second)
  {
    if (first == second)
      return true;
    // Exactly one null is unequal, so equals is never called with a null receiver or argument.
    if (first == null || second == null)
      return false;
    return first.equals(second);
  }

  public static boolean areDifferent(Object first, Object second)
  {
    return !areEqual(first, second);
  }

  /**
   * True for a string of at least one character.
   */
  public static boolean hasLength(String str)
  {
    return str != null && str.length() > 0;
  }
}
