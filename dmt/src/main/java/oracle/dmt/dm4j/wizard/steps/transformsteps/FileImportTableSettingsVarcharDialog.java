/*
 * Builds the dialog with a localized title, puts a FileImportTableSettingsVarcharPanel over the
 * state and table into it, and shows both through DialogUtilities with a fixed size and help
 * topic; getSizeValue then reads the entered size from that panel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JTable;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;

/**
 * Modal dialog asking for the size of the selected VARCHAR2 columns.
 */
public class FileImportTableSettingsVarcharDialog extends DM4JDialog
{
  static int WIDTH  = 400;
  static int HEIGHT = 200;

  private FileImportTableSettingsVarcharPanel m_panel;

  /**
   * The panel needs this dialog as its owner, so it is made after the this call and before
   * display.
   */
  public FileImportTableSettingsVarcharDialog(JDialog owner, FileImportTableSettingsState state, JTable table) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("FILEIMPORT_VARCHAR_DIALOG_TITLE"), 7);
    m_panel = new FileImportTableSettingsVarcharPanel(this, state, table);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_fileimport_varchar_html");
  }

  public FileImportTableSettingsVarcharDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }

  /**
   * Valid only on a dialog built by the first constructor, since the other one leaves m_panel
   * null.
   */
  public Integer getSizeValue()
  {
    return m_panel.getSizeValue();
  }
}
