// Stand-in for the UI toolkit's proxy input handler: picks, cell by cell, the input handler that really edits.
package oracle.bali.ewt.grid;

import java.awt.Component;

public abstract class ProxyInputHandler implements CellInputHandler
{
  public ProxyInputHandler()
  {
  }

  public abstract CellInputHandler getCellInputHandler(Grid grid, int column, int row);

  public Component startEdit(Grid grid, int column, int row, Object value)
  {
    CellInputHandler handler = getCellInputHandler(grid, column, row);
    return (handler == null) ? null : handler.startEdit(grid, column, row, value);
  }

  public Object commitEdit(Grid grid, int column, int row)
  {
    CellInputHandler handler = getCellInputHandler(grid, column, row);
    return (handler == null) ? grid.getModel().getData(column, row) :
      handler.commitEdit(grid, column, row);
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
    CellInputHandler handler = getCellInputHandler(grid, column, row);
    if (handler != null)
      handler.cancelEdit(grid, column, row);
  }
}
