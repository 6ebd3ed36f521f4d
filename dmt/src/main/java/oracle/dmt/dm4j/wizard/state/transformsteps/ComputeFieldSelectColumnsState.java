/*
 * Column-selection step of the compute-field wizard; it holds no data of its own, so load and
 * refresh do nothing. validate sets the step to VALIDATED or DIRTY based only on errors already
 * placed in the vector by the caller. getDataState gives access to the parent wizard's DATA_STEP.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class ComputeFieldSelectColumnsState extends WizardStepState 
{
    public ComputeFieldSelectColumnsState( oracle.dmt.dm4j.wizard.state.WizardState parent,
                                 String uniqueName, StepType type )
    {
        super( parent, uniqueName, type );
    }

    public void validate( Vector validations ) throws Exception
    {
        if( ! ValidationUtil.validationsContainsErrors( validations ))
        { 
            setState( StepStateType.VALIDATED ); 
        }
        else
        {
            setState( StepStateType.DIRTY ); 
        }
    }
    
    public void refresh() throws Exception 
    {
    }

    public void load() throws Exception
    {
    }

    public WizardStepState getDataState()
    {
        return getparentWizardState().getStep( StepType.DATA_STEP );
    }
}
