// Stand-in for the UI toolkit's text field input handler: edits a cell in a text field and stores its text.
package oracle.bali.ewt.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class TextFieldInputHandler implements CellInputHandler
{
  private JTextField m_field;

  public TextFieldInputHandler()
  {
  }

  /**
   * The text field the cell is edited in.
   */
  public Component getEditControl(Grid grid, int column, int row)
  {
    if (m_field == null)
    {
      m_field = new JTextField();
      m_field.setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
    }
    return m_field;
  }

  public Component startEdit(Grid grid, int column, int row, Object value)
  {
    JTextField field = (JTextField)getEditControl(grid, column, row);
    field.setText(value == null ? "" : value.toString());
    field.selectAll();
    return field;
  }

  public Object commitEdit(Grid grid, int column, int row)
  {
    return ((JTextField)getEditControl(grid, column, row)).getText();
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
  }
}
