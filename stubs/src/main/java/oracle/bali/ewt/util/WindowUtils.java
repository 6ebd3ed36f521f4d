// Stand-in for the UI toolkit's window helpers: places a window in the middle of its owner or of the screen.
package oracle.bali.ewt.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public class WindowUtils
{
  private WindowUtils()
  {
  }

  public static void centerWindow(Window window)
  {
    if (window == null)
      return;
    Window owner = window.getOwner();
    Rectangle area = (owner != null && owner.isShowing()) ? owner.getBounds() :
      GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Dimension size = window.getSize();
    int x = area.x + Math.max(0, (area.width - size.width) / 2);
    int y = area.y + Math.max(0, (area.height - size.height) / 2);
    window.setLocation(x, y);
  }
}
