/*
 * Apply-output-option step for feature-extraction models. load runs the base load, then fetches
 * the mining model's feature IDs into a FeatureIdSource over a short-lived connection and
 * registers a listener that moves a validated step to DIRTY whenever that source's cells change.
 * The validation overrides require at least one included feature ID and a top-N count between 1
 * and the number of feature IDs. refresh repeats the whole load, so a new source replaces the old
 * one. preload and postValidate do no work and return true.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.datasources.FeatureIdSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class FeatureExtractionApplyOutputOptionState extends ApplyOutputOptionState
{
  /**
   * Null until load or setFeatureIds runs; validation and the feature getters dereference it.
   */
  protected FeatureIdSource m_featureIdDS;
  /**
   * One listener instance, added to each source that load creates.
   */
  CheckForDataSourceChanges m_dataSourcelistener = new CheckForDataSourceChanges();

  public FeatureExtractionApplyOutputOptionState(WizardState iParentState, 
                                                 String iDisplayString,
                                                 StepType iStepType)
  {
    super(iParentState, iDisplayString, iStepType);
  }
  

  /**
   * Any failure while loading is passed to the caller. m_featureIdDS is replaced only if the constructor
   * succeeds, and setDataUsageListener needs it to be non-null.
   */
  private void loadDefaults() throws Exception 
  {
    // The model name comes from the activity step, which is cast to ChooseBuildActivityState.
    ChooseBuildActivityState activityState =  (ChooseBuildActivityState)(getparentWizardState().getStep(ActivityStepType.ACTIVITY_STEP));
    String modelName = activityState.getMiningModelName();
    Connection connection = null;
    
    try
    {
      connection = DM4JConnectionManager.getConnection();
      m_featureIdDS=new FeatureIdSource(connection, modelName);
      m_featureIdDS.run();
    }
    catch (Exception e)
    {
      // Rethrown unchanged; the finally block still closes the connection.
      throw e;
    }
    finally
    {
      if(connection != null)
      {
       try
       {
         connection.close();
       }
       catch(Exception e)
       {
         // do nothing  
       }
      }
    }
    
    // Reached only when the fetch succeeded, so the listener goes on the newly built source.
    setDataUsageListener();
  }

  public void load() throws Exception
  {
    super.load();
    loadDefaults();
  }
  
  public void refresh() throws Exception
  {
    // Reruns the full load, including the base class load and a new feature-ID query.
    load();  
  }

  protected void setDataUsageListener()
  {
    m_featureIdDS.addModelListener(m_dataSourcelistener);
  }

  private class CheckForDataSourceChanges extends TwoDModelAdapter
  {
    public void invalidateCells(TwoDModelEvent e)
    {
      // Only VALIDATED drops to DIRTY; other states are unchanged.
      if ( FeatureExtractionApplyOutputOptionState.this.getState() == StepStateType.VALIDATED )
        FeatureExtractionApplyOutputOptionState.this.setState(StepStateType.DIRTY);
    }
  }

  protected void validateSpecificPredictions(Vector iErrors) throws Exception
  {
    // Zero included feature IDs adds an error.
    if(m_featureIdDS.getIncludedCount() == 0)
    {
      iErrors.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_REQUIRES_FEATURE_ID));
    }
  }
  
  protected void validateTopNPredictions(Vector iErrors) throws Exception
  {
    super.validateTopNPredictions(iErrors);

    // The range check runs only when the base checks found no errors.
    if (!ValidationUtil.validationsContainsErrors(iErrors))
    {
      // the number of top predictions must lie between 1 and the number of feature IDs
      int featureIDCount = m_featureIdDS.getRowCount();
      
      // With 5 feature IDs, a top-N of 6 or 0 fails and 1 through 5 pass.
      if ((getNumberOfTopNPredictions().intValue() <= 0) ||
          (getNumberOfTopNPredictions().intValue() > featureIDCount))
      {
        String errorMsg = 
          ResourceUtilities.getstateExceptionMessage("APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
        // The feature-ID count is passed as the message argument, for example "5".
        String[] args = new String[]{String.valueOf(featureIDCount)};
        iErrors.add( new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS,
                                         errorMsg, 
                                         args) );
      }
    }
  }


  public boolean preload() throws Exception 
  {
     // do nothing
    return true;
  }
  
  public boolean postValidate(Vector iErrors) throws Exception 
  {
    return true;
  }
  
  public void setFeatureIds(FeatureIdSource iFeatureIds)
  {
   m_featureIdDS = iFeatureIds;  
  }
  
  public FeatureIdSource getFeatureIds()
  {
    return m_featureIdDS;
  }

  public HashMap getFeaturePredictionColumns(boolean iSelectAllRows)
  {
    return m_featureIdDS.getFeaturePredictionColumns(iSelectAllRows);
  }
  
  public Vector getFeatureIdsAsVector(boolean iSelectAll)
  {
    return m_featureIdDS.getIncludedFeatureIDs(iSelectAll);
  }
  
  public String getFeatureIDDataType()
  {
    // Always "NUMBER", whatever the model.
    return "NUMBER";
  }

  public String getFeatureIDCount()
  {
    // The row count as text, so 12 feature IDs give "12".
    return Integer.toString(m_featureIdDS.getRowCount());
  }

  public int getFeatureIDCountInteger()
  {
    return m_featureIdDS.getRowCount();
  }

}
