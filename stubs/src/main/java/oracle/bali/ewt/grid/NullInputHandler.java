// Stand-in for the UI toolkit's null input handler: leaves a cell read-only.
package oracle.bali.ewt.grid;

import java.awt.Component;

public class NullInputHandler implements CellInputHandler
{
  private static final NullInputHandler s_instance = new NullInputHandler();

  protected NullInputHandler()
  {
  }

  public static CellInputHandler getCellInputHandler()
  {
    return s_instance;
  }

  public Component startEdit(Grid grid, int column, int row, Object value)
  {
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
