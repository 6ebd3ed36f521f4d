/*
 * Opens one connection while it is built, reads the table's metadata through JdbcDatabase and the
 * first rows, and closes the connection in a finally even if a read fails. The tabs are then built
 * from the Table object and the row model alone, with no connection open. Each Refresh opens and
 * closes its own connection and loads the rows again into the same row model, so the table on the
 * data tab shows the new rows without being rebuilt. Every grid uses a model that refuses edits
 * and can be sorted from its column headers.
 */
package oracle.dmt.dm4j.browser.viewer.table;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.table.db.Column;
import oracle.dmt.dm4j.browser.viewer.table.db.Constraint;
import oracle.dmt.dm4j.browser.viewer.table.db.FKConstraint;
import oracle.dmt.dm4j.browser.viewer.table.db.JdbcDatabase;
import oracle.dmt.dm4j.browser.viewer.table.db.Table;
import oracle.dmt.dm4j.browser.viewer.table.db.UniqueConstraint;

/**
 * Viewer of a table or view of the navigator: its comment, its columns (name, data type, size,
 * scale, whether nulls are allowed, comment), its first rows (as many as the fetch size, 100 at
 * first; Refresh reads them again) and its constraints, read from the database when the viewer
 * is made.
 */
public class TableViewer extends JPanel
{
  /**
   * Resource keys that texts turns into header text; their order must match the order of the
   * values in each row built by createColumnsTable.
   */
  private static final String[] COLUMN_TITLES =
    { "TBLVIEW_COLUMN_NAME", "TBLVIEW_COLUMN_TYPE", "TBLVIEW_COLUMN_SIZE", "TBLVIEW_COLUMN_SCALE",
      "TBLVIEW_COLUMN_NOT_NULL", "TBLVIEW_COLUMN_COMMENT" };

  /**
   * Matches the four values in each row built by createConstraintsTable: name, type, columns,
   * references.
   */
  private static final String[] CONSTRAINT_TITLES =
    { "TBLVIEW_CONSTRAINT_NAME", "TBLVIEW_CONSTRAINT_TYPE", "TBLVIEW_CONSTRAINT_COLUMNS",
      "TBLVIEW_CONSTRAINT_REFERENCES" };

  /**
   * Used both for the first load and as the first value of the fetch size field, so the two agree.
   */
  private static final Integer DEFAULT_FETCH_SIZE = new Integer(100);

  private LeafNodeData m_node;
  private Table m_table;
  private NumberTextField m_tfSize = new NumberTextField();
  /**
   * Created empty as a field so that loadData, which runs before build, and the JTable made in
   * createDataPanel share one model.
   */
  private DefaultTableModel m_dataModel = new ReadOnlyModel(new Object[0][], new Object[0]);

