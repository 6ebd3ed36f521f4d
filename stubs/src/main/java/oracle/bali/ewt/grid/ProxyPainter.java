// Stand-in for the UI toolkit's proxy painter: picks, cell by cell, the painter that really paints.
package oracle.bali.ewt.grid;

import java.awt.Dimension;
import java.awt.Graphics;

import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;

public abstract class ProxyPainter implements Painter
{
  private static final Painter s_fallback = new TruncatingTextPainter();

  public ProxyPainter()
  {
  }

  public abstract Painter getPainter(Grid grid, int column, int row);

  private Painter _getPainter(PaintContext context)
  {
    Painter painter = null;
    if (context.getGrid() instanceof Grid)
      painter = getPainter((Grid)context.getGrid(), context.getColumn(), context.getRow());
    return (painter == null) ? s_fallback : painter;
  }

  public Dimension getPreferredSize(PaintContext context)
  {
    return _getPainter(context).getPreferredSize(context);
  }

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height)
  {
    _getPainter(context).paint(context, g, x, y, width, height);
  }
}
