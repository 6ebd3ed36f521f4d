package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;

/**
 * The columns of one table, read from the data dictionary, for choosing the columns an activity
 * uses: one row per column, column 0 tells whether it is used, column 1 holds its name and
 * column 2 its data type. The columns are also kept as the activity's Table description
 * (getTable), whose Column objects follow the choices made in the grid, and the table's single
 * column primary key, if any, is found (getPrimaryKey).
 */
public class TableColumnsDataSource extends DBDataSource
{
  public static final int SELECTED = 0;
  public static final int NAME = 1;
  public static final int DATA_TYPE = 2;

  private static final int COLUMN_COUNT = 3;

  /**
   * Rows come back sorted by column name and are stored in a LinkedHashMap, so the grid rows and
   * getTable's columns both keep that alphabetical order.
   */
  private static final String COLUMNS_QUERY =
    "SELECT c.COLUMN_NAME, c.DATA_TYPE, c.DATA_LENGTH FROM all_tab_columns c " +
    "WHERE c.OWNER = ? AND c.TABLE_NAME = ? ORDER BY c.COLUMN_NAME";

  private static final String PRIMARY_KEY_QUERY =
    "SELECT cn.COLUMN_NAME FROM all_cons_columns cn, all_constraints cd " +
    "WHERE cn.OWNER = cd.OWNER AND cn.TABLE_NAME = cd.TABLE_NAME " +
    "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME AND cd.CONSTRAINT_TYPE = ? " +
    "AND cd.OWNER = ? AND cd.TABLE_NAME = ?";

  private Table m_table;

  // the case table, when the columns are those of a table related to it
  private Table m_caseTable;

  private Column m_primaryKey;

  private boolean m_ignoreNested = true;

  private boolean m_autoclose = true;

  public TableColumnsDataSource(Connection conn, String schema, String table)
  {
    this(conn, new Table(schema, table));
  }

  /**
   * Reads the columns of the given table into it.
   */
  public TableColumnsDataSource(Connection conn, Table table)
  {
    super(conn);
    m_table = table;
  }

  /**
   * Reads the columns of a table related to the case table into it.
   */
  public TableColumnsDataSource(Connection conn, Table table, Table caseTable)
  {
    this(conn, table);
    m_caseTable = caseTable;
  }

  /**
   * Whether nested columns (DM_NESTED_CATEGORICALS, DM_NESTED_NUMERICALS) are left out; they are
   * unless this is set false.
   */
  public void setIgnoreNested(boolean ignoreNested)
  {
    m_ignoreNested = ignoreNested;
  }

  /**
   * Whether run closes the connection when it ends; it does unless this is set false.
   */
  public void setAutoclose(boolean autoclose)
  {
    m_autoclose = autoclose;
  }

  public Table getTable()
  {
    return m_table;
  }

  public Table getCaseTable()
  {
    return m_caseTable;
  }

  /**
   * The column that alone makes the table's primary key, or null.
   */
  public Column getPrimaryKey()
  {
    return m_primaryKey;
  }

  /**
   * The columns read, by name in the table's order; each is the Column the grid's row shows.
   */
  public LinkedHashMap getAllAttributes()
  {
    LinkedHashMap columns = m_table.getColumns();
    return (columns == null) ? new LinkedHashMap() : columns;
  }

  /**
   * The column shown in a row of the grid.
   */
  public Column getColumnAt(int row)
  {
    return m_table.getColumnByName((String)getData(NAME, row));
  }

  /**
   * Marks the column of a row used (or not) as input, in the grid and in the table description.
   */
  public void setColumnVisible(int row, Boolean visible)
  {
    // A null visible counts as not used, so the SELECTED cell always holds a Boolean and never
    // null.
    boolean b = (visible != null) && visible.booleanValue();
    setData(SELECTED, row, Boolean.valueOf(b));
    Column column = getColumnAt(row);
    if (column != null)
    {
      column.setIsVisible(b);
      // Visibility and input are set together, so a column cleared in the grid also stops being an
      // input.
      column.setIsInput(b);
    }
  }

