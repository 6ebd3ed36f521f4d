/*
 * Builds and shows the package settings dialog in one constructor call: it creates a
 * PackageSettingsPanel for the finish state and hands it to DialogUtilities.displayDialog with a
 * fixed size and help topic.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;

/**
 * Modal dialog for the name of the PL/SQL package a transformation wizard generates.
 */
public class PackageSettingsDialog extends DM4JDialog
{
  static int WIDTH  = 420;
  static int HEIGHT = 220;

  private PackageSettingsPanel m_panel;

  /**
   * The panel is given this dialog and the finish state; the dialog keeps nothing else of the
   * state.
   */
  public PackageSettingsDialog(JDialog owner, FinishState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("PACKAGE_SETTINGS_DIALOG_TITLE"), 7);
    m_panel = new PackageSettingsPanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_package_settings_html");
  }

  public PackageSettingsDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
