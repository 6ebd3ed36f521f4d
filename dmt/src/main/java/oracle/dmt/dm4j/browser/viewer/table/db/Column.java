/*
 * Holds one table column's metadata as plain mutable properties. Equality compares the inherited
 * name, schema and catalog, then each field here through ModelUtil.areEqual, with the not-null
 * flag compared directly.
 */
package oracle.dmt.dm4j.browser.viewer.table.db;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

/**
 * A column of a table: its data type with precision and scale, whether it allows nulls, and its
 * comment.
 */
public class Column extends SchemaObject
{
  private String m_tableName;
  private String m_dataTypeString;
  /**
   * Boxed Long so that a precision or scale that was never set stays null rather than zero.
   */
  private Long m_precision;
  private Long m_scale;
  /**
   * A column allows nulls until setNotNull(true) is called.
   */
  private boolean m_notNull = false;
  private String m_comment;

  public Column()
  {
  }

  public Column(String name)
  {
    super(name);
  }

  public String getType()
  {
    return "COLUMN";
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public void setTableName(String tableName)
  {
    m_tableName = tableName;
  }

  public String getDataTypeString()
  {
    return m_dataTypeString;
  }

  public void setDataTypeString(String dataType)
  {
    m_dataTypeString = dataType;
  }

  public Long getPrecision()
  {
    return m_precision;
  }

  public void setPrecision(Long precision)
  {
    m_precision = precision;
  }

  public Long getScale()
  {
    return m_scale;
  }

  public void setScale(Long scale)
  {
    m_scale = scale;
  }

  public boolean isNotNull()
  {
    return m_notNull;
  }

  public void setNotNull(boolean notNull)
  {
    m_notNull = notNull;
  }

  public String getComment()
  {
    return m_comment;
  }

  public void setComment(String comment)
  {
    m_comment = comment;
  }

  public boolean equals(Object obj)
  {
    // A null or non-Column argument is never equal. Equal columns share a name, so the name-only
    // hashCode from SchemaObject stays consistent with this.
    return (obj instanceof Column) ? equalsImpl((Column)obj) : false;
  }

  protected boolean equalsImpl(Column column)
  {
    return super.equalsImpl(column) &&
      ModelUtil.areEqual(m_tableName, column.m_tableName) &&
      ModelUtil.areEqual(m_dataTypeString, column.m_dataTypeString) &&
      ModelUtil.areEqual(m_precision, column.m_precision) &&
      ModelUtil.areEqual(m_scale, column.m_scale) &&
      m_notNull == column.m_notNull &&
      ModelUtil.areEqual(m_comment, column.m_comment);
  }

  public String toString()
  {
    // Gives the bare name without the schema prefix that SchemaObject adds, and the text "null"
    // when no name is set.
    return String.valueOf(getName());
  }
}
