package oracle.dmt.dm4j.sqlworksheet;

import javax.swing.Action;

/**
 * A component that can stand on a Toolbar, bound to the action it fires.
 */
public interface ToolbarItem
{
	/**
	 * RadioToolButton returns the ToggleAction given to its constructor.
	 */
	public Action getAction();
}
