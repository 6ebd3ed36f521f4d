// Stand-in for the UI toolkit's header move listener adapter: told while header items are dragged to a new place and when the move ends; does nothing until overridden.
package oracle.bali.ewt.header;

import java.util.EventListener;

public class HeaderMoveAdapter implements EventListener
{
  public HeaderMoveAdapter()
  {
  }

  /**
   * An item is being dragged from getItem() to getToItem().
   */
  public void itemMoving(HeaderEvent event)
  {
  }

  /**
   * The drag ended; the item that started at getItem() now stands at getToItem().
   */
  public void itemMoved(HeaderEvent event)
  {
  }
}
