package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ModelBuildLoader;
import oracle.dmt.dm4j.wizard.director.minings.TargetValueExtractProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.AttributeImportanceModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateWarning;

/**
 * Wizard step that holds the chosen target attribute and keeps the target row of the shared LDS
 * data source in step with that choice.
 */
public class TargetState extends WizardStepState {
  private TargetValueDataSource m_targetValues;
  /**
   * The attribute used for the target of the mining
   */  
  private StringBuffer m_targetAttribute = new StringBuffer(0);

  public TargetState(WizardState parentWizardState, String theStepLabel,
                     StepType theStepType) {
    super(parentWizardState, theStepLabel, theStepType);
  }

  public Vector getAttributes() {
    ModelDataState ds =
      (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);

    return ds.getAttributesFromLDSDataSource(true, true);
  }

  public Vector getInEligibleTargetAttributes() {
    ModelDataState dataModelState =
      (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);

    return dataModelState.getInEligibleTargetAttributes();
  }

  /**
   * A null or unchanged name is ignored, so repeating the same selection never dirties the step or
   * rewrites the LDS.
   */
  public void setTargetAttribute(String targetAttribute) {
    if (targetAttribute == null ||
        targetAttribute.equals(m_targetAttribute.toString()))
      return;

    //If Parent and Attribute Choice are not in sync, then set them.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);

    //remove the existing target column;
    unsetTargetAttribute(m_targetAttribute.toString());

    //Set the data usage of the newly selected target to targetAtribute
    WizardStepState alState = (WizardStepState)getparentWizardState().getStep(StepType.ALGORITHM_STEP);

    // Any algorithm step that is neither classification nor regression keeps the categorical
    // default.
    String newDataType = "categorical";

    if (alState instanceof ClassificationAlgorithmState)
      newDataType = "categorical";
    else if (alState instanceof RegressionAlgorithmState)
      newDataType = "numerical";

    // column 1 holds the attribute name
    int targetRow = getLDSDataSource().getFirstRowByColumnValue(LDSDataSource.NAME,
                                                                targetAttribute);

    // columns: 5 = data usage, 3 = value type, 0 = active flag
    getLDSDataSource().setData(LDSDataSource.USAGE_TYPE, targetRow, "target");
    // The old target is released before the new row is written, so only one row at a time carries
    // the "target" usage.
    getLDSDataSource().setData(LDSDataSource.MINING_TYPE, targetRow, newDataType);
    getLDSDataSource().setData(LDSDataSource.INCLUDE, targetRow, Boolean.TRUE);

    //set m_targetAttribute to targetAttribute
    m_targetAttribute.setLength(0);
    // The buffer is cleared and refilled in place rather than replaced.
    m_targetAttribute.append(targetAttribute);
  }

  /**
   * An empty name means no target was set yet, so nothing is released.
   */
  protected void unsetTargetAttribute(String oldTargetAttribute) {
    if (oldTargetAttribute.length() != 0) {

      int oldTargetRow = getLDSDataSource().getFirstRowByColumnValue(LDSDataSource.NAME,
                                                                     oldTargetAttribute);

      // The row gets back its saved data usage, active flag and value type.
      String dataUsage = (String)getLDSDataSource().getData(LDSDataSource.DEFAULT_USAGE_TYPE,
                                                            oldTargetRow);

      getLDSDataSource().setData(LDSDataSource.USAGE_TYPE,
                                 oldTargetRow, dataUsage);
      getLDSDataSource().setData(LDSDataSource.INCLUDE,
                                 oldTargetRow, getLDSDataSource().getData(LDSDataSource.DEFAULT_INCLUDE, oldTargetRow));
      getLDSDataSource().setData(LDSDataSource.MINING_TYPE,
                                 oldTargetRow, getLDSDataSource().getData(LDSDataSource.DEFAULT_MINING_TYPE, oldTargetRow));
    }
  }

  public String getTargetAttribute() {
    return m_targetAttribute.toString();
  }

  private void setTargetValues(TargetValueDataSource new_targetValues) {
    m_targetValues = new_targetValues;
  }

