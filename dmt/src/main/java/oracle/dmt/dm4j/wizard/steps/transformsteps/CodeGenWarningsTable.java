package oracle.dmt.dm4j.wizard.steps.transformsteps;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table of the activities the code was generated for, with their warnings and errors. Selecting
 * a row shows its messages in the details panel.
 */
public class CodeGenWarningsTable extends JTable
{
  private CodeGenResultsDetailsPanel m_parentPanel = null;

  public CodeGenWarningsTable(TableModel tableModel, CodeGenResultsDetailsPanel parent)
  {
    super(tableModel);
    m_parentPanel = parent;
    // One row at a time can be selected, so the details panel always shows the messages of a
    // single activity.
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Forwards selection changes to the details panel after the table's own handling.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    super.valueChanged(e);
    // With no panel the table still updates its own selection but forwards nothing.
    if (m_parentPanel != null)
      m_parentPanel.valueChanged(e);
  }

  /**
   * Fits each column to the widest of its header and cells.
   */
  public void resizeColumns()
  {
    for (int col = 0; col < getColumnCount(); col++)
    {
      TableColumn column = getColumnModel().getColumn(col);
      // Row -1 asks the header renderer for the header cell; its width is the starting minimum for
      // the column.
      int width = getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col)
                    .getPreferredSize().width;
      for (int row = 0; row < getRowCount(); row++)
      {
        // prepareRenderer loads the renderer with this cell's value, so the measured width
        // reflects the actual content.
        int cell = prepareRenderer(getCellRenderer(row, col), row, col).getPreferredSize().width;
        width = Math.max(width, cell);
      }
      // Eight pixels of padding are added to the widest entry, e.g. a widest cell of 100 with
      // spacing 1 gives 109.
      column.setPreferredWidth(width + getIntercellSpacing().width + 8);
    }
  }
}
