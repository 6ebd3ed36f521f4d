package oracle.dmt.dm4j.browser.viewer.table.db;

import java.util.ArrayList;
import java.util.List;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

/**
 * A foreign key: its columns, paired by position with the columns of the key it references,
 * and what a delete of the referenced row does (0 nothing, 1 cascade, 2 set null).
 */
public class FKConstraint extends Constraint
{
  public static final int ON_DELETE_NO_ACTION = 0;
  public static final int ON_DELETE_CASCADE = 1;
  public static final int ON_DELETE_SET_NULL = 2;

  private List m_columns = new ArrayList();
  private PKConstraint m_reference;
  /**
   * A new key uses no action on delete until setOnDelete is called.
   */
  private int m_onDelete = ON_DELETE_NO_ACTION;

  public FKConstraint()
  {
  }

  public FKConstraint(String catalog, String schema, String tableName, String constraintName)
  {
    super(catalog, schema, tableName, constraintName);
  }

  public int getConstraintType()
  {
    return 1;
  }

  public List getColumns()
  {
    // A copy is returned, so changing it leaves the key unchanged; use addColumn and removeColumn.
    return new ArrayList(m_columns);
  }

  /**
   * Adds a column of the key; a column already in the key is not added again.
   */
  public void addColumn(String name)
  {
    // A repeated name is skipped, so the list holds each column once and later positions do not
    // shift.
    if (!m_columns.contains(name))
      m_columns.add(name);
  }

  public void removeColumn(String name)
  {
    m_columns.remove(name);
  }

  /**
   * The key this one references.
   */
  public PKConstraint getReference()
  {
    return m_reference;
  }

  public void setReference(PKConstraint reference)
  {
    m_reference = reference;
  }

  public int getOnDelete()
  {
    return m_onDelete;
  }

  public void setOnDelete(int onDelete)
  {
    m_onDelete = onDelete;
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof FKConstraint) ? equalsImpl((FKConstraint)obj) : false;
  }

  protected boolean equalsImpl(FKConstraint fk)
  {
    return super.equalsImpl(fk) &&
      ModelUtil.areEqual(m_columns, fk.m_columns) &&
      ModelUtil.areEqual(m_reference, fk.m_reference) &&
      m_onDelete == fk.m_onDelete;
  }
}
