package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Collection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.FeatureIdSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

/**
 * Contruct a controller to create a feature extraction mining activity apply task
 */
public class FeatureExtractionModelApplyLoader extends ModelApplyLoader 
{  

  /**
   * Constructor of FeatureExtractionModelApplyLoader
   * @param state Global state of the wizard
   * @param taskName Mining task 
   */    
  public FeatureExtractionModelApplyLoader( WizardState state, String taskName)
  {
    super( state, taskName);   
  }
   
  /**
   * Retrieve the persistent mining settings and reconstruct the UI
   * @param featureApplyState State of the wizard feature extraction apply option step
   * @throws Exception 
   */
  public void buildApplyOption( FeatureExtractionApplyOutputOptionState featureApplyState)
  throws Exception
  {
    OraDataSetApplyTask applyTask = (OraDataSetApplyTask)getMiningTask(); 

    OraFeatureExtractionApplySettings applySetting = (OraFeatureExtractionApplySettings)getApplySettings();
 
    // A non-null rank means the task was saved in Top N mode, so that mode and count are restored.
    Integer rank = applySetting.getRanks();
    if ( rank != null)
    {
      featureApplyState.setTopNPredictions( true);
      featureApplyState.setNumberOfTopNPredictions( rank);
    }
    
    // A non-null id array means specific features were mapped, so specific mode is restored.
    int[] featureIDs = applySetting.getMappedFeatureIdentifiers();
    if (  featureIDs != null)
    {
      featureApplyState.setSpecificPredictions( true);       
      Vector<String> featureNames = new Vector<String>();
      for(int i = 0; i < featureIDs.length; i++)
      {
        // Ids are turned into strings such as "5"; the source marks the model's features listed here.
        featureNames.add( "" + featureIDs[i]);
      }
      FeatureIdSource featureIds = new FeatureIdSource( DM4JConnectionManager.getConnection(), applyTask.getModelName(), null, featureNames);
      featureIds.run();
      featureApplyState.setFeatureIds( featureIds);
    }
  }
  
  /**
   * Retrieve the persistent mining model from the database mining repository and
   * restore the UI on the wizard's model page for the previously created 
   * feature extraction mining activity apply task. 
   * The model name and algorithm was already completed in super build model
   * method. 
   * @param featureModelState State of the wizard feature extraction model step 
   * @throws Exception
   */
  public void buildModel( FeatureExtractionModelState featureModelState)
  throws Exception
  {
    // The base class restores the model name and algorithm first; the selected model read next
    // depends on that.
    super.buildModel( featureModelState);
    OraFeatureExtractionModel fesm = (OraFeatureExtractionModel)featureModelState.getSelectedMiningModel();
    if ( fesm != null)
    {
      Collection features =  fesm.getFeatures();
      // The feature count is stored as a string, for example 12 features give "12".
      featureModelState.setNumberOfPriors( features.size() +"");
    }
  }  
  
  /**
   * Override method for wizard settings validation
   * @return Boolean where true - validation passes; false - validation failure
   * @throws Exception
   */
  public boolean validate()
  throws Exception
  {        
    Vector validationVector = new Vector();
    // All four steps are loaded before synchronizing so every page's current input is validated.
    m_state.getStep( StepType.MODEL_STEP).load();
    m_state.getStep( StepType.DATA_STEP).load();
    m_state.getStep( StepType.APPLY_ID_STEP).load();
    m_state.getStep( StepType.APPLY_OPTION_STEP).load();
    ModelTestDataState dataState = (ModelTestDataState)m_state.getStep( StepType.DATA_STEP);        
    boolean pass = m_state.synchronize( validationVector, dataState);    
    // Errors are displayed, but the result still comes from synchronize.
    if(ValidationUtil.validationsContainsErrors(validationVector))  
    { 
      DialogUtilities.displayValidations( validationVector, null, m_state.getDialog());
    }
    return pass;
  }  
}
