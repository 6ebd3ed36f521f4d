/*
 * A window lists tables and opens the chosen one in an OutputDataViewerFrame. Subclasses fill
 * m_rows through addRow or addData and then call build, which lays out the window, selects the
 * first row and shows it. Rows belong in the list before build, since the table model reads m_rows
 * without sending change events. A double click or the view button calls openSelected, which turns
 * the chosen row's schema, table and view flag into a HyperlinkButtonDataSource for a new viewer
 * frame.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.TXColumn;

/**
 * A window listing tables; double-clicking one, or choosing it and pressing the view button,
 * opens it in an OutputDataViewerFrame. Each row names what the table is, where it comes from and
 * the table itself.
 */
public abstract class AbstractTablePickerFrame extends JFrame
{
  /**
   * Element i is table row i; openSelected relies on this to map the selected row back to its Row.
   */
  private Vector m_rows = new Vector();
  private JTable m_table;

  /**
   * One table of the list.
   */
  protected static class Row
  {
    /**
     * source and kind are display text only; schema may be null, in which case the name shows
     * unqualified.
     */
    String source;
    String kind;
    String schema;
    String table;
    boolean isView;

    Row(String source, String kind, String schema, String table, boolean isView)
    {
      this.source = source;
      this.kind = kind;
      this.schema = schema;
      this.table = table;
      this.isView = isView;
    }
  }

  /**
   * @param title title of the window
   * @param heading text above the list, naming the owner of the tables
   * @param sourceTitle title of the column naming where a table comes from
   * @param owner the component the window is opened from
   */
  protected void build(String title, String heading, String sourceTitle, Component owner)
  {
    setTitle(title);
    // The main frame lends its icon when it has one and is also the fallback anchor for
    // positioning below.
    BrowserFrame main = BrowserFrame.getMainFrame();
    if (main != null && main.getIconImage() != null)
      setIconImage(main.getIconImage());
    // Closing the window disposes it rather than hiding it, like the cancel button.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    JPanel content = new JPanel(new BorderLayout(5, 5));
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JPanel top = new JPanel(new BorderLayout(2, 2));
    top.add(new JLabel(heading), BorderLayout.NORTH);
    top.add(new JLabel(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_EXPLAIN")),
            BorderLayout.SOUTH);
    content.add(top, BorderLayout.NORTH);

    // The column count comes from this array, so the model shows exactly these three columns:
    // source, description and table name.
    final String[] titles =
      { sourceTitle, AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_DESC"),
        AbstractActivityOptionsDialog.label("TABLE_NAME") };
    m_table = new JTable(new AbstractTableModel()
      {
        public int getRowCount()
        {
          return m_rows.size();
        }

        public int getColumnCount()
        {
          return titles.length;
        }

        public String getColumnName(int column)
        {
          return titles[column];
        }

        public Object getValueAt(int row, int column)
        {
          Row r = (Row)m_rows.get(row);
          switch (column)
          {
            case 0:
              return r.source;
            case 1:
              return r.kind;
            default:
              // Schema "S" and table "T" give "S.T"; a null schema gives just "T".
              return (r.schema == null ? "" : r.schema + ".") + r.table;
          }
        }
      });
    // Single selection keeps openSelected to one row.
    m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_table.getTableHeader().setReorderingAllowed(false);
    m_table.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // The first click of the pair has already selected the row, so the double click opens
          // the row under the mouse.
          if (e.getClickCount() == 2)
            openSelected();
        }
      });
    content.add(new JScrollPane(m_table), BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton view = new JButton(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_VIEWER_TITLE"));
    view.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          openSelected();
        }
      });
    JButton close = new JButton(AbstractActivityOptionsDialog.label("CANCEL_BUTTON"));
    close.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });
    buttons.add(view);
    buttons.add(close);
    content.add(buttons, BorderLayout.SOUTH);

    getContentPane().add(content);
    // Preselects the first row so the view button works at once; skipped when empty, as selecting
    // row 0 of an empty table throws.
    if (!m_rows.isEmpty())
      m_table.setRowSelectionInterval(0, 0);
    setSize(new Dimension(600, 360));
    // With neither an owner nor a main frame, a null argument centers the window on the screen.
    setLocationRelativeTo(owner != null ? owner : main);
    setVisible(true);
  }

  protected void addRow(String source, String kind, String schema, String table, boolean isView)
  {
    // A null or empty table name adds nothing, so rows with no table never appear.
    if (table != null && table.length() > 0)
      m_rows.add(new Row(source, kind, schema, table, isView));
  }

  /**
   * Adds the case table of the data and its transactional tables; transactional data given by a
   * view definition has no table to show.
   */
  protected void addData(String source, String caseKind, ComplexDataStructure data)
  {
    if (data == null)
      return;
    // The case table goes through addRow, so an empty case table name adds no row but its
    // transactional tables may still be listed.
    addRow(source, caseKind, data.getCaseSchema(), data.getCaseTable(), false);
    if (data.getColumnMap() == null)
      return;
    String txKind = AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_TRANS");
    for (Iterator it = data.getColumnMap().values().iterator(); it.hasNext(); )
    {
      Object column = it.next();
      // Only map values that are TXColumn with getIsTable true add rows; all are marked as not
      // views.
      if (column instanceof TXColumn && ((TXColumn)column).getIsTable())
        addRow(source, txKind, ((TXColumn)column).getTxSchemaName(), ((TXColumn)column).getTxTableName(),
               false);
    }
  }

  /**
   * Lets subclasses check whether any row was added, since the list itself is private.
   */
  protected int getRowCount()
  {
    return m_rows.size();
  }

  private void openSelected()
  {
    int index = m_table.getSelectedRow();
    // No selection means nothing to open.
    if (index < 0)
      return;
    Row row = (Row)m_rows.get(index);
    HyperlinkButtonDataSource button = new HyperlinkButtonDataSource(row.schema, row.table);
    button.setIsView(row.isView);
    // The wait cursor shows while the viewer frame is built; finally restores it even if that
    // constructor throws.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      new OutputDataViewerFrame(button);
    }
    finally
    {
      setCursor(Cursor.getDefaultCursor());
    }
  }
}
