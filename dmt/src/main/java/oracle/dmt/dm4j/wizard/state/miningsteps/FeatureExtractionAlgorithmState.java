package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.FeatureExtractionModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * The <code> FeatureExtractionAlgorithmState </code> represents the state of the
 * Feature Extraction Algorithm wizard.
 */

public class FeatureExtractionAlgorithmState extends WizardStepState {

  /**
   * False until loadNew or loadOld selects it; this wizard only offers NMF.
   */
  private boolean m_NMFAlgorithmSelected = false;
  private NMFAlgorithmState m_nmfAlgorithmState;


  public FeatureExtractionAlgorithmState(WizardState wizardState,
                               String UINameKey,
                               StepType stepType) {
    super(wizardState, UINameKey, stepType);
  }

  public void setNMFSelected(boolean value) {
    // Reads as value != selected: the state is only changed, and the step only marked dirty, on a
    // real change.
    if (!m_NMFAlgorithmSelected == value) {
      if (this.getState() == StepStateType.VALIDATED) {
        this.setState(StepStateType.DIRTY);
      }
      m_NMFAlgorithmSelected = value;
    }
  }
  
  public boolean getNMFSelected() {
    return m_NMFAlgorithmSelected;
  }
  
  /**
   * Whether the NMF algorithm is selected.
   */
  public boolean isNMFSelected() {
     return m_NMFAlgorithmSelected;
  }

  /**
   * For the NMF wizard, obtain a reference to the LDSDataSource of the parent WizardState
   */
  public LDSDataSource getLDSDataSource(){
    // The data step is assumed to be a ModelDataState; any other type throws ClassCastException.
    return ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getLDSDataSource();
  }

  /**
   * For the NMF wizard, obtain a reference to the total count of input attributes of the model data.
   */
  public String getAttributeCount(){
    int iCount = ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getAttributeCountFromLDSDataSource();
    return Integer.toString(iCount);
  }
  
  /**
   * For the NMF wizard, obtain a reference to the total count of input attributes excluding the Case 
   * Id attribute, if any
   */
  public String getAttributeCountExcludingCaseId(){
    ModelDataState modelDataState = ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP));
    int iCount = modelDataState.getAttributeCountFromLDSDataSource();
    // Subtracts one when a case id attribute is named; for example 12 attributes with a case id
    // gives "11".
    int exclusions =  modelDataState.getLDSDataSource().getCaseIdAttributeName() == null ? 0 : 1;
    return Integer.toString(iCount-exclusions);
  }
  /**
   * For the NMF wizard, obtain a reference to the total count of active attributes excluding the target attribute, if any
   */
  public String getActiveAttributeCountExcludingTargets(){
    int iCount = ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getActiveAttributeCountExcludingTargets();
    return Integer.toString(iCount);
  }

  /**
   * For the NMF wizard, obtain a reference to the total count of active attributes excluding the target attribute, if any
   */
  public int getActiveAttributeCountExcludingTargetsInteger(){
    return ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getActiveAttributeCountExcludingTargets();
  }

  /**
   * For the NMF wizard, obtain a reference to the total count of input cases in the model data.
   */
  public String getCaseCount(){
    // Casts the same data step to DataState here, not ModelDataState.
    int iCount = ((DataState)getparentWizardState().getStep(StepType.DATA_STEP)).getCaseCount();
    return Integer.toString(iCount);
  }

  /**
   * Obtain the total count of input cases in the model data.
   */
  public int getCaseCountInteger(){
    return ((DataState)getparentWizardState().getStep(StepType.DATA_STEP)).getCaseCount();
  }


  /**
   * Obtain the NMF Setting for this algorithm, creating the defaults if none exist yet.
   */
  public NMFAlgorithmState getNMF() {
    // Creates defaults on first access, so this never returns null, unlike the field itself.
    if (m_nmfAlgorithmState == null){
      loadDefaultNMFSetting();
    }

    return m_nmfAlgorithmState;
  }
  
  /**
   * Sets the NMF settings associated with Feature extraction.
   */
  public void setNMFAlgorithm(NMFAlgorithmState state) {
    m_nmfAlgorithmState = state;
  }

  /********************************
   * Wizard Management Implementation
   *********************************/
  @Override
  protected void refreshOld() throws Exception {
  }


  @Override
  protected void refreshNew() throws Exception {
  }

  /**
   * Tells the wizardManager to load the state with the persisted information from the MiningObject
   */
  @Override
  protected void loadOld() throws Exception {
    ((FeatureExtractionModelBuildLoader)getparentWizardState().getMiningLoader()).buildAlgorithmSetting(this);
    // Makes sure NMF settings exist even if the loader did not set them.
    this.getNMF();
    this.setNMFSelected(true);
  }

  @Override
  public boolean postValidate(Vector errors) throws Exception {
    return true;
  }

  @Override
  public boolean preload() throws Exception {
    return true;
  }


  @Override
  protected void loadNew() throws Exception {
    this.loadDefaults();
    this.setNMFSelected(true); // this wizard is NMF only.
  }
  
  protected void loadDefaults(){
    this.loadDefaultNMFSetting();
  }

  protected void loadDefaultNMFSetting() {
    m_nmfAlgorithmState = new NMFAlgorithmState(this);
  }

  @Override
  public void validate(Vector inValidateOnState) throws Exception {
    // Calls the field directly rather than getNMF, so it throws NullPointerException if no NMF
    // state was loaded or set.
    m_nmfAlgorithmState.validate(inValidateOnState);

    // Only an error-free result marks the step validated; errors leave the state as it was.
    if (!ValidationUtil.validationsContainsErrors(inValidateOnState)) {
      this.setState(StepStateType.VALIDATED);
    }
  }
}
