package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the rules of an association model have been loaded or sorted.
 */
public interface AssocRulesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void rulesLoaded(EventObject event);
}
