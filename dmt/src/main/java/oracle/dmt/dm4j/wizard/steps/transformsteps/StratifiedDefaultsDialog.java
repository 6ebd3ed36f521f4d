/*
 * Builds and shows the stratified defaults dialog in one constructor call: a
 * StratifiedDefaultsPanel gets the settings state and the selected rows and is passed to
 * DialogUtilities.displayDialog with a fixed size and help topic.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;

/**
 * Modal dialog setting the sample counts of the selected target values of a stratified sample.
 */
public class StratifiedDefaultsDialog extends DM4JDialog
{
  static int WIDTH  = 420;
  static int HEIGHT = 260;

  private StratifiedDefaultsPanel m_panel;

  /**
   * The selected rows go to the panel as given; this class neither checks nor copies them.
   */
  public StratifiedDefaultsDialog(JDialog owner, StratifiedSettingsState state, int[] selectedRows) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("STRATIFIED_DEFAULTS_DIALOG_TITLE"), 7);
    m_panel = new StratifiedDefaultsPanel(this, state, selectedRows);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_stratified_defaults_html");
  }

  public StratifiedDefaultsDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
