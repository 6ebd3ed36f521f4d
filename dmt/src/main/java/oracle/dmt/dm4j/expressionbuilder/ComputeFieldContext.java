package oracle.dmt.dm4j.expressionbuilder;

/**
 *  Expression builder context for defining a computed field: its name,
 *  its expression and the names of the fields already defined.
 */
public class ComputeFieldContext extends AbstractExpressionBuilderContext
{
  private String m_attributeName = null;
  private String m_expression = null;
  private String[] m_definedFieldNames = null;

  /**
   * Creates a ComputeFieldContext.
   *
   * @param schemaName Name of schema that owns the source object of the expression
   * @param tableName Name of source object of the expression
   * @param attributeName Initial name of the computed field
   * @param expression Initial expression of the computed field
   * @param definedFieldNames Names of the computed fields already defined
   */
  public ComputeFieldContext(String schemaName, String tableName,
                             String attributeName, String expression,
                             String[] definedFieldNames)
  {
    m_schemaName = schemaName;
    m_tableName = tableName;
    // Also the name the dialog lets an edited field keep.
    m_attributeName = attributeName;
    m_expression = expression;
    // A null array becomes empty so the uniqueness loop in the dialog needs no null check.
    m_definedFieldNames = (definedFieldNames == null) ? new String[0] : definedFieldNames;
  }

  public String getAttributeName()
  {
    return m_attributeName;
  }

  public String getExpression()
  {
    return m_expression;
  }

  public String[] getDefinedFieldNames()
  {
    // Returns the stored array itself, not a copy.
    return m_definedFieldNames;
  }
}
