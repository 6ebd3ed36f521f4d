package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.HashMap;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.activity.steps.FeatureApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.FeatureIdSource;
import oracle.dmt.dm4j.wizard.director.minings.FeatureExtractionModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

/**
 * ApplyOutput Option State for Feature Extraction Model Apply.
 * Wraps the feature id data source and provides counts of its feature ids.
 */

public class FeatureExtractionApplyOutputOptionState extends ApplyOutputOptionState {
  /**
   * Null until loadDefaults or setFeatureIds runs; most methods below dereference it without a
   * check.
   */
  protected FeatureIdSource m_featureIdDS;
  protected FeatureApplyStepOptions m_options;
  /**
   * A single listener instance, registered again on each loadDefaults call.
   */
  CheckForDataSourceChanges m_dataSourcelistener = new CheckForDataSourceChanges();

  public FeatureExtractionApplyOutputOptionState(WizardState wizard, String UINameKey, StepType stepType) {
    super(wizard, UINameKey, stepType);
    
    // When launched from the activity guide, the options come from the apply step.
    BrowserContext browserContext = this.getparentWizardState().getBrowserContext();
    // m_options stays null for any other launch point or options type, and loadDefaults then
    // reads the feature ids of the model chosen in the model step.
    if(browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)){
      if(browserContext.getOptions() instanceof FeatureApplyStepOptions){
        m_options = (FeatureApplyStepOptions)browserContext.getOptions();
      }
    }
  }


  @Override
  protected void loadNew() throws Exception {
    super.loadNew();
    this.loadDefaults();
  }
  
  private void loadDefaults() throws InterruptedException {
   // Reads the feature id source from the apply step options when the constructor set them.
   if (m_options != null)
     m_featureIdDS = m_options.getFeatureIdDataSource();
   else
   {
     m_featureIdDS = new FeatureIdSource(getparentWizardState().getJDMConnection(),
       ((ModelState)getparentWizardState().getStep(StepType.MODEL_STEP)).getSelectedModelName());
     m_featureIdDS.run();
   }

  
   // Every refreshNew comes through here again, so the same listener can be added to the source
   // more than once.
   setDataUsageListener();
  }

  /**
   * Adds a listener to the feature id source that sets the wizard back to
   * dirty once its cells are changed.
   */
  protected void setDataUsageListener() {
    m_featureIdDS.addModelListener(m_dataSourcelistener);
  }


  /**
   * For Feature Extraction, if (SpecificPrediction) then validate if atleast one feature id has been included.
   */
  @Override
  protected void validateSpecificPredictions(Vector inValidateOnState) throws Exception {
    // Requires at least one included feature id.
    if ( m_featureIdDS.getIncludedCount() == 0){
      inValidateOnState.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_REQUIRES_FEATURE_ID));
    }
  }

  /**
   * If Top N predictions then the number should be between 1 and the number of feature ids.
   */
  @Override
  protected void validateTopNPredictions(Vector inValidateOnState) throws Exception {
    super.validateTopNPredictions(inValidateOnState);
    // Skips the range check when earlier checks already reported errors, whatever their source.
    if (!ValidationUtil.validationsContainsErrors(inValidateOnState)){
       int iRowCount = m_featureIdDS.getRowCount();
       // N must lie in 1 to the feature id row count; with 5 feature ids, 0 or 6 fails and the
       // message is given "5".
       if (this.getNumberOfTopNPredictions().intValue() <= 0 ||  this.getNumberOfTopNPredictions().intValue() > iRowCount){
         String message = ResourceUtilities.getstateExceptionMessage("APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
         String paramName[] = new String[1];
         paramName[0] = String.valueOf(iRowCount);
         inValidateOnState.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS, message, paramName));
      }
    } 
  }

  @Override
  protected void refreshNew() throws Exception {
    super.refreshNew();
    loadDefaults();
  }

  @Override
  protected void refreshOld() throws Exception {
    super.refreshOld();

    ((FeatureExtractionModelApplyLoader)getparentWizardState().getMiningLoader()).buildApplyOption(this);
  }
  
  @Override
  protected void loadOld() throws Exception {
    super.loadOld();
    ((FeatureExtractionModelApplyLoader)getparentWizardState().getMiningLoader()).buildApplyOption(this);
  }

  @Override
  public boolean preload() throws Exception {
    return true;
  }

  @Override
  public boolean postValidate(Vector errors) throws Exception {
   return true;
  }

  /**
   * Swaps the source without moving the change listener onto it.
   */
  public void setFeatureIds(FeatureIdSource featureSource) {
    m_featureIdDS = featureSource;
  }

  public FeatureIdSource getFeatureIds() {
    return m_featureIdDS;
  }
  //API to return the included feature IDs of the feature ID data source
  public Vector getFeatureIdsAsVector(boolean includeRejectedColumns) {
    return m_featureIdDS.getIncludedFeatureIDs(includeRejectedColumns);
  }

  /**
   * The data type of the featureIds.
   */
  public String getFeatureIDDataType() {
    // Always NUMBER, whatever the source holds.
    return "NUMBER";
  }

  /**
   * The number of feature ids, as text.
   */
  public String getFeatureIDCount() {
    int iCount = m_featureIdDS.getRowCount();
    return Integer.toString(iCount);
  }
  
  /**
   * The number of feature ids.
   */
  public int getFeatureIDCountInteger() {
    return m_featureIdDS.getRowCount();
  }

  //API to return the feature ID <-> Columns association
  public HashMap getFeaturePredictionColumns(boolean includeRejectedColumns) {
    return m_featureIdDS.getFeaturePredictionColumns(includeRejectedColumns);
  }

  /**
   * Listener that sets the wizard back to dirty when the feature id source has been updated.
   */
  private class CheckForDataSourceChanges extends TwoDModelAdapter{
    /**
     * Any cell change on the source sends a validated step back to dirty so it is validated again.
     */
    public void invalidateCells(TwoDModelEvent event){
      if (FeatureExtractionApplyOutputOptionState.this.getState() == StepStateType.VALIDATED)
        FeatureExtractionApplyOutputOptionState.this.setState(StepStateType.DIRTY);
    }
  }
}
