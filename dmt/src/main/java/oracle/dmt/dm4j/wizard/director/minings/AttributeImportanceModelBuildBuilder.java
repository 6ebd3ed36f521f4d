/*
 * Builds and saves attribute importance settings whose target attribute comes from the wizard's
 * target step. construct() gets the settings factory from the JDM connection and must run before
 * createFunctionSettings(), which saves the settings under the finish step's mining settings name
 * and keeps that name in m_settingName. cleanUp() uses that field to remove the saved settings
 * when the builder is cancelable, then runs the superclass cleanup.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.attributeimportance.AttributeImportanceSettings;
import javax.datamining.attributeimportance.AttributeImportanceSettingsFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * AttributeImportanceModelBuildBuilder used to create a mining settings object for AttributeImportance model.
 */
public class AttributeImportanceModelBuildBuilder extends ModelBuildBuilder 
{
    /**
     * AttributeImportanceSettingsFactory
     */
    private AttributeImportanceSettingsFactory m_attribFactory = null;

    /**
     * Name of mining settings created.
     */
    private String m_settingName = null;

    /**
     * Constructor.
     * @param state the wizard state
     */
    public AttributeImportanceModelBuildBuilder(WizardState state)
    {
    	super(state);
    }

    /**
     * Initialize
     * @throws Exception
     */
    public void construct() throws Exception
    {
        super.construct();
        // Until construct() runs, m_attribFactory is null and createFunctionSettings would fail on
        // create().
        m_attribFactory = (AttributeImportanceSettingsFactory)m_state.getJDMConnection().
            getFactory("javax.datamining.attributeimportance.AttributeImportanceSettings");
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
            AttributeImportanceSettings attribSettings = m_attribFactory.create();
            // Set target attribute name
            String name = ((TargetState)m_state.getStep(StepType.TARGET_STEP)).getTargetAttribute();
            // The target name is wrapped in double quotes before it is set, e.g. AGE becomes "AGE"
            // with the quote characters included.
            name = "\""+name+"\"";
            attribSettings.setTargetAttributeName(name);
            m_settingName = DM4JStringUtils.trimDoubleQuotes(finish.getMiningSettingsName());
            // Like the target name, the settings name is quoted for saveObject and cleanUp, while
            // m_settingName and the return value keep the trimmed, unquoted form.
            m_state.getJDMConnection().saveObject("\""+m_settingName+"\"", attribSettings, true);
        }
        catch (Exception e)
        {
            throw e;
        }
        return m_settingName;
    }
}
