// Stand-in for the UI toolkit's painter: draws one value (a cell or a header item) into a rectangle.
package oracle.bali.ewt.painter;

import java.awt.Dimension;
import java.awt.Graphics;

public interface Painter
{
  public Dimension getPreferredSize(PaintContext context);

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height);
}
