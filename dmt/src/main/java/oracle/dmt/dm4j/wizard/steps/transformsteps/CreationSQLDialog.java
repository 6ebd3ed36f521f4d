/*
 * Builds a CreationSQLPanel for the transform wizard state inside this dialog and shows it with a
 * fixed size and a help topic.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * Modal dialog showing the SQL statements that create the output of a transformation.
 */
public class CreationSQLDialog extends DM4JDialog
{
  /**
   * Static and not final, so changing these affects every dialog of this class opened afterwards.
   */
  static int WIDTH  = 600;
  static int HEIGHT = 450;

  private CreationSQLPanel m_panel;

  public CreationSQLDialog(JDialog owner, TransformWizardState state) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("CREATION_SQL_DIALOG_TITLE"), 7);
    // The panel is created after the chained constructor, because it needs this dialog as its
    // parent.
    m_panel = new CreationSQLPanel(this, state);
    // Shown at 600 by 450, with the help topic given by its key.
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_creation_sql_html");
  }

  public CreationSQLDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
