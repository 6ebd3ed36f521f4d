package oracle.dmt.dm4j.browser.tree.node;

import java.util.Date;

import javax.swing.Icon;

import oracle.dmt.dm4j.browser.tree.TreeIconManager;

/**
 * Abstract class representing a node in the navigator tree.
 */
public abstract class NodeData {
  /** Node name */
  private String   m_name = null;
  private String   m_nodeType;
  private Date     m_timestamp;
  private long     m_id;
  /** Counter used to generate a unique node id */
  private static long m_nextNodeId = 0;
  protected Icon   m_icon = null;
  /* if the folder is expanded, this icon will be displayed */
  protected Icon   m_expandedIcon = null;
  private String   m_schemaName = null;

  /**
   * Constructor
   */
  public NodeData(String name, String nodeType) throws Exception
  {
    // Both name and type must be set; toString returns the name and callers compare getNodeType
    // with equals, so a null either would fail later.
    if (null == name || null == nodeType) 
    {
      throw new Exception("Node name and type cannot be null");
    } 
    m_name = name;
    m_nodeType = nodeType;
    this.m_id = this.getNewNodeId();
  }
  
  /**
   * Generate unique node id
   * 
   * @return node id
   */
  protected long getNewNodeId()
  {
    // Ids start at 0 and grow by one per constructed node. The counter is static and
    // unsynchronized, so nodes built on two threads at once can share an id.
    return m_nextNodeId++;
  }
  
  public long getNodeId()
  {
    return m_id;
  }
  
  public Date getTimestamp()
  {
    return m_timestamp;
  }
  
  public void updateTimestamp()
  {
    m_timestamp = new Date();
  }
  
  public long getId()
  {
    return m_id;
  }

  /**
   * setId overwrites the generated id, so uniqueness only holds while callers do not reuse values;
   * getNodeId and getId read the same field.
   */
  public void setId(long id)
  {
    this.m_id = id;
  }

  public String getNodeType() 
  {
    return m_nodeType;
  }

  public String getName() 
  {
    return m_name;
  }
  
  public void setName(String m_name) {
    this.m_name = m_name;
  }

  public String toString() 
  {
    return m_name;
  }

  //===========================
  // Icon Methods
  //===========================
  
  public Icon getIcon() {
    return m_icon;
  }

  public Icon getExpandedIcon() {
    return m_expandedIcon;
  }
  
  protected Icon getIconResource(String name)
  {
    return TreeIconManager.getInstance().getIcon(name);
  }
  
  /**
   * Set name of schema containing object
   * 
   * @param schemaName - schema name
   */
  public void setSchemaName(String schemaName)
  {
    m_schemaName = schemaName;
  }
  
  /**
   * Return name of schema containing object
   * 
   * @return schema name
   */
  public String getSchemaName()
  {
    return m_schemaName;
  }
}
