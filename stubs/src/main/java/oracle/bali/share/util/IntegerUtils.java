// Stand-in for the UI toolkit's integer helper: hands out boxed integers.
package oracle.bali.share.util;

public class IntegerUtils
{
  private IntegerUtils()
  {
  }

  public static Integer getInteger(int value)
  {
    return Integer.valueOf(value);
  }
}
