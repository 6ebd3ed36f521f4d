package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.attributeimportance.AttributeImportanceModel;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * AttributeImportanceModel load a model
 */
public class AttributeImportanceModelBuildLoader extends ModelBuildLoader 
{
    /**
     * Constructor.
     * @param state the wizard state
     * @param defaultViewName the default step to jump to
     */
    public AttributeImportanceModelBuildLoader(WizardState state, String defaultViewName) 
    { 
        super(state, defaultViewName); 
    }
    
    /**
     * Restores the MiningObject from the connection.
     */
    protected MiningObject restoreMiningObject(String modelName) throws Exception
    {
        // The cast restricts this loader to attribute importance models.
        return (AttributeImportanceModel)m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);
    }
       
    /**
     * Validate the selections and load the new information.
     */
    public boolean validate() throws Exception
    {
        Vector messages = new Vector();
        
        //The miningObject has been updated by the finder with a model from the repository
        m_state.getStep(StepType.DATA_STEP).load();
        
        //Load the state with the new defining object, if everything passes.
        ModelDataState dataState = (ModelDataState)m_state.getStep(StepType.DATA_STEP);
        boolean valid = m_state.synchronize(messages, dataState);
        if (ValidationUtil.validationsContainsErrors(messages))
        {
             DialogUtilities.displayValidations(messages,null,m_state.getDialog());
        }
        return valid;
    }
    
    /**
     * Builds target attribute needed for building an attribute importance model
     * settings state
     */  
    public void buildTargetAttribute(TargetState currentState) throws Exception
    {
       // The target is only copied when m_ds is set; otherwise the step keeps its current target.
       if (m_ds != null)
       {
           currentState.setTargetAttribute(m_ds.getTargetAttributeName());
       }
    }        
}
