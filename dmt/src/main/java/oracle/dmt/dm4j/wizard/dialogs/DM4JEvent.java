package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.event.ActionEvent;

/**
 * The event a DM4JDialog sends to its listeners when one of its buttons is pressed; its action
 * command is "ok", "cancel" or "help". A listener cancels an "ok" event to keep the dialog open.
 */
public class DM4JEvent extends ActionEvent
{
  /**
   * Starts false and only cancel() sets it; nothing clears it, so one cancelling listener is
   * enough to keep the dialog open.
   */
  private boolean m_cancelled = false;

  public DM4JEvent(Object source, String command)
  {
    super(source, ActionEvent.ACTION_PERFORMED, command);
  }

  /**
   * Keeps the dialog from closing.
   */
  public void cancel()
  {
    m_cancelled = true;
  }

  public boolean isCancelled()
  {
    return m_cancelled;
  }
}
