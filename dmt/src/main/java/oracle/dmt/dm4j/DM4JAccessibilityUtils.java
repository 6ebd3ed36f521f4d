package oracle.dmt.dm4j;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

/**
 * Static helpers that give components the names read out by assistive technologies; the private
 * constructor prevents instances.
 */
public class DM4JAccessibilityUtils
{
  private DM4JAccessibilityUtils()
  {
  }

  /**
   * Sets the accessible name of a component. A component without an accessible context is left
   * unchanged.
   *
   * @param component the component
   * @param name the name read out for it
   */
  public static void setAccessibleName(Accessible component, String name)
  {
    // A null component is ignored, so callers can pass a component that may not exist.
    if (component == null)
      return;
    AccessibleContext context = component.getAccessibleContext();
    // The name is passed on as given, including null.
    if (context != null)
      context.setAccessibleName(name);
  }
}
