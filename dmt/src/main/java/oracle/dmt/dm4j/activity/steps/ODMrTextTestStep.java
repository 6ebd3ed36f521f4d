/*
 * Runs the text transformation step for test data inside an activity guide, and reuses the options
 * of the activity's text step. launchOptionsDialog counts the cases in the step's input table
 * behind a progress bar, shows the text options dialog and then saves the activity. launchWizard
 * finds the input data, runs the text wizard and copies the wizard's output descriptors and
 * validations onto this step. Each method opens its own database connection and closes it in a
 * finally block. Each builds a BrowserContext from the previous step outputs it gets from the
 * activity.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Hashtable;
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
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.ODMrTextDialog;
import oracle.dmt.dm4j.datasources.CaseCountDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.transforms.ODMrTextWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * ODMrText test step
 */
public class ODMrTextTestStep extends ODMrTextStep {
  /**
   * Constructor
   */
  public ODMrTextTestStep() {
    super();

    _title = BrowserUtils.getActivityBundleInstance().
               getString("TEXT_TEST_STEP_TITLE");

    // Starts with default text options; the dialog and wizard below fill or replace them.
    setStepOptions(new ODMrTextStepOptions());
  }

  /**
   * Launches options dialog
   * @param activity activity
   */
  public void launchOptionsDialog (AbstractActivity activity) {
    // Holds the failure from any stage; a non-null value ends the method with one error dialog
    // instead of a thrown exception.
    Exception e1st = null;
    Connection dbConnection = null;
    BrowserContext context = null;

    try {
      AbstractActivity factivity = activity;
      
      // If there is no previous output, the getCaseSchema call below throws, and the outer catch
      // records that exception in e1st.
      ComplexDataStructure previousOutput = 
        activity.findPreviousTransformStepOutput(this);
      ComplexDataStructure previousSampledOutput = 
        activity.findPreviousTransformSampledStepOutput(this);

      //the name of the original mining table
      String originalAttrName = previousOutput.getCaseSchema();
      String originalTableName = previousOutput.getCaseTable();
      
      try {
          context =
            new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
                               previousOutput, previousSampledOutput, null);
        
        //Get the step options so that we can re-populate the wizard
        ODMrTextStep step = activity.findTextStep();
        // The options come from the activity's text step, found by findTextStep, not from this
        // step's own options.
        context.setStepOptions((ODMrTextStepOptions)step.getStepOptions());

        dbConnection = DM4JConnectionManager.getDbConnection();

        //try to get case count
        ODMrTextStepOptions options = 
          (ODMrTextStepOptions)step.getStepOptions();

        // Counts the rows of originalTableName in schema originalAttrName; the progress bar drives
        // the count and waitUntilDone blocks until it ends, so getException and getCaseCount are
        // read only after the work is done.
        CaseCountDataSource caseCountDS =
        new CaseCountDataSource(dbConnection, originalAttrName,
                                originalTableName);
        ProgressBar progressDlg =
          new ProgressBar(BrowserFrame.getMainFrame(), "",
                          caseCountDS, true, true);
        caseCountDS.setProgressBar(progressDlg);
        progressDlg.start("", "");
        progressDlg.waitUntilDone();
        Exception e = caseCountDS.getException();
        // A failed count is rethrown so that it reaches the catch below, and the dialog never
        // opens without a case count.
        if (e != null) {
          throw e;
        }
        else {
          options.setCaseCount(caseCountDS.getCaseCount());
        }
        options.setActivityType(activity.getType());
        
        ODMrTextDialog textDialog = 
          new ODMrTextDialog(new DM4JDialog(BrowserFrame.getMainFrame()),
                             options, getIsComplete());
        // Cancelling returns before the save; the finally block still closes the connection.
        if (textDialog.isCancelled()) {
          return;
        }

        //save the activity
        class SaveOptionThread extends LongRunningProcess {
          /**
           * Stores the activity and keeps any failure with setException; setDoneStatus runs in
           * finally so the progress bar ends even when store fails.
           */
          public void run () {
            try {
              factivity.store();
            }
            catch (Exception exception) {
              setException(exception);
              return;
            }
            finally {
              getProgressBar().setDoneStatus();
            }
          }

        }

        SaveOptionThread task = new SaveOptionThread();
        ProgressBar progressBar =
          new ProgressBar(BrowserFrame.getMainFrame(),
                          DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                          task, true);
        // The task needs its progress bar before start, because run calls getProgressBar in its
        // finally block.
        task.setProgressBar(progressBar);
        progressBar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),
                          "");
        if (task.getException() != null) {
          e1st = task.getException();
        }
        
      }
      catch (Exception exception) {
        e1st = exception;
      }
      finally {
        if (dbConnection != null) {
          try {
            dbConnection.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    }
    catch (Exception exception) {
      e1st = exception;
    }

    // Whichever stage failed, its localized message is shown once in an error dialog titled with
    // the browser name.
    if (e1st != null) {
      String message = e1st.getLocalizedMessage();
      JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), message,
                                   DM4JVersion.getFullBrowserName(),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE, null, null,
                                   null);
    }
  }

  /**
   * Launches wizard
   * @param activity activity
   * @param newStep new step
   * @return <code>true</code> if the wizard finished, otherwise <code>false</code>
   */
  public boolean launchWizard (AbstractActivity activity, boolean newStep) {
    BrowserFrame frame = BrowserFrame.getMainFrame();
    ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();

    Connection dbConnection = null;
    BrowserContext context = null;
    TransformWizardState wiz_state = null;
    ODMrTextStepOptions options = null;
    boolean showWizard = false;
    
    // With no model step output nothing has been built: a new step shows a NOT_BUILT message, a
    // revisit returns quietly, and both return false without opening the wizard.
    Hashtable transformOutputs = activity.findModelStepOutput();

    if (null == transformOutputs) {
      if (newStep){
        JOptionPane.showMessageDialog(frame, bundle.getString("NOT_BUILT"),
                                    DM4JVersion.getFullBrowserName(),
                                    JOptionPane.OK_OPTION);

      }

      return showWizard;
    }

    //model name below is not currently used
    String modelName = (String)transformOutputs.get("MODEL");
  
    //the original mining data view
    ComplexDataStructure previousOutput = 
      activity.findSplitTestOutput(this);
    ComplexDataStructure previousSampledOutput = 
      activity.findPreviousTransformSampledStepOutput(this);

    // The input data is looked up in order: the split test output, then the output before the
    // activity's text step, then the output before this step.
    if(previousOutput == null) {
      previousOutput = activity.findPreviousTransformStepOutput(
                             activity.findStep(ODMrTextStep.class.getName()));
    }
      
    if(previousOutput == null) {
      previousOutput = activity.findPreviousTransformStepOutput(this);
    }
            
    //the name of the original mining table
    String originalAttrName = null;
    String originalTableName = null;
    // Schema and table stay null when every lookup fails, and the context is still built with a
    // null output.
    if (previousOutput != null) {
      originalAttrName = previousOutput.getCaseSchema();
      originalTableName = previousOutput.getCaseTable();
    }
    
    try {
        
      context =
        new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
                           previousOutput, previousSampledOutput, null);
      //Get the step options so that we can re-populate the wizard
      context.setStepOptions((ODMrTextStepOptions)activity.findTextStep().getStepOptions());
      
      //If the user is re-visiting the wizard and the wizard is complete
      //then push the validation objects into the context for display
      if(!newStep) {
        // On a revisit the step's validations are reset and passed to the context so the wizard
        // can show them; a new step gets an empty list.
        resetValidations();
        context.setValidations(getValidations());
      } else {
        context.setValidations(new Vector());
      }

      dbConnection = DM4JConnectionManager.getDbConnection();
      // This step's own options are read here, while the context above carries the text step's
      // options.
      options = (ODMrTextStepOptions)getStepOptions();

      wiz_state = new ODMrTextState(context, dbConnection);
      ODMrTextWizard wizard = 
        new ODMrTextWizard((ODMrTextState)wiz_state, newStep);
      // The finished flag is read from wiz_state right after the wizard object is built.
      showWizard = wiz_state.isWizardFinished(); 
      if (showWizard) {
        this.setIsComplete(true);
        this.setOutputDataDescriptor(wiz_state.getOutputDataDescriptor());
        this.setExplainOutputDataDescriptor(((ODMrTextState)wiz_state).getExplainOutputDataDescriptor());
        this.setMappingOutputDataDescriptor(((ODMrTextState)wiz_state).getMappingOutputDataDescriptor());
        // A finished revisit keeps the wizard's validations, while a finished new step starts with
        // reset validations.
        if(!newStep) {
          this.setValidations(wiz_state.getValidations());
        } else {
          this.resetValidations();
        }
        activity.store();
      } else {
        // An unfinished revisit still saves the wizard's validations and stores the activity; an
        // unfinished new step changes nothing.
        if(!newStep) {
          this.setValidations(wiz_state.getValidations());
          activity.store();
        }
      }
    }
    catch (Exception exception) {
      // Failures become an ABNORMAL_FAILURE validation instead of propagating; if activity.store()
      // throws after showWizard was set true, the method still returns true with that validation
      // added.
      try {
        getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE,
                                                 exception));
      }
      catch (Exception exception2) {
        exception2.printStackTrace();
      }

    }
    finally {
      if (dbConnection != null) {
        try {
          dbConnection.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    
    return showWizard;
  }
  
  /**
   * Gets description
   * @return description
   */
  public String getDescription() {
    ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
    return bundle.getString("TEXT_TEST_STEP_INSTRUCTIONS");
  }
}
