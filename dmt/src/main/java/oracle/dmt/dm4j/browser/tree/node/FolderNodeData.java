package oracle.dmt.dm4j.browser.tree.node;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;

/**
 * A folder of the navigator tree. Static folders (the connection, models, results and activities
 * folders, a schema) get their sub-folders when they are created; the other folders read their
 * objects from the database when they are first expanded (expandNode) and again on refresh.
 * Until then a folder holds one placeholder child, drawn as "loading".
 * <p>
 * The folder types and what they hold:
 * <pre>
 * CONNECTION     SCHEMAS, MODELS, RESULTS, ACTIVITIES, the TASKS leaf and, when enabled, DISCOGW
 * SCHEMAS        a SCHEMA folder for each schema the user can read
 * SCHEMA         VIEWS_SCHEMA and TABLES_SCHEMA
 * TABLES_SCHEMA  TABLE leaves;  VIEWS_SCHEMA  VIEW leaves
 * MODELS         one folder of models per mining function, e.g. CLASSIFICATION_MODELS
 * RESULTS        one folder of results per kind, e.g. APPLY_RESULTS
 * ACTIVITIES     one folder of activities per mining function, e.g. CLASSIFICATION_ACTIVITIES
 * DISCOGW        the objects published to the report gateway
 * </pre>
 */
public class FolderNodeData extends NodeData
{
  /** Folder types whose children are the same for every user and are made without the database */
  private static final String[] STATIC_TYPES = { "CONNECTION", "MODELS", "RESULTS", "ACTIVITIES", "SCHEMA" };

  /**
   * Each row is {folder type, resource key of the name shown}. Folders are added in row order, so
   * the order here is the order in the tree.
   */
  private static final String[][] MODEL_FOLDERS = {
    { "ANOMALY_DETECTION_MODELS", "TREE_ANOMALY_MODELS" },
    { "ASSOCIATION_RULES_MODELS", "TREE_ASSOCIATION_RULES_MODELS" },
    { "ATTRIBUTE_IMPORTANCE_MODELS", "TREE_ATTRIBUTE_IMPORTANCE_MODELS" },
    { "CLASSIFICATION_MODELS", "TREE_CLASSIFICATION_MODELS" },
    { "CLUSTERING_MODELS", "TREE_CLUSTERING_MODELS" },
    { "FEATURE_EXTRACTION_MODELS", "TREE_FEATURE_EXTRACTION_MODELS" },
    { "REGRESSION_MODELS", "TREE_REGRESSION_MODELS" }
  };

  /**
   * Same layout as MODEL_FOLDERS: {folder type, resource key of the name shown}.
   */
  private static final String[][] RESULT_FOLDERS = {
    { "APPLY_RESULTS", "TREE_APPLY_RESULTS" },
    { "EXPLAIN_RESULTS", "TREE_EXPLAIN_RESULTS" },
    { "PREDICT_RESULTS", "TREE_PREDICT_RESULTS" },
    { "RESIDUAL_PLOT_RESULTS", "TREE_RESIDUAL_PLOT_RESULTS" },
    { "TEST_METRICS_RESULTS", "TREE_TEST_RESULTS" }
  };

  /** The result folders of the results tree of one model */
  private static final String[][] MODEL_RESULT_FOLDERS = {
    { "APPLY_RESULTS", "TREE_APPLY_RESULTS" },
    { "RESIDUAL_PLOT_RESULTS", "TREE_RESIDUAL_PLOT_RESULTS" },
    { "TEST_METRICS_RESULTS", "TREE_TEST_RESULTS" }
  };

