package oracle.dmt.dm4j.datasources;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Describes a case table together with the transactional (nested) data sources attached to it,
 * and builds the SQL view definitions that join them.
 */
public class ComplexDataStructure implements Serializable {
    protected String m_name = null;
    protected String m_caseTable = null;
    protected String m_sampledCaseTable;
    protected String m_caseSchema = null;
    protected String m_caseId = null;
    protected StringBuffer m_sqlCaseQuery = new StringBuffer();
    /**
     * Keys are the unique names of the TXColumns, so iteration over the map, and so the order of
     * the txnTableN aliases in the generated views, follows their sorted order.
     */
    protected TreeMap m_columnMap = new TreeMap(); // maps from the unique name of a TXColumn to the TXColumn

    public ComplexDataStructure() {
        super();
    }

    /**
     * @param name Name of the Complex DataStructure object.
     * @param caseTable Name of the case table
     * @param caseSchema Schema name of the case table
     * @param caseId Case Id column of the case table
     */
    public ComplexDataStructure(String name, String caseTable, String caseSchema, String caseId) {
        this();
        m_name = name;
        m_caseTable = caseTable;
        m_caseSchema = caseSchema;
        m_caseId = caseId;
    }

    /**
     * @return Returns the m_sqlCaseQuery.
     */
    public StringBuffer getSQLCaseQuery() {
        // Returns the live buffer rather than a copy, so appends by a caller change this
        // structure's query.
        return m_sqlCaseQuery;
    }

    /**
     * @param caseQuery The case query to set.
     */
    public void setSQLCaseQuery(StringBuffer caseQuery) {
        this.m_sqlCaseQuery = caseQuery;
    }

    /**
     * @return Returns the caseTable.
     */
    public String getCaseTable() {
        return m_caseTable;
    }

    /**
     * @param caseTable The caseTable to set.
     */
    public void setCaseTable(String caseTable) {
        this.m_caseTable = caseTable;
    }

    /**
     * @return Returns the m_sampledCaseTable.
     */
    public String getSampledCaseTable() {
        return m_sampledCaseTable;
    }

    /**
     * @param sampledCaseTable The m_sampledCaseTable to set.
     */
    public void setSampledCaseTable(String sampledCaseTable) {
        this.m_sampledCaseTable = sampledCaseTable;
    }

    /**
     * @return Returns the caseSchema.
     */
    public String getCaseSchema() {
        return m_caseSchema;
    }

    /**
     * @param caseSchema The caseSchema to set.
     */
    public void setCaseSchema(String caseSchema) {
        this.m_caseSchema = caseSchema;
    }

    /**
     * @return Returns the columnMap.
     */
    public TreeMap getColumnMap() {
        return m_columnMap;
    }

    /**
     * @param columnMap The columnMap to set.
     */
    public void setColumnMap(TreeMap columnMap) {
        this.m_columnMap = columnMap;
    }

    /**
     * @param uniqueName
     * @return the TXColumn with the specified key
     */
    public TXColumn getTXColumn(String uniqueName) {
        // Returns null when no column has that unique name.
        return (TXColumn)m_columnMap.get(uniqueName);
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.m_name = name;
    }

    /**
     * @return Returns the caseId.
     */
    public String getCaseId() {
        return m_caseId;
    }

    /**
     * @param caseId The caseId to set.
     */
    public void setCaseId(String caseId) {
        this.m_caseId = caseId;
    }

    /**
     * @param columnName
     * @return the attribute value column corresponding to the specified column.
     */
    public String getValueColumn(String columnName) {
        TXColumn txColumn = (TXColumn)m_columnMap.get(columnName);
        if (txColumn == null) {
            return null;
        }
        return txColumn.getValueColumn();
    }

    /**
     * @param schemaName Schema name of the transactional table/view.
     * @param tableName Table/View name of the transactional data.
     * @param txColumnCaseId Name of the column holding the case id.
     * @return The three names joined with colons.
     */
    public static String createUniqueName(String schemaName, String tableName, String txColumnCaseId) {
        // For example, schema "DMUSER", table "T1" and case id "CUST_ID" give "DMUSER:T1:CUST_ID".
        // A null part appears as the text "null".
        return new StringBuffer().append(schemaName).append(":").append(tableName).append(":").append(txColumnCaseId).toString();
    }



