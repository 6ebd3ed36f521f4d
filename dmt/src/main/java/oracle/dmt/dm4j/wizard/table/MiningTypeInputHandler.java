/*
 * Edits a grid cell with one shared combo box: startEdit selects the cell's value and returns the
 * box, and commitEdit returns the selected item as the new value.
 */
package oracle.dmt.dm4j.wizard.table;

import java.awt.Component;

import javax.swing.JComboBox;

import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.Grid;

/**
 * Cell input handler of the mining type column: a combo box offering categorical and numerical.
 */
public class MiningTypeInputHandler implements CellInputHandler
{
  private static final String[] MINING_TYPES = { "categorical", "numerical" };

  private JComboBox m_combo = new JComboBox(MINING_TYPES);

  public MiningTypeInputHandler()
  {
  }

  public Component startEdit(Grid grid, int column, int row, Object value)
  {
    // The box is not editable, so a value outside the two types leaves the previous selection in
    // place, and commitEdit returns that.
    m_combo.setSelectedItem(value);
    return m_combo;
  }

  public Object commitEdit(Grid grid, int column, int row)
  {
    return m_combo.getSelectedItem();
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
  }
}
