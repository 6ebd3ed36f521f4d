// Stand-in for the UI toolkit's JDBC query builder: pick a schema, tables and columns and type a condition; it writes the SELECT statement and shows its rows.
package oracle.bali.dbUI.util.jdbc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.dbUI.columnPropertyEditor.ColumnWrapper;
import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.Database;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.dbUI.db.Schema;
import oracle.bali.dbUI.db.Table;
import oracle.bali.dbUI.resultsTable.ModelFactory;
import oracle.bali.dbUI.resultsTable.ResultsTable;
import oracle.bali.dbUI.util.sql.SQLGenerator;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.model.TwoDModel;

public class JDBCQueryBuilder extends JPanel
{
  private static final int MAX_ROWS = 100;

  private Connection      m_connection;
  private Database        m_database;
  private ResultsTable    m_results = new ResultsTable();
  private JComboBox       m_schemas = new JComboBox();
  private DefaultListModel m_tableItems = new DefaultListModel();
  private JList           m_tables = new JList(m_tableItems);
  private DefaultListModel m_columnItems = new DefaultListModel();
  private JList           m_columns = new JList(m_columnItems);
  private JTextField      m_condition = new JTextField();
  private JTextArea       m_sql = new JTextArea(3, 40);
  private boolean         m_filling;

  public JDBCQueryBuilder()
  {
    super(new BorderLayout());
    m_sql.setEditable(false);
    m_sql.setLineWrap(true);
    m_columns.setCellRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index,
                                                    boolean selected, boolean focus)
      {
        Column column = (Column)value;
        String text = column.getTable().getName() + "." + column.getName();
        return super.getListCellRendererComponent(list, text, index, selected, focus);
      }
    });

    JPanel tablesPanel = new JPanel(new BorderLayout(0, 4));
    tablesPanel.add(_labelled("Schema", m_schemas), BorderLayout.NORTH);
    tablesPanel.add(_labelled("Tables and views", new JScrollPane(m_tables)), BorderLayout.CENTER);
    JPanel pickers = new JPanel(new GridLayout(1, 2, 6, 0));
    pickers.add(tablesPanel);
    pickers.add(_labelled("Columns", new JScrollPane(m_columns)));
    pickers.setPreferredSize(new Dimension(500, 200));

    JPanel query = new JPanel(new BorderLayout(0, 4));
    query.add(_labelled("Where", m_condition), BorderLayout.NORTH);
    query.add(_labelled("SQL", new JScrollPane(m_sql)), BorderLayout.CENTER);

    JPanel top = new JPanel(new BorderLayout(0, 6));
    top.add(pickers, BorderLayout.CENTER);
    top.add(query, BorderLayout.SOUTH);
    top.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, m_results);
    split.setResizeWeight(0.5);
    add(split, BorderLayout.CENTER);

    m_schemas.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _fillTables();
      }
    });
    m_tables.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (!e.getValueIsAdjusting())
          _fillColumns();
      }
    });
    m_columns.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (!e.getValueIsAdjusting() && !m_filling)
          _queryChanged();
      }
    });
    m_condition.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _queryChanged();
      }
    });
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  /**
   * Works on this connection: its database for picking, and a model factory that runs the query.
   */
  public void setConnection(Connection connection)
  {
    m_connection = connection;
    setDatabase((connection == null) ? null : new JDBCDatabase(connection));
    setModelFactory((connection == null) ? null : new QueryModelFactory(connection));
  }

  public Database getDatabase()
  {
    return m_database;
  }

  public void setDatabase(Database database)
  {
    m_database = database;
    m_filling = true;
    m_schemas.removeAllItems();
    if (database != null)
      for (int i = 0; i < database.getSchemaCount(); i++)
        m_schemas.addItem(database.getSchemaName(i));
    m_filling = false;
    _fillTables();
  }

  public void setModelFactory(ModelFactory factory)
  {
    m_results.setModelFactory(factory);
    _queryChanged();
  }

  public ResultsTable getResultsTable()
  {
    return m_results;
  }

  /**
   * The SELECT statement for the chosen columns and condition, or null while no column is chosen.
   */
  public String getSQLString()
  {
    Column[] columns = _selectedColumns();
    if (columns.length == 0)
      return null;
    return SQLGenerator.getSQLGenerator().getSQLString(columns, _constraint(), null, null);
  }

  private Schema _selectedSchema()
  {
    int index = m_schemas.getSelectedIndex();
    return (m_database == null || index < 0) ? null : m_database.getSchema(index);
  }

  private void _fillTables()
  {
    if (m_filling)
      return;
    m_tableItems.clear();
    Schema schema = _selectedSchema();
    if (schema != null)
      for (int i = 0; i < schema.getTableCount(); i++)
        m_tableItems.addElement(schema.getTable(i).getName());
    _fillColumns();
  }

  private void _fillColumns()
  {
    Schema schema = _selectedSchema();
    m_filling = true;
    m_columnItems.clear();
    int[] tables = m_tables.getSelectedIndices();
    for (int t = 0; schema != null && t < tables.length; t++)
    {
      Table table = schema.getTable(tables[t]);
      for (int c = 0; c < table.getColumnCount(); c++)
        m_columnItems.addElement(table.getColumn(c));
    }
    m_filling = false;
    _queryChanged();
  }

  private Column[] _selectedColumns()
  {
    int[] selected = m_columns.getSelectedIndices();
    Column[] columns = new Column[selected.length];
    for (int i = 0; i < selected.length; i++)
      columns[i] = (Column)m_columnItems.getElementAt(selected[i]);
    return columns;
  }

  private DataConstraint _constraint()
  {
    final String condition = m_condition.getText().trim();
    if (condition.length() == 0)
      return null;
    return new DataConstraint()
    {
      public String getCondition()
      {
        return condition;
      }
    };
  }

  private void _queryChanged()
  {
    String sql = getSQLString();
    m_sql.setText(sql == null ? "" : sql);
    m_results.setColumns(ColumnWrapper.getColumnWrappers(_selectedColumns()));
    m_results.setDataConstraint(_constraint());
    m_results.updateResults();
  }

  private static JPanel _labelled(String label, Component component)
  {
    JPanel panel = new JPanel(new BorderLayout(0, 2));
    panel.add(new JLabel(label), BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Runs the generated query on the connection and keeps its first rows.
   */
  private static class QueryModelFactory implements ModelFactory
  {
    private Connection m_connection;

    QueryModelFactory(Connection connection)
    {
      m_connection = connection;
    }

    public TwoDModel createModel(Column[] columns, DataConstraint constraint,
                                 Relationship[] relationships, OuterJoin[] joins)
      throws SQLException
    {
      String sql = SQLGenerator.getSQLGenerator().getSQLString(columns, constraint, relationships, joins);
      Statement statement = m_connection.createStatement();
      try
      {
        statement.setMaxRows(MAX_ROWS);
        ResultSet rs = statement.executeQuery(sql);
        ResultSetMetaData meta = rs.getMetaData();
        Vector rows = new Vector();
        while (rs.next())
        {
          Object[] row = new Object[meta.getColumnCount()];
          for (int i = 0; i < row.length; i++)
            row[i] = rs.getObject(i + 1);
          rows.addElement(row);
        }
        ArrayTwoDModel model = new ArrayTwoDModel(meta.getColumnCount(), rows.size());
        for (int r = 0; r < rows.size(); r++)
          for (int c = 0; c < meta.getColumnCount(); c++)
            model.setData(c, r, ((Object[])rows.elementAt(r))[c]);
        return model;
      }
      finally
      {
        statement.close();
      }
    }
  }
}
