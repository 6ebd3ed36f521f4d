/*
 * Step options that carry no settings: init and validate do nothing, so validation never adds a
 * violation.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;

public class TestMetricStepOptions extends AbstractStepOptions {
  public TestMetricStepOptions() {
  }

  public void init(ActivityType at) {
  }

  public void validate(Vector violations)
    throws Exception {
  }
}
