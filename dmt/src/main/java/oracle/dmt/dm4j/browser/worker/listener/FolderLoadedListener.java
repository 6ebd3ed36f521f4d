package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the viewer of a navigator folder has been built.
 */
public interface FolderLoadedListener extends EventListener
{
  /**
   * @param event event whose source is a list of the folder's tree node and its viewer (null on failure)
   */
  public void folderLoaded(EventObject event);
}
