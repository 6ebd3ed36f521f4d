package oracle.dmt.dm4j.lineage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.tree.TreeIconManager;

/**
 * Renders <code>JTree</code> cells for Views in Lineage.
 * 
 * Icons for views and tables are retrieved from
 * {@link TreeIconManager#getInstance()}.
 */
public class LineageTreeCellRenderer extends JLabel implements TreeCellRenderer
{
  /** text color of a selected item */
  private Color m_textSelectionColor = 
    UIManager.getColor("Tree.selectionForeground");

  /** text color of an unselected item */
  private Color m_textNonSelectionColor =
    UIManager.getColor("Tree.textForeground");

  /** background behind the text of a selected item */
  private Color m_bkSelectionColor =
    UIManager.getColor("Tree.selectionBackground");

  /** background behind the text of an unselected item */
  private Color m_bkNonSelectionColor =
    UIManager.getColor("Tree.textBackground");

  /** for selected items */
  private Color m_borderSelectionColor =
    UIManager.getColor("Tree.selectionBorderColor");

  /** is the rendered item selected? */
  private boolean m_bSelected;

  /** 
   * Constructor for <code>LineageTreeCellRenderer</code>.
   */
  public LineageTreeCellRenderer()
  {
    // Not opaque: paintComponent fills the background itself, leaving the icon area unpainted.
    setOpaque(false);
  }

  /**
   * Render the cell contents according to their type, insuring that the
   * selection and text colors are properly used for the item.
   *
   * @param tree the tree being rendered
   * @param value the tree node
   * @param bSelected whether the node is selected
   * @param bExpanded whether the node is expanded
   * @param bLeaf whether the node is a leaf
   * @param row the row index
   * @param focused whether the node has focus
   *
   * @return This <code>JLabel</code> object.
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean bSelected,
                                                boolean bExpanded,
                                                boolean bLeaf, int row,
                                                boolean focused)
  {
    // Throws ClassCastException if the tree model contains nodes that are not
    // DefaultMutableTreeNode.
    DefaultMutableTreeNode mNode = (DefaultMutableTreeNode) value;
    if(mNode instanceof LineageTreeNode)
    {
      LineageTreeNode dmNode = (LineageTreeNode) mNode; 
      
      String displayText = new StringBuffer().append(dmNode.getSchemaName()).
      append(".").append(dmNode.getViewName()).toString();
      setText(displayText);

      //Use TreeIconManager to get an icon for the given tree node. Set the
      //tool tips of the node to the current label text.
      TreeIconManager tim = TreeIconManager.getInstance();
      String strType = null;     
      // A type other than TABLE or VIEW gives a null key, and TreeIconManager decides what icon
      // that yields.
      if (dmNode.getType().equalsIgnoreCase(LineageTreeNode.TYPE_TABLE))
        strType = "TABLE";
      else if (dmNode.getType().equalsIgnoreCase(LineageTreeNode.TYPE_VIEW))
        strType = "VIEW";
      this.setIcon(tim.getIcon(strType));
      this.setToolTipText(displayText);
    }
    else
    {
      //Not a lineage node: show a loading label.
      setText(DM4JResourceUtilities.getUIString("COMMON_LOADING"));
      setIcon(null);
    }

    setForeground((bSelected) ? m_textSelectionColor : 
                  m_textNonSelectionColor);
    setBackground((bSelected) ? m_bkSelectionColor : 
                  m_bkNonSelectionColor);
    // Saved so that paintComponent, which gets no selection argument, knows whether to draw the
    // border.
    m_bSelected = bSelected;
    return this;
  }

  /**
   * Render the background and, for the selected cell, its border.
   *
   * @param graphics the graphics context to paint on
   */
  public void paintComponent(Graphics graphics)
  {
    Color bColor = getBackground();
    Icon icon = getIcon();

    graphics.setColor(bColor);
    
    //If the icon or the label are null cover the whole width.
    int nOffset = 0;
    // The fill starts after the icon and the gap, so only the text area is highlighted.
    if (icon != null && getText() != null)
      nOffset = icon.getIconWidth() + getIconTextGap();
    
    // The width and height are reduced by 1 so that the drawRect outline below stays inside the
    // component bounds.
    graphics.fillRect(nOffset, 0, getWidth() - 1 - nOffset, getHeight() - 1);

    if (m_bSelected)
    {
      graphics.setColor(m_borderSelectionColor);
      graphics.drawRect(nOffset, 0, getWidth() - 1 - nOffset, getHeight() - 1);
    }
    // Called last so that the icon and text are drawn on top of the filled background.
    super.paintComponent(graphics);
  }
}
