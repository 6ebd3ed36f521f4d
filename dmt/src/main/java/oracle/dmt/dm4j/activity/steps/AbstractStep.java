package oracle.dmt.dm4j.activity.steps;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Common state for one activity step: data descriptors of the views it produced, completion and
 * enabled flags, options, and the validations collected for it.
 */
public abstract class AbstractStep implements Serializable
{
  // Title of the Step, overridden by specific steps.  (e.g. Data Source, Mining Function..)
  protected String _title="";
  
  // Descriptor for the data being passed into the current step
  private ComplexDataStructure _inputDataDescriptor=null;
  
  // Descriptor for the data being passed out of the current step
  private ComplexDataStructure _outputDataDescriptor=null;
  
  // Descriptor for the sampled data coming out of the current step.
  private ComplexDataStructure _sampledOutputDataDescriptor=null;
  
  // Current state of step : Does the step have enough information to generate code
  private boolean _isComplete=false;
  
  // Current state of step : Is this step currently enabled
  private boolean _isEnabled=true;
  // Step specific options object, set when the options wizard is engaged
  private AbstractStepOptions _stepOptions;
  
  // All validations associated with this step
  private Vector  _validations                  = new Vector();

  // Values returned by getCompleteState
  public static final String STATE_YES = "yes";
  public static final String STATE_NO  = "no";

  abstract public boolean launchWizard(AbstractActivity activity, boolean launchedFromRightClickMenu);
  abstract public void launchOptionsDialog(AbstractActivity activity);
  abstract public String getDescription();

  public AbstractStep()
  {}

  public String getTitle()
  {
    return _title;
  }
  public void setStepOptions(AbstractStepOptions stepOptions)
  {
    this._stepOptions = stepOptions;
  }

  public AbstractStepOptions getStepOptions()
  {
    return _stepOptions;
  }

  public void setIsComplete( boolean complete )
  {
    _isComplete = complete;
  }

  public boolean getIsComplete()
  {
    return _isComplete;
  }

  public void setIsEnabled (boolean enabled)
  {
    _isEnabled = enabled;
  }

  public boolean getIsEnabled ()
  {
    return _isEnabled;
  }
 