    /**
     * @return The transactional structure column if there is only one, the null otherwise. If the
     *         only entry is null an exception will be raised.
     * @throws Exception
     */
    public TXColumn getTXColumn() throws Exception {
        // Single-column accessors below all go through this method, so they return null whenever
        // the map holds zero or two or more columns.
        Collection txColumnCollection = m_columnMap.values();
        if (txColumnCollection != null && txColumnCollection.size() == 1) {
            Iterator txColumnCollectionIterator = txColumnCollection.iterator();
            TXColumn txColumn = (TXColumn)txColumnCollectionIterator.next();
            if (txColumn == null) {
                // A map holding one null value is treated as an error rather than as "no column",
                // which separates it from the empty case.
                throw new Exception();
            }
            return txColumn;
        }
        return null;
    }


    /**
     * @return The value column if there is only one, the null otherwise.
     * @throws Exception
     */
    public String getValueColumn() throws Exception {
        TXColumn txColumn = getTXColumn();
        return txColumn != null ? txColumn.getValueColumn() : null;
    }

    /**
     * @return The attribute column(name) if there is only one, the null otherwise.
     * @throws Exception
     */
    public String getAttributeNameColumn() throws Exception {
        TXColumn txColumn = getTXColumn();
        return txColumn != null ? txColumn.getNameColumn() : null;
    }

    /**
     * @return The case Id column if there is only one, the null otherwise.
     * @throws Exception
     */
    public String getCaseIdColumn() throws Exception {
        TXColumn txColumn = getTXColumn();
        return txColumn != null ? txColumn.getTxColumnCaseId() : null;
    }

    /**
     * @return The table name if there is only one, the null otherwise.
     * @throws Exception
     */
    public String getTableName() throws Exception {
      TXColumn txColumn = getTXColumn();
      return txColumn != null ? txColumn.getTxTableName() : null;
    }

    /**
     * @return The location if there is only one, the null otherwise
     * @throws Exception
     */
    public String getDataLocation() throws Exception {
        TXColumn txColumn = getTXColumn();
        return txColumn != null ? txColumn.getDataLocation() : null;
    }

    /**
     * @return true if there is only one, the false otherwise.
     * @throws Exception
     */
    public boolean isSingleMetric() throws Exception {
        TXColumn txColumn = getTXColumn();
        // False both for a single column that is not single-metric and for any map that does not
        // hold exactly one column.
        return txColumn != null ? txColumn.getIsSingleMetrics() : false;
    }

