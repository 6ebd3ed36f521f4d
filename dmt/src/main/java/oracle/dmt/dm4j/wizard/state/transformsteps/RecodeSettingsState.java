/*
 * Backs the recode settings step of the wizard by passing every scheme read or change to the model
 * of the wizard's data step. The model is looked up again on each call, so these methods always
 * act on whatever the data step currently holds. Schemes are kept per data column index.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class RecodeSettingsState extends WizardStepState
{
    public RecodeSettingsState(WizardState wizardstate, String name, StepType type)
    {
        super(wizardstate, name, type);
    }

    /**
     * Adds no checks of its own: the step becomes VALIDATED only when the vector holds no errors
     * from earlier validation, and DIRTY otherwise.
     */
    public void validate(Vector vector) throws Exception{
    	if (!ValidationUtil.validationsContainsErrors(vector) )
    		super.setState(StepStateType.VALIDATED);
    	else
    		super.setState(StepStateType.DIRTY);  
    }

    public void refresh() throws Exception {};

    public void load() throws Exception {};

    
	/**
	 * The data step is cast to RecodeDataState, so this and the scheme methods below throw
	 * ClassCastException if the wizard's data step is of another type.
	 */
	public RecodeDataSource getModel(){
        RecodeDataState dataState = ((RecodeDataState) getparentWizardState().getStep(StepType.DATA_STEP));
        return dataState.getModel();
	}
	
    public ArrayList getSchemes(int dataColumnIndex){
        RecodeDataState dataState = ((RecodeDataState) getparentWizardState().getStep(StepType.DATA_STEP));
    	return dataState.getModel().getSchemes(dataColumnIndex);
    }

    /**
     * Wraps the single index as an Integer in a one-element Vector, so clearing one column takes
     * the same path as clearing many.
     */
    public void clearScheme(int dataColumnIndex){
    	Vector vect = new Vector();
    	vect.add(new Integer(dataColumnIndex));
        clearSchemes(vect);
    }
    
    public void clearSchemes(Vector dataColumnIndexes){
    	RecodeDataState dataState = ((RecodeDataState) getparentWizardState().getStep(StepType.DATA_STEP));
        dataState.getModel().clearSchemes(dataColumnIndexes);
    }
    
    public void setSchemes(int dataColumnIndex, ArrayList schemes){
        RecodeDataState dataState = ((RecodeDataState) getparentWizardState().getStep(StepType.DATA_STEP));
    	dataState.getModel().setSchemes(dataColumnIndex, schemes);
    }
}