  /**
   * Same layout as MODEL_FOLDERS. Each folder type must end in "_ACTIVITIES" so that
   * createChildren routes it to getActivityTypes.
   */
  private static final String[][] ACTIVITY_FOLDERS = {
    { "ANOMALY_DETECTION_ACTIVITIES", "TREE_ANOMALY_ACTIVITIES" },
    { "ASSOCIATION_RULES_ACTIVITIES", "TREE_ASSOCIATION_RULES_ACTIVITIES" },
    { "ATTRIBUTE_IMPORTANCE_ACTIVITIES", "TREE_ATTRIBUTE_IMPORTANCE_ACTIVITIES" },
    { "CLASSIFICATION_ACTIVITIES", "TREE_CLASSIFICATION_ACTIVITIES" },
    { "CLUSTERING_ACTIVITIES", "TREE_CLUSTERING_ACTIVITIES" },
    { "FEATURE_EXTRACTION_ACTIVITIES", "TREE_FEATURE_EXTRACTION_ACTIVITIES" },
    { "REGRESSION_ACTIVITIES", "TREE_REGRESSION_ACTIVITIES" }
  };

  /** Whether the children of the folder have been read */
  private boolean m_loaded = false;

  /** The model whose results the folder lists, or null for the results of all models */
  private String m_modelName = null;

  public FolderNodeData(String name, String nodeType) throws Exception
  {
    super(name, nodeType);
    m_icon = getIconResource(nodeType);
    // Folders use one icon whether open or closed.
    m_expandedIcon = m_icon;
  }

  /**
   * @return true once the children of the folder have been read
   */
  public boolean isLoaded()
  {
    return m_loaded;
  }

  public void setLoaded(boolean loaded)
  {
    m_loaded = loaded;
  }

  /**
   * @return the model whose results the folder lists, or null
   */
  public String getModelName()
  {
    return m_modelName;
  }

  public void setModelName(String modelName)
  {
    m_modelName = modelName;
  }

  /**
   * @return true for the folders whose children are made without the database
   */
  public boolean isStaticFolder()
  {
    for (int i = 0; i < STATIC_TYPES.length; i++)
      if (STATIC_TYPES[i].equals(getNodeType()))
        return true;
    return false;
  }

  //===========================
  // Building the tree
  //===========================

  /**
   * Creates the tree node of a folder. A static folder gets its sub-folders at once; any other
   * folder gets the placeholder child that stands for its unread objects.
   *
   * @param name the name shown
   * @param type the folder type
   * @param schemaName the schema the folder belongs to, or null
   * @return the tree node
   */
  public static DefaultMutableTreeNode createFolderNode(String name, String type, String schemaName)
    throws Exception
  {
    FolderNodeData fnd = new FolderNodeData(name, type);
    fnd.setSchemaName(schemaName);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(fnd);
    // The static types nest: CONNECTION makes MODELS, RESULTS and ACTIVITIES, which fill
    // themselves here in turn. SCHEMAS is not static, so it stops at a placeholder and no database
    // read happens while the tree is built.
    if (fnd.isStaticFolder())
    {
      addAll(node, createChildren(fnd, null, null));
      fnd.setLoaded(true);
    }
    else
    {
      // The placeholder has a null user object and allows no children. It gives the folder an
      // expand handle. mergeChildren drops it because findMatching only matches NodeData user
      // objects.
      node.add(new DefaultMutableTreeNode(null, false));
    }
    return node;
  }

  /**
   * Creates the navigator tree of a connection: the connection folder and its static folders.
   *
   * @param connectionName the name shown for the connection
   * @return the root node
   */
  public static DefaultMutableTreeNode createConnectionTree(String connectionName) throws Exception
  {
    // The connected user becomes the schema name, and every folder below inherits it.
    return createFolderNode(connectionName, "CONNECTION", DM4JConnectionManager.getUser());
  }

  /**
   * Creates the tree of the results of one model: one folder per kind of result, each listing
   * only the results of that model.
   *
   * @param modelName the model
   * @return the root node, a folder named after the model
   */
  public static DefaultMutableTreeNode createModelResultsTree(String modelName) throws Exception
  {
    // This root is built by hand, not through createFolderNode. A RESULTS folder made there would
    // get all of RESULT_FOLDERS, without the model name.
    FolderNodeData root = new FolderNodeData(modelName, "RESULTS");
    root.setModelName(modelName);
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
    for (int i = 0; i < MODEL_RESULT_FOLDERS.length; i++)
    {
      DefaultMutableTreeNode child = createFolderNode(text(MODEL_RESULT_FOLDERS[i][1]),
                                                      MODEL_RESULT_FOLDERS[i][0], null);
      ((FolderNodeData)child.getUserObject()).setModelName(modelName);
      rootNode.add(child);
    }
    // RESULTS is a static type, so refresh and findChild never read this root again. Its three
    // children stay as built.
    root.setLoaded(true);
    return rootNode;
  }

