package oracle.dmt.dm4j.sqlworksheet;

import oracle.dmt.dm4j.browser.SwingWorkerBasic;

/**
 * Runs construct() on a new thread and then finished() on the event dispatching thread. The value
 * that construct() returned is read with get(), which waits for it when called early.
 */
public abstract class SwingWorker extends SwingWorkerBasic
{
}
