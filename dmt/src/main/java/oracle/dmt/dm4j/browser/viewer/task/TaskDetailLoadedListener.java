package oracle.dmt.dm4j.browser.viewer.task;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the detail panel of a task has been built.
 */
public interface TaskDetailLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void taskDetailLoaded(EventObject event);
}
