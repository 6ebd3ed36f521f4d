package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Numeric settings step of the binning wizards (discretize, outlier treatment, missing values).
 * The bins themselves live in the numeric model of the data usage step, which the settings panel
 * edits; this state knows whether they were changed since the step was validated, and keeps the
 * definition of the view that applies them, which its subclasses build when the step is left.
 */
public class DiscretizationSettingsState extends WizardStepState
{
  /** The view definition from " AS SELECT" on, set by a subclass when the step is left. */
  protected StringBuffer m_viewDefinition = null;

  public DiscretizationSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    loadDefaults();
  }

  public void load() throws Exception
  {
    loadDefaults();
  }

  public void refresh() throws Exception
  {
    loadDefaults();
  }

  /**
   * Sets the settings to their defaults; nothing to set here.
   */
  protected void loadDefaults()
  {
  }

  public void validate(Vector validations) throws Exception
  {
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * A change of the bins makes a validated step DIRTY, so it is validated again.
   */
  public void invalidate()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }

  /**
   * Gives back the definition only while the step is VALIDATED; otherwise it is dropped, so a
   * stale view cannot be used after later edits.
   */
  public StringBuffer getViewDefinition()
  {
    if (m_viewDefinition != null && getState() != StepStateType.VALIDATED)
    {
      m_viewDefinition.setLength(0);
      m_viewDefinition = null;
    }
    return m_viewDefinition;
  }
}
