package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.TextSettingsStateError;

/**
 * State class for the Settings step.
 * 
 *
 */


public class TextSettingsState extends WizardStepState
{

    /**
     * This holds the selected Attributes.
     * default is null, 
     * i.e.no selected attributes.
     */
    Object[] m_selectedAttributes = null;
    
    /**
     * This holds the selected Feature Tables.
     * default is null, 
     * i.e.no selected Feature Tables.
     */
    Object[] m_selectedFeatureTables = null;
    
	/**
	 * Parameterized constructor
	 * 
	 * @param parent The parent WizardState
	 * @param name The step name
	 * @param wst The step type
	 */
	public TextSettingsState(WizardState parent, String name, StepType wst)
	{

		super(parent, name, wst);
		
	}

	/**
	 * Load default data for this step: in a step of an activity, the activity's text column
	 * 
	 * @exception Exception 
	 */
	public void load() throws Exception
	{
		AbstractActivity activity = getparentWizardState().getBrowserContext() == null ? null
			: getparentWizardState().getBrowserContext().getActivity();
		if (m_selectedAttributes == null && activity != null && activity.getTextColumn() != null)
		{
			m_selectedAttributes = new Object[] { activity.getTextColumn().getName() };
		}
	}

	
	    /**
	     * Retreives the data source for the selected table or view.
	     *
	     * @return the columns data source of the data step
	     */
	    public AllDBColumnsDataSource getColumnsDataSource()
	    {
	        TextDataState textDataState = 
	            (TextDataState)getparentWizardState().getStep(
	                    StepType.DATA_STEP);
	        // This may start a database load through getModel if the model is not yet cached.
	        return textDataState.getModel();
	    }	    

    /**
     * Extracts the attribute name from each row in the model
     * @return Vector of attribute names
     */
    public Vector getAllAttributes()
    {
        TextDataState textDataState = 
        	(TextDataState)getparentWizardState().getStep(
                   StepType.DATA_STEP);
        AllDBColumnsDataSource ads = textDataState.getModel();
        Vector v = new Vector();
        // Column 1 of each row holds the attribute name. For example, a model with 3 rows yields 3
        // names in row order.
        for (int i = 0; i < ads.getRowCount(); ++i)
        {
            String attrName = 
                (String)ads.getData(AllDBColumnsDataSource.ATTRIBUTE_NAME_IDX,i);
            v.add(attrName);
        }
        return v;
    }

	/**
	 * Refresh any data in this step
	 * 
	 * @exception Exception 
	 */
	public void refresh() throws Exception
	{
		// load() does nothing, so a refresh keeps the current selections.
		load();
	}
	
	/**
	 * Step specific validations are performed in the validate method.
	 * 
	 * @param reasons Error and warning messages
	 * 
	 * @exception Exception 
	 * 
	 */
	public void validate(Vector reasons) throws Exception
	{
        validateSelectedAttribute(reasons);
		// There is no else branch, so on errors the state is left as it was rather than set DIRTY.
		if (!ValidationUtil.validationsContainsErrors(reasons))
		{	//if no errors, set step as validated
			setState(StepStateType.VALIDATED);
		}
	}

	/**
	 * Validates that at least one attribute is selected
	 * 
	 * @param failures  A vector of validation failures.
	 */
	protected void  validateSelectedAttribute(Vector failures) throws Exception   
	{
		// At least one attribute was checked.
		if ( m_selectedAttributes == null || m_selectedAttributes.length == 0 )
		{
		    // Both a null array and an empty array count as no selection.
		    failures.add(new StateValidation(
				TextSettingsStateError.TEXT_SETTINGS_NO_ATTRIBUTE_SELECTED));
			return;
		}
		
		TextDataState textDataState = 
	       (TextDataState)getparentWizardState().getStep(
	               StepType.DATA_STEP);
	}

    /**
     * @return the selected attributes
     *
     */
    public Object[] getSelectedAttributes()
    {
        return m_selectedAttributes;
    }

    /**
     * Set the selected attributes.
     *
     */
    public void setSelectedAttributes(Object[] selectedItems)
    {
        // Stores the array reference itself, so later changes made by the caller are seen here.
        m_selectedAttributes = selectedItems;
    }
    
   
}
