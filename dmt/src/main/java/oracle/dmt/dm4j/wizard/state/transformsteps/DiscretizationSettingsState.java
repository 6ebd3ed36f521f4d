package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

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

  /** Bin count and tail percent entered in the binning dialogs, for the selected columns. */
  private int m_currentNumberOfBins = DiscretizeDataSource.DEFAULT_BIN_NUMBER;
  private double m_currentTailPercent = DiscretizeDataSource.DEFAULT_TAIL_PERCENT;
  /** Custom bins of one column: quantile (true) or equal width (false). */
  private boolean m_qtileBinning = false;
  /** Whether the bounds of a custom binned column must be computed again. */
  private boolean m_recalculate = true;

  public DiscretizationSettingsState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    // This runs from the constructor, so an override in a subclass runs before that subclass's own
    // field initializers have run.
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

  /**
   * The step becomes VALIDATED only when the vector holds no errors, including any the caller
   * added before this call.
   */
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
    // Only a VALIDATED step moves to DIRTY; any other state is left as it is.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }

  public void validateState()
  {
    // This sets VALIDATED without checking the bin count or the tail percent.
    setState(StepStateType.VALIDATED);
  }

  /**
   * A bin count from 2 to 1000 is accepted.
   */
  public void validateBinNumberValue(Vector validations) throws Exception
  {
    // For example, 1 and 1001 are rejected, while 2 and 1000 pass.
    if (m_currentNumberOfBins < 2 || m_currentNumberOfBins > 1000)
      validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
  }

  /**
   * A tail percent from 0 up to, not including, 50 is accepted.
   */
  public void validateTailPercentValue(Vector validations) throws Exception
  {
    // For example, 49.9 passes and 50.0 is rejected.
    if (m_currentTailPercent < 0.0d || m_currentTailPercent >= 50.0d)
      validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_TAIL_PERCENTAGE));
  }

  public int getCurrentNumberOfBins()
  {
    return m_currentNumberOfBins;
  }

  public void setCurrentNumberOfBins(int numberOfBins)
  {
    // Setting the same value again keeps a VALIDATED step validated.
    if (numberOfBins != m_currentNumberOfBins)
    {
      invalidate();
      m_currentNumberOfBins = numberOfBins;
    }
  }

  public double getCurrentTailPercent()
  {
    return m_currentTailPercent;
  }

  public void setCurrentTailPercent(double tailPercent)
  {
    // The comparison is exact, so only a value that differs in any bit invalidates the step.
    if (tailPercent != m_currentTailPercent)
    {
      invalidate();
      m_currentTailPercent = tailPercent;
    }
  }

  public boolean isQtileBinning()
  {
    return m_qtileBinning;
  }

  /**
   * Switching the binning kind does not invalidate the step.
   */
  public void setQtileBinning()
  {
    m_qtileBinning = true;
  }

  public void setEqualWidthBinning()
  {
    m_qtileBinning = false;
  }

  public boolean isRecalculate()
  {
    return m_recalculate;
  }

  public void setRecalculate(boolean recalculate)
  {
    m_recalculate = recalculate;
  }

  /**
   * Gives back the definition only while the step is VALIDATED; otherwise it is dropped, so a
   * stale view cannot be used after later edits.
   */
  public StringBuffer getViewDefinition()
  {
    if (m_viewDefinition != null && getState() != StepStateType.VALIDATED)
    {
      // The buffer is emptied in place, so any holder of the same object also sees it empty.
      m_viewDefinition.setLength(0);
      m_viewDefinition = null;
    }
    return m_viewDefinition;
  }
}
