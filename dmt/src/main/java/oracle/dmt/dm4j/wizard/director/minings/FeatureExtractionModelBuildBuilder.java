package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.base.AlgorithmSettings;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettingsFactory;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettingsImpl;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettingsFactory;

/**
 * Construct a controller to create a feature extraction mining activity build task
 */
public class FeatureExtractionModelBuildBuilder extends ModelBuildBuilder 
{
  private OraFeatureExtractionSettingsFactory m_feSettingFactory = null;
  private OraNMFAlgorithmSettingsFactory m_feAlgFactory = null;
  private String m_settingName = null;
  
  /**
   * Constructor of FeatureExtractionModelBuildBuilder
   * @param state Global state of the wizard
   * @throws Exception
   */  
  public FeatureExtractionModelBuildBuilder ( WizardState state)
  throws Exception
  {
    super( state);
    // Both factories are fetched in the constructor, so a failed lookup stops the builder from
    // being created.
    m_feSettingFactory = (OraFeatureExtractionSettingsFactory)m_state.getJDMConnection().getFactory( 
                                         "oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings");
    
    m_feAlgFactory = (OraNMFAlgorithmSettingsFactory)m_state.getJDMConnection().getFactory(
                                         "oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettings");    
  }

  /**
   * Overload method to clean up the persistent objects in metadata when a controller is canceled in the fly
   */
  public void cleanUp()
  {
    if ( !m_isCancelable)
    {
      return;
    }
    try
    {        
      // A null name means createFunctionSettings never reached the point of naming the settings,
      // so there is nothing to remove.
      if ( m_settingName != null) 
      {        
        m_state.getJDMConnection().removeObject("\""+m_settingName+"\"", NamedObject.buildSettings);
      }     
    }
    catch( Exception e)
    {
      // If exception is thrown, it means that mining build setting object is not created yet.
    } 
    // The base cleanup runs even if removing the settings failed.
    super.cleanUp();
  }  
  

  
  /**
   * Builder NMFAlgorithmSettings
   * @param algState Wizard state
   * @return AlgorithmSettings
   * @throws Exception
   */
  private AlgorithmSettings buildAlgorithmSetting( FeatureExtractionAlgorithmState algState)
  throws Exception
  {    
    // The cast relies on the factory returning the implementation class, which has setters the
    // interface may lack.
    OraNMFAlgorithmSettingsImpl nmfSetting =  (OraNMFAlgorithmSettingsImpl) m_feAlgFactory.create();
      nmfSetting.setMaxNumberOfIterations( algState.getNMF().getMaxNumberOfIterations().longValue());
    nmfSetting.setMinConvergenceTolerance( algState.getNMF().getMinConvergenceTolerance());
    
    // A seed is set only when the user picked one; otherwise the algorithm default is used.
    if ( algState.getNMF().isRandomSeedSelected())
    {
      nmfSetting.setSeedValue( algState.getNMF().getRandomSeed());      
    }
    return nmfSetting;
  }
  
  /**
   * Refer to super class
   * @return Build settings name
   * @throws Exception
   */
  protected String createFunctionSettings()
  throws Exception
  {
    FinishState fstate = (FinishState)(m_state.getStep( StepType.FINISH_STEP));
    try
    {
      OraFeatureExtractionSettings feSettings = m_feSettingFactory.create(); 
      FeatureExtractionAlgorithmState algState = (FeatureExtractionAlgorithmState)(m_state.getStep( StepType.ALGORITHM_STEP));
      feSettings.setAlgorithmSettings( buildAlgorithmSetting( algState));
      // Without this choice the number of features is left at its default.
      if ( algState.getNMF().isNumberofFeaturesSelected())
      {   
        feSettings.setNumberOfFeatures(algState.getNMF().getNumberofFeatures());      
      }      
      // The name is stored before the save so cleanUp can remove the object even when the save
      // fails partway.
      m_settingName = DM4JStringUtils.trimDoubleQuotes(fstate.getMiningSettingsName());
      m_state.getJDMConnection().saveObject( "\""+m_settingName+"\"", feSettings, true);
    }
    catch( Exception e)
    {
      throw e;
    }
    return m_settingName;
  }
}
