/*
 * Keeps per-attribute discretization settings and statistics in a sortable two-dimensional table
 * model, with one row per attribute and one column per COLUMN_NAMES index. populateTable copies
 * attribute names from a DiscretizationLDSDataSource, records each name's row in m_NameRow and
 * keeps that source in m_parent. After that, the typed getters and setters read and write single
 * cells. The transactional constructor creates two bin boundary tables in the user's schema and
 * builds a SQL view that maps sampled rows onto bin ids through them; finishCleanUp or
 * abortCleanUp later drops those tables and clears every row. getDistinctValues opens its own
 * connection and picks the transactional or two-dimensional query from m_isTransactional.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.DM4JTransformation;

class ExtraDataSource extends SortableTwoDModel {
  /**
   * Prefixes for the generated numeric and categorical bin boundary table names, used both for the
   * unique database names and for the random fallback names in the transactional constructor.
   */
  private static String    NUMERIC_BIN_TABLE_PREFIX = "DM4J$N";
  private static String    CATEGORIC_BIN_TABLE_PREFIX = "DM4J$C";

  /**
   * Indexes are handed out in declaration order from nextColumnIndex, so NAME is 0 and
   * COMPLEX_ATTRIBUTE is 16, and LAST ends at 17, the column count; this holds because the counter
   * is set to zero before COLUMN_COUNT reads LAST.
   */
  public interface COLUMN_NAMES {
    int NAME = nextColumnIndex++;
    int BINNUMBER = nextColumnIndex++;
    int BINBOUNDS = nextColumnIndex++;
    int AVG = nextColumnIndex++;
    int MAX = nextColumnIndex++;
    int MIN = nextColumnIndex++;
    int TOTAL = nextColumnIndex++;
    int VAR = nextColumnIndex++;
    int STDDEV = nextColumnIndex++;
    int SKEW = nextColumnIndex++;
    int KURT = nextColumnIndex++;
    int VIEW_DEFN = nextColumnIndex++;
    int BINTYPE = nextColumnIndex++;
    int NULLCOUNT = nextColumnIndex++;
    int STATS_MODE = nextColumnIndex++;
    int DISPLAY_NAMES = nextColumnIndex++;
    int COMPLEX_ATTRIBUTE = nextColumnIndex++;
    int LAST = nextColumnIndex;
  }

  private static int       nextColumnIndex = 0;
  protected static int     COLUMN_COUNT = COLUMN_NAMES.LAST;
  /**
   * Header label for each column, indexed by the COLUMN_NAMES values and filled in the static
   * block below.
   */
  protected static String  items[] = new String[COLUMN_COUNT];

  /**
   * True only from the connection constructor; it routes getDistinctValues to the transactional
   * query and makes clearViewDefiniton also delete rows from the numeric boundary table.
   */
  protected boolean        m_isTransactional = false;
  /**
   * Column names in the transactional source: attribute and value are double-quoted wherever they
   * enter SQL, while the sequence id mapping is inserted as written.
   */
  protected String         m_attributeMapping;
  protected String         m_valueMapping;

  protected String         m_seqIdMapping;


  //for 2 dimensional data
  protected  boolean        m_bSingleMetric = false;
  /**
   * Maps an attribute name to its value column; getColumnName consults it only when
   * m_bSingleMetric is set.
   */
  protected  Hashtable      m_AttributeNameValueMap = null;

  /**
   * Null for the two-dimensional constructors, and also when the transactional constructor failed
   * before building the view.
   */
  StringBuffer getSampledTXViewDefinition() {
    return m_txSampledViewDefinition;
  }
  
  String getNumericBinBoundatyTableName()
  {
    return m_numericalDiscretizationTableName ;
  }
  String getUserSchemaName()
  {
    return m_userSchemaName ;
  }
  String getCategoricBinBoundatyTableName()
  {
    return m_categoricalDiscretizationTableName ;
  }
  boolean isTX() {
    return m_isTransactional;
  }
  
        

  /**
   * The steps run in a fixed order: the names are chosen first, then the tables are created, and
   * the view is built last because its SQL embeds the schema and both table names. If any step
   * throws, the catch only replaces the two names, so the view definition stays null and the
   * tables behind the new names are not created here.
   */
  ExtraDataSource(Connection con, String userSchemaName,  String sampledTXData, String attributeMapping, String valueMapping, String idMapping) {
    this(COLUMN_COUNT, 1);
    m_sampledTXData = sampledTXData;
    m_isTransactional = true;
    m_attributeMapping = attributeMapping;
    m_valueMapping = valueMapping;
    m_seqIdMapping = idMapping;
    m_userSchemaName = userSchemaName;
    try {
      m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX,con,"");
      m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName (CATEGORIC_BIN_TABLE_PREFIX,con,"") ;
      DM4JTransformation.createPhysicalTables (con,m_numericalDiscretizationTableName,m_categoricalDiscretizationTableName,m_userSchemaName) ;
      m_txSampledViewDefinition = createTXViewDefinition(m_sampledTXData);
    } catch (Exception e) {
      // Both fallback names share one random suffix, such as a value of 0.42 giving DM4J$N0.42 and
      // DM4J$C0.42.
      String uid = String.valueOf(Math.random());
      m_numericalDiscretizationTableName = new StringBuffer().append(NUMERIC_BIN_TABLE_PREFIX).append(uid).toString();
      m_categoricalDiscretizationTableName  = new StringBuffer().append(CATEGORIC_BIN_TABLE_PREFIX).append(uid).toString();
    }
  }

  private String         m_sampledTXData;
  private StringBuffer   m_txSampledViewDefinition;
  protected String  m_numericalDiscretizationTableName = null ;
  protected String  m_categoricalDiscretizationTableName = null ;
  private   String  m_userSchemaName = null ;
  
  /**
   * Attribute name to Integer row index, written by populateTable, read by getAttributeRow and
   * emptied by both cleanup methods.
   */
  protected Hashtable    m_NameRow = new Hashtable();

  protected ExtraDataSource(String sampledData) {
    this(COLUMN_COUNT, 1);
    m_sampled2DData = sampledData;
    m_isTransactional = false;
    m_bSingleMetric = false;
  }

  /**
   * With singleMetric true, distinct-value queries read the column that attributes maps the
   * attribute name to, not a column named after the attribute.
   */
  protected ExtraDataSource(String sampledData, Hashtable attributes, boolean singleMetric) {
    this(COLUMN_COUNT, 1);
    m_sampled2DData = sampledData;
    m_isTransactional = false;
    m_bSingleMetric = singleMetric;
    m_AttributeNameValueMap = attributes;
  }

  protected ExtraDataSource(int cols, int rows) {
    super(cols, rows);
  }

  private String         m_sampled2DData;

  /**
   * Slot indexes into the array from getStats, running 0 for total through 7 for kurtosis, so
   * NUMBER_STATS is 8.
   */
  static int             STAT_TOTAL    = 0;
  static int             STAT_AVERAGE  = STAT_TOTAL + 1;
  static int             STAT_MAX      = STAT_AVERAGE + 1;
  static int             STAT_MIN      = STAT_MAX + 1;
  static int             STAT_VARIANCE = STAT_MIN + 1;
  static int             STAT_STDEV    = STAT_VARIANCE + 1;
  static int             STAT_SKEW     = STAT_STDEV + 1;
  static int             STAT_KURT     = STAT_SKEW + 1;
  static int             NUMBER_STATS  = STAT_KURT + 1;

  /**
   * Set by populateTable; until then getDistinctValues returns an empty Vector.
   */
  protected  DiscretizationLDSDataSource m_parent;

  static {
    items[COLUMN_NAMES.NAME] = "Bins Number";
    items[COLUMN_NAMES.BINNUMBER] = "Bins Number";
    items[COLUMN_NAMES.BINBOUNDS] = "Bin Boundaries";
    items[COLUMN_NAMES.AVG] = "Average";
    items[COLUMN_NAMES.MAX] = "Max";
    items[COLUMN_NAMES.MIN] = "Min";
    items[COLUMN_NAMES.TOTAL] = "Total Count";
    items[COLUMN_NAMES.VAR] = "Variance";
    items[COLUMN_NAMES.STDDEV] = "Sigma";
    items[COLUMN_NAMES.SKEW] = "Skew";
    items[COLUMN_NAMES.KURT] = "Kurtosis";
    items[COLUMN_NAMES.VIEW_DEFN] = "View Definition";
    items[COLUMN_NAMES.BINTYPE] = "Binning Type";
    items[COLUMN_NAMES.NULLCOUNT] = "Null Count";
    items[COLUMN_NAMES.STATS_MODE] = "Stats Mode";
    items[COLUMN_NAMES.DISPLAY_NAMES] = "Display Names";
    items[COLUMN_NAMES.COMPLEX_ATTRIBUTE] = "Complex Attribute";
  } 

  /**
   * Row i of this model receives the name from row i of sort. An exception ends the loop, keeping
   * the rows already added, and is printed only in debug mode.
   */
  void populateTable(DiscretizationLDSDataSource sort) {
    try {
      m_parent = sort;
      for (int i = 0; i < sort.getRowCount(); i++) {
        Integer I = new Integer(i);

        String attName = sort.getAttributeName(i);
        addRows(i, 1);
        setData(COLUMN_NAMES.NAME, i, attName);
        m_NameRow.put(attName, I);
      }
    } catch (Exception ex) {
      if (DiscretizeDataSource.isDebug()) {
        ex.printStackTrace();
      }
    }
  }

 
  
  /**
   * Returns false when the cell is empty, when BinningType.getInstance yields null for the stored
   * string, or when the type equals NONE.
   */
  boolean isAttributeBinned(int row) {
    String binType =  getBinType(row);
    if (binType == null)
      return false;
    BinningType type = BinningType.getInstance(binType);
    if (type == null)
      return false;
    if (type.equal(BinningType.NONE))
      return false;
    return true;
  }

 
  
  String getBinType(int row) {
    return (String) getData(COLUMN_NAMES.BINTYPE, row);
  }
  
  /**
   * The NONE name is stored unchanged; any other type gets a colon and the top-N count appended,
   * so type T with 10 bins is stored as T:10.
   */
  void setBinType(int row , String binType,int topNbins)
  {
    if (0== binType.compareTo(BinningType.NONE.getName()))
    {
      setData(COLUMN_NAMES.BINTYPE,row ,binType);
    }
    else
    {
      setData(COLUMN_NAMES.BINTYPE,row , new StringBuffer().append(binType).append (":").append(String.valueOf(topNbins)).toString());
    }
  }

  Integer getNumberOfBins(int row) {
    return ((Integer) getData(COLUMN_NAMES.BINNUMBER, row));
  }
  void setNumberOfBins(int row , int bins)
  {
     setData(COLUMN_NAMES.BINNUMBER, row,  new Integer(bins));
   }

  void markAttributeBinned( int row,BinningType type,int topNbins) {
    // A null type is recorded as NONE.
    String binType = type!=null ?type.getName(): BinningType.NONE.getName();
    setData(COLUMN_NAMES.BINTYPE, row, binType);
  }

  void setBinBounds(int row, Vector v) {
    setData(COLUMN_NAMES.BINBOUNDS, row, v);
  }

  Vector getBinBounds(int row) {
    return (Vector) getData(COLUMN_NAMES.BINBOUNDS, row);
  }

  void setTotalCount(int i, int n) {
    setData(COLUMN_NAMES.TOTAL, i, new Integer(n));
  }

  Integer getTotalCount(int i) {
    return (Integer) getData(COLUMN_NAMES.TOTAL, i);
  }

  void setAverage(int row, double d) {
    setData(COLUMN_NAMES.AVG, row, new Double(d));
  }

  void setMax(int row, double d) {
    setData(COLUMN_NAMES.MAX, row, new Double(d));
  }

  void setMin(int row, double d) {
    setData(COLUMN_NAMES.MIN, row, new Double(d));
  }

  void setVariance(int row, double d) {
    setData(COLUMN_NAMES.VAR, row, new Double(d));
  }

  void setStdev(int row, double d) {
    setData(COLUMN_NAMES.STDDEV, row, new Double(d));
  }

  Double getSigma(int row) {
    return (Double) getData(COLUMN_NAMES.STDDEV, row);
  }

  Double getSkew(int row) {
    return (Double) getData(COLUMN_NAMES.SKEW, row);
  }

  void setSkew(int i, Double d) {
    setData(COLUMN_NAMES.SKEW, i, d);
  }

  Double getKurtosis(int row) {
    return (Double) getData(COLUMN_NAMES.KURT, row);
  }

  void setKurtosis(int i, Double d) {
    setData(COLUMN_NAMES.KURT, i, d);
  }

  void setNullCount(int row, int ncount) {
    setData(COLUMN_NAMES.NULLCOUNT, row, new Integer(ncount));
  }

  /**
   * An unset cell reads as 0 rather than null.
   */
  int getNullCount(int row) {
    Integer ret = (Integer) getData(COLUMN_NAMES.NULLCOUNT, row);
    return ret != null ? ret.intValue() : 0;
  }

  Double getVariance(int i) {
    return (Double) getData(COLUMN_NAMES.VAR, i);
  }

  Double getAverage(int i) {
    return (Double) getData(COLUMN_NAMES.AVG, i);
  }

  Double getMin(int i) {
    return (Double) getData(COLUMN_NAMES.MIN, i);
  }

  Double getMax(int i) {
    return (Double) getData(COLUMN_NAMES.MAX, i);
  }

  void setStatsMode(int row, String mode) {
    setData(COLUMN_NAMES.STATS_MODE, row, mode);
  }

  String getStatsMode(int row) {
    return (String) getData(COLUMN_NAMES.STATS_MODE, row);
  }

  StringBuffer getViewDefinition(int i) {
    return (StringBuffer) getData(COLUMN_NAMES.VIEW_DEFN, i);
  }

  void setViewDefinition(int i, StringBuffer statement) {
    setData(COLUMN_NAMES.VIEW_DEFN, i, statement);
  }

  int getAttributeRow(String name) {
    Integer I = (Integer) m_NameRow.get(name);
    // Unknown names give -1, so callers must check before using the result as a row.
    int row = I == null ? -1 : I.intValue();
    return row;
  }

  Hashtable getDisplayNames(int row) {
    return (Hashtable) getData(COLUMN_NAMES.DISPLAY_NAMES, row);
  }

  void setDisplayNames(int row, Hashtable table) {
    setData(COLUMN_NAMES.DISPLAY_NAMES, row, table);
  }

  /**
   * Builds a fresh array laid out by the STAT_ indexes, turning each empty cell into 0, so a row
   * with only a total of 50 yields 50 followed by zeros.
   */
  double[] getStats(int i) {
    double ret[] = new double[NUMBER_STATS];

    Integer I = (Integer) getData(COLUMN_NAMES.TOTAL, i);
    ret[STAT_TOTAL] = I == null ? 0 : I.intValue();

    Double D = (Double) getData(COLUMN_NAMES.AVG, i);
    ret[STAT_AVERAGE] = D == null ? 0.0 : D.doubleValue();
    D = (Double) getData(COLUMN_NAMES.MAX, i);
    ret[STAT_MAX] = D == null ? 0.0 : D.doubleValue();
    D = (Double) getData(COLUMN_NAMES.MIN, i);
    ret[STAT_MIN] = D == null ? 0.0 : D.doubleValue();
    D = (Double) getData(COLUMN_NAMES.VAR, i);
    ret[STAT_VARIANCE] = D == null ? 0.0 : D.doubleValue();
    D = (Double) getData(COLUMN_NAMES.STDDEV, i);
    ret[STAT_STDEV] = D == null ? 0.0 : D.doubleValue();
    // SKEW TODO
    ret[STAT_SKEW] = 0.0;
    // KURTOSIS TODO
    ret[STAT_KURT] = 0.0;

    return ret;
  }
  
  /**
   * Clears the view definition first, which for transactional data also deletes the attribute's
   * numeric boundary rows, then resets the type to NONE, the bin count to 0 and the bounds to
   * null.
   */
  void markAttributeUnBinned(int nAttIndex)
  {
    clearViewDefiniton(nAttIndex);
    setBinTypeNONE (nAttIndex);
    setNumberOfBins(nAttIndex, 0) ;
    setBinBounds(nAttIndex, null) ;
  }
  
   private void clearViewDefiniton ( int nAttIndex)
   {
     setViewDefinition(nAttIndex,null);
     // Only transactional data shares the numeric boundary table, where rows are keyed by
     // COLUMN_NAME, so the attribute's stored name is used to remove them.
     if (m_isTransactional)
       removeNumericAttributeFromBinBoundary((String)getData(COLUMN_NAMES.NAME,nAttIndex)) ;
   }
  
  
  void setBinTypeNONE(int nAttIndex)
  {
    setData (COLUMN_NAMES.BINTYPE,nAttIndex,BinningType.NONE.getName()) ;
  }
  
  
  /**
   * Steps run in sequence inside one try, so an exception skips the rest: if the first drop fails,
   * the second table is not dropped and the rows stay.
   */
  void finishCleanUp()
  {
    try {
    try
    {
      m_NameRow.clear();
      DM4JTransformation.dropDatabaseObject(m_numericalDiscretizationTableName,
                                            m_userSchemaName,
                                            "TABLE",
                                            true,DiscretizeDataSource.isDebug() );
      DM4JTransformation.dropDatabaseObject(m_categoricalDiscretizationTableName,
                                            m_userSchemaName,
                                            "TABLE",
                                            true,DiscretizeDataSource.isDebug() );
      removeRows(0,getRowCount());
    } catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace() ;
    }
    }catch (Throwable t)
    {
      throw t ;
    }
  }
  
  /**
   * Runs the same steps as finishCleanUp with the same failure behaviour.
   */
  void abortCleanUp()
  {
    try {
      try
      {
        m_NameRow.clear();
        DM4JTransformation.dropDatabaseObject(m_numericalDiscretizationTableName,
                                              m_userSchemaName,
                                              "TABLE",
                                              true, DiscretizeDataSource.isDebug());
        DM4JTransformation.dropDatabaseObject(m_categoricalDiscretizationTableName,
                                              m_userSchemaName,
                                              "TABLE",
                                              true, DiscretizeDataSource.isDebug());
        removeRows(0, getRowCount());
      }
      catch (Exception ex)
      {
        if (DiscretizeDataSource.isDebug())
          ex.printStackTrace();
      }
  }catch (Throwable t)
  {
    throw t ;
  }
  }
  
  
  /**
   * Uses a separate connection from the connection manager that is closed in finally; failures are
   * swallowed and printed only in debug mode.
   */
  private void removeNumericAttributeFromBinBoundary( String attName)
  {
    Connection con = null ;
    try
    {
      con = DM4JConnectionManager.getDbConnection() ;
      String tableName = new StringBuffer().append("\"").append(m_userSchemaName).append("\".\"").
                           append(m_numericalDiscretizationTableName).append("\"").toString();
      StringBuffer sqlStatement = new StringBuffer(new StringBuffer().append("DELETE FROM ").append(tableName).append(" WHERE \n").toString());
      // The name is quote-escaped before entering the literal, so O'Neil becomes COLUMN_NAME =
      // 'O''Neil'.
      sqlStatement.append(new StringBuffer().append ("COLUMN_NAME = '").append (escapeQuotes(attName)).append("'").toString());
      DM4JTransformation.removeAttributesFromBinBoundaryTable(con, sqlStatement.toString());
    } catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (con != null)
          con.close() ;
      } catch (Exception ex)
      {
      }
    }
  }

  // Doubles single quotes so the value can be placed inside a SQL string literal.
  private static String escapeQuotes(String value)
  {
    // A null input returns null.
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Builds the mapping query in three layers. First, tr joins each source row to a numeric bin
   * whose value lies strictly between its lower and upper boundary. Second, where that finds
   * nothing, tn matches the value exactly against a category value, a lower boundary, or the upper
   * boundary of the highest bin. Third, the outer CASE keeps any bin found; otherwise bm decides.
   * With no bm row for the attribute, the raw value is kept; a categorical group with a null
   * category value gives that group; a numeric attribute gives 0, which becomes NULL.
   */
  private StringBuffer createTXViewDefinition( String sourceName) 
  {
    String discTableNameNumber = new StringBuffer().append("\"").append(m_userSchemaName).append("\".\"").
    append(m_numericalDiscretizationTableName).append("\"").toString();
    String  discTableNameCategoric = new StringBuffer().append("\"").append(m_userSchemaName).append("\".\"").
    append(m_categoricalDiscretizationTableName).append("\"").toString();
    // For bins 1 = [0,10] and 2 = [10,20] on one column, the value 5 maps to 1 by range, 10 to 2
    // as a lower boundary, 20 to 2 as the top bin's upper boundary, and 25 matches nothing, so bm
    // gives 0 and the result is NULL. The output columns are renamed to the id, attribute and
    // value mappings.
    String[] dftNumber =
      {
      "SELECT /*+ PQ_DISTRIBUTE(tm BROADCAST, NONE) NO_MERGE(tm) NO_MERGE(bm) SWAP_JOIN_INPUTS(bm) USE_HASH(bm tm) */ ",
      "\n",
      "tm.id ",m_seqIdMapping,",tm.cn ",new StringBuffer().append("\"").append(m_attributeMapping).append("\"").toString(),", ","\n",
      "CASE WHEN tm.b IS NOT NULL THEN tm.b ELSE CASE WHEN bm.b IS NULL THEN tm.nv ","\n", "ELSE CASE WHEN bm.b != 0 THEN bm.b ELSE NULL END END END ","\n",
                 new StringBuffer().append("\"").append(m_valueMapping).append("\"").toString()," FROM (SELECT /*+ PQ_DISTRIBUTE(tn BROADCAST, NONE) NO_MERGE(tn) NO_MERGE(bn) SWAP_JOIN_INPUTS(bn) USE_HASH(bn tn) */ ",
      "\n",
      "tn.id,tn.cn,tn.nv,CASE WHEN tn.b IS NOT NULL THEN tn.b ELSE bn.b END b ", "\n",
      "FROM (","\n","SELECT /*+ PARALLEL(tr) PQ_DISTRIBUTE(tr BROADCAST, NONE) NO_MERGE(tr) NO_MERGE(br) SWAP_JOIN_INPUTS(br) USE_HASH(br tr) */ ","\n",
            "tr.",m_seqIdMapping," id,tr.",new StringBuffer().append("\"").append(m_attributeMapping ).append("\"").toString()," cn,tr.",new StringBuffer().append("\"").append(m_valueMapping).append("\"").toString()," nv,br.b FROM ","\n",  sourceName ," tr ","\n",
            "LEFT OUTER JOIN (","\n","SELECT /*+ PARALLEL(n) */ column_name c, lower_boundary l,upper_boundary u,bin_id b ","\n"," FROM ",discTableNameNumber," n ","\n",
            "WHERE lower_boundary != upper_boundary) br ","\n","ON tr."+  
            new StringBuffer().append("\"").append(m_attributeMapping ).append("\"").toString() +" = br.c"+" AND tr.",new StringBuffer().append("\"").append(m_valueMapping).append("\"").toString()," > br.l"+" AND tr.",new StringBuffer().append("\"").append(m_valueMapping).append("\"").toString()," < br.u) tn ","\n",
            "LEFT OUTER JOIN (SELECT /*+ PARALLEL(c) */ column_name c,category_value n,group_id b ","\n"," FROM ",discTableNameCategoric," c ","\n",
            "WHERE category_value IS NOT NULL ", "\n", "UNION ALL ", "\n", "SELECT /*+ PARALLEL(n) */ column_name c,lower_boundary n,bin_id b ","\n"," FROM ", discTableNameNumber, " n ", "\n", "WHERE lower_boundary != upper_boundary ", "\n",
            "UNION ALL ", "\n",
            "SELECT column_name c,upper_boundary n,bin_id b FROM (", "\n",
            "SELECT /*+ PARALLEL(n) */ n.*,MAX(bin_id) OVER (PARTITION BY column_name) max_bin ", "\n",
            " FROM ", discTableNameNumber, " n ", "\n", ") ", "\n",
                 "WHERE bin_id = max_bin) bn ON tn.cn = bn.c AND tn.nv = bn.n) "+"tm LEFT OUTER JOIN (SELECT /*+PARALLEL(c) */ ","\n",
                 "column_name c,group_id b ","\n"," FROM ",discTableNameCategoric," c ","\n",
                 "WHERE category_value IS NULL ","\n","UNION ALL SELECT /*+ PARALLEL(n) */ column_name c,0 b ","\n"," FROM ", discTableNameNumber ," n ","\n",
            "WHERE bin_id = 1) bm ON tm.cn = bm.c ","\n"};
    // Pieces are joined with no separator, so spacing and line breaks come only from the array
    // entries themselves.
    StringBuffer selectStatement = new StringBuffer();
    for (int nIndex =0  ; nIndex     < dftNumber.length   ; nIndex++)
      selectStatement.append( dftNumber[nIndex]);
    return selectStatement ;
  }
  
  /**
   * The attribute name is looked up in m_parent by index, not in this model. Whatever was
   * collected is returned even after an exception, and the connection opened here is closed in
   * finally.
   */
  public Vector getDistinctValues(int nAttributeIndex)
  {
    if (m_parent == null)
      return new Vector();
    String attributeName = m_parent.getAttributeName(nAttributeIndex);
    Vector vResult = new Vector();
    Connection con = null;
    try {
      con = DM4JConnectionManager.getDbConnection();
      if (isTX())
        vResult = getTXDistinctValues(con,attributeName);
      else
        vResult = get2DDistinctValues(con,attributeName);
      return vResult;
    }catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace() ;
      return vResult;
    }
    finally
    {
      try {
        if (con != null)
           con.close();
      }catch (Exception ex)
      {
      }
    }
  }
  
  /**
   * The resolved column is double-quoted and MessageFormat fills {0} twice; for column AGE and
   * data T the query is select distinct "AGE" from T where "AGE" is not null. Each value is read
   * as a string, and on error the values gathered so far are returned.
   */
  protected Vector get2DDistinctValues( Connection con,String attributeName)
  {
    String[] sQueryArgs = new String[] {new StringBuffer().append("\"").append(getColumnName(attributeName)).append("\"").toString() ,
                                        m_sampled2DData};
    String sQuery = MessageFormat.format("select distinct {0} from {1} where {0} is not null" ,sQueryArgs);
    Statement stmt = null ;
    ResultSet rset = null ;
    Vector vResult = new Vector();
    try
    {
      stmt = con.createStatement();
      rset = stmt.executeQuery(sQuery);
      while (rset.next()) {
        vResult.add (rset.getString(1));
      }
    }
    catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace() ;
    }
    finally
    {
      try {
        rset.close() ;
        stmt.close();
      }catch (Exception ex)
      {
      }
    }
    return vResult;
  }
  
  
  /**
   * The attribute name becomes a quote-escaped literal compared against the attribute column, so
   * value column VAL, attribute column ATTR and name O'Neil give select distinct "VAL" from the
   * source where "ATTR"='O''Neil' and "VAL" is not null.
   */
  protected Vector getTXDistinctValues( Connection con,String attributeName)
  {
  
    String[] sQueryArgs = new String[] {new StringBuffer().append("\"").append(m_valueMapping).append("\"").toString() ,
                                        m_sampledTXData,
                                        new StringBuffer().append("\"").append(m_attributeMapping).append("\"").toString(),
                                        new StringBuffer().append("'").append(escapeQuotes(attributeName)).append("'").toString() };
    
    String sQuery = MessageFormat.format("select distinct {0} from {1} where {2}={3} and {0} is not null" ,sQueryArgs);
    Statement stmt = null ;
    ResultSet rset = null ;
    Vector vResult = new Vector();
    try
    {
      stmt = con.createStatement();
      rset = stmt.executeQuery(sQuery);
      while (rset.next()) {
        vResult.add (rset.getString(1));
      }
    }
    catch (Exception ex)
    {
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace() ;
    }
    finally
    {
      try {
        rset.close() ;
        stmt.close();
      }catch (Exception ex)
      {
      }
    }
    return vResult;
  }

  /**
   * Single-metric data stores all values in mapped value columns, so the attribute name is
   * translated through m_AttributeNameValueMap; otherwise the name is itself the column.
   */
  protected String getColumnName(String name) {
    if (m_bSingleMetric)
      return getValueColumn(name);
    return name;
  }

  /**
   * Returns null when no map was supplied or the name has no entry.
   */
  public String getValueColumn(String name ) {
    if (m_AttributeNameValueMap == null)
      return null;
    return (String) m_AttributeNameValueMap.get(name);
  }
  
 

}
