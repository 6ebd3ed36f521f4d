/*
 * A radio-style toolbar toggle bound to a ToggleAction. At construction it takes its icon,
 * selected state and enabled state from the action. It sends clicks and item changes to the action
 * and follows the action's later state changes. The border shows the visual state: flat when idle,
 * raised while the mouse is over an enabled button, lowered while selected. The minimum and
 * maximum sizes equal a preferred size forced to odd dimensions.
 */
package oracle.dmt.dm4j.sqlworksheet;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

public class RadioToolButton extends JRadioButton
	implements ItemListener, MouseListener, ToolbarItem
{

	public RadioToolButton(ToggleAction toggleAction)
	{
		super((Icon) toggleAction.getValue("SmallIcon"), toggleAction.getState());
		_action = toggleAction;
		setHorizontalAlignment(CENTER);
		setBorderPainted(true);
		setBorder(_inactive);
		setMargin(_margin);
		setRequestFocusEnabled(false);
		addItemListener(this);
		addMouseListener(this);
		setEnabled(toggleAction.isEnabled());
		addActionListener(toggleAction);
		// The action gets both ActionEvents and ItemEvents from this button.
		addItemListener(toggleAction);
		toggleAction.addPropertyChangeListener(new PropertyChangeAdaptor(this)
		{

			public void stateChanged(PropertyChangeEvent evt)
			{
				final Boolean toggledState = (Boolean) evt.getNewValue();
				// The new state is applied later on the event dispatch thread. The comparison
				// skips setSelected when the button already matches.
				SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{
						if (RadioToolButton.this.isSelected() != (toggledState).booleanValue())
							RadioToolButton.this.setSelected(toggledState);
					}

				}
				);
			}

		}
		);
	}

	public final Action getAction()
	{
		return _action;
	}

	/**
	 * Keeps the first action held: once _action is non-null, later calls change nothing.
	 */
	public final void setAction(Action action)
	{
		if (_action != null)
		{
			return;
		}
		else
		{
			_action = action;
			return;
		}
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public Dimension getPreferredSize()
	{
		// Even dimensions are bumped to odd, so 24x22 becomes 25x23.
		Dimension d = super.getPreferredSize();
		if (d != null)
		{
			if (d.width % 2 == 0)
				d.width++;
			if (d.height % 2 == 0)
				d.height++;
		}
		return d;
	}

	/**
	 * Minimum and maximum both equal the preferred size, so layouts cannot stretch or shrink the
	 * button.
	 */
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Icon getDisabledSelectedIcon()
	{
		Icon icon = super.getDisabledSelectedIcon();
		// Falls back to the plain disabled icon when no disabled-selected icon is set.
		return icon != null ? icon : getDisabledIcon();
	}

	public void itemStateChanged(ItemEvent itemevent)
	{
		// Selection switches between the lowered and idle borders; mouseExited applies the same
		// rule.
		setBorder(isSelected() ? _lowered : _inactive);
	}

	public void mousePressed(MouseEvent mouseevent)
	{ }

	public void mouseReleased(MouseEvent mouseevent)
	{ }

	public void mouseClicked(MouseEvent mouseevent)
	{ }

	public void mouseEntered(MouseEvent mouseevent)
	{
		if (isEnabled())
			setBorder(_raised);
	}

	public void mouseExited(MouseEvent mouseevent)
	{
		if (isSelected())
			setBorder(_lowered);
		else
			setBorder(_inactive);
	}

	private Action _action;
	private static final Insets _margin = new Insets(2, 2, 2, 2);
	private static final Border _raised;
	private static final Border _lowered;
	private static final Border _inactive;

	/**
	 * The three borders are shared by every instance. Each wraps a ThinBevel, or for the idle
	 * state a 1-pixel empty border, around a margin border.
	 */
	static
	{
		_raised = new CompoundBorder(new ThinBevel(ThinBevel.RAISED), new BasicBorders.MarginBorder());
		_lowered = new CompoundBorder(new ThinBevel(ThinBevel.LOWERED), new BasicBorders.MarginBorder());
		_inactive = new CompoundBorder(new EmptyBorder(1, 1, 1, 1), new BasicBorders.MarginBorder());
	}
}
