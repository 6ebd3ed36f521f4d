package oracle.dmt.dm4j.datasources;

import java.io.Serializable;

import oracle.dmt.dm4j.DM4JStringUtils;

/**
 * Class (bean) for transactional attribute. It is assumed that casecolumn is in the same table as all the 
 * name-value columns, and that metadata table columns do not have a case column.
 *
 */
public class TXColumn implements Serializable {
   
  protected String m_txSchemaName;
    // Name of schema containing this table
  protected String m_txTableName;
    // Name of table.

  protected int m_dataType;
    // The column data type.
      
  protected boolean m_isSingleMetrics;
    // Is this one name-value column or a metadata table column?

  protected String m_nameColumn;
    // The name -- of the name-value column -- or name of mdt column

  protected String m_txColumnCaseId;
    // The case column (na for metadata tables)

  protected String m_valueColumn;
    // The value column (na for metadata tables)

  protected String m_uniqueName;
    // The unique name used to access instance of column in dataset

  protected String m_viewDefinition;
    // The view definition of the outlier proc

  protected StringBuffer m_sqlQuery;
    // The full query to be used in all mining activities

  protected boolean m_isTable;
    // Is this column from a view or a table?

  /**
   * Gets whether the column comes from a table or a view.
   * @return table (true) or view (false)
   */
  public boolean getIsTable() {
    return m_isTable;
  }

  /**
   * Sets the column to come from a table or a view.
   * @param isTable table (true) or view (false)
   */
  public void setIsTable(boolean isTable) {
    m_isTable = isTable;
  }

  /**
   * Gets whether this column comes from a metadata table column or a name-value column.
   * @return metadata table? (true) or name-value column? (false)
   */
  public boolean getIsSingleMetrics() {
    return m_isSingleMetrics;
  }

  /**
   * Sets whether this column comes from a metadata table or a name-value column.
   * @param isSingleMetrics whether this column should come from a metadata table (true) or name-value column
   */
  public void setIsSingleMetrics(boolean isSingleMetrics) {
    m_isSingleMetrics = isSingleMetrics;
  }

  /**
   * Gets the schema for this TXColumn.
   */
  public String getTxSchemaName() {
    return m_txSchemaName;
  }

  /**
   * Sets the schema for this TXColumn.
   * @param name the schema to which this column belongs
   */
  public void setTxSchemaName(String name) {
    m_txSchemaName = name;
  }

  /**
   * Gets the table for this TXColumn.
   */
    public String getTxTableName() {
      return m_txTableName;
    }

    /**
     * Sets the table for this TXColumn.
     * @param name the table to which this column belongs
     */
    public void setTxTableName(String name) {
      m_txTableName = name;
    }

    // Quoted schema.table for tables, the parenthesized view definition otherwise
    public String getDataLocation() {
       // Schema and table are double-quoted after processQuotedName, giving "SCHEMA"."TABLE"; a
       // view is wrapped in parentheses so it can stand in a FROM clause.
       if (m_isTable)
         return "\"" + DM4JStringUtils.processQuotedName(m_txSchemaName) + "\".\"" + DM4JStringUtils.processQuotedName(m_txTableName) + "\"";
       else
         return "(" + m_viewDefinition + ")";
    }

    /**
     * Gets the query for this TXColumn.
     */
    public StringBuffer getSqlQuery() {
      // The buffer itself is returned, so appending to it changes this column's query.
      return m_sqlQuery;
    }

    /**
     * Sets the query for this TXColumn.
     * @param query the query to be used
     */
    public void setSqlQuery(StringBuffer query) {
      m_sqlQuery = query;
    }

    /**
     * Gets the value column for this column.
     */
    public String getValueColumn() {
      return m_valueColumn;
    }

    /**
     * Sets the value column for this column.
     * @param columnName the name of the value column
     */
    public void setValueColumn(String columnName) {
      m_valueColumn = columnName;
    }

    /**
     * Gets the name column for this column.
     */
    public String getNameColumn() {
      return m_nameColumn;
    }

    /**
     * Sets the name column for this column.
     * @param columnName the name of the name column
     */
    public void setNameColumn(String columnName) {
      m_nameColumn = columnName;
    }

    /**
     * Gets the case column for this column.
     */
    public String getTxColumnCaseId() {
      return m_txColumnCaseId;
    }


