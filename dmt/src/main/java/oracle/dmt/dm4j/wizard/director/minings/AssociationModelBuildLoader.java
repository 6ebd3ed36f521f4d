package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.association.AssociationModel;
import javax.datamining.association.AssociationSettings;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AssocAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AssociationAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * AssociationModel load model.
 */
public class AssociationModelBuildLoader extends ModelBuildLoader 
{
    /**
     * Constructor.
     * @param state the wizard state
     * @param defaultViewName the default step to jump to
     */
    public AssociationModelBuildLoader(WizardState state, String defaultViewName) 
    { 
        super(state, defaultViewName); 
    }
    
    /**
     * Restores the MiningObject from the connection.
     */
    protected MiningObject restoreMiningObject(String modelName) throws Exception
    {
        // The cast restricts this loader to association models.
        return (AssociationModel)m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);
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
     * Builds association model algorithm settings state
     */
    public void buildAlgorithmSetting(AssociationAlgorithmState lastState) throws Exception
    {
        // model is not read further; settings come from getMiningFunctionSettings.
        Model model = (Model)getMiningObj();
  
        // Build Mining object for Association
        //The general settings and the algorithm specific settings.
        AssociationSettings assocSettings = (AssociationSettings)getMiningFunctionSettings();
        int maxRuleLength = assocSettings.getMaxRuleLength();
        // A positive maximum rule length is taken to mean the limit was selected; zero or less
        // leaves the option off.
        lastState.setAssociation(new AssocAlgorithmState(lastState, 
                                     assocSettings.getMinSupport(), 
                                    assocSettings.getMinConfidence(), 
                                    maxRuleLength>0,
                                    new Integer(assocSettings.getMaxRuleLength())));            
    }            
    
    /** 
     * Build the logical data specification state
     */
    public void buildLogicalDataSpecification(DataState currentState) throws Exception 
    {
        // Intentionally empty.
    }
   
}
