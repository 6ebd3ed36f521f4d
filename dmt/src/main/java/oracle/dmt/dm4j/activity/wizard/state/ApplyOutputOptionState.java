/*
 * Holds a wizard step's choice among three prediction output modes and the count used by the top-N
 * mode: most probable, specific predictions and top N. Turning a mode on clears the other two
 * flags, and turning specific or top N off falls back to most probable. Each setter leaves the
 * step untouched when the value does not change; otherwise it demotes a VALIDATED step to DIRTY
 * before storing the value. validate runs the checks for the selected mode, with subclasses
 * supplying the specific-prediction checks, and then sets the step state from the resulting list.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public abstract class ApplyOutputOptionState extends WizardStepState {
  
  protected static final Integer MAXIMUM_RANKED_PREDICTIONS = new Integer(1000000);

  protected boolean m_specificPredictions = false;
  protected boolean m_topNPredictions = false;

  /**
   * Null means no count has been entered; validateTopNPredictions reports that as a required-field
   * error when top N is selected.
   */
  protected Integer m_numberOfTopNPredictions;
  /**
   * Starts true with the other two flags false, so a new step begins in most-probable mode.
   */
  protected boolean m_mostProbable = true;
  protected static final int MAXIMUM_STRING_TARGET_VALUE_LENGTH = 64;

 
  public ApplyOutputOptionState(WizardState wizardState, String name, StepType type) {
    super( wizardState, name, type );
  
  }
  
  public void setMostProbable(boolean mostProbable) {
    // The early return means setting the current value again does not dirty a step that is already
    // validated.
    if(m_mostProbable == mostProbable)
        return;

    // A changed choice invalidates an earlier validation, so the step must pass validate again to
    // regain VALIDATED.
    if(this.getState() == StepStateType.VALIDATED) {
      this.setState(StepStateType.DIRTY);
    }

    m_mostProbable = mostProbable;

    // if this is true, turn off the others
    if(mostProbable) {
         m_specificPredictions = false;
        m_topNPredictions = false;
    } else {
      // if user is trying to turn off mostProbable, turn on specificPredictions
       m_specificPredictions = true;
    }
  }
  
  public boolean isMostProbable() {
    return m_mostProbable;
  }

  public void setSpecificPredictions(boolean specificPredictions) {
    // Same pattern as setMostProbable: no change returns early, and a real change dirties a
    // validated step.
    if(m_specificPredictions == specificPredictions)
      return;

    if(this.getState() == StepStateType.VALIDATED) {
      this.setState(StepStateType.DIRTY);
    }

    m_specificPredictions = specificPredictions;

    // if this is true, then turn off the others
    if(specificPredictions) {
        m_mostProbable = false;
        m_topNPredictions = false;
    } else { // if specificPredictions are turned off, turn mostProbable on
        m_mostProbable = true;
    }
  }
  
  public boolean isSpecificPredictions() {
      return m_specificPredictions;
  }

  public void setTopNPredictions(boolean topNPredictions) {
    // Same early-return and dirtying rules as the other two mode setters.
    if(m_topNPredictions == topNPredictions)
      return;

    if(this.getState() == StepStateType.VALIDATED) {
      this.setState(StepStateType.DIRTY);
    }

    m_topNPredictions = topNPredictions;

    // if this is true, then turn off the others
    if(topNPredictions) {
      m_mostProbable = false;
      m_specificPredictions = false;
    } else { // if topNPredictions are turned off, turn mostProbable on
      m_mostProbable = true;
    }
  }
  
  public boolean isTopNPredictions() {
      return m_topNPredictions;
  }


  /**
   * A value counts as unchanged only when both old and new are non-null and equal; if either is
   * null, the step is dirtied and the value stored, even when both are null.
   */
  public void setNumberOfTopNPredictions(Integer numberOfTopNPredictions) {
    // check if this is really new
    if((m_numberOfTopNPredictions == null) || (numberOfTopNPredictions == null)) {
    } else if(m_numberOfTopNPredictions.compareTo(numberOfTopNPredictions) == 0) {
      return;
    }

    if(this.getState() == StepStateType.VALIDATED) {
      this.setState(StepStateType.DIRTY);
    }

    m_numberOfTopNPredictions = numberOfTopNPredictions;
  }
  
  public Integer getNumberOfTopNPredictions() {
    return m_numberOfTopNPredictions;
  }

  public Vector getListOfSpecificPredictionValues() {
  return null;
  }

 public String getTargetAttributeDataType() {
 return null;
 }

	
  /**
   * Has nothing to prepare and always reports success.
   */
  public boolean preload() throws Exception {
    // do nothing
    return true;
  }

 /**
  * Sets the most-probable flag and a default top-N count of 1; the specific and top-N flags are
  * left as they are.
  */
 public void load() throws Exception {
    m_mostProbable = true;
	m_numberOfTopNPredictions = new Integer(1);
  }

  protected void validateTopNPredictions(Vector validationList) throws Exception {
    Integer defaultCNValue = new Integer(0);

    // Only presence is checked here; the count is not tested against any range.
    if(m_numberOfTopNPredictions == null) {
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String[] args = {ResourceUtilities.getUILabel("APPLY_OPTION_BOTN_VALUE")};
      StateValidation sv =
        new StateValidation(ApplyOutputOptionError.TOP_N_EMPTY, message, args);
      validationList.add(sv);
    }
  }
  
  protected abstract void validateSpecificPredictions(Vector validationList) throws Exception;
  
  /**
   * Top N is tested before specific predictions, so at most one mode's checks run; most probable
   * adds no checks.
   */
  private void validateOptions(Vector validationList) throws Exception {
    if(isTopNPredictions()) {
      validateTopNPredictions(validationList);
    } else if(isSpecificPredictions()) {
      validateSpecificPredictions(validationList);
    }
  }

  // validates the selected option and marks the step validated or dirty
  public void validate(Vector validationList) throws Exception {
    validateOptions(validationList);

    // The state follows whatever the list holds after the mode checks: VALIDATED when
    // ValidationUtil finds no errors in it, otherwise DIRTY.
    if(!ValidationUtil.validationsContainsErrors(validationList))
      this.setState(StepStateType.VALIDATED);
    else
      this.setState(StepStateType.DIRTY);
  }

  /**
   * Performs no further checks after validation and always returns true.
   */
  public boolean postValidate(Vector vector) throws Exception {
    return true;
  }
          
}
