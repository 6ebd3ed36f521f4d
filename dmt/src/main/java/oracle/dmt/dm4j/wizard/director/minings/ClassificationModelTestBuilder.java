/*
 * Builder for the classification test wizard whose construct does nothing and whose task string is
 * null; it only supplies the task name, read from the name step's model test name.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * A builder for the classification test wizard.
 * 
 */
public class ClassificationModelTestBuilder extends MiningBuilder
{
	
	
	public ClassificationModelTestBuilder( WizardState state )
	{
		super( state );
	}
	
	public void construct() throws Exception
	{

	}
	
	protected String getMiningTask() throws Exception
	{
		return null;	
	}
	
	protected String getMiningTaskName() throws Exception
    {
        return ((ModelTestNameState)m_state.getStep( StepType.NAME_STEP )).getModelTestName();
    }
	

}
