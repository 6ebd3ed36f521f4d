// Stand-in for the UI toolkit's multi-line label: read-only text wrapped over as many lines as the width needs, sized by preferred rows, columns or aspect ratio.
package oracle.bali.ewt.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MultiLineLabel extends JComponent
{
  private String      m_text = "";
  private WordWrapper m_wrapper = WordWrapper.getTextWrapper();
  private int         m_preferredRows = 1;
  private int         m_minimumRows = 1;
  private int         m_preferredColumns = 0;
  private float       m_aspectRatio = 0f;
  private int         m_lastLineCount = -1;

  public MultiLineLabel()
  {
    this(WordWrapper.getTextWrapper(), "");
  }

  public MultiLineLabel(String text)
  {
    this(WordWrapper.getTextWrapper(), text);
  }

  public MultiLineLabel(WordWrapper wrapper, String text)
  {
    JLabel look = new JLabel();
    setFont(UIManager.getFont("Label.font") != null ? UIManager.getFont("Label.font") : look.getFont());
    setForeground(look.getForeground());
    setTextWrapper(wrapper);
    setText(text);
  }

  public String getText()
  {
    return m_text;
  }

  public void setText(String text)
  {
    String old = m_text;
    m_text = (text == null) ? "" : text;
    firePropertyChange("text", old, m_text);
    revalidate();
    repaint();
  }

  public void setTextWrapper(WordWrapper wrapper)
  {
    m_wrapper = (wrapper == null) ? WordWrapper.getTextWrapper() : wrapper;
    revalidate();
    repaint();
  }

  public WordWrapper getTextWrapper()
  {
    return m_wrapper;
  }

  public void setPreferredRows(int rows)
  {
    m_preferredRows = Math.max(1, rows);
    revalidate();
  }

  public void setMinimumRows(int rows)
  {
    m_minimumRows = Math.max(1, rows);
    revalidate();
  }

  public void setPreferredColumns(int columns)
  {
    m_preferredColumns = Math.max(0, columns);
    revalidate();
  }

  /**
   * Width over height wanted when there is no room given yet (0 for none).
   */
  public void setPreferredAspectRatio(float ratio)
  {
    m_aspectRatio = Math.max(0f, ratio);
    revalidate();
  }

  private int _lineCount(int width)
  {
    Insets insets = getInsets();
    FontMetrics fm = getFontMetrics(getFont());
    return m_wrapper.wrap(m_text, fm, Math.max(1, width - insets.left - insets.right)).size();
  }

  private int _preferredWidth()
  {
    FontMetrics fm = getFontMetrics(getFont());
    Insets insets = getInsets();
    if (m_preferredColumns > 0)
      return m_preferredColumns * fm.charWidth('m') + insets.left + insets.right;
    int textWidth = fm.stringWidth(m_text);
    if (m_aspectRatio > 0f)
    {
      // width w with w / (lines(w) * lineHeight) close to the ratio
      double area = (double)textWidth * fm.getHeight();
      int width = (int)Math.sqrt(area * m_aspectRatio);
      return Math.max(50, Math.min(width, textWidth)) + insets.left + insets.right;
    }
    return Math.min(Math.max(textWidth, 50), 400) + insets.left + insets.right;
  }

  public Dimension getPreferredSize()
  {
    if (isPreferredSizeSet())
      return super.getPreferredSize();
    FontMetrics fm = getFontMetrics(getFont());
    Insets insets = getInsets();
    int width = _preferredWidth();
    int lines = _lineCount(getWidth() > 0 ? getWidth() : width);
    int rows = Math.max(m_preferredRows, lines);
    return new Dimension(width, rows * fm.getHeight() + insets.top + insets.bottom);
  }

  public Dimension getMinimumSize()
  {
    if (isMinimumSizeSet())
      return super.getMinimumSize();
    FontMetrics fm = getFontMetrics(getFont());
    Insets insets = getInsets();
    return new Dimension(Math.min(_preferredWidth(), 100),
                         m_minimumRows * fm.getHeight() + insets.top + insets.bottom);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    boolean widthChanged = width != getWidth();
    super.setBounds(x, y, width, height);
    if (widthChanged && width > 0)
    {
      int lines = _lineCount(width);
      if (lines != m_lastLineCount)
      {
        m_lastLineCount = lines;
        // the wrapped height changed: lay the parent out again
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            revalidate();
          }
        });
      }
    }
  }

  public javax.accessibility.AccessibleContext getAccessibleContext()
  {
    if (accessibleContext == null)
    {
      accessibleContext = new AccessibleJComponent()
      {
        public String getAccessibleName()
        {
          String name = super.getAccessibleName();
          return (name != null) ? name : m_text;
        }

        public javax.accessibility.AccessibleRole getAccessibleRole()
        {
          return javax.accessibility.AccessibleRole.LABEL;
        }
      };
    }
    return accessibleContext;
  }

  protected void paintComponent(Graphics g)
  {
    if (isOpaque())
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    Insets insets = getInsets();
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    Vector lines = m_wrapper.wrap(m_text, fm, Math.max(1, getWidth() - insets.left - insets.right));
    g.setColor(isEnabled() ? getForeground() : java.awt.Color.gray);
    int y = insets.top + fm.getAscent();
    for (int i = 0; i < lines.size(); i++)
    {
      g.drawString((String)lines.elementAt(i), insets.left, y);
      y += fm.getHeight();
    }
  }
}
