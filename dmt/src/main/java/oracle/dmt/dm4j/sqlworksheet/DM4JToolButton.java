/*
 * A Swing button driven by an Action. It is painted by its own UI delegate, found under its own UI
 * class ID, and its border shows only on rollover or press. A static initializer copies each
 * "Button." look-and-feel default under a "DM4JToolButton." prefix and adds the delegate class,
 * border, margin and text-icon gap. The listener reruns that step whenever the look and feel
 * changes. Text appears only while the label-visible flag is set. The normal and disabled icons
 * are read lazily from the Action, and two checked flags record whether each read has happened.
 */
package oracle.dmt.dm4j.sqlworksheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;

public class DM4JToolButton extends JButton
{
	/**
	 * Returned by getUIClassID; UIManager.getUI maps this key to the delegate class name
	 * registered in updateLookAndFeelDefaults.
	 */
	private static final String uiClassID = "DM4JToolButtonUI";
	private static final String uiPackageID = "oracle.dmt.dm4j.sqlworksheet.";

	public DM4JToolButton(Action a)
	{
		super(a);
		init();
	}

	public final void setLabelVisible(boolean visible)
	{
		if (visible == this.textVisible)
			return;
		Action a = getAction();
		// The flag must change before setText, because the setText override drops text while the
		// flag is false.
		this.textVisible = visible;
		if (visible)
		{
			// The label comes from the Action's NAME value.
			setText((String) a.getValue("Name"));
		}
		else
		{
			setText(null);
		}
	}

	public final boolean getLabelVisible()
	{
		return textVisible;
	}

	/**
	 * Records the flag and reapplies the current icon as the normal, pressed and selected icon;
	 * getIcon here may first load the icon from the Action.
	 */
	public final void setIconVisible(boolean visible)
	{
		if (visible == this.iconVisible)
			return;
		this.iconVisible = visible;
		Icon i = getIcon();
		if (i != null)
		{
			setIcon(i);
			setPressedIcon(i);
			setSelectedIcon(i);
		}
	}

	public final boolean getIconVisible()
	{
		return iconVisible;
	}

	protected void init()
	{ }

	/**
	 * Returns the parent only when it is a Toolbar, otherwise null; layoutToolbar revalidates
	 * through it.
	 */
	Toolbar getToolbar()
	{
		Container p = getParent();
		return p instanceof Toolbar ? (Toolbar) p : null;
	}

	private static final void updateLookAndFeelDefaults()
	{
		UIDefaults table = UIManager.getLookAndFeelDefaults();
		// Mirror every "Button.*" default under the "DM4JToolButton." prefix
		Enumeration keys = table.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			if (!(key instanceof String))
				continue;
			String skey = (String) key;
			if (!skey.startsWith("Button."))
				continue;
			Object value = table.get(key);
			if (value == null)
				continue;
			StringBuffer b = new StringBuffer();
			// Keeps everything after the first dot, so "Button.margin" becomes
			// "DM4JToolButton.margin".
			b.append("DM4JToolButton.").append(skey.substring(skey.indexOf('.') + 1));
			table.put(b.toString(), value);
		}

