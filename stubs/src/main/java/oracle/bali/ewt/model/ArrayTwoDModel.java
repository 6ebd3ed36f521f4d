// Stand-in for the UI toolkit's array-backed two-dimensional model: a grid of cells addressed by (column, row) that grows and shrinks by rows and columns and tells its listeners.
package oracle.bali.ewt.model;

import java.util.Vector;

public class ArrayTwoDModel implements TwoDModel
{
  // one Object[] per row, each as long as m_columnCount
  private Vector m_rows = new Vector();
  private int    m_columnCount;
  private Vector m_listeners = new Vector();

  public ArrayTwoDModel()
  {
    this(0, 0);
  }

  public ArrayTwoDModel(int columns, int rows)
  {
    m_columnCount = Math.max(0, columns);
    for (int i = 0; i < rows; i++)
      m_rows.addElement(new Object[m_columnCount]);
  }

  public synchronized int getColumnCount()
  {
    return m_columnCount;
  }

  public synchronized int getRowCount()
  {
    return m_rows.size();
  }

  /**
   * The cell's value; null for a row outside the model, as the row -1 of an empty selection.
   */
  public synchronized Object getData(int column, int row)
  {
    if (row < 0 || row >= m_rows.size())
      return null;
    return ((Object[])m_rows.elementAt(row))[column];
  }

  public void setData(int column, int row, Object data)
  {
    synchronized (this)
    {
      ((Object[])m_rows.elementAt(row))[column] = data;
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.CELLS_CHANGED, column, row, 1));
  }

  public void addRows(int index, int count)
  {
    if (count <= 0)
      return;
    synchronized (this)
    {
      for (int i = 0; i < count; i++)
        m_rows.insertElementAt(new Object[m_columnCount], index);
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.ROWS_ADDED, -1, index, count));
  }

  public void removeRows(int index, int count)
  {
    if (count <= 0)
      return;
    synchronized (this)
    {
      for (int i = 0; i < count; i++)
        m_rows.removeElementAt(index);
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.ROWS_REMOVED, -1, index, count));
  }

  public void addColumns(int index, int count)
  {
    if (count <= 0)
      return;
    synchronized (this)
    {
      if (index < 0 || index > m_columnCount)
        throw new ArrayIndexOutOfBoundsException(index);
      for (int r = 0; r < m_rows.size(); r++)
      {
        Object[] old = (Object[])m_rows.elementAt(r);
        Object[] row = new Object[m_columnCount + count];
        System.arraycopy(old, 0, row, 0, index);
        System.arraycopy(old, index, row, index + count, m_columnCount - index);
        m_rows.setElementAt(row, r);
      }
      m_columnCount += count;
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.COLUMNS_ADDED, index, -1, count));
  }

  public void removeColumns(int index, int count)
  {
    if (count <= 0)
      return;
    synchronized (this)
    {
      if (index < 0 || index + count > m_columnCount)
        throw new ArrayIndexOutOfBoundsException(index + count);
      for (int r = 0; r < m_rows.size(); r++)
      {
        Object[] old = (Object[])m_rows.elementAt(r);
        Object[] row = new Object[m_columnCount - count];
        System.arraycopy(old, 0, row, 0, index);
        System.arraycopy(old, index + count, row, index, m_columnCount - index - count);
        m_rows.setElementAt(row, r);
      }
      m_columnCount -= count;
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.COLUMNS_REMOVED, index, -1, count));
  }

  public void addModelListener(TwoDModelListener listener)
  {
    if (listener != null && !m_listeners.contains(listener))
      m_listeners.addElement(listener);
  }

  public void removeModelListener(TwoDModelListener listener)
  {
    m_listeners.removeElement(listener);
  }

  /**
   * Hands the event to every listener: cell changes to invalidateCells, the rest to
   * structureChanged.
   */
  protected void fireModelEvent(TwoDModelEvent event)
  {
    Object[] listeners = m_listeners.toArray();
    for (int i = 0; i < listeners.length; i++)
    {
      TwoDModelListener l = (TwoDModelListener)listeners[i];
      if (event.getType() == TwoDModelEvent.CELLS_CHANGED)
        l.invalidateCells(event);
      else
        l.structureChanged(event);
    }
  }

  /**
   * The row storage, for subclasses that reorder or regroup whole rows.
   */
  protected Vector getRowVector()
  {
    return m_rows;
  }
}
