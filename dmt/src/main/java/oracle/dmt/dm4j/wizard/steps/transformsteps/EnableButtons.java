package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.bali.ewt.table.SpreadTable;

/**
 * A panel whose buttons depend on the rows selected in its spread table; a SelectionListener
 * calls enableButtons whenever that selection changes.
 */
public interface EnableButtons
{
  /**
   * The table whose row selection the SelectionListener watches.
   */
  public SpreadTable getSpreadTable();

  /**
   * @param enable true when the selection allows the actions of the buttons
   */
  public void enableButtons(boolean enable);
}
