/*
 * Data selection step for testing a model: after validation it synchronizes the wizard with the
 * chosen data and, on success, asks every later page to resynchronize, since their view of the
 * data may have changed.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class ModelTestDataState extends DataState {
  public ModelTestDataState(WizardState wizardState,
                            String name,
                            StepType type
                            ) {
      super(wizardState, name, type);
  }

  public boolean postValidate(Vector errorsVector)
    throws Exception {
    boolean valid = true;

    try {

      WizardState ws = getparentWizardState();
      // A failed synchronization marks the step dirty; an exception goes to the wizard's abort
      // handling instead of propagating, and the returned flag keeps its last assigned value.
      valid = ws.synchronize(errorsVector,this);

      if (valid) {
        //Notify later wizard steps their ds perspectives may have changed
        int currentStep = this.getparentWizardState().getWizard().getCurrentPageIndex();
        for (int j = currentStep+1; j < this.getparentWizardState().getWizard().getPageCount(); j++) {
          DM4JPage page = (DM4JPage)getparentWizardState().getWizard().getPageAt(j);
          page.resynch();
        }
      }

      if (!valid) {
        setState(StepStateType.DIRTY);
      }
    }
    catch (Exception e) {
      getparentWizardState().doAbortCancel(e);
    }

    return valid;
  }

  public void validate(Vector vector)   throws Exception {
    super.validate(vector);
    // The state changes only when the superclass added nothing; otherwise it is left as it was.
    if (vector.isEmpty()) {    
      if (! (ValidationUtil.validationsContainsErrors(vector)) ) {
        setState(StepStateType.VALIDATED);
      }
      else {
        setState(StepStateType.DIRTY);
      }
    } 
   
  }  
  
  protected void loadOld() throws Exception {
    super.loadOld();
  }
  
  /**
   * Counts active attributes, target attributes included.
   */
  public int getIncludedAttributeCount()
  {
    return m_ldsDataSource.getActiveAttributeCountIncludingTargets();
  }
} // end class ModelTestDataState
