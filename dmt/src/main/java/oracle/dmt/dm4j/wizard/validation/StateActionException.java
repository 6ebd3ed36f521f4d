package oracle.dmt.dm4j.wizard.validation;

/**
 * Thrown when an action on a step state cannot be done with the values the user gave; its
 * message tells the user why.
 */
public class StateActionException extends Exception
{
  /**
   * The message is kept as given; no message key is looked up.
   */
  public StateActionException(String message)
  {
    super(message);
  }
}
