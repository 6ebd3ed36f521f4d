/*
 * Opens a frame on the table or view named by a hyperlink button. It resolves the schema and
 * titles the window with schema.table. It takes the icon of the main browser frame and puts a
 * scrollable table viewer in the center.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.EmptySelectionPanel;
import oracle.dmt.dm4j.browser.viewer.table.TableViewer;

/**
 * A window showing the table or view of the button (its columns and data) in the table viewer of
 * the browser. A table given without a schema is looked for in the schema of the user.
 */
public class OutputDataViewerFrame extends JFrame
{
  private static final Dimension SIZE = new Dimension(760, 560);

  public OutputDataViewerFrame(HyperlinkButtonDataSource button)
  {
    String schema = button.getSchemaName();
    // A missing or empty schema falls back to the connected user, so a table T given with no
    // schema opens as USER.T.
    if (schema == null || schema.length() == 0)
      schema = DM4JConnectionManager.getUser();
    String table = button.getTableName();
    setTitle(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_VIEWER_TITLE") +
             " - " + schema + "." + table);
    BrowserFrame main = BrowserFrame.getMainFrame();
    if (main != null && main.getIconImage() != null)
      setIconImage(main.getIconImage());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createViewer(schema, table, button.isView()), BorderLayout.CENTER);
    setSize(SIZE);
    // With no main frame, main is null and the window is centered on the screen.
    setLocationRelativeTo(main);
    setVisible(true);
  }

  private static Component createViewer(String schema, String table, boolean isView)
  {
    try
    {
      LeafNodeData node = new LeafNodeData(table, isView ? "VIEW" : "TABLE");
      node.setSchemaName(schema);
      return new JScrollPane(new TableViewer(node));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new EmptySelectionPanel(DM4JResourceUtilities.getUIString("TREE_LOAD_FAILED"));
    }
  }
}
