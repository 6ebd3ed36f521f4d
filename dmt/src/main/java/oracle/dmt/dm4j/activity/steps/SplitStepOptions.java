/*
 * Holds the settings of a data split step: the activity type, the case count, whether to create a
 * table, the build and test percentages, and the randomize and stratified flags.
 * init(ActivityType) fills in defaults from the case count already stored and from the activity
 * type. The copy constructor and restoreSettings copy another instance's values. validate checks
 * each percentage and adds a StateValidation to the caller's list for every value that is missing
 * or outside 1 to 99.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SplitSettingsStateError;

public class SplitStepOptions extends AbstractStepOptions
{
  private int caseCount;
  private ActivityType at;
  private boolean createTable = true;
  /**
   * These field defaults match the 60/40 split that init(ActivityType) picks for 10000 cases or
   * fewer, and they hold until init is called.
   */
  private Integer buildTablePercentage = new Integer(60);
  private Integer testTablePercentage = new Integer(40);
  private boolean randomizeBeforeSplit = true;
  private boolean stratifiedSplit = false;
  
  public SplitStepOptions()
  {
  }
  
  /**
   * Copies every setting through the private init, so no overridden setters run. The Integer
   * percentages end up shared with the source, which causes no harm because Integer is immutable.
   */
  public SplitStepOptions(SplitStepOptions options)
  {
    super();
    this.init(
      options.getActivityType(),
      options.getCaseCount(),
      options.isCreateTable(),
      options.getBuildTablePercentage(),
      options.getTestTablePercentage(),
      options.isRandomizeBeforeSplit(),
      options.isStratifiedSplit());
  }
  
  /**
   * Resets every setting to a default: table creation and randomization are switched on, and
   * stratified split is on only for the four classification types listed. The ratio depends on the
   * case count already stored, so setCaseCount must be called before this.
   */
  public void init(ActivityType at)
  {
    // stratified split only for classification algorithms
    boolean flag = at == ActivityType.NAIVE_BAYES ||
      at == ActivityType.DECISION_TREE ||
      at == ActivityType.ADAPTIVE_NAIVE_BAYES ||
      at == ActivityType.SVM_CLASSIFICATION;
    // Only strictly more than 10000 cases gives 50/50. For example, 20000 cases yields build 50
    // and test 50, while exactly 10000 stays at build 60 and test 40.
    if (this.caseCount > 10000)
    {
      init(at, this.caseCount, true, new Integer("50"), new Integer("50"), true, flag);
    }
    else
    {
      init(at, this.caseCount, true, new Integer("60"), new Integer("40"), true, flag);
    }
  }
  
  private void init(ActivityType at, int caseCount, boolean createTable, Integer buildTablePercentage, Integer testTablePercentage, boolean randomizeBeforeSplit, boolean stratifiedSplit)
  {
    this.at = at;
    this.caseCount = caseCount;
    this.createTable = createTable;
    this.buildTablePercentage = buildTablePercentage;
    this.testTablePercentage = testTablePercentage;
    this.randomizeBeforeSplit = randomizeBeforeSplit;
    this.stratifiedSplit = stratifiedSplit;
  }
  
  /**
   * Unlike the copy constructor, this goes through the public setters, so any subclass overrides
   * of them take part.
   */
  public void restoreSettings(SplitStepOptions options)
  {
    setActivityType(options.getActivityType());
    setCaseCount(options.getCaseCount());
    setCreateTable(options.isCreateTable());
    setBuildTablePercentage(options.getBuildTablePercentage());
    setTestTablePercentage(options.getTestTablePercentage());
    setRandomizeBeforeSplit(options.isRandomizeBeforeSplit());
    setStratifiedSplit(options.isStratifiedSplit());
  }
  
  public void setActivityType(ActivityType at)
  {
    this.at = at;
  }
  
  public ActivityType getActivityType()
  {
    return this.at;
  }
  
  public void setStratifiedSplit(boolean stratifiedSplit)
  {
    this.stratifiedSplit = stratifiedSplit;
  }
  
  public boolean isStratifiedSplit()
  {
    return this.stratifiedSplit;
  }
  
  public void setCaseCount(int caseCount)
  {
    this.caseCount = caseCount;
  }
  
  public int getCaseCount()
  {
    return this.caseCount;
  }
  
  public void setCreateTable(boolean createTable)
  {
    this.createTable = createTable;
  }
  
  public boolean isCreateTable()
  {
    return this.createTable;
  }
  
  public void setBuildTablePercentage(Integer buildTablePercentage)
  {
    this.buildTablePercentage = buildTablePercentage;
  }
  
  public Integer getBuildTablePercentage()
  {
    return this.buildTablePercentage;
  }
  
  public void setTestTablePercentage(Integer testTablePercentage)
  {
    this.testTablePercentage = testTablePercentage;
  }
  
  public Integer getTestTablePercentage()
  {
    return this.testTablePercentage;
  }
  
  public void setRandomizeBeforeSplit(boolean randomizeBeforeSplit)
  {
    this.randomizeBeforeSplit = randomizeBeforeSplit;
  }
  
  public boolean isRandomizeBeforeSplit()
  {
    return this.randomizeBeforeSplit;
  }
  
  /**
   * Adds a StateValidation to violations for each problem and returns nothing, so an empty list
   * afterwards means the settings passed. Each percentage is checked against its own range
   * separately.
   */
  public void validate(Vector violations)
    throws Exception
  {
    // These locals shadow the fields; the fields themselves are read through this.
    int buildTablePercentage = 0;
    int testTablePercentage = 0;
    // A null percentage also makes the later intValue call throw, and the catch records that too,
    // so one null value produces two entries in violations.
    if (this.buildTablePercentage == null)
    {
      ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      violations.add(
        new StateValidation(
          SplitSettingsStateError.SPLIT_BUILD_INVALID_PERCENTAGE));
    }
    if (this.testTablePercentage == null)
    {
      ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      violations.add(
        new StateValidation(
          SplitSettingsStateError.SPLIT_BUILD_INVALID_PERCENTAGE));
    }
    try
    {
      buildTablePercentage = this.buildTablePercentage.intValue();
      // Bounds are exclusive: 0 and 100 are rejected, so an accepted value lies between 1 and 99.
      if ((buildTablePercentage <= 0) || (buildTablePercentage >= 100))
      {
        violations.add(
          new StateValidation(
            SplitSettingsStateError.SPLIT_BUILD_INVALID_PERCENTAGE));
      }
    }
    catch (Exception e)
    {
      // Reached when the field is null and intValue throws a NullPointerException.
      violations.add(
        new StateValidation(
          SplitSettingsStateError.SPLIT_BUILD_INVALID_PERCENTAGE));
    }
    try
    {
      testTablePercentage = this.testTablePercentage.intValue();
      // The test percentage uses the same 1 to 99 range but reports the test-specific error.
      if ((testTablePercentage <= 0) || (testTablePercentage >= 100))
      {
        violations.add(
          new StateValidation(
            SplitSettingsStateError.SPLIT_TEST_INVALID_PERCENTAGE));
      }
    }
    catch (Exception e)
    {
      violations.add(
        new StateValidation(
          SplitSettingsStateError.SPLIT_TEST_INVALID_PERCENTAGE));
    }
  }
}
