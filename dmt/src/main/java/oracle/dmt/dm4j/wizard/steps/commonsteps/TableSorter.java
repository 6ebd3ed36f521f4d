package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by one column. A click on a column of the table header
 * sorts by that column, ascending; a second click on it sorts descending. Row indexes given to
 * and taken from this model are those of the sorted view.
 */
public class TableSorter extends AbstractTableModel
{
  /** The model whose rows are shown sorted. */
  protected TableModel tableModel;
  /**
   * Null means the view order must be rebuilt, and getViewToModel rebuilds it on demand.
   */
  private int[]      m_viewToModel;
  /**
   * -1 means unsorted, so the view shows the model rows in their own order.
   */
  private int        m_sortColumn = -1;
  private boolean    m_ascending = true;

  public TableSorter(TableModel tableModel)
  {
    this.tableModel = tableModel;
    tableModel.addTableModelListener(new TableModelListener()
      {
        public void tableChanged(TableModelEvent e)
        {
          // Any model change can move or remove rows, so the whole mapping is dropped.
          m_viewToModel = null;
          fireTableChanged(new TableModelEvent(TableSorter.this, 0, Integer.MAX_VALUE,
                                               TableModelEvent.ALL_COLUMNS));
          // HEADER_ROW marks a structure change, which is passed on after the data change.
          if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
          {
            fireTableStructureChanged();
          }
        }
      });
  }

  public TableModel getTableModel()
  {
    return tableModel;
  }

  /**
   * Sorts by the column clicked in the header.
   */
  public void setTableHeader(final JTableHeader header)
  {
    header.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          int viewColumn = header.columnAtPoint(e.getPoint());
          // A click outside any column gives -1 and is ignored.
          if (viewColumn >= 0)
          {
            // The header reports view columns, but sorting uses the model column, so it still
            // holds after columns are dragged.
            sort(header.getTable().convertColumnIndexToModel(viewColumn));
          }
        }
      });
  }

  /**
   * Sorts by the column: ascending, or descending when it is already sorted ascending by it.
   */
  public void sort(int column)
  {
    // For example, clicking column 2 sorts it ascending, clicking it again sorts descending, and
    // then clicking column 3 starts that column ascending.
    m_ascending = (column == m_sortColumn) ? !m_ascending : true;
    m_sortColumn = column;
    m_viewToModel = null;
    fireTableDataChanged();
  }

  /**
   * @return the row of the table model shown at the row of the view
   */
  public int modelIndex(int viewRow)
  {
    // A viewRow outside 0 to getRowCount() - 1 throws ArrayIndexOutOfBoundsException.
    return getViewToModel()[viewRow];
  }

  private int[] getViewToModel()
  {
    int count = tableModel.getRowCount();
    // The mapping is also rebuilt when the row count no longer matches, even without a model
    // event.
    if (m_viewToModel == null || m_viewToModel.length != count)
    {
      Integer[] rows = new Integer[count];
      for (int i = 0; i < count; i++)
      {
        rows[i] = new Integer(i);
      }
      // A sort column out of range keeps the model order.
      if (m_sortColumn >= 0 && m_sortColumn < tableModel.getColumnCount())
      {
        // Arrays.sort on objects is stable, so rows with equal values keep their model order.
        Arrays.sort(rows, new Comparator()
          {
            public int compare(Object a, Object b)
            {
              Object va = tableModel.getValueAt(((Integer)a).intValue(), m_sortColumn);
              Object vb = tableModel.getValueAt(((Integer)b).intValue(), m_sortColumn);
              int result;
              if (va == null || vb == null)
              {
                // Nulls sort before every value when ascending and after all of them when
                // descending.
                result = (va == null) ? ((vb == null) ? 0 : -1) : 1;
              }
              else if (va instanceof Comparable && va.getClass().isInstance(vb))
              {
                result = ((Comparable)va).compareTo(vb);
              }
              else
              {
                result = va.toString().compareTo(vb.toString());
              }
              return m_ascending ? result : -result;
            }
          });
      }
      m_viewToModel = new int[count];
      for (int i = 0; i < count; i++)
      {
        m_viewToModel[i] = rows[i].intValue();
      }
    }
    return m_viewToModel;
  }

  public int getRowCount()
  {
    return tableModel.getRowCount();
  }

  public int getColumnCount()
  {
    return tableModel.getColumnCount();
  }

  public String getColumnName(int column)
  {
    return tableModel.getColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return tableModel.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    return tableModel.isCellEditable(modelIndex(row), column);
  }

  public Object getValueAt(int row, int column)
  {
    return tableModel.getValueAt(modelIndex(row), column);
  }

  public void setValueAt(Object value, int row, int column)
  {
    // If the model reports the edit, the mapping is dropped and the edited row may move to a new
    // view position.
    tableModel.setValueAt(value, modelIndex(row), column);
  }
}
