// Stand-in for the UI toolkit's column object: a table column's name, label, Java type, nullability and default.
package oracle.bali.dbUI.db;

import java.util.Locale;

public interface Column
{
  public String getName();

  public String getDisplayName(Locale locale);

  public Class getDataType();

  public boolean isNullAllowed();

  public Object getDefaultValue();

  public Table getTable();
}
