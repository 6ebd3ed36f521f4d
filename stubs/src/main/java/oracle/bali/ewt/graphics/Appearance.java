// Stand-in for the UI toolkit's appearance: the colors, font and insets used to paint one cell or header item.
package oracle.bali.ewt.graphics;

import java.awt.Color;
import java.awt.Font;

import oracle.bali.ewt.util.ImmInsets;

public class Appearance implements Cloneable
{
  private Color     m_background;
  private Color     m_foreground;
  private Font      m_font;
  private ImmInsets m_insets = new ImmInsets(1, 3, 1, 3);

  public Appearance()
  {
  }

  public Color getBackground()
  {
    return m_background;
  }

  public void setBackground(Color color)
  {
    m_background = color;
  }

  public Color getForeground()
  {
    return m_foreground;
  }

  public void setForeground(Color color)
  {
    m_foreground = color;
  }

  public Font getFont()
  {
    return m_font;
  }

  public void setFont(Font font)
  {
    m_font = font;
  }

  public ImmInsets getInsets()
  {
    return m_insets;
  }

  public void setInsets(ImmInsets insets)
  {
    if (insets != null)
      m_insets = insets;
  }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }
}
