package oracle.dmt.dm4j.wizard.state.transformsteps;

import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Finish step of the text transformation wizard. Its name step is an ODMrTextNameState, so a
 * package name conflicts with the output when it equals the name of the explain or the mapping
 * table.
 */
public class ODMrTextFinishState extends FinishState
{
  public ODMrTextFinishState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
  }

  protected boolean doesNameConflictWithViewNameState(String name)
  {
    ODMrTextNameState nameState =
      (ODMrTextNameState)getparentWizardState().getStep(StepType.NAME_STEP);
    // The match is exact and case sensitive. A package name that differs only in case is not a
    // conflict here.
    return nameState.getOutputExplainTable().equals(name) ||
           nameState.getOutputMappingTable().equals(name);
  }
}
