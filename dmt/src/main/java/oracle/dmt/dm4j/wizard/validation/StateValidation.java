package oracle.dmt.dm4j.wizard.validation;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * One finding of a step validation: its kind (a StateErrorType, a StateWarningType or an
 * informational kind), the text shown to the user and, for a failure, the exception behind it.
 * Without a text of its own, the text is the state exception message whose key is the kind's
 * name, with the arguments put into its {0}, {1}, ... places.
 */
public class StateValidation implements Serializable
{
  /** The validation type of an error. */
  public static final String ERROR = "ERROR";
  /** The validation type of a warning. */
  public static final String WARNING = "WARNING";
  /** The validation type of an information. */
  public static final String INFORMATION = "INFORMATION";

  private Object    m_type;
  private String    m_description;
  private Object[]  m_args;
  private Exception m_cause;

  public StateValidation(Object type)
  {
    this(type, null, null);
  }

  public StateValidation(Object type, Object[] args)
  {
    this(type, null, args);
  }

  public StateValidation(Object type, String message, Object[] args)
  {
    m_type = type;
    m_args = args;
    // With no message, the kind's toString is the message key; a null kind gives "".
    m_description = format(message != null ? message : lookupMessage(type), args);
  }

  /**
   * A validation that records a failure.
   */
  public StateValidation(Object type, Exception cause)
  {
    // The text comes from the kind's key alone, with no arguments.
    this(type, null, null);
    m_cause = cause;
  }

  private static String lookupMessage(Object type)
  {
    return (type == null) ? "" : ResourceUtilities.getstateExceptionMessage(type.toString());
  }

  private static String format(String message, Object[] args)
  {
    if (message == null)
    {
      return "";
    }
    // Without arguments the text is returned as it stands, so its apostrophes and {0} places stay.
    if (args == null || args.length == 0)
    {
      return message;
    }
    try
    {
      // MessageFormat treats a single quote as the start of quoted text. Without doubling, "Can't
      // use {0}" would become "Cant use {0}", with no argument put in; doubled, it becomes "Can't
      // use X".
      return MessageFormat.format(message.replaceAll("'", "''"), args);
    }
    catch (IllegalArgumentException ex)
    {
      // A broken pattern, such as an unmatched brace, keeps the raw text rather than failing the
      // validation.
      return message;
    }
  }

  /**
   * @return the kind of the validation
   */
  public Object getType()
  {
    return m_type;
  }

  /**
   * @return ERROR, WARNING or INFORMATION
   */
  public String getValidationType()
  {
    if (m_type instanceof StateErrorType)
    {
      return ERROR;
    }
    if (m_type instanceof StateWarningType)
    {
      return WARNING;
    }
    // Anything that is neither an error nor a warning, including a null kind, counts as
    // information.
    return INFORMATION;
  }

  public boolean isError()
  {
    return m_type instanceof StateErrorType;
  }

  public boolean isWarning()
  {
    return m_type instanceof StateWarningType;
  }

  /**
   * @return the text shown to the user
   */
  public String getDescription()
  {
    return m_description;
  }

  public Object[] getArguments()
  {
    return m_args;
  }

  public Exception getCause()
  {
    return m_cause;
  }

  /**
   * @return the message of the exception behind the validation, or ""
   */
  public String getCauseMessage()
  {
    // An exception without a message gives "" rather than null.
    if (m_cause == null || m_cause.getMessage() == null)
    {
      return "";
    }
    return m_cause.getMessage();
  }

  /**
   * @return the class name of the exception behind the validation, or ""
   */
  public String getCauseClass()
  {
    return (m_cause == null) ? "" : m_cause.getClass().getName();
  }

  /**
   * @return the stack trace of the exception behind the validation, or ""
   */
  public String getCauseStackTrace()
  {
    if (m_cause == null)
    {
      return "";
    }
    StringWriter trace = new StringWriter();
    m_cause.printStackTrace(new PrintWriter(trace));
    return trace.toString();
  }

  public String toString()
  {
    return getValidationType() + ": " + m_description;
  }

  /**
   * @return the first error among the validations, or null
   */
  public static StateValidation getFirstErrorValidation(Vector validations)
  {
    if (validations == null)
    {
      return null;
    }
    for (int i = 0; i < validations.size(); i++)
    {
      Object item = validations.elementAt(i);
      if (item instanceof StateValidation && ((StateValidation)item).isError())
      {
        return (StateValidation)item;
      }
    }
    return null;
  }

  /**
   * @return the warnings among the validations, in their order
   */
  public static Vector getWarningValidations(Vector validations)
  {
    Vector warnings = new Vector();
    if (validations == null)
    {
      return warnings;
    }
    for (int i = 0; i < validations.size(); i++)
    {
      Object item = validations.elementAt(i);
      if (item instanceof StateValidation && ((StateValidation)item).isWarning())
      {
        warnings.add(item);
      }
    }
    return warnings;
  }
}
