// Stand-in for the UI toolkit's boolean input handler: a click on a check-box cell flips its Boolean value.
package oracle.bali.ewt.grid;

import java.awt.Component;

public class BooleanInputHandler implements CellInputHandler
{
  private static final BooleanInputHandler s_instance = new BooleanInputHandler();

  public BooleanInputHandler()
  {
  }

  public static CellInputHandler getCellInputHandler()
  {
    return s_instance;
  }

  /**
   * The value the cell gets when clicked: the opposite of the old one.
   */
  protected Object getNewValue(Grid grid, int column, int row, Object oldValue)
  {
    return Boolean.valueOf(!Boolean.TRUE.equals(oldValue));
  }

  public Component startEdit(Grid grid, int column, int row, Object value)
  {
    Object newValue = getNewValue(grid, column, row, value);
    if (newValue == null ? value != null : !newValue.equals(value))
      grid.commitCellValue(column, row, newValue);
    return null;
  }

  public Object commitEdit(Grid grid, int column, int row)
  {
    return grid.getModel().getData(column, row);
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
  }
}
