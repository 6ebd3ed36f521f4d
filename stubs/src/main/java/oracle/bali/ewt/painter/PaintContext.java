// Stand-in for the UI toolkit's paint context: what a painter paints (the value) and how (component, colors, font, state, cell position).
package oracle.bali.ewt.painter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class PaintContext
{
  private Component m_component;
  private Object    m_data;
  private Font      m_font;
  private Color     m_foreground;
  private Color     m_background;
  private boolean   m_selected;
  private boolean   m_enabled = true;
  private Object    m_grid;
  private int       m_column = -1;
  private int       m_row = -1;

  public PaintContext(Component component, Object data)
  {
    m_component = component;
    m_data = data;
    if (component != null)
    {
      m_font = component.getFont();
      m_foreground = component.getForeground();
      m_background = component.getBackground();
      m_enabled = component.isEnabled();
    }
  }

  public Component getPaintComponent()
  {
    return m_component;
  }

  public Object getPaintData()
  {
    return m_data;
  }

  public void setPaintData(Object data)
  {
    m_data = data;
  }

  public Font getPaintFont()
  {
    return m_font;
  }

  public void setPaintFont(Font font)
  {
    m_font = font;
  }

  public Color getPaintForeground()
  {
    return m_foreground;
  }

  public void setPaintForeground(Color color)
  {
    m_foreground = color;
  }

  public Color getPaintBackground()
  {
    return m_background;
  }

  public void setPaintBackground(Color color)
  {
    m_background = color;
  }

  public boolean isSelected()
  {
    return m_selected;
  }

  public void setSelected(boolean selected)
  {
    m_selected = selected;
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public void setEnabled(boolean enabled)
  {
    m_enabled = enabled;
  }

  /**
   * The grid the painted cell belongs to (a oracle.bali.ewt.grid.Grid), or null outside a grid.
   */
  public Object getGrid()
  {
    return m_grid;
  }

  public int getColumn()
  {
    return m_column;
  }

  public int getRow()
  {
    return m_row;
  }

  public void setCell(Object grid, int column, int row)
  {
    m_grid = grid;
    m_column = column;
    m_row = row;
  }
}
