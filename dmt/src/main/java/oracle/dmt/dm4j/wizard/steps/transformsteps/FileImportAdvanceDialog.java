package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportAdvanceState;

/**
 * Modal dialog for the advanced settings of a file import; the panel stores them in the state,
 * whose getSave tells whether the dialog was left with OK.
 */
public class FileImportAdvanceDialog extends DM4JDialog
{
  static int WIDTH  = 500;
  /**
   * Default size of the dialog, passed to displayDialog.
   */
  static int HEIGHT = 420;

  private FileImportAdvancePanel m_panel;

  public FileImportAdvanceDialog(JDialog owner, FileImportAdvanceState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("FILEIMPORT_ADVANCE_DIALOG_TITLE"), 7);
    // The panel is built before displayDialog, so its listener is already registered on this
    // dialog when the dialog is shown.
    m_panel = new FileImportAdvancePanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_fileimport_advanced_html");
  }

  public FileImportAdvanceDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
