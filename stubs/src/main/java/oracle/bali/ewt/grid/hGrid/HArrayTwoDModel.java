// Stand-in for the UI toolkit's hierarchical array model: rows arranged as a tree (root, child and sibling rows with depths) of which only the rows under expanded parents are shown; the tree column's cells are HDataObjects.
package oracle.bali.ewt.grid.hGrid;

import java.util.Vector;

import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;

public class HArrayTwoDModel extends ArrayTwoDModel
{
  // one Node per expanded-model row, in the same order as the rows
  private Vector m_nodes = new Vector();
  // expanded-model indexes of the shown rows, rebuilt when null
  private int[]  m_visible;

  /**
   * An empty model of the given number of columns; the capacity is only a hint.
   */
  public HArrayTwoDModel(int columns, int initialCapacity)
  {
    super(columns, 0);
    m_nodes.ensureCapacity(Math.max(0, initialCapacity));
  }

  //------------------------------------------------------------ building the tree

  /**
   * Inserts root rows at the expanded-model index; returns that index.
   */
  public int addRootRows(int index, int count)
  {
    _insert(index, count, 0);
    return index;
  }

  /**
   * Inserts rows as the first children of the row at parent; returns the index of the first.
   */
  public int addChildrenRows(int parent, int count)
  {
    int depth = _node(parent).m_depth + 1;
    _insert(parent + 1, count, depth);
    return parent + 1;
  }

  /**
   * Inserts rows at the depth of the row at index, after it and all rows below it; returns the
   * index of the first inserted row.
   */
  public int addSiblingRows(int index, int count)
  {
    int depth = _node(index).m_depth;
    int at = _subtreeEnd(index);
    _insert(at, count, depth);
    return at;
  }

  /**
   * Inserts rows of the given depth at the expanded-model index (below the row at parent).
   */
  public int addRowsAtDepth(int index, int count, int depth, int parent)
  {
    _insert(index, count, Math.max(0, depth));
    return index;
  }

  public void addRows(int index, int count)
  {
    _insert(index, count, 0);
  }

  public void removeRows(int index, int count)
  {
    synchronized (this)
    {
      for (int i = 0; i < count && index < m_nodes.size(); i++)
        m_nodes.removeElementAt(index);
      m_visible = null;
    }
    super.removeRows(index, count);
  }

  private void _insert(int index, int count, int depth)
  {
    if (count <= 0)
      return;
    synchronized (this)
    {
      for (int i = 0; i < count; i++)
        m_nodes.insertElementAt(new Node(depth), index);
      m_visible = null;
    }
    super.addRows(index, count);
  }

  //------------------------------------------------------------ expanded model

  public synchronized int getExpandedRowCount()
  {
    return m_nodes.size();
  }

  /**
   * The cell of the expanded model; the tree column (0) holds the row's HDataObject.
   */
  public synchronized Object getExpandedData(int column, int row)
  {
    return (column == 0) ? (Object)_node(row) : super.getData(column, row);
  }

  public void setExpandedData(int column, int row, Object data)
  {
    super.setData(column, row, data);
  }

  public void expandExpandedRow(int row)
  {
    _setExpanded(row, true);
  }

  public void collapseExpandedRow(int row)
  {
    _setExpanded(row, false);
  }

  public synchronized boolean isExpandedRowExpanded(int row)
  {
    return _node(row).m_expanded;
  }

  private void _setExpanded(int row, boolean expanded)
  {
    synchronized (this)
    {
      Node node = _node(row);
      if (node.m_expanded == expanded)
        return;
      node.m_expanded = expanded;
      m_visible = null;
    }
    fireModelEvent(new TwoDModelEvent(this, TwoDModelEvent.ROWS_ADDED, -1, row, 0));
  }

  //------------------------------------------------------------ shown rows

  public synchronized int getRowCount()
  {
    return _visible().length;
  }

  public synchronized Object getData(int column, int row)
  {
    return getExpandedData(column, _visible()[row]);
  }

  public void setData(int column, int row, Object data)
  {
    int expanded;
    synchronized (this)
    {
      expanded = _visible()[row];
    }
    setExpandedData(column, expanded, data);
  }

  /**
   * The expanded-model index of a shown row.
   */
  public synchronized int getExpandedIndex(int row)
  {
    return _visible()[row];
  }

  public void expandRow(int row)
  {
    expandExpandedRow(getExpandedIndex(row));
  }

  public void collapseRow(int row)
  {
    collapseExpandedRow(getExpandedIndex(row));
  }

  //------------------------------------------------------------ helpers

  private Node _node(int row)
  {
    return (Node)m_nodes.elementAt(row);
  }

  private int _subtreeEnd(int row)
  {
    int depth = _node(row).m_depth;
    int end = row + 1;
    while (end < m_nodes.size() && _node(end).m_depth > depth)
      end++;
    return end;
  }

  private boolean _hasChildren(int row)
  {
    return row + 1 < m_nodes.size() && _node(row + 1).m_depth > _node(row).m_depth;
  }

  private int[] _visible()
  {
    if (m_visible == null)
    {
      int[] shown = new int[m_nodes.size()];
      int count = 0;
      int row = 0;
      while (row < m_nodes.size())
      {
        shown[count++] = row;
        Node node = _node(row);
        row = node.m_expanded ? row + 1 : _subtreeEnd(row);
      }
      m_visible = new int[count];
      System.arraycopy(shown, 0, m_visible, 0, count);
    }
    return m_visible;
  }

  /**
   * The tree-column cell of one row.
   */
  private class Node implements HDataObject
  {
    int     m_depth;
    boolean m_expanded;

    Node(int depth)
    {
      m_depth = depth;
    }

    public Object getData()
    {
      synchronized (HArrayTwoDModel.this)
      {
        int row = m_nodes.indexOf(this);
        return (row < 0) ? null : HArrayTwoDModel.super.getData(0, row);
      }
    }

    public int getDepth()
    {
      return m_depth;
    }

    public boolean isExpanded()
    {
      return m_expanded;
    }

    public boolean isExpandable()
    {
      synchronized (HArrayTwoDModel.this)
      {
        int row = m_nodes.indexOf(this);
        return row >= 0 && _hasChildren(row);
      }
    }
  }
}
