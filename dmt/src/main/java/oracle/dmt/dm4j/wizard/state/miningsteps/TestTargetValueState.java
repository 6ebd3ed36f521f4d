/*
 * Specializes the target value step for test metrics, keeping the selected target value,
 * weighted-score flag, target values and cost matrix in the step options that the browser context
 * supplies when the wizard is launched from the activity guide. Without those options, or when
 * they are not classification test metric options, the selection getters return null or false and
 * the selection setters do nothing. The test-metrics options step decides whether target and cost
 * matrix selection are offered.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import oracle.dmt.dm4j.activity.steps.AbstractStepOptions;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class TestTargetValueState extends TargetValueState {
  
  protected AbstractStepOptions m_options = null;
  
  public TestTargetValueState(WizardState parentWizardState, 
                              String theStepLabel,
                              StepType theStepType) {
    
    super(parentWizardState, theStepLabel, theStepType);
    
    // Obtain options and store a reference to them
    BrowserContext context = parentWizardState.getBrowserContext();
    LaunchPoint lp = context.getLaunchPoint();
    // Only an activity-guide launch supplies options; any other launch point leaves m_options
    // null.
    if (lp.equals(LaunchPoint.ACTIVITY_GUIDE)) {
      m_options = context.getOptions();     
    }
  }
  
  public void setWeightedScoreIndicator(boolean newValue) {
    // Writes straight into the options, without the change check or the move to DIRTY that the
    // base setter performs.
    if (m_options == null)
      return;  
    
    if (m_options instanceof ClassificationTestMetricStepOptions) {
        ((ClassificationTestMetricStepOptions)m_options).setCurWeightedScore(newValue);
    }
  }
  
  public boolean getWeightedScoreIndicator() {
    boolean retVal = false;
    if (m_options == null) {
      return retVal;
    }
    
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      retVal = ((ClassificationTestMetricStepOptions)m_options).isCurWeightedScore();
    }
    return retVal;

  }
  
  public void setSelectedTargetValue(String selectedTargetValue) {
    if (m_options == null)
      return;
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      ((ClassificationTestMetricStepOptions)m_options).setCurTargetValue(selectedTargetValue);
    }
  }
  
  public String getSelectedTargetValue() {
    // Gives null when there are no suitable options, whereas the base class returns an empty
    // string when nothing is selected.
    String retVal = null;
    if (m_options == null)
      return retVal;
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      retVal = ((ClassificationTestMetricStepOptions)m_options).getCurTargetValue();
    }
    return retVal;
  }

  public boolean allowTargetSelection() {
    boolean retVal = false;
    ClassificationTestMetricsOptionsState options = (ClassificationTestMetricsOptionsState)getparentWizardState().getStep(StepType.TM_OPTIONS_STEP);

    // Either ROC or lift generation enables target selection; cost matrix selection is enabled by
    // test or lift instead.
    if (options.IsGenerateROC() || options.IsGenerateLift())
      retVal = true;
   
    return retVal;
  }

  public boolean allowCostMatrixSelection() {
    boolean retVal = false;
        
    ClassificationTestMetricsOptionsState options = (ClassificationTestMetricsOptionsState)getparentWizardState().getStep(StepType.TM_OPTIONS_STEP);
    if (options.IsGenerateTest() || options.IsGenerateLift())
      retVal = true;
   
    return retVal;
    
  }
  
  /**
   * Only the weight is reset to its default.
   */ 
  protected void loadDefaults() {
    setWeight("1.0");
  }
  
  /**
   * Left empty, so loading or refreshing a saved wizard neither runs the mining loader nor
   * registers the data-source listener that the base class adds.
   */
  protected void loadOld() throws Exception {
   
  }
  
  /**
   * Builds the target values from the target priors held in the test metric options.
   **/ 
  public TargetValueDataSource getTargetValuesDataSource() {
    if (m_options == null)
      return m_targetValues;
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      ClassificationTestMetricStepOptions opt = (ClassificationTestMetricStepOptions)m_options;
      // Each call builds and runs a new data source from the target priors and stores it in
      // m_targetValues, so base-class callers such as getTargetValues and validate get a freshly
      // built source every time.
      TargetValueDataSource ds = new TargetValueDataSource(opt.getTargetPrior());  
      ds.run();
      m_targetValues = ds;
    }
    return super.getTargetValuesDataSource();
  }
  
  public void setTargetValueCostMatrix(TargetValueCostMatrixDataSource matrix) {
    // The matrix goes into the options when they are classification test metric options and is
    // always kept in the field as well.
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      ((ClassificationTestMetricStepOptions)m_options).setCostMatrixDS(matrix);
    }  
    super.setTargetValueCostMatrix(matrix);
  }
  
  
  public TargetValueCostMatrixDataSource getTargetValueCostMatrixDataSource() {
    if (m_options == null)
      return m_targetValueCostMatrix;
    if (m_options instanceof ClassificationTestMetricStepOptions) {
      // When such options exist, the matrix held in them replaces the field before it is returned.
      m_targetValueCostMatrix = ((ClassificationTestMetricStepOptions)m_options).getCostMatrixDS();
    } 
    return super.getTargetValueCostMatrixDataSource();
  }
 
}
