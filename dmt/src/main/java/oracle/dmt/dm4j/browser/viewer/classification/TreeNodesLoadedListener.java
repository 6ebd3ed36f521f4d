package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the nodes of a decision tree model have been loaded.
 */
public interface TreeNodesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void nodesLoaded(EventObject event);
}
