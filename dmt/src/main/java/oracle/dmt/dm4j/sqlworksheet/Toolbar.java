package oracle.dmt.dm4j.sqlworksheet;

import javax.swing.JToolBar;

/**
 * Tool bar holding DM4JToolButtons and RadioToolButtons. The items lay themselves out again
 * through validate() when their label or icon visibility changes.
 */
public class Toolbar extends JToolBar
{
	public Toolbar()
	{
		super();
		// Fixed in place; rollover lets the flat buttons show an edge on hover.
		setFloatable(false);
		setRollover(true);
	}
}
