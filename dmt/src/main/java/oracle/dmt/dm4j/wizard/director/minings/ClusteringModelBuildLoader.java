package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.Model;
import javax.datamining.clustering.ClusteringModel;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;

/**
 * Contruct a controller to create a clustering mining activity build task
 */
public class ClusteringModelBuildLoader extends ModelBuildLoader 
{ 

  /**
   * Constructor of ClusteringModelBuildLoader
   * @param state Global state of the wizard
   * @param modelName Name of the mining model for the build task
   */
  public ClusteringModelBuildLoader( WizardState state, String modelName)
  {
    super( state, modelName);
  }
  
  /**
   * Refer to super class
   * @param modelName 
   * @return ClusteringModel
   * @throws Exception
   */
  protected MiningObject restoreMiningObject(String modelName)
  throws Exception
  {         
    // The retrieved object must be a ClusteringModel; any other model type stored under this name
    // fails here with a ClassCastException.
    return (ClusteringModel)m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);    
  }

  /**
   *Refer to super class
   * @return true / false
   * @throws Exception
   */
  public boolean validate()
  throws Exception
  {        
    Vector validationVector = new Vector();            
    // The data step is loaded before it is read so synchronize sees the current values of its
    // controls.
    m_state.getStep(StepType.DATA_STEP).load();
    ModelDataState dataState = (ModelDataState)m_state.getStep(StepType.DATA_STEP);
    boolean pass = m_state.synchronize( validationVector, dataState);    
    // Errors are shown to the user, but the return value still comes from synchronize, not from
    // this check.
    if(ValidationUtil.validationsContainsErrors(validationVector))  
    {
      DialogUtilities.displayValidations( validationVector, null, m_state.getDialog());
    }
    return pass;
  }  
  
  /**
   * Retrieve the persistent mining settings and reconstruct the UI 
   * @param clusterState State of the wizard clustering algorithm settings step 
   * @throws Exception 
   */
  public void buildAlgorithmSetting( ClusteringAlgorithmState clusterState)
  throws Exception
  { 
    Model model = (Model)(getMiningObj());
    AlgorithmSettings alg = getMiningFunctionSettings().getAlgorithmSettings();
    MiningAlgorithm miningAlgorithm = model.getMiningAlgorithm();
    
    // Only k-Means and O-Cluster are handled; for any other algorithm the settings are left unread
    // and nothing is restored.
    if ( miningAlgorithm.equals( MiningAlgorithm.kMeans))
    {
        // The cast assumes the saved settings match the model's algorithm; a mismatch throws
        // ClassCastException.
        OraKMeansSettings setting = (OraKMeansSettings) alg;
        setting.getMaxNumberOfIterations();
        setting.getMinErrorTolerance();
    }
    else if ( miningAlgorithm.equals( OraMiningAlgorithm.oCluster))
    {
        OraOClusterSettings setting = (OraOClusterSettings) alg;
        setting.getSensitivity();
        setting.getBufferSize();
    }
  }

}