  private Vector getTargetValues() {
    Vector values = m_targetValues.getAttributes(TargetValueDataSource.TARGET_VALUE);

    return values;
  }

  public LDSDataSource getLDSDataSource() {
    return ((ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP)).getLDSDataSource();
  }

  protected void refreshOld() throws Exception {
    // no action needed
  }

  protected void refreshNew() throws Exception {
    // A fresh buffer drops the old target without touching the LDS row it marked.
    m_targetAttribute = new StringBuffer(0);
    loadNew();
  }

  protected void loadOld() throws Exception {
    WizardState parentState = getparentWizardState();
    ModelBuildLoader modelLoader = (ModelBuildLoader)parentState.getMiningLoader();
    modelLoader.buildTargetAttribute(this);
  }
  
  /**
   * Only a new wizard extracts target values here. A cancelled extraction returns false and marks
   * the step dirty, which keeps the wizard on this step.
   */
  public boolean postValidate(Vector _returnVector) throws Exception {
    try {
      boolean returnValue = true;
           
      ModelTargetValueState targetValueState = (ModelTargetValueState)getparentWizardState().getStep(StepType.TARGET_VALUE_STEP);
      WizardState wizardState = getparentWizardState();
      
      if (targetValueState != null) {
        // only a newly created wizard extracts the target values
        if (wizardState.isNew()) {
          // load the values into the Target Value DS
          TargetValueExtractProcess process = new TargetValueExtractProcess((DataState)getparentWizardState().getStep(StepType.DATA_STEP));
          ProgressBar progBar = new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),
                                                process, true);
          process.setProgressBar(progBar);
          progBar.start(ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),  
                        ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DESCRIPTION")); 
          
          if (process.getException() == null) {
            //if process is cancelled, stay on this step.
            if (progBar.hasUserCancelled()) {
              returnValue = false;
              setState(StepStateType.DIRTY);
            }
          }
          else {
            // An extraction failure aborts the wizard rather than returning false.
            getparentWizardState().doAbortCancel(process.getException());
          }
        }
      }
      
