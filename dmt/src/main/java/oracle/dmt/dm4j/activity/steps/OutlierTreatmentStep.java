/*
 * Runs the outlier treatment transformation step of an activity guide, with
 * OutlierTreatmentStepOptions holding its settings. init sets the default options for the activity
 * type. launchOptionsDialog shows the outlier dialog and then saves the activity behind a progress
 * bar through SavingRvRunnable. launchWizard runs the outlier wizard and copies its full and
 * sampled output descriptors and validations onto the step. The saving runnable and
 * launchOptionsDialog share the static fields s_exception and s_progressDlg, which must be set
 * before the progress bar starts.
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
import oracle.dmt.dm4j.browser.viewer.activity.OutlierDialog;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.transforms.OutlierWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * Class represents Outlier treatment step
 */
public class OutlierTreatmentStep extends AbstractTransformationStep {
  /**
   * Constructor
   */
  public OutlierTreatmentStep() {
    super();
    _title =
      BrowserUtils.getActivityBundleInstance().getString("OUTLIER_STEP_TITLE");
    // These options keep zero defaults until init applies the values for the activity type.
    setStepOptions(new OutlierTreatmentStepOptions());
  }

  /**
   * Inits the step
   * @param activity
   */
  public void init(AbstractActivity activity) { 
    ((OutlierTreatmentStepOptions)getStepOptions()).init(activity.getType());
  }


  /**
   * Stores the activity after ok is pressed in the dialog
   * and notifies the progress dialog when done
   */
  final static class SavingRvRunnable implements Runnable {
    /**
     * The activity this runnable stores; it is set once in the constructor.
     */
    private AbstractActivity _activity = null;

    SavingRvRunnable(AbstractActivity activity) {
      _activity = activity;
    }
        
    /**
     * Records a store failure in the static s_exception; setDoneStatus runs in finally so that
     * waitUntilDone in launchOptionsDialog returns even after a failure.
     */
    @Override
    public void run() {
      try {
        _activity.store();
      } catch (Exception e) {
        s_exception = e;
      } 
      finally {
        s_progressDlg.setDoneStatus();
      }
    }
  }
  
  /**
   * Static, so it is shared by every step instance and by the runnable; it holds the last save
   * failure and is cleared before each save.
   */
  static Exception s_exception;
  /**
   * The progress bar of the save in progress, assigned before start so the runnable can signal
   * completion on it.
   */
  static ProgressBar s_progressDlg;

  /**
   * This launches the activity's outlier treatment dialog
   * @param activity activity
   */
  public void launchOptionsDialog(AbstractActivity activity) {
    Connection dbConnection = null;
    BrowserContext context = null;

    try {
      SavingRvRunnable saver = new SavingRvRunnable(activity);

      // If there is no previous output, the getCaseSchema call below throws, and the empty outer
      // catch ends the method without any message.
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
        // The context and the dialog share this step's own options object, so changes made in the
        // dialog land on the step.
        context.setStepOptions(getStepOptions());

        dbConnection = DM4JConnectionManager.getDbConnection();

        OutlierTreatmentStepOptions options =
          (OutlierTreatmentStepOptions)getStepOptions();
        options.setActivityType(activity.getType());
        
        OutlierDialog outlierDlg =
          new OutlierDialog(new DM4JDialog(BrowserFrame.getMainFrame()),
                          options, this.getIsComplete());
        // Cancelling returns before the save; the finally block still closes the connection.
        if (outlierDlg.isCancelled()) {
          return;
        }

        //save the activity
        s_exception = null;
        // Must be assigned before start because the runnable's finally calls setDoneStatus on it;
        // s_exception was cleared just above so that an older failure is not shown.
        s_progressDlg =
            new ProgressBar(BrowserFrame.getMainFrame(),
                            DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                            saver, true);
        s_progressDlg.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),
                            "");
        // Blocks until the store finishes, so s_exception holds this save's result when it is
        // checked.
        s_progressDlg.waitUntilDone();
        if (s_exception != null) {
          String message = s_exception.getLocalizedMessage();
          JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), message,
                                       DM4JVersion.getFullBrowserName(),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.ERROR_MESSAGE, null, null,
                                       null);
        }

      }
      catch (Exception e) {
        // Failures other than the save, such as getting the connection or building the dialog, are
        // only printed, and no dialog appears.
        e.printStackTrace();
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
    catch (Exception exception) { }
  }

  /**
   * Launches wizard
   * @param activity activity
   * @param newStep new step
   * @return <code>true</code> if the wizard finished, otherwise <code>false</code>
   */
  public boolean launchWizard(AbstractActivity activity, boolean newStep) {
    Connection dbConnection = null;
    BrowserContext context = null;
    OutlierDiscretizeState wiz_state = null;
    boolean showWizard = false;

    // Here the lookups and the getCaseSchema call sit outside the try, so a null previous output
    // throws out of this method.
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
      context.setStepOptions(getStepOptions());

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

      wiz_state = new OutlierDiscretizeState(context, dbConnection);
      OutlierWizard outlierWiz = new OutlierWizard(wiz_state, newStep);
      // The finished flag is read from wiz_state right after the wizard object is built.
      showWizard = wiz_state.isWizardFinished(); 
      if (showWizard) {
        this.setIsComplete(true);
        this.setOutputDataDescriptor(wiz_state.getOutputDataDescriptor());
        // Unlike the text step, this step also keeps the sampled output descriptor for later
        // steps.
        this.setSampledOutputDataDescriptor(wiz_state.getOutputSampledDataDescriptor());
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
      // Failures become an ABNORMAL_FAILURE validation; if activity.store() throws after
      // showWizard was set true, the method still returns true.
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
      return bundle.getString("OUTLIER_STEP_INSTRUCTIONS");
    }
}
