package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

/**
 * Options of the test metric step of a regression activity; the regression test metrics are
 * always all computed, so there is nothing to choose.
 */
public class RegressionTestMetricStepOptions extends TestMetricStepOptions
{
  public RegressionTestMetricStepOptions()
  {
    super();
  }

  /**
   * Both methods are empty: there is no state to set and nothing can be invalid.
   */
  public void init(ActivityType at)
  {
  }

  public void validate(Vector validations) throws Exception
  {
  }
}