      return returnValue;
    }
    catch(Exception w) {
      getparentWizardState().doAbortCancel(w);
    }
    // Reached only after an exception has already aborted the wizard.
    return true;
  }
    
  public boolean preload() throws Exception {
    return true;
  }

  protected void loadNew() throws Exception {
    // Only a launch from the activity guide preselects a target, using the alias of the activity's
    // target column.
    if (getparentWizardState().getBrowserContext().getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
      String taName = getparentWizardState().getBrowserContext().getActivity().getTargetColumn().getAlias();
      setTargetAttribute(taName);
    }
  }

  protected void validateCommonTargetAttribute(Vector _returnVector) throws Exception {

    // Ensure that the target attribute is not empty.
    if (m_targetAttribute.length() == 0) {
      String errorFmt = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String targetLabel = ResourceUtilities.getUILabel("TARGET_NAME");
      String[] args = { targetLabel };
      
      // Returns early because the later checks need a row for the target.
      _returnVector.add(new StateValidation(TargetStateError.TARGET_EMPTY,
                                            errorFmt, args));
      return;
    }
    
    int targetRow = getLDSDataSource().getAttributeIndex(m_targetAttribute.toString());

    int numNulls = 0;

    // Column 10 may be empty, which counts as zero and raises the all-nulls error. Despite the
    // name, the value read is the same column the categorical check treats as the distinct-value
    // count.
    if (getLDSDataSource().getData(LDSDataSource.COUNT, targetRow) !=null)
      numNulls = ((Integer)getLDSDataSource().getData(LDSDataSource.COUNT, targetRow)).intValue();
        
    // Ensure that the target attribute doesn't have "all nulls".
    if (numNulls == 0)
      _returnVector.add(new StateValidation(TargetStateError.TARGET_ALL_NULLS));
  }

  protected void validateCategoricalTargetAttribute(Vector _returnVector) throws Exception {
    // This method should only be called when the parent is either the
    // classification build state or attribute importance build state.
    if (!(getparentWizardState() instanceof ClassificationModelBuildState) &&
        !(getparentWizardState() instanceof AttributeImportanceModelBuildState))
      return;
   
    int targetRow = getLDSDataSource().getAttributeIndex(m_targetAttribute.toString());
    
    // Get the attribute data type of the current selected target attribute by
    // going through the LDS with a valid row index.
    String dataType = (String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, targetRow);
    
    // Get the target attribute's number of distinct values by going through the
    // LDS with a valid row index.
    int numDistinctValues = ((Integer) getLDSDataSource().getData(LDSDataSource.COUNT, targetRow)).intValue();
    
    // A single distinct value or none cannot be classified, so no further warnings are added.
    if (numDistinctValues < 2) {
      _returnVector.add(new StateValidation(TargetStateError.TARGET_LESS_THAN_2_VALUES));
      return;
    }
   
    // The Float from column 11 is truncated, so a share of nulls below 1 gives 0 and no warning,
    // for example 0.4 becomes 0.
    int percentNulls = ((Float) getLDSDataSource().getData(LDSDataSource.NULLS, targetRow)).intValue(); 
    if (percentNulls > 0) {
      _returnVector.add(new StateValidation(TargetStateWarning.TARGET_CONTAINS_NULLS));
    }
    
    // This warning (TARGET_IS_FLOAT) is raised if the datatype of the
    // column is 'FLOAT'. It is only checked for classification and
    // attribute importance activities.
    if (dataType.equals("FLOAT")) {
      _returnVector.add(new StateValidation(TargetStateWarning.TARGET_IS_FLOAT));
    }
     
    UserPreferences prefs = UserPreferences.getInstance();
     
    Boolean isPrimKey = (Boolean) getLDSDataSource().getData(LDSDataSource.UNIQUE, targetRow);
    if (isPrimKey.booleanValue()){
      _returnVector.add(new StateValidation(TargetStateWarning.TARGET_IS_UNIQUE));
    }
       
    // Compared with the user's maximum categorical bin preference: 120 distinct values against a
    // limit of 100 gives a warning with both numbers as arguments.
    if (numDistinctValues > prefs.getMaxCategoricalBin()) {
      String errorFmt = ResourceUtilities.getstateExceptionMessage("TARGET_DISTINCT_COUNT_HIGH");
      String[] args = { Integer.toString(numDistinctValues),
                        Integer.toString(prefs.getMaxCategoricalBin())};

      _returnVector.add(new StateValidation(TargetStateWarning.TARGET_DISTINCT_COUNT_HIGH, errorFmt, args));
      return;
    }
    
  }

  protected void validateRegressionTargetAttribute(Vector _returnVector) throws Exception {
    // This method should only be called when the parent is the
    // regression build state.
    if (!(getparentWizardState() instanceof RegressionModelBuildState))
      return;
    
    int targetRow = getLDSDataSource().getAttributeIndex(m_targetAttribute.toString());

    // Get the attribute data type of the current selected target attribute by
    // going through the LDS with a valid row index.
    String dataType = (String) getLDSDataSource().getData(LDSDataSource.DATA_TYPE, targetRow);
    
    // This validation (TARGET_REGRESSION_INVALID_DATATYPE) will pass if the
    // datatype of the target attribute is 'FLOAT' or 'NUMBER'
    if (!dataType.equals("FLOAT") && !dataType.equals("NUMBER")){
      _returnVector.add(new StateValidation(TargetStateError.TARGET_REGRESSION_INVALID_DATATYPE));
    }
  }

  /**
   * Each later check runs only while no error is recorded. Warnings alone still let the step reach
   * VALIDATED.
   */
  public void validate(Vector _returnVector) throws Exception {
    validateCommonTargetAttribute(_returnVector);

    if (!ValidationUtil.validationsContainsErrors(_returnVector))
      validateCategoricalTargetAttribute(_returnVector);

    if (!ValidationUtil.validationsContainsErrors(_returnVector))
      validateRegressionTargetAttribute(_returnVector);

    if (!ValidationUtil.validationsContainsErrors(_returnVector)) {
      setState(StepStateType.VALIDATED);
    }
  }
}
