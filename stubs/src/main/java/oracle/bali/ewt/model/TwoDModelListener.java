// Stand-in for the UI toolkit's two-dimensional model listener: told when cells change and when rows or columns come and go.
package oracle.bali.ewt.model;

import java.util.EventListener;

public interface TwoDModelListener extends EventListener
{
  /**
   * Cell values changed.
   */
  public void invalidateCells(TwoDModelEvent event);

  /**
   * Rows or columns were added or removed.
   */
  public void structureChanged(TwoDModelEvent event);
}
