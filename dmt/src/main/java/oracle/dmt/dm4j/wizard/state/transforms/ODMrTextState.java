/*
 * Holds wizard state for a text transform that can produce two extra outputs, an explain output
 * and a mapping output, each with its own name, view flag and output data descriptor. The
 * constructor builds an ODMrTextDirector bound to this state, and the director and steps read and
 * write these values through the getters and setters. When a step changes, invalidateFurtherSteps
 * walks the ordered step keys and marks later, already loaded steps INCONSISTENT according to
 * which step changed.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class ODMrTextState extends TransformWizardState
{
    /**
     * View flags for the two extra outputs; both start false and change only through the matching
     * name setter.
     */
    protected boolean              m_isExplainView            = false;
    protected boolean              m_isMappingView            = false;

    /**
     * Names live in reusable buffers that each setter clears and refills, so anyone holding a
     * buffer sees the latest name.
     */
    protected StringBuffer         m_newExplainTransformName  = new StringBuffer(30);
    protected ComplexDataStructure m_explainOutputDataDescriptor = null;
    protected StringBuffer         m_newMappingTransformName  = new StringBuffer(30);
    protected ComplexDataStructure m_mappingOutputDataDescriptor = null;

    public ComplexDataStructure getExplainOutputDataDescriptor()
    { return m_explainOutputDataDescriptor; }

    public void setExplainOutputDataDescriptor(ComplexDataStructure data)
    { m_explainOutputDataDescriptor = data; }
    
    public ComplexDataStructure getMappingOutputDataDescriptor()
    { return m_mappingOutputDataDescriptor; }

    public void setMappingOutputDataDescriptor(ComplexDataStructure data)
    { m_mappingOutputDataDescriptor = data; }
    
    /**
     * Stores the name with surrounding double quotes trimmed, and overwrites the inherited schema
     * buffer that setNewMappingTranformName also writes, so whichever setter runs last decides the
     * schema.
     */
    public void setNewExplainTranformName(String schema, String name, boolean explainView)
    { 
        m_newExplainTransformName.setLength(0);
        m_newExplainTransformName.append(DM4JStringUtils.trimDoubleQuotes(name));
        
        m_newSchemaName.setLength(0);
        m_newSchemaName.append(schema);
        
        m_isExplainView = explainView;        
    }
    
    public void setNewMappingTranformName(String schema, String name, boolean mappingView)
    { 
        m_newMappingTransformName.setLength(0);
        m_newMappingTransformName.append(DM4JStringUtils.trimDoubleQuotes(name));
        
        m_newSchemaName.setLength(0);
        m_newSchemaName.append(schema);
        
        m_isMappingView = mappingView;        
    }
    
    /**
     * Default constructor; creates the director for this wizard.
     */
    public ODMrTextState(BrowserContext context, Connection connection)
    {
        super(context, connection);
        
        // The director is created last and given this state, once the superclass has initialised
        // the inherited fields.
        m_director = new ODMrTextDirector(this);
    }

    /**
     * Steps before stepType and UNLOADED steps keep their state, and nothing changes if stepType
     * is not among the keys. For example, with keys DATA_STEP, SETTING_STEP_1, SETTING_STEP_2,
     * NAME_STEP, FINISH_STEP and stepType SETTING_STEP_1, a loaded SETTING_STEP_2 and FINISH_STEP
     * become INCONSISTENT while NAME_STEP stays as it was.
     */
    protected void invalidateFurtherSteps(StepType stepType)
        throws Exception
    {
        WizardStepState sibling = null;
        
        boolean foundStep = false;
        Vector  stepKeys  = getStepKeys();
        
        StepType iterStepType = null;
        
        for (Iterator i = stepKeys.iterator(); i.hasNext(); )
        {
            iterStepType = (StepType)i.next();
            sibling      = getStep(iterStepType);
            
            // Steps are matched by reference; foundStep turns on at the changed step, so only keys
            // after it reach the checks below.
            if (iterStepType == stepType)
                foundStep=true;
            else if(foundStep==true)
            {
                // ----------------------------------------------------------------
                // setting and data steps invalidate the steps depending on them
                // ----------------------------------------------------------------
                
                if (StepType.SETTING_STEP_1 == stepType)
                {
                    // A change to the first setting step reaches the second and third; a change to
                    // the second reaches only the third.
                    if ((StepType.SETTING_STEP_2 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    
                    if ((StepType.SETTING_STEP_3 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);           
                }
                else if (StepType.SETTING_STEP_2 == stepType)
                {
                    if ((StepType.SETTING_STEP_3 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);           
                }
                else if (StepType.DATA_STEP == stepType)
                {
                    // A data step change reaches every setting step, the data usage step and the
                    // name step that follow it.
                    if ((StepType.SETTING_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    
                    if ((StepType.SETTING_STEP_1 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    
                    if ((StepType.SETTING_STEP_2 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    
                    if ((StepType.SETTING_STEP_3 == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    
                    // Unlike the other checks, these two set the state on the step itself instead
                    // of going through setStepState.
                    if ((StepType.DATA_USAGE_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        sibling.setState(StepStateType.INCONSISTENT);
                    
                    if ((StepType.NAME_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        sibling.setState(StepStateType.INCONSISTENT);

                }
            
                // ----------------------------------------------------------------
                // any change invalidates a following finish step
                // ----------------------------------------------------------------
                
                if ((StepType.FINISH_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                    setStepState(sibling, StepStateType.INCONSISTENT);
            
            }
        }
    }

}
