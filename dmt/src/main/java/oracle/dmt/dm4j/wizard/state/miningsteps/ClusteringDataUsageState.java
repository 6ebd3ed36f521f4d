package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DataUsageError;

/**
 * DataUsageState representation of Clustering
 * 
 *
 */
public class ClusteringDataUsageState extends DataUsageState {
    /**
     * Sole constructor
     * @param parent The wizard state that contains the this WizardStepState.
     * @param name A descriptive name for the WizardStepState.
     * @param id The id of the WizardStepState.
     */
    public ClusteringDataUsageState( WizardState parent, String name, StepType id) {
        super( parent, name, id);
    }
    
    /**
     * Validates the model's data usage when KMeans is selected
     * @param validations
     * @throws Exception
     */
    private void validateKMeansDataUsage( Vector validations)
        throws Exception {
        //  do not allow categoricals to be used for
        //  KMeans models
        ClusteringAlgorithmState modelAlgoState = (ClusteringAlgorithmState)
            ( getparentWizardState().getStep(StepType.ALGORITHM_STEP));
        // The cast above assumes the algorithm step of a clustering wizard is always a
        // ClusteringAlgorithmState; any other type throws ClassCastException.
        if ( modelAlgoState.isKMeansSelected()) {
            //  determine if any columns are marked categorical
            ModelDataState dataState =  (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);
            int count = dataState.getLDSDataSource().getCountOfCategoricals( true);
            // One or more columns marked categorical adds a single error, however many such
            // columns there are.
            if ( count > 0) {
                StateValidation sv = new StateValidation( DataUsageError.ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED);
                validations.add( sv);
            }
        }
    }
    
    /**
     * Validates the model's state
     * @param validations The vector of validations
     * @throws Exception
     */
    public void validate( Vector validations)
        throws Exception {
        super.validate( validations);
        // The KMeans check runs only if the base data usage checks found no errors, so the user
        // sees one class of problem at a time.
        if ( ValidationUtil.validationsContainsErrors( validations) == false) { 
            validateKMeansDataUsage( validations);
        }
        
        // The step is VALIDATED only when the whole vector is error free, including errors added
        // by other steps before this call.
        if ( ValidationUtil.validationsContainsErrors( validations) == false)
            setState( StepStateType.VALIDATED);
        else
            setState( StepStateType.DIRTY);
    }
}
