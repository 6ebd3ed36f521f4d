package oracle.dmt.dm4j.browser.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

/**
 * Navigator tree cell renderer
 *
 */
public class NavigatorCellRenderer
    extends JLabel
    implements TreeCellRenderer
{

    /** color for cell text if selected */
    private Color m_textSelectionColor = UIManager.getColor("Tree.selectionForeground");

    /** color for cell text if not selected */
    private Color m_textNonSelectionColor = UIManager.getColor("Tree.textForeground");

    /** color for cell background if selected */
    private Color m_bkSelectionColor = UIManager.getColor("Tree.selectionBackground");

    /** color for cell background if not selected */
    private Color m_bkNonSelectionColor = UIManager.getColor("Tree.textBackground");

    /** color for cell border if selected */
    private Color m_borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");

    private boolean m_bSelected;

    /**
     * Constructor of NavigatorCellRenderer.
     */
    public NavigatorCellRenderer()
    {
        super();

        // Non-opaque so Swing does not paint the whole bounds; paintComponent fills only the area
        // after the icon.
        this.setOpaque(false);
    } // end of constructor


    /**
     * Below methods are the methods which require Component to return for
     * rendering the cell.
     *
     * @param tree the JTree that is asking the renderer to draw; can be null
     * @param value the value returned by tree.getCellRenderer
     * @param isSelected true if the cell is to be rendered with the
     * selection highlighted; otherwise false
     * @param expanded if true, node is currently expanded
     * @param leaf if true, node is a leaf node
     * @param row an integer specifying the display row, where 0 is the first row in the display
     * @param hasFocus if true, the node currently has focus
     * @return this component
     */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        // The bundle is only read for nodes without folder or leaf data, shown as a loading
        // placeholder.
        ResourceBundle rb = BrowserUtils.getBundleInstance();
        DefaultMutableTreeNode treeTreeNode = (DefaultMutableTreeNode) value;
        Object objNode = treeTreeNode.getUserObject();

        // Folders show a different icon while expanded; leaves always use one icon.
        if( objNode instanceof FolderNodeData )
        {
            FolderNodeData folderNode = (FolderNodeData)objNode;
            setText(folderNode.getName());
            if( expanded )
            {
                setIcon(folderNode.getExpandedIcon());
            }
            else
            {
                setIcon(folderNode.getIcon());
            }
            setToolTipText(folderNode.getName());
        }
        else if( objNode instanceof LeafNodeData )
        {
            LeafNodeData nodeData = (LeafNodeData)objNode;
            setText(nodeData.getName());
            setIcon(nodeData.getIcon());
            setToolTipText(nodeData.getName());
        }
        else
        {
            // User objects of any other kind, including null, are drawn as the localized loading
            // text with no icon.
            String loadingStr = rb.getString("COMMON_LOADING");
            setText(loadingStr);
            setToolTipText(loadingStr);
            setIcon(null);
        }

        // One renderer instance serves every row, so colors are set on each call rather than left
        // from the previous cell.
        setForeground((isSelected) ? m_textSelectionColor : m_textNonSelectionColor);
        setBackground((isSelected) ? m_bkSelectionColor : m_bkNonSelectionColor);
        // Kept for paintComponent, which draws the selection border only when the last rendered
        // cell was selected.
        m_bSelected = isSelected;

        return this;
    } // end of method getTreeCellRendererComponent

    /**
     * Paint Background and Border.
     *
     * @param g the <code>Graphics</code> object to paint
     * 
     */
    public void paintComponent(Graphics g)
    {
        Color bkColor = getBackground();
        Icon icon = getIcon();

        g.setColor(bkColor);

        int offset = 0;

        // Background and border start after the icon
        if (icon != null && getText() != null)
            offset = (icon.getIconWidth() + getIconTextGap());

        // Width and height are reduced by one so the drawRect border of the same size stays inside
        // the component.
        g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);

        if (m_bSelected)
        {
            g.setColor (m_borderSelectionColor);
            g.drawRect (offset, 0, getWidth() - 1 - offset, getHeight() - 1);
        }

        // Called last so the icon and text are painted over the filled background.
        super.paintComponent(g);
    } // end of method paintComponent

} // end of class NavigatorCellRenderer
