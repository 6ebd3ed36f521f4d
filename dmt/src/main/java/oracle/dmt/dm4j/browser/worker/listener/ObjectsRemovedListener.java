package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when objects have been removed or dropped.
 */
public interface ObjectsRemovedListener extends EventListener
{
  /**
   * @param event event whose source is the Vector of the tree nodes that were removed
   */
  public void objectsRemoved(EventObject event);
}
