package oracle.dmt.dm4j.wizard.director;

/**
 * A director does the work of a wizard once the user has finished it: it reads the wizard state
 * and creates the objects it describes.
 */
public interface DM4JDirectorInterface
{
  /**
   * Does the work of the wizard.
   */
  public void construct() throws Exception;

  /**
   * Forgets the results of an earlier construct.
   */
  public void clear() throws Exception;

  /**
   * @return a text that tells what construct did
   */
  public String getConstructResults() throws Exception;
}
