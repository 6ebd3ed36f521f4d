package oracle.dmt.dm4j.activity.data;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.AssociationRulesActivity;
import oracle.dmt.dm4j.activity.steps.AbstractMiningStep;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.activity.wizard.state.TransactionalTable;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedApplyTableDescriptor;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Provides utility methods for the mining activity.
 *
 */

public class ActivityUtils
{
    /**
     * This is the default alias used for any data source's case id
     */
    private static String DEFAULT_CASE_ID_NAME = "DMR$CASE_ID";
    
    private static String SINGLE_QUOTE = "\'";
    
    private static String NAME = "NAME";
    
    private static String VALUE = "VALUE";

    /**
     * This provides the order for the sequence
     */
    private static String CASE_ID_GENERATOR = "SELECT {0}, " +
                                              "DENSE_RANK() OVER (ORDER BY {0}) " + DEFAULT_CASE_ID_NAME +
                                              "  FROM {1}.{2}";
    /**
     * Pattern arguments are {0} the quoted item column, {1} the case key column list, {2} the
     * schema and {3} the table. Every row becomes one (case id, item name, 1) triple, which is the
     * shape a transactional source needs. The item is cast to VARCHAR2(30), so longer values are
     * cut to that length.
     */
    private static String MULTIKEY_QUERY_NO_LOOKUP =
                                              "SELECT " + DEFAULT_CASE_ID_NAME + ", CAST({0} AS VARCHAR2(30)) as " + NAME + ", 1 as "+ VALUE + "\n" +
                                              "FROM " + "\n" +
                                              "(SELECT {0}, {1}, " + 
                                              "DENSE_RANK() OVER (ORDER BY {1}) " + DEFAULT_CASE_ID_NAME +
                                              "  FROM {2}.{3})" + "\n" +
                                              "ORDER BY " + DEFAULT_CASE_ID_NAME;

    /**
     * This is the max error rate allowed for a sample.
     * [Sample error] = 100 - (100 * [Rows sampled] / [Sample size])
     */
    private static final int MAX_SAMPLE_ERROR_PERCENT = 10;

    public static String LOOKUP_VIEW_KEY = "KEY";
    public static String LOOKUP_VIEW_VALUE = "VALUE";
    /**
     * Pattern arguments are {0} the key column, {1} the value column, {2} the schema, {3} the
     * table and {4} the view name. Both columns are cast to VARCHAR2(4000) so the view has fixed
     * column types whatever the source types are.
     */
    private static String LOOKUP_VIEW_DEFINITION = "CREATE OR REPLACE VIEW {4} " +
                                                   "AS SELECT CAST({0} AS VARCHAR2(4000)) as " + LOOKUP_VIEW_KEY + 
                                                   ", " +
                                                   "CAST({1} AS VARCHAR2(4000)) as " + LOOKUP_VIEW_VALUE +
                                                   " from {2}.{3}";
    
    /**
     * Sampling type enumerations
     */
    public static final int SAMPLE_RANDOM = 0;
    public static final int SAMPLE_TOPN = 1;

    private static String quote = "\"";
    
