/*
 * Builds the attribute table for a case table and the nested sub-tables described by a
 * ComplexDataStructure, then computes the statistics, histograms and binning views for those
 * attributes. createData drives the load: it locates the case table, lets inherited loaders add
 * its columns, then walks the structure's column map. Single-metric columns each add one row, and
 * multi-metric columns add one row per distinct attribute name. Single-metric rows are tagged in
 * COMPLEX_ATTRIBUTE, and the overridden statistics and binning methods check that tag to query the
 * matching TXColumn's value column and data location, deferring to the superclass for untagged
 * rows. Every sub-table query reads the sampled structure, which must be non-null before
 * createData runs.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JException;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;

/**
 * Contains the population logic for the tabular presentation of a complex data structure, including its single
 * metric and multiple metric (transactional) sub-tables.
 * <P>
 * Each CDSLDSDataSource contains two ComplexDataStructure objects: one representing the currently sampled data and
 * one representing the original data.
 */
public class CDSLDSDataSource extends DiscretizationLDSDataSource {
  /**
   * Sampled structure that supplies the case table, the column map and the attribute-name, value
   * and case-id columns used by every query in this class; createData throws when it is null.
   */
  protected ComplexDataStructure m_cdsSampledData;

  /**
   * Original structure; it is only stored and returned here and is null whenever a constructor
   * without an original argument is used.
   */
  protected ComplexDataStructure m_cdsOriginalData;

  /**
   * Returns the sampled data
   * 
   * @return ComplexDataStructure the sampled data
   */
  public ComplexDataStructure getSampledDataStructure() {
    return m_cdsSampledData;
  }

  /**
   * Returns the original data
   * 
   * @return ComplexDataStructure the original data
   */
  public ComplexDataStructure getOriginalDataStructure() {
    return m_cdsOriginalData;
  }

  /**
   * Instantiates a new CDSLDSDataSource for the given sampled and original data structures.
   * 
   * @group Constructors
   * 
   * @param dbConnection
   * @param dataState
   * @param activity
   * @param cdsSampledData data that represent the currently sampled state
   * @param cdsOriginalData data that represent the original data state
   * @param tablename the name of the table that contains data
   * @param schema the schema name of the table that contains data
   */
  public CDSLDSDataSource(Connection dbConnection, DataState dataState,
                          AbstractActivity activity, ComplexDataStructure cdsSampledData,
                          ComplexDataStructure cdsOriginalData, String tablename, String schema
                          , boolean getStatistics, boolean formatIsTransactional) {
    // The explicit table name and schema go to the superclass; createData still derives the data
    // location from the sampled structure's case table. Every constructor ends up setting
    // m_bOverRideEuristics to true.
    super(dbConnection, dataState, tablename, schema, getStatistics, formatIsTransactional);
    m_activity = activity;
    m_cdsSampledData = cdsSampledData;
    m_cdsOriginalData = cdsOriginalData;
    m_bOverRideEuristics = true;
  }

  /**
   * Instantiates a new CDSLDSDataSource for the given data structure, which is used as the sampled data.
   * 
   * @group Constructors
   * 
   * @param dbConnection
   * @param dataState
   * @param activity
   * @param cds data that represent the currently sampled state
   * @param tablename the name of the table that contains data
   * @param schema the schema name of the table that contains data
   */
  public CDSLDSDataSource (Connection dbConnection, DataState dataState , AbstractActivity activity,
                          ComplexDataStructure cds,
                          String tablename, String schema, boolean getStatistics, boolean formatIsTransactional) {
    // Passes null as the original structure; unlike the constructor at the end of the chain below,
    // no substitution happens here, so a null cds leaves createData throwing.
    this(dbConnection, dataState, activity, cds, null, tablename, schema, getStatistics, formatIsTransactional);
  }

  /**
   * Instantiates a new CDSLDSDataSource for the given sampled and original data structures. This constructor takes
   * table name and table schema information out of the cds argument.
   * 
   * @group Constructors
   * 
   * @param dbConnection
   * @param dataState
   * @param activity
   * @param cdsSampledData data that represent the currently sampled state
   * @param cdsOriginalData data that represent the original data state
   */
  public CDSLDSDataSource(Connection dbConnection, DataState dataState, AbstractActivity activity,
                          ComplexDataStructure cdsSampledData,
                          ComplexDataStructure cdsOriginalData
      ,boolean getStatistics, boolean formatIsTransactional) {
    // No table name or schema is given to the superclass; createData takes both from the sampled
    // structure's case table and case schema.
    super(dbConnection, dataState, null, null, getStatistics, formatIsTransactional);
    m_activity = activity;
    //Adjust case sampled data structure so it's not null.
    if (cdsSampledData == null)
      cdsSampledData = cdsOriginalData;
      
    // When only the original structure is supplied, the same object serves as sampled data, so
    // createData and getDataSource still have a structure to read.
    m_cdsSampledData = cdsSampledData;
    m_cdsOriginalData = cdsOriginalData;
    m_bOverRideEuristics = true;
  }

  /**
   * Instantiates a new CDSLDSDataSource for the given data structure, which is used as the sampled data. This
   * constructor takes table name and table schema information out of the cds argument.
   * 
   * @group Constructors
   * 
   * @param dbConnection
   * @param dataState
   * @param activity
   * @param cdsSampledData data that represent the currently sampled state
   */
  public CDSLDSDataSource(Connection dbConnection, DataState dataState, AbstractActivity activity,
                          ComplexDataStructure cdsSampledData
                          ,boolean getStatistics, boolean formatIsTransactional) {
    // With a null original the fallback above cannot help, so a null cdsSampledData here leaves
    // both fields null.
    this(dbConnection, dataState, activity, cdsSampledData, null, getStatistics, formatIsTransactional);
  }

  /**
   * Reads the sampled structure directly, so it relies on m_cdsSampledData being non-null.
   */
  public String getDataSource() { return m_cdsSampledData.getName(); }

