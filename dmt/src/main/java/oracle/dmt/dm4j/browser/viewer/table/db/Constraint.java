package oracle.dmt.dm4j.browser.viewer.table.db;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

/**
 * A constraint of a table, named within the table's catalog and schema. Its kind is told by
 * getConstraintType: 0 primary key, 1 foreign key, 2 unique key.
 */
public abstract class Constraint extends SchemaObject
{
  private String m_tableName;

  public Constraint()
  {
  }

  /**
   * @param catalog the catalog of the table
   * @param schema the schema of the table
   * @param tableName the table name
   * @param constraintName the constraint name
   */
  public Constraint(String catalog, String schema, String tableName, String constraintName)
  {
    super(constraintName);
    setCatalog(catalog);
    setSchema(schema);
    m_tableName = tableName;
  }

  /**
   * Subclasses return 0, 1 or 2 as listed above; FKConstraint returns 1.
   */
  public abstract int getConstraintType();

  public String getType()
  {
    return "CONSTRAINT";
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public void setTableName(String tableName)
  {
    m_tableName = tableName;
  }

  protected boolean equalsImpl(Constraint constraint)
  {
    // Subclasses build on this and add their own fields. The type test keeps apart a primary key
    // and a foreign key with the same name and table.
    return super.equalsImpl(constraint) &&
      getConstraintType() == constraint.getConstraintType() &&
      ModelUtil.areEqual(m_tableName, constraint.m_tableName);
  }
}
