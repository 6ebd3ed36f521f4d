package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.AbstractStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State class for the table or view name step.
 */
public class TableViewNameState extends ViewNameState 
{
	
    /**
	 * Create table checkbox
	 */
    private boolean m_createTable = true;

    /**
	 * Step options from the browser context when launched from the activity guide
	 */
    protected AbstractStepOptions m_options = null;
	

	/**
	 * parameterized constructor
	 * 
	 * @param parent The parent WizardState
	 * @param name The step name
	 * @param wst The step type
	 */
	public TableViewNameState(WizardState parent, String name, StepType wst)
	{

		super(parent, name, wst);
		
		BrowserContext context = parent.getBrowserContext();

		// Options are read only when launched from the activity guide. On any other launch point
		// m_options stays null, so load() falls back to defaults.
		if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
		{
			AbstractStepOptions stepOptions = context.getOptions();
			// Only SampleStepOptions carry a create-table flag. Any other options type leaves
			// m_options null and m_createTable at its default of true.
			if (stepOptions instanceof SampleStepOptions)
			{
				m_options = context.getOptions();
				if (m_options != null)
				{
					m_createTable = ((SampleStepOptions)m_options).isCreateTable();
				}
			}
		}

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
		// Inherited validation is skipped when the list already holds errors. The state below is
		// still set from the whole list, including those earlier errors.
		if (!ValidationUtil.validationsContainsErrors(reasons))
		{	//first validate inherited state
			super.validate(reasons);
		}

		if (!ValidationUtil.validationsContainsErrors(reasons))
		{	//if no errors, set step as validated
			setState(StepStateType.VALIDATED);
		}
		else
		{
			setState(StepStateType.DIRTY);
		}
	}

	/**
	 * Refresh any data in this step
	 * 
	 * @exception Exception 
	 */
	public void refresh() throws Exception
	{
        super.refresh();
		// Unlike load(), refresh reloads defaults even when activity-guide options are present.
		loadDefaults();
	}

	/**
	 * Load default data for this step
	 * 
	 * @exception Exception 
	 */
	public void load() throws Exception
	{
        //first load inherited state
        super.load();

        //now load default data for this state
        if (m_options == null)
        {
            // Defaults are loaded only without activity-guide options, so values taken from those
            // options are not overwritten on load.
            loadDefaults();
        }
        return;
    }

	/**
	 * Load default data for this step
	 * 
	 * @exception Exception 
	 */
	protected void loadDefaults() throws Exception
	{
		super.loadDefaults();
	}

	/**
	 * Get create table setting
	 * 
	 * @return Create table setting
	 */
	public boolean getCreateTable()
	{
		return m_createTable;
	}

	/**
	 * Set the new create table setting. If the current state was VALIDATED,
	 * change it to DIRTY and update options.
	 *
	 * @param createTable New create table setting
	 */
	public void setCreateTable(boolean createTable)
	{
	    // Setting the same value is a no-op, so it never dirties a validated step.
	    if (m_createTable != createTable)
	    {
	    	if (getState() == StepStateType.VALIDATED)
	    	{
	    		setState(StepStateType.DIRTY);
	    	}	
	        this.m_createTable = createTable;
	        // Keeps the shared options object in step with this flag, so holders of those options
	        // see the change.
	        if (m_options != null &&
	            m_options instanceof SampleStepOptions)
	        {
	            ((SampleStepOptions)m_options).setCreateTable(createTable);
	        }
	    }
	}

}
