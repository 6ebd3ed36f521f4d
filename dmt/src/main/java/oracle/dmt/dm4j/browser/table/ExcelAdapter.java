package oracle.dmt.dm4j.browser.table;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Lets the user copy the selected cells of a table to the clipboard with Ctrl+C or
 * Ctrl+Insert, in the form spreadsheets paste: the cells of a row separated by tabs, the rows by
 * line ends.
 */
public class ExcelAdapter implements ActionListener
{
  private JTable m_table;

  public ExcelAdapter(JTable table)
  {
    m_table = table;
    register(table, this);
  }

  static void register(JComponent component, ActionListener copy)
  {
    // WHEN_FOCUSED means the shortcut fires only while this component has focus. Both key strokes
    // send the same action command to the same listener.
    component.registerKeyboardAction(copy, "Copy",
                                      KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
                                      JComponent.WHEN_FOCUSED);
    component.registerKeyboardAction(copy, "Copy",
                                      KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK, false),
                                      JComponent.WHEN_FOCUSED);
  }

  public void actionPerformed(ActionEvent e)
  {
    int[] rows = m_table.getSelectedRows();
    if (rows.length == 0)
      return;
    int[] columns;
    // Selected columns are used only when column selection is enabled and some are selected.
    // Otherwise every column is copied, in view order.
    if (m_table.getColumnSelectionAllowed() && m_table.getSelectedColumns().length > 0)
      columns = m_table.getSelectedColumns();
    else
    {
      columns = new int[m_table.getColumnCount()];
      for (int i = 0; i < columns.length; i++)
        columns[i] = i;
    }
    StringBuffer sb = new StringBuffer();
    for (int r = 0; r < rows.length; r++)
    {
      for (int c = 0; c < columns.length; c++)
      {
        if (c > 0)
          sb.append('\t');
        // getValueAt takes view indexes, so the copied order matches what is shown.
        sb.append(toText(m_table.getValueAt(rows[r], columns[c])));
      }
      sb.append('\n');
    }
    copyToClipboard(sb.toString());
  }

  /**
   * The text of a cell; a label shows its text.
   */
  static String toText(Object value)
  {
    // A null cell copies as empty text, so every row keeps the same number of tabs.
    if (value == null)
      return "";
    // A label used as a cell value copies as its text, not its toString output.
    if (value instanceof javax.swing.JLabel)
      return ((javax.swing.JLabel)value).getText();
    return value.toString();
  }

  static void copyToClipboard(String text)
  {
    StringSelection selection = new StringSelection(text);
    // The selection also serves as the clipboard owner, so it is told when a later copy replaces
    // it.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }
}
