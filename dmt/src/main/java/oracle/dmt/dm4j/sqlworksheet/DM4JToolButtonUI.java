/*
 * Swing delegate for DM4JToolButton. createUI hands the same static instance to every button. It
 * sizes a button from its icon alone and replaces the pressed-background fill with a text shift. A
 * static helper computes a square toolbar-button size.
 */
package oracle.dmt.dm4j.sqlworksheet;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class DM4JToolButtonUI extends BasicButtonUI
{
	static final int POPUP_WIDTH = 14;
	static final String propertyPrefix = "DM4JToolButton.";
	private static final DM4JToolButtonUI toolButtonUI = new DM4JToolButtonUI();
	private boolean inPaintIcon;

	public static ComponentUI createUI(JComponent c)
	{
		return toolButtonUI;
	}

	public Dimension getPreferredSize(JComponent c)
	{
		DM4JToolButton tool = (DM4JToolButton) c;
		// Text is ignored in this size: a 16x16 icon gives 24x23.
		return new Dimension(tool.getIcon().getIconWidth() + 8, tool.getIcon().getIconHeight() + 7);
	}

	protected void paintButtonPressed(Graphics g, AbstractButton b)
	{
		// Only sets the text shift offset, so pressed text moves by the look and feel's shift
		// amount.
		setTextShiftOffset();
	}

	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text)
	{
		DM4JToolButton b = (DM4JToolButton) c;
		super.paintText(g, c, textRect, text);
	}

	protected void clearTextShiftOffset()
	{
	    if( !inPaintIcon ) {
		super.clearTextShiftOffset();
	    }
	}

	/**
	 * Takes the basic preferred size, stretches its height to the parent's inner height, then
	 * squares it. For a basic 20x18 in a 30-high parent with insets 2 and 2, h=26 and the result
	 * is 26x26.
	 */
	protected static Dimension getToolbarButtonPreferredSize(AbstractButton b, int defaultTextIconGap)
	{
		Dimension d = BasicGraphicsUtils.getPreferredButtonSize(b, defaultTextIconGap);
		Container p = b.getParent();
		if (p != null)
		{
			Insets ins = p.getInsets();
			int h = p.getHeight() - (ins.top + ins.bottom);
			if (d.height < h)
				d.height = h;
		}
		if (d.width != d.height)
			d.width = d.height = Math.max(d.width, d.height);
		return d;
	}

	private static int getPopupXShift(DM4JToolButton b)
	{
		return 0;
	}

}
