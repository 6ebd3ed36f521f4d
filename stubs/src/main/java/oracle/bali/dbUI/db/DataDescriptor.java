// Stand-in for the UI toolkit's data descriptor: describes one column of a data model (name, label, Java type, nullability, default).
package oracle.bali.dbUI.db;

import java.util.Locale;

public interface DataDescriptor
{
  public String getName();

  public String getDisplayName(Locale locale);

  public Class getDataType();

  public boolean isNullAllowed();

  public Object getDefaultValue();
}
