/*
 * Copies the selected cells of a spread table to the system clipboard as tab-separated text. The
 * constructor binds this listener to the table's grid and to the grid's inner table through
 * ExcelAdapter.register. actionPerformed reads the model and selection from the spread table,
 * turns each cell into text with ExcelAdapter.toText, and hands the result to
 * ExcelAdapter.copyToClipboard.
 */
package oracle.dmt.dm4j.browser.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;

/**
 * Lets the user copy the selected rows of a spread table to the clipboard with Ctrl+C or
 * Ctrl+Insert, in the form spreadsheets paste: the visible cells of a row separated by tabs, the
 * rows by line ends.
 */
public class Dm4jSpreadTableExcelAdapter implements ActionListener
{
  private SpreadTable m_table;

  public Dm4jSpreadTableExcelAdapter(SpreadTable table)
  {
    m_table = table;
    // The keystrokes are registered for when the component has focus, so both components get them
    // and the copy works whichever one has focus.
    ExcelAdapter.register(table.getGrid().getTable(), this);
    ExcelAdapter.register(table.getGrid(), this);
  }

  public void actionPerformed(ActionEvent e)
  {
    TwoDModel model = m_table.getModel();
    TwoDSelection selection = m_table.getSelection();
    if (model == null || selection == null || selection.isEmpty())
      return;
    OneDSelection rowSelection = selection.getRowSelection();
    if (rowSelection == null)
      return;
    int[] rows = rowSelection.getSelectedItems();
    OneDSelection columnSelection = selection.getColumnSelection();
    int[] columns = (columnSelection == null) ? new int[0] : columnSelection.getSelectedItems();
    // With no column selected, every model column is copied; three columns give {0, 1, 2}.
    if (columns.length == 0)
    {
      columns = new int[model.getColumnCount()];
      for (int i = 0; i < columns.length; i++)
        columns[i] = i;
    }
    StringBuffer sb = new StringBuffer();
    for (int r = 0; r < rows.length; r++)
    {
      // Selected row indexes past the model's last row are skipped.
      if (rows[r] >= model.getRowCount())
        continue;
      boolean first = true;
      for (int c = 0; c < columns.length; c++)
      {
        // Hidden columns add no tab, so with column 1 of {0, 1, 2} hidden a row becomes "a\tc\n".
        if (!m_table.isColumnVisible(columns[c]))
          continue;
        if (!first)
          sb.append('\t');
        first = false;
        sb.append(ExcelAdapter.toText(model.getData(columns[c], rows[r])));
      }
      // Each kept row ends with a newline, so a row whose columns are all hidden still yields an
      // empty line.
      sb.append('\n');
    }
    ExcelAdapter.copyToClipboard(sb.toString());
  }
}
