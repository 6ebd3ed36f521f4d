package oracle.dmt.dm4j.sqlworksheet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Dispatches the property changes of an action to one method for each property. The source is
 * the component that listens, kept for subclasses.
 */
public class PropertyChangeAdaptor implements PropertyChangeListener
{
	protected Object m_source;

	public PropertyChangeAdaptor(Object source)
	{
		m_source = source;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		// Other property names, and a null name, are ignored.
		if (ToggleAction.STATE.equals(name))
			stateChanged(evt);
		else if ("enabled".equals(name))
			enabledChanged(evt);
	}

	/**
	 * Does nothing here; RadioToolButton overrides it to follow the action's state.
	 */
	public void stateChanged(PropertyChangeEvent evt)
	{ }

	/**
	 * Keeps a listening component's enabled flag with the action's.
	 */
	public void enabledChanged(PropertyChangeEvent evt)
	{
		if (m_source instanceof java.awt.Component && evt.getNewValue() instanceof Boolean)
			((java.awt.Component) m_source).setEnabled(((Boolean) evt.getNewValue()).booleanValue());
	}
}
