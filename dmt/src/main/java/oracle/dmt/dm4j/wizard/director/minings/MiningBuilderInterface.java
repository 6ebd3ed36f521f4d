package oracle.dmt.dm4j.wizard.director.minings;

/**
 * A builder creates and runs the mining task of a mining wizard once the wizard is finished.
 */
public interface MiningBuilderInterface
{
  /**
   * Creates the mining objects and the task from the wizard state and runs it.
   */
  public void construct() throws Exception;

  /**
   * Forgets what the builder made, so it can construct again.
   */
  public void clear();

  /**
   * Removes what a cancelled or failed build left in the database.
   */
  public void cleanUp();
}
