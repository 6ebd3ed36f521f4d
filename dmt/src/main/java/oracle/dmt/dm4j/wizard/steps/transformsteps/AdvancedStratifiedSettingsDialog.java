package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.BaseSampleSettingsState;

/**
 * Modal dialog for the advanced settings of a sample: the seed of its random numbers. The
 * constructor shows the dialog; isCancelled tells afterwards how it was left.
 */
public class AdvancedStratifiedSettingsDialog extends DM4JDialog
{
  /**
   * Shared by every instance and not final, so changing it alters the size of every dialog shown
   * afterwards.
   */
  static int WIDTH  = 420;
  static int HEIGHT = 220;

  private AdvancedStratifiedSettingsPanel m_panel;

  public AdvancedStratifiedSettingsDialog(JDialog owner, BaseSampleSettingsState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("ADVANCED_STRATIFIED_SETTINGS_DIALOG_TITLE"), 7);
    // The panel is built after the delegated constructor because it is given this dialog;
    // displayDialog then shows it at WIDTH by HEIGHT.
    m_panel = new AdvancedStratifiedSettingsPanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_sample_advanced_html");
  }

  public AdvancedStratifiedSettingsDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
