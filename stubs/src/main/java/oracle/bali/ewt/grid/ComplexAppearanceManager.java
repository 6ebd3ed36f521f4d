// Stand-in for the UI toolkit's appearance manager: keeps a separate appearance (colors, font) for chosen grid cells.
package oracle.bali.ewt.grid;

import java.util.Hashtable;

import oracle.bali.ewt.graphics.Appearance;

public class ComplexAppearanceManager
{
  private Hashtable m_cells = new Hashtable();

  public ComplexAppearanceManager()
  {
  }

  /**
   * A copy of the cell's appearance, or a fresh default one when none was set.
   */
  public Appearance getCellAppearance(int column, int row)
  {
    Appearance appearance = (Appearance)m_cells.get(_key(column, row));
    return (appearance == null) ? new Appearance() : (Appearance)appearance.clone();
  }

  public void setCellAppearance(int column, int row, Appearance appearance)
  {
    if (appearance == null)
      m_cells.remove(_key(column, row));
    else
      m_cells.put(_key(column, row), appearance.clone());
  }

  /**
   * The appearance set for the cell, or null.
   */
  Appearance getSetAppearance(int column, int row)
  {
    return (Appearance)m_cells.get(_key(column, row));
  }

  private static String _key(int column, int row)
  {
    return column + "," + row;
  }
}
