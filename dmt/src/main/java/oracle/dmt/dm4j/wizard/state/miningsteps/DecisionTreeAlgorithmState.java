/*
 * Holds the decision tree build settings edited in one wizard step: maximum depth, minimum node
 * size and split node size (each as a row count and as a percentage), and the homogeneity metric.
 * Construction takes the working values from decision tree build step options when the browser
 * context supplies them from the activity guide, and otherwise from the constructor arguments. The
 * arguments are always kept as defaults. Each setter, on a real change, moves a validated step
 * back to dirty and copies the value into those options when present. Validation appends problems
 * to a vector, and restoreSettingsToDefault replays the defaults through the setters.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.tree.TreeHomogeneityMetric;

import oracle.dmt.dm4j.activity.steps.DecisionTreeBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DecisionTreeAlgorithmStateError;

/**
 * The <code> DecisionTreeAlgorithmState </code> represents the state of the
 * Decision Tree Algorithm wizard.
 */

public class DecisionTreeAlgorithmState extends AlgorithmSettingState {

  /**
   * Working values that the setters change and validation checks; any of them may be null, which
   * validation reports as a required field that is empty.
   */
  private Integer                    m_maxDepth;                    
  private Integer                    m_minSizeCnt;
  private Double                     m_minSizePercent;
  private Integer                    m_nodeSizeForSplitCnt;
  private Double                     m_nodeSizeForSplitPercent;
  private TreeHomogeneityMetric      m_homogeneityMetric;

  /**
   * Defaults are always the constructor arguments, even when the working values came from step
   * options, so restoring returns to the arguments and not to the values the options held.
   */
  private Integer                    m_defaultMaxDepth;                    
  private Integer                    m_defaultMinSizeCnt;
  private Double                     m_defaultMinSizePercent;
  private Integer                    m_defaultNodeSizeForSplitCnt;
  private Double                     m_defaultNodeSizeForSplitPercent;
  private TreeHomogeneityMetric      m_defaultHomogeneityMetric;
  /**
   * Non-null only when launched from the activity guide with decision tree build step options;
   * every setter writes through to this object, so it stays in step with the working values.
   */
  private DecisionTreeBuildStepOptions m_options = null;

public DecisionTreeAlgorithmState(WizardStepState wizardState, Integer maxDepth,
                             Integer minSizeCnt,
                             Double minSizePercent,
                             Integer nodeSizeForSplitCnt, 
                             Double nodeSizeForSplitPercent, TreeHomogeneityMetric homogeneityMetric) {
    super(wizardState);  
    initialize(maxDepth, minSizeCnt, minSizePercent, 
               nodeSizeForSplitCnt, nodeSizeForSplitPercent, homogeneityMetric);
  }

public DecisionTreeAlgorithmState(Integer maxDepth,
                                  Integer minSizeCnt,
                                  Double minSizePercent,
                                  Integer nodeSizeForSplitCnt,
                                  Double nodeSizeForSplitPercent,
                                  TreeHomogeneityMetric homogeneityMetric){  
    initialize(maxDepth, minSizeCnt, minSizePercent, nodeSizeForSplitCnt, 
               nodeSizeForSplitPercent, homogeneityMetric);
}

private void initialize(Integer maxDepth, Integer minSizeCnt,
                        Double minSizePercent, Integer nodeSizeForSplitCnt,
                        Double nodeSizeForSplitPercent,
                        TreeHomogeneityMetric homogeneityMetric) {
  
  // When launched from the activity guide, the settings are taken from the step options.
  BrowserContext browserContext = this.m_wizardStepState.getparentWizardState().getBrowserContext();
  // Any other launch point, or options of another type, leaves m_options null, and the constructor
  // arguments become the working values.
  if(browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)){
    if(browserContext.getOptions() instanceof DecisionTreeBuildStepOptions){
      m_options = (DecisionTreeBuildStepOptions)browserContext.getOptions();
    }
  }

  // When options exist, all six working values come from them and the matching arguments are
  // ignored for the working values.
  if (m_options != null){
    m_maxDepth = m_options.getMaxDepth();
    m_minSizeCnt = m_options.getMinSizeCnt();
    m_minSizePercent = m_options.getMinSizePercent();
    m_nodeSizeForSplitCnt = m_options.getNodeSizeForSplitCnt();
    m_nodeSizeForSplitPercent = m_options.getNodeSizeForSplitPercent();
    m_homogeneityMetric = m_options.getHomogeneityMetric();
  }else{
    m_maxDepth = maxDepth;
    m_minSizeCnt = minSizeCnt;
    m_minSizePercent = minSizePercent;
    m_nodeSizeForSplitCnt = nodeSizeForSplitCnt;
    m_nodeSizeForSplitPercent = nodeSizeForSplitPercent;
    m_homogeneityMetric = homogeneityMetric;
  }
  
