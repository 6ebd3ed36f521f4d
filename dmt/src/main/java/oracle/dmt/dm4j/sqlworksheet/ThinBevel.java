/*
 * Paints a one-pixel bevel around a component using the look and feel's shadow and highlight
 * colours, falling back to gray and white when either is unset; DM4JToolButton.drawHighlightBorder
 * does the drawing.
 */
package oracle.dmt.dm4j.sqlworksheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A one pixel bevel border: RAISED (0) puts the highlight at the top-left, LOWERED (1) puts the
 * shadow there.
 */
public class ThinBevel extends AbstractBorder
{
	public static final int RAISED = 0;
	public static final int LOWERED = 1;

	private int m_type;

	public ThinBevel(int type)
	{
		m_type = type;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color shadow = UIManager.getColor("controlShadow");
		Color highlight = UIManager.getColor("controlLtHighlight");
		if (shadow == null)
			shadow = Color.gray;
		if (highlight == null)
			highlight = Color.white;
		// Only RAISED draws raised; any other type value, such as 1 or 7, draws lowered.
		DM4JToolButton.drawHighlightBorder(g, x, y, width, height, m_type == RAISED, shadow, highlight);
	}

	public Insets getBorderInsets(Component c)
	{
		return new Insets(1, 1, 1, 1);
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Fills the caller's Insets in place and returns it, so one object can be reused.
		insets.top = insets.left = insets.bottom = insets.right = 1;
		return insets;
	}

	public boolean isBorderOpaque()
	{
		return true;
	}
}
