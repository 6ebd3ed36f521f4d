package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelApplyLoader;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelResidualPlotBuilder;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The RegressionModelResidualPlotState manages the state of
 * the Regression Residual Plot wizard.
 */
public class RegressionModelResidualPlotState extends RegressionModelApplyState
{
	//**********************************************************************
	// RegressionModelResidualPlotState Constants
	//**********************************************************************
	private static final String DEFAULT_RESIDUAL_PLOT_NAME = "RegressResidualPlot";

	//**********************************************************************
	// RegressionModelResidualPlotState Constructors
	//**********************************************************************
	/**
	 * Constructs a wizard state instance.
	 * @param browserContext The browser context.
	 * @param connection The Java Data Mining connection handle.
	 */
	public RegressionModelResidualPlotState(BrowserContext browserContext,
					Connection connection, boolean bOld)
						throws Exception
	{
		// Inherits apply synchronization, including apply-ID resync for reopened objects.
		super(browserContext, connection, bOld);
	}

	//**********************************************************************
	// Standard Wizard Methods
	//**********************************************************************
	public void construct() throws Exception
	{
		try
		{
			// Reloads through the apply loader, the same as the apply state, when reopening an
			// existing object.
			if (isOld())
			{
				m_loader = new RegressionModelApplyLoader(this,
					this.getBrowserContext().getMiningObjectName());
										
				ProgressBar pdb = new ProgressBar(
					BrowserFrame.getMainFrame(), 
					ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), 
					m_loader, true);

				m_loader.setProgressBar(pdb);
				
				pdb.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
											
				if (m_loader.getException() != null)
				{
					throw m_loader.getException();
				}
				
				if (pdb.hasUserCancelled())
				{
					throw new Exception("USER_CANCEL");
				}
							
				// Declining the data-source prompt is treated as a cancel.
				if (!m_loader.promptForPDS()) throw new Exception("USER_CANCEL");
				
				if (!m_loader.validate()) throw new Exception("USER_CANCEL");					
			}		
			
			// Only the builder differs from the apply state's construct.
			m_builder = new RegressionModelResidualPlotBuilder(this);

			m_builder.construct();
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Gets the default name to be used for the model object
	 * @return default residual plot name
	 */
	public String getDefaultModelName()
	{
		return DEFAULT_RESIDUAL_PLOT_NAME;
	}
}
