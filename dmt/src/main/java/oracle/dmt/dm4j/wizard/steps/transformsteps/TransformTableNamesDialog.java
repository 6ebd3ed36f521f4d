/*
 * Builds the dialog in two steps: the chained constructor sets the title and mode, then the panel
 * matching the type is handed to DialogUtilities.displayDialog with a fixed size and help topic.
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
 * Modal dialog naming the tables a transformation keeps besides its output: the bin boundary
 * tables of a discretization, or the normalization table.
 */
public class TransformTableNamesDialog extends DM4JDialog
{
  /**
   * Static but not final, so a change to either size applies to every dialog built afterwards.
   */
  static int WIDTH  = 460;
  static int HEIGHT = 260;

  private TransformsTableNamesPanel m_panel;

  public TransformTableNamesDialog(JDialog owner, FinishState state, String type) throws Exception
  {
    this(owner, ResourceUtilities.getUILabel("TRANSFORM_TABLES_DIALOG_TITLE"), 7);
    // Any type other than NORMALIZE, including null, gets the bin boundary panel; equals is called
    // on the constant, so a null type does not throw.
    m_panel = (DiscretizationFinishPanel.NORMALIZE.equals(type))
      ? new NormalizeTableNamesPanel(this, state)
      : new BinBoundaryTableNamesPanel(this, state);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH, HEIGHT), "dm4j_xform_transform_tables_html");
  }

  public TransformTableNamesDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, mode);
  }
}
