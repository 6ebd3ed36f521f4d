/*
 * Builds the panel for the create-context-index finish state inside this dialog and shows it with
 * a fixed size and a help topic.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;

/**
 * Modal dialog for the settings of the text index the create context index wizard builds.
 */
public class CreateContextIndexSettingsDialog extends DM4JDialog
{
  /**
   * Static and not final, so changing these resizes every dialog of this class opened afterwards.
   */
  static int WIDTH  = 560;
  static int HEIGHT = 480;

  private CreateContextIndexSettingsPanel m_panel;

  public CreateContextIndexSettingsDialog(JDialog owner, CreateContextIndexFinishState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("CREATE_CONTEXT_INDEX_SETTINGS_DIALOG_TITLE"), 7);
    // The panel is created only after the chained constructor has built the dialog, since it
    // receives this dialog as its parent.
    m_panel = new CreateContextIndexSettingsPanel(this, state);
    // Shown at WIDTH by HEIGHT, 560 by 480, with the help topic given by its key.
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_context_index_settings_html");
  }

  public CreateContextIndexSettingsDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