  /**
   * Reads the children of a folder node and puts them under it, in place of the placeholder or
   * of the children read before. Runs on any thread; the tree nodes are changed on the event
   * dispatch thread.
   *
   * @param parent the tree node of the folder
   * @param modelName the model whose results are listed, or null for the folder's own model
   */
  public static void expandNode(final DefaultMutableTreeNode parent, String modelName)
    throws Exception
  {
    // Returns without effect for the placeholder or any non-folder node.
    if (parent == null || !(parent.getUserObject() instanceof FolderNodeData))
      return;
    final FolderNodeData fnd = (FolderNodeData)parent.getUserObject();
    // A null model name falls back to the folder's own model. This keeps a per-model results
    // folder limited to that model when it is refreshed.
    if (modelName == null)
      modelName = fnd.getModelName();

    List children;
    Connection conn = null;
    try
    {
      // Static folders get no connection; createChildren never touches conn for those types.
      if (!fnd.isStaticFolder())
        conn = DM4JConnectionManager.getDbConnection();
      children = createChildren(fnd, conn, modelName);
    }
    finally
    {
      // The connection is closed before the tree is touched. If the read throws, the children and
      // the loaded flag stay as they were.
      if (conn != null)
        conn.close();
    }

    final List newChildren = children;
    // Tree nodes are changed only on the event dispatch thread. The call blocks, so when
    // expandNode returns the new children are in place. The loaded flag is set only after that.
    runOnEventThread(new Runnable()
      {
        public void run()
        {
          mergeChildren(parent, newChildren);
          fnd.setLoaded(true);
        }
      });
  }

  /**
   * Makes the child nodes of a folder.
   */
  private static List createChildren(FolderNodeData fnd, Connection conn, String modelName)
    throws Exception
  {
    List children = new ArrayList();
    String type = fnd.getNodeType();
    String schema = fnd.getSchemaName();

    // Exact types are tested before the suffix tests. A type matched by nothing, or by a suffix
    // the lookup methods do not know, yields an empty list.
    if (type.equals("CONNECTION"))
    {
      children.add(createFolderNode(text("TREE_SCHEMAS"), "SCHEMAS", schema));
      children.add(createFolderNode(text("TREE_MODELS"), "MODELS", schema));
      children.add(createFolderNode(text("TREE_RESULTS"), "RESULTS", schema));
      children.add(createFolderNode(text("TREE_ACTIVITIES"), "ACTIVITIES", schema));
      // The tasks node is a leaf that allows no children, so it has no expand handle.
      LeafNodeData tasks = new LeafNodeData(text("TREE_TASKS"), "TASKS");
      tasks.setSchemaName(schema);
      children.add(new DefaultMutableTreeNode(tasks, false));
      UserPreferences prefs = UserPreferences.getInstance();
      // The gateway folder exists only while the preference is on. A null preferences object also
      // leaves it out.
      if (prefs != null && prefs.getDiscoEnableGW())
        children.add(createFolderNode(text("TREE_DISCOGW"), "DISCOGW", schema));
    }
    else if (type.equals("MODELS"))
      addFolders(children, MODEL_FOLDERS, schema);
    else if (type.equals("RESULTS"))
      addFolders(children, RESULT_FOLDERS, schema);
    else if (type.equals("ACTIVITIES"))
      addFolders(children, ACTIVITY_FOLDERS, schema);
    else if (type.equals("SCHEMA"))
    {
      // A SCHEMA folder's name is the schema itself (see the SCHEMAS branch), so its sub-folders
      // take their schema from the name.
      children.add(createFolderNode(text("TREE_VIEWS"), "VIEWS_SCHEMA", fnd.getName()));
      children.add(createFolderNode(text("TREE_TABLES"), "TABLES_SCHEMA", fnd.getName()));
    }
    else if (type.equals("SCHEMAS"))
    {
      Iterator it = DatabaseMetadata.getAccessibleSchemas(conn).iterator();
      while (it.hasNext())
      {
        String name = (String)it.next();
        // The name serves as both the label and the schema of the new folder.
        children.add(createFolderNode(name, "SCHEMA", name));
      }
    }
    else if (type.equals("TABLES_SCHEMA"))
      addLeaves(children, DatabaseMetadata.getAccessableTablesFolder(conn, schema), schema);
    else if (type.equals("VIEWS_SCHEMA"))
      addLeaves(children, DatabaseMetadata.getAccessableViewsFolder(conn, schema), schema);
    else if (type.endsWith("_MODELS"))
    {
      String function = getModelFunction(type);
      if (function != null)
        addLeaves(children, DMEMetadata.getModelList(conn, function), null);
    }
    else if (type.endsWith("_RESULTS"))
    {
      String resultType = getResultType(type);
      if (resultType != null)
        addLeaves(children, DMEMetadata.getResultList(conn, resultType, modelName), null);
    }
    else if (type.endsWith("_ACTIVITIES"))
    {
      String[] activityTypes = getActivityTypes(type);
      if (activityTypes != null)
        addLeaves(children, DMEMetadata.getActivityList(conn, activityTypes), null);
    }
    else if (type.equals("DISCOGW"))
      addLeaves(children, DiscoODMrGateway.getGWObjectsFolderList(conn), null);
    return children;
  }

