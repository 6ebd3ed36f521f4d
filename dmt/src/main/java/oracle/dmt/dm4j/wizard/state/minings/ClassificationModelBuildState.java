package oracle.dmt.dm4j.wizard.state.minings;

import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JException;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelBuildBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelBuildLoader;
import oracle.dmt.dm4j.wizard.director.minings.SynchronizeModelBuildProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * The class represents ClassificationModelBuild wizard state.
 */

public class ClassificationModelBuildState extends ModelBuildState
{
    //Default Model name
    private static final String DEFAULT_MODEL_NAME = "ClassModel";

    /**
     * Constructor.
     * 
     * @param in_context - browser context
     * @param in_dmConn - mining resource connection
     * @param in_isNew - indicates whether it is a new object or not
     * @exception Exception Thrown if there is error loading the context
     */
    public ClassificationModelBuildState(BrowserContext in_context, Connection in_dmConn, boolean in_isNew) throws Exception
    {
        super(in_context, in_dmConn, in_isNew);
    }

    /**
     * Gets the default model name.
     *
     * @return the default model name
     */
    public String getDefaultModelName()
    {
        return DEFAULT_MODEL_NAME;
    }

    /**
     * Constructs the wizard data models 
     * 
     * @exception Exception Thrown if there is an error in the constructing the wizard data models
     */
    public void construct() throws Exception
    {
        try
        {
            // Only an existing model is reloaded; a new one goes straight to the builder with no
            // loader or progress dialog.
            if (isOld())
            {
                m_loader = new ClassificationModelBuildLoader(this, getBrowserContext().getMiningObjectName());
                ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                                 ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
                m_loader.setProgressBar(pd);
                // Progress the dialog
                pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
                // A failure inside the loader is checked before the cancel flag, so a loader error
                // is rethrown as itself even when the user also pressed cancel.
                if (m_loader.getException() != null)
                {
                    throw m_loader.getException();
                }
                // Cancelling the progress dialog, declining the PDS prompt and failing validation
                // all surface as the same "USER_CANCEL" exception, so callers cannot tell them
                // apart by message.
                if (pd.hasUserCancelled())
                {
                    throw new Exception("USER_CANCEL");
                }
                // Prompt for the PDS if needed
                if (!m_loader.promptForPDS())
                    throw new Exception("USER_CANCEL");
                // Validate
                if (!m_loader.validate())
                    throw new Exception("USER_CANCEL");
            }
            // The builder is created only after any loader work has succeeded, so it sees a state
            // already filled from the existing model.
            m_builder = new ClassificationModelBuildBuilder(this);
            m_builder.construct();
        }
        catch (Exception ex)
        {
            // Rethrows unchanged; the catch adds no wrapping or cleanup.
            throw ex;
        }
    }

    //--------------------------------------------------------------------------
    // Implementation of WizardState abstract methods
    //--------------------------------------------------------------------------
    /**
     * Syncrhonizes its steps and other WizardStates
     * 
     * @param out_errors A list of errors
     * @param in_changedState The wizard state that has to be updated
     * @return Indicates if the synchronization was succesfully complete
     */
    public boolean synchronize(Vector out_errors, WizardStepState in_changedState)
    {
        // Stays false on loader error, exception or user cancel, so any of these reports the
        // synchronization as not completed.
        boolean result = false;
        SynchronizeModelBuildProcess process = null;
        try
        {
            TargetState step = (TargetState) getStep(StepType.TARGET_STEP);
            // The cast assumes the changed state is always a ModelDataState; any other step type
            // throws ClassCastException, which the catch turns into an abort.
            process = new SynchronizeModelBuildProcess(
                (ModelDataState) in_changedState, step.getTargetAttribute(), true);
            ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(),
                                             ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_DIALOG_TITLE"), process, true);
            process.setProgressBar(pb);
            pb.start(ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_DIALOG_TITLE"),
                     ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_DESCRIPTION"));

            // An error from the process aborts before the cancel flag is read, so a failed run
            // never reaches processSynchronizationAction.
            if (process.getException() != null) //Errors. No Choice to validate it.
            {
                doAbortCancel(process.getException());
                return result;
            }
            if (!pb.hasUserCancelled())
            {
                result = processSynchronizationAction(out_errors, in_changedState, process);
            }
        }
        catch (Exception ex)
        {
            doAbortCancel(ex);
            return result;
        }
        return result;
    }

    /**
     * Processes the synchronization action.
     * Overrrides the super class method so that we can add our own synchronization actions
     *
     * @param out_errors A list of errors
     * @param in_changedState The wizard state that has to be updated
     * @param in_process The synchronize process.
     * @return indicates if the synchronization was succesfully complete
     * @exception Exception thrown if there is an error.
     */
    protected boolean processSynchronizationAction(Vector out_errors,
                                                   WizardStepState in_changedState, SynchronizeModelBuildProcess in_process)
    throws Exception
    {
        int errorIndex = 0;
        ModelDataState dataState = (ModelDataState) getStep(StepType.DATA_STEP);
        TargetState targetState = (TargetState) getStep(StepType.TARGET_STEP);

        //if the target is missing from the parameters.
        if (in_process.getValidationAction() == SynchronizeModelBuildProcess.ACTION_MISSING_TARGET)
        {
            // Marking the changed step dirty forces it to be revisited before the missing target
            // error can be cleared.
            in_changedState.setState(StepStateType.DIRTY);

            //creates error for wizard
            errorIndex = 0;
            // One replacement slot, filled with the target attribute name for the
            // SYNCHRONIZE_MISSING_TARGET message.
            String[] replacements = new String[1]; // The target attribute name
            replacements[errorIndex++] = targetState.getTargetAttribute();
            out_errors.add(new StateValidation(DataStateError.SYNCHRONIZE_MISSING_TARGET, replacements));
        }
        // The superclass actions always run, even after the missing-target error was added.
        return super.processSynchronizationAction(out_errors, in_changedState, in_process);
    }

    /**
     * Overrides the super class method by synchronizing our classification states along the way
     * @param in_process the SynchronizeModelBuildProcess from which this method can retrieve the synch information.
     * @exception Exception thrown if there is an error occurs when updating.
     */
    protected void updateSynchronizationState(SynchronizeModelBuildProcess in_process)
    throws Exception
    {
        ModelTargetValueState targetValueState = (ModelTargetValueState) getStep(StepType.TARGET_VALUE_STEP);

        //set target values
        if (in_process.getTargetValueDataSource() != null)
        {
            // The cost matrix is replaced together with the target values so the two stay
            // describing the same set of values.
            targetValueState.setTargetValues(in_process.getTargetValueDataSource());
            targetValueState.setTargetValueCostMatrix(in_process.getTargetValueCostMatrixDataSource());
            TargetValueDataSource targetDS = targetValueState.getTargetValuesDataSource();
            // If the previously selected value is no longer among the new target values, the first
            // row is selected instead; with zero rows the old selection is kept.
            if (targetDS.getFirstRowByColumnValue(TargetValueDataSource.TARGET_VALUE,
                                                  targetValueState.getSelectedTargetValue()) == -1 &&
                targetDS.getRowCount() > 0)
            {
                targetValueState.setSelectedTargetValue((String)targetDS.getData(TargetValueDataSource.TARGET_VALUE, 0));
            }
            // The superclass update runs only after target values are in place.
            super.updateSynchronizationState(in_process);
        }
        else
        {
            // Without a target value data source the update stops here and the superclass update
            // is skipped.
            throw new DM4JException("Target values were not successfully extracted from the selected data.");
        }
    }
}
