// Stand-in for the UI toolkit's two-dimensional model adapter: a listener that ignores every change until a subclass overrides it.
package oracle.bali.ewt.model;

public class TwoDModelAdapter implements TwoDModelListener
{
  public void invalidateCells(TwoDModelEvent event)
  {
  }

  public void structureChanged(TwoDModelEvent event)
  {
  }
}
