package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeState;

/**
 * Modal dialog defining the recode scheme of one column; the panel stores it in the state, whose
 * getSave tells whether the dialog was left with OK.
 */
public class RecodeDialog extends DM4JDialog
{
  static int WIDTH  = 600;
  static int HEIGHT = 450;

  private RecodePanel m_panel;

  /**
   * The panel registers its OK and Cancel listener on this dialog while it is being built, so it
   * must exist before displayDialog runs.
   */
  public RecodeDialog(JDialog owner, RecodeState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("RECODE_DIALOG_TITLE"), 7);
    m_panel = new RecodePanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_recode_html");
  }

  /**
   * Bare constructor reached through this(...). It creates no panel and shows nothing.
   */
  public RecodeDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
