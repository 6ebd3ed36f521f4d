package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the clusters of a clustering model have been loaded.
 */
public interface ClustersLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void clustersLoaded(EventObject event);
}
