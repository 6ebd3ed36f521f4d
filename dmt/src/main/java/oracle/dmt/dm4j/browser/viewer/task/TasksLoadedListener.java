package oracle.dmt.dm4j.browser.viewer.task;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the list of tasks has been loaded.
 */
public interface TasksLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void tasksLoaded(EventObject event);
}
