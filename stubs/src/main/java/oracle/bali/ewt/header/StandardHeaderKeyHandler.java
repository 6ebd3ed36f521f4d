// Stand-in for the UI toolkit's standard header key handler: the arrow keys (and Home/End) move a header's focus item.
package oracle.bali.ewt.header;

import java.awt.event.KeyEvent;

public class StandardHeaderKeyHandler
{
  public StandardHeaderKeyHandler()
  {
  }

  public void handleKeyEvent(Header header, KeyEvent event)
  {
    if (event.getID() != KeyEvent.KEY_PRESSED || header.getItemCount() == 0)
      return;
    int focus = header.getFocusItem();
    boolean columns = header.isColumnHeader();
    switch (event.getKeyCode())
    {
      case KeyEvent.VK_LEFT:
        if (columns)
          focus--;
        break;
      case KeyEvent.VK_RIGHT:
        if (columns)
          focus++;
        break;
      case KeyEvent.VK_UP:
        if (!columns)
          focus--;
        break;
      case KeyEvent.VK_DOWN:
        if (!columns)
          focus++;
        break;
      case KeyEvent.VK_HOME:
        focus = 0;
        break;
      case KeyEvent.VK_END:
        focus = header.getItemCount() - 1;
        break;
      default:
        return;
    }
    header.setFocusItem(Math.max(0, Math.min(focus, header.getItemCount() - 1)));
    event.consume();
  }
}
