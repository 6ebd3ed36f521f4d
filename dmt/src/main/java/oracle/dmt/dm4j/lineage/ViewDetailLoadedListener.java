package oracle.dmt.dm4j.lineage;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Tells the listener that the detail panel of a lineage node has been built.
 */
public interface ViewDetailLoadedListener extends EventListener
{
    /**
     * @param event Event whose source is the ViewDetailsPanel, or null when building it failed
     */
    void viewDetailsLoaded(EventObject event);
}
