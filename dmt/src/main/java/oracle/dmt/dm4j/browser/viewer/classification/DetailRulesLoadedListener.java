package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the detailed rules of an adaptive Bayes network model have been loaded.
 */
public interface DetailRulesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void detailRulesLoaded(EventObject event);
}
