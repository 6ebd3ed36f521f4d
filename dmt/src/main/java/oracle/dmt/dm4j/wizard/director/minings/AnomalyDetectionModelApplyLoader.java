package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * AnomalyDetectionModel apply model loader.
 */
public class AnomalyDetectionModelApplyLoader extends ModelApplyLoader 
{
    /**
     * @param state the wizard state
     * @param defaultViewName the default step to jump to
     */
    public AnomalyDetectionModelApplyLoader(WizardState state, String defaultViewName)
    {
       super(state, defaultViewName);        
    }                

    /**
     * Validate the selections and load the new information.
     */
    public boolean validate() throws Exception
    {
        // Collects validation messages from the synchronize call; an error dialog is shown only
        // when at least one of them is an error.
        Vector messages = new Vector();
        
        //Load all the system/derived information so we can check against it.
        m_state.getStep(StepType.MODEL_STEP).load();
        // Model, data and apply id steps are loaded in this order so that synchronize checks
        // against current system and derived information.
        m_state.getStep(StepType.DATA_STEP).load();        
        m_state.getStep(StepType.APPLY_ID_STEP).load();
        
        //Load the state with the new defining object, if everything passes.
        ModelTestDataState dataState = (ModelTestDataState)m_state.getStep(StepType.DATA_STEP);
        boolean valid = m_state.synchronize(messages, dataState);
        if (ValidationUtil.validationsContainsErrors(messages))
        {
             DialogUtilities.displayValidations(messages,null,m_state.getDialog());
        }
        // The result of synchronize is returned even when the dialog was shown, so the caller
        // decides whether to proceed.
        return valid;
    }        
    
}
