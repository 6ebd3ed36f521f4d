/*
 * Builds the dialog with a localized title, puts a FileImportTableSettingsNumberPanel over the
 * state and table into it, and shows both through DialogUtilities with a fixed size and help
 * topic; the three getters then read the user's answers from that panel.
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
 * Modal dialog asking whether the selected columns are NUMBER with a precision and scale, and
 * which ones.
 */
public class FileImportTableSettingsNumberDialog extends DM4JDialog
{
  static int WIDTH  = 400;
  static int HEIGHT = 260;

  private FileImportTableSettingsNumberPanel m_panel;

  /**
   * The panel is made after the this call because it needs this dialog as its owner, and display
   * comes last so the panel is in place when it is shown.
   */
  public FileImportTableSettingsNumberDialog(JDialog owner, FileImportTableSettingsState state, JTable table) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("FILEIMPORT_NUMBER_DIALOG_TITLE"), 7);
    m_panel = new FileImportTableSettingsNumberPanel(this, state, table);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_fileimport_number_html");
  }

  public FileImportTableSettingsNumberDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }

  /**
   * Valid only on a dialog built by the first constructor, since the other one leaves m_panel
   * null.
   */
  public boolean getIsNumberWithPrecisionScale()
  {
    return m_panel.getIsNumberWithPrecisionScale();
  }

  public Integer getPrecisionValue()
  {
    return m_panel.getPrecisionValue();
  }

  public Integer getScaleValue()
  {
    return m_panel.getScaleValue();
  }
}
