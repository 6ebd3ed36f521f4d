/*
 * Builds association settings from the wizard's algorithm step and saves them under the mining
 * settings name from the finish step. The factory is fetched in the constructor, so
 * createFunctionSettings() needs no separate construct() call. cleanUp() removes the saved
 * settings by the name kept in m_settingName when the builder is cancelable.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.association.AssociationSettings;
import javax.datamining.association.AssociationSettingsFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AssociationAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Builder used to create a mining settings object for Association model.
 */
public class AssociationModelBuildBuilder extends ModelBuildBuilder 
{
    /**
     * AssociationSettingsFactory
     */
    private AssociationSettingsFactory m_assocFactory = null;

    /**
     * Name of mining settings created.
     */
    private String m_settingName = null;

    /**
     * Constructor
     */
    public AssociationModelBuildBuilder(WizardState state) throws Exception
    {
    	super(state);
        m_assocFactory = (AssociationSettingsFactory)m_state.getJDMConnection().
                 getFactory("javax.datamining.association.AssociationSettings");
    }
    
    /**
     * Cleans up the algo, mining settings, and task if they have been created
     */
    public void cleanUp()
    {
        if (!m_isCancelable)
        {
            return;
        }
        try
        {
           // Nothing is removed if createFunctionSettings failed before the name was assigned, and
           // a failed removal is ignored so super.cleanUp() still runs.
           if (m_settingName != null)
           {
              m_state.getJDMConnection().
                  removeObject("\""+m_settingName+"\"", NamedObject.buildSettings);
           }
        }
        catch (Exception e)
        {
        }
        super.cleanUp();
    }

    /**
     * Creates a function settings object
     */
    protected String createFunctionSettings() throws Exception
    {
        FinishState finish = (FinishState)m_state.getStep(StepType.FINISH_STEP);
        try
        {
           AssociationSettings assocSettings = m_assocFactory.create();
           AssociationAlgorithmState lastState = (AssociationAlgorithmState)m_state.getStep(StepType.ALGORITHM_STEP);
           assocSettings.setMinSupport(lastState.getAssociation().getMinSupport());
           assocSettings.setMinConfidence(lastState.getAssociation().getMinConfidence());
           // Max rule length is only set when the user chose a limit; AssociationModelBuildLoader
           // marks the choice as selected whenever the saved max rule length is above zero, e.g. 3
           // reloads as selected with 3.
           if (lastState.getAssociation().getNumOfAttrSelected())
           {
               assocSettings.setMaxRuleLength(lastState.getAssociation().getNumOfAttr());
           }
           m_settingName = DM4JStringUtils.trimDoubleQuotes(finish.getMiningSettingsName());
           // The settings are saved under the name wrapped in double quotes, the same form cleanUp
           // removes; true asks the connection to replace an existing object of that name.
           m_state.getJDMConnection().saveObject("\""+m_settingName+"\"", assocSettings, true);
       }
       catch (Exception e)
       {
           throw e;
       }
       return m_settingName;
    }
}
