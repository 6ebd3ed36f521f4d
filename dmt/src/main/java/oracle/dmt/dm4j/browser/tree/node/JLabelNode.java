package oracle.dmt.dm4j.browser.tree.node;

import javax.swing.JLabel;

/**
 * A label showing a navigator node, its icon and name, as a cell of the folder viewer tables; it
 * keeps the node so that the table rows can be opened, deleted and given context menus.
 */
public class JLabelNode extends JLabel
{
  private NodeData m_nodeData;

  public JLabelNode(NodeData nodeData)
  {
    // The name is also the tooltip, so a name cut short by a narrow column can still be read.
    super(nodeData.getName(), nodeData.getIcon(), LEADING);
    m_nodeData = nodeData;
    setToolTipText(nodeData.getName());
  }

  public NodeData getNodeData()
  {
    return m_nodeData;
  }

  /**
   * @return the node name, so the label sorts and prints as its node
   */
  public String toString()
  {
    return m_nodeData.getName();
  }
}
