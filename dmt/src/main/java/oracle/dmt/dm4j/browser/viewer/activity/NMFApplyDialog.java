package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;

import oracle.dmt.dm4j.activity.steps.FeatureApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.PredictionValueSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Apply options of a non-negative matrix factorization apply activity: the feature of the highest
 * value, the top N features or the values of chosen features.
 */
public class NMFApplyDialog extends AbstractApplyOptionsDialog
{
  /**
   * Item order sets the order of the apply options.
   */
  private static final String[] OPTION_KEYS =
    { "APPLY_OPTION_FEATURE_PROBABLE_OPTION", "APPLY_OPTION_FEATURE_EXTRACTION_TOPN_OPTION",
      "APPLY_OPTION_FEATURE_EXTRACTION_SPECIFIC_OPTION" };

  public NMFApplyDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    // The context's options must be a FeatureApplyStepOptions, or the cast throws
    // ClassCastException.
    super(parent, "OPTION_NMF_APPLY_DLG_TITLE", context, isComplete,
          new FeatureApplyStepOptions((FeatureApplyStepOptions)context.getOptions()));
    open("APPLY_NMF_INSTRUCTIONS", OPTION_KEYS, new Dimension(500, 440));
  }

  protected PredictionValueSource createPredictionSource()
  {
    // The cast expects the options type that the constructor passes to the base class.
    return ((FeatureApplyStepOptions)m_options).getFeatureIdDataSource();
  }
}
