package oracle.dmt.dm4j.browser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Button drawn as a link: underlined text without border or background, and a hand cursor. An
 * inactive link is drawn as plain text with the default cursor; its listeners still get clicks
 * and check isActive themselves.
 */
public class HyperlinkButton extends JButton
{
  /**
   * This color is used only while the link is active; setActive switches between it and the label
   * color.
   */
  private static final Color LINK_COLOR = new Color(0, 0, 204);

  private boolean m_active = true;

  public HyperlinkButton()
  {
    // With empty text, paintComponent draws no underline.
    this("");
  }

  public HyperlinkButton(String text)
  {
    super(text);
    // Border, background fill and focus ring are all turned off, so only the text is drawn.
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setOpaque(false);
    // This empty border replaces the look and feel border. It gives 1-pixel insets, which
    // paintComponent subtracts before placing the underline.
    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    setMargin(new Insets(0, 0, 0, 0));
    setHorizontalAlignment(LEFT);
    // Applies the link color and hand cursor; setting m_active alone would not change them.
    setActive(true);
  }

  public boolean isActive()
  {
    return m_active;
  }

  /**
   * Makes the button a working link, or plain text.
   */
  public void setActive(boolean active)
  {
    m_active = active;
    // An inactive link takes the label color of the current look and feel, so it reads as plain
    // text.
    setForeground(active ? LINK_COLOR : UIManager.getColor("Label.foreground"));
    setCursor(Cursor.getPredefinedCursor(active ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    repaint();
  }

  /**
   * Draws the text, and a line under it while the link is active.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    String text = getText();
    if (!m_active || text == null || text.length() == 0)
      return;
    FontMetrics fm = g.getFontMetrics(getFont());
    Insets insets = getInsets();
    Rectangle view = new Rectangle(insets.left, insets.top,
                                   getWidth() - insets.left - insets.right,
                                   getHeight() - insets.top - insets.bottom);
    Rectangle iconRect = new Rectangle();
    Rectangle textRect = new Rectangle();
    // Lays out the text as the label would, with alignment and icon. The returned text is what
    // fits in the view, so the line spans only the visible text.
    String shown = SwingUtilities.layoutCompoundLabel(this, fm, text, getIcon(),
                                                      getVerticalAlignment(), getHorizontalAlignment(),
                                                      getVerticalTextPosition(), getHorizontalTextPosition(),
                                                      view, iconRect, textRect, getIconTextGap());
    // The baseline is textRect.y plus the ascent, and the line sits 1 pixel below it. For example,
    // with y 1 and ascent 12 it is drawn at 14.
    int y = textRect.y + fm.getAscent() + 1;
    g.setColor(getForeground());
    // The -1 ends the line on the last pixel of the text. For example, text 40 pixels wide
    // starting at x 1 is underlined from 1 to 40.
    g.drawLine(textRect.x, y, textRect.x + fm.stringWidth(shown) - 1, y);
  }
}
