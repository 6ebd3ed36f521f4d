package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Dialog;
import java.awt.Dimension;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.wizard.state.DataUsageState;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Shows the statistics of the sampled input data of a build activity, from which the histogram
 * of an attribute can be opened.
 */
public class CDSStatsViewerDialog extends DM4JDialog
{
  /**
   * Shows the dialog; it returns once the user closed it.
   */
  public CDSStatsViewerDialog(Dialog owner, DataUsageState state) throws Exception
  {
    super(owner, DM4JResourceUtilities.getActivityUIString("DATA_USAGE_STEP_SUMMARY"), 1);
    CDSStatsViewerPanel panel = new CDSStatsViewerPanel(state);
    panel.setParentDialog(this);
    // the panel sizes its columns from the window that holds it
    setDialogPanel(panel);
    // loadDefaultValues must follow setDialogPanel: setColumnWidths reaches the panel's parent's
    // parent, which has to be in place by then.
    panel.loadDefaultValues();
    DialogUtilities.displayDialog(this, panel, new Dimension(700, 450), "dm4j_mining_activity_data_usage_html");
  }
}
