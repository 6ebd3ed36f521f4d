// Stand-in for the UI toolkit's column wrapper: a column as a results table shows it (its column and header label).
package oracle.bali.dbUI.columnPropertyEditor;

import java.util.Locale;

import oracle.bali.dbUI.db.Column;

public class ColumnWrapper
{
  private Column m_column;
  private String m_label;

  public ColumnWrapper(Column column)
  {
    m_column = column;
    m_label = (column == null) ? "" : column.getDisplayName(Locale.getDefault());
  }

  public static ColumnWrapper[] getColumnWrappers(Column[] columns)
  {
    if (columns == null)
      return new ColumnWrapper[0];
    ColumnWrapper[] wrappers = new ColumnWrapper[columns.length];
    for (int i = 0; i < columns.length; i++)
      wrappers[i] = new ColumnWrapper(columns[i]);
    return wrappers;
  }

  public Column getColumn()
  {
    return m_column;
  }

  public String getLabel()
  {
    return m_label;
  }

  public void setLabel(String label)
  {
    m_label = label;
  }
}
