package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelLiftBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelLiftLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Represents the lift result state for classification wizard
 */


public class ClassificationModelLiftState extends ClassificationModelResultState
{
    /**
     * Default name offered for a new lift result object.
     */
    private static final String DEFAULT_LIFT_NAME = "TestMetrics";

    /**
     * Constructor.
     * @param in_context - browser context
     * @param in_dmConn - a connection to the mining server
     * @param in_isNew - indicates if this a new state or u are using an old modelName
     * @exception Exception Thrown if there is an exception loading any of the components.
     */
    public ClassificationModelLiftState(BrowserContext in_context, Connection in_dmConn, boolean in_isNew) throws Exception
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
        return DEFAULT_LIFT_NAME;
    }

    /**
     * Constructs the wizard data models specific to this wizard state
     * @exception Exception An error constructing the wizard state
     */
    public void construct() throws Exception
    {
        try
        {
            // Only an existing lift result is reloaded through ClassificationModelLiftLoader; new
            // ones go straight to the builder.
            if (isOld())
            {
                m_loader = new ClassificationModelLiftLoader(this, getBrowserContext().getMiningObjectName());
                ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                                 ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
                m_loader.setProgressBar(pd);
                // Progress the dialog
                pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
                // A loader error takes precedence over a user cancel and is rethrown as itself.
                if (m_loader.getException() != null)
                {
                    throw m_loader.getException();
                }
                // Cancel, a declined PDS prompt and failed validation all raise the same
                // "USER_CANCEL" exception.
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
            // Built only after a successful load, so the builder sees the loaded state.
            m_builder = new ClassificationModelLiftBuilder(this);
            m_builder.construct();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
}
