/*
 * Holds the aggregations of the settings step as an array of AggregateSettingsEntry and checks
 * them in validate. validate adds its errors to the caller's vector, then marks the step VALIDATED
 * or DIRTY depending on whether that vector holds any error. load and refresh do nothing, and
 * getDataState fetches the data step from the parent wizard state.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.HashSet;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.AggregateSettingsStateError;

/**
 * Settings step of the aggregate wizard: the aggregations, each an output column name and the
 * aggregate expression that computes it.
 */
public class AggregateSettingsState extends WizardStepState
{
  /**
   * Starts as an empty array, and setAttributes turns null into an empty array, so getAttributes
   * never returns null.
   */
  private AggregateSettingsEntry[] m_attributes = new AggregateSettingsEntry[0];

  public AggregateSettingsState(WizardState parent, String uniqueName, StepType type)
  {
    super(parent, uniqueName, type);
  }

  /**
   * There must be at least one aggregation, and no two may have the same name.
   */
  public void validate(Vector validations) throws Exception
  {
    if (m_attributes == null || m_attributes.length == 0)
    {
      validations.add(new StateValidation(AggregateSettingsStateError.AGGREGATE_NO_ENTRY));
    }
    else
    {
      HashSet names = new HashSet();
      for (int i = 0; i < m_attributes.length; i++)
      {
        // HashSet.add returns false for a name already seen, and names match exactly; for A, B, A
        // the error reports A once, because the loop stops at the first duplicate.
        if (!names.add(m_attributes[i].getName()))
        {
          validations.add(new StateValidation(AggregateSettingsStateError.FUNCTION_NAME_DUPLICATE,
                                              new Object[] { m_attributes[i].getName() }));
          break;
        }
      }
    }

    // This checks the whole vector, so errors added before this call also leave the step DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  public void refresh() throws Exception
  {
  }

  public void load() throws Exception
  {
  }

  /**
   * The array is stored as given.
   */
  public void setAttributes(AggregateSettingsEntry[] attributes)
  {
    m_attributes = (attributes == null) ? new AggregateSettingsEntry[0] : attributes;
  }

  public AggregateSettingsEntry[] getAttributes()
  {
    return m_attributes;
  }

  public WizardStepState getDataState()
  {
    return getparentWizardState().getStep(StepType.DATA_STEP);
  }
}
