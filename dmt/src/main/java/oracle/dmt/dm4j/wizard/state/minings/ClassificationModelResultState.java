package oracle.dmt.dm4j.wizard.state.minings;

import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.base.Model;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.SupervisedModel;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ValidateDataToModelProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestSettingState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * This is the abstract super class for the classification wizard result state
 */


public abstract class ClassificationModelResultState extends WizardState
{
    /**
     * Instaniates a wizard state with the following components.
     *
     * @param in_context -the global browser context
     * @param in_dmConn -connection to the mining server
     * @param in_isNew - indicates if the Java class or mining object is being created for the first time
     * @exception Exception Thrown if there is an error instantiating the wizard step
     */
    public ClassificationModelResultState(BrowserContext in_context, Connection in_dmConn, boolean in_isNew)
    throws Exception
    {
        super(in_context, in_dmConn, in_isNew);
    }

    /**
     * Syncrhonizes this wizard state and its steps with another wizard state
     * @param out_errors Indicates if any an array containing any validation errors
     * @param in_changedState The state that was changed causing this synchronize to occur
     * @return boolean Indicate if the changes would cause rebuild
     */
    public boolean synchronize(Vector out_errors, WizardStepState in_changedState)
    {
        // Starts true, so an exception or a process error still reports true after the abort is
        // handled.
        boolean result = true;
        ValidateDataToModelProcess process = null;
        try
        {
            ModelState modelState = (ModelState) getStep(StepType.MODEL_STEP);
            DataState dataState = (DataState) getStep(StepType.DATA_STEP);
            TargetValueState targetValueState = (TargetValueState) getStep(StepType.TARGET_VALUE_STEP);
            ClassificationTestSettingState testState = (ClassificationTestSettingState) getStep(StepType.TEST_STEP);
            //If we are syncing the ModelName step from the wizard. Make sure the model still exists
            if (isOld())
            {
                // For an existing object, a model that no longer exists stops synchronization with
                // the errors already in out_errors.
                modelState.validateModelExists(out_errors);
                if (!out_errors.isEmpty())
                {
                    result = false;
                    return result;
                }
            }
            Model model = modelState.getSelectedMiningModel();
            boolean needTargetValues = needTargetValues();
            // Target values are read from the data only when needTargetValues() is true, which is
            // the case for the lift state.
            process = new ValidateDataToModelProcess(dataState, model, needTargetValues, true);
            ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(),
                                             ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DIALOG_TITLE"), process, true);
            process.setProgressBar(pb);
            pb.start(ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DIALOG_TITLE"),
                     ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DESCRIPTION"));
            if (process.getException() != null)
            {
                doAbortCancel(process.getException());
                return result;
            }
            if (!pb.hasUserCancelled())
            {
                Vector missingAttributes = process.getMissingAttributes();
                // A null list skips the whole rebuild block and falls through to return false.
                if (missingAttributes != null)
                {
                    if (!missingAttributes.isEmpty())  //The model has missing attributes
                    {
                        if (!missingAttributes.isEmpty()) //The model has missing attributes
                        {
                            // A true answer from the dialog means the user chose to stop; the step
                            // is marked dirty and false is returned.
                            if (displayMissingAttributesDialog(process.getModelLDSDataSource(), missingAttributes))
                            {
                            //The model has missing attributes and we choose not to continue...
                                result = false;
                                in_changedState.setState(StepStateType.DIRTY);
                                return result;
                            }
                        }
                    }
                    //Make sure we mark the Wizard as a rebuild operation if there is missing attribute and we choose to
                    //continue the process...... or it is just no missing attributes......Either or we will get to
                    //go through the rebuild logic
                    result = true;
                    //Get the Lds data source reference from the ValidateDataToModelProcess
                    //in case we have a missing attributes and we choose to build the model still.
                    //In this case, the ModelLDS data source would be different from the existing lds data source
                    dataState.setLDSDataSource(process.getDataLDSDataSource());
                    // The model LDS may differ from the data LDS when the user continues despite
                    // missing attributes, so both are stored separately.
                    modelState.setLDSDataSource(process.getModelLDSDataSource());
                    ((ClassificationModelState) modelState).setTargetAttributeDataType(
                        process.getModelLDSDataSource().getTargetAttributeDataType());
                    ((ClassificationModelState) modelState).setTargetAttributeName(
                        process.getModelLDSDataSource().getTargetAttributeName());

                    // Existing target values and cost matrix are kept when the process returned
                    // none.
                    if (process.getTargetValuesDataSource() != null)
                    {
                        targetValueState.setTargetValues(process.getTargetValuesDataSource());
                        targetValueState.setTargetValueCostMatrix(process.getTargetValueCostMatrixDataSource());
                    }
                    // Runs after new target values are set, so the selection is checked against
                    // the current list.
                    syncrhonizeTargetValue(targetValueState);
                    // Either outcome of the test-setting check returns the same result, true at
                    // this point.
                    if (!syncrhonizeTestSetting(modelState, testState))
                        return result;
                }
                return result;
            }
        }
        catch (Exception ex)
        {
            doAbortCancel(ex);
            return result;
        }
        // Reached only when the user cancelled the validation dialog.
        return false;
    }

    /**
     * syncrhonise the test setting state with the retrieved model
     * @return boolean whether the synch must be rebuilt
     * @param modelState the model state
     * @param testState the test state
     */
    private boolean syncrhonizeTestSetting(ModelState modelState, ClassificationTestSettingState testState)
    throws Exception
    {
        // With no test step there is nothing to synchronize, which counts as success.
        if (testState == null)
            return true;
        //Restore the model from model name.
        Model model = modelState.restoreModel();
        if (model != null)
        {
            // For any algorithm other than naive Bayes, the test page is disabled and standard
            // test selected; a non-supervised model returns false first.
            if (model.getMiningAlgorithm().compareTo(MiningAlgorithm.naiveBayes) != 0)
            {
                if (!(model instanceof SupervisedModel))
                    return false;
                //set the cross validation MFS name
                testState.setCrossValidationMFSName("CrossValidateTestMFSName");
                //set the default test option to standardTest
                testState.setStandardTest(true);
                /* disable the page if the current model does not support test */
                enableTestSettingsPage(false);
            }
            // A naive Bayes model leaves the test settings untouched.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Syncrhonise the target value state with the selected target value
     * @param targetValueState the target value state
     */
    private void syncrhonizeTargetValue(TargetValueState targetValueState)
    {
        if (targetValueState == null)
            return;
        TargetValueDataSource targetDS = targetValueState.getTargetValuesDataSource();
        if (targetDS == null)
            return;
        // Falls back to the first target value when the selected one is not in the list; an empty
        // list leaves it unchanged.
        if (targetDS.getFirstRowByColumnValue(TargetValueDataSource.TARGET_VALUE,
                                              targetValueState.getSelectedTargetValue()) == -1 &&
            targetDS.getRowCount() > 0)
        {
            targetValueState.setSelectedTargetValue((String)targetDS.getData(TargetValueDataSource.TARGET_VALUE, 0));
        }
    }

    /**
     * indicate retrieve target value from data
     * @return boolean whether target value in the result need to be retrieved
     */
    protected boolean needTargetValues()
    {
        boolean needValue = false;
        // The Class is looked up once and cached in a static field; loadClass turns a missing
        // class into NoClassDefFoundError.
        if ( ClassificationModelResultState.liftStateClass == null )
            ClassificationModelResultState.liftStateClass = loadClass( "oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState" );
        // True only for ClassificationModelLiftState and its subclasses.
        if ( ClassificationModelResultState.liftStateClass.isInstance( this ) )
            needValue = true;
        return needValue;
    }

    /**
     * Enables or disables the test setting page.
     * @param enable if needs to be enabled.
     */
    protected void enableTestSettingsPage(boolean enable)
    throws Exception
    {
        BaseWizard wizard = getWizard();
        int pageCount = wizard.getPageCount();
        WizardPage wizardPage = null;

        // Cached on first use, like liftStateClass.
        if (ClassificationModelResultState.dm4jPageClass == null)
            ClassificationModelResultState.dm4jPageClass = loadClass( "oracle.dmt.dm4j.wizard.steps.DM4JPage" );
        Class dm4jPageClass = ClassificationModelResultState.dm4jPageClass;
        DM4JPage page = null;
        for (int i = 0; i < pageCount; i++)
        {
            wizardPage = wizard.getPageAt(i);
            if (dm4jPageClass.isInstance(wizardPage))
            {
                page = (DM4JPage) wizardPage;
                // Every page of the test step is refreshed before its enabled flag changes, so its
                // fields show current state.
                if (page.getStepType().equals(StepType.TEST_STEP))
                {
                    page.getDM4JStep().refreshFromCurrent();
                    page.setEnabled(enable);
                }
            }
        }
    }

    private static Class liftStateClass;
    private static Class dm4jPageClass;

    static Class loadClass( String className ) {
      try {
        return( Class.forName( className ) );
      } catch ( ClassNotFoundException e ) {
        // ClassNotFoundException becomes an unchecked error, so callers need not declare it.
        throw( new NoClassDefFoundError( e.getMessage() ) );
      }
    }
}
