// Stand-in for the UI toolkit's header selection manager: whether clicking header items selects the matching rows (a ListSelectionModel mode), or nothing for the null manager.
package oracle.bali.ewt.header;

public class GeneralHeaderSelectionManager
{
  private static final GeneralHeaderSelectionManager s_null = new GeneralHeaderSelectionManager(-1);

  private int m_mode;

  /**
   * mode is a ListSelectionModel value: SINGLE_SELECTION (0), SINGLE_INTERVAL_SELECTION (1) or
   * MULTIPLE_INTERVAL_SELECTION (2).
   */
  public GeneralHeaderSelectionManager(int mode)
  {
    m_mode = mode;
  }

  /**
   * A manager under which header clicks select nothing.
   */
  public static GeneralHeaderSelectionManager getNullHeaderSelectionManager()
  {
    return s_null;
  }

  public int getSelectionMode()
  {
    return m_mode;
  }

  public boolean isSelecting()
  {
    return m_mode >= 0;
  }
}