    /**
     * Updates a LinkedHashMap to include any new aliases values.
     * 
     * @param mappings LinkedHashMap of name-value Column associations
     * @param tables Vector of table descriptors
     * 
     * @return void
     */
    public static void updateUniqueAliasMappings(LinkedHashMap mappings, Vector tables)
    {        
        for (Iterator itr = tables.iterator(); itr.hasNext(); )
        {
            Table table = (Table)itr.next();
            //Get mapping alias-name
            for (Iterator itrCols = table.getColumns().entrySet().iterator(); itrCols.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)itrCols.next();
                Column column = (Column)entry.getValue();
                mappings.put(column.getAlias(), column);
            }
        }
    }

    /**
     * This is a static function that checks the mapping contexts Map to see if the column alias is unique across all data sources.
     * If it is an alias is created using the original column name and a idx appended to the end.  The length is compared against
     * the 30 char limit on a column name.  If it is an alias is created using the original column name, truncated to 30 chars, and
     * a idx appended to the end.
     * 
     * @param view Column to alias
     * @param mappings LinkedHashMap of name-value Column associations
     * @param counter Counter used to quarantee uniquenece
     * 
     * @return void
     */
    public static void generateUniqueAlias(Column view, LinkedHashMap mappings, Integer counter)
    {
        Column lastColView = (Column)mappings.get(view.getAlias());
        if (lastColView != null)
        {
            boolean isUnique = false;
            String newColViewAlias = null;
            while (isUnique == false)
            {
                //Attempt to cat the alias and idx
                newColViewAlias = lastColView.getAlias() + counter.toString();
                //Check the length
                if (newColViewAlias.length() >= DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX)
                {
                    //Too long!
                    String aliasSubstring = newColViewAlias.substring(0, (DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX - counter.toString().length()) - 1);
                    newColViewAlias = aliasSubstring + counter.toString();
                    if (newColViewAlias.length() > DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX)
                    {
                        newColViewAlias = newColViewAlias.substring(0, DM4JCommonConstants.ATTRIBUTE_NAME_LENGTH_MAX);
                    }
                }
                counter = new Integer(counter.intValue() + 1);
                //Check if we are truly unique
                if (mappings.get(newColViewAlias) == null)
                {
                    isUnique = true;
                }
                else
                {
                    isUnique = false;
                }
            }
            view.setAlias(newColViewAlias);
            mappings.put(view.getAlias(), view);
        }
        else
        {
            mappings.put(view.getAlias(), view);
        }
    }

    /**
     * Creates a new table from a view.  If the view already has a case id column then that column is used 
     * as the case id.  If not, a new case id is generated and used as the first column in the table.
     *
     * @param conn DB connection
     * @param resultTable Table to create the new table from
     * 
     * @return Table Table descriptor that represents the new table
     */
    public static Table createTableWithCaseIdFromView(Connection conn, Table resultTable)
        throws Exception
    {
        String selectSql = "SELECT ";
        if ((Column)resultTable.getColumns().get(getCaseIdName()) != null)
        {
            selectSql += "";
        }
        else
        {
            selectSql += ("rownum as " + quote + getCaseIdName() + quote + ", "); 
        }

        // Nested-type columns are skipped here (skipNested = true), so they are not copied into
        // the new table.
        Iterator it = (getTableDescriptor(conn, resultTable.getSchema(), resultTable.getName(), true).getColumns().entrySet()).iterator();
        String colList = "";
        while(it.hasNext())
        {
            Column col = (Column)((Map.Entry)it.next()).getValue();
            colList += (quote + col.getName() + quote);
            if (it.hasNext())
            {
                colList += ", ";
            }
        }
        selectSql += colList;
        selectSql += (" FROM " + quote + resultTable.getSchema() + quote + "." + quote + resultTable.getName() + quote); 

        String tableName = ValidationUtil.createUniqueTableName(ValidationUtil.addPrefixToName("DM4J$T", resultTable.getName()), conn, "");

        DatabaseMetadata.createTableWithIndex(conn, selectSql, DM4JConnectionManager.getUser(), tableName, getCaseIdName());
        Table t = getTableDescriptor(conn,
                                     DM4JConnectionManager.getUser(),
                                     tableName);
        // The descriptor of the new table takes over the details of the source. Columns the source
        // lists but the new table lacks are added below and flagged missing, so later steps still
        // see the full column set.
        t.update(resultTable, true);
        
        for (it = resultTable.getColumns().entrySet().iterator(); it.hasNext(); )
        {
            Column compCol = (Column)((Map.Entry)it.next()).getValue();
            //Check if the column from the totalView table exists in this data source table
            Column srcCol = (Column)t.getColumns().get(compCol.getName());
            if (srcCol != null)
            {
                srcCol.setIsMissing(compCol.getIsMissing());
            }
            //The column is missing, we need to add it!
            else
            {
                Column newSrcCol = new Column();
                newSrcCol.update(compCol);
                newSrcCol.setIsMissing(true);
                t.getColumns().put(newSrcCol.getName(), newSrcCol);
            }
        }

        return t;
    }

    /**
     * Creates a view for each transactional table that is in the data.
     * 
     * @param conn DB connection
     * @param all Vector of all tables that were selected
     * @param caseIdName The case id to use in the views if there is not caseCol
     * @param caseTable The table that acts as the case table
     * @param caseCol The column in the case table that acts as the case id
     * 
     * @return ArrayList Contains TransactionalTables that represent the views
     * 
     */
    public static ArrayList createTxnDataSources(Connection conn, Vector all,
                                                 String caseIdName, Table caseTable, Column caseCol) throws Exception
    {
        String user = DM4JConnectionManager.getUser();
        ArrayList txnViews = new ArrayList();
        Vector txnTables = new Vector();

        for (int idx2 = 0; idx2 < all.size(); idx2++)
        {
            Table t = (Table)all.get(idx2);
            if (t.isTransactionalRelationship())
            {
                txnTables.add(t);
            }
        }
        for (int i = 0; i < txnTables.size(); i++)
        {
            Table t = (Table)txnTables.get(i);
            ArrayList mappings = t.getTxnMappings();
            ArrayList jcols = t.getJoinColumns();
            ArrayList casejcols = t.getCaseTableJoinColumns();
            int mappingsSize = mappings.size();
            for (int j = 0; j < mappingsSize; j++)
            {
                Mapping m = (Mapping)mappings.get(j);
                if (m.getIsVisible())
                {
                    Column valCol = m.getValueColumn();
                    Column nameCol = m.getNameColumn();
                    StringBuffer viewSQL = new StringBuffer();
                    String viewName = ValidationUtil.createUniqueTableName(ValidationUtil.addPrefixToName("DM4J$", t.getName()), conn, "");
                    String nameRouterSQL = "";
                    String kludgePattern = "";
                    String kludgeCol = "";

                    // The case join columns and the transactional join columns are paired by
                    // position, so both lists must be the same length and in the same order.
                    int jcolsSize = casejcols.size();
                    StringBuffer caseCols = new StringBuffer();
                    StringBuffer joinCols = new StringBuffer();
                    StringBuffer wherePred = new StringBuffer();
                    
                    for (int k = 0; k < jcolsSize; k++)
                    {
                        Column joinCol = (Column)casejcols.get(k);
                        caseCols.append(", " + quote + joinCol.getName() + quote + "\n");
                        Column txCol = (Column)jcols.get(k);
                        if (joinCols.length() != 0)
                        {
                            joinCols.append(", ");
                        }
                        if (nameCol == null || !txCol.getName().equals(nameCol.getName()))
                        {
                            joinCols.append(quote + txCol.getName() + quote + "\n");
                        }
                        wherePred.append("caseTbl." + quote + joinCol.getName() + quote + " = " + "txnTbl." + quote + txCol.getName() + quote);
                        if (k != (jcolsSize - 1))
                        {
                            //Append an AND only if there are more join conditions to come
                            wherePred.append(" AND \n ");
                        }
                    }

                    //Check if we should use a fixed name or one from a name column.
                    if (nameCol != null)
                    {
                        //Variable from name column
                        kludgePattern = "'" + escapeLiteral(m.getPrefix()) + "' || ";
                        nameRouterSQL = kludgePattern + "txnTbl." + quote + nameCol.getName() + quote + " as " + quote + nameCol.getName() + quote + " ,";
                    }
                    else
                    {
                        //Fixed name
                        kludgePattern = "'" + escapeLiteral(m.getPrefix() + valCol.getName()) + "'";
                        nameRouterSQL = kludgePattern + " as " + quote + Mapping.getFixedNameColumn() + quote + " ,";
                    }
                    
                    viewSQL.append("SELECT " +
                                   "caseTbl." + DEFAULT_CASE_ID_NAME + ", \n" + 
                                   nameRouterSQL + "\n" + 
                                   "txnTbl." + quote + valCol.getName() + quote + " \n" +
                                   " FROM ");
                    
                    if (caseCol != null)
                    {
                        viewSQL.append("(SELECT " + quote + caseCol.getName() + quote + " AS " + quote + caseIdName + quote + "\n");
                    }
                    else
                    {
                        // The cases are numbered in the order create2dDataSource numbers them. The
                        // view's outer select reads caseTbl.DMR$CASE_ID, so caseIdName is expected
                        // to equal that default name.
                        viewSQL.append("(SELECT ROW_NUMBER() OVER (ORDER BY " + caseOrder(all, "") + ") AS " + caseIdName + "\n");
                    }
                    viewSQL.append(caseCols);
                    viewSQL.append(" FROM " + caseTable.getFullName() + ") caseTbl, \n");
                    
                    //Include the inner table
                    viewSQL.append("(" + "SELECT ");
                    viewSQL.append(joinCols);
                    String joinColPattern = "";
                    if (nameCol != null)
                    {
                        if (joinCols.length() != 0)
                        {
                            joinColPattern = ", " + quote + nameCol.getName() + quote;
                        }
                        else
                        {
                            //Still need to select a field list
                            joinColPattern = quote + nameCol.getName() + quote;
                        }
                    }                    
                    // This adds a trailing comma. The value column or its aggregate, appended
                    // next, completes the select list.
                    viewSQL.append(joinColPattern + ",\n ");

                    //Include aggregation applied to the value column if present
                    if (m.getAggregation() != null)
                    {
                        if (valCol.getMiningType().equals("numerical") ||
                            valCol.getMiningType().equals("categorical"))
                        {
                            String aggregrationName = Mapping.getAggregationSQL(m.getAggregation());
                            String valColPattern = quote + valCol.getName() + quote;
                            if (ActivityUtils.isNumericDataType(valCol.getDataType()) &&
                                valCol.getMiningType().equals("categorical"))
                            {
                                valColPattern = "TO_CHAR(" + valColPattern + ")";
                            }
                            viewSQL.append(aggregrationName +
                                           valColPattern + ") AS " +
                                           quote + valCol.getName() + quote + "\n" +
                                           " FROM " + t.getFullName() + " GROUP BY " +
                                           joinCols +
                                           joinColPattern + ") txnTbl \n");
                        }
                        else if (valCol.getMiningType().equals("text"))
                        {
                            //Text values are not aggregated
                            viewSQL.append(quote + valCol.getName() + quote + "\n" +
                                           " FROM " + t.getFullName() + ") txnTbl \n");
                        }
                    }
                    else
                    {
                        //No aggregation applied
                        viewSQL.append(quote + valCol.getName() + quote + "\n" +
                                       " FROM " + t.getFullName() + ") txnTbl \n");
                    }

                    viewSQL.append(" WHERE " + wherePred + "\n");

                    DatabaseMetadata.createViewAs(conn, viewSQL.toString(), user, viewName);
                    Table tView = getTableDescriptor(conn,
                                                     user,
                                                     viewName);

                    /**
                     * Create a transactional table object to store the view in
                     * Pass in the actual name column if there is one
                     * otherwise pass null if the default 'NAME' column was used.
                     */
                    Column txnNameCol = null;
                    if (nameCol != null)
                    {
                      txnNameCol = tView.getColumnByName(nameCol.getName());
                    }

					// txnNameCol is null when the fixed name column was used. Consumers then fall
					// back to Mapping.getFixedNameColumn().
					TransactionalTable txTable =
                        new TransactionalTable(tView,           //Table alias
                                               txnNameCol,      //Name column
                                               tView.getColumnByName(valCol.getName()), //Value column
                                               tView.getColumnByName(caseIdName), //Case column
                                               m.getAlias());   //Mapping alias

                    txnViews.add(txTable);
                }
            }
        }
        return txnViews;
    }

    /**
     * The order in which the views number the cases of a case table without a case id column:
     * by the case table's join columns of every transactional table, each name after the prefix.
     * Cases alike in all of them get the same transactional rows, so their order among themselves
     * does not matter. Null when no table is transactional.
     */
    private static String caseOrder(Vector tables, String prefix)
    {
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < tables.size(); i++)
        {
            Table t = (Table)tables.get(i);
            ArrayList casejcols = t.isTransactionalRelationship() ? t.getCaseTableJoinColumns() : new ArrayList();
            for (int k = 0; k < casejcols.size(); k++)
            {
                order.append((order.length() == 0 ? "" : ", ") + prefix + quote + ((Column)casejcols.get(k)).getName() + quote);
            }
        }
        return (order.length() == 0 ? null : order.toString());
    }

    /**
     * Copies a sample of the instance into a new table in the user's schema. type is SAMPLE_RANDOM
     * or SAMPLE_TOPN; any other value throws. Afterwards the visibility flags of the instance are
     * copied onto the matching sampled columns.
     */
    public static Table createSampledTable(Connection conn, 
                                           Table instance,
                                           int type, 
                                           int size) throws Exception
    {
        Table table = null;
        StringBuffer viewSQL = null; 
        boolean isTable = 
            DatabaseMetadata.isTable(conn,
                                     instance.getSchema(),
                                     instance.getName());
        Table tableDescriptor = getTableDescriptor(conn,
                                                   instance.getSchema(),
                                                   instance.getName(),
                                                   true);
        StringBuffer selectClause = new StringBuffer("SELECT ");
        
        //Create the select clause
        for (Iterator itr = tableDescriptor.getColumns().entrySet().iterator(); itr.hasNext(); )
        {
            Column col = (Column)((Map.Entry)itr.next()).getValue();
            selectClause.append(quote + col.getName() + quote);
            if (itr.hasNext())
            {
                selectClause.append(", ");
            }
        }
        
        if (type == SAMPLE_RANDOM)
        {
            //There are two cases here: table and view.  The table case is the simplest.
            if (isTable)
            {
                table = doRandomSample(conn, 
                                       tableDescriptor,
                                       selectClause,
                                       size);
            }
            else
            {
                try
                {
                    //Try the 'RANDOM' method first
                    table = doRandomSample(conn, 
                                           tableDescriptor, 
                                           selectClause,
                                           size);
                }
                catch (Exception ex)
                {
                    //This may happen on a view.  If it did then fall back
                    //to the 'ORA_HASH' method
                    table = doOraHashSample(conn, 
                                            tableDescriptor,
                                            selectClause,
                                            size);
                }
            }
        }
        else if (type == SAMPLE_TOPN)
        {
            table = doTopNSample(conn,
                                 tableDescriptor,
                                 selectClause,
                                 size);
        }
        else
        {
            throw new Exception("Application error: Unexpected sampling type encountered.");
        }
        //Now update the instance of the innternal Table to repesent any detail changes.
        for (Iterator itr = instance.getColumns().entrySet().iterator(); itr.hasNext(); )
        {
            Column col = (Column)((Map.Entry)itr.next()).getValue();
            Column colSampled = table.getColumnByName(col.getName());
            if (colSampled != null)
            {
                colSampled.setIsVisible(col.getIsVisible());
            }
        }
        return table;
    }

    /**
     * Samples a view using the Ora_Hash statement.  It checks if the ratio of RowsSampled/SampleSize is acceptable,
     * by computing the error.
     * [Sample error] = 100 - (100 * [Rows sampled] / [Sample size])
     */
    private static Table doOraHashSample(Connection conn, 
                                         Table table, 
                                         StringBuffer selectClause,
                                         int sampleSize) throws Exception
    {
        Table tableSampled = null;
        String user = null;
        String viewName = null;
        StringBuffer viewSQL = null;
        int numberOfBuckets = 0;
        int bucketNumber = 0;
        boolean isTooFewRowsSampled = false;
        boolean isSampleErrorTooSmall = false;
        String sql = null;
        String oraHashSample = " FROM (SELECT t.*, ROWNUM RNUM FROM " + 
                               quote + "{0}" + quote + "." + quote + "{1}" + quote + " t) " + 
                               "WHERE ORA_HASH(RNUM, ({2}), 12345) < {3} ";
        String oraSample = " FROM " + quote + "{0}" + quote + "." + quote + "{1}" + quote + " SAMPLE({2}) ";
        user = DM4JConnectionManager.getUser();
        viewName = null;
        viewSQL = new StringBuffer("");
        numberOfBuckets = 10000;//1~> 10000
        bucketNumber = 10; //1~>numberOfBuckets

        String[] oraHashSampleParams = new String[4];
        oraHashSampleParams[0] = table.getSchema();
        oraHashSampleParams[1] = table.getName();
        oraHashSampleParams[2] = ((Integer)(numberOfBuckets)).toString();
        oraHashSampleParams[3] = ((Integer)(bucketNumber)).toString();
        sql = MessageFormat.format(oraHashSample, oraHashSampleParams);
        viewSQL.append(selectClause);
        viewSQL.append(sql);
        viewName = getUniqueSampledTableName(conn, table.getName());

        //Check if the size of the view is acceptable
        DatabaseMetadata.createTableAs(conn,
                                       viewSQL.toString(),
                                       user,
                                       viewName);
        //Get the rows sampled
        int rowsSampledCount = DatabaseMetadata.getRowCount(conn, viewName);
        // A positive error means too few rows were sampled and a negative one means too many.
        // Example: sampleSize 1000 with 500 rows gives 50; with 2000 rows it gives -100.
        double sampleError = 100 - ((100 * ((double)rowsSampledCount/sampleSize)));

        /**
         * In the case of an ora_hash sample, if too few rows were
         * sampled then default to copying the whole table.
         */
        isTooFewRowsSampled = rowsSampledCount < 10;
        // Fewer than 10 hashed rows means the source is small, so the whole source is copied
        // instead of sampled.
        if (isTooFewRowsSampled)
        {
            DatabaseMetadata.dropTable(conn, user, viewName);
            DatabaseMetadata.createTableAs(conn,
                                           selectClause.toString() + 
                                           " FROM " + quote + table.getSchema() + quote + "." + quote + table.getName() + quote,
                                           user,
                                           viewName);
        }
        else
        {
            isSampleErrorTooSmall = Math.abs(sampleError) > MAX_SAMPLE_ERROR_PERCENT;
            if (isSampleErrorTooSmall)
            {
                String _viewName = getUniqueSampledTableName(conn, table.getName());
                /**
                 * There are two cases here:
                 * 
                 * 1.  Under-sample: too few rows were sampled, so the ORA_HASH sample of the base table
                 *     is redone with a proportionally larger number of buckets.
                 * 2.  Over-sample: too many rows were sampled, so a SAMPLE percentage of the already
                 *     sampled table is taken.
                 * 
                 * The new table is created first and the old one is dropped afterwards.
                 */
                boolean isErrTooBig = sampleError > MAX_SAMPLE_ERROR_PERCENT;
                viewSQL = new StringBuffer("");
                if (isErrTooBig)
                {
                    //Adjust the number of buckets
                    long adjustedBucketNumber =
                        Math.round(bucketNumber * ((double)sampleSize/rowsSampledCount));
                    String[] _oraHashSampleParams = new String[4];
                    _oraHashSampleParams[0] = table.getSchema();
                    _oraHashSampleParams[1] = table.getName();
                    _oraHashSampleParams[2] = ((Integer)(numberOfBuckets)).toString();
                    _oraHashSampleParams[3] = ((Long)(adjustedBucketNumber)).toString();
                    sql = MessageFormat.format(oraHashSample, _oraHashSampleParams);
                    viewSQL.append(selectClause);
                    viewSQL.append(sql);
                }
                else
                {
                    // Over-sample: the first sample is sampled down. Example: 100 * 1000 / 2000 =
                    // 50, so SAMPLE(50) is taken of the first table.
                    long percent = 
                        Math.round(100 * ((double)sampleSize/rowsSampledCount));            
                    String[] sampleParams = new String[3];
                    //The first sample was created in the user's schema
                    sampleParams[0] = user;
                    sampleParams[1] = viewName;
                    sampleParams[2] = ((Long)(percent)).toString();
                    sql = MessageFormat.format(oraSample, sampleParams);
                    viewSQL.append(selectClause);
                    viewSQL.append(sql);
                }
                //Create the temp view and drop the old one
                DatabaseMetadata.createTableAs(conn, viewSQL.toString(), user, _viewName);
                DatabaseMetadata.dropTable(conn, user, viewName);
                viewName = _viewName; //Update the view name for the code below
            }
        }
        tableSampled = new Table(table, false);
        tableSampled.setName(viewName);
        tableSampled.setSchema(user);
        return tableSampled;
    }

    /** 
     * Samples the input table with the SAMPLE clause, scaling the sample percent to reach the requested size.
     * 
     * @param conn DB connection
     * @param table Table Descriptor of data source table
     * @param selectClause Select clause listing the columns to copy
     * @param sampleSize Requested number of rows
     * @return Table A Table Descriptor for the sampled table.
     * 
     */
    private static Table doRandomSample(Connection conn, 
                                        Table table, 
                                        StringBuffer selectClause,
                                        int sampleSize) throws Exception
    {
        Table tableSampled = null;
        String sql = null;
        String viewName = null;
        String user = DM4JConnectionManager.getUser();
        StringBuffer viewSQL = null;
        // Probes SAMPLE with a percent that grows tenfold each pass: 0.0000099999, 0.000099999,
        // and so on up to 99.999. It stops once at least 100 rows come back or after the 99.999
        // probe. Each probe only counts rows; nothing is created.
        double percent = .0000099999;
        int rowsSampledCount = 0;
        String sampleBase = " FROM " + quote + "{0}" + quote + "." + quote + "{1}" + quote + " SAMPLE({2}) ";
        while (rowsSampledCount < 100 && percent <= 99.999)
        {     
            viewSQL = new StringBuffer("");
            String[] sampleParams = new String[3];
            sampleParams[0] = table.getSchema();
            sampleParams[1] = table.getName();
            sampleParams[2] = ((Double)percent).toString();
            sql = MessageFormat.format(sampleBase, sampleParams);
            viewSQL.append(sql);
            rowsSampledCount = DatabaseMetadata.getRowCountFromQuery(conn, viewSQL.toString());
            percent = percent * 10;
        }
        
        /**
         * Since we are guaranteed that we stopped at a valid percent, 
         * the number of rows that should be sampled correspond to the
         * next sample percent, i.e., there is another 10x multiple
         * amount of rows that need to be included.
         */
        double correctPercent = percent/10;

        /**
         * If the percent is 99.999 then just do a table creation
         * from the select clause
         */
        if (correctPercent == 99.999)
        {
            viewName = getUniqueSampledTableName(conn, table.getName());
            viewSQL = null;
            DatabaseMetadata.createTableAs(conn,
                                           selectClause.toString() + 
                                           " FROM " + quote + table.getSchema() + quote + "." + quote + table.getName() + quote,
                                           user,
                                           viewName);

            tableSampled = new Table(table, false);
            tableSampled.setName(viewName);
            tableSampled.setSchema(user);
            return tableSampled;
        }

        //Check the size of the newly sampled view 
        viewSQL = new StringBuffer("");
        // The percent is scaled linearly toward the requested size and capped at 99.999. Example:
        // 0.99999% gave 200 rows and 1000 are wanted, so 0.99999 * 1000 / 200 ≈ 5.0%.
        percent = correctPercent * ((double)sampleSize/rowsSampledCount);
        String[] sampleParams = new String[3];
        sampleParams[0] = table.getSchema();
        sampleParams[1] = table.getName();

        if (percent > 99.999)
        {
            percent = 99.999;
        }
        sampleParams[2] = ((Double)percent).toString();
        sql = MessageFormat.format(sampleBase, sampleParams);
        viewSQL.append(selectClause);
        viewSQL.append(sql);
        //Create the final sampled view
        viewName = getUniqueSampledTableName(conn, table.getName());
        DatabaseMetadata.createTableAs(conn,
                                       viewSQL.toString(),
                                       user,
                                       viewName);
        tableSampled = new Table(table, false);
        tableSampled.setName(viewName);
        tableSampled.setSchema(user);
        return tableSampled;
    }

    /**
     * Takes the first sampleSize rows in whatever order the database returns them. No ordering is
     * applied, so this is not a random sample.
     */
    private static Table doTopNSample(Connection conn,
                                      Table table,
                                      StringBuffer selectClause,
                                      int sampleSize) throws Exception
    {
        Table tableSampled = null;
        String sql = null;
        String tableName = null;
        String user = DM4JConnectionManager.getUser();
        StringBuffer tableSQL = null;
        
        String selectString = " FROM " + quote + "{0}" + quote + "." + quote + "{1}" + quote + " WHERE ROWNUM <= {2} ";
        tableSQL = new StringBuffer("");

        String[] selectParams = new String[3];
        selectParams[0] = table.getSchema();
        selectParams[1] = table.getName();
        selectParams[2] = ((Integer)sampleSize).toString();
        sql = MessageFormat.format(selectString, selectParams);
        tableSQL.append(selectClause);
        tableSQL.append(sql);

        tableName = ValidationUtil.createUniqueTableName(ValidationUtil.addPrefixToName("DM4J$T", table.getName()), conn, "_S");

        //Create the temp table
        DatabaseMetadata.createTableAs(conn, 
                                       tableSQL.toString(), 
                                       user, 
                                       tableName);
        tableSampled = getTableDescriptor(conn, 
                                          user, 
                                          tableName);
        return tableSampled;
    }

    public static String getUniqueSampledTableName(Connection conn, String baseTableName) throws Exception
    {
        return ValidationUtil.createUniqueTableName(ValidationUtil.addPrefixToName("DM4J$T", baseTableName), conn, "_S");
    }

    /*
     * Creates a 2-dimensional data source from a list of related tables.  The Tables are used to
     * create the case table, i.e., the alias that represents the first table is swapped out with
     * the second table in the related list.
     *
     * @param conn Database connection object
     * @param related Vector of Tables that are set to "Related" from the workflow, this
     * is also the the list of tables used to create the join.
     * @param caseIdName Name used for the case ID in the view.
     * @param caseTable Table to represent the "case table" is single row relationship is specified.
     * @param caseCol Column of the case table used as the case ID, or null to generate one.
     * 
     * @throws Exception
     * 
     * @return Table The table description for the view
     */

    public static Table create2dDataSource(Connection conn, 
                                           Vector related,
                                           String caseIdName,
                                           Table caseTable,
                                           Column caseCol) throws Exception
    {
        return create2dDataSource(conn,
                                  related,
                                  caseIdName,
                                  caseTable,
                                  caseCol,
                                  false);
    }

    /*
     * Creates a 2-dimensional data source from a list of related tables.  The Tables are used to
     * create the case table, i.e., the alias that represents the first table is swapped out with
     * the second table in the related list.
     *
     * @param conn Database connection object
     * @param related Vector of Tables that are set to "Related" from the workflow, this
     * is also the the list of tables used to create the join.
     * @param caseIdName Name used for the case ID in the view.
     * @param caseTable Table to represent the "case table" is single row relationship is specified.
     * @param caseCol Column of the case table used as the case ID, or null to generate one.
     * @param sampled   Whether or not the view being created represents a sample of a larger view.
     *
     * @throws Exception
     *
     * @return Table The table description for the view
     */

    public static Table create2dDataSource(Connection conn,
                                           Vector related,
                                           String caseIdName,
                                           Table caseTable,
                                           Column caseCol,
                                           boolean sampled) throws Exception
    {
        StringBuffer viewSQL = new StringBuffer();
        String viewName = null;
        String user = DM4JConnectionManager.getUser();
        Table table = null;

        //Setup for the mapping
        LinkedHashMap allColumnsMap = new LinkedHashMap(); 
        Vector allRelated = new Vector();
        for (int idx2 = 0; idx2 < related.size(); idx2++)
        {
            Table t = (Table)related.get(idx2);
            if (t.isTransactionalRelationship() == false)
            {
                allRelated.add(t);
            }
        }
        
        if (sampled)
        {
            viewName = ValidationUtil.createUniqueTableNameUsingRandom(caseTable.getName(), conn, "_S");
        }
        else
        {
            viewName = ValidationUtil.createUniqueTableNameUsingRandom("DM4J$V" + caseTable.getName(), conn, "");
        }
        
        String caseIdSelect = "";
        if (caseCol != null)
        {
            caseIdSelect = (quote + caseTable.getName() + quote +
                            "." + quote + caseCol.getName() + quote + 
                            " as " + quote + caseIdName + quote + ", ");
            // The case id column is dropped from the case table's column map so it is not selected
            // a second time under the same name. This changes the caller's Table.
            caseTable.getColumns().remove(caseIdName);
        }
        else
        {
            if (caseTable.getColumns().get(caseIdName) == null)
            {
                String order = caseOrder(related, quote + caseTable.getName() + quote + ".");
                caseIdSelect = (order == null ? "rownum" : "ROW_NUMBER() OVER (ORDER BY " + order + ")") + " as " + quote + caseIdName + quote + ", ";
            }
        }

        StringBuffer viewSelectClause = 
            (new StringBuffer("SELECT " + caseIdSelect));

        StringBuffer viewFromClause = 
            (new StringBuffer(" FROM "));
        // The WHERE keyword is added only after the loop, and only if there is more than one
        // table. With a single table, the string holds no predicates.
        StringBuffer whereClause = new StringBuffer(" "); //Special case

        for (int i = 0; i < allRelated.size(); i++)
        {
            Table t = (Table)allRelated.get(i);
            ArrayList jcols = t.getJoinColumns();
            ArrayList casejcols = t.getCaseTableJoinColumns();
            for (int j = 0; j < jcols.size(); j++)
            {
                //Join
                Column jCol = (Column)jcols.get(j);
                Column cJCol = (Column)casejcols.get(j);
                String predicate = 
                    (quote + caseTable.getName() + quote + "." + quote + cJCol.getName() + quote + " = " +
                     quote + t.getName() + quote + "." + quote + jCol.getName() + quote + "(+) " + "\n");
                whereClause.append(predicate);
                whereClause.append(" AND ");
            }

            //FROM
            viewFromClause.append(quote + t.getSchema() + quote + "." + quote + t.getName() + quote);
            if (i < allRelated.size() - 1)
            {
                viewFromClause.append(", \n ");
            }
            
            for (Iterator itrC = t.getColumns().entrySet().iterator(); itrC.hasNext(); )
            {
                Column col = (Column)((Map.Entry)itrC.next()).getValue();
                // Every column is exposed under its alias. Aliases must be unique across all
                // tables, which generateUniqueAlias is meant to ensure, or the view will fail on
                // duplicate names.
                String tableName = quote + t.getName() + quote;
                String columnName = quote + col.getName() + quote;
                String clause = " " + tableName + "." + columnName;
                String x = 
                    (" AS " + quoteIdentifier(col.getAlias()));
                
                //Available mapped column
                allColumnsMap.put(col.getAlias(), col);
                if (col.getIsMissing())
                {
                    // A column flagged missing is still selected, as NULL, so the view keeps the
                    // column set the model expects.
                    clause = (" NULL " + x);
                }
                else
                {
                    //Check if the data column we are handling represents categorical data.
                    if (isNumericDataType(col.getDataType()) && 
                        col.getMiningType().equals("categorical"))
                    {
                        clause = " TO_CHAR(" + clause + ")" + x;
                    }
                    else if (col.getDataType().equals("DATE"))
                    {
                        //Dates are converted to Julian day numbers
                        clause = " TO_NUMBER(TO_CHAR(" + clause + ", 'J'))" + x;
                    }
                    else
                    {
                        clause += x;
                    }
                }   
                viewSelectClause.append(clause);

                if (itrC.hasNext() || (i < allRelated.size() - 1))
                {
                    viewSelectClause.append(",\n");
                }
            }
        }
        
        //Clean up the ending list sep
        if (viewSelectClause.substring(viewSelectClause.length() - 2, 
                                       viewSelectClause.length() - 1).startsWith(","))
        {
            viewSelectClause.setLength(viewSelectClause.length() - 2);
        }
        
        int andLen = " AND ".length();
        int index = whereClause.lastIndexOf(" AND ");
        if (index == (whereClause.length() - andLen))
        {
            whereClause = whereClause.replace(index, whereClause.length(), " ");
        }
        
        if (allRelated.size() > 1)
        {
            whereClause.insert(0, " WHERE ");
        }
        
        viewSQL.append(viewSelectClause);
        viewSQL.append(viewFromClause);
        viewSQL.append(whereClause);
        
        DatabaseMetadata.createViewAs(conn,
                                      viewSQL.toString(),
                                      user,
                                      viewName);
        table = getTableDescriptor(conn,
                                   user,
                                   viewName);
        
        /**
         * Copy the original data type and column details from the source columns
         */
        for (Iterator itr = table.getColumns().entrySet().iterator(); itr.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)itr.next();
            Column col = (Column)entry.getValue();
            //Get the original data types from the table structure
            Column srcCol = (Column)allColumnsMap.get(col.getName());
            if (srcCol != null)
            {
                col.setOriginalDataType(srcCol.getOriginalDataType());
                //Copy details
                col.setIsTarget(srcCol.getIsTarget());
                col.setIsSparse(srcCol.getIsSparse());
                col.setIsMissing(srcCol.getIsMissing());
                col.setIsInput(srcCol.getIsInput());
                col.setIsVisible(srcCol.getIsVisible());
            }
        }
        return table;
    }

    /**
     * Copies each original table's details to its apply table.
     * 
     * @param dsTables Vector containing RelatedApplyTableDescriptor objects.
     * 
     * @returns void
     */
    public static void prepareApplyDataSources(Vector dsTables)
    {
        for (Iterator itr = dsTables.iterator(); itr.hasNext(); )
        {
            RelatedApplyTableDescriptor desc = (RelatedApplyTableDescriptor)itr.next();
            Table t = desc.getTable();
            Table at = desc.getApplyTable();
            at.update(t);
        }
    }

    public static void prepareSupplementalApplyDataSources(Vector dsTables)
    {
        for (Iterator itr = dsTables.iterator(); itr.hasNext(); )
        {
            RelatedApplyTableDescriptor desc = (RelatedApplyTableDescriptor)itr.next();
            Table t = desc.getTable();
            Table at = desc.getApplyTable();
            at.setCaseTableJoinColumns(t.getCaseTableJoinColumns());
            at.setJoinColumns(t.getJoinColumns());
            at.setRelationship(t.getRelationship());
        }
    }

    public static Vector getApplyTables(Vector dsTables)
    {
        Vector applyTables = new Vector();
        for (Iterator itr = dsTables.iterator(); itr.hasNext(); )
        {
            RelatedApplyTableDescriptor desc = (RelatedApplyTableDescriptor)itr.next();
            Table at = desc.getApplyTable();
            applyTables.add(at);
        }
        return applyTables;
    }

    public static Table findApplyTable(Vector related, Table instance)
    {
        Table t = null;
        for (Iterator itr = related.iterator(); itr.hasNext(); )
        {
            RelatedApplyTableDescriptor rat = (RelatedApplyTableDescriptor)itr.next();
            Table d = rat.getTable();
            if (instance.getSchema().equals(d.getSchema()) && instance.getName().equals(d.getName()))
            {
                t = rat.getApplyTable();
                break;
            }
        }
        return t;
    }

    /**
     * Returns the first table whose relationship is type 0, or null if there is none.
     */
    public static Table findCaseTable(Vector all)
    {
        Table caseTable = null;
        for (Iterator itLoop = all.iterator(); itLoop.hasNext(); )
        {
            Table t = (Table)itLoop.next();
            if (t.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.CASE_TABLE)))
            {
                caseTable = t;
                break;
            }
        }
        return caseTable;
    }
    
    /**
     * If several tables have relationship type 0, the last one is replaced. Throws if none is
     * found.
     */
    public static void findAndReplaceCaseTable(Vector all, Table replace) throws Exception
    {
        Table original = null;
        for (Iterator itLoop = all.iterator(); itLoop.hasNext(); )
        {
            Table t = (Table)itLoop.next();
            if (t.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.CASE_TABLE)))
            {
                original = t;
            }
        }
        if (original != null)
        {
            boolean removed = all.remove(original);
            if (removed)
            {
                replace.setRelationship(RelationshipType.getRelationship(RelationshipType.CASE_TABLE));
                all.add(replace);
            }
            else
            {
                throw new Exception("Case table not replaced.");
            }
        }
        else
        {
            throw new Exception("Case table not found.");
        }
    }

    /**
     * Finds a Table in a related list of RelatedApplyTableDescriptor objects and replaces its internal Table object
     * with a new Table.  The Table being replaced is checked against the replacement on a column basis and the replacement
     * columns are updated to identify any missing mined attributes from the new table.
     * 
     * @param related Vector containing an object list of RelatedApplyTableDescriptor objects
     * @param replacement New instance of a Table object that is replacing the current
     * @param removeUnmatched Boolean describing whether unmatched mining attributes should be dropped from the table
     * 
     * @returns void
     */
    public static void findAndReplaceCaseTable(Vector related, Table replacement,
                                               boolean removeUnmatched)
    {
        RelatedApplyTableDescriptor caseTableDesc = findCaseTableDescriptor(related);
        Table existing = caseTableDesc.getApplyTable();
        caseTableDesc.setApplyTable(replacement);

        /**
         * Now reconcile any differences found across the two tables
         */
        LinkedHashMap replacementColumnMap = replacement.getColumns();
        LinkedHashMap existingColumnMap = existing.getColumns();
            
        for (Iterator itr = replacementColumnMap.entrySet().iterator(); itr.hasNext();)
        {
            Column replacementColumn = (Column)((Map.Entry)itr.next()).getValue();
            Column existingColumn = (Column)existingColumnMap.get(replacementColumn.getName());
            if (existingColumn != null)
            {
                replacementColumn.update(existingColumn);
            }
            else if (replacementColumn.getName().equals(getCaseIdName()))
            {
                //Do nothing, nothing to update
            }
            else if (removeUnmatched)
            {
                itr.remove();
            }
        }
    }
    
    public static RelatedApplyTableDescriptor findCaseTableDescriptor(Vector related)
    {
        RelatedApplyTableDescriptor desc = null;
        for (Iterator itr = related.iterator(); itr.hasNext(); )
        {
            RelatedApplyTableDescriptor rat = (RelatedApplyTableDescriptor)itr.next();
            Table d = rat.getTable();
            if (d.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.CASE_TABLE)))
            {
                desc = rat;
                break;
            }
        }
        return desc;
    }

    /**
     * Builds a ComplexDataStructure from the case table and its transactional tables.
     * 
     * @param t Table containing a list of columns representing data source
     * @param txnTables ArrayList containing the transactional tables used by the main model
     * @param caseIdName Name of the case id in the 2d table/view
     *
     */    
    public static ComplexDataStructure createComplexDataStructure(Table t, 
                                                                  ArrayList txnTables,
                                                                  String caseIdName)
    {
        ComplexDataStructure cds = 
            new ComplexDataStructure("ActivityData", t.getName(), t.getSchema(), caseIdName);
        int txnTableSize = txnTables.size();
        for (int i = 0; i < txnTableSize; i++)
        {
            TransactionalTable txnTable = (TransactionalTable)txnTables.get(i);
            boolean caseIdFromTable = true;
            // Only "numerical" maps to 0; every other mining type maps to 1.
            int miningType = 
                (txnTable.getValueColumn().getMiningType().equals("numerical") ? 
                 0 : 1);
            Table txTable = txnTable.getTxnTable();
            String nameCol = 
                (txnTable.getNameColumn() != null ? txnTable.getNameColumn().getName() : Mapping.getFixedNameColumn());
            cds.addTxDataSource(txTable.getSchema(),
                                txTable.getName(),
                                miningType,
                                caseIdFromTable,
                                nameCol,
								txnTable.getCaseColumn().getName(),
                                txnTable.getValueColumn().getName(),
                                txnTable.getAlias());
        }
        return cds;
    }

    public static String getCaseIdName()
    {
        return DEFAULT_CASE_ID_NAME;
    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal. Null stays null.
     */
    private static String escapeLiteral(String value)
    {
        return (value == null ? null : value.replace("'", "''"));
    }

    /**
     * Doubles embedded double quotes so the name is a valid quoted identifier.
     */
    private static String quoteIdentifier(String name)
    {
        return quote + (name == null ? null : name.replace("\"", "\"\"")) + quote;
    }
    
    public static Table getTableDescriptor(Connection conn,
                                           String schemaName, 
                                           String tableName) throws Exception
    {
        return getTableDescriptor(conn, schemaName, tableName, false);
    }
    
    /**
     * Creates a table description from a valid DM4J user schema and tablename
     * 
     * @param conn Database connection
     * @param schemaName valid DM4J user schema
     * @param tableName valid table name
     * @param skipNested whether nested data type columns are left out
     * 
     * @return Table representing the table
     */
    public static Table getTableDescriptor(Connection conn,
                                           String schemaName, 
                                           String tableName,
                                           boolean skipNested) throws Exception
    {
        Table tDesc = new Table();
        String sql = "SELECT c.COLUMN_NAME, c.DATA_TYPE, con.CONSTRAINT_TYPE " +
                     "FROM all_tab_columns c, " +
                     "(SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE " +
                     "FROM all_cons_columns cn, all_constraints cd " +
                     "WHERE cn.OWNER = cd.OWNER " +
                     "AND cn.TABLE_NAME = cd.TABLE_NAME " +
                     "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
                     "AND 'P' = cd.CONSTRAINT_TYPE " +
                     "AND 'ENABLED' = cd.STATUS" +
                     ") con " +
                     "WHERE c.OWNER = ? AND c.TABLE_NAME = ? " +
                     "AND c.OWNER = con.OWNER(+) " +
                     "AND c.TABLE_NAME = con.TABLE_NAME(+) " +
                     "AND c.COLUMN_NAME = con.COLUMN_NAME(+) " +
                     "ORDER BY column_name ASC";
        CallableStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = conn.prepareCall(sql);
            //Bind owner/table
            int idx = 1;
            stmt.setString(idx++, schemaName);
            stmt.setString(idx++, tableName);

            //Create the description
            rs = stmt.executeQuery();
            LinkedHashMap colDescMap = new LinkedHashMap();
            while (rs.next())
            {
                String name = rs.getString("COLUMN_NAME");
                String type = rs.getString("DATA_TYPE");                
                if (skipNested && 
                    (type.equals("DM_NESTED_CATEGORICALS") || 
                     type.equals("DM_NESTED_NUMERICALS")))
                {
                    continue;
                }
                Column colDesc = new Column();
                colDesc.setName(name);
                colDesc.setAlias(name);
                colDesc.setIsVisible(true);
                // Every column starts visible and used as input.
                colDesc.setIsInput(colDesc.getIsVisible());
                colDesc.setOriginalDataType(type);
                colDesc.setDataType(type);
                
                //By default we use the type to set mining type here
                colDesc.setMiningType(TableColumnsDataSource.getDefaultMiningType(type));
                colDescMap.put(colDesc.getName(), colDesc);
            }
            Table table = new Table();
            table.setSchema(schemaName);
            table.setName(tableName);
            table.setColumns(colDescMap);
            return table;
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (rs != null)
            {
                rs.close();
            }
        }
    }

    /**
     * Maps a mining step back to an internal DM4J activity descriptor string, i.e.,
     * BuildStep to BUILD, ApplyStep to APPLY, etc.
     * 
     * @param step An AbstractMiningStep of above
     * 
     * @returns String taskType descriptor, can return 'null' if no match is found
     * 
     */
    public static String mapStepToTaskType(AbstractMiningStep step)
    {
        String taskType = null;
        if (step instanceof BuildStep)
        {
            taskType = "BUILD";
        }
        else if (step instanceof ApplyStep)
        {
            taskType = "APPLY";
        }
        else if (step instanceof TestMetricStep)
        {
            taskType = "TEST";
        }
        else if (step instanceof ResidualPlotStep)
        {
            taskType = "PLOT";
        }
        return taskType;
    }

    /**
     * Checks if a mining object exists based upon the mining step type and the activity name.
     * 
     * @param conn Oracle connection used for the activity
     * @param step Instance of AbstractMiningStep representing the current step
     * @param activityName Name of the mining activity we are checking
     * 
     * @returns boolean "true" means an object fitting the step type and activity name exists
     */
    public static boolean miningObjectExists(OraConnection conn, AbstractMiningStep step, String activityName) throws Exception
    {
        boolean exists = false;
        if (step instanceof BuildStep)
        {
            exists = 
                BrowserUtils.modelExists(conn.getDatabaseConnection(), activityName);
        }
        else
        {
            //This may be an apply or test step
            exists = BrowserUtils.resultExists(conn, activityName);
        }
        return exists;
    }
    
    public static boolean isNestedDataType(String dataType)
    {
        boolean isNested = false;
        if (dataType.equals("DM_NESTED_CATEGORICALS") ||
            dataType.equals("DM_NESTED_NUMERICALS"))
        {
             isNested = true;
        }
        return isNested;
    }
    
    public static boolean isStandardInputDataType(String datatype)
    {
        boolean valid = false;
        if (datatype.equals("NUMBER") ||
            datatype.equals("FLOAT") ||
            datatype.equals("VARCHAR2") ||
            datatype.equals("CHAR") ||
            datatype.equals("DATE"))
        {
                valid = true;
        }
        return valid;
    }
    
    public static boolean isStandardTargetDataType(String datatype)
    {
        boolean valid = false;
        if (datatype.equals("NUMBER") ||
            datatype.equals("FLOAT") ||
            datatype.equals("VARCHAR2") ||
            datatype.equals("CHAR"))
        {
            valid = true;
        }
        return valid;
    }
    
    public static boolean isNumericDataType(String datatype)
    {
        boolean numeric = false;
        if (isFloatDataType(datatype) || isIntegerDataType(datatype))
        {
            numeric = true;
        }
        return numeric;
    }

    public static boolean isIntegerDataType(String datatype)
    {
        boolean integer = false;
        if (datatype.equals("NUMBER"))
        {
            integer = true;
        }
        return integer;
    }

    public static boolean isFloatDataType(String datatype)
    {
        boolean numeric = false;
        if (datatype.equals("FLOAT"))
        {
            numeric = true;
        }
        return numeric;
    }

    public static boolean isTextDataType(String datatype)
    {
        boolean textData = false;
        if (datatype.equals("CLOB") ||
            datatype.equals("BLOB") ||
            datatype.equals("BFILE") ||
            datatype.equals("LONG") ||
            datatype.equals("LONG RAW") ||
            datatype.equals("XMLTYPE") ||
            datatype.equals("RAW"))
        {
            textData = true;
        }
        return textData;
    }

    public static boolean isHandlesSparse(ActivityType activityType)
    {
        boolean supportsSparseHandling = false;
        if (activityType == ActivityType.SVM_CLASSIFICATION ||
            activityType == ActivityType.SVM_REGRESSION ||
            activityType == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION ||
            activityType == ActivityType.ASSOCIATION_RULES ||
            activityType == ActivityType.K_MEANS_CLUSTER)
        {
            supportsSparseHandling = true;
        }
        return supportsSparseHandling;
    }
    
    public static boolean isClassificationType(ActivityType activityType)
    {
        boolean classificationApp = false;
        if (activityType == ActivityType.ADAPTIVE_NAIVE_BAYES ||
            activityType == ActivityType.NAIVE_BAYES ||
            activityType == ActivityType.DECISION_TREE ||
            activityType == ActivityType.SVM_CLASSIFICATION)
        {
            classificationApp = true;
        }
        return classificationApp;
    }
    
    public static boolean isDecisionTree(ActivityType activityType)
    {
        return (activityType == ActivityType.DECISION_TREE);
    }

    public static boolean isRegressionType(ActivityType activityType)
    {
        boolean classificationApp = false;
        if (activityType == ActivityType.SVM_REGRESSION)
        {
            classificationApp = true;
        }
        return classificationApp;
    }
    
    public static boolean isAssociationRules(ActivityType activityType)
    {
        boolean arApp = false;
        if (activityType == ActivityType.ASSOCIATION_RULES)
        {
            arApp = true;
        }
        return arApp;
    }
    
    public static boolean isAttributeImportance(ActivityType activityType)
    {
        boolean attrImpApp = false;
        if (activityType == ActivityType.ATTRIBUTE_IMPORTANCE)
        {
            attrImpApp = true;
        }
        return attrImpApp;
    }

    /**
     * Maps ActivityType to string representation of related SQL domain objects.
     * 
     * @param  activityType
     * @return String SQL constant
     */
    public static String mapActivityTypeToItemType(ActivityType activityType)
    {
        if (ActivityType.ATTRIBUTE_IMPORTANCE == activityType)
        {
            return "ATTRIBUTE_IMPORTANCE_ACTIVITY";
        }
        else if (ActivityType.ASSOCIATION_RULES == activityType)
        {
            return "ASSOCIATION_RULES_ACTIVITY";
        }
        else if (ActivityType.DECISION_TREE == activityType ||
                 ActivityType.ADAPTIVE_NAIVE_BAYES == activityType ||
                 ActivityType.NAIVE_BAYES == activityType ||
                 ActivityType.SVM_CLASSIFICATION == activityType)
        {
            return "CLASSIFICATION_ACTIVITY";
        }
        else if (ActivityType.DECISION_TREE_APPLY == activityType ||
                 ActivityType.ADAPTIVE_NAIVE_BAYES_APPLY == activityType ||
                 ActivityType.NAIVE_BAYES_APPLY == activityType ||
                 ActivityType.SVM_CLASSIFICATION_APPLY == activityType)
        {
            return "CLASSIFICATION_ACTIVITY_APPLY";
        }
        else if (ActivityType.DECISION_TREE_TEST == activityType ||
                 ActivityType.ADAPTIVE_NAIVE_BAYES_TEST == activityType ||
                 ActivityType.NAIVE_BAYES_TEST == activityType ||
                 ActivityType.SVM_CLASSIFICATION_TEST == activityType)
        {
            return "CLASSIFICATION_ACTIVITY_TEST";
        }
        else if (ActivityType.K_MEANS_CLUSTER == activityType ||
            ActivityType.O_CLUSTER == activityType)
        {
            return "CLUSTERING_ACTIVITY";
        }
        else if (ActivityType.K_MEANS_CLUSTER_APPLY == activityType ||
            ActivityType.O_CLUSTER_APPLY == activityType)
        {
            return "CLUSTERING_ACTIVITY_APPLY";
        }
        else if (ActivityType.SVM_REGRESSION == activityType)
        {
            return "REGRESSION_ACTIVITY";
        }
        else if (ActivityType.SVM_REGRESSION_APPLY == activityType)
        {
            return "REGRESSION_ACTIVITY_APPLY";
        }
        else if (ActivityType.SVM_REGRESSION_TEST == activityType)
        {
            return "REGRESSION_ACTIVITY_TEST";
        }
        else if (ActivityType.SVM_SINGLE_CLASS == activityType)
        {
            return "ANOMALY_DETECTION_ACTIVITY";
        }
        else if (ActivityType.SVM_SINGLE_CLASS_APPLY == activityType)
        {
            return "ANOMALY_DETECTION_ACTIVITY_APPLY";
        }
        else if (ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION == activityType)
        {
            return "FEATURE_EXTRACTION_ACTIVITY";
        }
        else if (ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION_APPLY == activityType)
        {
            return "FEATURE_EXTRACTION_ACTIVITY_APPLY";
        }
        else
        {
            return null;
        }
    }       

    /**
     * Creates an AR 2D view for use in mining and apply.
     * The view selects the distinct values of the given column from the case table
     * extended with a generated case id.
     * @param conn DB connection
     * @param table case table
     * @param column column to select
     */
    public static Table create2dARDataSource(
                            Connection conn,
                            Table table,
                            String column
                            ) throws Exception
    {
 
        StringBuffer viewSQL = new StringBuffer();
        String user = DM4JConnectionManager.getUser();
        String viewName = ValidationUtil.createUniqueTableNameUsingRandom("DM4J$V" + table.getName(), conn, "");
        StringBuffer viewSelectClause = null;
        StringBuffer innerSelectClause = null;
        StringBuffer viewFromClause = null;
        StringBuffer whereClause = null;

        // The view lists the distinct values of the column, taken from the case table extended
        // with a DENSE_RANK case id, and sorted by that column.
        innerSelectClause =
            (new StringBuffer("SELECT distinct "  + "\"" + column + "\"" + " FROM" + "\n\t"));

        viewFromClause = 
            (new StringBuffer(" "));

        whereClause = 
            (new StringBuffer(" "));
    

        String tableName = table.getName();
        String schema = table.getSchema();
        Column col = null;

        ArrayList casejcols = null;
        
        //Create the case ID column generator
        StringBuffer oraSQLCaseId = new StringBuffer();
        casejcols = table.getCaseTableJoinColumns();
        for (int k = 0; k < casejcols.size(); k++)
        {
            col = (Column)casejcols.get(k);
            oraSQLCaseId.append((new StringBuffer().append("\"").append(DM4JStringUtils.trimDoubleQuotes(col.getName())).append("\"").toString()));
            if (k < casejcols.size() - 1)
            {
                oraSQLCaseId.append(",");
            }
        }
        String caseIdCreator = MessageFormat.format(ActivityUtils.CASE_ID_GENERATOR,
                                                    new Object[] {
                                                        oraSQLCaseId.toString(),
                                                        (new StringBuffer().append("\"").append(schema).append("\"").
                                                            toString()),
                                                        (new StringBuffer().append("\"").append(tableName).append("\"").
                                                            toString())
                                                            
                                                    });
        
        viewFromClause.append((new StringBuffer().append("(").append(caseIdCreator).append(")").toString()));

        int index = whereClause.lastIndexOf(" AND ");
        int andLen = " AND ".length();
        if (index == (whereClause.length() + andLen))
        {
            whereClause = whereClause.replace(index, whereClause.length(), " ");
        }
                
        viewSelectClause = new StringBuffer();
        viewSelectClause.append(innerSelectClause);
        viewSelectClause.append(viewFromClause);
        viewSelectClause.append(whereClause);

        viewSelectClause.append("\n" + "ORDER BY" + " " +  "\"" + column + "\"");

        viewSQL.append(viewSelectClause);
        DatabaseMetadata.createViewAs(conn, viewSQL.toString(), user, viewName);

        Table tView = getTableDescriptor(conn, user, viewName);

        return tView;
    }


    /**
     * Creates a "compact" case table view for use in Building
     * the model
     */
    public static ArrayList createARTxnDataSources(
                                Connection conn,
                                AssociationRulesActivity armActivity,
                                Table caseTable
                                ) throws Exception
    {
        Column col = (Column)caseTable.getJoinColumns().get(0);
        ArrayList txnViews = new ArrayList();
        String tableName = caseTable.getName();
        String schema = caseTable.getSchema();
        String user = DM4JConnectionManager.getUser();
        String viewName = ValidationUtil.createUniqueTableName(ValidationUtil.addPrefixToName("DM4J$",
                                                                caseTable.getName()), conn, "");
        String txTableSQL = null;
        String aggregation = null;
        String suffix = null;
        String name = null;
        String dataType = null;
        StringBuffer caseIdCols = new StringBuffer();
        ArrayList casejcols = caseTable.getCaseTableJoinColumns();
        
        //Create the case ID column generator
        for (int k = 0; k < casejcols.size(); k++)
        {
            Column caseJoinCol = (Column)casejcols.get(k);
            caseIdCols.append((new StringBuffer().append("\"").append(DM4JStringUtils.trimDoubleQuotes(caseJoinCol.getName())).append("\"").toString()));
            if (k < casejcols.size() - 1)
            {
                caseIdCols.append(", \n");
            }
            
        }

        ArrayList mappingsList = caseTable.getTxnMappings();
        if (mappingsList != null && mappingsList.size() == 1)
        {
            Mapping m = (Mapping)mappingsList.get(0);
            if (m.getIsVisible())
            {
                name = m.getName();
                dataType = m.getDataType();
                aggregation = m.getAggregation();
                suffix = m.getSuffix();
            }
        }

        String sql = MessageFormat.format(MULTIKEY_QUERY_NO_LOOKUP,
                                      new Object[] {
                                          (new StringBuffer().append("\"").append(col.getName()).append("\"").toString()),
                                          caseIdCols.toString(),
                                          (new StringBuffer().append("\"").append(schema).append("\"").toString()),
                                          (new StringBuffer().append("\"").append(tableName).append("\"").toString()),
                                          ActivityUtils.SINGLE_QUOTE
                                      });

        DatabaseMetadata.createViewAs(conn, sql, user, viewName);
        
        if (aggregation != null && suffix != null && name != null && dataType != null)
        {
            // The mapping's aggregation is used as the base name of the lookup view. Its suffix
            // and name are passed as the source schema and table, and its name and data type as
            // the key and value columns.
            String tempStore = ValidationUtil.createUniqueTableName(aggregation, conn, "");
            if (createLookupView(conn, suffix, aggregation, name, dataType, tempStore))
            {
                armActivity.setLookupView(tempStore);
            }
        }

        Table tView = getTableDescriptor(conn, user, viewName);

        /**
         * Wrap the view up in a transactional table
         */
        TransactionalTable txTable =
            new TransactionalTable(tView,           //Table alias
                                   tView.getColumnByName(NAME),     //Name column
                                   tView.getColumnByName(VALUE),    //Value column
                                   tView.getColumnByName(DEFAULT_CASE_ID_NAME), //Case column
                                   col.getName());   //Mapping alias
        txnViews.add(txTable);
        return txnViews;
    }

    /**
     * Returns false instead of throwing when the view cannot be created. The caller then simply
     * records no lookup view.
     */
    private static boolean createLookupView(
                                    Connection conn,
                                    String schema,
                                    String tableName, 
                                    String keyColName,
                                    String valueColName,
                                    String viewName)
    {
        boolean success = false;
        
        try
        {
            String sql = MessageFormat.format(LOOKUP_VIEW_DEFINITION,
                                              new Object[]
                                              {
                                                  keyColName,
                                                  valueColName,
                                                  schema,
                                                  tableName,
                                                  viewName
                                              });
            Statement stmt = null;
            ResultSet rs = null;
            try
            {
                stmt = conn.createStatement();
                stmt.execute(sql);
            }
            finally
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex) {}
                try
                {
                    stmt.close();
                }
                catch (Exception ex) {}
            }
            success = true;
        }
        catch (Exception ex)
        {
            System.out.println(ex);
        }
        return success;
    }

    /**
     * Writes to standard output the build and apply case tables, each followed by the chain of
     * views it is built on, and the first transactional table of each structure.
     */
    public static void printLineage(Connection conn,
                                    ComplexDataStructure opDsBuildCDS,
                                    ComplexDataStructure opDsApplyCDS,
                                    String caseTableBuild,
                                    String caseTableApply)
    {
        System.out.println("    Sampled data");
        System.out.print("      2d: " + caseTableBuild
                         + "(" + DatabaseMetadata.getRowCount(conn, caseTableBuild) + " rows)");
        String view = caseTableBuild;
        while (true)
        {
            String baseview = ActivityUtils.getBaseViewName(conn, view);
            if (baseview != null)
            {
                System.out.print("<--" + baseview);
            }
            if ((view = baseview) == null)
            {
                break;
            }
        }
        System.out.println();
        TreeMap treeMap = opDsBuildCDS.getColumnMap();
        if ( ! treeMap.isEmpty() )
        {
            Collection txColumnsCollection = treeMap.values();
            if (txColumnsCollection != null)
            {
                TXColumn txColumn = (TXColumn) txColumnsCollection.iterator().next();
                if ( txColumn != null )
                {
                    System.out.println("      TX: " + txColumn.getTxTableName());
                }
            }

        }

        System.out.println("    Original data");
        System.out.print("      2d: " + caseTableApply);
        view = caseTableApply;
        while (true)
        {
            String baseview = ActivityUtils.getBaseViewName(conn, view);
            if (baseview != null)
            {
                System.out.print("<--" + baseview);
            }
            if ((view = baseview) == null)
            {
                break;
            }
        }
        System.out.println();
        TreeMap treeMapApply = opDsApplyCDS.getColumnMap();
        if ( ! treeMapApply.isEmpty() )
        {
            Collection txColumnsCollection = treeMapApply.values();
            if (txColumnsCollection != null)
            {
                TXColumn txColumn = (TXColumn) txColumnsCollection.iterator().next();
                if ( txColumn != null )
                {
                    System.out.println("      TX: " + txColumn.getTxTableName());
                }
            }
        }
    }

    public static void printOutoutLineage(ComplexDataStructure opDsBuildCDS,
                                          ComplexDataStructure opDsApplyCDS)
    {
        System.out.println("  Output data");
        System.out.println("    Sampled data");
        System.out.println("      2d: " + opDsBuildCDS.getCaseTable());

        TreeMap treeMap = opDsBuildCDS.getColumnMap();
        if ( ! treeMap.isEmpty() )
        {
            Collection txColumnsCollection = treeMap.values();
            if (txColumnsCollection != null)
            {
                TXColumn txColumn = (TXColumn) txColumnsCollection.iterator().next();
                if ( txColumn != null )
                {
                    System.out.println("      TX: " + txColumn.getTxTableName());
                }
            }

        }
        if (opDsApplyCDS != null)
        {
            System.out.println("    Original data");
            System.out.println("      2d: " + opDsApplyCDS.getCaseTable());

            TreeMap treeMapApply = opDsApplyCDS.getColumnMap();
            if ( ! treeMapApply.isEmpty() )
            {
                Collection txColumnsCollection = treeMapApply.values();
                if (txColumnsCollection != null)
                {
                    TXColumn txColumn = (TXColumn) txColumnsCollection.iterator().next();
                    if ( txColumn != null )
                    {
                        System.out.println("      TX: " + txColumn.getTxTableName());
                    }
                }
            }
        }
    }

    /**
     * Find the parent view of a view
     */
    public static String getBaseViewName(Connection conn, String viewName)
    {
        String returnValue = null;
        String sql = "SELECT TEXT FROM ALL_VIEWS WHERE VIEW_NAME = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String aString = null;
        try
        {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, viewName);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                aString = rs.getString(1);
            }
        }
        catch (Exception exc)
        {
            aString = null;
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (Exception ex) {}
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception ex) {}
        }
        if (aString == null || 0 == aString.length())
        {
            return null;
        }
        int i = aString.lastIndexOf("FROM");
        if (i == -1){
            i = aString.lastIndexOf("from");
        }

        if (i != -1)
        {
            String suffix = aString.substring(i + 4);
            i = suffix.indexOf(".");
            String prefix = suffix.substring(i + 1);
            returnValue = DM4JStringUtils.trimDoubleQuotes(prefix);
        }

        return returnValue;
    }
}
