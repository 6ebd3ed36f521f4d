package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.ODMrTextStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Feature extraction settings of the text transformation wizard: how many terms each document
 * keeps, how many distinct features there are, which tokens become features, and the memory the
 * extraction may use.
 */
public class ODMrTextFeatureExtractionSettingsState extends WizardStepState
{
  /**
   * The settings are kept in step options: those of the activity step when launched from the
   * activity guide, so that the wizard edits them in place, otherwise options of its own with
   * their defaults.
   */
  protected ODMrTextStepOptions m_options;

  public ODMrTextFeatureExtractionSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    BrowserContext bc = parent.getBrowserContext();
    // Options are shared with the activity step only when launched from the activity guide with
    // text step options.
    if (bc != null && LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()) &&
        bc.getOptions() instanceof ODMrTextStepOptions)
    {
      m_options = (ODMrTextStepOptions)bc.getOptions();
    }
    else
    {
      m_options = new ODMrTextStepOptions();
      m_options.init(null);
    }
  }

  public void load() throws Exception
  {
  }

  public void refresh() throws Exception
  {
  }

  /**
   * Any change made on a VALIDATED step makes it DIRTY.
   */
  protected void changed()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }

  /**
   * Terms, distinct features and memory size must be given and positive.
   */
  public void validate(Vector validations) throws Exception
  {
    // The options add their errors to the vector before the state is decided. Errors placed there
    // earlier by the caller also count.
    m_options.validate(validations);
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  public Integer getMaximumTerms()
  {
    return m_options.getMaximumTerms();
  }

  public void setMaximumTerms(Integer value)
  {
    // Numeric setters always mark the step changed, even when the value is the same. A null value
    // is passed on to the options.
    changed();
    m_options.setMaximumTerms(value);
  }

  public Integer getMaximumDistinctFeatures()
  {
    return m_options.getMaximumDistinctFeatures();
  }

  public void setMaximumDistinctFeatures(Integer value)
  {
    changed();
    m_options.setMaximumDistinctFeatures(value);
  }

  public Integer getMemorySize()
  {
    return m_options.getMemorySize();
  }

  public void setMemorySize(Integer value)
  {
    changed();
    m_options.setMemorySize(value);
  }

  public boolean getUseThemesAsFeatures()
  {
    return m_options.getUseThemesAsFeatures();
  }

  public void setUseThemesAsFeatures(boolean use)
  {
    // Boolean setters mark a change only when the value really differs.
    if (use != m_options.getUseThemesAsFeatures())
    {
      changed();
      m_options.setUseThemesAsFeatures(use);
    }
  }

  public boolean getUseRegularTokensAsFeatures()
  {
    return m_options.getUseRegularTokensAsFeatures();
  }

  public void setUseRegularTokensAsFeatures(boolean use)
  {
    if (use != m_options.getUseRegularTokensAsFeatures())
    {
      changed();
      m_options.setUseRegularTokensAsFeatures(use);
    }
  }

  public boolean getUseStemmedTokensAsFeatures()
  {
    return m_options.getUseStemmedTokensAsFeatures();
  }

  public void setUseStemmedTokensAsFeatures(boolean use)
  {
    if (use != m_options.getUseStemmedTokensAsFeatures())
    {
      changed();
      m_options.setUseStemmedTokensAsFeatures(use);
    }
  }
}
