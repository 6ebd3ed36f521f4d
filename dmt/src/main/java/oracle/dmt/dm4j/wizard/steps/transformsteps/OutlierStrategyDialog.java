/*
 * Builds and shows, from its first constructor, the settings dialog for one outlier strategy. The
 * constructor picks one of four settings panels and its help topic by the strategy code, then
 * passes both, with a fixed size, to DialogUtilities.displayDialog. Any code other than PERCENT,
 * VALUE or CUSTOM, such as 7, falls into the default branch and gets the standard deviation panel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;

/**
 * Modal dialog treating the outliers of the numeric columns selected in the settings table of the
 * outlier wizard, by one strategy: standard deviation (0), percent of the tails (1), tail values
 * (2) or custom (3).
 */
public class OutlierStrategyDialog extends DM4JDialog
{
  /**
   * Strategy codes the caller passes as the strategy argument; the switch below compares against
   * them.
   */
  public static final int STDEV   = 0;
  public static final int PERCENT = 1;
  public static final int VALUE   = 2;
  public static final int CUSTOM  = 3;

  /**
   * Size handed to displayDialog; the fields are static and not final, so they are shared by every
   * instance.
   */
  static int WIDTH  = 480;
  static int HEIGHT = 360;

  private JPanel m_panel;

  public OutlierStrategyDialog(JDialog owner, OutlierSettingsState state, SpreadTable table, int strategy)
    throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("OUTLIER_STRATEGY_DIALOG_TITLE"), 7);
    // Each branch, the default included, assigns helpTopic, so it is always set before
    // displayDialog uses it.
    String helpTopic;
    switch (strategy)
    {
      case PERCENT:
        m_panel = new OutlierPercentSettingsPanel(this, state, table);
        helpTopic = "dm4j_xform_outlier_percent_html";
        break;
      case VALUE:
        m_panel = new OutlierValueSettingsPanel(this, state, table);
        helpTopic = "dm4j_xform_outlier_value_html";
        break;
      case CUSTOM:
        m_panel = new OutlierCustomSettingsPanel(this, state, table);
        helpTopic = "dm4j_xform_outlier_custom_html";
        break;
      default:
        m_panel = new OutlierSigmaSettingsPanel(this, state, table);
        helpTopic = "dm4j_xform_outlier_stdev_html";
        break;
    }
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), helpTopic);
  }

  /**
   * The first constructor delegates here with the title from the resources, so the superclass is
   * set up before the panel, which gets this dialog, is created.
   */
  public OutlierStrategyDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
