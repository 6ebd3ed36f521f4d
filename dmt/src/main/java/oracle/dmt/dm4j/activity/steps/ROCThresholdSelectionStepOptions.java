package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

/**
 * Settings of the ROC threshold selection of a test metric step: the test metrics whose ROC
 * result is shown and the probability threshold chosen on it.
 */
public class ROCThresholdSelectionStepOptions extends AbstractStepOptions
{
  private ActivityType activityType;
  /**
   * init leaves this unchanged, so the test metrics chosen before a re-init are kept.
   */
  private String testMetricsName;
  /**
   * Null means no threshold has been chosen.
   */
  private Double thresholdValue;

  public ROCThresholdSelectionStepOptions()
  {
    super();
  }

  public ROCThresholdSelectionStepOptions(ROCThresholdSelectionStepOptions other)
  {
    super();
    restoreSettings(other);
  }

  public void init(ActivityType at)
  {
    activityType = at;
    // A re-init drops the chosen threshold, and validate then has nothing to check.
    thresholdValue = null;
  }

  public void restoreSettings(ROCThresholdSelectionStepOptions other)
  {
    setActivityType(other.getActivityType());
    setTestMetricsName(other.getTestMetricsName());
    setThresholdValue(other.getThresholdValue());
  }

  /**
   * A chosen threshold is a probability, so it lies in 0..1.
   */
  public void validate(Vector validations) throws Exception
  {
    // Both bounds are inclusive: 0 and 1 pass, while -0.1 and 1.5 each add one RANGE_VALIDATION.
    if (thresholdValue != null &&
        (thresholdValue.doubleValue() < 0 || thresholdValue.doubleValue() > 1))
    {
      String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
      String[] params = { ResourceUtilities.getUILabel("ROC_THRESHOLD"), "0", "1" };
      validations.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION, msg, params));
    }
  }

  public void setActivityType(ActivityType at)
  {
    activityType = at;
  }

  public ActivityType getActivityType()
  {
    return activityType;
  }

  public void setTestMetricsName(String name)
  {
    testMetricsName = name;
  }

  public String getTestMetricsName()
  {
    return testMetricsName;
  }

  public void setThresholdValue(Double value)
  {
    thresholdValue = value;
  }

  public Double getThresholdValue()
  {
    return thresholdValue;
  }
}