		// Runs after the copy, so these entries replace any copied ones: the margin becomes 2 on
		// each side and the text-icon gap 0. The border pairs ToolButtonBorder, drawn in the
		// control shadow and light-highlight colours, with a margin border.
		table.putDefaults(new Object[]
		{"DM4JToolButtonUI", uiPackageID + "DM4JToolButtonUI", "DM4JToolButton.border", new BorderUIResource.CompoundBorderUIResource(new ToolButtonBorder(table.getColor("controlShadow"), table.getColor("controlLtHighlight")), new BasicBorders.MarginBorder()), "DM4JToolButton.margin", new InsetsUIResource(2, 2, 2, 2), "DM4JToolButton.textIconGap", new Integer(0)});
	}

	static
	{
		// Runs once when the class loads, before any instance's updateUI asks UIManager for the
		// delegate.
		updateLookAndFeelDefaults();
		UIManager.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getPropertyName().equals("lookAndFeel"))
					updateLookAndFeelDefaults();
			}
		}
		);
	}

	protected final void layoutToolbar()
	{
		Toolbar tb = getToolbar();
		if (tb != null)
			tb.validate();
	}

	/**
	 * While the label is hidden, text set here or by the Action is discarded.
	 */
	public void setText(String text)
	{
		if (textVisible)
			super.setText(text);
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public void updateUI()
	{
		setUI(UIManager.getUI(this));
	}

	public String getUIClassID()
	{
		return uiClassID;
	}

	public int getHorizontalTextPosition()
	{
		return CENTER;
	}

	/**
	 * Labelled buttons put the text at the bottom under the icon; icon-only buttons are centred.
	 */
	public int getVerticalAlignment()
	{
		return getText() != null ? BOTTOM : CENTER;
	}

	public int getVerticalTextPosition()
	{
		return BOTTOM;
	}

	public boolean isRolloverEnabled()
	{
		return true;
	}

	public boolean isRequestFocusEnabled()
	{
		return false;
	}

	public boolean isDefaultCapable()
	{
		return false;
	}

	public void setDefaultCapable(boolean flag)
	{ }

	/**
	 * Clearing both checked flags makes getIcon and getDisabledIcon reread the icons from the new
	 * Action. The text is null when there is no Action or the hideActionText client property is
	 * TRUE, and a missing Action leaves the button enabled.
	 */
	protected void configurePropertiesFromAction(Action a)
	{
		checkedForIcon = false;
		checkedForDisabledIcon = false;
		Boolean b = (Boolean) getClientProperty("hideActionText");
		setText(a == null || b != null && b == Boolean.TRUE ? null : (String) a.getValue("Name"));
		setEnabled(a != null ? a.isEnabled() : true);
	}

	/**
	 * On the first call, loads the Action's SMALL_ICON through setIcon, which also marks it
	 * checked. Later calls return the stored icon.
	 */
	public Icon getIcon()
	{
		if (!checkedForIcon)
		{
			Action a = getAction();
			this.checkedForIcon = true;
			setIcon(a != null ? (Icon) a.getValue("SmallIcon") : null);
		}
		return super.getIcon();
	}

	public void setIcon(Icon i)
	{
		this.checkedForIcon = true;
		super.setIcon(i);
	}

	/**
	 * Triggers the lazy icon load first, so the Action's icon is in place before the pressed icon
	 * is set.
	 */
	public void setPressedIcon(Icon i)
	{
		if (!checkedForIcon)
			getIcon();
		super.setPressedIcon(i);
	}

	/**
	 * Loads the normal icon first, then the Action's "DisabledIcon" value once.
	 */
	public Icon getDisabledIcon()
	{
		if (!checkedForIcon)
			getIcon();
		if (!checkedForDisabledIcon)
		{
			Action a = getAction();
			checkedForDisabledIcon = true;
			setDisabledIcon((Icon) a.getValue("DisabledIcon"));
		}
		return super.getDisabledIcon();
	}

	public void setDisabledIcon(Icon i)
	{
		this.checkedForDisabledIcon = true;
		super.setDisabledIcon(i);
	}

	/**
	 * Draws a 1-pixel bevel. The top and left edges use the first colour, the right and bottom
	 * edges the second, and raised puts the highlight top-left. For w=20, h=10 the top runs x
	 * 0..18, the left y 1..8, the right x=19 over y 0..9 and the bottom x 0..18 at y=9. The
	 * translation and colour are restored afterwards.
	 */
	public static void drawHighlightBorder(Graphics g, int x, int y, int w, int h, boolean raised, Color shadow, Color highlight)
	{
		Color oldColor = g.getColor();
		g.translate(x, y);
		g.setColor(raised ? highlight : shadow);
		g.drawLine(0, 0, w - 2, 0);
		g.drawLine(0, 1, 0, h - 2);
		g.setColor(raised ? shadow : highlight);
		g.drawLine(w - 1, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 2, h - 1);
		g.translate(-x, -y);
		g.setColor(oldColor);
	}

	private boolean textVisible;
	private boolean iconVisible;
	private boolean checkedForIcon;
	private boolean checkedForDisabledIcon;

	{
		// Icons start visible; the label starts hidden because textVisible defaults to false.
		iconVisible = true;
	}

	/**
	 * Paints a raised bevel only on an enabled button that is rolled over or pressed while armed.
	 * Its insets stay 1 on every side, so the layout is the same whether or not it draws.
	 */
	private static final class ToolButtonBorder extends AbstractBorder
		implements UIResource
	{

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			if (c instanceof AbstractButton)
			{
				ButtonModel model = ((DM4JToolButton) c).getModel();
				if (model != null && model.isEnabled())
				{
					boolean pressed = model.isPressed() && model.isArmed();
					boolean rollover = model.isRollover();
					if (pressed || rollover)
						DM4JToolButton.drawHighlightBorder(g, x, y, width, height, true, shadow, highlight);
				}
			}
		}

		public Insets getBorderInsets(Component c)
		{
			return new Insets(1, 1, 1, 1);
		}

		private Color shadow;
		private Color highlight;

		private ToolButtonBorder(Color shadow, Color highlight)
		{
			this.shadow = shadow;
			this.highlight = highlight;
		}

	}

}
