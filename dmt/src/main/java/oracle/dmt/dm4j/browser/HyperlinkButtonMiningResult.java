package oracle.dmt.dm4j.browser;

import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

/**
 * Link to a model or result; the frame it opens shows the viewer of the node it holds.
 */
public class HyperlinkButtonMiningResult extends HyperlinkButton
{
  /**
   * This stays null until setLeafNodeData is called.
   */
  private LeafNodeData m_leafNodeData = null;

  public HyperlinkButtonMiningResult()
  {
    super();
  }

  public LeafNodeData getLeafNodeData()
  {
    return m_leafNodeData;
  }

  public void setLeafNodeData(LeafNodeData leafNodeData)
  {
    m_leafNodeData = leafNodeData;
  }
}
