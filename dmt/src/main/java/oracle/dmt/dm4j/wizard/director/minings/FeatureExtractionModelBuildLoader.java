package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings;

/**
 * Contruct a controller to create a feature extraction mining activity build task
 */
public class FeatureExtractionModelBuildLoader extends ModelBuildLoader 
{ 
 
  /**
   * Constructor of FeatureExtractionModelBuildLoader
   * @param state Global state of the wizard
   * @param taskName Task name
   */
  public FeatureExtractionModelBuildLoader( WizardState state, String taskName)
  {
    super( state, taskName);
  }

  /**
   * Reference to super class
   * @param taskName Task name
   * @return OraFeatureExtractionModel
   * @throws Exception
   */
  protected MiningObject restoreMiningObject( String taskName)
  throws Exception
  {
    // Despite the parameter name, the object is looked up as a model and must be a feature
    // extraction model.
    return (OraFeatureExtractionModel)m_state.getJDMConnection().retrieveObject( taskName, NamedObject.model);    
  }

  /**
   * Reference to super class
   * @return true / false
   * @throws Exception
   */
  public boolean validate()
  throws Exception
  {        
    Vector validationVector = new Vector();   
    // The data step is loaded first so synchronize validates its current state.
    m_state.getStep( StepType.DATA_STEP).load(); 
    ModelDataState dataState = (ModelDataState)m_state.getStep( StepType.DATA_STEP);      
    boolean pass = m_state.synchronize( validationVector, dataState);    
    if ( ValidationUtil.validationsContainsErrors(validationVector))
    {
      DialogUtilities.displayValidations( validationVector, null, m_state.getDialog());
    }
    return pass;
  }

  /**
   * Retrieve the persistent mining settings and reconstruct the state of the UI 
   * @param fstate State of the wizard feature extraction algorithm settings step
   * @throws Exception 
   */     
  public void buildAlgorithmSetting( FeatureExtractionAlgorithmState fstate)
  throws Exception
  {    
    OraFeatureExtractionSettings feSettings = (OraFeatureExtractionSettings)getMiningFunctionSettings();
    // Only NMF settings are expected here; other algorithm settings throw ClassCastException.
    OraNMFAlgorithmSettings alg = (OraNMFAlgorithmSettings)feSettings.getAlgorithmSettings();
    fstate.setNMFSelected( true); 
    long numFeatures = feSettings.getNumberOfFeatures();
    alg.getMaxNumberOfIterations();
    alg.getMinConvergenceTolerance();
    boolean autoSearch = false;
    // -1 means the number of features is chosen automatically
    if ( numFeatures == -1)
    {
      autoSearch = true;
      numFeatures = 0;
    }
  }

}
