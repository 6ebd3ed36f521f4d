package oracle.dmt.dm4j.expressionbuilder;

/**
 *  Usage context of the Expression Builder dialog: the source object
 *  whose columns the expression refers to and the expression to edit.
 */
public abstract class AbstractExpressionBuilderContext
{
  /**
   * Set by subclasses; both names go inside double quotes in the dialog's check queries.
   */
  protected String m_schemaName = null;
  protected String m_tableName = null;

  public String getSchemaName()
  {
    return m_schemaName;
  }

  public String getTableName()
  {
    return m_tableName;
  }

  /**
   * The initial text of the expression editor.
   */
  public abstract String getExpression();
}
