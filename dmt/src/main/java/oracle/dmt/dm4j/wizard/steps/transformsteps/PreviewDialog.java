/*
 * Builds and shows the preview dialog from its first constructor by wrapping the given text in a
 * PreviewPanel and passing it, with a fixed size and help topic, to DialogUtilities.displayDialog.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

/**
 * Modal dialog showing a text preview, such as the first lines of the file to import.
 */
public class PreviewDialog extends DM4JDialog
{
  static int WIDTH  = 600;
  static int HEIGHT = 400;

  private PreviewPanel m_panel;

  public PreviewDialog(JDialog owner, WizardState state, String previewText) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("PREVIEW_DIALOG_TITLE"), 7);
    // The text is handed on as given, together with the wizard state and a false flag.
    m_panel = new PreviewPanel(this, state, false, previewText);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_preview_html");
  }

  public PreviewDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
