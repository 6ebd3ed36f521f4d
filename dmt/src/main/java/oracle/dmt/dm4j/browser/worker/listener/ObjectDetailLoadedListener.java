package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the mining object of a navigator node has been loaded.
 */
public interface ObjectDetailLoadedListener extends EventListener
{
  /**
   * @param event event whose source is a list of the tree node, the tab index and the connection the object was read with
   */
  public void objectDetailLoaded(EventObject event);
}