  /**
   * Fills the table in a fixed order: case table columns first, then sub-table rows in column-map
   * order, and only then the extra model, which is populated from the finished table and is used
   * later by getNumericFrequency2D and getEqualWidthStats2D.
   */
  protected void createData() throws Exception {
    // A missing sampled structure is reported as a bare Exception with no message, before any
    // connection is opened.
    if (m_cdsSampledData == null)
      throw new Exception();

    Connection cn = null;
    String tableName;
    String tableSchema;

    try {
      // A fresh connection comes from the connection manager instead of the one given to the
      // constructor; it is closed in the finally block below.
      cn = DM4JConnectionManager.getDbConnection();
      // Surrounding double quotes are stripped so that the names can be re-quoted uniformly below
      // and handed unquoted to the inherited loaders.
      tableName = DM4JStringUtils.trimDoubleQuotes(m_cdsSampledData.getCaseTable());
      tableSchema = DM4JStringUtils.trimDoubleQuotes(m_cdsSampledData.getCaseSchema());

      // The case table is optional: with an empty name only sub-table rows are built. For schema S
      // and table T the location becomes "S"."T"; with no schema it is just "T".
      if (tableName != null && tableName.length() != 0) {
        String dataLocation = null;
        if (tableSchema == null || tableSchema.length() == 0)
          dataLocation = "\"" + tableName + "\"";
        else
          dataLocation = "\"" + tableSchema + "\".\"" + tableName + "\"";
        setDataLocation(dataLocation);
        // Case-table columns are loaded first; the case count from that table is only computed
        // when statistics were requested.
        formLDSFrom2DDBTable(cn, tableName, tableSchema);
        if ( m_getStatistics )
          countCasesFrom2DDBTable(cn, tableName, tableSchema);
      }

      //Retrieve, build the multiple metrics and single metric sub-tables
      TreeMap columnMap = m_cdsSampledData.getColumnMap();
      // A TreeMap iterates in sorted key order, so sub-table rows are appended in that order; null
      // entries are skipped.
      if ( columnMap != null && ! columnMap.isEmpty() ) {
        Set keys = columnMap.keySet();
        for ( Iterator iter = keys.iterator(); iter.hasNext(); ) {
          Object key = iter.next();
          TXColumn column = (TXColumn)columnMap.get(key);
          if ( column == null ) continue;

          // A single-metric column becomes exactly one row named by its unique name; its mining
          // type is then read back through getAttributeIndex to set the column's data type.
          if ( column.getIsSingleMetrics() ) {
            processSingleMetricTxData(cn, column.getTxTableName(), column.getTxSchemaName(),
                                      column.getNameColumn(), column.getValueColumn(),
                                      column.getUniqueName());
            // The value "numerical" maps to data type 0; every other mining type, including
            // "categorical" and "notApplicable", maps to 1.
            boolean isNumeric = ((String)getData(MINING_TYPE, getAttributeIndex(column.getUniqueName())
               )).equals("numerical");
            column.setDataType(isNumeric ? 0 : 1);
          }
          else {
            // A multi-metric column adds one row per distinct attribute name in its sub-table.
            // Each such column reassigns m_caseCount, so the last multi-metric column processed
            // decides the final case count.
            formLDSFromTransactionalDBTable(cn, column.getTxTableName(), column.getTxSchemaName() );
            countCasesFromTransactionalDBTable(cn, column.getDataLocation());
          }
        }
      }

      // Built only after all rows exist, because populating it reads this table; later statistics
      // code stores averages, minima and maxima into it.
      m_extraModel = new CDSExtraDataSource(m_cdsSampledData, getSamplingViewDefinition());
      m_extraModel.populateTable(this);
    }
    finally {
      // The progress bar is marked done even when loading fails part way.
      if ( m_progressBar != null )
        m_progressBar.setDoneStatus();
      // Failures while closing are swallowed so that they never replace an exception thrown by the
      // loading steps.
      try {
        if (cn != null && cn != null) {
          cn.close();
        }
      }
      catch (Exception eate) {
      }
    }
  }

  /**
   * Appends at most one row for the value column of a single-metric sub-table, named attName and
   * tagged with COMPLEX_ATTRIBUTE, then gathers numeric and categoric statistics for it when
   * requested. When the dictionary has no entry for the column, no row is added.
   */
  private void processSingleMetricTxData(Connection cn, String txTableName, String schema
                   , String nameCol, String valueCol, String attName) throws SQLException, Exception {
    // Joins the column dictionary to the columns of enabled primary-key constraints with Oracle
    // (+) outer joins, so CONSTRAINT_TYPE is 'P' when the value column belongs to an enabled
    // primary key and null otherwise. Owner, table and column are matched exactly, so their case
    // must match the dictionary.
    final String query = "SELECT c.COLUMN_NAME, c.DATA_TYPE, con.CONSTRAINT_TYPE "
         + "FROM all_tab_columns c, (SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE "
         + "FROM all_cons_columns cn, all_constraints cd "
         + "WHERE cn.OWNER = cd.OWNER AND cn.TABLE_NAME = cd.TABLE_NAME AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME "
         + "AND 'P' = cd.CONSTRAINT_TYPE AND 'ENABLED' = cd.STATUS) con "
         + "WHERE c.OWNER = ? AND c.TABLE_NAME = ? AND c.COLUMN_NAME = ? AND c.OWNER = con.OWNER(+) "
         + "AND c.TABLE_NAME = con.TABLE_NAME(+) AND c.COLUMN_NAME = con.COLUMN_NAME(+) ";
    CallableStatement cstmt = null;
    ResultSet rs = null;
    Vector numericColumnNames = new Vector();
    Vector textColumnNames = new Vector();
    Hashtable numericNameRows = new Hashtable();
    Hashtable textNameRows = new Hashtable();

    try {
      cstmt = cn.prepareCall(query);
      int index = 1;

      String sDataType = "", sDBDataType = "";
      boolean notApplicable = false;

      cstmt.setString(index++, schema);
      cstmt.setString(index++, txTableName);
      cstmt.setString(index++, valueCol);
      rs = cstmt.executeQuery();

      // The new row is appended after every row already present, including the case-table columns.
      int rowIndex = getRowCount();
      if (rs.next()) {
        // Despite its name, this holds the dictionary DATA_TYPE. NUMBER maps to numerical with
        // DM_NESTED_NUMERICALS, VARCHAR2 and CHAR to categorical with DM_NESTED_CATEGORICALS, and
        // FLOAT to numerical keeping FLOAT; anything else, such as DATE, becomes notApplicable.
        String sColumnName = rs.getString("DATA_TYPE");
        String constraintType = rs.getString("CONSTRAINT_TYPE");

        if (sColumnName.compareTo("NUMBER") == 0) {
          sDataType = "numerical";
          sDBDataType = "DM_NESTED_NUMERICALS";
        }
        else if (sColumnName.compareTo("VARCHAR2") == 0 ||
                 sColumnName.compareTo("CHAR") == 0) {
          sDataType = "categorical";
          sDBDataType = "DM_NESTED_CATEGORICALS";
        }
        else if (sColumnName.compareTo("FLOAT") == 0) {
          sDataType = "numerical";
          sDBDataType = sColumnName;
        }
        else {
          sDataType = "notApplicable";
          sDBDataType = sColumnName;
          notApplicable = true;
        }

        addRows(rowIndex, 1);

        // CONSTRAINT_TYPE is P only for a column of the enabled primary key.
        if ("P".equals(constraintType)) {
          setData(USAGE_TYPE, rowIndex, "caseId");
          setData(DEFAULT_USAGE_TYPE, rowIndex, "caseId");
        }
        else {
          setData(USAGE_TYPE, rowIndex, "active");
          setData(DEFAULT_USAGE_TYPE, rowIndex, "active");
        }

        // A notApplicable column gets a row but is excluded both now and by default.
        setData(INCLUDE, rowIndex,
                notApplicable ? Boolean.FALSE : Boolean.TRUE);
        setData(DEFAULT_INCLUDE, rowIndex,
                notApplicable ? Boolean.FALSE : Boolean.TRUE);
        setData(NAME, rowIndex, attName);
        // The name-to-row map lets later statistics code find this row by attribute name.
        m_NameRow.put(attName, new Integer(rowIndex));
        m_allAttributes.add(attName);
        setData(DATA_TYPE, rowIndex, sDBDataType);
        setData(MINING_TYPE, rowIndex, sDataType);
        setData(DEFAULT_MINING_TYPE, rowIndex, sDataType);
        setData(SPARSE, rowIndex, Boolean.FALSE);
        setData(DEFAULT_SPARSE, rowIndex, Boolean.FALSE);
        // This tag is what the overridden statistics methods test; only rows built here carry it,
        // so case-table and multi-metric rows take the superclass paths.
        setData(COMPLEX_ATTRIBUTE, rowIndex, attName);

        // The inherited helper sorts the attribute into the numeric or text lists, and the numeric
        // pass below uses whatever it placed in the numeric list.
        if ( m_getStatistics ) {
          addColumnNamesForStats(numericColumnNames, numericNameRows,
            textColumnNames, textNameRows, attName, sDBDataType, sDataType, rowIndex);
        }
      }

      // Numeric statistics run first, then the lists are cleared and refilled by the categoric
      // helper, so the categoric pass never sees names left over from the numeric one.
      if (getRowCount() > 0) {
        if ( m_getStatistics ) {
          if ( ! numericColumnNames.isEmpty() ) {
            // Only the first name is used; this method handles one attribute per call.
            addNumericStatsTXSingleMetrics(cn, (String)numericColumnNames.elementAt(0), numericNameRows,
                        valueCol, txTableName, schema);
          }
          numericColumnNames.clear();numericNameRows.clear();
          textColumnNames.clear();textNameRows.clear();

          // The types are read back from the table rather than taken from the locals, so the
          // categoric check sees whatever the row holds after the numeric pass.
          String dataType = (String) getData(MINING_TYPE, rowIndex);
          String dbDataType = (String) this.getData(DATA_TYPE, rowIndex);
          addCategoricColumnNamesForStats(textColumnNames, textNameRows, attName, dbDataType,
                                          dataType, rowIndex);
          if ( ! textColumnNames.isEmpty() ) {
            addCategoricStatsTXSingleMetrics(cn, (String)textColumnNames.elementAt(0),
              textNameRows, valueCol, txTableName, schema);
          }
          numericColumnNames.clear();numericNameRows.clear();
          textColumnNames.clear();textNameRows.clear();
        }
      }
    }
    finally {
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
    }
  }

