/*
 * Builds the discretization grid for a complex data structure (CDS). The constructor takes the
 * sampled and original structures from a CDSLDSDataSource, names the result views, and sets up one
 * of three layouts: case table, transactional (attribute-name, value and case-id columns, physical
 * bin tables and TX view definitions), or single-metric. Each per-attribute statistics or
 * frequency method first asks whether the attribute is complex, meaning it has a unique name.
 * Plain columns go to the superclass. Complex ones go to the CDSDataSource helper or to SQL run
 * against the TX column's data location. The helper exists only after getSampledDataLocation has
 * run, so every method that delegates to m_helper depends on that call having happened first.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.datamining.data.AttributeType;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.DM4JTransformation;

public class CDSDiscretizeDataSource extends DiscretizeDataSource {
    /**
     * MessageFormat template that keeps only the rows of transactional table {0} whose column {3}
     * matches column {2} of the sampled view {1}.
     */
    protected static String SQL_SAMPLING_VIEW_TX =
        " select tx.* from {0} tx, {1} sampled_view"
            + " where sampled_view.{2} = tx.{3}";


    /**
     * Returns a literal false, which matches the setLabels(false) calls made in both constructors.
     */
    public boolean isLabels() {
        return false;
    }

    /**
     * Runs the main constructor, then records whether processing should start automatically.
     */
    public CDSDiscretizeDataSource(Connection dbConn,
                                   DiscretizationLDSDataSource dataSrc,
                                   String userSchemaName,
                                   String bgSourceName,
                                   String fgSourceName,
                                   boolean autoRun)
            throws Exception {
        this(dbConn, dataSrc, userSchemaName, bgSourceName, fgSourceName);
        m_bAutoRun = autoRun;
        setLabels(false);
    }

    /**
     * Reads the sampled input structure unconditionally further down, so dataSrc must supply one,
     * either through the CDSLDSDataSource branch or through a field that is already set.
     */
    public CDSDiscretizeDataSource(Connection dbConn,
                                   DiscretizationLDSDataSource dataSrc,
                                   String userSchemaName,
                                   String bgSourceName,
                                   String fgSourceName)
            throws Exception {
        super(dbConn);
        this.m_preferences = UserPreferences.getInstance();
        setLabels(false);

        this.m_lds = dataSrc;
        // Only a CDSLDSDataSource carries separate sampled and original structures. For any other
        // source, neither field is assigned here.
        if (m_lds instanceof CDSLDSDataSource) {
            m_sampledInputCDS =
                    ((CDSLDSDataSource) m_lds).getSampledDataStructure();
            m_origInputCDS = ((CDSLDSDataSource) m_lds).getOriginalDataStructure();
        }
        this.m_userSchemaName = userSchemaName;
        // A null name gets a generated unique name with the "_S" suffix. The view is then marked
        // for removal, because this object created it.
        if (bgSourceName == null) {
            this.m_resultViewName =
                    ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME,
                                                         dbConn,
                                                         "_S");
            this.m_bRemoveResultView = true;
        } else {
            this.m_resultViewName = bgSourceName;
        }

        // Gets a generated name with no suffix when none is given. Either name being generated is
        // enough to set the removal flag.
        if (fgSourceName == null) {
            this.m_originalResultViewName =
                    ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME,
                                                         dbConn,
                                                         "");
            this.m_bRemoveResultView = true;
        }
        else {
            this.m_originalResultViewName = fgSourceName;
        }

        String caseTableName = m_sampledInputCDS.getCaseTable();
        String caseSchemaName = m_sampledInputCDS.getCaseSchema();
        // Builds a quoted case-table reference. For example, schema S and table T give "S"."T",
        // and with no schema the result is just "T".
        if (caseTableName != null && caseTableName.length() != 0) { // case table based CDS
            if (caseSchemaName != null && caseSchemaName.length() != 0) {
                m_sDataLocation =
                        new StringBuffer().append("\"").append(caseSchemaName).append("\".\"").append(caseTableName).append("\"").toString();
            } else {
                m_sDataLocation =
                        new StringBuffer().append("\"").append(caseTableName).append("\"").toString();
            }
            // Called only to create m_helper as a side effect; the returned view definition is not
            // used here.
            getSampledDataLocation();
        } else {
            // A CDS with no case table and more than one metric is handled as transactional data.
            if( false == m_sampledInputCDS.isSingleMetric()) { // transactional CDS
                m_sDataLocation = m_sampledInputCDS.getDataLocation();
                // Gets a unique name for the sampling table so that concurrent runs do not
                // collide.
                m_samplingTableName =
                        ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX,
                                                             dbConn,
                                                             "");

                // Records which CDS columns hold the attribute name, the value and the case id of
                // each transaction row.
                m_attributeMapping =
                        m_sampledInputCDS.getAttributeNameColumn();
                m_valueMapping = m_sampledInputCDS.getValueColumn();
                m_seqIdMapping =
                        m_sampledInputCDS.getCaseIdColumn();
                m_isTransactional = true;
                // Both bin tables get unique names and are physically created now, before any
                // binning writes to them.
                m_numericalDiscretizationTableName =
                        ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX,
                                dbConn,
                                "");
                m_categoricalDiscretizationTableName =
                        ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX,
                                dbConn,
                                "");
                DM4JTransformation.createPhysicalTables(dbConn,
                        m_numericalDiscretizationTableName,
                        m_categoricalDiscretizationTableName,
                        m_userSchemaName);
                // Builds a separate structure, named after the input plus "_SAMPLED", that holds
                // only the TX column. Its data location feeds the sampled view definition, while
                // m_sDataLocation feeds the full one, and both target m_resultViewName. This is
                // also the structure that the complex-attribute statistics methods query.
                m_sampledInternallySampledCDS =
                        new ComplexDataStructure(m_sampledInputCDS.getName() + "_SAMPLED", null, null, null);
                TXColumn txColumn = m_sampledInputCDS.getTXColumn();
                m_sampledInternallySampledCDS.addTxDataSource(txColumn);
                m_txSampledViewDefinition =
                        createTXViewDefinition(m_sampledInternallySampledCDS.getDataLocation(), m_userSchemaName, m_resultViewName);
                m_txViewDefinition =
                        createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);

            } else { // single-metric CDS
                // As with case tables, this call is needed for the side effect of creating
                // m_helper.
                getSampledDataLocation();
            }
        }
    }

    /**
     * Creates the helper once, bound to this source and m_collectColumnNames, and reuses it
     * afterwards. Returns null, and creates no helper, when there is no sampled input structure.
     */
    public String getSampledDataLocation() {
        if( null == m_sampledInputCDS) {
            return null;
        }
        if( null == m_helper) {
            m_helper = new CDSDataSource(this,
                                         m_collectColumnNames);
        }
        return m_helper.getSamplingViewDefinition();
    }

    /**
     * Delegates to the helper, so getSampledDataLocation must already have created it.
     */
    protected void createData() throws Exception {
        m_helper.createData();
    }

    /**
     * Adds one row for each numerical attribute in hashedAttr, which maps attribute names to
     * mining-function keys looked up in m_AttributeType. Unknown or non-numerical functions are
     * skipped. Each new row starts unbinned, with empty statistics. The rows are then split into
     * plain and complex groups, and numeric statistics are filled for each group. Any exception is
     * swallowed; rows added before the failure stay in place.
     */
    public void augmentDataSource(Connection dbConn,
                                  Hashtable hashedAttr,
                                  DiscretizationLDSDataSource dataSrc) throws Exception {
        this.m_lds = dataSrc;
        try {
            // New rows go after the existing ones. With 5 rows present, the first numerical
            // attribute fills row index 5 and nRows becomes 6.
            int nRows = getRowCount();
            Enumeration keys = hashedAttr.keys();
            Hashtable numericAttrs = new Hashtable();
            Vector simpleColumns = new Vector();
            Vector complexColumns = new Vector();
            Hashtable complexColumnAttrs = new Hashtable();
            while (keys.hasMoreElements()) {
                String cName = (String) keys.nextElement();
                String miningFunction =
                    (String) hashedAttr.get(cName);
                AttributeType attrType =
                    (AttributeType) m_AttributeType.get(miningFunction);
                if (attrType == null) {
                    continue;
                }
                if (!attrType.equals(AttributeType.numerical)) {
                    continue;
                }
                nRows++;
                addRows(nRows - 1, 1);
                // update the column for new attribute/row
                setAttributeName(nRows - 1, cName);
                setMiningType(nRows - 1, miningFunction);
                setData(COLUMN_NAMES.DTYPE,
                        nRows - 1,
                        m_lds.getDataType(cName));
                setBinTypeNONE(nRows - 1);
                setNumberOfBins(nRows - 1);
                setData(COLUMN_NAMES.TAILPERCENT, nRows - 1, null);
                setViewDefinition(nRows - 1, null);
                setDisplayNames(nRows - 1, null);
                setData(COLUMN_NAMES.SKEW, nRows - 1, null);
                setData(COLUMN_NAMES.KURT, nRows - 1, null);

                String uName =
                    m_lds.getComplexAttributeInfo(cName);
                // Storing the unique name on the row is what later per-row methods use to choose
                // between the superclass and the helper. A null value marks a plain column.
                setComplexAttribute(nRows - 1, uName);
                if (uName == null) {
                    simpleColumns.add(cName);
                    numericAttrs.put(cName, new Integer(nRows - 1));
                } else {
                    complexColumns.add(cName);
                    complexColumnAttrs.put(cName, new Integer(nRows - 1));
                }
            }
            // Plain columns get their statistics with no data-type filter (null); complex columns
            // are computed by the helper.
            addNumericStats2D(dbConn, simpleColumns, numericAttrs, null);
            m_helper.addComplexStatsNum(dbConn, complexColumns, complexColumnAttrs);

            numericAttrs.clear();
            simpleColumns.clear();
            complexColumns.clear();
            complexColumnAttrs.clear();

        } catch (Exception ex) {
            if (isDebug()) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Quantile binning for every column is done entirely by the helper.
     */
    protected void getQtileStats(Connection con,
                                 Vector columns,
                                 Hashtable attrCols,
                                 String tableName,
                                 int nBins) {
        m_helper.quantileBinning2D(con, columns, attrCols, tableName, nBins);
    }

    protected void processNumTxSource(String attrName,
                                      String nameCol,
                                      String dataType,
                                      Object attributeViewName,
                                      Hashtable valuesMap) throws Exception {
        m_helper.processNumTxSource(attrName, nameCol, dataType, attributeViewName,
                                    valuesMap);
    }

    /**
     * Rows that are not numeric are counted as categories over the sampled data location. Numeric
     * plain columns use the superclass, and numeric complex ones use the helper.
     */
    public int[] getNumericFrequency(Connection con, String dataType,
                                     int rowNumber,
                                     boolean drawGraph) {
        if (!isNumeric(rowNumber)) {
            return getCategoricAttributeFrequency(con, rowNumber, dataType,
                                                  getSampledDataLocation());
        }
        String uName =
            getComplexAttribute(rowNumber);
        if (uName == null) {
            return super.getNumericFrequency(con, dataType, rowNumber, drawGraph);
        }
        return m_helper.getNumericFrequency(con, dataType, rowNumber, drawGraph);
    }

    /**
     * Routes on the row's stored unique name: null means a plain column handled by the superclass.
     */
    public void getEqualWidth2ndorderStats(Connection con,
                                           int aRow,
                                           double[] statValues,
                                           String dataViewName,
                                           String dataType) {
        String uName =
            getComplexAttribute(aRow);
        if (uName == null) {
            super.getEqualWidth2ndorderStats(con, aRow, statValues,
                                             dataViewName, dataType);
            return;
        }
        m_helper.getEqualWidth2ndorderStats(con, aRow, statValues,
                                            dataViewName, dataType);
    }

    /**
     * Returns at once, without opening a connection, when there are no names. Otherwise it uses
     * its own pooled connection and always closes it in finally. Non-transactional data is split
     * into plain and complex groups using the row numbers from getAttributeRow. Transactional data
     * uses the caller's attrRow map instead. Exceptions are only printed in debug mode.
     */
    public void addNumericStats(Vector attributeNames,
                                Hashtable attrRow,
                                String dataType) {
        if (attributeNames == null || attributeNames.isEmpty()) {
            return;
        }
        Connection dbConn = null;
        try {
            dbConn = DM4JConnectionManager.getDbConnection();
            if (false == m_isTransactional) {
                Vector simpleColumns = new Vector();
                Hashtable numericAttrs = new Hashtable();
                Vector complexColumns = new Vector();
                Hashtable complexColumnAttrs = new Hashtable();
                for (int i = 0; i < attributeNames.size(); i++) {
                    String attrName = (String) attributeNames.elementAt(i);
                    String uName =
                        m_lds.getComplexAttributeInfo(attrName);
                    int rowNumber = getAttributeRow(attrName);
                    if (uName == null) {
                        simpleColumns.add(attrName);
                        numericAttrs.put(attrName, new Integer(rowNumber));
                    } else {
                        complexColumns.add(attrName);
                        complexColumnAttrs.put(attrName, new Integer(rowNumber));
                    }
                }
                addNumericStats2D(dbConn, simpleColumns, numericAttrs, dataType);
                m_helper.addComplexStatsNum(dbConn,
                                            complexColumns, complexColumnAttrs);

                numericAttrs.clear();
                simpleColumns.clear();
                complexColumns.clear();
                complexColumnAttrs.clear();
            }
            else {
                addNumericStatsTX(dbConn, attrRow, dataType);
            }

        } catch (Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            }
        } finally {
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The dataType argument is looked up as an attribute name. Complex attributes are queried
     * against their TX column in the sampled structure, which only the constructor's transactional
     * branch creates here. Each template fragment is formatted with the quoted value column, the
     * data location and the SQL-formatted bounds, and the fragments are joined into one query. The
     * result is null if the query fails, and all zeros if it returns no row.
     */
    public double[] getCustomStats(Connection con,
                                   String dataType, double start,
                                   double stop) {
        String uName =
            m_lds.getComplexAttributeInfo(dataType);
        if (uName == null) {
            return super.getCustomStats(con, dataType, start, stop);
        }
        TXColumn txCol = m_sampledInternallySampledCDS.getTXColumn(uName);
        Object dataColTable = null;
        ResultSet results = null;
        Statement querier = null;
        // start and stop are both formatted with DM4JNumericFormat.SQLFormat.
        Object[] arguments = {"\"" + txCol.getValueColumn() + "\"",
                              txCol.getDataLocation(),
                              DM4JNumericFormat.SQLFormat(start),
                              DM4JNumericFormat.SQLFormat(stop)};
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < STAT_SQL_CUSTOM_1ST_ORDER.length; i++) {
            String str = STAT_SQL_CUSTOM_1ST_ORDER[i];
            String sql = MessageFormat.format(str, arguments);
            buff.append(sql);
        }
        double[] retValues = new double[NUMBER_STATS];
        try {
            querier = con.createStatement();
            results = querier.executeQuery(buff.toString());
            if (results.next()) {
                retValues[STAT_TOTAL] =
                        (double) results.getInt("N");
                retValues[STAT_AVERAGE] = results.getDouble("Average");
                retValues[STAT_MAX] = results.getDouble("Max");
                retValues[STAT_MIN] = results.getDouble("Min");
                retValues[STAT_VARIANCE] = results.getDouble("Variance");
                // The standard deviation is derived from the returned variance, so a variance of
                // 4.0 gives 2.0.
                retValues[STAT_STDEV] =
                        Math.sqrt(retValues[STAT_VARIANCE]);
            }
        } catch (Exception e) {
            retValues = null;
            if (isDebug()) {
                e.printStackTrace();
            }
        } finally {
            // Errors while closing are ignored. This includes the null result set left when the
            // statement could not be created or executed.
            try {
                results.close();
                querier.close();
            } catch (Exception e1) {
            }
        }
        return retValues;
    }

    /**
     * Always delegates to the helper, for plain and complex rows alike.
     */
    public StringBuffer getSingleNumericAttributeViewDefinition(Connection con,
            int rowNumber,
            boolean bChoiceEnabled) {
        return m_helper.getSingleNumericAttributeViewDefinition(con, rowNumber,
                bChoiceEnabled);
    }

    /**
     * For complex rows, a missing cached count or standard deviation is computed over the
     * start..stop range and written back into the row. Otherwise the caller's statValues must
     * already hold the total and standard deviation. STAT_AVERAGE must always be filled by the
     * caller, because the second-order query uses it. The skew and kurtosis read back are stored
     * on the row; on failure the row is left unchanged.
     */
    public void getCustom2ndorderStats(Connection con,
                                       int aRow,
                                       double[] statValues,
                                       String dataViewName,
                                       double start, double stop) {
        String uName =
            getComplexAttribute(aRow);
        if (uName == null) {
            super.getCustom2ndorderStats(con, aRow, statValues, dataViewName, start,
                                         stop);
            return;
        }
        TXColumn txCol = m_sampledInternallySampledCDS.getTXColumn(uName);
        String dataColName = txCol.getValueColumn();
        Integer total_int =
            (Integer) getData(COLUMN_NAMES.TOTAL, aRow);
        Double stdev_d =
            (Double) getData(COLUMN_NAMES.STDDEV, aRow);
        if (total_int == null || stdev_d == null) {
            double[] values =
                    getCustomStdevCount(con, "\"" + dataColName + "\"", start, stop);
            statValues[STAT_TOTAL] = values[STAT_TOTAL];
            statValues[STAT_STDEV] = values[STAT_STDEV];
            statValues[STAT_VARIANCE] = values[STAT_VARIANCE];
            setData(COLUMN_NAMES.TOTAL, aRow,
                    new Integer((int) statValues[STAT_TOTAL]));
            setData(COLUMN_NAMES.STDDEV, aRow,
                    new Double(statValues[STAT_STDEV]));
            setData(COLUMN_NAMES.VAR, aRow,
                    new Double(statValues[STAT_VARIANCE]));
        }
        ResultSet results = null;
        Statement querier = null;
        // Unlike the first-order query, the bounds here are formatted with String.valueOf rather
        // than DM4JNumericFormat.SQLFormat.
        Object[] arguments = {String.valueOf(statValues[STAT_AVERAGE]),
                              "\"" + dataColName + "\"",
                              String.valueOf((int) statValues[STAT_TOTAL]),
                              String.valueOf(statValues[STAT_STDEV]),
                              txCol.getDataLocation(),
                              String.valueOf(start),
                              String.valueOf(stop)};
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < STAT_SQL_CUSTOM_2ND_ORDER.length; i++) {
            String str = STAT_SQL_CUSTOM_2ND_ORDER[i];
            String sql = MessageFormat.format(str, arguments);
            buff.append(sql);
        }
        try {
            querier = con.createStatement();
            results = querier.executeQuery(buff.toString());
            if (results.next()) {
                double skew = results.getDouble("Skew");
                double kurt = results.getDouble("Kurtosis");
                setKurtosis(aRow, new Double(kurt));
                setSkew(aRow, new Double(skew));
            }
        } catch (Exception e) {
            if (isDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                results.close();
                querier.close();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Finds the complex attribute's column by scanning the sampled structure's column map for a TX
     * column whose unique name equals dataType. It returns null when the map is empty, when
     * nothing matches, or when the value column is empty. Otherwise it runs the first-order
     * equal-width query against that column's data location.
     */
    public double[] getEqualWidthStats(Connection con,
                                       String dataType, String dataViewName) {
        String uName =
            m_lds.getComplexAttributeInfo(dataType);
        if (uName == null) {
            return super.getEqualWidthStats(con, dataType, dataViewName);
        }
        String dataColName = null;
        TreeMap colMap = m_sampledInternallySampledCDS.getColumnMap();
        if (colMap == null || colMap.isEmpty()) {
            return null;
        }
        TXColumn txCol = null;
        Iterator keys = colMap.keySet().iterator();
        while (keys != null && keys.hasNext()) {
            String str = (String) keys.next();
            txCol = (TXColumn) colMap.get(str);
            if (txCol != null && 0 == dataType.compareTo(txCol.getUniqueName())) {
                dataColName = txCol.getValueColumn();
                break;
            }
            // Resetting the variable makes it null after a loop that found no match, which the
            // check below relies on.
            txCol = null;
        }
        if (null == dataColName || 0 == dataColName.length() || null == txCol) {
            return null;
        }
        ResultSet results = null;
        Statement querier = null;
        Object[] arguments = {"\"" + dataColName + "\"", txCol.getDataLocation()};
        String sql = MessageFormat.format(STAT_SQL_EQ_WIDTH_1ST_ORDER, arguments);
        double[] retValues = new double[NUMBER_STATS];
        try {
            querier = con.createStatement();
            results = querier.executeQuery(sql);
            if (results.next()) {
                retValues[STAT_TOTAL] = (double) results.getInt("N");
                retValues[STAT_AVERAGE] = results.getDouble("Average");
                retValues[STAT_MAX] = results.getDouble("Max");
                retValues[STAT_MIN] = results.getDouble("Min");
                retValues[STAT_VARIANCE] = results.getDouble("Variance");
                retValues[STAT_STDEV] = Math.sqrt(retValues[STAT_VARIANCE]);

            }
        } catch (Exception e) {
            retValues = null;
            if (isDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                results.close();
                querier.close();
            } catch (Exception e1) {
            }
        }
        return retValues;
    }
}
