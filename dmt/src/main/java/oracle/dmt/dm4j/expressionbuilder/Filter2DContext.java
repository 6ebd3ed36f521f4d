package oracle.dmt.dm4j.expressionbuilder;

/**
 *  Expression builder context for editing the WHERE condition of a filter.
 */
public class Filter2DContext extends AbstractExpressionBuilderContext
{
  private String m_condition = null;

  /**
   * Creates a Filter2DContext.
   *
   * @param schemaName Name of schema that owns the filtered object
   * @param tableName Name of the filtered object
   * @param condition Initial filter condition
   */
  public Filter2DContext(String schemaName, String tableName, String condition)
  {
    // The schema and table names go into fields of the parent context. Only the condition is kept
    // here.
    m_schemaName = schemaName;
    m_tableName = tableName;
    m_condition = condition;
  }

  /**
   * Returns the condition given to the constructor, which may be null. No other code in this class
   * sets it.
   */
  public String getExpression()
  {
    return m_condition;
  }
}