    /**
     * Sets the case column for this column.
     * @param casesColumn the case column to which this column belongs
     */
    public void setTxColumnCaseId(String casesColumn) {
      m_txColumnCaseId = casesColumn;
    }

    /**
     * Gets the data type of this column.
     */
    public int getDataType() {
      return m_dataType;
    }

    /**
     * Sets the data type of this column.
     * @param type the data type for the column
     */
    public void setDataType(int type) {
      m_dataType = type;
    }

    /**
     * Indicates whether this column has a numeric or a non-numeric type.
     */
    public boolean isNumeric() {
      // Only data type 0 counts as numeric; every other code is treated as non-numeric.
      return (m_dataType == 0);
    }

    /**
     * Gets the unique name for this column.
     */
    public String getUniqueName() {
      return m_uniqueName;
    }

    /**
     * Sets the unique name for this column.
     * @param uniqueName the unique name for this column
     */
    public void setUniqueName(String uniqueName) {
      m_uniqueName = uniqueName;
    }


    /**
     * Gets the view definition for this column.
     */
    public String getViewDefinition() {
      return m_viewDefinition;
    }

    /**
     * Sets the view definition for this column.
     * @param viewDefinition the view definition of this column from the outlier procedure
     */
    public void setViewDefinition(String viewDefinition) {
      m_viewDefinition = viewDefinition;
    }

    /**
     * Constructor.
     */
    public TXColumn() {
      // Defaults to a single-metrics column read from a table, with numeric type 0.
      m_txSchemaName = null;
      m_txTableName = null;
      m_dataType = 0;
      m_isSingleMetrics = true;
      m_nameColumn = null;
      m_txColumnCaseId = null;
      m_valueColumn = null;
      m_uniqueName = null;
      m_viewDefinition = null;
      m_sqlQuery = null;
      m_isTable = true;
    }

    /**
     * Constructor.
     * @param txSchemaName the schema to which the column belongs
     * @param txTableName the table to which the column belongs
     * @param type the column datatype
     * @param isSingleMetrics is this from a metadata table or from a name-value column
     * @param nameColumn the name column
     * @param txColumnCaseId the case column
     * @param valueColumn the value column
     * @param uniqueName the unique name of the column
     */
    protected TXColumn(
      String txSchemaName,
      String txTableName,
      int type,
      boolean isSingleMetrics,
      String nameColumn,
      String txColumnCaseId,
      String valueColumn,
      String uniqueName) {
      // Leaves the view definition and query null and m_isTable false, unlike the no-argument
      // constructor, which sets m_isTable true.
      m_txSchemaName = txSchemaName;
      m_txTableName = txTableName;
      m_dataType = type;
      m_isSingleMetrics = isSingleMetrics;
      m_nameColumn = nameColumn;
      m_txColumnCaseId = txColumnCaseId;
      m_valueColumn = valueColumn;
      m_uniqueName = uniqueName;
    }

  /**
   * Copy constructor.
   */
  protected TXColumn(TXColumn txColumn) {
    // Null fields stay null; the rest are copied into new String and StringBuffer objects, so
    // changing the copy's query buffer leaves the source untouched.
    if (txColumn.m_txSchemaName != null)
      m_txSchemaName = new String(txColumn.m_txSchemaName);
    if (txColumn.m_txTableName != null)
      m_txTableName = new String(txColumn.m_txTableName);
    m_dataType = txColumn.m_dataType;
    m_isSingleMetrics = txColumn.m_isSingleMetrics;
    if (txColumn.m_nameColumn != null)
      m_nameColumn = new String(txColumn.m_nameColumn);
    if (txColumn.m_txColumnCaseId != null)
      m_txColumnCaseId = new String(txColumn.m_txColumnCaseId);
    if (txColumn.m_valueColumn != null)
      m_valueColumn = new String(txColumn.m_valueColumn);
    if (txColumn.m_uniqueName != null)
      m_uniqueName = new String(txColumn.m_uniqueName);
    if (txColumn.m_viewDefinition != null)
      m_viewDefinition = new String(txColumn.m_viewDefinition);
    if (txColumn.m_sqlQuery != null)
      m_sqlQuery = new StringBuffer(txColumn.m_sqlQuery.toString());
    m_isTable = txColumn.m_isTable;
  }

}
