package oracle.dmt.dm4j.browser.viewer.activity;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of a split step stratified by the target: the shares of the build and test tables and
 * whether they are created as tables or views; the cases are not shuffled.
 */
public class StratifiedSplitDialog extends SplitDialog
{
  public StratifiedSplitDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
    throws Exception
  {
    // All behaviour comes from SplitDialog. This class only supplies the stratified title key and
    // passes on any exception its constructor throws.
    super(parent, "OPTION_STRATIFIED_SPLIT_DLG_TITLE", context, isComplete);
  }
}