  public TableViewer(LeafNodeData node) throws Exception
  {
    super(new BorderLayout());
    m_node = node;
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      JdbcDatabase database = new JdbcDatabase(conn);
      m_table = database.getTable(node.getSchemaName(), node.getName());
      // Reads the rows before build runs, so the data tab is already filled when it appears.
      loadData(conn, DEFAULT_FETCH_SIZE.intValue());
    }
    finally
    {
      conn.close();
    }
    // Runs after the connection is closed, since building reads only m_table and m_dataModel.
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
    // The node type "VIEW" picks the view title and any other type the table title; the table's
    // toString fills the title's argument.
    String title = DM4JResourceUtilities.getUIString(
      "VIEW".equals(m_node.getNodeType()) ? "TBLVIEW_TITLE_VIEW" : "TBLVIEW_TITLE_TABLE",
      new String[] { m_table.toString() });
    JLabel header = new JLabel(title);
    header.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    JPanel top = new JPanel(new BorderLayout());
    top.add(header, BorderLayout.NORTH);
    // The comment line is added only when the comment has at least one character.
    if (ModelUtil.hasLength(m_table.getComment()))
    {
      JLabel comment = new JLabel(m_table.getComment());
      comment.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
      top.add(comment, BorderLayout.SOUTH);
    }
    add(top, BorderLayout.NORTH);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(DM4JResourceUtilities.getUIString("TBLVIEW_COLUMNS"), new JScrollPane(createColumnsTable()));
    tabs.addTab(DM4JResourceUtilities.getUIString("TBLVIEW_DATA"), createDataPanel());
    tabs.addTab(DM4JResourceUtilities.getUIString("TBLVIEW_CONSTRAINTS"),
                new JScrollPane(createConstraintsTable()));
    add(tabs, BorderLayout.CENTER);
  }

  private JTable createColumnsTable()
  {
    List columns = m_table.getColumns();
    Object[][] rows = new Object[columns.size()][];
    int i = 0;
    // i moves forward together with the iterator, so each column fills the next row of the array.
    for (Iterator it = columns.iterator(); it.hasNext(); i++)
    {
      Column column = (Column)it.next();
      // Values in COLUMN_TITLES order; the not-null flag is boxed so that it fits in the Object
      // row.
      rows[i] = new Object[] { column.getName(), column.getDataTypeString(), column.getPrecision(),
                               column.getScale(), Boolean.valueOf(column.isNotNull()),
                               column.getComment() };
    }
    return readOnlyTable(new ReadOnlyModel(rows, texts(COLUMN_TITLES)));
  }

  /**
   * The fetch size with Refresh above the rows read.
   */
  private JPanel createDataPanel()
  {
    JLabel lblSize = new JLabel(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"));
    lblSize.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_FETCHSIZE"));
    lblSize.setLabelFor(m_tfSize);
    m_tfSize.setDataType(int.class);
    m_tfSize.setNumber(DEFAULT_FETCH_SIZE);
    // Unsigned and sized for five digits; zero and an empty field are still possible and are
    // refused on Refresh.
    m_tfSize.setSigned(false);
    m_tfSize.setColumns(5);
    m_tfSize.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));
    JButton btnRefresh = new JButton(DM4JResourceUtilities.getUIString("TBLVIEW_DATA_REFRESH"));
    btnRefresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic("TBLVIEW_DATA_REFRESH"));
    btnRefresh.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          btnRefresh_actionPerformed();
        }
      });
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    topPanel.add(lblSize);
    topPanel.add(m_tfSize);
    topPanel.add(btnRefresh);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(new JScrollPane(readOnlyTable(m_dataModel)), BorderLayout.CENTER);
    return panel;
  }

  /**
   * Reads again as many rows as the fetch size asks for; a fetch size that is not a positive whole
   * number is refused.
   */
  private void btnRefresh_actionPerformed()
  {
    Number n = m_tfSize.getNumber();
    // An empty field gives null; null, zero and negative values all show an error naming the range
    // 1 to Integer.MAX_VALUE, and no query is made.
    if (n == null || n.intValue() <= 0)
    {
      DM4JCommonUIUtils.showErrorMessage(this, DM4JResourceUtilities.getUIString("ERROR_VALUE_INTEGER_ONLY",
        new String[] { DM4JResourceUtilities.getUIString("TBLVIEW_DATA_FETCHSIZE"), "1",
                       String.valueOf(Integer.MAX_VALUE) }));
      m_tfSize.requestFocus();
      return;
    }
    // The wait cursor is reset in the finally block, so it is restored whether the load fails or
    // succeeds.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Connection conn = null;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      loadData(conn, n.intValue());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A failed load is reported here and not thrown; if it fails while rows are being read, the
      // rows added so far stay in the grid.
      DM4JCommonUIUtils.showErrorMessage(this, e.getLocalizedMessage());
    }
    finally
    {
      try
      {
        // An error while closing is ignored, so it does not replace the load error already
        // reported.
        if (conn != null)
          conn.close();
      }
      catch (Exception e)
      {
      }
      setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Replaces the rows shown with the first rows of the table or view, at most maxRows.
   */
  private void loadData(Connection conn, int maxRows) throws Exception
  {
    // Schema and name are quoted as identifiers, so their case and special characters are kept;
    // quote turns a"b into "a""b".
    String query = "SELECT * FROM " + quote(m_node.getSchemaName()) + "." + quote(m_node.getName());
    Statement stmt = conn.createStatement();
    try
    {
      // The driver returns at most maxRows rows; with 100 and a table of 5,000 rows, only 100 are
      // read.
      stmt.setMaxRows(maxRows);
      ResultSet rs = stmt.executeQuery(query);
      ResultSetMetaData rsmd = rs.getMetaData();
      int count = rsmd.getColumnCount();
      Object[] titles = new Object[count];
      for (int c = 0; c < count; c++)
        titles[c] = rsmd.getColumnName(c + 1);
      // The old rows are cleared and the new titles set before any row is added, so each load
      // replaces the rows and never appends to them.
      m_dataModel.setDataVector(new Object[0][], titles);
      while (rs.next())
      {
        Object[] row = new Object[count];
        for (int c = 0; c < count; c++)
          row[c] = isNumber(rsmd.getColumnType(c + 1)) ? rs.getObject(c + 1) : rs.getString(c + 1);
        m_dataModel.addRow(row);
      }
      rs.close();
    }
    finally
    {
      // The statement is closed in finally even when the query or a row read fails.
      stmt.close();
    }
  }

  private static boolean isNumber(int type)
  {
    // Only these nine JDBC types count as numbers; all others are read with getString.
    return type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER ||
      type == Types.BIGINT || type == Types.SMALLINT || type == Types.TINYINT ||
      type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
  }

  private static String quote(String name)
  {
    return "\"" + name.replace("\"", "\"\"") + "\"";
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
      // A foreign key shows its own columns and, if it has a reference, the referenced table with
      // its columns in parentheses.
      if (constraint instanceof FKConstraint)
      {
        FKConstraint fk = (FKConstraint)constraint;
        type = DM4JResourceUtilities.getUIString("TBLVIEW_FOREIGN_KEY");
        columns = join(fk.getColumns());
        if (fk.getReference() != null)
          references = fk.getReference().getTableName() + " (" +
            join(fk.getReference().getColumns()) + ")";
      }
      else
      {
        // Constraint type 0 is labelled as a primary key and any other as a unique key.
        type = DM4JResourceUtilities.getUIString((constraint.getConstraintType() == 0) ?
                                                 "TBLVIEW_PRIMARY_KEY" : "TBLVIEW_UNIQUE_KEY");
        // A constraint that is neither a foreign key nor a UniqueConstraint is shown with an empty
        // column list.
        if (constraint instanceof UniqueConstraint)
          columns = join(((UniqueConstraint)constraint).getColumns());
      }
      rows[i] = new Object[] { constraint.getName(), type, columns, references };
    }
    return readOnlyTable(new ReadOnlyModel(rows, texts(CONSTRAINT_TITLES)));
  }

  private static Object[] texts(String[] keys)
  {
    Object[] texts = new Object[keys.length];
    for (int i = 0; i < keys.length; i++)
      texts[i] = DM4JResourceUtilities.getUIString(keys[i]);
    return texts;
  }

  /**
   * Joins with a comma and a space: [A, B] gives "A, B", and an empty list gives "".
   */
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

  private static JTable readOnlyTable(DefaultTableModel model)
  {
    JTable table = new JTable(model);
    // Sets up a row sorter, so clicking a column header sorts the grid.
    table.setAutoCreateRowSorter(true);
    return table;
  }

  private static class ReadOnlyModel extends DefaultTableModel
  {
    ReadOnlyModel(Object[][] rows, Object[] titles)
    {
      super(rows, titles);
    }

    /**
     * Every cell refuses edits.
     */
    public boolean isCellEditable(int row, int column)
    {
      return false;
    }
  }
}
