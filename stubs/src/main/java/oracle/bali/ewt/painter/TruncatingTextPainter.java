// Stand-in for the UI toolkit's truncating text painter: draws a value's text on one line, cut with "..." when it does not fit; numbers right-aligned.
package oracle.bali.ewt.painter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.SwingConstants;

public class TruncatingTextPainter implements Painter
{
  private static final java.awt.Component s_measure = new java.awt.Canvas();

  public TruncatingTextPainter()
  {
  }

  /**
   * The text painted for the context's value; subclasses format it.
   */
  protected String getStringData(PaintContext context)
  {
    Object data = context.getPaintData();
    return (data == null) ? "" : data.toString();
  }

  /**
   * SwingConstants.LEFT, RIGHT or CENTER; numbers are right-aligned.
   */
  protected int getAlignment(PaintContext context)
  {
    return (context.getPaintData() instanceof Number) ? SwingConstants.RIGHT : SwingConstants.LEFT;
  }

  public Dimension getPreferredSize(PaintContext context)
  {
    FontMetrics fm = _getFontMetrics(context);
    return new Dimension(fm.stringWidth(getStringData(context)) + 6, fm.getHeight() + 2);
  }

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height)
  {
    Font font = context.getPaintFont();
    if (font != null)
      g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    String text = truncate(getStringData(context), fm, width - 6);
    int textWidth = fm.stringWidth(text);
    int tx;
    switch (getAlignment(context))
    {
      case SwingConstants.RIGHT:
        tx = x + width - 3 - textWidth;
        break;
      case SwingConstants.CENTER:
        tx = x + (width - textWidth) / 2;
        break;
      default:
        tx = x + 3;
    }
    if (context.getPaintForeground() != null)
      g.setColor(context.getPaintForeground());
    g.drawString(text, tx, y + (height - fm.getHeight()) / 2 + fm.getAscent());
  }

  /**
   * The longest start of the text that fits the width, ended by "..." when it was cut.
   */
  public static String truncate(String text, FontMetrics fm, int width)
  {
    if (text == null)
      return "";
    if (fm.stringWidth(text) <= width)
      return text;
    String dots = "...";
    int end = text.length();
    while (end > 0 && fm.stringWidth(text.substring(0, end) + dots) > width)
      end--;
    return (end == 0) ? "" : text.substring(0, end) + dots;
  }

  static FontMetrics _getFontMetrics(PaintContext context)
  {
    Font font = context.getPaintFont();
    if (font == null)
      font = new Font("Dialog", Font.PLAIN, 12);
    if (context.getPaintComponent() != null)
      return context.getPaintComponent().getFontMetrics(font);
    return s_measure.getFontMetrics(font);
  }
}
