// Stand-in for the UI toolkit's check-box painter: draws a Boolean cell as a check box, ticked when true.
package oracle.bali.ewt.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;

public class CheckPainter implements Painter
{
  private static final CheckPainter s_instance = new CheckPainter();
  private static final int SIZE = 12;

  protected CheckPainter()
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
    g.setColor(context.isEnabled() ? Color.white : new Color(235, 235, 235));
    g.fillRect(bx, by, SIZE, SIZE);
    g.setColor(Color.darkGray);
    g.drawRect(bx, by, SIZE - 1, SIZE - 1);
    if (Boolean.TRUE.equals(context.getPaintData()) || "true".equals(String.valueOf(context.getPaintData())))
    {
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setStroke(new java.awt.BasicStroke(2f));
      g2.setColor(Color.black);
      g2.drawLine(bx + 2, by + SIZE / 2, bx + SIZE / 2 - 1, by + SIZE - 3);
      g2.drawLine(bx + SIZE / 2 - 1, by + SIZE - 3, bx + SIZE - 2, by + 2);
      g2.dispose();
    }
  }
}
