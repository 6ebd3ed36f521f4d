// Stand-in for the UI toolkit's wrapping text painter: draws a value's text broken into lines at word boundaries to fit the cell width.
package oracle.bali.ewt.painter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class WrappingTextPainter extends TruncatingTextPainter
{
  public WrappingTextPainter()
  {
  }

  public Dimension getPreferredSize(PaintContext context)
  {
    FontMetrics fm = _getFontMetrics(context);
    return new Dimension(Math.min(fm.stringWidth(getStringData(context)), 300) + 6,
                         fm.getHeight() + 2);
  }

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height)
  {
    Font font = context.getPaintFont();
    if (font != null)
      g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    Vector lines = wrap(getStringData(context), fm, Math.max(1, width - 6));
    if (context.getPaintForeground() != null)
      g.setColor(context.getPaintForeground());
    int lineCount = Math.max(1, Math.min(lines.size(), height / Math.max(1, fm.getHeight())));
    int ty = y + (height - lineCount * fm.getHeight()) / 2 + fm.getAscent();
    for (int i = 0; i < lineCount; i++)
    {
      String line = (String)lines.elementAt(i);
      if (i == lineCount - 1 && lineCount < lines.size())
        line = truncate(line + " ...", fm, width - 6);
      g.drawString(line, x + 3, ty);
      ty += fm.getHeight();
    }
  }

  /**
   * Breaks the text into lines no wider than width, at spaces where possible.
   */
  public static Vector wrap(String text, FontMetrics fm, int width)
  {
    Vector lines = new Vector();
    if (text == null)
      text = "";
    String[] paragraphs = text.split("\n", -1);
    for (int p = 0; p < paragraphs.length; p++)
    {
      String[] words = paragraphs[p].split(" ");
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < words.length; i++)
      {
        String word = words[i];
        String candidate = (line.length() == 0) ? word : line + " " + word;
        if (fm.stringWidth(candidate) <= width || line.length() == 0)
        {
          line.setLength(0);
          line.append(candidate);
          // a single word wider than the line is broken by characters
          while (fm.stringWidth(line.toString()) > width && line.length() > 1)
          {
            int cut = line.length() - 1;
            while (cut > 1 && fm.stringWidth(line.substring(0, cut)) > width)
              cut--;
            lines.addElement(line.substring(0, cut));
            String rest = line.substring(cut);
            line.setLength(0);
            line.append(rest);
          }
        }
        else
        {
          lines.addElement(line.toString());
          line.setLength(0);
          line.append(word);
        }
      }
      lines.addElement(line.toString());
    }
    return lines;
  }
}
