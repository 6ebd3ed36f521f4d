package oracle.dmt.dm4j.wizard.steps.transformsteps;

/**
 * Receives the progress of the code generation and tells it whether the user cancelled.
 */
public interface UpdateProgress
{
  /**
   * @param overallStatus the number of steps done so far
   * @param upperMessage text of the step that starts, or null
   * @param lowerMessage text of the step that ended, or null
   */
  public void updateProgress(int overallStatus, String upperMessage, String lowerMessage);

  /**
   * True once the user has cancelled. The generation asks this to know whether to go on.
   */
  public boolean hasUserCancelled();
}
