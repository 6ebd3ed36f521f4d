// Stand-in for the UI toolkit's table event: the cell (column, row) an edit is about and its value.
package oracle.bali.ewt.table;

import java.util.EventObject;

public class TableEvent extends EventObject
{
  private int    m_column;
  private int    m_row;
  private Object m_value;

  public TableEvent(Object source, int column, int row, Object value)
  {
    super(source);
    m_column = column;
    m_row = row;
    m_value = value;
  }

  public int getColumn()
  {
    return m_column;
  }

  public int getRow()
  {
    return m_row;
  }

  public Object getValue()
  {
    return m_value;
  }
}
