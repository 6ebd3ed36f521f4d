// Stand-in for the UI toolkit's plain data descriptor: a column description holding the values it was made with.
package oracle.bali.dbUI.db.impl;

import java.util.Locale;

import oracle.bali.dbUI.db.DataDescriptor;

public class DataDescriptorImpl implements DataDescriptor
{
  private Class   m_dataType;
  private String  m_name;
  private String  m_displayName;
  private boolean m_nullAllowed;
  private Object  m_defaultValue;

  public DataDescriptorImpl(Class dataType, String name, String displayName, boolean nullAllowed,
                            Object defaultValue)
  {
    m_dataType = dataType;
    m_name = name;
    m_displayName = (displayName == null) ? name : displayName;
    m_nullAllowed = nullAllowed;
    m_defaultValue = defaultValue;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDisplayName(Locale locale)
  {
    return m_displayName;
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
}
