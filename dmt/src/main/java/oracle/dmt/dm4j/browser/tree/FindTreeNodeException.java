package oracle.dmt.dm4j.browser.tree;

/**
 * The result of a navigator search that did not find its node: it names the node and its type,
 * and carries the exception that stopped the search, if any.
 */
public class FindTreeNodeException extends Exception
{
  private String m_nodeName;
  private String m_nodeType;

  public FindTreeNodeException(String message, String nodeName, String nodeType)
  {
    super(message);
    m_nodeName = nodeName;
    m_nodeType = nodeType;
  }

  public FindTreeNodeException(String message, String nodeName, String nodeType,
                               Exception cause)
  {
    // Used when the search itself threw. The three-argument form is for a search that simply found
    // nothing.
    super(message, cause);
    m_nodeName = nodeName;
    m_nodeType = nodeType;
  }

  /**
   * @return the name of the node searched for
   */
  public String getNodeName()
  {
    return m_nodeName;
  }

  /**
   * @return the type of the node searched for
   */
  public String getNodeType()
  {
    return m_nodeType;
  }
}
