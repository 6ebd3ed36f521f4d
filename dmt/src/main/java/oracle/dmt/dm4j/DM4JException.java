package oracle.dmt.dm4j;

/**
 * Base exception of the workbench: an error with a message, optionally carrying the exception
 * that caused it.
 */
public class DM4JException extends Exception
{
  public DM4JException()
  {
    super();
  }

  public DM4JException(String message)
  {
    super(message);
  }

  /**
   * The cause is kept and returned by getCause, so the underlying error is not lost when wrapped.
   */
  public DM4JException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
