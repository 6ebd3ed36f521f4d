// Stand-in for the UI toolkit's radio-button painter: draws a Boolean cell as a radio button, filled when true.
package oracle.bali.ewt.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;

public class RadioPainter implements Painter
{
  private static final RadioPainter s_instance = new RadioPainter();
  private static final int SIZE = 12;

  protected RadioPainter()
  {
  }

  public static Painter getPainter()
  {
    return s_instance;
  }

  public Dimension getPreferredSize(PaintContext context)
  {
    return new Dimension(SIZE + 6, SIZE + 4);
  }

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height)
  {
    int bx = x + (width - SIZE) / 2;
    int by = y + (height - SIZE) / 2;
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(Color.white);
    g2.fillOval(bx, by, SIZE, SIZE);
    g2.setColor(Color.darkGray);
    g2.drawOval(bx, by, SIZE - 1, SIZE - 1);
    if (Boolean.TRUE.equals(context.getPaintData()))
    {
      g2.setColor(Color.black);
      g2.fillOval(bx + 3, by + 3, SIZE - 6, SIZE - 6);
    }
    g2.dispose();
  }
}
