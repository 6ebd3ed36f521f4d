package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.SQLException;

import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Finish step of the split wizard; it generates no default name, and a name clashes with either
 * output table named in the name step.
 */
public class SplitFinishState extends FinishState
{   
    /**
     * Construct
     */
    public SplitFinishState(WizardState wizardstate, String name, StepType type)
    {
        super(wizardstate, name, type);
    }
    
    protected void generateDefaultComponentName() throws SQLException
    {
    	// no default component name is generated for this step
    }
    
    /**
     * Check to see if another object already to have the same name.
     * 
     * @param name name of object.
     * @return true if the name equals the output build or test table name
     */
    protected boolean doesNameConflictWithViewNameState(String name)
    {   
    	boolean conflict = false;

    	SplitNameState splitNameState = (SplitNameState)this.getparentWizardState().getStep(StepType.NAME_STEP);

        // Matching is exact and case-sensitive; a null build or test table name throws here.
        if(splitNameState.getOutputBuildTable().equals(name) || splitNameState.getOutputTestTable().equals(name) ) 
        	conflict=true;
    	    	
        return conflict;           	
        
    }
}
