package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the features of a non-negative matrix factorization model have been loaded.
 */
public interface NMFFeaturesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void nmfFeaturesLoaded(EventObject event);
}
