package oracle.dmt.dm4j.sqlworksheet;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action with an on/off state. A change of state is fired to the property change listeners
 * as property "state" with Boolean values; the buttons bound to it report their item changes
 * back through itemStateChanged.
 */
public class ToggleAction extends AbstractAction implements ItemListener
{
	public static final String STATE = "state";

	private boolean m_state;

	public ToggleAction(String name, Icon icon, boolean state)
	{
		super(name, icon);
		m_state = state;
	}

	public ToggleAction(String name, boolean state)
	{
		super(name);
		m_state = state;
	}

	public boolean getState()
	{
		return m_state;
	}

	public void setState(boolean state)
	{
		// An unchanged state fires nothing. This ends the loop in which a button's item event sets
		// the state and the state change selects the button again.
		if (state == m_state)
			return;
		boolean old = m_state;
		m_state = state;
		firePropertyChange(STATE, Boolean.valueOf(old), Boolean.valueOf(state));
	}

	public void itemStateChanged(ItemEvent e)
	{
		// DESELECTED, or any other change, turns the state off.
		setState(e.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * The item event already carries the new state, so a click needs no further handling here.
	 */
	public void actionPerformed(ActionEvent e)
	{
	}
}
