package oracle.dmt.dm4j.browser;

/**
 * The look and feel kept in the user preferences: the application's own cross platform look
 * (ORACLE) or the look of the platform (NATIVE). The preference stores the toString value.
 */
public final class LAFType
{
  public static final LAFType ORACLE = new LAFType("ORACLE");
  public static final LAFType NATIVE = new LAFType("NATIVE");

  private String m_name;

  /**
   * The constructor is private, so ORACLE and NATIVE are the only instances. A stored preference
   * is matched through toString.
   */
  private LAFType(String name)
  {
    m_name = name;
  }

  public String toString()
  {
    return m_name;
  }
}
