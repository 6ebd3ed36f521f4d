// Stand-in for the UI toolkit's hierarchical grid key handler: the right arrow expands and the left arrow collapses the selected row of a hierarchical grid.
package oracle.bali.ewt.grid.hGrid;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import oracle.bali.ewt.grid.Grid;

public class HGridKeyHandler extends KeyAdapter
{
  private Grid m_grid;

  public HGridKeyHandler(Grid grid)
  {
    m_grid = grid;
  }

  public void keyPressed(KeyEvent e)
  {
    if (!(m_grid.getModel() instanceof HArrayTwoDModel))
      return;
    int row = m_grid.getSelection().getSingleRow();
    if (row < 0 || row >= m_grid.getModel().getRowCount())
      return;
    HArrayTwoDModel model = (HArrayTwoDModel)m_grid.getModel();
    HDataObject node = (HDataObject)model.getData(0, row);
    if (e.getKeyCode() == KeyEvent.VK_RIGHT && node.isExpandable() && !node.isExpanded())
    {
      model.expandRow(row);
      e.consume();
    }
    else if (e.getKeyCode() == KeyEvent.VK_LEFT && node.isExpanded())
    {
      model.collapseRow(row);
      e.consume();
    }
  }
}
