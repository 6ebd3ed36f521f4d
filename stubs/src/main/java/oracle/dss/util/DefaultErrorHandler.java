// Stand-in for the chart library's error handler: reports a chart's errors on the console when its debug mode is not 0.
package oracle.dss.util;

public class DefaultErrorHandler
{
  private int m_debugMode;

  public DefaultErrorHandler()
  {
  }

  /**
   * 0 keeps errors quiet; any other value prints them.
   */
  public void setDebugMode(int mode)
  {
    m_debugMode = mode;
  }

  public int getDebugMode()
  {
    return m_debugMode;
  }

  public void error(String message, Throwable cause)
  {
    if (m_debugMode == 0)
      return;
    System.err.println(message);
    if (cause != null)
      cause.printStackTrace();
  }
}
