package oracle.dmt.dm4j.wizard.state.transformsteps;

/**
 * One computed field of the compute field wizard: the name of the new column and the SQL
 * expression that computes it.
 */
public class ComputeFieldEntry
{
  private String m_name;
  private String m_value;

  /**
   * Both values are stored as given, with no check for null or empty names or expressions.
   */
  public ComputeFieldEntry(String name, String value)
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
