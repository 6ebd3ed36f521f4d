package oracle.dmt.dm4j.wizard.state;

/**
 * The life cycle of a wizard step state: it starts UNLOADED, becomes LOADED once its defaults are
 * read, DIRTY when the user changes it, VALIDATED when its validation found no error, and
 * INCONSISTENT when a change in another step makes its content stale.
 */
public class StepStateType
{
  private final String m_name;

  /**
   * Private, so these five are the only instances and states can be compared with ==.
   */
  private StepStateType(String name)
  {
    m_name = name;
  }

  public static final StepStateType UNLOADED     = new StepStateType("UNLOADED");
  public static final StepStateType LOADED       = new StepStateType("LOADED");
  public static final StepStateType DIRTY        = new StepStateType("DIRTY");
  public static final StepStateType VALIDATED    = new StepStateType("VALIDATED");
  public static final StepStateType INCONSISTENT = new StepStateType("INCONSISTENT");

  public String toString()
  {
    return m_name;
  }
}
