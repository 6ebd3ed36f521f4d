package oracle.dmt.dm4j.wizard.validation;

import java.io.Serializable;

/**
 * The kind of a warning a step validation finds. The user may go on after a warning. The
 * subclasses hold the kinds as constants whose toString is the key of their message.
 */
public abstract class StateWarningType implements Serializable
{
  public StateWarningType()
  {
  }
}
