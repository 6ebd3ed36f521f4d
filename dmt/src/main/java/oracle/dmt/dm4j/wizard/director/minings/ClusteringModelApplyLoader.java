/*
 * Restores the clustering apply option step from the saved apply task and its
 * ClusteringApplySettings. A rank count switches on top-N predictions. Mapped cluster identifiers
 * switch on specific predictions and are loaded into a ClusteringClusterNumberSource for the
 * task's model. validate loads the model, data, apply id and apply option steps before
 * synchronizing.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.clustering.ClusteringApplySettings;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.ClusteringClusterNumberSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

/**
 * A loader for reloading clustering apply wizard settings.
 * 
 */
public class ClusteringModelApplyLoader extends ModelApplyLoader
{

	public ClusteringModelApplyLoader( WizardState state, String name )
	{
		super( state, name );
	}
		
	public void buildApplyOption( ClusteringApplyOutputOptionState option )
		throws Exception
	{
		OraDataSetApplyTask applyTask = (OraDataSetApplyTask)getMiningTask();
		ClusteringApplySettings applySettings = (ClusteringApplySettings)getApplySettings();
		
		// read information about Top N Predictions from applySettings
		
		Integer topNPredNum = applySettings.getRanks();		
		// A null rank count leaves the top-N settings as they are rather than turning them off.
		if(topNPredNum != null){
			option.setTopNPredictions(true);
			option.setNumberOfTopNPredictions(topNPredNum.intValue());
		}

		// read information about Cluster Predictions from applySettings
		
		int[] clusterIdentifiers =applySettings.getMappedClusterIdentifiers();
		
		// Identifiers become strings for the source; for example, [2, 7] becomes "2" and "7". A
		// null array leaves specific predictions untouched.
		if(clusterIdentifiers != null){
			option.setSpecificPredictions(true);

			// collect the mapped cluster identifiers as strings

			Vector clusterPred = new Vector();

			for(int i=0; i<clusterIdentifiers.length;i++){

				clusterPred.add(new Integer(clusterIdentifiers[i]).toString());

			}

			ClusteringClusterNumberSource clusterNumbers = new ClusteringClusterNumberSource(
				DM4JConnectionManager.getConnection(), applyTask.getModelName(), null, clusterPred);
			clusterNumbers.run();
			option.setClusterNumbers(clusterNumbers);
		}
	}
	
    /**
     * All four steps are loaded before synchronize so that validation sees current state; the
     * dialog appears only when errors are found.
     */
    public boolean validate() throws Exception
    {
        // load the states of these steps before synchronizing
        m_state.getStep( StepType.MODEL_STEP ).load();
        m_state.getStep( StepType.DATA_STEP ).load();
        m_state.getStep( StepType.APPLY_ID_STEP ).load();
        m_state.getStep( StepType.APPLY_OPTION_STEP ).load();
                    
        Vector vs = new Vector();
        
        ModelTestDataState mdts = (ModelTestDataState)m_state.getStep( 
            StepType.DATA_STEP );

        boolean isValid = m_state.synchronize( vs, mdts );
        
        if ( ValidationUtil.validationsContainsErrors( vs ) ) {
            DialogUtilities.displayValidations( vs, null, m_state.getDialog() );
        }
        
        return isValid;
    }
	
}
