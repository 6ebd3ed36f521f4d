package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

/**
 * Modal dialog previewing what the finish step of a transformation wizard creates: the query
 * and, where one is generated, the PL/SQL package.
 */
public class FinishPreviewDialog extends DM4JDialog
{
  static int WIDTH  = 600;
  static int HEIGHT = 480;

  private FinishPreviewPanel m_panel;

  public FinishPreviewDialog(JDialog owner, WizardState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("FINISH_PREVIEW_DIALOG_TITLE"), 7);
    // The panel gets this dialog as its parent, which it hands on to its preview tab.
    m_panel = new FinishPreviewPanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_finish_preview_html");
  }

  /**
   * Builds no panel and shows nothing; only the first constructor displays the preview.
   */
  public FinishPreviewDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
