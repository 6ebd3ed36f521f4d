package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.odm.binning.BinningType;

/**
 * Modal dialog binning the numeric columns selected in the settings table of a binning wizard,
 * by the strategy of one of its buttons: equal width, quantile or winsorized bins for all the
 * selected columns, or custom (equal width or quantile) bins for one column.
 */
public class BinningStrategyDialog extends DM4JDialog
{
  /**
   * These are static and not final. Every strategy panel is shown at this one size.
   */
  static int WIDTH  = 460;
  static int HEIGHT = 260;

  private JPanel m_panel;

  public BinningStrategyDialog(JDialog owner, WizardState state, SpreadTable table, BinningType type)
    throws Exception
  {
    // Uses the same title key and mode 7 as the dialogs opened by the categorical settings panel.
    this(owner, ResourceUtilities.getUILabel("BINNING_STRATEGY_DIALOG_TITLE"), 7);
    String helpTopic;
    // Any type other than QTILE, WINSORIZE or CUSTOM, null included, gets the equal width panel.
    if (type == BinningType.QTILE)
    {
      m_panel = new QtileBinningSettingsPanel(this, state, table);
      helpTopic = "dm4j_xform_binning_quantile_html";
    }
    else if (type == BinningType.WINSORIZE)
    {
      m_panel = new WinsorizeBinningSettingsPanel(this, state, table);
      helpTopic = "dm4j_xform_binning_winsorize_html";
    }
    else if (type == BinningType.CUSTOM)
    {
      m_panel = new GenerateBinBoundsPanel(this, state, table);
      helpTopic = "dm4j_xform_binning_custom_html";
    }
    else
    {
      m_panel = new EqualBinningSettingsPanel(this, state, table);
      helpTopic = "dm4j_xform_binning_equal_width_html";
    }
    // The dialog is displayed from inside the constructor, after the panel has been built with
    // this dialog as its owner.
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), helpTopic);
  }

  public BinningStrategyDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