  /**
   * Runs one aggregate query over the whole sub-table and copies the result into the row found in
   * nameRows. For value column VAL in S.T it produces SELECT Count(*) as TOTAL, count(distinct
   * VAL) as COUNT2, ... from ("S"."T"); the value column is inserted unquoted.
   */
  protected void addNumericStatsTXSingleMetrics(Connection cn, String columnNames,
                          Hashtable nameRows, String valueCol, String txTableName, String schema) {
    // MISSING is the percentage of nulls rounded to three places, since nvl2 yields 1 only for
    // nulls: 5 nulls in 200 rows gives 2.5. FLOAT_IND sums fractional parts, which are never
    // negative, so it is zero exactly when every non-null value is a whole number.
    final String query = "count(distinct {1}) as COUNT2, count(distinct {0}) as COUNT, "
      + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING, sum(({0}) - (floor({0}))) "
      + "as FLOAT_IND, min({0}) as MIN";

    StringBuffer sqlQuery = new StringBuffer();
    sqlQuery.append("SELECT Count(*) as TOTAL, ");
    sqlQuery.append(MessageFormat.format(query, new String[] {valueCol,valueCol}));

    sqlQuery.append(MessageFormat.format(" from ({0})",
                          new String[] {"\"" + schema + "\".\"" + txTableName + "\""}));

    Statement stmt = null;
    ResultSet rset = null;

    try {
      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery.toString());
      if (rset.next()) {
        Integer row;
        // A name with no entry in nameRows leaves every row unchanged; otherwise the inherited
        // adjustNumericStats writes the result columns into that row.
        if ( (row=(Integer) nameRows.get(columnNames)) != null) {
          adjustNumericStats(rset, row, null);
        }
      }
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    finally {
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception err1) {
        //ignore it.
      }
    }
  }

  /**
   * Computes the row count, the distinct count and the null percentage of the value column over
   * the whole sub-table, stores them in the row, and decides whether the attribute is unique and
   * whether it may be switched to inactive.
   */
  protected void addCategoricStatsTXSingleMetrics(Connection cn, String columnName,
                            Hashtable nameRows, String valueCol, String txTableName, String schema) {
    final String query = "count(distinct {0}) as COUNT, "
      + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING";

    StringBuffer sqlQuery = new StringBuffer();
    sqlQuery.append("SELECT Count(*) as TOTAL, ");
    sqlQuery.append(MessageFormat.format(query, new String[] {valueCol}));

    sqlQuery.append(MessageFormat.format(" from ({0})",
                          new String[] {"\"" + schema + "\".\"" + txTableName + "\""}));

    Statement stmt = null;
    ResultSet rset = null;

    try {
      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery.toString());
      Integer row;
      int cnt, caseCnt = 0;
      boolean dropCandidate = false;
      if (rset.next() && (row=(Integer) nameRows.get(columnName)) != null) {
        caseCnt = rset.getInt("TOTAL");
        setData(TOTAL_COUNT, row, new Integer(caseCnt));
        cnt = rset.getInt("COUNT");
        setData(COUNT, row, new Integer(cnt));
        Float percentFillCount = new Float(rset.getFloat("MISSING"));
        setData(NULLS, row, percentFillCount);
        // In transactional format the first test needs the row total to equal the sample size;
        // otherwise it needs every row to be distinct. A transactional table with a sample size of
        // 1000 and 1000 rows passes this test.
        dropCandidate = caseCnt==getSampleSize()&&m_FormatIsTransactional
                                                || caseCnt==cnt&&!m_FormatIsTransactional;
        // The candidate also needs all values distinct or the distinct-to-total ratio to reach
        // getUniquePercentage; in non-transactional format the first test already forces all
        // values distinct.
        dropCandidate = dropCandidate&&(cnt==caseCnt||cnt/caseCnt>=getUniquePercentage());
        Boolean uniqueVal = Boolean.FALSE;
        // UNIQUE becomes TRUE only when every row holds a distinct value and, in transactional
        // format, the row total also equals the sample size; in every other case it stays FALSE.
        if ( cnt == caseCnt && caseCnt == getSampleSize() && m_FormatIsTransactional ||
             cnt == caseCnt && !m_FormatIsTransactional )
          uniqueVal = new Boolean(cnt == caseCnt);
        setData(UNIQUE, row, uniqueVal);

        // A candidate is switched off only when m_adjustDataUsage is set and the data is not being
        // loaded with m_loadFromODM, and both the current and default include and usage values are
        // changed.
        if ( m_adjustDataUsage && dropCandidate && !m_loadFromODM ) {
          setData(INCLUDE, row, Boolean.FALSE);
          setData(DEFAULT_INCLUDE, row, Boolean.FALSE);
          setData(USAGE_TYPE, row, "inactive");
          setData(DEFAULT_USAGE_TYPE, row, "inactive");
        }
      }
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    finally {
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception err1) {
        //ignore it.
      }
    }
  }
  /**
   * Adds one numerical row for each distinct attribute name found in the transactional table and gathers their
   * statistics when statistics are requested.
   * 
   * @param cn valid connection to data base
   * @param tn name of the database table
   * @param schema schema of the database table
   */
  protected void formLDSFromTransactionalDBTable(Connection cn, 
          String tn, String schema) throws SQLException, DM4JException, Exception
  {

    // One data type, derived from the value column, is given to every attribute row of this
    // sub-table, while the mining type is always numerical; a missing value column throws a
    // DM4JException before any row is added.
    String sDataType = this.determineLDSTransactionalDataType(cn, tn, schema);
    String colName = m_cdsSampledData.getAttributeNameColumn();
    // The attribute-name column comes from the sampled structure, not from the TXColumn, and the
    // distinct names are sorted ascending, so rows are appended in that order.
    final String query =
      " SELECT DISTINCT \"" + colName + "\" as myDistincts FROM "
      + "\"" +schema + "\".\"" + tn + "\" ORDER BY myDistincts ASC";

    CallableStatement cstmt = null;
    ResultSet rs = null;
    
    Hashtable numericColumns = new Hashtable();
    
    try {
      cstmt = cn.prepareCall(query);
      
      rs = cstmt.executeQuery();
      // Rows are appended after all rows already in the table, so rowIndex starts at the current
      // row count.
      int rowIndex = getRowCount();
      while (rs.next()) {
        // The unquoted alias is stored by the database in upper case, hence the upper-case label
        // here.
        String attrName = rs.getString("MYDISTINCTS");        

        addRows(rowIndex, 1);

        super.setData(INCLUDE, rowIndex, Boolean.TRUE);
        super.setData(DEFAULT_INCLUDE, rowIndex, Boolean.TRUE);
        super.setData(NAME, rowIndex, attrName);
        m_NameRow.put(attrName, new Integer(rowIndex));
        super.setData(DATA_TYPE, rowIndex, sDataType);
        super.setData(MINING_TYPE, rowIndex, "numerical");
        
        super.setData(USAGE_TYPE, rowIndex, "active");
        super.setData(DEFAULT_USAGE_TYPE, rowIndex, "active");
        
        super.setData(DEFAULT_MINING_TYPE, rowIndex, "numerical");
        super.setData(SPARSE, rowIndex, Boolean.FALSE);
        super.setData(DEFAULT_SPARSE, rowIndex, Boolean.FALSE);
        if ( m_getStatistics ) {
          // Names are collected only when statistics are requested, so the map holds just this
          // sub-table's rows.
          numericColumns.put(attrName, new Integer(rowIndex));
        }
        rowIndex++;
      }
      if ( getRowCount() > 0 && m_getStatistics ) {
        // The statistics query reads the sampled structure's own data location, not the schema and
        // table passed to this method.
        addNumericStatsTX(cn, numericColumns, m_cdsSampledData.getDataLocation() );
        numericColumns.clear();
      }
    }
    finally {
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
    }
  }

  /**
   * Returns NUMBER for a NUMBER value column, CHAR for a character column of length 1 and VARCHAR2
   * for longer ones, so CHAR(10) yields VARCHAR2. Any other type yields an empty string and the
   * column is added to m_skippedAttributes.
   */
  protected String determineLDSTransactionalDataType(Connection cn, String txTableName,
                  String schema) throws SQLException, DM4JException, Exception {
    String query = "SELECT c.COLUMN_NAME, c.DATA_TYPE, c.DATA_SCALE,c.DATA_PRECISION, "
       + "c.DATA_LENGTH,con.CONSTRAINT_TYPE "
       + "FROM all_tab_columns c, (SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE "
       + "FROM all_cons_columns cn, all_constraints cd "
       + "WHERE cn.OWNER = cd.OWNER AND cn.TABLE_NAME = cd.TABLE_NAME AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME "
       + "AND 'P' = cd.CONSTRAINT_TYPE AND 'ENABLED' = cd.STATUS) con "
       + "WHERE c.OWNER = ? AND c.TABLE_NAME = ? AND c.OWNER = con.OWNER(+) "
       + "AND c.TABLE_NAME = con.TABLE_NAME(+) AND c.COLUMN_NAME = con.COLUMN_NAME(+) "
       + "AND c.COLUMN_NAME = ? ORDER BY column_name ASC";

    CallableStatement cstmt = null;
    ResultSet rs = null;
    boolean found = false;
    String dataType = null;
    String valueCol = m_cdsSampledData.getValueColumn();
    try
    {
      cstmt = cn.prepareCall(query);
      int index = 1;
      cstmt.setString(index++, schema);
      cstmt.setString(index++, txTableName);
      cstmt.setString(index++, valueCol);
      rs = cstmt.executeQuery();
      // The filters pin a single owner, table and column, so normally one row is read; when none
      // is found, the method throws after the statement is closed.
      while (rs.next())
      {
        found = true;
        String columnName = rs.getString("COLUMN_NAME");
        String columnDataType = rs.getString("DATA_TYPE");
        int columnLength = rs.getInt("DATA_LENGTH");
        if (columnDataType.compareTo("NUMBER") == 0)
        {
          dataType = columnDataType;
        }
        else if (columnDataType.compareTo("VARCHAR2") == 0 || 
                  columnDataType.compareTo("CHAR") == 0)
        {
          if ( columnLength == 1 )
            dataType = "CHAR";
          else  
            dataType = "VARCHAR2";
        }
        else 
        {
          dataType = "";
          //These column don't fit within the requirement of the component
          m_skippedAttributes.add(columnName);
        }
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
    }
    if (!found)
      throw new DM4JException(
                      "No column definition found in table for column name: " + valueCol);
    return dataType;
  }

  /**
   * Groups the sub-table by attribute name and writes per-name statistics into the rows mapped in
   * columnNames. Because nulls are filtered out, each group's TOTAL counts only present values,
   * MISSING comes out as 0, and a name whose values are all null returns no group at all.
   */
  protected void addNumericStatsTX(Connection cn, 
                         Hashtable columnNames, String tableName) {
    final String query =
      "SELECT {0} NAME, count ({1}) as TOTAL, count(distinct {1}) as COUNT, "
      +"round((sum(nvl2({1},0,1))/count ({1}))*100,3) as MISSING, sum(({1}) - "
      +"(floor({1}))) as FLOAT_IND, min({1}) as MIN from {2} WHERE {1} IS NOT NULL "
      +"group by {0}";

    Statement stmt = null;
    ResultSet rset = null;

    try {   
      String colName = m_cdsSampledData.getAttributeNameColumn();
      String valueCol = m_cdsSampledData.getValueColumn();
      // The name and value columns are quoted here, but tableName is inserted as given, so it must
      // already be a valid, quoted location.
      String sqlQuery = MessageFormat.format(query, new String[] {"\"" + colName + "\"",
         "\"" + valueCol + "\"", tableName });
      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery);
      while (rset.next()) {
        Integer row;
        // Result rows for names absent from the map are skipped.
        if ( (row=(Integer) columnNames.get(rset.getString("NAME"))) == null)
          continue;

        adjustNumericStats(rset, row, null);
      }
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    finally {
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception err1) {
        //ignore it.
      }
    }
  }

  /**
   * Counts the distinct cases contained in a transactional table.
   * 
   * @param cn used to query the table
   * @param tableName location of the transactional table
   */
  private void countCasesFromTransactionalDBTable(Connection cn, 
                              String tableName) throws SQLException, Exception {

    // Counts distinct case ids at the given location, with the case-id column inserted unquoted;
    // if no row comes back, m_caseCount keeps its previous value.
    CallableStatement cstmt = null;
    ResultSet rs = null;
    try {
      cstmt = cn.prepareCall("select COUNT(DISTINCT (" + m_cdsSampledData.getCaseIdColumn() + 
                "))" + " from " + tableName );
      rs = cstmt.executeQuery();
      if (rs.next()) {
        m_caseCount = rs.getInt(1);
      }
    }
    finally {
      if (rs != null)
        rs.close();
      if (cstmt != null)
        cstmt.close();
    }
  }

  /**
   * For a single-metric row, takes the topN most frequent non-null values, breaking ties by value
   * in descending order, and makes each one a categoric bin containing only itself. With counts
   * A:10, B:10, C:7, D:2 and topN 3 the bins are B, A, C.
   */
  protected void getTopNStats2D(Connection cn, int rowIndex, int topN) {
	  String attName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
	  if ( attName == null ) {
		  super.getTopNStats2D(cn, rowIndex, topN);
		  return;
	  }
  
	  String limit = String.valueOf(topN);
	  // The tag holds the unique name assigned in createData, which is the key used to find the
	  // column.
	  TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    
    Statement stmt = null;
    ResultSet rset = null;
    Vector categoricBins = new Vector();

    try {
      final String histogramQuery = "SELECT * FROM "
              + "(SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL "
              + "ORDER BY COUNT(*) DESC, {0} DESC) "
              + "WHERE rownum <= {2}";
      String sqlQuery = MessageFormat.format(histogramQuery,
               new String[] {"\"" + txCol.getValueColumn() +"\"", 
                              txCol.getDataLocation(), limit });
      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery);

      while (rset.next()) {
        Vector categoricBin = new Vector();
        String category = rset.getString(1);   
        categoricBin.add(category);
        categoricBins.add(new CategoricBin(category, categoricBin));   
      }
            
      // Bin bounds are replaced only after every value has been read; a failed query leaves the
      // previous bounds in place.
      setBinBounds(rowIndex, categoricBins);      
    }
    catch (Exception exc) {
      if ( DiscretizeDataSource.isDebug() )
        exc.printStackTrace();
    }
    finally {
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception err1) {
        //ignore it.
      }
    }
  }

  /**
   * Stores Oracle's STATS_MODE of the value column, which is its most frequent value, and the
   * count of non-null values as the row's total count.
   */
  protected void getStatsMode2D(Connection cn, String attName, int rowIndex) {
    if (attName == null)
      return;
    
	  // The sub-table branch is chosen by the row's tag, not by attName, which is only checked for
	  // null.
	  String columnName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
	  if ( columnName == null ) {
		  super.getStatsMode2D(cn, attName, rowIndex);
		  return;
	  }
	
    TXColumn txCol = m_cdsSampledData.getTXColumn(columnName);
    
    StringBuffer sqlQuery = new StringBuffer("SELECT  ");
    sqlQuery.append(MessageFormat.format("stats_mode({0}), count({0}) ",
                new String[] {"\"" + txCol.getValueColumn() +"\""}));
    sqlQuery.append(MessageFormat.format(" from ({0} t)",
                   new String[] {txCol.getDataLocation()}));

    Statement stmt = null;
    ResultSet rset = null;
    String mode = null;

    try {
      stmt = cn.createStatement();
      
      rset = stmt.executeQuery(sqlQuery.toString());
      if (rset.next()) {
        mode = rset.getString(1);
        int count = rset.getInt(2);         
        setStatsMode(rowIndex, mode);   
        setTotalCount(rowIndex, count);        
      }
    }
    catch (Exception e) {
      if (DiscretizeDataSource.isDebug())
        e.printStackTrace();
    }
    finally {
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Adds each value's frequency to the first existing bin whose value list contains it and puts
   * unmatched values into an extra last slot. With bins [A] and [B] and frequencies A:5, B:3, C:2
   * the result is [5, 3, 2]. Returns null when the query fails.
   */
  protected int[] getCategoricAttributeFrequency(Connection cn, int rowIndex, String attributeName) {
	  String attName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
	  if ( attName == null ) {
	    return super.getCategoricAttributeFrequency(cn, rowIndex, attributeName);
	  }
	
	  TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    
    // The two fragments are formatted separately and joined into one grouped query with the value
    // column and the data location filled in.
    final String[] histogram = new String[] {
        "select {0} DISPLAY_NAME, count(*) FREQUENCY ",
        "from {1} group by {0} order by FREQUENCY desc"};
      
    StringBuffer histogramQuery = new StringBuffer();
    for ( int i = 0; i < histogram.length; i++ ) {
      String sqlQuery = MessageFormat.format(histogram[i],   
          new String[] {"\"" + txCol.getValueColumn() +"\"", 
              txCol.getDataLocation()});
      histogramQuery.append(sqlQuery);
    }
    
    Hashtable bins = new Hashtable();        
    // The row must already have bin bounds, such as those from getTopNStats2D, because their size
    // is read before the try block.
    Vector<CategoricBin> binBounds = getBinBounds(rowIndex);      
    int nBins = binBounds.size();
    int[] binCount = new int[nBins + 1];
    PreparedStatement ps = null;
    try {      
      ps = cn.prepareStatement(histogramQuery.toString());
      ResultSet binInfo = ps.executeQuery();
      
      while (binInfo.next()) {
        String displayName = binInfo.getString("DISPLAY_NAME");
        // A null value is renamed to the localized null label, so it matches only a bin that lists
        // that label.
        if ( displayName == null )
          displayName = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
        
        int frequency = binInfo.getInt("FREQUENCY");        
        boolean binMatch = false;
        
        // Matching is exact and case-sensitive, and the first bin containing the value takes its
        // frequency.
        for ( int rowIdx = 0; rowIdx < nBins; rowIdx++ ) {
          CategoricBin binBound = binBounds.elementAt(rowIdx);
          
          for ( int valIdx = 0; valIdx < binBound.values.size();
                              valIdx++ ) {
            String binBoundType = (String)binBound.values.elementAt(valIdx);
                              
            if ( displayName.compareTo(binBoundType) == 0 )
              binMatch = true;
            
            if ( binMatch ) {
              binCount[rowIdx] += frequency;                   
              break;   
            }
          }
          if ( binMatch ) break;            
        }

        if ( !binMatch )
          binCount[nBins] += frequency;
      }

      {
        // The catch-all bin is keyed nBins, one past the last real bin, matching the extra slot in
        // binCount.
        String category = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
        Vector other = getOther(binBounds, rowIndex);
        bins.put(new Integer(nBins), new CategoricBin(category, other));
      }

      for ( int rowIdx = 0; rowIdx < nBins; rowIdx++ ) {
        CategoricBin binBound = binBounds.elementAt(rowIdx);      
        bins.put(new Integer(rowIdx), binBound);            
      }      
    } 
    catch (Exception exc) {
      if ( DiscretizeDataSource.isDebug() )
        exc.printStackTrace();
      // Clearing the bins makes the method return null and leaves display names and bin settings
      // untouched after a failure.
      bins.clear();
    }
    finally {
      try {        
        ps.close();   
      }
      catch (Exception exc) {
        // ignore exception
      }
    }

    if(bins.isEmpty())
      return null;

    setDisplayNames(rowIndex, bins);
    // The stored bin count excludes the catch-all slot, although the returned array includes it.
    setNumberOfBins(rowIndex, nBins);
    setBinType(rowIndex, getBinType(rowIndex), nBins);

    return binCount;
  }
  
  /**
   * Wraps a binned view of the value column between the two histogram fragments and reads one
   * frequency per bin; the row whose bin number is null supplies the null count instead. Counts
   * keep the order in which the query returns them.
   */
  protected int[] getNumericFrequency2D(Connection cn, String countColumn, int rowIndex) {
    String attName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
    if ( attName == null ) {
      return super.getNumericFrequency2D(cn, countColumn, rowIndex);
    }
    
    TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    
    Statement stmt = null;
    ResultSet rset = null;
    int[] counts = null;
    Vector bins = new Vector();
    int nBins = 0;
    int nullCount = 0;
    try {
      String header = MessageFormat.format(DiscretizeDataSource.HISTOGRAM_VALUES[0],
                                            new String[] {"\"" + txCol.getValueColumn() +"\""});
      StringBuffer sqlQuery = new StringBuffer(header);
      // The view kept by the extra model is preferred; otherwise one is built, which also stores
      // it on the row.
      StringBuffer sqlView = m_extraModel.getViewDefinition(rowIndex);
      
      if ( sqlView == null ) {
        sqlView = getSingleNumericAttributeViewDefinition(cn, rowIndex);
      }
      if ( sqlView == null ) return null;
      
      // Anything before the first upper-case SELECT is dropped, so only the query body is embedded
      // between the fragments.
      int idx = sqlView.toString().indexOf("SELECT");
      sqlView = new StringBuffer(sqlView.substring(idx));
      sqlQuery.append(sqlView);
      header = MessageFormat.format(DiscretizeDataSource.HISTOGRAM_VALUES[1],
          new String[] {"\"" + txCol.getValueColumn() +"\""});
      sqlQuery.append(header);

      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery.toString());
      while (rset.next()) {
        String binNumber = rset.getString("BIN_NUMBER");
        int frequency = rset.getInt("FREQUENCY");        
        
        if ( binNumber != null ) {
          nBins++;
          bins.add(new Integer(frequency));
        }
        else nullCount = frequency; 
      }      
		}
    catch (Exception exc) {
      if ( DiscretizeDataSource.isDebug() )
        exc.printStackTrace();
    }
    finally {
      try {        
        rset.close();   
        stmt.close();
      }
      catch (Exception exc) {
        // ignore exception
      }
    }

    // With no non-null bins the method returns null and leaves the row's bin settings unchanged.
    if(bins == null || bins.isEmpty())
      return null;

    setNumberOfBins(rowIndex, nBins);
    setNullCount(rowIndex, nullCount);
    setBinType(rowIndex, getBinType(rowIndex), nBins);
    
    counts = new int[bins.size()];
    for ( int rowIdx = 0; rowIdx < bins.size(); rowIdx++ ) {
      counts[rowIdx] = ((Integer)bins.elementAt(rowIdx)).intValue();
    }

    return counts;
  }
  
  /**
   * Handles only a single column whose name maps to a complex attribute; others go to the
   * superclass. For the value column it stores count, average, maximum, minimum and variance, with
   * the standard deviation as its square root, so a variance of 4 gives 2.
   */
  protected void getEqualWidthStats2D(Connection cn, Vector columnNames, 
  		                      Hashtable rowIndexes, int binCount) {
    if ( columnNames.size() != 1 ) {
      super.getEqualWidthStats2D(cn, columnNames, rowIndexes, binCount);
      return;
    }
  	
  	String name = (String)columnNames.elementAt(0);
  	String attName = getComplexAttributeInfo(name);
  	if ( attName == null ) {
  		super.getEqualWidthStats2D(cn, columnNames, rowIndexes, binCount);
  		return;
  	}
  	
    TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    
    final String statistics = "count({0}) as N, avg({0}) as Average, "
      + "MAX({0}) Max , MIN({0}) Min, VARIANCE({0}) as Variance";

    StringBuffer sqlQuery = new StringBuffer("SELECT /*+ parallel (t) */");
    sqlQuery.append(MessageFormat.format(statistics,   
        new String[] {txCol.getValueColumn()}));
    sqlQuery.append(MessageFormat.format(" from ({0} t)",
        new String[] {txCol.getDataLocation()}));
    
    
    Statement stmt = null;
    ResultSet rset = null;

    try {
      stmt = cn.createStatement();
      rset = stmt.executeQuery(sqlQuery.toString());
      
      if (rset.next()) {
        //row is internal ldsrow.
        Integer row = (Integer) rowIndexes.get(name);
        if (row != null) {
          int count = rset.getInt("N");
          setTotalCount(row, count);
          double dummy = rset.getDouble("Average");
          // Average, maximum and minimum go into the extra model, so createData must have created
          // it before this runs.
          m_extraModel.setAverage(row, dummy);
          dummy = rset.getDouble("Max");
          m_extraModel.setMax(row, dummy);
          dummy = rset.getDouble("Min");
          m_extraModel.setMin(row, dummy);
					dummy = rset.getDouble("Variance");
					setVariance(row, dummy);
					dummy = Math.sqrt(dummy);
					setStdev(row, dummy);
        }
      }
    }
    catch (Exception exc) {
      if ( DiscretizeDataSource.isDebug() )
        exc.printStackTrace();
    }
    finally {
      try {        
        rset.close();   
        stmt.close();
      }
      catch (Exception exc) {
        // ignore exception
      }
    }
  }

  /**
   * Runs the equal-width statistics first, then splits each column's non-null values into binCount
   * quantile tiles with NTILE and turns the tile minima into bin bounds. Plain columns read the
   * sampling view, while complex ones read their sub-table's value column.
   */
  protected void quantileBinning2D(Connection cn, Vector columnName,
                               Hashtable rowIndexes, int binCount) {
    getEqualWidthStats2D(cn, columnName, rowIndexes, binCount);

    final String statistics = "SELECT MIN(val), MAX(val) FROM " +
        "(SELECT {0} val,NTILE(TO_CHAR(ABS({1}))) OVER(ORDER BY {0} ASC) qtile FROM {2} " +
        "WHERE {0} IS NOT NULL) GROUP BY qtile ORDER BY qtile ASC";
    
    for ( int i = 0; i < columnName.size(); i++) {
      String colName = (String)columnName.elementAt(i);
      Integer rowIndex = (Integer)rowIndexes.get(colName);
      if ( rowIndex != null ) {
        Vector min = new Vector();
        Vector max = new Vector();
        PreparedStatement ps = null;
        ResultSet binInfo = null;
        String query = null;
        
        try {   
          String simpleColumn = getComplexAttributeInfo(colName);
          if ( simpleColumn == null ) {          
            query = MessageFormat.format(statistics,
                new Object[] {"\"" + colName +"\"", 
                              new Integer(binCount), 
                              getSamplingViewDefinition()});
          }
          else { 
            TXColumn txCol = m_cdsSampledData.getTXColumn(simpleColumn);
            query = MessageFormat.format(statistics,
                new Object[] {"\"" + txCol.getValueColumn() +"\"", 
                              new Integer(binCount), 
                              txCol.getDataLocation()});
          }
          int index = 0;
          ps = cn.prepareStatement(query);
          binInfo = ps.executeQuery();
          while(binInfo.next()) {
            double dummy = binInfo.getDouble(1);
            min.add(new Double(dummy));
            dummy = binInfo.getDouble(2);
            max.add(new Double(dummy));
            index++;
          }

          Vector qtileDef = new Vector();
          // With no tiles, no bounds are set.
          if ( index != 0 ) {
            // The last tile's maximum is appended as a final minimum so that the top of the range
            // becomes a boundary. For values 1 to 8 in 4 tiles, the minima [1, 3, 5, 7] become [1,
            // 3, 5, 7, 8].
            min.add(max.elementAt(max.size()-1));
            Double[] qtileMin = (Double[])min.toArray(new Double[min.size()]);
            Double[] qtileMax = (Double[])max.toArray(new Double[max.size()]);
            // If the first minimum equals the last maximum, every value is the same and the row
            // keeps its previous bounds.
            if ( qtileMin[0].doubleValue() != qtileMax[index - 1].doubleValue() ) {
              int qtileCount = 0;
              // A minimum equal to the next one is skipped, so duplicated boundaries collapse.
              // With [1, 3, 5, 7, 8] nothing is skipped and five definitions numbered 0 to 4 are
              // made.
              for ( int rowIdx = 0; rowIdx <= index; rowIdx++ ) {
                //Skip quantiles that share their minimum with the next one
                if ( rowIdx <= index -1 && 
                     qtileMin[rowIdx].doubleValue() == 
                       qtileMin[rowIdx+1].doubleValue() )
                  continue;
                DiscretizeDataSource.QuantileDefinition def = 
                  new DiscretizeDataSource.QuantileDefinition(qtileCount, qtileMin[rowIdx].doubleValue());
                qtileDef.add(def);
                qtileCount++;            
              }

              Vector binBounds = new Vector();
              
              DiscretizeDataSource.QuantileDefinition nextPreviousDefinition = null;            
              for ( int binIndex = 0; binIndex < qtileDef.size(); binIndex++ ) {
                DiscretizeDataSource.QuantileDefinition definition = (DiscretizeDataSource.QuantileDefinition)qtileDef.elementAt(binIndex);
                // The first bin starts at Double.MIN_VALUE, and each later bin runs from the
                // previous minimum to its own. The example gives [MIN_VALUE, 1], [1, 3], [3, 5],
                // [5, 7] and [7, 8].
                String dummy = String.valueOf(Double.MIN_VALUE);
                double lBound = binIndex == 0?Double.parseDouble(dummy):nextPreviousDefinition.getMinNumber();
                Bin bound = new Bin(definition.getBinNumber(), lBound, 
                    definition.getMinNumber());
                
                binBounds.add(bound);
                nextPreviousDefinition = definition;
              }
              
              setBinBounds(rowIndex, binBounds);
            }
          }
        }
        catch (Exception exc) {
          if ( DiscretizeDataSource.isDebug() )
            exc.printStackTrace();
        }
        finally {
          try {
            if ( binInfo != null ) binInfo.close();
            if ( ps != null ) ps.close();   
          }
          catch (Exception exc) {
            // ignore exception
          }
        }        
      }
    }  
  }
   
  /**
   * Builds the binned view of one single-metric row over its sub-table and stores it on the row;
   * when building fails, null is stored and returned.
   */
  public StringBuffer getSingleNumericAttributeViewDefinition(Connection cn,
                                                              int rowIndex){
    String attName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
    if ( attName == null ) {
      return super.getSingleNumericAttributeViewDefinition(cn, rowIndex);
    }
    TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    StringBuffer view = null;
    try {
      Vector l_numericalAttributeName = new Vector();
      l_numericalAttributeName.add(getAttributeName(rowIndex));
      view = createNumericOpenEndedViewDefinition(cn,
              l_numericalAttributeName,
              new int[]{rowIndex}, txCol.getDataLocation());
      setViewDefinition(rowIndex, view);
    }
    catch (Exception exc) {
      if ( DiscretizeDataSource.isDebug() )
        exc.printStackTrace();
      setViewDefinition(rowIndex, null);
    }
    return view;
  }

  /**
   * For one complex column, selects a single expression FROM tblName: the bare value column when
   * it has no bounds, a 1/null presence flag when it has one bound, and otherwise a CASE that maps
   * the value to a bin number using quantile or equal-width rules.
   */
  protected StringBuffer createNumericOpenEndedViewDefinition(Connection cn,
                  Vector columnName, int[] rowIndexes, String tblName)
  {
    int nameLength = columnName.size();
  	if ( nameLength != 1 ) {
  		return super.createNumericOpenEndedViewDefinition(cn, columnName, 
  			                                    rowIndexes,tblName);
  	}
  	
  	String name = (String)columnName.elementAt(0);
  	String attName = getComplexAttributeInfo(name);
  	if ( attName == null ) {
  		return super.createNumericOpenEndedViewDefinition(cn, columnName, 
      	                                            rowIndexes,tblName);
  	}
  	
    TXColumn txCol = m_cdsSampledData.getTXColumn(attName);

    StringBuffer viewDef = new StringBuffer("SELECT \n");
    DiscretizeDataSource.BinBoundMap adjustedBounds = new DiscretizeDataSource.BinBoundMap(nameLength);
    
    Hashtable binningTypes = new Hashtable();
    
    for ( int i = 0; i < rowIndexes.length; i++ ) {
      String attributeName = getAttributeName(rowIndexes[i]); 
      BinningType type = BinningType.getInstance(getBinType(rowIndexes[i]));
      binningTypes.put(attributeName, type);
      Vector bounds = getBinBounds(rowIndexes[i]);      
      // Rows without bounds contribute nothing, which leads to the bare value-column branch below.
      if ( bounds == null || bounds.size() == 0 ) continue;
      
      Bin[] binBounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
      
      for ( int j = 0; j < binBounds.length; j++ ) {
        int binNumber = binBounds[j].getBinNumber();
        double lowerBound = binBounds[j].getLowerBound();
        double upperBound = binBounds[j].getUpperBound();
        
        adjustedBounds.addBinBound("\"" + attributeName + "\"", 
                                   new DiscretizeDataSource.BinBound(binNumber, lowerBound, upperBound));
      }
    }

    String quotedName = "\"" + name + "\"";
    BinningType type = (BinningType)binningTypes.get(name);
    if ( adjustedBounds.isEmpty(quotedName) ) {
      viewDef.append(txCol.getValueColumn());
    }
    else if ( adjustedBounds.size(quotedName) == 1 ) {
      // a single bin only flags the rows whose value is present
      viewDef.append("( CASE ");
      viewDef.append("WHEN ");
      viewDef.append(txCol.getValueColumn());
      viewDef.append(" is not null then 1 end) ");
      viewDef.append(quotedName);
    }
    else if ( type.equal(BinningType.QTILE) ) {
      prepareQtileDefinitionTXSingleM(viewDef, adjustedBounds, quotedName,
                                      "\"" + txCol.getValueColumn() + "\"");
    }
    else {
      prepareEqWidthDefinitionTXSingleM(viewDef, adjustedBounds, quotedName,
                                        "\"" + txCol.getValueColumn() + "\"");
    }
    
    viewDef.append("\n");      
                
    adjustedBounds.clear();
    
    viewDef.append(" FROM ").append(tblName);
 
    return viewDef;
  }

  /**
   * Starts at the second bound, so the open-ended first bin never gets its own branch. Bounds
   * [MIN,1], [1,3], [3,5], [5,7], [7,8] produce <3 → 1, <=5 → 2, <=7 → 3 and >7 → 4. CASE takes
   * the first match, so a value of 3 becomes bin 2; there is no ELSE, so unmatched values stay
   * null.
   */
  protected void prepareQtileDefinitionTXSingleM(StringBuffer viewDef,
                                           DiscretizeDataSource.BinBoundMap adjustedBounds,
                                           String name, String colName) {
    viewDef.append("( CASE ");
    Vector binBounds=adjustedBounds.getBinBounds(name);
    for (int i = 1; i < binBounds.size(); i++) {
      viewDef.append("WHEN ");
      DiscretizeDataSource.BinBound binBound = 
          (DiscretizeDataSource.BinBound)binBounds.elementAt(i);
      
      if ( i == 1 ) {
        viewDef.append(colName).append(" < ").append(DM4JNumericFormat.
            SQLFormat(binBound.m_upperBound)).append(" THEN ");

        viewDef.append(String.valueOf(i));
      }
      else if ( i == binBounds.size()-1 ) {
        viewDef.append(colName).append(" > ").append(DM4JNumericFormat.
            SQLFormat(binBound.m_lowerBound)).append(" THEN ");

        viewDef.append(i);
      }
      else {
        viewDef.append(colName).append(" <= ").append(DM4JNumericFormat.
            SQLFormat(binBound.m_upperBound)).append(" THEN ");

        viewDef.append(i);
      }
      viewDef.append("\n");
    }
    viewDef.append(" end) ");
    viewDef.append(colName);
  }

  /**
   * Numbers bins from 1. Bounds [0,10], [10,20], [20,30] produce <10 → 1, >=10 AND <20 → 2 and
   * >=20 → 3, with ELSE null. The caller sends one-bound lists to the presence flag, so at least
   * two bounds reach this method.
   */
  protected void prepareEqWidthDefinitionTXSingleM(StringBuffer viewDef, 
                                DiscretizeDataSource.BinBoundMap adjustedBounds, String name, String colName) {
      viewDef.append("( CASE ");
      Vector binBounds=adjustedBounds.getBinBounds(name);
      for (int i = 0; i < binBounds.size(); i++) {
        viewDef.append("WHEN ");
        DiscretizeDataSource.BinBound binBound = 
            (DiscretizeDataSource.BinBound)binBounds.elementAt(i);
        
        if ( i == 0 ) {
          viewDef.append(colName).append(" < ").append(DM4JNumericFormat.
              SQLFormat(binBound.m_upperBound)).append(" THEN ");

          viewDef.append(String.valueOf(i+1));
        }
        else if ( i == binBounds.size()-1 ) {
          viewDef.append(colName).append(" >= ").append(DM4JNumericFormat.
              SQLFormat(binBound.m_lowerBound)).append(" THEN ");

          viewDef.append(i+1);
        }
        else {
          DiscretizeDataSource.BinBound binBoundl = 
              (DiscretizeDataSource.BinBound)binBounds.elementAt(i - 1);
 
          viewDef.append(colName).append(" >= ").append(DM4JNumericFormat.
              SQLFormat(binBoundl.m_upperBound)).append(" AND ");

          viewDef.append(colName).append(" < ").append(DM4JNumericFormat.
              SQLFormat(binBound.m_upperBound)).append(" THEN ");

          viewDef.append(i+1);
        }
        viewDef.append("\n");
      }
      viewDef.append(
          ("else null end) "));
      viewDef.append(colName);
  }

  /**
   * Computes skew and kurtosis for a single-metric row from the sub-table. The caller must fill
   * stats with the average, because it is never refreshed here; total count and deviation are
   * refilled from the sampling view only when the row lacks them.
   */
  public void getEqualWidth2ndorderStats(Connection cn, int rowIndex,
                                         double[] stats, String columnName) {
		String attName = (String)getData(COMPLEX_ATTRIBUTE, rowIndex);
		if ( attName == null ) {
		  super.getEqualWidth2ndorderStats(cn, rowIndex, stats, columnName);
			return;
		}

		TXColumn txCol = m_cdsSampledData.getTXColumn(attName);
    Integer iCount = getTotalCount(rowIndex);
    Double stdev = this.getSigma(rowIndex);
    if ( iCount == null || stdev == null ) {
      // Query the server for effective information.
      StringBuffer colName = new StringBuffer();
      colName.append("\"");
      colName.append(columnName);
      colName.append("\"");
      // The fallback query uses columnName against the sampling view rather than the sub-table's
      // value column.
      double[] stdevCount = getEqualWidthStdevCount(cn, colName.toString(), 
          getSamplingViewDefinition());
      stats[ExtraDataSource.STAT_TOTAL] = stdevCount[ExtraDataSource.STAT_TOTAL];
      stats[ExtraDataSource.STAT_STDEV] = stdevCount[ExtraDataSource.STAT_STDEV];
      stats[ExtraDataSource.STAT_VARIANCE] = stdevCount[ExtraDataSource.STAT_VARIANCE];
      setTotalCount(rowIndex, (int)stats[ExtraDataSource.STAT_TOTAL]);
      setStdev(rowIndex, stats[ExtraDataSource.STAT_STDEV]);
      setVariance(rowIndex, stats[ExtraDataSource.STAT_VARIANCE]);
    }

		Statement stmt = null;
		ResultSet rset = null;

		String columnNameID = "\"" + txCol.getValueColumn() +"\"";
		
		Object[] parms = new Object[] {String.valueOf(stats[ExtraDataSource.STAT_AVERAGE]),
		                               columnNameID, 
		                               String.valueOf((int)stats[ExtraDataSource.STAT_TOTAL]), 
		                               String.valueOf(stats[ExtraDataSource.STAT_STDEV]),                        
		                               txCol.getDataLocation() };
		StringBuffer histogramQuery = new StringBuffer();
		for ( int i = 0; i < DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER.length; i++ ) {
		  String sqlQuery = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER[i], parms);
		  histogramQuery.append(sqlQuery);
		}
		
		// With a zero deviation no query is run, and skew and kurtosis are both set to 0.
		if(stats[ExtraDataSource.STAT_STDEV]!=0){
			try {
				stmt = cn.createStatement();
				rset = stmt.executeQuery(histogramQuery.toString());
				if (rset.next()) {            
	
					double skew = rset.getDouble("Skew");
					double kurtosis = rset.getDouble("Kurtosis");
					this.setKurtosis(rowIndex,new Double(kurtosis));
					this.setSkew(rowIndex,new Double(skew));
				}
			}
			catch (Exception exc) {
				if ( DiscretizeDataSource.isDebug() )
					exc.printStackTrace();
			}
			finally {
				try {        
					rset.close();   
					stmt.close();
				}
				catch (Exception exc) {
					// ignore exception
				}
			}
		}else{
			this.setKurtosis(rowIndex, new Double(0));
			this.setSkew(rowIndex, new Double(0));
		}
  }

  /**
   * Adds a name only when its database type is one of the four listed and its mining type is
   * categorical; DM_NESTED_NUMERICALS marked categorical is added, while NUMBER never is.
   */
  protected void addCategoricColumnNamesForStats(Vector columnNames, Hashtable nameRows,
      String name, String dbDataType, String dataType, int counter) {
    if ((dbDataType.equals("CHAR") ||
         dbDataType.equals("VARCHAR2") ||
         dbDataType.equals("DM_NESTED_CATEGORICALS") ||
         dbDataType.equals("DM_NESTED_NUMERICALS"))  &&
         dataType.equals("categorical")) {
      columnNames.add(name);
      nameRows.put(name, new Integer(counter));
    }
  }
}
