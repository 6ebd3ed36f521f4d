package oracle.dmt.dm4j.lineage;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Tells the listener that the dependent tables and views of a lineage node have been loaded.
 */
public interface DependentObjectsLoadedListener extends EventListener
{
    /**
     * @param event Event whose source is the LineageTreeNode whose children were loaded
     */
    void objectsLoaded(EventObject event);
}
