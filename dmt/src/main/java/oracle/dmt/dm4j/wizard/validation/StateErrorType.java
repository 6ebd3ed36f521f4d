package oracle.dmt.dm4j.wizard.validation;

import java.io.Serializable;

/**
 * The kind of an error a step validation finds. An error keeps the wizard on its step. The
 * subclasses hold the kinds as constants whose toString is the key of their message.
 */
public abstract class StateErrorType implements Serializable
{
  /**
   * StateValidation tells an error by instanceof on this class.
   */
  public StateErrorType()
  {
  }
}