  /**
   * Column 1 of each row is the resource key of the name shown; column 0 is the folder type.
   */
  private static void addFolders(List children, String[][] folders, String schema) throws Exception
  {
    for (int i = 0; i < folders.length; i++)
      children.add(createFolderNode(text(folders[i][1]), folders[i][0], schema));
  }

  /**
   * Adds a leaf node for each row of an object list; the first column of a row holds the
   * object's JLabelNode.
   */
  private static void addLeaves(List children, Vector rows, String schema)
  {
    // A null list gives no children. Rows without a JLabelNode in column 0, or whose node has no
    // type, are skipped.
    if (rows == null)
      return;
    for (int i = 0; i < rows.size(); i++)
    {
      Object[] row = (Object[])rows.get(i);
      if (row == null || !(row[0] instanceof JLabelNode))
        continue;
      NodeData nd = ((JLabelNode)row[0]).getNodeData();
      if (nd.getNodeType() == null)
        continue;
      if (schema != null)
        nd.setSchemaName(schema);
      // Only folder data may have children, so leaves show no expand handle.
      children.add(new DefaultMutableTreeNode(nd, nd instanceof FolderNodeData));
    }
  }

  /**
   * Puts the new children under the parent. A child whose name and type match an existing child
   * keeps the existing tree node, with the sub-tree and selection it has; the others are added
   * or removed.
   */
  private static void mergeChildren(DefaultMutableTreeNode parent, List newChildren)
  {
    // The old children are copied first because removeAllChildren empties the list that children()
    // enumerates.
    List oldChildren = new ArrayList();
    for (Enumeration e = parent.children(); e.hasMoreElements();)
      oldChildren.add(e.nextElement());
    parent.removeAllChildren();
    for (int i = 0; i < newChildren.size(); i++)
    {
      DefaultMutableTreeNode newChild = (DefaultMutableTreeNode)newChildren.get(i);
      DefaultMutableTreeNode keep = findMatching(oldChildren, (NodeData)newChild.getUserObject());
      // The order of the children follows the new list. A reused node keeps its grandchildren and
      // its loaded state; the placeholder never matches and so is dropped.
      parent.add((keep != null) ? keep : newChild);
    }
  }

  private static DefaultMutableTreeNode findMatching(List nodes, NodeData nd)
  {
    for (int i = 0; i < nodes.size(); i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.get(i);
      Object o = node.getUserObject();
      // The class must also match, so a folder and a leaf with the same name and type are never
      // taken for each other.
      if (o instanceof NodeData && o.getClass() == nd.getClass())
      {
        NodeData old = (NodeData)o;
        if (old.getName().equals(nd.getName()) && old.getNodeType().equals(nd.getNodeType()))
          return node;
      }
    }
    return null;
  }

