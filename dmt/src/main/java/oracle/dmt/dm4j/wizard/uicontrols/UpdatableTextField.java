package oracle.dmt.dm4j.wizard.uicontrols;

/**
 * The owner of CustomNumberTextFields: told the new number of a field each time the user changes
 * it, together with the id the field was created with.
 */
public interface UpdatableTextField
{
  /**
   * @param number the number now in the field
   * @param componentID the id of the field
   */
  public void updateNumber(Number number, int componentID);
}
