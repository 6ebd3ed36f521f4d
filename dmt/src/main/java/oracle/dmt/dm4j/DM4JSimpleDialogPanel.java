package oracle.dmt.dm4j;

/**
 * A panel shown in a DM4JSimpleDialog that checks its own input before the dialog closes with OK.
 */
public interface DM4JSimpleDialogPanel
{
  /**
   * Checks the input of the panel; the dialog stays open when this returns false.
   *
   * @return true if the input is valid
   */
  public boolean doValidation();
}
