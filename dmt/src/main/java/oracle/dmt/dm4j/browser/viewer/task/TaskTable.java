package oracle.dmt.dm4j.browser.viewer.task;

import java.text.Collator;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * The table of the mining tasks: name, type, state and date, one row per task, sortable by
 * clicking a column header. The rows are given by a TaskTableModel that a worker has filled.
 */
public class TaskTable extends Dm4jSpreadTable
{
  /**
   * The order must match the model's columns: other code reads the name from column 0 and the type
   * from column 1.
   */
  private String[] m_columnNames = { DM4JResourceUtilities.getUIString("TASK_COLUMN_NAME"),
                                     "Type",
                                     DM4JResourceUtilities.getUIString("TASK_COLUMN_STATUS"),
                                     "Date" };

  // column widths for this table
  private int[] m_colWidths = { 40, 20, 15, 25 };

  private TaskTableModel m_tableModel;

  // the column sorted last and its direction
  private int m_sortColumn = 0;
  private boolean m_sortAscending = true;

  public TaskTable(Object dataItem)
  {
    super(dataItem);
    setColumnNames(m_columnNames);
    try
    {
      // The loading status is shown until loadTasks installs a model.
      displayLoadingStatus();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setDefaultColumnWidths()
  {
    try
    {
      setColumnWidths(m_colWidths, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows the tasks of the model, sorted by the given column, and selects the task of the given
   * name (or the first task).
   */
  public void loadTasks(TaskTableModel model, String selectName, int sortColumn, boolean ascending)
  {
    m_tableModel = model;
    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);
    setDefaultColumnWidths();

    Header header = getColumnHeader();
    header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    header.setCanMoveItems(false);
    header.setItemInputHandler(new SortHandler(m_tableModel));

    // Only columns 0 to 2 get a locale-aware string comparator here.
    m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(1, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(2, new StringComparator(Collator.getInstance()));
    // The sort runs after the comparators are set, so the first sort already uses them.
    sort(sortColumn, ascending);

    if (m_tableModel.getRowCount() > 0)
    {
      // With no name given, row 0 is selected. Any exception from setSelection is ignored, so the
      // load still completes.
      int row = (selectName == null) ? 0 : m_tableModel.findSelectionIndex(selectName);
      try
      {
        setSelection(new TwoDSelection(row, true));
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Sorts the tasks by a column and remembers it for getSortColumn and getSortOrder.
   */
  public void sort(int column, boolean ascending)
  {
    // The column is remembered even when it is out of range, and then no sort is done.
    // getSortColumn reports it either way.
    m_sortColumn = column;
    m_sortAscending = ascending;
    if (m_tableModel != null && column >= 0 && column < m_tableModel.getColumnCount())
      m_tableModel.sort(column, ascending);
  }

  public TaskTableModel getTableModel()
  {
    return m_tableModel;
  }

  public int getSortColumn()
  {
    return m_sortColumn;
  }

  /**
   * @return true when the tasks are sorted ascending
   */
  public boolean getSortOrder()
  {
    return m_sortAscending;
  }

  public boolean isMultpleSelection(TwoDSelection selection)
  {
    return getSelectedIndexes(selection).size() > 1;
  }

  public boolean isEmptySelection(TwoDSelection selection)
  {
    return getSelectedIndexes(selection).size() == 0;
  }

  /**
   * Sorts by the clicked column, reversing the direction when it is clicked again.
   */
  private class SortHandler extends SortInputHandler
  {
    SortHandler(TaskTableModel model)
    {
      super(model);
    }

    public void sort(int column)
    {
      // When sorted ascending by column 2, a click on column 2 sorts descending, and a click on
      // column 1 sorts ascending.
      boolean ascending = (column == m_sortColumn) ? !m_sortAscending : true;
      TaskTable.this.sort(column, ascending);
    }
  }
}