  m_defaultMaxDepth = maxDepth;
  m_defaultMinSizeCnt = minSizeCnt;
  m_defaultMinSizePercent = minSizePercent;
  m_defaultNodeSizeForSplitCnt = nodeSizeForSplitCnt;
  m_defaultNodeSizeForSplitPercent = nodeSizeForSplitPercent;
  m_defaultHomogeneityMetric = homogeneityMetric;

}


  public void setMaxDepth(Integer  maxDepth) {
    // Null on either side counts as a change, so even storing null over null marks the step dirty.
    // Only equal non-null values are skipped: with a current depth of 7, passing 7 does nothing,
    // while passing 8 dirties the step and stores 8.
    if (m_maxDepth == null || maxDepth == null || !m_maxDepth.equals(maxDepth)) {
      // Only a VALIDATED step is demoted to DIRTY; a step in any other state keeps it, and the
      // value is still stored.
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_maxDepth = maxDepth;
      // store the values in the m_options as well.
      if(m_options != null)
        m_options.setMaxDepth(maxDepth);
    }
  }

  public Integer getMaxDepth() {
    return m_maxDepth;
  }


  public void setMinSizeCnt(Integer minSizeCnt) {
    if (m_minSizeCnt == null || minSizeCnt == null || !m_minSizeCnt.equals(minSizeCnt)){
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_minSizeCnt = minSizeCnt;
      if(m_options != null)
        m_options.setMinSizeCnt(minSizeCnt);
    }
  }

  public Integer getMinSizeCnt() {
    return m_minSizeCnt;
  }

 
  public void setMinSizePercent(Double minSizePercent) {
    if (m_minSizePercent == null || minSizePercent == null || !m_minSizePercent.equals(minSizePercent) ) {
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_minSizePercent = minSizePercent;
      if(m_options != null)
        m_options.setMinSizePercent(minSizePercent);
    }
  }

  public Double getMinSizePercent() {
    return m_minSizePercent;
  }
  
  public void setNodeSizeForSplitCnt(Integer nodeSizeForSplit) {
    if (m_nodeSizeForSplitCnt == null || nodeSizeForSplit == null || !m_nodeSizeForSplitCnt.equals(nodeSizeForSplit)){
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_nodeSizeForSplitCnt = nodeSizeForSplit;
      if(m_options != null)
        m_options.setNodeSizeForSplitCnt(nodeSizeForSplit);
    }
  }

  public Integer getNodeSizeForSplitCnt() {
    return m_nodeSizeForSplitCnt;
  }
  
  public void setNodeSizeForSplitPercent(Double nodeSizeForSplitPercent) {
    if (  m_nodeSizeForSplitPercent == null || nodeSizeForSplitPercent == null || !m_nodeSizeForSplitPercent.equals(nodeSizeForSplitPercent)) {
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_nodeSizeForSplitPercent = nodeSizeForSplitPercent;
      if(m_options != null)
        m_options.setNodeSizeForSplitPercent(nodeSizeForSplitPercent);
    }
  }

  public Double getNodeSizeForSplitPercent() {
    return m_nodeSizeForSplitPercent;
  }
  
  /**
   * Builds a new vector on each call holding the two metric names, entropy first and then gini, as
   * produced by the enum's name().
   */
  public Vector getAvailableHomogeneityMetricNames(){
    Vector v = new Vector();
    v.add(TreeHomogeneityMetric.entropy.name());
    v.add(TreeHomogeneityMetric.gini.name());
    return v;   
  }
  
  public void setHomogeneityMetricSelected(TreeHomogeneityMetric homogeneityMetric) {
    if (m_homogeneityMetric == null || homogeneityMetric == null || !m_homogeneityMetric.equals(homogeneityMetric)){
      if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
        m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_homogeneityMetric = homogeneityMetric;
      if(m_options != null)
        m_options.setHomogeneityMetric(homogeneityMetric);
    }
  }

  public TreeHomogeneityMetric getHomogeneityMetricSelected() {
    return m_homogeneityMetric;
  }
  
  
  //validation methods: 
  // --COUNT refers to the number of rows. 
  // --PERCENT refers to the percentage of the data.
  
  protected void validateMaxDepth(Vector inValidationStates)throws Exception{
    // A missing depth adds the required-field message with the field's UI label as its single
    // parameter. Otherwise the range is 2 to 20 inclusive: 1 and 21 are flagged as invalid, while
    // 2 and 20 pass.
    if(m_maxDepth == null){
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String paramName[] = new String[1];
      paramName[0] = ResourceUtilities.getUILabel("ALGO_DT_MAX_DEPTH");
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MAX_DEPTH_EMPTY,message,paramName));
    }else if (m_maxDepth < 2 || m_maxDepth > 20){
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MAX_DEPTH_INVALID));
    }              
  } 

  protected void validateMinSizeCnt(Vector inValidationStates)throws Exception{
    // A null count is reported as an empty required field.
    if(m_minSizeCnt == null){
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String paramName[] = new String[1];
      paramName[0] = ResourceUtilities.getUILabel("ALGO_DT_MIN_SIZE_CNT");
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_CNT_EMPTY,message,paramName));
    }else if (m_minSizeCnt < 0 ){
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_CNT_INVALID ));
    }              
  } 
  
  protected void validateMinSizePercent(Vector inValidationStates)throws Exception{
    // Percentages go through the same required-field path as the counts, using their own UI label.
    if(m_minSizePercent == null){
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String paramName[] = new String[1];
      paramName[0] = ResourceUtilities.getUILabel("ALGO_DT_MIN_SIZE_PERCENT");
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_PERCENT_EMPTY,message,paramName));
    }else if ( m_minSizePercent < 0 || m_minSizePercent > 10){
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_PERCENT_INVALID));
    }              
  }    
 
  protected void validateNodeSizeForSplitCnt(Vector inValidationStates)throws Exception{
    if(m_nodeSizeForSplitCnt == null){
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String paramName[] = new String[1];
      paramName[0] = ResourceUtilities.getUILabel("ALGO_DT_NODE_SIZE_CNT");
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_CNT_EMPTY,message,paramName));
    }else if (m_nodeSizeForSplitCnt < 0){
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_CNT_INVALID));
    }              
  }
  
  protected void validateNodeSizeForSplitPercent(Vector inValidationStates)throws Exception{
    if(m_nodeSizeForSplitPercent == null){
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String paramName[] = new String[1];
      paramName[0] = ResourceUtilities.getUILabel("ALGO_DT_NODE_SIZE_PERCENT");
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_PERCENT_EMPTY,message,paramName));
    }else if (m_nodeSizeForSplitPercent < 0 || m_nodeSizeForSplitPercent > 20){
      inValidationStates.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_PERCENT_INVALID));
    }              
  }
  
  /**
   * Runs all five checks in a fixed order and never stops early, so a single call can report
   * several fields at once. Problems are only appended to the caller's vector; the homogeneity
   * metric is not checked and the step state is not changed here.
   */
  public void validate(Vector inValidationStates )throws Exception {
    validateMaxDepth(inValidationStates);
    validateMinSizeCnt(inValidationStates);
    validateMinSizePercent(inValidationStates);
    validateNodeSizeForSplitCnt(inValidationStates);
    validateNodeSizeForSplitPercent(inValidationStates);
    
  }
  
  /**
   * Returns a new vector, which is empty when every check passed.
   */
  public Vector validate() throws Exception {
    Vector inValidationStates  = new Vector();
    validate(inValidationStates);
    return inValidationStates;
  }  
  

  /**
   * Restores the algorithm settings back to the defaults given at construction.
   */
  @Override
  public void restoreSettingsToDefault() {
    // Going through the setters rather than assigning the fields means each changed value also
    // reaches m_options and marks a validated step dirty.
    setMaxDepth(m_defaultMaxDepth);
    setMinSizeCnt(m_defaultMinSizeCnt);
    setMinSizePercent(m_defaultMinSizePercent);
    setNodeSizeForSplitCnt(m_defaultNodeSizeForSplitCnt);
    setNodeSizeForSplitPercent(m_defaultNodeSizeForSplitPercent);
    setHomogeneityMetricSelected(m_defaultHomogeneityMetric);
    // When every default already equals the current non-null value, no setter sees a change; this
    // check still demotes a validated step to dirty after a restore.
    if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }
  }

}
