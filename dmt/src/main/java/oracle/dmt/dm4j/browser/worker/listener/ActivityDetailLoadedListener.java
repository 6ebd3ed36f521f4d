package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the viewer of an activity has been built.
 */
public interface ActivityDetailLoadedListener extends EventListener
{
  /**
   * @param event event whose source is a list of the tree node, the activity viewer (null on failure) and the tab index
   */
  public void activityDetailLoaded(EventObject event);
}
