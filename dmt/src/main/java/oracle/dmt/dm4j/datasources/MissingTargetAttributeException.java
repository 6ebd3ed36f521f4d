package oracle.dmt.dm4j.datasources;

/**
 * Thrown when the target attribute of a model is not among the attributes of the data it is
 * compared with.
 */
public class MissingTargetAttributeException extends Exception
{
  public MissingTargetAttributeException()
  {
    // The default message is fixed English text, not a label looked up through ResourceUtilities.
    super("The target attribute is missing from the data source.");
  }

  public MissingTargetAttributeException(String message)
  {
    super(message);
  }
}
