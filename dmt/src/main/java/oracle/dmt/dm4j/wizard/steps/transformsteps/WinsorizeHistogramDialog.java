/*
 * Shows a WinsorizeHistogramPanel seeded with the given bin count and tail percent, and passes the
 * panel's values on through the two getters for the caller to read once the dialog closes.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Modal dialog for the number of bins and the tail percent of a winsorized histogram.
 */
public class WinsorizeHistogramDialog extends DM4JDialog
{
  static int WIDTH  = 400;
  static int HEIGHT = 220;

  private WinsorizeHistogramPanel m_panel;

  public WinsorizeHistogramDialog(Dialog owner, int numberofBins, double tailPercent) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("WINSORIZE_HISTOGRAM_DIALOG_TITLE"), 7);
    m_panel = new WinsorizeHistogramPanel(this, numberofBins, tailPercent);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_winsorize_histogram_html");
  }

  public WinsorizeHistogramDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }

  /**
   * Valid only for dialogs made by the first constructor, which is the only one that sets m_panel.
   */
  public int getNumberofBins()
  {
    return m_panel.getNumberofBins();
  }

  public double getTailPercent()
  {
    return m_panel.getTailPercent();
  }
}
