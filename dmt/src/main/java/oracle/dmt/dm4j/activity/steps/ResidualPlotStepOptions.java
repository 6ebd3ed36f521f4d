/*
 * Options object with nothing to configure: init and validate do nothing, so this step's options
 * never add validation errors.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

/**
 * Options for the residual plot activity step
 *
 */
public class ResidualPlotStepOptions extends AbstractStepOptions
{
  public ResidualPlotStepOptions()
  {
  }

  public void init(ActivityType activityType)
  {
  }

  public void validate(Vector uuValidations) throws Exception
  {
  }
}