  private static void addAll(DefaultMutableTreeNode parent, List children)
  {
    for (int i = 0; i < children.size(); i++)
      parent.add((DefaultMutableTreeNode)children.get(i));
  }

  //===========================
  // Refreshing the tree
  //===========================

  /**
   * Reads again every folder of the tree that has been read, keeping the tree nodes of the
   * objects that still exist.
   *
   * @param model the model of the navigator tree
   */
  public static void refresh(DefaultTreeModel model) throws Exception
  {
    refresh(model, null);
  }

  /**
   * Reads again the folders of one type that have been read, for example "APPLY_RESULTS" after
   * apply results were removed.
   *
   * @param model the model of the navigator tree
   * @param folderType the folder type, or null for every folder
   */
  public static void refresh(final DefaultTreeModel model, String folderType) throws Exception
  {
    if (model == null)
      return;
    List folders = new ArrayList();
    // All folders are collected before any is read, because reading replaces children while the
    // tree is walked. Outer folders come first. mergeChildren keeps the surviving inner folder
    // nodes, so those are then read again too.
    collectLoadedFolders((DefaultMutableTreeNode)model.getRoot(), folderType, folders);
    for (int i = 0; i < folders.size(); i++)
    {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)folders.get(i);
      expandNode(node, null);
      runOnEventThread(new Runnable()
        {
          public void run()
          {
            // mergeChildren changes the nodes directly and fires no model events. Without this,
            // the JTree would go on showing the old children.
            model.nodeStructureChanged(node);
          }
        });
    }
  }

  /**
   * Collects the read folders below a node, outer folders before inner ones.
   */
  private static void collectLoadedFolders(DefaultMutableTreeNode node, String folderType, List folders)
  {
    if (node == null)
      return;
    Object o = node.getUserObject();
    if (o instanceof FolderNodeData)
    {
      FolderNodeData fnd = (FolderNodeData)o;
      // Unread folders are skipped, since they hold only the placeholder. Static folders are
      // skipped because their children never change. The walk still descends into both.
      if (fnd.isLoaded() && !fnd.isStaticFolder() &&
          (folderType == null || folderType.equals(fnd.getNodeType())))
        folders.add(node);
    }
    for (Enumeration e = node.children(); e.hasMoreElements();)
      collectLoadedFolders((DefaultMutableTreeNode)e.nextElement(), folderType, folders);
  }

  //===========================
  // Finding nodes
  //===========================

  /**
   * Finds the node of an object, or of a folder, in the navigator tree. The folders on the way
   * are read when needed.
   *
   * @param model the model of the navigator tree
   * @param type the node type, for example "NB_MODEL", "APPLY_RESULT", "CLASSIFICATION_ACTIVITY",
   *        "TASKS" or a folder type
   * @param name the object name; ignored for folders and the TASKS node
   * @param expand whether folders not yet read are read
   * @return the path of the node, or null when it is not found
   */
  public static TreePath findComponent(DefaultTreeModel model, String type, String name,
                                       boolean expand) throws Exception
  {
    if (model == null || type == null)
      return null;
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

    // The tasks node sits directly under the root, not inside a folder.
    if (type.equals("TASKS"))
    {
      DefaultMutableTreeNode tasks = findChild(root, "TASKS", null, model, expand);
      return (tasks == null) ? null : new TreePath(tasks.getPath());
    }

    // This finds folder types, for example "APPLY_RESULTS". For an object type no folder matches,
    // and the search goes on below.
    DefaultMutableTreeNode folder = findFolder(root, type, null);
    if (folder != null)
      return new TreePath(folder.getPath());

    String folderType = getFolderTypeOf(type);
    if (folderType == null)
      return null;
    // findFolder walks only read folders. Model, result and activity folders hang from static
    // folders, so they are always reachable. A tables or views folder is reachable only after
    // SCHEMAS has been read, and then the first one found is used; findSchemaObject picks the
    // schema.
    folder = findFolder(root, folderType, null);
    if (folder == null)
      return null;
    DefaultMutableTreeNode leaf = findChild(folder, type, name, model, expand);
    return (leaf == null) ? null : new TreePath(leaf.getPath());
  }

  /**
   * Finds a table, a view, or a tables or views folder, of a schema in the navigator tree. The
   * folders on the way are read when needed.
   *
   * @param model the model of the navigator tree
   * @param schema the schema
   * @param type "TABLE", "VIEW", "TABLES_SCHEMA" or "VIEWS_SCHEMA"
   * @param name the table or view; ignored for the folders
   * @param expand whether folders not yet read are read
   * @return the path of the node, or null when it is not found
   */
  public static TreePath findSchemaObject(DefaultTreeModel model, String schema, String type,
                                          String name, boolean expand) throws Exception
  {
    if (model == null || schema == null || type == null)
      return null;
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    // SCHEMAS is a child of the static CONNECTION folder, so it is found without a database read.
    DefaultMutableTreeNode schemas = findFolder(root, "SCHEMAS", null);
    if (schemas == null)
      return null;
    // This may read the schema list. The schema name matches loosely, as in scanChildren.
    DefaultMutableTreeNode schemaNode = findChild(schemas, "SCHEMA", schema, model, expand);
    if (schemaNode == null)
      return null;

    String folderType;
    if (type.equals("TABLE") || type.equals("TABLES_SCHEMA"))
      folderType = "TABLES_SCHEMA";
    else if (type.equals("VIEW") || type.equals("VIEWS_SCHEMA"))
      folderType = "VIEWS_SCHEMA";
    else
      return null;
    // The name is null because a schema holds exactly one folder of each type.
    DefaultMutableTreeNode folder = findChild(schemaNode, folderType, null, model, expand);
    if (folder == null)
      return null;
    if (type.equals(folderType))
      return new TreePath(folder.getPath());

    DefaultMutableTreeNode leaf = findChild(folder, type, name, model, expand);
    return (leaf == null) ? null : new TreePath(leaf.getPath());
  }

  /**
   * Finds a folder of a type below a node, breadth first, through the folders already read.
   */
  private static DefaultMutableTreeNode findFolder(DefaultMutableTreeNode root, String type,
                                                   String schema)
  {
    // Breadth first, so the shallowest folder of the type wins. Only children of read folders are
    // queued; placeholders and leaves are never searched through.
    List queue = new ArrayList();
    queue.add(root);
    while (!queue.isEmpty())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)queue.remove(0);
      Object o = node.getUserObject();
      if (o instanceof FolderNodeData)
      {
        FolderNodeData fnd = (FolderNodeData)o;
        // A null schema matches a folder of any schema.
        if (fnd.getNodeType().equals(type) &&
            (schema == null || schema.equals(fnd.getSchemaName())))
          return node;
        if (fnd.isLoaded())
          for (Enumeration e = node.children(); e.hasMoreElements();)
            queue.add(e.nextElement());
      }
    }
    return null;
  }

  /**
   * Finds the child of a folder with the given type and name (any name when null), reading the
   * folder first when it has not been read and expand is set. Names match exactly, or else
   * without case and enclosing double quotes.
   */
  private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode folder, String type,
                                                  String name, DefaultTreeModel model,
                                                  boolean expand) throws Exception
  {
    Object o = folder.getUserObject();
    boolean isFolder = o instanceof FolderNodeData;
    boolean readNow = false;
    if (isFolder && !((FolderNodeData)o).isLoaded())
    {
      // An unread folder holds only the placeholder, so without expand there is nothing to scan.
      if (!expand)
        return null;
      readFolder(folder, model);
      // readNow prevents a second read when the first read did not find the object.
      readNow = true;
    }
    DefaultMutableTreeNode child = scanChildren(folder, type, name);
    // an object made since the folder was read, such as the table a wizard has just created,
    // is found by reading the folder again
    if (child == null && expand && isFolder && !readNow && !((FolderNodeData)o).isStaticFolder())
    {
      readFolder(folder, model);
      child = scanChildren(folder, type, name);
    }
    return child;
  }

  /**
   * expandNode already blocks until the children are merged. Only the model event remains to be
   * fired. A null model skips the event.
   */
  private static void readFolder(final DefaultMutableTreeNode folder, final DefaultTreeModel model)
    throws Exception
  {
    expandNode(folder, null);
    runOnEventThread(new Runnable()
      {
        public void run()
        {
          if (model != null)
            model.nodeStructureChanged(folder);
        }
      });
  }

  private static DefaultMutableTreeNode scanChildren(DefaultMutableTreeNode folder, String type,
                                                     String name)
  {
    DefaultMutableTreeNode loose = null;
    // Example: a search for "\"CUSTOMERS\"" with quotes matches a node named Customers loosely.
    String trimmed = (name == null) ? null : DM4JStringUtils.trimDoubleQuotes(name);
    for (Enumeration e = folder.children(); e.hasMoreElements();)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
      Object co = child.getUserObject();
      // Skips the placeholder and any other child that holds no NodeData.
      if (!(co instanceof NodeData))
        continue;
      NodeData nd = (NodeData)co;
      if (!nd.getNodeType().equals(type))
        continue;
      // An exact name match wins at once, even over a loose match found earlier. Among loose
      // matches, the first one wins.
      if (name == null || nd.getName().equals(name))
        return child;
      if (loose == null && nd.getName().equalsIgnoreCase(trimmed))
        loose = child;
    }
    return loose;
  }

  //===========================
  // Folder types
  //===========================

  /**
   * @return the type of the folder that holds objects of the given node type, or null
   */
  public static String getFolderTypeOf(String nodeType)
  {
    // nodeType must not be null.
    if (nodeType.equals("TABLE"))
      return "TABLES_SCHEMA";
    if (nodeType.equals("VIEW"))
      return "VIEWS_SCHEMA";
    if (nodeType.equals("DISCOGWOBJ"))
      return "DISCOGW";
    if (nodeType.equals("ABN_MODEL") || nodeType.equals("NB_MODEL") ||
        nodeType.equals("DT_MODEL") || nodeType.equals("SVM_CLASSIFICATION_MODEL"))
      return "CLASSIFICATION_MODELS";
    if (nodeType.equals("SVM_REGRESSION_MODEL"))
      return "REGRESSION_MODELS";
    if (nodeType.equals("NMF_MODEL"))
      return "FEATURE_EXTRACTION_MODELS";
    if (nodeType.equals("CLUSTERING_KMEANS_MODEL") || nodeType.equals("CLUSTERING_OCLUSTER_MODEL"))
      return "CLUSTERING_MODELS";
    if (nodeType.equals("ASSOCIATION_RULES_MODEL"))
      return "ASSOCIATION_RULES_MODELS";
    if (nodeType.equals("ATTRIBUTE_IMPORTANCE_MODEL"))
      return "ATTRIBUTE_IMPORTANCE_MODELS";
    if (nodeType.equals("SVM_ONE_CLASS_MODEL"))
      return "ANOMALY_DETECTION_MODELS";
    if (nodeType.equals("TEST_METRIC_RESULT") || nodeType.equals("TEST_RESULT"))
      return "TEST_METRICS_RESULTS";
    if (nodeType.equals("APPLY_RESULT"))
      return "APPLY_RESULTS";
    if (nodeType.equals("RESIDUAL_PLOT_RESULT"))
      return "RESIDUAL_PLOT_RESULTS";
    if (nodeType.equals("PREDICT_RESULT"))
      return "PREDICT_RESULTS";
    if (nodeType.equals("EXPLAIN_RESULT"))
      return "EXPLAIN_RESULTS";
    if (nodeType.equals("BUILD_RESULT"))
      return "BUILD_RESULTS";
    // This covers every activity type, for example "CLUSTERING_ACTIVITY" gives
    // "CLUSTERING_ACTIVITIES". Text after "_ACTIVITY" is dropped, so non-build activities, which
    // have such text (see LeafNodeData.isBuildActivityObject), map to the same folder. i > 0
    // rejects a type that begins with "_ACTIVITY".
    int i = nodeType.indexOf("_ACTIVITY");
    if (i > 0)
      return nodeType.substring(0, i) + "_ACTIVITIES";
    return null;
  }

  /**
   * @return the mining function whose models a models folder lists, or null
   */
  private static String getModelFunction(String folderType)
  {
    if (folderType.equals("ANOMALY_DETECTION_MODELS"))
      return DMEMetadata.ANOMALY_DETECTION;
    if (folderType.equals("ASSOCIATION_RULES_MODELS"))
      return DMEMetadata.ASSOCIATION_RULES;
    if (folderType.equals("ATTRIBUTE_IMPORTANCE_MODELS"))
      return DMEMetadata.ATTRIBUTE_IMPORTANCE;
    if (folderType.equals("CLASSIFICATION_MODELS"))
      return DMEMetadata.CLASSIFICATION;
    if (folderType.equals("CLUSTERING_MODELS"))
      return DMEMetadata.CLUSTERING;
    if (folderType.equals("FEATURE_EXTRACTION_MODELS"))
      return DMEMetadata.FEATURE_EXTRACTION;
    if (folderType.equals("REGRESSION_MODELS"))
      return DMEMetadata.REGRESSION;
    return null;
  }

  /**
   * @return the result kind code whose results a results folder lists, or null
   */
  private static String getResultType(String folderType)
  {
    if (folderType.equals("APPLY_RESULTS"))
      return DMEMetadata.APPLY_TYPE;
    if (folderType.equals("BUILD_RESULTS"))
      return DMEMetadata.BUILD_TYPE;
    if (folderType.equals("EXPLAIN_RESULTS"))
      return DMEMetadata.EXPLAIN_TYPE;
    if (folderType.equals("PREDICT_RESULTS"))
      return DMEMetadata.PREDICT_TYPE;
    if (folderType.equals("RESIDUAL_PLOT_RESULTS"))
      return DMEMetadata.RESIDUAL_PLOT_TYPE;
    if (folderType.equals("TEST_METRICS_RESULTS"))
      return DMEMetadata.TEST_TYPE;
    return null;
  }

  /**
   * @return the activity types an activities folder lists, or null
   */
  private static String[] getActivityTypes(String folderType)
  {
    if (folderType.equals("ANOMALY_DETECTION_ACTIVITIES"))
      return ActivityType.getAnomalyDetectionTypes();
    if (folderType.equals("ASSOCIATION_RULES_ACTIVITIES"))
      return ActivityType.getAssociationRulesTypes();
    if (folderType.equals("ATTRIBUTE_IMPORTANCE_ACTIVITIES"))
      return ActivityType.getAttributeImportanceTypes();
    if (folderType.equals("CLASSIFICATION_ACTIVITIES"))
      return ActivityType.getClassificationTypes();
    if (folderType.equals("CLUSTERING_ACTIVITIES"))
      return ActivityType.getClusteringTypes();
    if (folderType.equals("FEATURE_EXTRACTION_ACTIVITIES"))
      return ActivityType.getFeatureExtractionTypes();
    if (folderType.equals("REGRESSION_ACTIVITIES"))
      return ActivityType.getRegressionTypes();
    return null;
  }

  private static String text(String key)
  {
    return DM4JResourceUtilities.getUIString(key);
  }

  /**
   * Runs a task on the event dispatch thread and waits for it; on that thread it runs at once.
   */
  private static void runOnEventThread(Runnable task)
  {
    // invokeAndWait may not be called on the event dispatch thread, so there the task runs
    // directly.
    if (SwingUtilities.isEventDispatchThread())
    {
      task.run();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(task);
    }
    catch (InterruptedException e)
    {
      // The interrupt flag is restored and the caller goes on. The task may not have run yet.
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      // A failure inside the task reaches the caller as an unchecked exception, with the original
      // cause.
      throw new RuntimeException(e.getCause());
    }
  }
}