  /**
   * The mining type a column of the given data type gets until the user changes it: numerical
   * for numbers, text for large objects and other text types, categorical otherwise.
   */
  public static String getDefaultMiningType(String dataType)
  {
    if (dataType == null)
      return "categorical";
    // BINARY_FLOAT, BINARY_DOUBLE and DM_NESTED_NUMERICALS are tested here in addition to
    // isNumericDataType, so all of them default to numerical.
    if (ActivityUtils.isNumericDataType(dataType) || dataType.equals("BINARY_FLOAT") ||
        dataType.equals("BINARY_DOUBLE") || dataType.equals("DM_NESTED_NUMERICALS"))
      return "numerical";
    if (ActivityUtils.isTextDataType(dataType))
      return "text";
    return "categorical";
  }

  public void run()
  {
    try
    {
      super.run();
    }
    finally
    {
      if (m_autoclose && m_conn != null)
      {
        try
        {
          // A failure to close is swallowed, so it never replaces an exception thrown by
          // super.run.
          m_conn.close();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  protected ArrayOneDModel createColumns()
    throws Exception
  {
    addColumns(0, COLUMN_COUNT);
    return new ArrayOneDModel(new String[] { "Use", "Name", "Data Type" });
  }

  /**
   * Reads the columns into the table description and the grid, then the primary key. A table
   * that already holds columns keeps their settings.
   */
  protected void createData()
    throws Exception
  {
    LinkedHashMap previous = m_table.getColumns();
    LinkedHashMap columns = new LinkedHashMap();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = m_conn.prepareStatement(COLUMNS_QUERY);
      // The statement is held in m_statement only while this query runs, and the finally block
      // clears it even on failure.
      m_statement = ps;
      ps.setString(1, m_table.getSchema());
      ps.setString(2, m_table.getName());
      rs = ps.executeQuery();
      while (rs.next())
      {
        String name = rs.getString(1);
        String type = rs.getString(2);
        if (m_ignoreNested && ActivityUtils.isNestedDataType(type))
          continue;
        // A column already in the table is reused as it is, so its alias, mining type and flags
        // survive a reread. Only new names get defaults, and names no longer in the dictionary
        // drop out because the map is rebuilt.
        Column column = (previous == null) ? null : (Column)previous.get(name);
        if (column == null)
        {
          column = new Column(name);
          column.setAlias(name);
          column.setDataType(type);
          column.setOriginalDataType(type);
          column.setMiningType(getDefaultMiningType(type));
          column.setDataLength(rs.getInt(3));
          column.setIsVisible(true);
          column.setIsInput(true);
        }
        columns.put(name, column);
      }
    }
    finally
    {
      m_statement = null;
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
    // The table gets its columns before the rows are filled, so getColumnAt can find each row's
    // Column by name.
    m_table.setColumns(columns);

    int row = 0;
    for (Iterator it = columns.values().iterator(); it.hasNext(); row++)
    {
      Column column = (Column)it.next();
      // Each row is added before its cells are set.
      addRows(row, 1);
      setData(SELECTED, row, Boolean.valueOf(column.getIsVisible()));
      setData(NAME, row, column.getName());
      setData(DATA_TYPE, row, column.getDataType());
    }

    // This runs after setColumns, because the key column is looked up in m_table.
    m_primaryKey = readPrimaryKey();
  }

  private Column readPrimaryKey()
    throws Exception
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    String keyColumn = null;
    int keyColumns = 0;
    try
    {
      ps = m_conn.prepareStatement(PRIMARY_KEY_QUERY);
      // Constraint type "P" selects primary key constraints in the data dictionary.
      ps.setString(1, "P");
      ps.setString(2, m_table.getSchema());
      ps.setString(3, m_table.getName());
      rs = ps.executeQuery();
      while (rs.next())
      {
        keyColumn = rs.getString(1);
        keyColumns++;
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
    // A composite key, or no key at all, gives null. So does a key column that was left out as
    // nested, because getColumnByName will not find it.
    return (keyColumns == 1) ? m_table.getColumnByName(keyColumn) : null;
  }
}
