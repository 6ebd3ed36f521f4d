package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelTestBuilder;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelTestLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The RegressionModelTestState manages the state of
 * the Regression Test wizard.
 */
public class RegressionModelTestState extends  RegressionModelResultState
{
	//**********************************************************************
	// RegressionModelTestState Constants
	//**********************************************************************
	private static final String DEFAULT_TEST_NAME = "TestMetrics";

	//**********************************************************************
	// RegressionModelTestState Constructors
	//**********************************************************************
	/**
	 * Constructs a wizard state instance.
	 * @param browserContext The browser context.
	 * @param connection The Java Data Mining connection handle.
	 */
	public RegressionModelTestState(BrowserContext browserContext,
					Connection connection, boolean bOld)
						throws Exception
	{
		super(browserContext, connection, bOld);
	}

	//**********************************************************************
	// Accessor Methods
	//**********************************************************************
	/**
	 * Gets the default name to be used for the model object.
	 * @return default test name
	 */
	public String getDefaultModelName()
	{
		return DEFAULT_TEST_NAME;
	}

	//**********************************************************************
	// Standard Wizard Methods
	//**********************************************************************
	public void construct() throws Exception
	{
		try
		{
			// A reopened test object is reloaded and validated before the builder runs; failures
			// are thrown to the caller.
			if (isOld())
			{
				m_loader = new RegressionModelTestLoader(this,
					this.getBrowserContext().getMiningObjectName());
										
				ProgressBar pdb = new ProgressBar(
					BrowserFrame.getMainFrame(), 
					ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), 
					m_loader, true);

				m_loader.setProgressBar(pdb);
				
				pdb.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
											
				if (m_loader.getException() != null)
				{
					// A loader error is rethrown before the cancel check, so it outranks
					// cancellation.
					throw m_loader.getException();
				}
				
				if (pdb.hasUserCancelled())
				{
					throw new Exception("USER_CANCEL");
				}
							
				// Declining the data-source prompt or failing validation ends construction with
				// "USER_CANCEL".
				if (!m_loader.promptForPDS()) throw new Exception("USER_CANCEL");
			
				if (!m_loader.validate()) throw new Exception("USER_CANCEL");
			}
			
			// The builder is created after any reload, so it sees the loaded state.
			m_builder = new RegressionModelTestBuilder(this);

			m_builder.construct();
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
