/*
 * Runs the missing-value treatment step of an activity in two ways. launchOptionsDialog lets the
 * user edit the step's MissingValuesStepOptions in a dialog, then saves the activity on a task
 * driven by a progress bar. launchWizard runs the missing-values wizard over the previous step's
 * output and records the wizard's output descriptors and validations on this step. Both methods
 * take their input data from the preceding transformation step, open a database connection and
 * close it in a finally block. The save task reports back through two static fields that all
 * instances share.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.MissingValuesDialog;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.transforms.MissingValuesWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * Missing Value transformation step.
 *
 */
public class MissingValuesStep extends AbstractTransformationStep
{
  /**
   * Set by the save task when store fails. It is cleared before each save and read after the save
   * finishes. Because it is static, every instance of this step shares it.
   */
  static Exception      s_exception = null;
  /**
   * The progress bar for the save in progress. The save task reads this field when it runs, so it
   * must be assigned before start is called.
   */
  static ProgressBar    s_progressDlg = null;
  
  /**
   * Constructs the default MissingValuesStep object.
   * 
   */
  public MissingValuesStep() 
  {
    super();
    
    ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
    _title = bundle.getString("MISSING_VALUES_STEP_TITLE");
    // launchOptionsDialog casts getStepOptions to MissingValuesStepOptions, so the options
    // installed here must stay of that type.
    setStepOptions(new MissingValuesStepOptions());
  }

  public void launchOptionsDialog(final AbstractActivity factivity)
  {
    try
    {
      Runnable saveTask = new Runnable()
      {
        public void run()
        {
          try
          {
            factivity.store();
          }
          catch(Exception e)
          {
            MissingValuesStep.s_exception = e;
          }
          finally
          {
            // Marks the progress bar done in finally, so the waitUntilDone call below is released
            // whether store succeeded or threw.
            MissingValuesStep.s_progressDlg.setDoneStatus();
          }
        }
      };
      
      final BrowserFrame bf = BrowserFrame.getMainFrame();
      final ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
      Connection dbConnection = null;
      String caseSchema = null;
      String caseTable = null;
      // The case schema and table are read from the unsampled previous output; the sampled output
      // goes only into the browser context.
      ComplexDataStructure cds = factivity.findPreviousTransformStepOutput(this);
      ComplexDataStructure sampledCds = factivity.findPreviousTransformSampledStepOutput(this);

      caseSchema = cds.getCaseSchema();
      caseTable = cds.getCaseTable();

      try
      {
        BrowserContext bc = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, factivity, cds, sampledCds, null);
        bc.setStepOptions(this.getStepOptions());

        // This connection is held only for the length of the dialog and save, and is closed in the
        // finally block below.
        dbConnection = DM4JConnectionManager.getDbConnection();

        MissingValuesStepOptions _stepOptions = (MissingValuesStepOptions)getStepOptions();
        // Stamps the current activity type onto the options before the dialog edits them.
        _stepOptions.setActivityType(factivity.getType());
        // The dialog edits the step's own options object, not a copy, and isCancelled is checked
        // immediately after construction.
        MissingValuesDialog dialog = new MissingValuesDialog(new DM4JDialog(bf), _stepOptions, getIsComplete());

        if (!dialog.isCancelled())
        {
          // Clears any error left by an earlier save, so a stale exception is not reported for
          // this one.
          s_exception = null;
          s_progressDlg = new ProgressBar(bf,
                                          DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                                          saveTask,
                                          true);

          s_progressDlg.start(DM4JResourceUtilities.getActivityUIString ("ACTIVITY_SAVING"), "");
          s_progressDlg.waitUntilDone();
          
          // A non-null value means store failed; its localized message is shown in an error dialog
          // titled with the browser name.
          if(s_exception != null)
          {
            String exceptionDescription = s_exception.getLocalizedMessage();
            JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                         exceptionDescription,
                                         DM4JVersion.getFullBrowserName(),
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.ERROR_MESSAGE,
                                         null,
                                         null, null);
          }
        }
      }
      catch (Exception e)
      {
        // Failures while setting up or running the dialog are recorded as an abnormal-failure
        // validation on this step rather than thrown.
        this.getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
      }
      finally
      {
        try
        {
          if (dbConnection != null)
          {
            dbConnection.close();
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      
    }
    catch (Exception e)
    {
      
    }
  }

  /**
   * Returns true only when the wizard reports it finished and no exception was thrown.
   * bSkipWarning decides whether validations are shared with the wizard and kept on the step
   * afterwards.
   */
  public boolean launchWizard(AbstractActivity activity, boolean bSkipWarning)
  {
    Connection dbConnection = null;
    boolean bsuccess = false;
    ComplexDataStructure cdsCommitted = null;
    ComplexDataStructure cdsSampledCommitted = null;
    
    cdsCommitted = activity.findPreviousTransformStepOutput(this);
    cdsSampledCommitted = activity.findPreviousTransformSampledStepOutput(this);

    try
    {
      BrowserContext bc = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, cdsCommitted, cdsSampledCommitted, null);
      bc.setStepOptions(this.getStepOptions());

      //Initialize Browser Context to Previous Validations from State if skip Warning is false
      if (bSkipWarning == false)
      {
        // With warnings enabled, the step's validations are reset and that same list is handed to
        // the context, so the wizard starts from the step's own list.
        this.resetValidations();
        bc.setValidations(this.getValidations());
      }
      else
      {
        // No Validations need to be passed
        bc.setValidations(new Vector<StateValidation>());
      }

      dbConnection = DM4JConnectionManager.getDbConnection();
      MissingValuesState mvState = new MissingValuesState(bc, dbConnection);
      
      MissingValuesWizard missingValuesWizard = new MissingValuesWizard(mvState, bSkipWarning);
      
      // The result is read from the state right after the wizard is constructed.
      bsuccess = mvState.isWizardFinished();
      if (bsuccess)
      {
        // If MissingValues Wizard will return true, user selected finish at end of wizard then all operations inside were successful.
        setIsComplete(true);
        // The wizard's full and sampled outputs become this step's outputs.
        setOutputDataDescriptor(mvState.getOutputDataDescriptor());
        setSampledOutputDataDescriptor(mvState.getOutputSampledDataDescriptor());
        
        if (bSkipWarning == false)
        {
          setValidations(mvState.getValidations());
        }
        else
        {
          this.resetValidations();
        }

        // The activity is stored only after the step's completion flag, outputs and validations
        // are updated.
        activity.store();
      }
      else
      {
        // handle error case
        if (bSkipWarning == false)
        {
          // An unfinished wizard with warnings enabled still saves its validations and stores the
          // activity. With bSkipWarning true, nothing on the step changes.
          setValidations(mvState.getValidations());
          activity.store();
        }
      }
    }
    catch (Exception e)
    {
      // Any exception makes the method return false; the stack trace is only printed.
      bsuccess = false;
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (dbConnection != null)
        {
          dbConnection.close();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    return bsuccess;
  }

  public String getDescription()
  {
    ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
    return bundle.getString("MISSING_VALUES_STEP_INSTRUCTIONS");
  }
}
