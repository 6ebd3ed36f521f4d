package oracle.dmt.dm4j.browser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel laid out on a grid (GridBagLayout) that places each component at a row and column with
 * the spacing of one of the standard insets below. A component that fills horizontally gets the
 * spare width of its row, one that fills vertically the spare height of its column.
 */
public class GriddedPanel extends JPanel
{
  // spacing of labels and values in forms: top, left, bottom, right
  public static final Insets TOPLABELITEMINSETS = new Insets(10, 10, 0, 5);
  public static final Insets TOPVALUEITEMINSETS = new Insets(10, 5, 0, 10);
  public static final Insets MIDLABELITEMINSETS = new Insets(5, 10, 0, 5);
  public static final Insets MIDVALUEITEMINSETS = new Insets(5, 5, 0, 10);
  public static final Insets MIDEDITLABELITEMINSETS = new Insets(8, 10, 0, 5);
  public static final Insets MIDEDITVALUEITEMINSETS = new Insets(5, 5, 0, 10);
  public static final Insets MIDINDENTEDLABELITEMINSETS = new Insets(5, 30, 0, 5);
  public static final Insets MIDINDENTEDEDITLABELITEMINSETS = new Insets(8, 30, 0, 5);
  public static final Insets INSTRUCTIONALLABELITEMINSETS = new Insets(2, 10, 0, 5);

  // spacing of wizard pages
  public static final Insets TOP_DESC = new Insets(10, 10, 10, 10);
  public static final Insets COL1_SUBHEAD = new Insets(15, 10, 0, 5);
  public static final Insets COL1_LABEL = new Insets(5, 10, 0, 5);
  public static final Insets COL1_CONTROL = new Insets(5, 10, 0, 10);
  public static final Insets COL1_INDENTED1_LABEL = new Insets(5, 30, 0, 5);
  public static final Insets COL1_INDENTED1_CONTROL = new Insets(5, 30, 0, 10);
  public static final Insets COL1_INDENTED2_CONTROL = new Insets(5, 50, 0, 10);
  public static final Insets COL2_LABEL = new Insets(5, 20, 0, 5);
  public static final Insets COL2_CONTROL = new Insets(5, 20, 0, 10);
  public static final Insets COL_VALUE = new Insets(5, 5, 0, 10);
  public static final Insets COL_VALUE_BOTTOM_HINT = new Insets(0, 5, 0, 10);
  public static final Insets SIDE_RELATED_CONTROL = new Insets(5, 5, 0, 10);
  public static final Insets LASTINGROUP = new Insets(5, 10, 10, 10);

  // spacing of the button row at the bottom of a dialog
  public static final Insets DIALOG_BOTTOM_LEFTMOST_BUTTON = new Insets(10, 10, 10, 5);
  public static final Insets DIALOG_BOTTOM_MID_BUTTONS = new Insets(10, 5, 10, 5);
  public static final Insets DIALOG_BOTTOM_RIGHTMOST_BUTTON = new Insets(10, 5, 10, 10);

  public GriddedPanel()
  {
    // Every panel starts with the grid layout that the add methods rely on.
    super(new GridBagLayout());
  }

  /**
   * Adds a component of one cell, anchored west, that does not fill.
   */
  public void addComponent(Component component, Insets insets, int row, int column)
  {
    addComponent(component, insets, row, column, 1, 1, GridBagConstraints.WEST,
                 GridBagConstraints.NONE);
  }

  /**
   * Adds a component over width columns and height rows, anchored west, that does not fill.
   */
  public void addComponent(Component component, Insets insets, int row, int column, int width,
                           int height)
  {
    addComponent(component, insets, row, column, width, height, GridBagConstraints.WEST,
                 GridBagConstraints.NONE);
  }

  /**
   * Adds a component with the given anchor and fill (GridBagConstraints values).
   */
  public void addComponent(Component component, Insets insets, int row, int column, int width,
                           int height, int anchor, int fill)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    // The arguments are given as row then column, but the constraints take x as the column and y
    // as the row.
    gbc.gridx = column;
    gbc.gridy = row;
    gbc.gridwidth = width;
    gbc.gridheight = height;
    gbc.anchor = anchor;
    gbc.fill = fill;
    // Each component gets its own copy, so it never shares one of the public static Insets
    // objects, which can be changed. Null means no spacing.
    gbc.insets = (insets == null) ? new Insets(0, 0, 0, 0) : (Insets)insets.clone();
    // The weight follows the fill. For example, in a row with a label (NONE, weight 0) and a field
    // (HORIZONTAL, weight 1), all spare width goes to the field's column. Two filled columns with
    // weight 1 each share the spare width equally.
    gbc.weightx = (fill == GridBagConstraints.HORIZONTAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
    gbc.weighty = (fill == GridBagConstraints.VERTICAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
    // a subclass may set a grid layout of its own; any other layout is replaced by the grid
    if (!(getLayout() instanceof GridBagLayout))
      setLayout(new GridBagLayout());
    // Components added at the same row and column are laid over each other; nothing here checks
    // for this.
    add(component, gbc);
  }

  /**
   * Adds a component of one cell with the given anchor.
   */
  public void addAnchoredComponent(Component component, Insets insets, int row, int column,
                                   int anchor)
  {
    // Anchored components never fill, so they get weight 0 and keep their preferred size.
    addComponent(component, insets, row, column, 1, 1, anchor, GridBagConstraints.NONE);
  }

  public void addAnchoredComponent(Component component, Insets insets, int row, int column,
                                   int width, int height, int anchor)
  {
    addComponent(component, insets, row, column, width, height, anchor,
                 GridBagConstraints.NONE);
  }

  /**
   * Adds a component of one cell that fills its row horizontally.
   */
  public void addFilledComponent(Component component, Insets insets, int row, int column)
  {
    addFilledComponent(component, insets, row, column, 1, 1, GridBagConstraints.HORIZONTAL);
  }

  /**
   * Adds a component of one cell with the given fill.
   */
  public void addFilledComponent(Component component, Insets insets, int row, int column,
                                 int fill)
  {
    // The fill is a GridBagConstraints value; for example, 0 is NONE and 1 is BOTH.
    addFilledComponent(component, insets, row, column, 1, 1, fill);
  }

  public void addFilledComponent(Component component, Insets insets, int row, int column,
                                 int width, int height, int fill)
  {
    // Filled components are always anchored west. The anchor only matters in a direction the
    // component does not fill.
    addComponent(component, insets, row, column, width, height, GridBagConstraints.WEST, fill);
  }

  /**
   * @return the help topic of the panel, or null when it has none; panels shown in the viewer
   * pane override it
   */
  public String getHelpId()
  {
    // Null is the default for every panel that does not override this.
    return null;
  }

  /**
   * Gives all the components one preferred size, so that they line up in the grid.
   */
  public static void setPreferredSize(JComponent[] components, int width, int height)
  {
    // Each component gets a Dimension of its own. An empty array changes nothing, and a null array
    // or element throws NullPointerException.
    for (int i = 0; i < components.length; i++)
      components[i].setPreferredSize(new Dimension(width, height));
  }
}
