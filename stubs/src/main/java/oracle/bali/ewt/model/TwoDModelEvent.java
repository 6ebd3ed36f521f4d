// Stand-in for the UI toolkit's two-dimensional model event: which kind of change happened, where, and how many rows or columns.
package oracle.bali.ewt.model;

import java.util.EventObject;

public class TwoDModelEvent extends EventObject
{
  public static final int CELLS_CHANGED   = 0;
  public static final int ROWS_ADDED      = 1;
  public static final int ROWS_REMOVED    = 2;
  public static final int COLUMNS_ADDED   = 3;
  public static final int COLUMNS_REMOVED = 4;

  private int m_type;
  private int m_column;
  private int m_row;
  private int m_count;

  public TwoDModelEvent(Object source, int type, int column, int row, int count)
  {
    super(source);
    m_type = type;
    m_column = column;
    m_row = row;
    m_count = count;
  }

  public int getType()
  {
    return m_type;
  }

  /**
   * The changed column, the first added or removed column, or -1 for all columns.
   */
  public int getColumn()
  {
    return m_column;
  }

  /**
   * The changed row, the first added or removed row, or -1 for all rows.
   */
  public int getRow()
  {
    return m_row;
  }

  public int getCount()
  {
    return m_count;
  }
}
