package oracle.dmt.dm4j.browser.viewer.activity;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Apply options of a Naive Bayes apply activity: the predicted target values of the output and the
 * cost matrix used in scoring.
 */
public class NaiveBayesApplyDialog extends AbstractClassificationApplyDialog
{
  /**
   * All layout comes from AbstractClassificationApplyDialog. Only the title and instructions keys
   * are specific to Naive Bayes.
   */
  public NaiveBayesApplyDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_NB_APPLY_DLG_TITLE", context, isComplete, "APPLY_NB_INSTRUCTIONS");
  }
}
