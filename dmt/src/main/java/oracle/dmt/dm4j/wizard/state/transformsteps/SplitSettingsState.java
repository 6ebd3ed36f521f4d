package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SplitSettingsStateError;

/**
 * Settings step of the split wizards: the percentages of the cases that go to the build and to
 * the test output, and whether the cases are shuffled before they are split. The percentages are
 * kept as text, the way the directors paste them into the SQL. When launched from the activity
 * guide every setting is written through to the options of the split step.
 */
public class SplitSettingsState extends WizardStepState
{
  /**
   * The defaults 60 and 40 add up to 100, so a fresh step passes validate.
   */
  private String m_buildTablePercentage = "60";
  private String m_testTablePercentage = "40";
  private boolean m_randomizeBeforeSplit = true;

  private SplitStepOptions m_options = null;

  public SplitSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    BrowserContext context = parent.getBrowserContext();
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getOptions() instanceof SplitStepOptions)
    {
      m_options = (SplitStepOptions)context.getOptions();
      // A null option keeps the default text for that percentage.
      if (m_options.getBuildTablePercentage() != null)
        m_buildTablePercentage = m_options.getBuildTablePercentage().toString();
      if (m_options.getTestTablePercentage() != null)
        m_testTablePercentage = m_options.getTestTablePercentage().toString();
      m_randomizeBeforeSplit = m_options.isRandomizeBeforeSplit();
    }
  }

  public void load() throws Exception
  {
  }

  public void refresh() throws Exception
  {
  }

  /**
   * Each percentage must be a whole number from 1 to 99, and together they must make 100.
   */
  public void validate(Vector validations) throws Exception
  {
    // Unparsable text becomes -1 and fails the range check, e.g. " 70 " parses as 70 after trim,
    // while "70.5" fails.
    int build = parsePercentage(m_buildTablePercentage);
    int test = parsePercentage(m_testTablePercentage);
    if (build <= 0 || build >= 100)
      validations.add(new StateValidation(SplitSettingsStateError.SPLIT_BUILD_INVALID_PERCENTAGE));
    // A build value of zero or less skips the sum check, so non-numeric build text reports only
    // the build error. By contrast 70 and 40 report only the test error.
    if (test <= 0 || test >= 100 || (build > 0 && build + test != 100))
      validations.add(new StateValidation(SplitSettingsStateError.SPLIT_TEST_INVALID_PERCENTAGE));

    // The step state follows the whole vector, so errors added before this call also leave it
    // DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  private static int parsePercentage(String text)
  {
    try
    {
      return Integer.parseInt(text.trim());
    }
    catch (Exception e)
    {
      // -1 marks any parse failure, including null text.
      return -1;
    }
  }

  /**
   * @return the data step of the wizard, which knows the number of cases
   */
  public CaseCountDataState getDataState()
  {
    return (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
  }

  public String getBuildTablePercentage()
  {
    return m_buildTablePercentage;
  }

  public void setBuildTablePercentage(String percentage)
  {
    // Null is ignored, so this setter can never make the percentage null.
    if (percentage != null && !percentage.equals(m_buildTablePercentage))
    {
      changed();
      m_buildTablePercentage = percentage;
      // Only whole numbers of zero or more reach the options. Text such as "abc" or "-5" stays
      // only in the field and is reported by validate, while the options keep their previous
      // value.
      if (m_options != null && parsePercentage(percentage) >= 0)
        m_options.setBuildTablePercentage(new Integer(parsePercentage(percentage)));
    }
  }

  public String getTestTablePercentage()
  {
    return m_testTablePercentage;
  }

  public void setTestTablePercentage(String percentage)
  {
    if (percentage != null && !percentage.equals(m_testTablePercentage))
    {
      changed();
      m_testTablePercentage = percentage;
      if (m_options != null && parsePercentage(percentage) >= 0)
        m_options.setTestTablePercentage(new Integer(parsePercentage(percentage)));
    }
  }

  public boolean getRandomizeBeforeSplit()
  {
    return m_randomizeBeforeSplit;
  }

  public void setRandomizeBeforeSplit(boolean randomize)
  {
    if (randomize != m_randomizeBeforeSplit)
    {
      changed();
      m_randomizeBeforeSplit = randomize;
      if (m_options != null)
        m_options.setRandomizeBeforeSplit(randomize);
    }
  }

  private void changed()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
