package oracle.dmt.dm4j;

/**
 * Thrown when the database server or the mining API on the client side has a version that this
 * workbench does not support.
 */
public class DM4JVersionException extends DM4JException
{
  public DM4JVersionException(String message)
  {
    super(message);
  }
}
