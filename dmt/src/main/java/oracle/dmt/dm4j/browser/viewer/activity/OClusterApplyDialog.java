package oracle.dmt.dm4j.browser.viewer.activity;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Apply options of an O-Cluster apply activity: the most probable cluster, the top N clusters or
 * the probabilities of chosen clusters.
 */
public class OClusterApplyDialog extends KMeansApplyDialog
{
  public OClusterApplyDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    // Reuses the k-means apply layout and option keys; only the title and instructions keys
    // differ.
    super(parent, "OPTION_OCLUST_APPLY_DLG_TITLE", context, isComplete, "APPLY_OCLUSTER_INSTRUCTIONS");
  }
}
