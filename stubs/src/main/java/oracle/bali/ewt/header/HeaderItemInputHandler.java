// Stand-in for the UI toolkit's header item input handler: gets the mouse events on one header item (index = position on screen).
package oracle.bali.ewt.header;

import java.awt.event.MouseEvent;

public interface HeaderItemInputHandler
{
  public void mouseEntered(MouseEvent event, Header header, int index);

  public void mouseExited(MouseEvent event, Header header, int index);

  public void mousePressed(MouseEvent event, Header header, int index);

  public void mouseClicked(MouseEvent event, Header header, int index);

  public void mouseReleased(MouseEvent event, Header header, int index);

  public void mouseDragged(MouseEvent event, Header header, int index);

  public void mouseMoved(MouseEvent event, Header header, int index);
}
