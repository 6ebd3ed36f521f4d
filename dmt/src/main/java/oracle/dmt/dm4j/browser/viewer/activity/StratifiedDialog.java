package oracle.dmt.dm4j.browser.viewer.activity;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of a sample step stratified by the target: those of a random sample, and whether the
 * target values are drawn in equal numbers instead of in their original distribution.
 */
public class StratifiedDialog extends SampleDialog
{
  public StratifiedDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    // The last argument is passed as true here, and the title key names the stratified variant of
    // the sample dialog.
    super(parent, "OPTION_STRATIFIED_DLG_TITLE", context, isComplete, true);
  }
}
