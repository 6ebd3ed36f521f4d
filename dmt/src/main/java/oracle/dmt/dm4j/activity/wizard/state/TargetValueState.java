package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;

/**
 * State of the target value step of the activity wizards: the values of the target with their
 * counts (read by an earlier step), whether the target is treated as binary with one positive
 * value, and whether scoring is weighted by a cost matrix.
 */
public class TargetValueState extends WizardStepState
{
  private TargetValueDataSource m_targetValues = null;
  private String m_selectedTargetValue = null;
  private boolean m_binaryClassIndicator = true;
  private boolean m_weightedScoreIndicator = false;

  public TargetValueState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  /**
   * New target values drop a selection that is not among them and make the step inconsistent
   * when it was loaded.
   */
  public void setTargetValues(TargetValueDataSource targetValues)
  {
    m_targetValues = targetValues;
    if (m_selectedTargetValue != null && !getTargetValues().contains(m_selectedTargetValue))
    {
      m_selectedTargetValue = null;
    }
    if (getState() != StepStateType.UNLOADED)
    {
      setState(StepStateType.INCONSISTENT);
    }
  }

  public TargetValueDataSource getTargetValuesDataSource()
  {
    return m_targetValues;
  }

  /**
   * The target values, as strings.
   */
  public Vector getTargetValues()
  {
    Vector values = new Vector();
    if (m_targetValues != null)
    {
      Vector attributes = m_targetValues.getAttributes(TargetValueDataSource.TARGET_VALUE);
      if (attributes != null)
      {
        for (int i = 0; i < attributes.size(); i++)
        {
          values.add(String.valueOf(attributes.get(i)));
        }
      }
    }
    return values;
  }

  public String getSelectedTargetValue()
  {
    return m_selectedTargetValue;
  }

  public void setSelectedTargetValue(String value)
  {
    if (value == null ? m_selectedTargetValue != null : !value.equals(m_selectedTargetValue))
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_selectedTargetValue = value;
    }
  }

  public boolean getBinaryClassIndicator()
  {
    return m_binaryClassIndicator;
  }

  public void setBinaryClassIndicator(boolean binary)
  {
    if (binary != m_binaryClassIndicator)
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_binaryClassIndicator = binary;
    }
  }

  public boolean getWeightedScoreIndicator()
  {
    return m_weightedScoreIndicator;
  }

  public void setWeightedScoreIndicator(boolean weighted)
  {
    if (weighted != m_weightedScoreIndicator)
    {
      if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_weightedScoreIndicator = weighted;
    }
  }

  /**
   * Without a selection, the least frequent target value is the positive one.
   */
  public void load() throws Exception
  {
    if (m_selectedTargetValue == null && m_targetValues != null)
    {
      m_selectedTargetValue = m_targetValues.getLowestCardinalityAttribute();
    }
    setState(StepStateType.LOADED);
  }

  /**
   * A binary target needs its positive value.
   */
  public void validate(Vector validations) throws Exception
  {
    if (m_binaryClassIndicator &&
        (m_selectedTargetValue == null || m_selectedTargetValue.length() == 0))
    {
      validations.add(new StateValidation(TargetStateError.TARGET_EMPTY));
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }
}
