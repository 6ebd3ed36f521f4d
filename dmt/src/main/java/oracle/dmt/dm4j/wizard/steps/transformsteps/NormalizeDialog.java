package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.NormalizeState;

/**
 * Modal dialog defining the normalization scheme of one column, with a preview of its statistics.
 * The owner is the dialog of the wizard.
 */
public class NormalizeDialog extends DM4JDialog
{
  /**
   * Fixed size of the dialog: 520 by 460.
   */
  static int WIDTH  = 520;
  static int HEIGHT = 460;

  private NormalizePanel m_panel;

  public NormalizeDialog(WizardState wizardState, NormalizeState state) throws Exception
  {
    // The dialog builds and shows itself from this constructor. The help topic is fixed to the
    // normalize scheme page.
    this(wizardState.getDialog(), ResourceUtilities.getUILabel("NORMALIZE_SCHEME_TITLE"), 7);
    // The panel is given this dialog, whose buttons it listens to.
    m_panel = new NormalizePanel(this, wizardState, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_normalize_scheme_html");
  }

  public NormalizeDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
