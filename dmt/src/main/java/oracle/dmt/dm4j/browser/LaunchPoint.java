package oracle.dmt.dm4j.browser;

/**
 * Where a wizard or dialog was launched from: the main menu, the context menu of a navigator
 * node or a step of an activity. The three constants are the only instances, so they may be
 * compared by identity as well as with equals.
 */
public final class LaunchPoint
{
  public static final LaunchPoint MENU = new LaunchPoint("MENU");
  public static final LaunchPoint CONTEXT_MENU = new LaunchPoint("CONTEXT_MENU");
  public static final LaunchPoint ACTIVITY_GUIDE = new LaunchPoint("ACTIVITY_GUIDE");

  private String m_name;

  /**
   * The constructor is private, so no other instance can exist, and the inherited equals, which
   * compares identity, is enough.
   */
  private LaunchPoint(String name)
  {
    m_name = name;
  }

  public String toString()
  {
    return m_name;
  }
}
