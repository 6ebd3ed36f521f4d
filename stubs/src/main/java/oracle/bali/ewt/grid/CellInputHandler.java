// Stand-in for the UI toolkit's cell input handler: how a grid cell is edited (its edit control and the value it stores).
package oracle.bali.ewt.grid;

import java.awt.Component;

public interface CellInputHandler
{
  /**
   * Starts editing the cell holding value. Returns the component to edit in, or null when the
   * handler finished the edit at once (for example by toggling the value through
   * Grid.commitCellValue) or the cell is not editable.
   */
  public Component startEdit(Grid grid, int column, int row, Object value);

  /**
   * Ends the edit and returns the value the grid stores into the cell.
   */
  public Object commitEdit(Grid grid, int column, int row);

  public void cancelEdit(Grid grid, int column, int row);
}
