package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State class for the configuration and finish step.
 *
 */
public class TextFinishState extends WizardStepState 
{
	    
	/**
	 * Parameterized constructor
	 * 
	 * @param parent The parent WizardState
	 * @param name The step name
	 * @param wst The step type
	 */
	public TextFinishState(WizardState parent, String name, StepType wst)
	{

		super(parent, name, wst);
		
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
		// This step adds no checks of its own; the outcome depends only on errors already in the
		// list.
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
		load();
	}

	/**
	 * Load default data for this step
	 * 
	 * @exception Exception 
	 */
	public void load() throws Exception
	{
	}


	/**
	 * @return Checks if users want to create context index table in another schema
	 */
	public boolean postValidate(Vector reasons) throws Exception
	{
	    
	    // This holds the data step's selected schema name, not a table name.
	    String tableName = ((TextDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getSelectedSchemaName();
	    
	    // The warning appears only when that schema differs from the connected user, ignoring
	    // case.
	    if(!tableName.equalsIgnoreCase(DM4JConnectionManager.getUser()))
	    {
	        String title = ResourceUtilities.getUILabel("CREATE_VIEW_WARNING_DIALOG");
	      
	        String description = ResourceUtilities.getUILabel("CONTEXTINDEX_DATA_WARNING_DESCRIPTION");
	      
	        // With null options the default Yes/No/Cancel buttons are shown, and Yes returns 0.
	        int selOp= JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),description,title,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,null,null);
	    
        	// No, Cancel and closing the dialog (CLOSED_OPTION, -1) all dirty the step and stop
        	// the finish.
        	if(selOp != JOptionPane.YES_OPTION) // anything other than Yes cancels
            {
	        	setState(StepStateType.DIRTY);
                return false;
            }
	    }
	    
	    return true;
    }
	
}
