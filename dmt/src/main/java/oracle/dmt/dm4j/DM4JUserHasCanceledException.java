package oracle.dmt.dm4j;

/**
 * Thrown when the user cancels a long running operation, so callers can tell a cancel from a
 * failure.
 */
public class DM4JUserHasCanceledException extends DM4JException
{
  public DM4JUserHasCanceledException(String message)
  {
    super(message);
  }
}
