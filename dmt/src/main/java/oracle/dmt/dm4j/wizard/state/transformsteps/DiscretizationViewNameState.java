package oracle.dmt.dm4j.wizard.state.transformsteps;

import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Name step of the binning wizards (discretize, outlier treatment): the name and comment of the
 * view with the binned data, and of the view over the sampled input of an activity step.
 */
public class DiscretizationViewNameState extends ViewNameState
{
  public DiscretizationViewNameState(WizardState parent, String name, StepType type)
  {
    // All behaviour comes from ViewNameState; this type only gives the binning wizards their own
    // step class.
    super(parent, name, type);
  }
}
