package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the pair probabilities of a naive Bayes model have been loaded.
 */
public interface NBPairProbabilitiesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void pairProbabilitiesLoaded(EventObject event);
}
