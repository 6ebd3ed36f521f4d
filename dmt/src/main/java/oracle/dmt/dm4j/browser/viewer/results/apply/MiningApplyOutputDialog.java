package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Dimension;
import java.awt.Frame;

import oracle.bali.ewt.model.OneDModel;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Modal dialog that asks which apply output column holds the rule or node identifier, listing
 * the columns whose names start with a prefix. The dialog is shown when it is created.
 */
public class MiningApplyOutputDialog extends DM4JDialog
{
  private static final int OK_CANCEL_HELP = 7;

  private MiningApplyOutputPanel m_panel;

  /**
   * @param owner the frame the dialog belongs to
   * @param columns the titles of the apply output columns
   * @param nodePrefix the prefix of the columns offered
   */
  public MiningApplyOutputDialog(Frame owner, OneDModel columns, String nodePrefix)
    throws Exception
  {
    super(owner, DM4JVersion.getFullBrowserName(), OK_CANCEL_HELP);
    // The panel must be built before displayDialog, because it registers its ok listener on this
    // dialog. The selection is ready in getSelected once the dialog closes.
    m_panel = new MiningApplyOutputPanel(this, columns, nodePrefix);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(400, 320),
                                  "dm4j_browser_apply_output_html");
  }

  /**
   * The chosen column, or null when none was chosen.
   */
  public String getSelected()
  {
    return m_panel.getSelected();
  }
}
