/*
 * Holds the wizard step where the user picks one target value, the weighted-score and
 * false-positive flags, a weight and a cost matrix. Each setter compares the new value with the
 * stored one and, on a real change, moves a VALIDATED step back to DIRTY so it must be validated
 * again. Loading fills defaults from the target value data source and then registers a listener on
 * that source, which downgrades the state when its cells change. validate checks that the selected
 * value occurs among the extracted target values and marks the step VALIDATED only when the vector
 * holds no errors.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Iterator;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.director.minings.TargetValueExtractProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetValueStateError;

public class TargetValueState extends WizardStepState {
 

  /**
   *  The target value selected.
   */  
  protected StringBuffer m_selectedTargetValue = new StringBuffer(0);
  
  /**
   * Set through setTargetValues; getTargetValues, validate and setDataUsageListener reach it
   * through the overridable getter, so a subclass can supply its own source.
   */
  protected TargetValueDataSource m_targetValues = null;
  
  protected TargetValueCostMatrixDataSource m_targetValueCostMatrix =  null;
  
  CheckForDataSourceChanges m_dataSourcelistener;
  
  /* Whether weighted scoring is selected */
  protected boolean m_weightedScoreIndicator = false;
  
  /* The user requested weight */
  protected StringBuffer m_weight = new StringBuffer(0);
  
  /*  False positive indicator */
  protected boolean m_falsePositiveIndicator = false;

  public TargetValueState(WizardState parentWizardState, 
                          String theStepLabel,
                          StepType theStepType) {
                                  
    super(parentWizardState, theStepLabel, theStepType);
  }

  public void setSelectedTargetValue(String selectedTargetValue) {
    // A null argument or the value already selected leaves both the selection and the step state
    // untouched.
    if ((selectedTargetValue == null) ||
        (selectedTargetValue.equals(m_selectedTargetValue.toString())))
      return; 
      
    /*If Parent and Attribute Choice are not in sync, then set them */
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
      
    m_selectedTargetValue = new StringBuffer(selectedTargetValue);
  }


  public String getSelectedTargetValue() {
    return m_selectedTargetValue.toString();
  }
  /**
   * Extracts the target values from the database behind a progress dialog.
   * @return false if the user cancelled, true otherwise
   **/
  public boolean refreshTargetValuesFromDB() {
    // The dialog runs the extract process; a user cancel is the only path that returns false,
    // while a failure goes to the parent wizard's doAbortCancel and the method still returns true.
    try {
      TargetValueExtractProcess process = new TargetValueExtractProcess((DataState)getparentWizardState().getStep(StepType.DATA_STEP));
      ProgressBar progBar = new ProgressBar(BrowserFrame.getMainFrame(), 
                                            ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),
                                            process, true);
                                            
      process.setProgressBar(progBar);
      
      progBar.start(ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DIALOG_TITLE"),  
                    ResourceUtilities.getUILabel("TARGET_VALUE_EXTRACT_DESCRIPTION")); 

      if (process.getException() == null) {
        if (progBar.hasUserCancelled()) {
          // user cancelled
          setState(StepStateType.DIRTY);
          return false;
        }
      }
      else {
        getparentWizardState().doAbortCancel(process.getException());
      }
    }
    catch(Exception w) {
      getparentWizardState().doAbortCancel(w);
    }
    return true;
  }

  protected void setDataUsageListener(boolean newWizard) {
     m_dataSourcelistener = new CheckForDataSourceChanges(newWizard);
     // The target values data source must be set first, since the listener is added to whatever
     // getTargetValuesDataSource returns.
     getTargetValuesDataSource().addModelListener(m_dataSourcelistener);
  }

  public void setWeightedScoreIndicator(boolean newValue) {
    // For booleans, !a == b holds exactly when a differs from b, so this runs only on a real
    // change: stored false and new true gives true == true.
    if (!m_weightedScoreIndicator == newValue) {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY); 
      
      m_weightedScoreIndicator = newValue;
    }
  }
  
  public boolean getWeightedScoreIndicator() {
    return m_weightedScoreIndicator;
  }

  public boolean getFalsePositiveIndicator() {
    return m_falsePositiveIndicator;
  }
  
  public void setFalsePositiveIndicator(boolean newValue) {
    if (!m_falsePositiveIndicator == newValue) {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_falsePositiveIndicator = newValue;
    }
  }
    
  public String getWeight() {
    return m_weight.toString();
  }
  
  public float getWeightasFloat() {
    // Float.parseFloat throws NumberFormatException for text that is not a number, including the
    // empty weight held before loadDefaults stores "1.0".
    return Float.parseFloat(m_weight.toString());
  }
  
  public void setWeight(String newValue) {
    if ((m_weight == null) ||
        (newValue.equals(m_weight.toString())))
      return;
    
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY); 
    
    // The equality test uses the untrimmed argument while the stored value is trimmed, so with
    // "2.0" stored, a call with " 2.0 " still marks a validated step dirty and stores "2.0" again.
    m_weight = new StringBuffer(newValue.trim());
  }

  protected void refreshOld() throws Exception {
    loadOld();
  }

  protected void refreshNew() throws Exception {
    loadNew();
  }

  protected void loadOld() throws Exception {
    // Defaults come first so the mining loader can overwrite them with the saved settings; the
    // listener is then registered in loaded-wizard mode.
    loadDefaults();
    getparentWizardState().getMiningLoader().buildTargetValue(this);
    setDataUsageListener(false);
  }
  
  public boolean postValidate(Vector _returnVector) throws Exception {
      
    return true;
  }
  
  public boolean preload() throws Exception {
    return true;
  }

  protected void loadNew() throws Exception {
    loadDefaults();
    // In new-wizard mode the listener reverts a validated step to DIRTY rather than INCONSISTENT.
    setDataUsageListener(true);
  }
  
  protected void loadDefaults() {
    Vector targetValues = getTargetValues();
    // With no extracted values the previous selection stays; the setters below still compare
    // values and may mark a validated step dirty.
    if (!targetValues.isEmpty()) { 
      setSelectedTargetValue((String)targetValues.get(0));
    }

    setWeightedScoreIndicator(false);
    setFalsePositiveIndicator(false);
    setWeight("1.0");
  }
    
  public void validate(Vector _returnVector) throws Exception {
    // An apply loads no target values, since the apply data need not hold the target.
    if (getTargetValuesDataSource() != null)
      validateTargetValue(_returnVector);
    // Adds nothing, so the outcome rests on the target value check and on any errors the caller's
    // vector already held.
    validateCostMatrix(_returnVector);
    
    if (!ValidationUtil.validationsContainsErrors(_returnVector))
        setState(StepStateType.VALIDATED);
    
  }
  
  private Vector validateCostMatrix() throws Exception {
    Vector _returnVector = new Vector();

    validateCostMatrix(_returnVector);
    
    return _returnVector;
  }
  
  private void validateCostMatrix(Vector _returnVector) throws Exception {
   
  }
  
  private void validateTargetValue(Vector _returnVector) throws Exception {
    String targetvalue = getSelectedTargetValue();
    
    if (!isTargetValueNameValid(targetvalue)) {
      String[] args = { targetvalue };
      _returnVector.add(new StateValidation(TargetValueStateError.TARGET_VALUE_NOT_IN_DATA, args));
    }
  }
  
  /**
   * Sets the target values for this state.
   * @param new_targetValues The target values.
   */
  public void setTargetValues(TargetValueDataSource new_targetValues) {
    m_targetValues = new_targetValues;
  }

  public TargetValueDataSource getTargetValuesDataSource() {
    return m_targetValues;
  }
  /**
   * Sets the target cost matrix for this state.
   * @param new_costMatrix The target cost matrix.
   */
  public void setTargetValueCostMatrix(TargetValueCostMatrixDataSource new_costMatrix) {
    m_targetValueCostMatrix = new_costMatrix;
  }
  
  public TargetValueCostMatrixDataSource getTargetValueCostMatrixDataSource() {
    return m_targetValueCostMatrix;
  }
  /**
   * Returns a vector containing target values for the target attribute
   */
  public Vector getTargetValues() {
    // In this class the assignment is a no-op; going through the getter lets a subclass that
    // rebuilds the source do so here.
    m_targetValues = getTargetValuesDataSource();  
    return m_targetValues.getAttributes(TargetValueDataSource.TARGET_VALUE); 
  }
  
  /**
   * To validate the target value name is in the defined in the target values or not
   * @param value target value name
   * @return true if the value is in the target values
   */
  public boolean isTargetValueNameValid(String value) {
    boolean isValid = false;

    Iterator valuesIterator = getTargetValues().iterator();
    
    // A case-sensitive scan using String.equals that stops at the first match; an empty list gives
    // false.
    while (!isValid && valuesIterator.hasNext()) {
      if (value.equals((String)valuesIterator.next()))
        isValid = true;
    }

    return isValid;
  }  
   
  /**
   * Downgrades only a VALIDATED step when cells of the target values data source are invalidated:
   * to DIRTY in a new wizard, to INCONSISTENT in a loaded one; other states are left as they are.
   */
  private class CheckForDataSourceChanges extends TwoDModelAdapter {
    
    private boolean m_newWizard;
    public CheckForDataSourceChanges(boolean newWizard) {
      m_newWizard = newWizard;
    }
    
    public void invalidateCells(TwoDModelEvent event) {
      if (m_newWizard) {
        if (getState() == StepStateType.VALIDATED)
          setState(StepStateType.DIRTY);
      }
      else {
        if (getState() == StepStateType.VALIDATED)
          setState(StepStateType.INCONSISTENT);
      }
    }
  }
}
