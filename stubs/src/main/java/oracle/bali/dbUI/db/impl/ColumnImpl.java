// Stand-in for the UI toolkit's plain column object: a column described by the values it was made with.
package oracle.bali.dbUI.db.impl;

import java.util.Locale;

import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.Table;

public class ColumnImpl implements Column
{
  private String  m_name;
  private String  m_label;
  private Class   m_dataType;
  private boolean m_nullAllowed;
  private Object  m_defaultValue;
  private Table   m_table;

  public ColumnImpl(String name, String label, Class dataType, boolean nullAllowed,
                    Object defaultValue, Table table)
  {
    m_name = name;
    m_label = (label == null) ? name : label;
    m_dataType = dataType;
    m_nullAllowed = nullAllowed;
    m_defaultValue = defaultValue;
    m_table = table;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDisplayName(Locale locale)
  {
    return m_label;
  }

  public Class getDataType()
  {
    return m_dataType;
  }

  public boolean isNullAllowed()
  {
    return m_nullAllowed;
  }

  public Object getDefaultValue()
  {
    return m_defaultValue;
  }

  public Table getTable()
  {
    return m_table;
  }

  public String toString()
  {
    return m_name;
  }
}
