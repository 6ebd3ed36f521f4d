/*
 * Holds the classification target-value settings of a model build step: which of priors, target
 * weights or weighted scoring is enabled and switched on, plus the target value data and the cost
 * matrix. When the wizard starts from the activity guide, the build step options from the browser
 * context feed this data: the getters refresh the inherited fields from the options, and the
 * setters write back into them before storing through the superclass. Without options, the enabled
 * flags follow the algorithm chosen in the algorithm step. Any setter call that changes a value
 * moves a validated step back to dirty. validate runs the superclass checks, then the cost matrix
 * and priors checks, and marks the step validated only when no errors result.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.text.NumberFormat;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.activity.steps.ABNBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.AbstractStepOptions;
import oracle.dmt.dm4j.activity.steps.DecisionTreeBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.NaiveBayesBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMCBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.datasources.TargetValueWeightDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelBuildLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetValueStateError;

public class ModelTargetValueState extends TargetValueState {
  
  /**
   * Whether priors are switched on; validatePriors checks the distribution only when this is true.
   */
  private boolean m_priorsIndicator = false;
  private boolean m_targetWeightsIndicator = false;  
  /**
   * The three enable flags record which weighting option the chosen algorithm allows; loadDefaults
   * sets them.
   */
  private boolean m_weightedScoreEnable = false;
  private boolean m_priorsEnable = false;
  private boolean m_targetWeightsEnable = false;
  /**
   * Build step options from the browser context, non-null only when launched from the activity
   * guide; its concrete type picks the algorithm branch in loadDefaults and in the data source
   * accessors.
   */
  protected AbstractStepOptions m_options = null;
  private static int SCALE_FACTOR = 1000000;
 
  public ModelTargetValueState(WizardState wizardState,
                               String name,
                               StepType type) {
    super(wizardState,name,type);
    BrowserContext bc = wizardState.getBrowserContext();
    // Any other launch point leaves m_options null, so defaults come from the algorithm step
    // instead.
    if(bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {
      m_options = bc.getOptions();
    }
  }

  public void setPriorsIndicator(boolean priorsIndicator) {
    // The negated comparison is true exactly when the new value differs from the current one, so
    // setting the same value keeps the state; a real change on a validated step marks it dirty so
    // it must be validated again.
    if(!m_priorsIndicator == priorsIndicator) {
     if (getState() == StepStateType.VALIDATED) {
       setState(StepStateType.DIRTY);
      }  
      m_priorsIndicator = priorsIndicator;
    }
  }
  
  public void setTargetWeightsIndicator(boolean weightsIndicator) {
    if(!m_targetWeightsIndicator == weightsIndicator) {
     if (getState() == StepStateType.VALIDATED) {
       setState(StepStateType.DIRTY);
      }  
      m_targetWeightsIndicator = weightsIndicator;
    }
  }

   public boolean getPriorsIndicator() {
     return m_priorsIndicator;
   }
   
    public boolean getTargetWeightsIndicator() {
      return m_targetWeightsIndicator;
    }

  protected void refreshOld() throws Exception {
    loadOld();
  }
  
  protected void refreshNew() throws Exception {
    super.refreshNew();  
    loadNew();    
  }
 
  /**
   * For an existing build the defaults are set first and then the mining loader, which must be a
   * ClassificationModelBuildLoader or the cast fails, builds the cost matrix and priors into this
   * state on top of them.
   */
  protected void loadOld() throws Exception {
    super.loadOld();
    loadDefaults(); 
    ClassificationModelBuildLoader loader = (ClassificationModelBuildLoader)getparentWizardState().getMiningLoader();
    loader.buildCostMatrix(this);
    loader.buildPriors(this);
    setDataUsageListener(false);

    
  }
  
  public boolean postValidate(Vector errorsVector)
    throws Exception {
    boolean valid=true;

    super.postValidate(errorsVector);

    return valid;
  }

  public boolean preload() throws Exception {
    return super.preload();
  }

  protected void loadNew() throws Exception {
     super.loadNew();
     loadDefaults();
     setDataUsageListener(true);
  }

  /**
   * Same change rule as the indicator setters: only a real change on a validated step marks it
   * dirty.
   */
  public void setWeightedScoreEnabled(boolean flag) {
    if(m_weightedScoreEnable != flag) {
     if (getState() == StepStateType.VALIDATED) {
       setState(StepStateType.DIRTY);
      }  
      m_weightedScoreEnable = flag;
    }
  }

  public void setPriorsEnabled(boolean flag) {
    if(m_priorsEnable != flag) {
     if (getState() == StepStateType.VALIDATED) {
       setState(StepStateType.DIRTY);
      }  
      m_priorsEnable = flag;
    }
  }
  public void setTargetWeightsEnabled(boolean flag) {
    if(m_targetWeightsEnable != flag) {
     if (getState() == StepStateType.VALIDATED) {
       setState(StepStateType.DIRTY);
      }  
      m_targetWeightsEnable = flag;
    }
  }


  

  public boolean isWeightedScoreEnabled() {
    return m_weightedScoreEnable;
  }

  public boolean isPriorsEnabled() {
    return m_priorsEnable;
  }
  
  public boolean isTargetWeightsEnabled() {
    return m_targetWeightsEnable;
  }


  protected void loadDefaults() {
    super.loadDefaults();
    // With options, each algorithm type turns on its own weighting: decision tree the weighted
    // score, SVM the target weights, ABN and naive Bayes the priors, and each copies the current
    // target value from the options.
    if(m_options != null)
    {
      if(m_options instanceof DecisionTreeBuildStepOptions)
      {
        DecisionTreeBuildStepOptions options = (DecisionTreeBuildStepOptions)m_options;

        // The option both switches the indicator and enables it, so a false option leaves weighted
        // scoring off and disabled.
        this.setWeightedScoreIndicator(options.isCurWeightedScore());
        this.setWeightedScoreEnabled(options.isCurWeightedScore());
        setSelectedTargetValue(options.getCurTargetValue());
      }
      else if(m_options instanceof SVMCBuildStepOptions)
      {
        SVMCBuildStepOptions options = (SVMCBuildStepOptions)m_options;

        this.setTargetWeightsIndicator(options.isCurTargetWeighted());
        this.setTargetWeightsEnabled(options.isCurTargetWeighted());
        setSelectedTargetValue(options.getCurTargetValue());
      }
      else if(m_options instanceof ABNBuildStepOptions)
      {
        //Turn on the priors
        ABNBuildStepOptions options = (ABNBuildStepOptions)m_options;

        // Priors are switched on and enabled whatever the options hold.
        this.setPriorsIndicator(true);
        this.setPriorsEnabled(true);
        setSelectedTargetValue(options.getCurTargetValue());
      }
      else if(m_options instanceof NaiveBayesBuildStepOptions)
      {
        //Turn on the priors
        NaiveBayesBuildStepOptions options = (NaiveBayesBuildStepOptions)m_options;

        this.setPriorsIndicator(true);
        this.setPriorsEnabled(true);
        setSelectedTargetValue(options.getCurTargetValue());
      }
    }
    else
    {
      boolean supportVectorMachineSelected = false;
      boolean decisionTreeSelected = false;
      // If the algorithm step is not a ClassificationAlgorithmState, both selections stay false
      // and only priors end up enabled.
      WizardStepState step = (WizardStepState)getparentWizardState().getStep(StepType.ALGORITHM_STEP);
      if(step instanceof ClassificationAlgorithmState)
      {
        ClassificationAlgorithmState st = (ClassificationAlgorithmState)step;
        supportVectorMachineSelected = st.isSupportVectorMachineSelected();
        decisionTreeSelected = st.isDecisionTreeSelected();     
      }

      setWeightedScoreEnabled(decisionTreeSelected);
      // Priors are enabled for any algorithm other than decision tree and SVM; for example a naive
      // Bayes selection gives weighted score off, priors on, target weights off. The indicators
      // themselves are not touched in this branch.
      setPriorsEnabled(!decisionTreeSelected && !supportVectorMachineSelected);
      setTargetWeightsEnabled(supportVectorMachineSelected);
    }
  }
  
  /**
   * Collects only the priors errors into a new vector, without changing the step state.
   */
  public Vector validatePriors() throws Exception {
    Vector errorsVector = new Vector();
    validatePriors(errorsVector);
    return errorsVector;    
  } 
  
   
  private void validatePriors(Vector errorsVector) throws Exception
  { 
    // With priors switched off there is nothing to check and no error is added.
    if(!getPriorsIndicator()) {
      return;
    }
    TargetValueDataSource dist = this.getTargetValuesDataSource();
    double sum = 0.0;

    for(int i = 0;i < dist.getRowCount(); i++) {
      // A value that is not a Double, null included, is reported as a zero entry for that row's
      // target value and ends the check, so only the first bad row is reported.
      if(dist.getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION,i) instanceof Double) {

        // Each prior is narrowed to float before adding; the rounding to four decimals below
        // absorbs the small error this brings.
        float floatTemp = ((Double)dist.getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION,i)).floatValue();
        sum += floatTemp;
      }
      else {
        String uiMessage;
        String targetValue = (String)dist.getData(TargetValueDataSource.TARGET_VALUE,i); 
        uiMessage = ResourceUtilities.getstateExceptionMessage("PRIORS_HAS_ZERO_ENTRY");
        String [] strings = new String[] {targetValue};
        StateValidation validation = new StateValidation(TargetValueStateError.PRIORS_HAS_ZERO_ENTRY, uiMessage, strings);      
        errorsVector.add(validation);
        return;
      }
      
      // Verify for zero separately
      if(((Double)dist.getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION,i)).floatValue() <= 0.0) {
        String targetValue = (String)dist.getData(TargetValueDataSource.TARGET_VALUE,i); 
        String uiMessage = ResourceUtilities.getstateExceptionMessage("PRIORS_HAS_ZERO_ENTRY");
        String [] strings = new String[] {targetValue};
        StateValidation validation = new StateValidation(TargetValueStateError.PRIORS_HAS_ZERO_ENTRY, uiMessage, strings);  
        errorsVector.add(validation);
        return;
      }  
    }   
    // Percentages are compared at four decimal places: a total of 100 scales to 1000000
    double roundedSum = (int)Math.round(sum*10000.0);
    // Example: three priors of 33.3333 sum to 99.9999, round to 999999, giving diff 1 and an error
    // showing 99.9999 and 0.0001; a sum of 100.00004 rounds to 1000000 and passes. An empty table
    // sums to 0 and reports a gap of 100.
    int diff = 1000000 - (int)roundedSum; 
    String uiMessage;
    // The sign is dropped so sums above and below 100 both report a positive gap.
    if(diff < 0) {
      diff *= -1;
    }
    if(diff > 0) {
      // Locale-aware formatting with at most four fraction digits matches the precision of the
      // comparison.
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setMaximumFractionDigits(4);
      uiMessage = ResourceUtilities.getstateExceptionMessage("PRIORS_NOT_EQUAL_100");
      String sumValue = format.format(roundedSum/10000.0);
      String intDiff = format.format(diff/10000.0);
      String [] strings = new String[] {sumValue,intDiff};
      StateValidation validation = new StateValidation(TargetValueStateError.PRIORS_NOT_EQUAL_100, uiMessage, strings);  
      errorsVector.add(validation);
      return;
    }  
  } 
  
  /**
   * Collects only the cost matrix errors into a new vector, without changing the step state.
   */
  public Vector validateCostMatrix() throws Exception {
    Vector errorsVector = new Vector();
    validateCostMatrix(errorsVector);
    return errorsVector;
  }
  
  private void validateCostMatrix(Vector errorsVector) throws Exception
  { 
  } 
  
    
  public void validate(Vector errorsVector) throws Exception {
    super.validate(errorsVector);
    // Each later check runs only while the vector is still empty, so any entry from the superclass
    // skips the cost matrix and priors checks; the state becomes validated only when no entry
    // counts as an error.
    if(errorsVector.isEmpty()) {
      validateCostMatrix(errorsVector);
    }
    if(errorsVector.isEmpty()) {
      validatePriors(errorsVector);
    }
    if( !(ValidationUtil.validationsContainsErrors(errorsVector)) ) {
      setState(StepStateType.VALIDATED);
    }
  }
  
  public String getTargetAttribute() { 
    // The target step owns the attribute; the cast requires that step to be a TargetState.
    TargetState state = (TargetState) getparentWizardState().getStep(StepType.TARGET_STEP);
    return state.getTargetAttribute();
  }
  
  /**
   * Copies the current distribution column into the original distribution row by row, so the
   * priors that validatePriors checks start equal to the data's own distribution.
   */
  public void setOriginalDistEqualToCurrentDist() {
    TargetValueDataSource dist = this.getTargetValuesDataSource();
    for(int i = 0; i < dist.getRowCount(); i++) {      
      dist.setData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, i, (Double) dist.getData(TargetValueDataSource.CURRENT_DISTRIBUTION, i));
    }
  }
  public void setTargetValues(TargetValueDataSource sourceTargetValues)
  {
    // With options, the new data is also pushed into SVM options (the argument must then be a
    // TargetValueWeightDataSource or the cast fails), ABN or naive Bayes options; decision tree
    // options are not updated here. The superclass then stores it.
    if(m_options != null)
    {
      if(m_options instanceof SVMCBuildStepOptions)
      {
        SVMCBuildStepOptions options = (SVMCBuildStepOptions)m_options;

        options.setTargetValueWeightDataSource((TargetValueWeightDataSource)sourceTargetValues);
      }
      else if(m_options instanceof ABNBuildStepOptions)
      {
        ABNBuildStepOptions options = (ABNBuildStepOptions)m_options;

        options.setTargetValueDataSource(sourceTargetValues);
      }
      else if(m_options instanceof NaiveBayesBuildStepOptions)
      {
        NaiveBayesBuildStepOptions options = (NaiveBayesBuildStepOptions)m_options;

        options.setTargetValueDataSource(sourceTargetValues);
      }
    }
    super.setTargetValues(sourceTargetValues);

  }
  public TargetValueDataSource getTargetValuesDataSource()
  {
    // Each call replaces the inherited m_targetValues from the options before delegating, so data
    // written through setTargetValues is read back from the options.
    if(m_options != null)
    {
      BrowserContext bc = getparentWizardState().getBrowserContext();
      if(m_options instanceof DecisionTreeBuildStepOptions)
      {
        DecisionTreeBuildStepOptions options = (DecisionTreeBuildStepOptions)m_options;

        // For a decision tree a new data source is built from the options' target prior and run on
        // every call, so no earlier instance is reused.
        TargetValueDataSource targetValues = new TargetValueDataSource(options.getTargetPrior());
        targetValues.run();

        m_targetValues = targetValues;
      }
      else if(m_options instanceof SVMCBuildStepOptions)
      {
        SVMCBuildStepOptions options = (SVMCBuildStepOptions)m_options;

        m_targetValues = options.getTargetValueWeightDataSource(bc.getActivity());
      }
      else if(m_options instanceof ABNBuildStepOptions)
      {
        ABNBuildStepOptions options = (ABNBuildStepOptions)m_options;

        m_targetValues = options.getTargetValueDataSource(bc.getActivity());
      }
      else if(m_options instanceof NaiveBayesBuildStepOptions)
      {
        NaiveBayesBuildStepOptions options = (NaiveBayesBuildStepOptions)m_options;

        m_targetValues = options.getTargetValueDataSource(bc.getActivity());
      }
    }
    return super.getTargetValuesDataSource();
  }

  public void setTargetValueCostMatrix(TargetValueCostMatrixDataSource dataSource)
  {
    // Only decision tree options carry a cost matrix; for other algorithms it is stored only
    // through the superclass.
    if(m_options != null && m_options instanceof DecisionTreeBuildStepOptions)
    {
      ((DecisionTreeBuildStepOptions)m_options).setCostMatrixDS(dataSource);
    }
    super.setTargetValueCostMatrix(dataSource);
  }

  public TargetValueCostMatrixDataSource getTargetValueCostMatrixDataSource()
  {
    if(m_options != null && m_options instanceof DecisionTreeBuildStepOptions)
    {
      m_targetValueCostMatrix = ((DecisionTreeBuildStepOptions)m_options).getCostMatrixDS();
    }
    return super.getTargetValueCostMatrixDataSource();
  }

  /**
   * Table model listener that demotes a validated step when cells are invalidated: to DIRTY when
   * built with true, to INCONSISTENT when built with false, so either way the step must be
   * validated again.
   */
  private class CheckForDataSourceChanges extends TwoDModelAdapter {
   private boolean m_newWizard;

    public CheckForDataSourceChanges(boolean newWizard) {
      m_newWizard = newWizard;
    }
    
    public void invalidateCells(TwoDModelEvent invalidateCellsEvent) {        
      if (m_newWizard) {
        if (getState()==StepStateType.VALIDATED) {
          setState(StepStateType.DIRTY);
        }
      }
      else {
        if (getState()==StepStateType.VALIDATED) {
          setState(StepStateType.INCONSISTENT);
        }
      }
    }
  }
}
