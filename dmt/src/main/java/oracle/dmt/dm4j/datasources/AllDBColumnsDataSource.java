package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;

/**
 * The DBDataSource subclass manages the data retrieved by executing the
 * following SQL query, "SELECT column_name, data_type FROM all_tab_columns
 * WHERE owner=? AND table_name=?" on a user defined DB connection.
 */
public class AllDBColumnsDataSource
  extends DBDataSource
{
  // the number of display columns in the data table
  private static final int COLUMN_COUNT = 3;

  private static final String ATTRIBUTE_SELECTED_COLUMN = "Select";

  private static final String ATTRIBUTE_NAME_COLUMN = "Name";

  private static final String ATTRIBUTE_TYPE_COLUMN = "Type";

  public static final int ATTRIBUTE_SELECTED_IDX = 0;

  public static final int ATTRIBUTE_NAME_IDX = 1;

  public static final int ATTRIBUTE_TYPE_IDX = 2;

  // the schema name of a DB table
  private String m_schemaName;

  // the DB table name
  private String m_tableName;

  // used to extract attribute names from transactional db tables
  private String m_attributeNameMapping;

  // used to extract values from transactional db tables
  private String m_valueMapping;

  // the DB table is transactional yes or no
  private boolean m_isTransactional = false;

  // the data types with which selective
  // logic needs to be applied
  private String[] m_dataTypes;

  // the include/exclude data types logic
  private boolean m_includeDataTypes;

  /**
   * Creates a data source for the columns of a 2-D database table.
   * 
   * @param connection database connection
   * @param schemaName schema name
   * @param tableName table name
   */
  public AllDBColumnsDataSource(Connection connection, String schemaName, String tableName)
  {
    super(connection);
    m_schemaName = schemaName;
    m_tableName = tableName;
  }

  public AllDBColumnsDataSource(Connection connection, String schemaName, String tableName, 
    String attrNameMapping, String valueMapping)
  {
    // Only this constructor sets the transactional flag, which makes createData read attribute
    // names from the mapping columns instead of the table's own columns.
    this(connection, schemaName, tableName);
    m_attributeNameMapping = attrNameMapping;
    m_valueMapping = valueMapping;
    m_isTransactional = true;
  }

  /**
   * Populates the data table.
   * 
   * @exception SQLException if it failed to retrieve statistics data due to a
   *              SQL error
   */
  protected void createData()
    throws SQLException
  {
    // Transactional tables list attribute names found in the data; 2-D tables list the table's
    // columns.
    if (m_isTransactional)
    {
      createDataFromTransactionalDBTable();
    }
    else
    {
      createDataFrom2DDBTable();
    }
  }

  /**
   * This method populates the data table with all columns of a 2-D database
   * table
   * 
   * @exception SQLException if an error occurred while accessing the JDBC data
   *              source
   */
  private void createDataFrom2DDBTable()
    throws SQLException
  {

    StringBuffer query =
      new StringBuffer(
        "SELECT column_name, data_type FROM all_tab_columns WHERE owner = ? and table_name = ?");

    // A null or empty type list adds no DATA_TYPE filter, so every column is listed; addDataTypes
    // needs at least one type because it deletes the last character.
    boolean hasDataTypes = m_dataTypes != null && m_dataTypes.length != 0;
    if (hasDataTypes)
    {
      if (m_includeDataTypes)
      {
        query.append(new StringBuffer().append(" and DATA_TYPE in (")
          .append(addDataTypes()).append(")").toString());
      }
      else
      {
        query.append(new StringBuffer().append(" and DATA_TYPE not in (")
          .append(addDataTypes()).append(")").toString());
      }
    }

    // Appended after the optional filter so ORDER BY stays last; rows come back sorted by column
    // name.
    query.append(" order by column_name");

    PreparedStatement statement = null;
    ResultSet rs = null;

    try
    {
      statement = m_conn.prepareStatement(query.toString());
      statement.setString(1, m_schemaName);
      statement.setString(2, m_tableName);
      if (hasDataTypes)
      {
        for (int i = 0; i < m_dataTypes.length; i++)
        {
          // Type placeholders follow owner and table name, so the i-th type binds to parameter 3 +
          // i; two types bind to 3 and 4.
          statement.setString(3 + i, m_dataTypes[i]);
        }
      }
      rs = statement.executeQuery();

      int index = 1;
      int rowCount = 0;
      while (rs.next())
      {
        String attrName = rs.getString("column_name");
        String attrType = rs.getString("data_type");

        // Each result row is appended at the end; index starts at 1, so index - 1 is the
        // zero-based row, and the select column is left unset.
        addRows(index - 1, 1);
        setData(ATTRIBUTE_NAME_IDX, index - 1, attrName);
        setData(ATTRIBUTE_TYPE_IDX, index - 1, attrType);

        index++;
        rowCount++;
      }
    }
    catch (SQLException sqle)
    {
      // The error is printed and rethrown, so callers still see the failure.
      sqle.printStackTrace();
      throw sqle;
    }
    finally
    {
      try
      {
        rs.close();
        statement.close();
      }
      catch (Exception sqle)
      {
        sqle.printStackTrace();
      }
    }
  }

  /**
   * This method populates the data table from one column of a transactional
   * database table.
   * 
   * @exception SQLException if an error occurred while accessing the JDBC data
   *              source
   */
  private void createDataFromTransactionalDBTable()
    throws SQLException
  {
    // get values from the given tx table
    String valueQuery =
      new StringBuffer().append("SELECT \"").append(escapeIdentifier(m_valueMapping)).append(
        "\" ").append("FROM \"").append(escapeIdentifier(m_schemaName)).append("\".\"").append(
        escapeIdentifier(m_tableName)).append("\"").toString();

    // get unique attributs names from the given tx table
    String attributesQuery =
      new StringBuffer().append("SELECT DISTINCT \"").append(
        escapeIdentifier(m_attributeNameMapping)).append("\" ").append("FROM \"").append(
        escapeIdentifier(m_schemaName)).append("\".\"").append(escapeIdentifier(m_tableName)).append("\"")
        .toString();

    Statement statement = null;
    ResultSet rs = null;

    try
    {
      statement = m_conn.createStatement();
      // This query is run only to read the value column's type name from the result metadata; its
      // rows are never fetched.
      rs = statement.executeQuery(valueQuery);

      ResultSetMetaData metadata = rs.getMetaData();
      String dataType = metadata.getColumnTypeName(1);

      // The first result set is closed before the same Statement runs the second query.
      rs.close();
      rs = null;

      int index = 0;
      rs = statement.executeQuery(attributesQuery);
      while (rs.next())
      {
        String attrName = rs.getString(1);

        addRows(index, 1);
        setData(ATTRIBUTE_NAME_IDX, index, attrName);

        // Just show one data type for all attributes
        // since we don't run the risk of having multiple
        // same attribute names with different type in the column
        // anyways. so just use the type obtained above
        setData(ATTRIBUTE_TYPE_IDX, index++, dataType);
      }
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
      throw sqle;
    }
    finally
    {
      try
      {
        rs.close();
        statement.close();
      }
      catch (Exception sqle)
      {
        sqle.printStackTrace();
      }
    }
  }

  /**
   * Specifies the table columns in the data table.
   * 
   * @return table column header values
   * @exception Exception if an error occurred while creating columns
   */
  protected ArrayOneDModel createColumns()
    throws Exception
  {
    // Three columns in the order of the _IDX constants: select, name, type.
    addColumns(0, COLUMN_COUNT);
    return new ArrayOneDModel(new String[] { ATTRIBUTE_SELECTED_COLUMN,
      ATTRIBUTE_NAME_COLUMN, ATTRIBUTE_TYPE_COLUMN });
  }


  public void setAcceptableDataTypes(String[] attributeDataTypes,
    boolean includeDataTypes)
  {
    // A null array leaves any earlier filter unchanged; an empty array is stored but adds no
    // filter.
    if (attributeDataTypes != null)
    {
      m_dataTypes = attributeDataTypes;
      m_includeDataTypes = includeDataTypes;
    }
  }

  /**
   * add the bind placeholders for the data types by which selection logic
   * needs to be applied
   * 
   * @return String of placeholders for the selective data types
   */
  private String addDataTypes()
  {
    StringBuffer dt = new StringBuffer();

    // One placeholder per type, so three types give "?,?,?".
    for (int i = 0; i < m_dataTypes.length; i++)
    {
      dt.append("?,");
    }

    // remove last comma
    dt.deleteCharAt(dt.length() - 1);
    return dt.toString();
  }

  /**
   * Doubles the double quotes of a name used inside a quoted identifier.
   */
  private static String escapeIdentifier(String name)
  {
    // String.valueOf turns a null name into "null" instead of throwing; a"b becomes a""b.
    return String.valueOf(name).replace("\"", "\"\"");
  }
}
