package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.MiningAlgorithm;
import javax.datamining.base.Model;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelTestBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelTestLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestSettingState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * This is the wizard state for classification model test
 */


public class ClassificationModelTestState extends ClassificationModelResultState
{
    //Default Test Name
    private static final String DEFAULT_TEST_NAME = "ClassTest";

    /**
     * Constructor.
     * @param in_context - browser context
     * @param in_dmConn - a connection to the mining server
     * @param in_isNew - indicates if this is a new state or u are using an old modelName
     * @exception Exception Thrown if there is an exception loading any of the components.
     */
    public ClassificationModelTestState(BrowserContext in_context, Connection in_dmConn, boolean in_isNew) throws Exception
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
        return DEFAULT_TEST_NAME;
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
            // Only an existing test result is reloaded through ClassificationModelTestLoader.
            if (isOld())
            {
                m_loader = new ClassificationModelTestLoader(this, getBrowserContext().getMiningObjectName());
                ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                                 ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
                m_loader.setProgressBar(pd);
                // Progress the dialog
                pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
                // A loader error is rethrown before the cancel flag is checked.
                if (m_loader.getException() != null)
                {
                    throw m_loader.getException();
                }
                // Cancel, a declined PDS prompt and failed validation all raise "USER_CANCEL".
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
            // Built only after any load has succeeded.
            m_builder = new ClassificationModelTestBuilder(this);
            m_builder.construct();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Indicates if this wizard state is using the test setting data model
     * @return boolean Indicates if this wizard state is using the test setting data model
     */
    public boolean isTestSettingsStateUsed()
    {
        // Any exception while restoring the model is reported as not using test settings.
        try
        {
            ModelState modelState = (ModelState) getStep(StepType.MODEL_STEP);
            if (modelState == null)
                return false;
            Model model = modelState.restoreModel();
            ClassificationTestSettingState testState = (ClassificationTestSettingState) getStep(StepType.TEST_STEP);
            // A missing model or test step means the test settings are not used.
            if (model == null || testState == null)
                return false;

            // Only naive Bayes models use the test settings; this matches the test page being
            // disabled for other algorithms in syncrhonizeTestSetting.
            if (model.getMiningAlgorithm().compareTo(MiningAlgorithm.naiveBayes) != 0)
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }
}
