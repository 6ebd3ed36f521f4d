/*
 * Checks that the viewer loaded for a navigator node of a table or a view shows that object's
 * columns, data and constraints, each on its own titled tab. The schema is built once before the
 * tests, and every test reads it. Each test builds a leaf node for the object and loads its
 * viewer, finds the JTable on a named tab, and compares rows joined into " | " strings.
 */
package oracle.dmt.dm4j.browser.viewer.table;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer of a table or view selected in the navigator, made as its worker makes it.
 */
public class TableViewerTest
{
  @BeforeClass
  public static void load() throws Exception
  {
    // The view LATER keeps only the rows whose ID is above 1, so it holds Bob and Cy, and its Data
    // tab shows two rows.
    StandInDatabase.connect("VIEWER_USER",
      "CREATE TABLE PEOPLE (ID NUMBER(6) PRIMARY KEY, NAME VARCHAR2(30) NOT NULL, BORN DATE)",
      "INSERT INTO PEOPLE VALUES (1, 'Ann', DATE '1990-02-03')",
      "INSERT INTO PEOPLE VALUES (2, 'Bob', NULL)",
      "INSERT INTO PEOPLE VALUES (3, 'Cy', NULL)",
      "CREATE VIEW LATER AS SELECT NAME FROM PEOPLE WHERE ID > 1");
  }

  private static TableViewer open(String name, String type) throws Exception
  {
    LeafNodeData node = new LeafNodeData(name, type);
    node.setSchemaName("VIEWER_USER");
    return LeafNodeData.loadSchemaObject(new DefaultMutableTreeNode(node));
  }

  private static JTable tab(TableViewer viewer, String title)
  {
    JTabbedPane tabs = DialogDriver.find(viewer, JTabbedPane.class);
    // indexOfTab returns -1 for a title that is not present, and getComponentAt(-1) then throws
    // IndexOutOfBoundsException.
    return DialogDriver.find(tabs.getComponentAt(tabs.indexOfTab(title)), JTable.class);
  }

  private static String row(JTable table, int row)
  {
    StringBuffer sb = new StringBuffer();
    // Only cells after the first get a " | " before them, and a null cell is written as "null".
    // For example, the first Data row of PEOPLE becomes "1 | Ann | 1990-02-03 00:00:00".
    for (int c = 0; c < table.getColumnCount(); c++)
      sb.append(c == 0 ? "" : " | ").append(table.getValueAt(row, c));
    return sb.toString();
  }

  @Test
  public void tableShowsItsColumnsRowsAndKey() throws Exception
  {
    TableViewer viewer = open("PEOPLE", "TABLE");
    JTable columns = tab(viewer, "Columns");
    assertEquals("ID | NUMBER | 6 | 0 | true | null", row(columns, 0));
    assertEquals("NAME | VARCHAR2 | 30 | null | true | null", row(columns, 1));
    assertEquals("BORN | DATE | 7 | null | false | null", row(columns, 2));
    JTable data = tab(viewer, "Data");
    assertEquals(3, data.getRowCount());
    assertEquals("ID", data.getColumnName(0));
    assertEquals("1 | Ann | 1990-02-03 00:00:00", row(data, 0));
    assertEquals("Primary Key", tab(viewer, "Constraints").getValueAt(0, 1));
  }

  /** Two foreign keys to the same table are listed as two constraints. */
  @Test
  public void tableShowsEachForeignKeyToTheSameTable() throws Exception
  {
    StandInDatabase.execute("CREATE TABLE SALES (BUYER NUMBER REFERENCES PEOPLE (ID), " +
                            "SELLER NUMBER REFERENCES PEOPLE (ID))");
    JTable keys = tab(open("SALES", "TABLE"), "Constraints");
    // The TreeSet sorts the column and reference pairs, so the check holds whatever order the
    // viewer lists the constraints in.
    TreeSet fks = new TreeSet();
    for (int r = 0; r < keys.getRowCount(); r++)
      fks.add(keys.getValueAt(r, 2) + " | " + keys.getValueAt(r, 3));
    assertEquals("[BUYER | PEOPLE (ID), SELLER | PEOPLE (ID)]", fks.toString());
  }

  @Test
  public void viewShowsItsOwnRowsUpToTheFetchSize() throws Exception
  {
    TableViewer viewer = open("LATER", "VIEW");
    // The first 20 characters are exactly "NAME | VARCHAR2 | 30", the view's first three column
    // cells.
    assertEquals("NAME | VARCHAR2 | 30", row(tab(viewer, "Columns"), 0).substring(0, 20));
    JTable data = tab(viewer, "Data");
    assertEquals(2, data.getRowCount());
    // With the fetch size set to 1, Refresh reloads only the view's first row, Bob.
    DialogDriver.find(viewer, NumberTextField.class).setNumber(new Integer(1));
    DialogDriver.press(viewer, "Refresh");
    assertEquals(1, data.getRowCount());
    assertEquals("Bob", data.getValueAt(0, 0));
  }
}
