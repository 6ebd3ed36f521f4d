package oracle.dmt.dm4j.wizard.state.transformsteps;

/**
 * One aggregation of the aggregate wizard: the name of the output column and the aggregate
 * expression that computes it.
 */
public class AggregateSettingsEntry
{
  private String m_name;
  private String m_value;

  /**
   * Values are kept unchecked; a null name or expression later appears as the text null in
   * getSelect.
   */
  public AggregateSettingsEntry(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * @return the expression
   */
  public String getValue()
  {
    return m_value;
  }
}