  /**
   * A step counts as skipped when it is still incomplete while a later step in the activity has
   * completed or failed.
   */
  public boolean isSkipped(AbstractActivity stepContainer)
  {
    if ((stepContainer.isSubsequentStepComplete(this)) || (stepContainer.isSubsequentStepError(this)))
    {
      if (!this.getIsComplete())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps the completion flag to the STATE_YES or STATE_NO strings.
   */
  protected String getCompleteState()
  {
    if (getIsComplete())
      return STATE_YES;
    else
      return STATE_NO;
  }
  public void setOutputDataDescriptor(ComplexDataStructure outputDataDescriptor)
  {
    this._outputDataDescriptor = outputDataDescriptor;
  }

  public ComplexDataStructure getOutputDataDescriptor()
  {
    return _outputDataDescriptor;
  }

  public void setSampledOutputDataDescriptor(ComplexDataStructure sampledOutputDataDescriptor)
  {
    this._sampledOutputDataDescriptor = sampledOutputDataDescriptor;
  }

  public ComplexDataStructure getSampledOutputDataDescriptor()
  {
    return _sampledOutputDataDescriptor;
  }
  public void setValidations(Vector validations)
  {
    this._validations = validations;
  }

  public Vector getValidations()
  {
    return _validations;
  }
  /*
  Returns true if validations are present that contain any non-error (e.g. warning or info) messages.
  */
  public boolean hasDataMinerWarnings()
  {
    // An empty or null validation list means no warnings, without asking ValidationUtil.
    if (_validations == null)
    {
      return false;
    }
    else if (_validations.size() == 0)
    {
      return false;
    }
    else
    {
      return ValidationUtil.validationsContainsOtherNonErrors(_validations);
    }
  }
  /*
  Returns true if validations are present that contain at least one error message.
  */
  public boolean hasDataMinerErrors()
  {
    if (_validations == null)
    {
      return false;
    }
    else
    {
      return ValidationUtil.validationsContainsErrors(_validations);
    }
  }

  /**
   * Drops the views recorded in both output descriptors, then marks the step incomplete and clears
   * its validations. Each drop is tried separately. A descriptor is set to null only after its
   * drop succeeds.
   */
  public void reset()
  {
    Connection connection = null;
    
    try
    {
      connection = DM4JConnectionManager.getDbConnection();

      // Output data descriptor holds information on the views created in the database during the run. 
      // This must be dropped and set to null on reset.
      try 
      {
        ComplexDataStructure outputDataDescriptor = getOutputDataDescriptor();
        if (outputDataDescriptor != null)
        {
          outputDataDescriptor.drop(connection);
          setOutputDataDescriptor(null);
        }
      }
      catch (Exception ex)
      {
        // ignore
      }

      try 
      {
        ComplexDataStructure sampledOutputDataDescr = getSampledOutputDataDescriptor();
        if (sampledOutputDataDescr != null)
        {
          sampledOutputDataDescr.drop(connection);
          setSampledOutputDataDescriptor(null);
        }
      }
      catch (Exception ex)
      {
        // ignore
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally 
    {
      if (connection != null) {
        try { connection.close();
        } catch (Exception ex) {}
      }
    }
    
    // These run even when no connection could be opened, so the in-memory state is reset
    // regardless.
    setIsComplete(false);
    resetValidations();
  }
  
  /**
   * Replaces the list rather than clearing it, so a Vector passed in through setValidations is not
   * changed.
   */
  public void resetValidations()
  {
    _validations = new Vector();
  }

  /**
   * Builds the first error's text followed by its cause message, class and stack trace when any of
   * them is non-empty. Returns an empty string when there are no errors.
   */
  public String getDataMinerErrorMessage()
  {
    StringBuffer messageTextBuffer = null;

    if (hasDataMinerErrors())
    {
      StateValidation    validation = StateValidation.getFirstErrorValidation(_validations);
      if (validation != null)
      {
        messageTextBuffer = new StringBuffer(DM4JResourceUtilities.getActivityUIString("ERROR_DIALOG_ERROR_LABEL") +  " " + validation.getDescription()+ "\n\n");
      }
  
      // If we have an error message, 
      // augment the validation notification with any possible exceptions.
  
      if ( !(validation.getCauseMessage().equals("")) || 
           !(validation.getCauseClass().equals(""))   || 
           !(validation.getCauseStackTrace().equals("")))
      {
        messageTextBuffer.append(
          DM4JResourceUtilities.getActivityUIString("DATAMINER_UI_EXCEPTION_MESSAGE") + "  " + validation.getCauseMessage() + "\n\n" +   
          validation.getCauseClass() + "\n" +
          DM4JResourceUtilities.getActivityUIString("DATAMINER_UI_STACK_TRACE")+ " " + validation.getCauseStackTrace());
      }
    }
    else
    {
      messageTextBuffer = new StringBuffer("");
    } 
    return new String(messageTextBuffer);

  }

  // Returns a concatenated String consisting of all warning messages available from the validations
  public String getWarningMessages()
  {
    StringBuffer messageTextBuffer = new StringBuffer("");
  
    if (hasDataMinerWarnings())
    {
      int                count = 0;
      StringBuffer       buffer;
      Vector             warnings = StateValidation.getWarningValidations(_validations);
  
      // Each warning gets a 1-based number. For example, two warnings give the warning label with
      // " 1", its description, then the label with " 2" and the second description.
      for (  Iterator iterator = warnings.iterator(); iterator.hasNext(); ) 
      {
        StateValidation  validation = (StateValidation) iterator.next();
        
        buffer = new StringBuffer( DM4JResourceUtilities.getActivityUIString("DATAMINER_UI_WARNING_MESSAGE")
                                                     + "  ");
        count++;
        messageTextBuffer.append(buffer.append(String.valueOf(count)).append("\n").toString());
        messageTextBuffer.append(new StringBuffer("   ").append(validation.getDescription()).append("\n\n").toString()); 
      }
    }
    return new String(messageTextBuffer);
  }
 
  /**
   * The default writes no code.
   */
  public void generateCode(CodeGenContext codeGenContext) throws Exception
  {
    // This method is overridden by specific steps.  (e.g. Data Source, Mining Function..)
  }
}
