/*
 * Provides the normalization step of an activity, backed by `NormalizeStepOptions` and a database
 * table that holds the normalization result. `launchOptionsDialog` edits the options in a dialog
 * and, unless it is cancelled, saves the activity behind a progress bar. `launchWizard` runs the
 * normalization wizard on the previous transform step's full and sampled outputs and copies its
 * outputs and validations back into the step. `reset` drops the result table before the base
 * reset. Each method opens its own database connection and closes it in a finally block.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.NormalizeDialog;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.NormalizeState;
import oracle.dmt.dm4j.wizard.transforms.NormalizeWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

public class NormalizeStep extends AbstractTransformationStep {

    /**
     * Null until set; `reset` drops the named table in the database and clears this reference.
     */
    protected Table _normalizationTable;

    public NormalizeStep() {
        super();
        _title = BrowserUtils.getActivityBundleInstance().getString("NORMALIZE_STEP_TITLE");            
        _normalizationTable = null;
           
  		// `launchOptionsDialog` casts the options back to `NormalizeStepOptions`, so they must
  		// stay of that type.
  		this.setStepOptions(new NormalizeStepOptions());
    }

    public void setNormalizationTable(Table table) {
        this._normalizationTable = table;
    }

    public Table getNormalizationTable() {
        return this._normalizationTable;
    }

    public void launchOptionsDialog(AbstractActivity aa) {
        try {
            final AbstractActivity activity = aa;
            Connection dbConnection = null;

			// The inputs are the full and sampled outputs of the preceding transform step.
			ComplexDataStructure cds = activity.findPreviousTransformStepOutput(this);
			ComplexDataStructure scds = activity.findPreviousTransformSampledStepOutput(this);

			// If no previous output is found, `cds` is null and these calls throw; the outer catch
			// then prints the exception and nothing else happens.
			cds.getCaseSchema();
			cds.getCaseTable();
        	
            try { 
            	// A context for the activity-guide launch point is built with both inputs and
            	// given the step options; the reference to it is not kept here.
            	new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, 
                         activity, 
                         cds, scds, null).setStepOptions(getStepOptions());
                
                // The connection is closed in the finally block below, including when the dialog
                // or the save fails.
                dbConnection = DM4JConnectionManager.getDbConnection();

    			NormalizeStepOptions ssp = (NormalizeStepOptions) this.getStepOptions();
    			
    			// The options receive the activity type before the dialog reads them.
    			ssp.setActivityType(activity.getType());    			
    			
    			// The dialog's cancel state is read immediately after it is constructed.
    			NormalizeDialog nd = new NormalizeDialog(new DM4JDialog(BrowserFrame.getMainFrame()), ssp, getIsComplete());

    			if (!nd.isCancelled()) {

    	            // Runs `activity.store()` and captures any exception for later reporting
    	            // instead of throwing it. The finally block marks the progress bar done
    	            // whether or not the store succeeded.
    	            class SaveOptionThread extends LongRunningProcess {
    	                public void run() {
    	                    try {
    	                        activity.store();
    	                    } catch (Exception e) {
    	                        setException(e);
    	                    } finally {
    	                        this.getProgressBar().setDoneStatus();
    	                    }
    	                }
    	            }

    	            SaveOptionThread runnable = new SaveOptionThread();
    	            ProgressBar pp = new ProgressBar(BrowserFrame.getMainFrame(), 
    	            		                         DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
    	            		                         runnable,
    	            		                         true);
    	            // Links the progress bar back to the runnable so that `run` can report that it
    	            // is done.
    	            runnable.setProgressBar(pp);
    	            pp.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"), "");
    	            // An exception captured by `run` is shown as an error dialog that uses its
    	            // localized message.
    	            if (runnable.getException() != null) {
    	                String msg = runnable.getException().getLocalizedMessage();
    	                JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), msg, DM4JVersion.getFullBrowserName(),
    	                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
    	            }
    			}    			
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dbConnection != null) dbConnection.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the wizard finishes. In read-only mode the wizard works on a
     * throwaway validation list, and nothing is stored unless it finishes.
     */
    public boolean launchWizard(AbstractActivity aa, boolean readOnly) {
        AbstractActivity activity = aa;
        
        Connection dbConnection = null;
        NormalizeState state;
        boolean status = false;

		ComplexDataStructure cds = activity.findPreviousTransformStepOutput(this);
		ComplexDataStructure scds = activity.findPreviousTransformSampledStepOutput(this);

		cds.getCaseSchema();
		cds.getCaseTable();

        try {
            BrowserContext context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, 
                    activity, 
                    cds, scds, null);
      
            context.setStepOptions(getStepOptions());

            if (!readOnly) {            
            	// In edit mode the step's validations are cleared, and that same list is shared
            	// with the context.
            	resetValidations();
            	context.setValidations(getValidations());
            } else {
				// Read-only mode gets a fresh empty list, so the step's existing validations are
				// left untouched while the wizard runs.
				context.setValidations(new Vector<StateValidation>());
            }	
            
            
            dbConnection = DM4JConnectionManager.getDbConnection();

            state = new NormalizeState(context, dbConnection, true);
            @SuppressWarnings("unused")
            NormalizeWizard wizard1 = new NormalizeWizard(state, readOnly);

            status = state.isWizardFinished();
            // On finish, the step is marked complete and takes both output descriptors.
            // Validations come from the state in edit mode and are cleared in read-only mode, and
            // then the activity is stored.
            if (status) {
                this.setIsComplete(status);
                this.setOutputDataDescriptor(state.getOutputDataDescriptor());    
				this.setSampledOutputDataDescriptor(state.getOutputSampledDataDescriptor());    				                
                if (!readOnly) { 
                	this.setValidations(state.getValidations());
                } else {
                	resetValidations();
                }
                activity.store();
            } else {
            	// If the wizard does not finish, edit mode still keeps its validations and stores
            	// the activity, while read-only mode changes nothing.
            	if (!readOnly) {
					this.setValidations(state.getValidations());
					activity.store();
            	}
            }
        } catch (Exception e) {
        	try {
        		// Any failure is recorded as an `ABNORMAL_FAILURE` validation on the step.
        		// `status` keeps whatever value it had when the exception was thrown.
        		this.getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
        	} catch (Exception e2) {
        		e2.printStackTrace();        		
        	}		
        } finally {
            try {
                if (dbConnection != null) dbConnection.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
            return status;
    }
  
    public String getDescription() {
    	return BrowserUtils.getActivityBundleInstance().getString("NORMALIZE_STEP_INSTRUCTIONS");
    }

    /**
     * Drops the normalization table if one is recorded. `super.reset()` runs even when getting the
     * connection or dropping the table fails.
     */
    public void reset() {
        Connection dbConnection = null;

        try {
            dbConnection = DM4JConnectionManager.getDbConnection();
            try {
                if (getNormalizationTable() != null) {
                    DatabaseMetadata.dropTable(dbConnection,
                            getNormalizationTable().getSchema(),
                            getNormalizationTable().getName());
                }
                // The reference is cleared only when the drop did not throw, so a failed drop
                // leaves the table name recorded.
                this.setNormalizationTable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dbConnection != null) dbConnection.close();
            } catch (Exception e2) {
            }
        }

        super.reset();

    }
}
