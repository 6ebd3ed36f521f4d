package oracle.dmt.dm4j.wizard.state.transformsteps;

import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data step of the outlier treatment wizard; the data usage step reads its attribute list like
 * that of the binning wizards.
 */
public class OutlierDataState extends DiscretizeDataState
{
  /**
   * Behaves exactly like the discretize data step; the outlier data usage step casts the data step
   * to DiscretizeDataState.
   */
  public OutlierDataState(WizardState wState, String stepDisplayName, StepType stepType)
  {
    super(wState, stepDisplayName, stepType);
  }
}
