/*
 * Holds the sampling settings of an activity and checks them. init sets defaults from the activity
 * type and the sample size preference, and then re-applies the stored case count so the size never
 * exceeds it. setCaseCount is the one place where the number of cases and the percentage are kept
 * in step, and only in by-number-of-cases mode. validate appends StateValidation entries for the
 * seed and for whichever size mode is active, and restoreSettings copies every field as it is.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

/**
 * Sampling options: random or stratified sampling (stratified for classification, keeping the
 * target distribution, optionally equal per target value), the sample size as a number of cases
 * or a percentage of the case count, the random seed and whether the sample is a table or a
 * view.
 */
public class SampleStepOptions extends AbstractStepOptions
{
  private ActivityType activityType;
  private int caseCount;
  /**
   * The field initialisers give usable defaults before init runs; init resets the same values.
   */
  private boolean randomSampling = true;
  /**
   * A Boolean, tested as Boolean.FALSE.equals, so null counts as sampling by number of cases.
   */
  private Boolean sampleByNumberOfCases = Boolean.TRUE;
  private Long sampleNumOfCases;
  private Double samplePercentage;
  private Integer randomSeed = new Integer(12345);
  private boolean createTable = true;
  private boolean equalDistribution = false;

  public SampleStepOptions()
  {
    super();
  }

  /**
   * Fields are copied by restoreSettings, so the case count arrives without the clamping that
   * setCaseCount does.
   */
  public SampleStepOptions(SampleStepOptions other)
  {
    super();
    restoreSettings(other);
  }

  /**
   * Classification activities sample stratified by the target, others at random; the size is
   * the sample size preference, limited to the case count when that is known.
   */
  public void init(ActivityType at)
  {
    activityType = at;
    // Classification activities get stratified sampling, every other activity type random
    // sampling.
    randomSampling = !ActivityType.isClassificationActivity(at);
    sampleByNumberOfCases = Boolean.TRUE;
    sampleNumOfCases = new Long(UserPreferences.getInstance().getSampleSize());
    // Cleared here; setCaseCount on the next line fills it in when the case count is already
    // known.
    samplePercentage = null;
    randomSeed = new Integer(12345);
    createTable = true;
    equalDistribution = false;
    // Re-applies the stored count to clamp the preferred size, for example a preference of 2000
    // with 1500 cases gives 1500 cases and 100.0 percent.
    setCaseCount(caseCount);
  }

  public void restoreSettings(SampleStepOptions other)
  {
    activityType = other.getActivityType();
    // Set directly, not through setCaseCount, so the copied size and percentage stay exactly as
    // they were in other.
    caseCount = other.getCaseCount();
    randomSampling = other.isRandomSampling();
    sampleByNumberOfCases = other.isSampleByNumberOfCases();
    sampleNumOfCases = other.getSampleNumOfCases();
    samplePercentage = other.getSamplePercentage();
    randomSeed = other.getRandomSeed();
    createTable = other.isCreateTable();
    equalDistribution = other.isEqualDistribution();
  }

  public void validate(Vector validations) throws Exception
  {
    // The seed must be a positive integer: 0 and negative values fail, 1 passes.
    if (randomSeed == null)
    {
      validations.add(required("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED"));
    }
    else if (randomSeed.intValue() <= 0)
    {
      String msg = ResourceUtilities.getstateExceptionMessage("POSITIVE_INTEGER");
      String[] params = { ResourceUtilities.getUILabel("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED") };
      validations.add(new StateValidation(SampleSettingsStateError.POSITIVE_INTEGER, msg, params));
    }
    // Only the active mode is checked; a percentage must be above 0 and at most 100, so 0 fails
    // and 100 passes.
    if (Boolean.FALSE.equals(sampleByNumberOfCases))
    {
      if (samplePercentage == null)
        validations.add(required("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
      else if (samplePercentage.doubleValue() <= 0 || samplePercentage.doubleValue() > 100)
        validations.add(range("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES", "0", "100"));
    }
    else
    {
      // With an unknown case count of 0 only positivity is checked; with 1000 cases, 1500 fails
      // and 1000 passes.
      if (sampleNumOfCases == null)
        validations.add(required("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
      else if (sampleNumOfCases.longValue() <= 0 ||
               (caseCount > 0 && sampleNumOfCases.longValue() > caseCount))
        validations.add(range("SAMPLE_SETTINGS_NUMBER_OF_CASES", "1", String.valueOf(caseCount)));
    }
  }

  private StateValidation required(String labelKey) throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    String[] params = { ResourceUtilities.getUILabel(labelKey) };
    return new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, msg, params);
  }

  private StateValidation range(String labelKey, String low, String high) throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
    String[] params = { ResourceUtilities.getUILabel(labelKey), low, high };
    return new StateValidation(SampleSettingsStateError.RANGE_VALIDATION, msg, params);
  }

  public void setActivityType(ActivityType at)
  {
    activityType = at;
  }

  public ActivityType getActivityType()
  {
    return activityType;
  }

  /**
   * Once the case count is known, a sample size above it is cut to it and the percentage
   * follows the number of cases.
   */
  public void setCaseCount(int caseCount)
  {
    this.caseCount = caseCount;
    // Acts only when the count is known and the mode is by number of cases; in percentage mode the
    // percentage is left alone.
    if (caseCount > 0 && sampleNumOfCases != null && !Boolean.FALSE.equals(sampleByNumberOfCases))
    {
      if (sampleNumOfCases.longValue() > caseCount)
      {
        sampleNumOfCases = new Long(caseCount);
      }
      // The percentage follows the number of cases, for example 250 of 1000 cases gives 25.0.
      samplePercentage = new Double(sampleNumOfCases.doubleValue() / caseCount * 100.0);
    }
  }

  public int getCaseCount()
  {
    return caseCount;
  }

  public void setRandomSampling(boolean random)
  {
    randomSampling = random;
  }

  public boolean isRandomSampling()
  {
    return randomSampling;
  }

  public void setSampleByNumberOfCases(Boolean byNumber)
  {
    sampleByNumberOfCases = byNumber;
  }

  public Boolean isSampleByNumberOfCases()
  {
    return sampleByNumberOfCases;
  }

  public void setSampleNumOfCases(Long numOfCases)
  {
    // Does not recompute the percentage; only setCaseCount does.
    sampleNumOfCases = numOfCases;
  }

  public Long getSampleNumOfCases()
  {
    return sampleNumOfCases;
  }

  public void setSamplePercentage(Double percentage)
  {
    samplePercentage = percentage;
  }

  public Double getSamplePercentage()
  {
    return samplePercentage;
  }

  public void setRandomSeed(Integer seed)
  {
    randomSeed = seed;
  }

  public Integer getRandomSeed()
  {
    return randomSeed;
  }

  public void setCreateTable(boolean createTable)
  {
    this.createTable = createTable;
  }

  public boolean isCreateTable()
  {
    return createTable;
  }

  public void setEqualDistribution(boolean equal)
  {
    equalDistribution = equal;
  }

  public boolean isEqualDistribution()
  {
    return equalDistribution;
  }
}
