package oracle.dmt.dm4j.browser.preferences;

/**
 * A tab of the preferences dialog.
 */
public interface PreferencePanel
{
  /**
   * Checks the values of the tab and writes them to the user preferences.
   *
   * @throws Exception if a value is not valid; the tab has then told the user why
   */
  public void applySettings() throws Exception;
}
