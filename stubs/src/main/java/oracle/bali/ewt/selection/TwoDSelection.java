// Stand-in for the UI toolkit's two-dimensional selection: the selected rows and columns of a grid.
package oracle.bali.ewt.selection;

public class TwoDSelection
{
  private OneDSelection m_rows;
  private OneDSelection m_columns;

  /**
   * Selects one whole row (rowSelection true) or one whole column; a negative index selects
   * nothing.
   */
  public TwoDSelection(int index, boolean rowSelection)
  {
    m_rows = rowSelection ? new OneDSelection(index) : new OneDSelection();
    m_columns = rowSelection ? new OneDSelection() : new OneDSelection(index);
  }

  public TwoDSelection(OneDSelection rows, OneDSelection columns)
  {
    m_rows = (rows == null) ? new OneDSelection() : rows;
    m_columns = (columns == null) ? new OneDSelection() : columns;
  }

  public OneDSelection getRowSelection()
  {
    return m_rows;
  }

  public OneDSelection getColumnSelection()
  {
    return m_columns;
  }

  /**
   * The one selected row, or -1 when no row or several rows are selected.
   */
  public int getSingleRow()
  {
    return m_rows.getSingleItem();
  }

  public boolean isEmpty()
  {
    return m_rows.getSelectedItemCount() == 0 && m_columns.getSelectedItemCount() == 0;
  }

  public boolean equals(Object other)
  {
    return (other instanceof TwoDSelection) &&
           m_rows.equals(((TwoDSelection)other).m_rows) &&
           m_columns.equals(((TwoDSelection)other).m_columns);
  }

  public int hashCode()
  {
    return m_rows.hashCode() * 31 + m_columns.hashCode();
  }
}
