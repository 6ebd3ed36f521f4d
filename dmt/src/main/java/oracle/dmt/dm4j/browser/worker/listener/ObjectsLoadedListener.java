package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the children of a navigator folder have been loaded.
 */
public interface ObjectsLoadedListener extends EventListener
{
  /**
   * @param event event whose source is the folder's tree node
   */
  public void objectsLoaded(EventObject event);
}