    /**
     * @param name The name of the data structure.
     * @param dataStructure The dataStructure to take values from.
     * @param tableName The name of the view.
     * @return An Output ComplexDataStructure having the name specified, where each transactional
     *         column of the input dataStructure gets a new unique table name with a DM4J$X prefix
     *         derived from tableName; null on error.
     */
    public static ComplexDataStructure createOutputComplexDataStructure(String name, ComplexDataStructure dataStructure, String tableName) {
        ComplexDataStructure outComplexDataStructure = null;
        Connection conn = null;
        // Surrounding double quotes are removed before the prefix test and before the name is
        // stored as the case table.
        String trimmedName = DM4JStringUtils.trimDoubleQuotes(tableName);
        try {
            // The connection is only used to pick table names that are unused in the database, and
            // it is closed in the finally block on every path.
            conn = DM4JConnectionManager.getDbConnection();
            outComplexDataStructure = new ComplexDataStructure(name, trimmedName, dataStructure.getCaseSchema(), dataStructure.getCaseId());
            // copy each transactional column, giving it a new unique table name
            TreeMap columnMap = dataStructure.getColumnMap();
            if ((columnMap != null) && !columnMap.isEmpty()) {
                // A view name such as "DM4J$VABC" yields the prefix "ABC", so each new table name
                // starts with "DM4J$XABC". Names without the "DM4J$V" prefix are used whole.
                String txColPrefix = (trimmedName.startsWith("DM4J$V")) ? trimmedName.substring("DM4J$V".length(), trimmedName.length()) : trimmedName;
                for (Iterator iter = columnMap.keySet().iterator(); iter.hasNext();) {
                    String colKey = (String)iter.next();
                    TXColumn srcTXColumn = (TXColumn)columnMap.get(colKey);
                    if (srcTXColumn == null) {
                        // Null entries are skipped, so the output may hold fewer columns than the
                        // input.
                        continue;//this should NOT happen
                    }
                    String uniqueName = ValidationUtil.createUniqueTableNameUsingRandom(new StringBuffer().append("DM4J$X").append(txColPrefix).toString(), conn, "");
                    // Each copy keeps the source's unique name as its map key. Only the table name
                    // is replaced, and the copy is marked as a table with no view definition.
                    outComplexDataStructure.addTxDataSourceTable(srcTXColumn, uniqueName);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null dataStructure, discards the partly built structure.
            // Callers must handle a null return.
            outComplexDataStructure = null;
        } finally {
            try {// close connection
               if(conn!=null) conn.close();
            } catch (Exception ee) {
            }
        }
        return outComplexDataStructure;
    }

    /**
     * @param name The name of the data structure.
     * @param dataStructure The dataStructure to take values from.
     * @param tableName The name of the view.
     * @return An Output ComplexDataStructure having the name specified, and having the same columns
     *         as the input dataStructure.
     */
    public static ComplexDataStructure createOutputComplexDataStructureDual(String name, ComplexDataStructure dataStructure, String tableName) {
        try {
            // The table name is used exactly as given, with no quote trimming, unlike
            // createOutputComplexDataStructure.
            ComplexDataStructure outComplexDataStructure = new ComplexDataStructure(name, tableName, dataStructure.getCaseSchema(), dataStructure.getCaseId());
            // share the column map of the input structure
            TreeMap columnMap = dataStructure.getColumnMap();
            if (columnMap == null || columnMap.isEmpty()) {
                return outComplexDataStructure;
            }
            // Both structures then share one map object, so adding or removing a column in either
            // one is seen by the other.
            outComplexDataStructure.m_columnMap = dataStructure.m_columnMap;
            return outComplexDataStructure;
        } catch (Exception e) {
            // This is reached, for example, when dataStructure is null.
            return null;
        }
    }

    /**
     * Adds a new Transactional (vertical) Data Source to this Complex DataStructure.
     * @param txSchemaName
     * @param txTableName
     * @param dataType
     * @param isSingleMetrics
     * @param txNameColumn
     * @param txColumnCaseId
     * @param valueColumn
     * @param uniqueName
     */
    public void addTxDataSource(String txSchemaName, String txTableName, int dataType, boolean isSingleMetrics, String txNameColumn, String txColumnCaseId, String valueColumn, String uniqueName) {
        TXColumn txColumn = new TXColumn(txSchemaName, txTableName, dataType, isSingleMetrics, txNameColumn, txColumnCaseId, valueColumn, uniqueName);
        txColumn.setIsTable(true);
        // A column with the same unique name as an existing one replaces it. The test builders
        // call this twice with "NAME", so only the second source is kept.
        m_columnMap.put(txColumn.getUniqueName(), txColumn);
    }
    public void addTxDataSource(TXColumn sourceTXColumn) {
        TXColumn txColumn = new TXColumn(sourceTXColumn);
        m_columnMap.put(txColumn.getUniqueName(), txColumn);
    }


    public void addTxDataSourceTable(TXColumn sourceTXColumn, String txTableName) {
        if (sourceTXColumn == null) return;
        TXColumn txColumn = new TXColumn(sourceTXColumn);
        // Fields are set directly after the copy so that only the table name, view definition and
        // table flag differ from the source.
        txColumn.m_txTableName = txTableName;
        txColumn.m_viewDefinition = null;
        txColumn.m_isTable = true;
        m_columnMap.put(txColumn.getUniqueName(), txColumn);
    }

    public void addTxDataSourceView(TXColumn sourceTXColumn, String viewDefinition) {
        TXColumn txColumn = new TXColumn(sourceTXColumn.m_txSchemaName, sourceTXColumn.m_txTableName, sourceTXColumn.m_dataType, sourceTXColumn.m_isSingleMetrics, sourceTXColumn.m_nameColumn, sourceTXColumn.m_txColumnCaseId, sourceTXColumn.m_valueColumn, sourceTXColumn.m_uniqueName);
        // The table name is cleared, so drop() would later be passed a null table name for this
        // column.
        txColumn.m_txTableName = null;
        txColumn.m_viewDefinition = viewDefinition;
        // The query buffer starts as a copy of the view definition text.
        txColumn.m_sqlQuery = new StringBuffer(viewDefinition);
        txColumn.m_isTable = false;
        m_columnMap.put(txColumn.getUniqueName(), txColumn);
    }

    /**
     * @param schemaName Schema name for which the view would be created.
     * @param viewName Name of the view.
     * @return The view SQL Definition for a complex Data Structure.
     */
    public String getSQLComplexQueryViewDefinition(String schemaName, String viewName) {
        String message = null;
        StringBuffer selectClause = new StringBuffer();
        StringBuffer fromClause = new StringBuffer();
        StringBuffer whereClause = new StringBuffer();

        // Create a database connection
        Connection conn = null;
        try {
            conn = DM4JConnectionManager.getDbConnection();
            // get the columns of data type 1 from the Case Table, and prefix with "caseTable".
            TableColumnsModel tcm = new TableColumnsModel(conn, m_caseSchema, m_caseTable);
            // Only columns of data type 1 go into the select list, and each is prefixed with the
            // alias "caseTable".
            Vector caseTableColumns = tcm.getColumnsByDataType(TableColumnsModel.ALL_COLUMNS, true);
            for (int c = 0; c < caseTableColumns.size(); c++) {
                if (selectClause.length() > 0) {
                    selectClause.append(", ");
                }
                selectClause.append(new StringBuffer().append("caseTable." + '"').append(caseTableColumns.get(c)).append('"').append(" \n").toString());
            }
            // From clause default = case table
            fromClause.append(new StringBuffer().append('"').append(DM4JStringUtils.trimDoubleQuotes(m_caseSchema)).append('"').append(".").append('"').append(DM4JStringUtils.trimDoubleQuotes(m_caseTable)).append('"').append(" caseTable \n").toString());
            // For each column Select clause = column unique name + Subqueries on FromClause?
            String valueColumn = null;
            String nameColumn = null;
            String caseIdColumn = null;
            String txnTableName = null;
            String txnSchemaName = null;
            String txnUniqueName = null;
            boolean isNumericMetrics = false;
            int count = 1;
            // count numbers the aliases txnTable1, txnTable2 and so on, and the same number ties
            // together the select item, the subquery alias and its join condition.
            for (Iterator iter = getColumnMap().values().iterator(); iter.hasNext();) {
                TXColumn txColumn = (TXColumn)iter.next();
                // get atributes
                txnSchemaName = txColumn.getTxSchemaName();
                txnTableName = txColumn.getTxTableName();
                caseIdColumn = txColumn.getTxColumnCaseId();
                nameColumn = txColumn.getNameColumn();
                valueColumn = txColumn.getValueColumn();
                txnUniqueName = txColumn.getUniqueName();
                isNumericMetrics = txColumn.isNumeric();
                // create the select clause for the data column of this
                selectClause.append(", ");
                selectClause.append(new StringBuffer().append("txnTable").append(count).append(".").append('"').append(txnUniqueName).append('"').append(" \n").toString());

                // create the from sub-clause to handle the collection data
                StringBuffer tx1 = new StringBuffer();
                // Each subquery groups the transactional rows by case id and collects the (name,
                // value) pairs into one nested collection per case. The collection is cast to the
                // numerical or categorical nested type, depending on isNumeric().
                tx1.append("(");
                tx1.append("SELECT");
                tx1.append(" " + '"' + caseIdColumn + '"' + ", ");
                tx1.append("\n");
                tx1.append("  CAST(COLLECT(");
                tx1.append(isNumericMetrics ? "DM_Nested_Numerical" : "DM_Nested_Categorical");
                tx1.append("(\"" + nameColumn + "\", ");
                tx1.append("\"" + valueColumn + "\")) ");
                tx1.append("    AS "+(isNumericMetrics ? "DM_Nested_Numericals" : "DM_Nested_Categoricals")+") ");
                tx1.append("\"" + txnUniqueName + "\" ");
                tx1.append("\n");
                tx1.append("FROM");
                tx1.append(" ");
                // Unlike the case table, these names are quoted without trimming, so a name that
                // already has quotes would end up quoted twice.
                tx1.append("\"" + txnSchemaName + "\"" + "." + "\"" + txnTableName + "\"");
                tx1.append(" ");
                tx1.append("\n");
                tx1.append("GROUP BY");
                tx1.append(" ");
                tx1.append("\"" + caseIdColumn + "\"");
                tx1.append(")");
                tx1.append(" txnTable" + count);
                fromClause.append(", \n");
                fromClause.append(tx1);
                // build WHERE sub-clause (outer join on the case id)
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                // The "(+)" makes this an outer join, so cases with no transactional rows are
                // still kept, with a null nested column.
                whereClause.append(new StringBuffer().append("caseTable.\"").append(m_caseId).append("\" = txnTable").append(count).append(".").append('"').append(caseIdColumn).append('"').append("(+) \n").toString());
                count++;
            }
            message = new StringBuffer().append("CREATE OR REPLACE VIEW ").append('"').append(DM4JStringUtils.trimDoubleQuotes(schemaName)).append('"').append(".").append('"').append(DM4JStringUtils.trimDoubleQuotes(viewName)).append('"').append(" AS SELECT ").append(selectClause).append(" FROM ").append(fromClause).append("\n").toString();
            // The WHERE clause is added only when at least one transactional column exists.
            // Otherwise the view selects from the case table alone.
            if (whereClause.length() > 0) {
                message = new StringBuffer().append(message).append(" WHERE ").append(whereClause).toString();
            }
        } catch (Exception e) {
          // Any failure, such as a metadata or connection error, yields null instead of SQL.
          return null;
        } finally {
            try {
               if(conn!=null) conn.close();
            } catch (Exception ee) {
            }
        }
        return message;
    }

    /**
     * 1- Case table with two single-metric transactional data sources.
     */
    public static ComplexDataStructure createComplexDataStructure1() {
        ComplexDataStructure complexDataStructure = new ComplexDataStructure("TestStructure", "CENSUS_2D_BUILD_UNBINNED", "DMUSER", "PERSON_ID");
        complexDataStructure.addTxDataSource("DMUSER", "CUSTOMER_INVESTMENT", 0, true, "INVESTMNET_ID", "CUST_ID", "QUANTITY", "NAME");
        complexDataStructure.addTxDataSource("DMUSER", "CUSTOMER_ASSETS", 1, true, "ASSET_TYPE", "CUST_ID", "ASSET_DESCRIPTION", "NAME");
        return complexDataStructure;
    }

    /**
     * 2- No Transactional data
     */
    public static ComplexDataStructure createComplexDataStructure2() {
        ComplexDataStructure complexDataStructure = new ComplexDataStructure("TestStructure", "CENSUS_2D_BUILD_UNBINNED", "DMUSER", "PERSON_ID");
        return complexDataStructure;
    }

    /**
     * 3- No case table, one multi-attribute transactional data source.
     */
    public static ComplexDataStructure createComplexDataStructure3() {
        ComplexDataStructure complexDataStructure = new ComplexDataStructure("TestStructure", null, null, null);
        complexDataStructure.addTxDataSource("DMUSER", "CENSUS_TX_BUILD", 0, false, "ANAME", "SEQ_ID", "VALUE", "NAME");
        return complexDataStructure;
    }


    /**
     * 4- No case table, one single-metric transactional data source.
     */
    public static ComplexDataStructure createComplexDataStructure4() {
        ComplexDataStructure complexDataStructure = new ComplexDataStructure("TestStructure", null, null, null);
        complexDataStructure.addTxDataSource("DMUSER", "CENSUS_TX_BUILD", 0, true, "ANAME", "SEQ_ID", "VALUE", "NAME");
        return complexDataStructure;
    }

    /**
     * Drops the case table and all transactional tables or views of this structure.
     * @param conn
     * @throws Exception
     */
    public void drop(Connection conn) throws Exception {
        // drop case table
        try {
            // Failure to drop the case table is ignored, so the transactional objects are still
            // attempted.
            this.dropTable(conn, getCaseSchema(), getCaseTable());
        } catch (Exception e) {
            // ignore exception
        }
        // drop txn tables or views
        for( Iterator iter=m_columnMap.keySet().iterator() ; iter.hasNext() ; ) {
            TXColumn txc = (TXColumn) m_columnMap.get(iter.next());
            try {
                // Each object is dropped on its own, and a failure for one does not stop the rest.
                this.dropTable(conn, txc.getTxSchemaName(), txc.getTxTableName());
            }
            catch(Exception e) {
                // ignore exception
            }
        }
    }

    /**
     * Drops the object as a view, or as a table if that fails.
     * @param conn
     * @param schema
     * @param tableOrView
     */
    private void dropTable(Connection conn, String schema, String tableOrView) throws Exception {
        try {
            // The object is dropped as a view first. It is dropped as a table only if that throws,
            // and any error from the table drop is passed to the caller.
            DatabaseMetadata.dropView(conn, schema, tableOrView);  // isView
        }
        catch(Exception e) {
            DatabaseMetadata.dropTable(conn, schema, tableOrView); // isTable
        }
    }

    /**
     * @param schemaName Schema name for which the view would be created.
     * @param viewName Name of the view.
     * @return The view SQL Definition for a complex Data Structure.
     */
    public String getARSQLComplexQueryViewDefinition(String schemaName, String viewName) {
        String message = null;
        StringBuffer selectClause = new StringBuffer();
        StringBuffer fromClause = new StringBuffer();
        StringBuffer whereClause = new StringBuffer();

        // Create a database connection
        Connection conn = null;
        try {
            conn = DM4JConnectionManager.getDbConnection();
            // get the columns of data type 1 from the Case Table, and prefix with "caseTable".
            TableColumnsModel tcm = new TableColumnsModel(conn, m_caseSchema, m_caseTable);
            Vector caseTableColumns = tcm.getColumnsByDataType(TableColumnsModel.ALL_COLUMNS, true);
            for (int c = 0; c < caseTableColumns.size(); c++) {
                if (selectClause.length() > 0) {
                    selectClause.append(", ");
                }
                // Unlike getSQLComplexQueryViewDefinition, no newlines are added anywhere, so the
                // SQL is a single line.
                selectClause.append(new StringBuffer().append("caseTable." + '"').append(caseTableColumns.get(c)).append('"').toString());
            }
            // From clause default = case table
            fromClause.append(new StringBuffer().append('"').append(DM4JStringUtils.trimDoubleQuotes(m_caseSchema)).append('"').append(".").append('"').append(DM4JStringUtils.trimDoubleQuotes(m_caseTable)).append('"').append(" caseTable").toString());
            // For each column Select clause = column unique name + Subqueries on FromClause?
            String valueColumn = null;
            String nameColumn = null;
            String caseIdColumn = null;
            String txnTableName = null;
            String txnSchemaName = null;
            String txnUniqueName = null;
            boolean isNumericMetrics = false;
            int count = 1;
            for (Iterator iter = getColumnMap().values().iterator(); iter.hasNext();) {
                TXColumn txColumn = (TXColumn)iter.next();
                // get atributes
                txnSchemaName = txColumn.getTxSchemaName();
                txnTableName = txColumn.getTxTableName();
                caseIdColumn = txColumn.getTxColumnCaseId();
                nameColumn = txColumn.getNameColumn();
                valueColumn = txColumn.getValueColumn();
                txnUniqueName = txColumn.getUniqueName();
                isNumericMetrics = txColumn.isNumeric();
                // create the select clause for the data column of this
                selectClause.append(", ");
                selectClause.append(new StringBuffer().append("txnTable").append(count).append(".").append('"').append(txnUniqueName).append('"').toString());

                // create the from sub-clause to handle the collection data
                StringBuffer tx1 = new StringBuffer();
                tx1.append("(");
                tx1.append("SELECT");
                tx1.append(" " + '"' + caseIdColumn + '"' + ", ");
                tx1.append("  CAST(COLLECT(");
                tx1.append(isNumericMetrics ? "DM_Nested_Numerical" : "DM_Nested_Categorical");
                tx1.append("(\"" + nameColumn + "\", ");
                tx1.append("\"" + valueColumn + "\")) ");
                tx1.append("    AS "+(isNumericMetrics ? "DM_Nested_Numericals" : "DM_Nested_Categoricals")+") ");
                tx1.append("\"" + txnUniqueName + "\" ");
                tx1.append("FROM");
                tx1.append(" ");
                tx1.append("\"" + txnSchemaName + "\"" + "." + "\"" + txnTableName + "\"");
                tx1.append(" ");
                tx1.append("GROUP BY");
                tx1.append(" ");
                tx1.append("\"" + caseIdColumn + "\"");
                tx1.append(")");
                tx1.append(" txnTable" + count);
                fromClause.append(", ");
                fromClause.append(tx1);
                // build WHERE sub-clause
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                // This is an inner join with no "(+)", so cases with no transactional rows are
                // left out of the view.
                whereClause.append(new StringBuffer().append("caseTable.\"").append(m_caseId).append("\" = txnTable").append(count).append(".").append('"').append(caseIdColumn).append('"').toString());
                count++;
            }
            message = new StringBuffer().append("CREATE OR REPLACE VIEW ").append('"').append(DM4JStringUtils.trimDoubleQuotes(schemaName)).append('"').append(".").append('"').append(DM4JStringUtils.trimDoubleQuotes(viewName)).append('"').append(" AS SELECT ").append(selectClause).append(" FROM ").append(fromClause).toString();
            if (whereClause.length() > 0) {
                message = new StringBuffer().append(message).append(" WHERE ").append(whereClause).toString();
            }
        } catch (Exception e) {
          return null;
        } finally {
            try {
               if(conn!=null) conn.close();
            } catch (Exception ee) {
            }
        }
        return message;

     }
}
