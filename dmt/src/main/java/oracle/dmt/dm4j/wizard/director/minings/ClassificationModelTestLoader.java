/*
 * Restores classification test wizard settings. The TEST task for the mining object is found
 * through DMEMetadata and retrieved under its unquoted name, and restoreMiningObject always
 * returns null. The logical data and model build methods do nothing. buildTestSettings picks a
 * standard or cross-validation test from m_crossValidate and m_cvSetting.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestSettingState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * A loader for reloading classification model test wizard settings.
 * 
 */
public class ClassificationModelTestLoader extends MiningLoader
{

	/**
	 * Selects the cross-validation branch in buildTestSettings; the default false gives a standard
	 * test.
	 */
	protected boolean m_crossValidate = false;
	/**
	 * MFS name passed to the state when cross-validation is selected; it defaults to null.
	 */
	protected String m_cvSetting = null;
    protected LDSDataSource m_ds = null;

    
    public ClassificationModelTestLoader( WizardState state, String name )
    {
        super( state, name );
    }

    /**
     * Unlike the lift loader, the task name goes to retrieveObject without added quotes. Any
     * exception yields null.
     */
    protected Task findTaskForMiningObj( String name )
    {
		Task task = null;
        try {
            //Using DMEMetadata to find the taskname for the mining object
			DMEMetadata dmeMetadata = DMEMetadata.getInstance();
			String taskName = dmeMetadata.
								getTaskNameForMiningObject(m_state.getConnection(), "TEST", name);	
            if (taskName != null) {
                task = (Task)m_state.
                        getJDMConnection().retrieveObject( taskName, NamedObject.task);
            }            
        } catch (Exception jdme) {
            // Ignore the exception; no task is returned.
        }		
        return task;
    }
    
	protected MiningObject restoreMiningObject( String name ) throws Exception
	{
		return null;
	}

    /**
     * The test step is loaded between the model and data steps so its state is current when
     * synchronize runs. Errors open the validation dialog, but the result comes from synchronize.
     */
    public boolean validate() throws Exception
    {
        // load the states of these steps before synchronizing
        m_state.getStep( StepType.MODEL_STEP ).load();
        m_state.getStep( StepType.TEST_STEP ).load();
        m_state.getStep( StepType.DATA_STEP ).load();
                    
        Vector vs = new Vector();
        
        ModelTestDataState mdts = (ModelTestDataState)m_state.getStep( 
            StepType.DATA_STEP );

        boolean isValid = m_state.synchronize( vs, mdts );
        
        if ( ValidationUtil.validationsContainsErrors( vs ) ) {
            DialogUtilities.displayValidations( vs, null, m_state.getDialog() );
        }
        
        return isValid;
    }
    
	public void construct() throws Exception
	{
		super.construct();
	}
	
	public void buildLogicalDataSpecification( DataState dataState ) throws Exception
	{
		
	}


	public void buildModel( ModelState modelState ) throws Exception
	{
		
	}


	/**
	 * With the defaults (m_crossValidate false), the standard test is set to true and
	 * cross-validation to false. The MFS name is then set to the fixed "CrossValidateTestMFSName"
	 * rather than m_cvSetting.
	 */
	public void buildTestSettings( ClassificationTestSettingState testSettingState )
				throws Exception
	{
		if (m_crossValidate) {
			testSettingState.setStandardTest(false);
			testSettingState.setCrossValidationTest(true);
			testSettingState.setCrossValidationMFSName(m_cvSetting);
		} else {
			testSettingState.setStandardTest(true);
			testSettingState.setCrossValidationTest(false);
			testSettingState.setCrossValidationMFSName("CrossValidateTestMFSName");
		}
	
	}


 
}
