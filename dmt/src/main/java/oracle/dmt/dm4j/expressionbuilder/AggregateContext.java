package oracle.dmt.dm4j.expressionbuilder;

/**
 *  Expression builder context for editing the group by and having
 *  expressions of an aggregate query.
 */
public class AggregateContext extends AbstractExpressionBuilderContext
{
  //aggregate context specific
  private String m_selectClause;
  private String m_groupByExpression = null;
  private String m_havingExpression = null;
  /**
   * Selects which of the two stored expressions the dialog replaces with the edited text when it
   * builds the check query.
   */
  private boolean m_isGroupBy = true;

  /**
   * Creates an AggregateContext.
   *
   * @param schemaName Name of schema that owns the source object of the expression
   * @param tableName Name of source object of the expression
   * @param selectClause Content of SELECT clause of aggregate expression query. Is used to validate the having/group by expression      
   * @param groupByExpression Initial group by expression
   * @param havingExpression Initial having expression
   * @param isGroupBy true if the group by expression is the one being edited
   */
  public AggregateContext(String schemaName, String tableName, 
                          String selectClause, 
                          String groupByExpression, String havingExpression, boolean isGroupBy)
  {
    m_schemaName = schemaName;
    m_tableName = tableName;
    m_selectClause = selectClause;
    m_groupByExpression = groupByExpression;
    m_havingExpression = havingExpression;
    m_isGroupBy = isGroupBy;
  }

  public String getSelectClause()
  {
    return m_selectClause;
  }

  public String getGroupByExpression()
  {
    return m_groupByExpression;
  }
  
  public String getHavingExpression()
  {
    return m_havingExpression;
  }
  
  public boolean isGroupBy()
  {
    return m_isGroupBy;
  }
  
  /**
   * Returns the group by expression if isGroupBy() is true, else the having expression.
   */
  public String getExpression()
  {
    return m_isGroupBy ? m_groupByExpression : m_havingExpression;
  }
}
