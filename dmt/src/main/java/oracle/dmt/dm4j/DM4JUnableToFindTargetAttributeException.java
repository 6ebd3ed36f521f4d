package oracle.dmt.dm4j;

/**
 * Thrown when the target attribute of a model cannot be found, or its values cannot be counted,
 * in the data the model is used with.
 */
public class DM4JUnableToFindTargetAttributeException extends DM4JException
{
  public DM4JUnableToFindTargetAttributeException(String message)
  {
    super(message);
  }
}
