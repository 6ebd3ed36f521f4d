/*
 * Sets up the wizard state for building a prediction model: it supplies "Predict" as the default
 * model name and, on construct, creates a PredictBuilder tied to this state and runs it. Unlike
 * the regression states in this package, construct has no branch for an existing object, so the
 * bOld flag only reaches the superclass.
 */
package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.minings.PredictBuilder;

public class PredictState extends ModelBuildState
{
	//**********************************************************************
	// PredictState Constants
	//**********************************************************************
	private static final String DEFAULT_MODEL_NAME = "Predict";

	//**********************************************************************
	// PredictState Constructors
	//**********************************************************************
	public PredictState(BrowserContext browserContext,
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
	 * @return default model name
	 */
	public String getDefaultModelName()
	{
		return DEFAULT_MODEL_NAME;
	}
	
	//**********************************************************************
	// Construct Methods
	//**********************************************************************
	/**
	 * Constructs the state.
	 */
	public void construct() throws Exception
	{
		try
		{
			// The builder goes into the inherited m_builder field before its construct call, so
			// the state still holds it afterward.
			m_builder = new PredictBuilder(this);
		
			m_builder.construct();
		}
		catch(Exception e)
		{
			// Exceptions from creating or constructing the builder reach the caller unchanged.
			throw e;
		}
	}
}
