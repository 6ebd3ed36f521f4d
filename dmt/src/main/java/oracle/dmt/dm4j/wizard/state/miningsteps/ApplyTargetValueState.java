package oracle.dmt.dm4j.wizard.state.miningsteps;

import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/*****************************************************************************************************
 * The ApplyTargetValueState is the target value state used when applying a model.
 ****************************************************************************************************/
public class ApplyTargetValueState extends TargetValueState
{

  /**
   * Constructor ApplyTargetValueState
   * @param wizardState The parent wizard state.
   * @param description The description of the state.
   * @param type The type of the state.
   */
  public ApplyTargetValueState(WizardState wizardState,String description, 
                                 StepType type)
  {
    super(wizardState, description, type);
  }


  /**
   * Loads the state and the cost matrix from the existing model settings.
   * @throws Exception Thrown if any exception occurs.
   */
  protected void loadOld()
  throws Exception
  {
    // The superclass load runs first, and the cost matrix is built on the state it produced. The
    // loader must be a ClassificationModelApplyLoader, or the cast throws ClassCastException.
    super.loadOld();
    ((ClassificationModelApplyLoader)this.getparentWizardState().getMiningLoader()).buildCostMatrix(this);     
  }
}
