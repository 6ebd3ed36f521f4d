package oracle.dmt.dm4j.browser.worker;

/**
 * Marks the classes that take part in the browser's running state: the WorkerThreadManager keeps
 * a bitmap of busy jobs and each worker sets and clears the bit of its job while it runs. The
 * bits are the constants below.
 */
public interface ThreadState
{
  /** Nothing is running. */
  public static final int READY = 1;
  /** Objects of a navigator folder, or the rows of a viewer, are being loaded. */
  public static final int LOADING_OBJECTS = 2;
  /** A folder or the detail of an object is being loaded into the viewer. */
  public static final int LOADING_DETAIL = 4;
  /** Objects are being removed. */
  public static final int REMOVING_OBJECTS = 8;
  /** The navigator is being refreshed or searched. */
  public static final int REFRESHING = 16;
}
