package oracle.dmt.dm4j.browser.viewer.table;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.table.db.Column;
import oracle.dmt.dm4j.browser.viewer.table.db.Constraint;
import oracle.dmt.dm4j.browser.viewer.table.db.FKConstraint;
import oracle.dmt.dm4j.browser.viewer.table.db.JdbcDatabase;
import oracle.dmt.dm4j.browser.viewer.table.db.Table;
import oracle.dmt.dm4j.browser.viewer.table.db.UniqueConstraint;

/**
 * Viewer of a table or view of the navigator: its comment, its columns (name, data type, size,
 * scale, whether nulls are allowed, comment) and its constraints, read from the database's
 * metadata when the viewer is made.
 */
public class TableViewer extends JPanel
{
  private static final String[] COLUMN_TITLES =
    { "Name", "Data Type", "Size", "Scale", "Not Null", "Comment" };

  private static final String[] CONSTRAINT_TITLES =
    { "Name", "Type", "Columns", "References" };

  private LeafNodeData m_node;
  private Table m_table;

  public TableViewer(LeafNodeData node) throws Exception
  {
    super(new BorderLayout());
    m_node = node;
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      JdbcDatabase database = new JdbcDatabase(conn);
      m_table = database.getTable(node.getSchemaName(), node.getName());
    }
    finally
    {
      conn.close();
    }
    build();
  }

  public LeafNodeData getNodeData()
  {
    return m_node;
  }

  /**
   * The table as read from the metadata.
   */
  public Table getTable()
  {
    return m_table;
  }

  public String getHelpId()
  {
    return "dm4j_browser_table_html";
  }

  private void build()
  {
    String title = m_node.getNodeType() + " " + m_table.toString();
    JLabel header = new JLabel(title);
    header.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    JPanel top = new JPanel(new BorderLayout());
    top.add(header, BorderLayout.NORTH);
    if (ModelUtil.hasLength(m_table.getComment()))
    {
      JLabel comment = new JLabel(m_table.getComment());
      comment.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
      top.add(comment, BorderLayout.SOUTH);
    }
    add(top, BorderLayout.NORTH);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Columns", new JScrollPane(createColumnsTable()));
    tabs.addTab("Constraints", new JScrollPane(createConstraintsTable()));
    add(tabs, BorderLayout.CENTER);
  }

  private JTable createColumnsTable()
  {
    List columns = m_table.getColumns();
    Object[][] rows = new Object[columns.size()][];
    int i = 0;
    for (Iterator it = columns.iterator(); it.hasNext(); i++)
    {
      Column column = (Column)it.next();
      rows[i] = new Object[] { column.getName(), column.getDataTypeString(), column.getPrecision(),
                               column.getScale(), Boolean.valueOf(column.isNotNull()),
                               column.getComment() };
    }
    return readOnlyTable(rows, COLUMN_TITLES);
  }

  private JTable createConstraintsTable()
  {
    List constraints = m_table.getConstraints();
    Object[][] rows = new Object[constraints.size()][];
    int i = 0;
    for (Iterator it = constraints.iterator(); it.hasNext(); i++)
    {
      Constraint constraint = (Constraint)it.next();
      String type;
      String columns = "";
      String references = "";
      if (constraint instanceof FKConstraint)
      {
        FKConstraint fk = (FKConstraint)constraint;
        type = "Foreign Key";
        columns = join(fk.getColumns());
        if (fk.getReference() != null)
          references = fk.getReference().getTableName() + " (" +
            join(fk.getReference().getColumns()) + ")";
      }
      else
      {
        type = (constraint.getConstraintType() == 0) ? "Primary Key" : "Unique Key";
        if (constraint instanceof UniqueConstraint)
          columns = join(((UniqueConstraint)constraint).getColumns());
      }
      rows[i] = new Object[] { constraint.getName(), type, columns, references };
    }
    return readOnlyTable(rows, CONSTRAINT_TITLES);
  }

  private static String join(List names)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < names.size(); i++)
    {
      if (i > 0)
        sb.append(", ");
      sb.append(names.get(i));
    }
    return sb.toString();
  }

  private static JTable readOnlyTable(Object[][] rows, String[] titles)
  {
    DefaultTableModel model = new DefaultTableModel(rows, titles)
      {
        public boolean isCellEditable(int row, int column)
        {
          return false;
        }
      };
    JTable table = new JTable(model);
    table.setAutoCreateRowSorter(true);
    return table;
  }
}
