/*
 * Final import step: loading it constructs the parent wizard's engine, and validation only records
 * whether the messages passed in contain errors.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class FileImportFinishState extends WizardStepState
{
    public FileImportFinishState(WizardState parentWizardState,String name,StepType type)
    {
        super(parentWizardState, name, type);
    }
    /**
     * Adds no checks of its own; the step state depends only on the errors already in the vector.
     */
    public void validate(Vector validationMessages) throws Exception
    {
        if(!ValidationUtil.validationsContainsErrors(validationMessages))
        {
           	setState(StepStateType.VALIDATED);
        }
        else
        {
           	setState(StepStateType.DIRTY);
        }
    }
    public TransformWizardState getTransformWizardState()
    {
        return (TransformWizardState)getparentWizardState();
    }
    public void refresh() throws Exception
    {
    		// Refreshing constructs the engine again through load.
    		load();
    }
    public void load() throws Exception
    {
    		getparentWizardState().construct();    // construct the wizard engine
    }
}
