package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of a split step: the share of the cases in the build and test tables, whether they are
 * created as tables or views, and whether the cases are shuffled first. The SplitPanel it shows
 * writes the options on OK and puts them back on Cancel; a step that has run gets no Restore
 * button.
 */
public class SplitDialog extends DM4JDialog
{
  private static final int BUTTONS = 7;

  protected SplitPanel m_panel;

  public SplitDialog(DM4JDialog parent, BrowserContext context, boolean isComplete) throws Exception
  {
    this(parent, "OPTION_SPLIT_DLG_TITLE", context, isComplete);
  }

  protected SplitDialog(DM4JDialog parent, String titleKey, BrowserContext context,
                        boolean isComplete) throws Exception
  {
    super(parent, AbstractActivityOptionsDialog.label(titleKey), BUTTONS);
    // The panel adds its Restore button and its OK/Cancel listener to this dialog, so it is built
    // before the dialog is displayed. isComplete becomes the panel's disable flag.
    m_panel = new SplitPanel(this, context, isComplete);
    oracle.dmt.dm4j.wizard.dialogs.DialogUtilities.displayDialog(this, m_panel, new Dimension(450, 400),
                                                                 "dm4j_mining_activity_options_html");
  }
}
