package oracle.dmt.dm4j.browser.viewer.table.db;

import java.util.Collections;
import java.util.Iterator;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

/**
 * An object of a database schema (table, column, constraint), named within its catalog and
 * schema.
 */
public abstract class SchemaObject
{
  private String m_name;
  private String m_schema;
  private String m_catalog;

  protected SchemaObject()
  {
  }

  protected SchemaObject(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getSchema()
  {
    return m_schema;
  }

  public void setSchema(String schema)
  {
    m_schema = schema;
  }

  public String getCatalog()
  {
    return m_catalog;
  }

  public void setCatalog(String catalog)
  {
    m_catalog = catalog;
  }

  /**
   * The kind of object, such as TABLE.
   */
  public abstract String getType();

  /**
   * The objects this one holds; none unless a subclass says otherwise.
   */
  public Iterator getChildren()
  {
    return Collections.EMPTY_LIST.iterator();
  }

  /**
   * The statements that create this object; none unless a subclass says otherwise.
   */
  public String[] generateSQL()
  {
    return new String[0];
  }

  /**
   * Two objects match only when name, schema and catalog all match, each compared with
   * ModelUtil.areEqual.
   */
  protected boolean equalsImpl(SchemaObject other)
  {
    return ModelUtil.areEqual(m_name, other.m_name) &&
      ModelUtil.areEqual(m_schema, other.m_schema) &&
      ModelUtil.areEqual(m_catalog, other.m_catalog);
  }

  /**
   * Only the name is hashed, so objects that equalsImpl treats as equal always share a hash code.
   * A null name hashes to 0.
   */
  public int hashCode()
  {
    return (m_name == null) ? 0 : m_name.hashCode();
  }

  /**
   * The name qualified by its schema, for example SCOTT.EMP.
   */
  public String toString()
  {
    // The catalog never appears here. String.valueOf turns a null name into the text null instead
    // of throwing.
    return ModelUtil.hasLength(m_schema) ? m_schema + "." + m_name : String.valueOf(m_name);
  }
}
