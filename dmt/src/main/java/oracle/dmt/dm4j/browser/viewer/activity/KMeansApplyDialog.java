/*
 * Shows the apply options of a clustering model with three output choices, using the shared
 * apply-options dialog. The base dialog gets a new ClusteringApplyStepOptions built from the
 * context's options, not the context's object itself. The cluster numbers offered as prediction
 * values come from that copy's data source.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;

import oracle.dmt.dm4j.activity.steps.ClusteringApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.PredictionValueSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Apply options of a k-means apply activity: the most probable cluster, the top N clusters or the
 * probabilities of chosen clusters.
 */
public class KMeansApplyDialog extends AbstractApplyOptionsDialog
{
  /**
   * Package-visible. Its order gives the three output choices passed to open.
   */
  static final String[] OPTION_KEYS =
    { "APPLY_OPTION_CLUSTERING_PROBABLE_OPTION", "APPLY_OPTION_CLUSTERING_TOPN_OPTION",
      "APPLY_OPTION_CLUSTERING_SPECIFIC_OPTION" };

  public KMeansApplyDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    this(parent, "OPTION_KMEANS_APPLY_DLG_TITLE", context, isComplete, "APPLY_KMEANS_INSTRUCTIONS");
  }

  /**
   * Package-visible constructor that lets a caller pass its own title and instruction keys while
   * keeping the same option keys.
   */
  KMeansApplyDialog(DM4JDialog parent, String titleKey, BrowserContext context, boolean isComplete,
                    String instructionsKey)
  {
    super(parent, titleKey, context, isComplete,
          new ClusteringApplyStepOptions((ClusteringApplyStepOptions)context.getOptions()));
    open(instructionsKey, OPTION_KEYS, new Dimension(500, 440));
  }

  protected PredictionValueSource createPredictionSource()
  {
    // The cast matches the ClusteringApplyStepOptions handed to the base constructor.
    return ((ClusteringApplyStepOptions)m_options).getClusterNumbersDataSource();
  }
}
