package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Second settings step of the aggregate wizard: the GROUP BY and HAVING clauses of the
 * aggregate query. The SELECT list is the one of the aggregations of the first settings step.
 */
public class AggregateTableSettingsState extends WizardStepState
{
  private String m_groupBy = "";
  private String m_having = "";

  public AggregateTableSettingsState(WizardState parent, String uniqueName, StepType type)
  {
    super(parent, uniqueName, type);
  }

  /**
   * The clauses are checked by the expression builder, where they are edited.
   */
  public void validate(Vector validations) throws Exception
  {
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

  public WizardStepState getDataState()
  {
    return getparentWizardState().getStep(StepType.DATA_STEP);
  }

  /**
   * @return the SELECT list of the aggregate query, "expression AS "name"" for each aggregation,
   * or NULL when there is none
   */
  public String getSelect()
  {
    // The step must be an AggregateSettingsState or the cast throws; a missing step gives the NULL
    // placeholder.
    AggregateSettingsState settings =
      (AggregateSettingsState)getparentWizardState().getStep(StepType.SETTING_STEP);
    AggregateSettingsEntry[] values = (settings == null) ? null : settings.getAttributes();
    if (values == null || values.length == 0)
      return "NULL AS \"NULL\"";

    StringBuffer select = new StringBuffer();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        select.append(", ");
      // For example, entries (TOTAL, SUM(X)) and (N, COUNT(*)) give: SUM(X) AS "TOTAL", COUNT(*)
      // AS "N".
      select.append(values[i].getValue()).append(" AS \"").append(values[i].getName()).append("\"");
    }
    return select.toString();
  }

  public String getGroupBy()
  {
    return m_groupBy;
  }

  public void setGroupBy(String groupBy)
  {
    // Null is stored as an empty string, so the getter never returns null.
    String value = (groupBy == null) ? "" : groupBy;
    if (!value.equals(m_groupBy))
    {
      // Only a real change demotes the step; setting the same text keeps a VALIDATED state.
      changed();
      m_groupBy = value;
    }
  }

  public String getHaving()
  {
    return m_having;
  }

  public void setHaving(String having)
  {
    String value = (having == null) ? "" : having;
    if (!value.equals(m_having))
    {
      changed();
      m_having = value;
    }
  }

  private void changed()
  {
    // Other states, such as UNLOADED, are left as they are.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
