package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the navigator tree has been refreshed.
 */
public interface ObjectsRefreshedListener extends EventListener
{
  /**
   * @param event event whose source is the tree model
   */
  public void objectsRefreshed(EventObject event);
}
