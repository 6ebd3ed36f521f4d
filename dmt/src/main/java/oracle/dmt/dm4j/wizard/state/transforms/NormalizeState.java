package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Iterator;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.NormalizeDirector;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Model the state for the Normalize wizard. The same wizard either normalizes numeric columns
 * (scale, z-score) or applies a numeric transformation (log, exponent, square root) to them.
 */
public class NormalizeState extends TransformWizardState
{
  /**
   * True when the wizard offers the normalization schemes, false for the numeric transformation
   * schemes.
   */
  private boolean m_normalize = true;

  /**
   * Constructor for the normalization schemes.
   *
   * @param browserContext Specifies the data mining task UI invoked it from.
   */
  public NormalizeState(BrowserContext browserContext, Connection connPar)
  {
    // Delegates with true, so this constructor always gives the normalization schemes.
    this(browserContext, connPar, true);
  }

  /**
   * @param normalize true for the normalization schemes, false for the numeric transformations
   */
  public NormalizeState(BrowserContext browserContext, Connection connPar, boolean normalize)
  {
    super(browserContext, connPar);
    // Assigned before the director is built, so the flag already holds its final value when the
    // director receives this state.
    m_normalize = normalize;
    m_director = new NormalizeDirector(this);
  }

  public boolean isNormalized()
  {
    return m_normalize;
  }

  /**
   * A change of the data step makes the settings and name steps inconsistent; any change makes a
   * later finish step inconsistent.
   */
  protected void invalidateFurtherSteps(StepType step) throws Exception
  {
    // Assumes getStepKeys lists the steps in wizard order, so only steps after the changed one are
    // marked; UNLOADED steps are left alone.
    boolean subsequent = false;
    Iterator iter = getStepKeys().iterator();
    while (iter.hasNext())
    {
      StepType key = (StepType) iter.next();
      WizardStepState s = getStep(key);
      if (key == step)
      {
        subsequent = true;
      }
      else if (subsequent && s.getState() != StepStateType.UNLOADED)
      {
        // The UNLOADED test guards both checks at once here, with the same effect as testing it
        // per key.
        if (StepType.DATA_STEP == step &&
            (StepType.SETTING_STEP == key || StepType.NAME_STEP == key))
        {
          setStepState(s, StepStateType.INCONSISTENT);
        }
        if (StepType.FINISH_STEP == key)
        {
          setStepState(s, StepStateType.INCONSISTENT);
        }
      }
    }
  }
}
