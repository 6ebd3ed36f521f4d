package oracle.dmt.dm4j.lineage;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Represents a tree node for DMT/Lineage.
 *
 * <p>This class contains the underlying information for a <code>Table</code>
 * or a <code>View</code>.
 */
public class LineageTreeNode extends DefaultMutableTreeNode
{
  /**
   * Schema in which the view or table resides
   */
  private String m_schemaName = null;
  
  /**
   * View or Table name
   */
  private String m_viewName = null;
  
  /**
   * The type of this node - VIEW or TABLE
   */
  private String m_type = null;
  
  /**
   * Constant for indicating a type of a node as "VIEW"
   */
  public final static String TYPE_VIEW = "VIEW";
  
  /**
   * Constant for indicating a type of a node as "TABLE"
   */
  public final static String TYPE_TABLE = "TABLE";
  
  /**
   * These constructors are private, so every node must be built with a schema, a name and a type.
   */
  private LineageTreeNode()
  {
  }

  private LineageTreeNode(Object userObject, boolean allowsChildren)
  {
  }

  private LineageTreeNode(Object userObject)
  {
  }

  /**
   * Constructor for <code>LineageTreeNode</code>.
   *
   * 
   * @param schemaName the schema name
   * @param viewName the view name
   * @param type the table type
   */
  public LineageTreeNode(String schemaName, String viewName, String type)
  {
    // The user object is "schema.view"; a null schemaName throws NullPointerException, while a
    // null viewName becomes "null".
    super(schemaName.concat(new StringBuffer().append(".").append(viewName).toString()), true);
    m_schemaName = schemaName;
    m_viewName = viewName;
    m_type = type;
  }

  /**
   * Returns the schema name for the view
   * @return m_schemaName
   */
  public String getSchemaName()
  {
    return m_schemaName;
  }

  /**
   * Returns the view name
   * @return m_viewName
   */
  public String getViewName()
  {
    return m_viewName;
  }
  
  /**
   * Gets the type of this node
   *
   * @return The type of this node
   */
  public String getType()
  {
    return m_type;
  }
  
  /**
   * Indicates if the node is of type view
   * @return true if view, false otherwise
   */
  public boolean isView()
  {
    // A null type throws NullPointerException here; the comparison ignores case, so "view" also
    // counts as a view.
    if (m_type.equalsIgnoreCase(TYPE_VIEW))
      return true;
    return false;
  }
}
// End of LineageTreeNode.java
