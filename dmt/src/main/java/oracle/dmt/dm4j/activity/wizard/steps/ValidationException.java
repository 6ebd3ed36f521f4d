package oracle.dmt.dm4j.activity.wizard.steps;

/**
 * A problem found in the user's input, with its severity: an error stops the user, a warning is
 * only shown.
 */
public class ValidationException extends Exception
{
  public static final int ERROR = 0;
  public static final int WARNING = 1;

  private int m_severity;

  /**
   * @param severity ERROR (0) or WARNING
   */
  public ValidationException(String message, int severity)
  {
    super(message);
    m_severity = severity;
  }


  /**
   * Any severity other than ERROR counts as a warning, not only the value WARNING.
   */
  public boolean isError()
  {
    return m_severity == ERROR;
  }
}
