/*
 * Holds the compute-field entries for the compute-field wizard as a single array that the setters
 * replace and clear resets to null. validate reports a missing expression when the array is empty
 * and an invalid expression when reading it fails, then sets the step to VALIDATED or DIRTY. load
 * and refresh do nothing.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.ComputeFieldSettingsStateError;

public class ComputeFieldSettingsState extends WizardStepState 
{
    private ComputeFieldEntry[] m_computedFields = null;
    
    public ComputeFieldSettingsState( oracle.dmt.dm4j.wizard.state.WizardState parent,
                                 String uniqueName, StepType type )
    {
        super( parent, uniqueName, type );
    }

    public void validate( Vector validations ) throws Exception
    {
        validateExpression( validations );
        
        if( ! ValidationUtil.validationsContainsErrors( validations ))
        { 
            setState( StepStateType.VALIDATED ); 
        }
        else
        {
            setState( StepStateType.DIRTY ); 
        }
    }
    
    protected void validateExpression( Vector validations )
        throws Exception
    {
        try
        {
            // If the array was never set or has been cleared, reading its length throws
            // NullPointerException. The catch then reports an invalid expression instead of a
            // missing one.
            if( m_computedFields.length < 1 )
            {
                validations.add( new StateValidation( ComputeFieldSettingsStateError.COMPUTE_FIELD_NO_EXPRESSION ));
            }
        }
        catch( Exception e )
        {
            validations.add( new StateValidation( ComputeFieldSettingsStateError.COMPUTE_FIELD_INVALID_EXPRESSION ));
        }
    }
    
    public void refresh() throws Exception 
    {
    }

    public void load() throws Exception
    {
    }
    
    public void clear()
    {
        m_computedFields = null;
    }
    
    /**
     * The array is stored as given, so later changes by the caller to its elements are visible
     * here.
     */
    public void setAttributes( ComputeFieldEntry[] computedFields )
    {
        m_computedFields = computedFields;
    }
    
    public ComputeFieldEntry[] getAttributes()
    {
        return m_computedFields;
    }

    public WizardStepState getDataState()
    {
        return getparentWizardState().getStep( StepType.DATA_STEP );
    }
}
