package oracle.dmt.dm4j.browser.tree.node;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.datasources.DMEMetadata;

import org.junit.Test;

/**
 * Every folder of the navigator of a prepared schema lists its objects: the user's table and view,
 * an activity, and nothing (but without error) where the schema holds nothing.
 */
public class NavigatorFoldersTest
{
  @Test
  public void everyFolderListsItsObjects() throws Exception
  {
    StandInDatabase.connect("NAV_USER", "CREATE TABLE CARS (ID NUMBER, MAKE VARCHAR2(20))",
                            "CREATE VIEW MAKES AS SELECT MAKE FROM CARS");
    Connection conn = DM4JConnectionManager.getDbConnection();
    // The workbench tables are created only if absent; the activity insert below needs
    // DM4J$ACTIVITIES.
    if (!DMEMetadata.isSchemaTablesExisted(conn))
      DMEMetadata.createSchema(conn);
    conn.close();
    // An activity of type NB is listed under the classification activities.
    StandInDatabase.execute("INSERT INTO DM4J$ACTIVITIES (NAME, TYPE, CREATION_DATE) VALUES ('NB', 'NB', SYSDATE)");

    TreeMap listed = new TreeMap();
    expand(FolderNodeData.createConnectionTree("NAV (NAV_USER)"), listed);
    assertEquals("[CARS]", listed.remove("TABLES_SCHEMA NAV_USER"));
    assertEquals("[MAKES]", listed.remove("VIEWS_SCHEMA NAV_USER"));
    assertEquals("[NB]", listed.remove("CLASSIFICATION_ACTIVITIES"));
    // 7 model, 5 result and 6 more activity folders, and the report gateway, all empty
    assertEquals(19, listed.size());
    // The set of values collapses to "[[]]" only when every remaining folder listed nothing.
    assertEquals("[[]]", new HashSet(listed.values()).toString());
  }

  /**
   * Reads every folder below the node (of the schemas only NAV_USER's), noting the objects each
   * lists under its type and schema.
   */
  private static void expand(DefaultMutableTreeNode node, TreeMap listed) throws Exception
  {
    FolderNodeData folder = (FolderNodeData)node.getUserObject();
    // Other users' schemas are skipped, so only NAV_USER's tables and views are counted.
    if (folder.getNodeType().equals("SCHEMA") && !folder.getName().equals("NAV_USER"))
      return;
    // Static folders already hold their children; the others load theirs here.
    if (!folder.isStaticFolder())
      FolderNodeData.expandNode(node, null);
    List leaves = new ArrayList();
    for (Enumeration e = node.children(); e.hasMoreElements();)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
      if (child.getUserObject() instanceof FolderNodeData)
        expand(child, listed);
      else
        leaves.add(((NodeData)child.getUserObject()).getName());
    }
    // The schema is added to _SCHEMA folder keys so two schemas' folders of one type would not
    // collide. Static folders and SCHEMAS are not recorded.
    if (!folder.isStaticFolder() && !folder.getNodeType().equals("SCHEMAS"))
      listed.put(folder.getNodeType() + (folder.getNodeType().endsWith("_SCHEMA") ? " " + folder.getSchemaName() : ""),
                 leaves.toString());
  }
}
