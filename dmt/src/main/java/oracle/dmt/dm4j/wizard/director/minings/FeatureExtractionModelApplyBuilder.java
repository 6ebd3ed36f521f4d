/*
 * Fills in apply settings for a feature extraction model. The parent's construct runs first, then
 * the settings factory is fetched, and createApplySettings uses that factory to make an empty
 * settings object. Two hooks then add output column mappings, both driven by the apply option
 * step: one maps columns per chosen feature, the other by rank. Because both test
 * isSpecificPredictions with opposite results, only one of them adds mappings for a given state.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Set;

import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FeatureExtractionApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplyContent;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettingsFactory;

public class FeatureExtractionModelApplyBuilder  extends ModelApplyBuilder
{
  /**
   * The two prefixes below are joined to each chosen column name, so column AGE yields output
   * columns FEAT_AGE and MATCH_AGE.
   */
  public static String FEATURE_ID_COLUMN_NAME  = "FEAT";
  public static String MATCH_QUALITY_COLUMN_NAME  = "MATCH";  

  protected OraFeatureExtractionApplySettingsFactory m_applySettingsFactory = null;    
  
  /**
   * Constructor of FeatureExtractionModelApplyBuilder
   * @param state Global state of the wizard
   */
  public FeatureExtractionModelApplyBuilder( WizardState state)
  {
    super( state);
  }
  
  /**
   * Reference to super class
   * @throws Exception
   */
  public void construct()
  throws Exception 
  {
    super.construct();
    // The factory stays null until this runs, so createApplySettings must not be called before
    // construct.
    m_applySettingsFactory = (OraFeatureExtractionApplySettingsFactory)m_state.getJDMConnection().getFactory(
                                "oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings");
  }    
  /**
   * Reference to super class
   * @return ApplySettings
   * @throws Exception
   */
  protected ApplySettings createApplySettings()
  throws Exception
  {
    return m_applySettingsFactory.create(); 
  }
  
  /**
   * Reference to super class
   * @param applySetting ApplySettings
   * @throws Exception
   */
  protected void addApplyTargetProbabilityItem( ApplySettings applySetting)
  throws Exception
  {
    OraFeatureExtractionApplySettings fesetting = (OraFeatureExtractionApplySettings)applySetting;
    FeatureExtractionApplyOutputOptionState applyOptionState = (FeatureExtractionApplyOutputOptionState)m_state.getStep( StepType.APPLY_OPTION_STEP);
    if ( applyOptionState.isSpecificPredictions())
    {
        // Keys are feature ids and values are column names. Quotes are trimmed and then put back
        // around the prefixed name. For example, id 3 with "AGE" maps feature 3's identifier to
        // "FEAT_AGE" and its match quality to "MATCH_AGE". An empty map adds no mappings.
        HashMap featuePredColumns = applyOptionState.getFeaturePredictionColumns( true); 
        Set<Integer> keySet = featuePredColumns.keySet();
        for ( Integer id: keySet)
        {
          String column = DM4JStringUtils.trimDoubleQuotes((String)featuePredColumns.get( id) );
          fesetting.mapByFeature( OraFeatureExtractionApplyContent.featureIdentifier, id, "\"" + 
                  FEATURE_ID_COLUMN_NAME+"_"+column+"\"" ); 
          fesetting.mapByFeature( OraFeatureExtractionApplyContent.matchQuality, id, "\"" +
                  MATCH_QUALITY_COLUMN_NAME+"_"+column+"\"" ); 
        }
    } 
  }

  protected void addApplyMultipleScoringItem( ApplySettings applySetting)
  throws Exception
  {
    OraFeatureExtractionApplySettings fesetting = (OraFeatureExtractionApplySettings)applySetting;
    FeatureExtractionApplyOutputOptionState applyOptionState = (FeatureExtractionApplyOutputOptionState)m_state.getStep( StepType.APPLY_OPTION_STEP);
    if ( !applyOptionState.isSpecificPredictions()) //Top N Prediction 
    {
        int rankPosition = 1;
        boolean descending = true;
    	// Names start at index 0, so a count of 3 gives Top_0_Prediction, Top_1_Prediction and
    	// Top_2_Prediction. A count of 0 gives an empty array.
    	int numberOfRank = applyOptionState.getNumberOfTopNPredictions();
    	String[] columnTargetRank = new String[numberOfRank];
    	for ( int i = 0; i < columnTargetRank.length; i++)
    	{
    		columnTargetRank[ i ] = "Top_"+i+"_"+ "Prediction"; 
    	}
	    fesetting.mapByRank(OraFeatureExtractionApplyContent.featureIdentifier,columnTargetRank,descending);
    }
  }
}
