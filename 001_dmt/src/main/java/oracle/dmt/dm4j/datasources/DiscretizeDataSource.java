package oracle.dmt.dm4j.datasources;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke 
{
  protected boolean m_bDefaultProcessing = true;

  public void setDefaultProcessing(boolean b)
  {
    m_bDefaultProcessing = b;
  }
  
  public boolean isDefaultProcessing()
  {
    return m_bDefaultProcessing;
  }
  
  protected boolean m_bAutoRun;

  static final int BATCH_SIZE = 100;

  private static final boolean DEBUG = false;

  /**
   * This is static, so setLabels on any instance changes the value for all of them.
   */
  private static boolean m_bLabels;

  /**
   * {0} is the column and {1} is the suffix added to each alias, so that several columns can share
   * one select.
   */
  protected static String TEMPLATE_START_AUTO_BIN = "COUNT({0}) COUNT{1} , MAX({0}) Max{1} , MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}";

  protected static final int MAX_SAMPLE_COUNT = 50000;

  protected static final double BIN_FACTOR = 0.9;

  protected static final double MAX_NUMBER_OF_BINS = 100;

  CDSDataSource m_helper;

  public static final int MAXIMUM_NUMERIC_BIN_NUMBER = 127;
  
  private boolean m_acceptsTextData = false;

  // attribute type name -> AttributeType
  protected static Hashtable m_AttributeType = new Hashtable();

  static
  {
    m_AttributeType.put(AttributeType.categorical.name(),
        AttributeType.categorical);
    m_AttributeType.put(AttributeType.numerical.name(),
        AttributeType.numerical);
    m_AttributeType.put(AttributeType.ordinal.name(), AttributeType.ordinal);
    m_AttributeType.put(AttributeType.notSpecified.name(),
        AttributeType.notSpecified);
  }

  /**
   * Returns null for a name not in the table. A null argument throws, as Hashtable rejects null
   * keys.
   */
  public AttributeType getAttributeType(String s)
  {
    return (AttributeType) m_AttributeType.get(s);
  }

  protected DiscretizationStepOptions options = null;

  static String QUANTILE_BINNING = ResourceUtilities.getUILabel(
      "QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION");

  static String EQUAL_WIDTH_BINNING = ResourceUtilities.getUILabel(
      "EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION");

  static String TOPN_BINNING = ResourceUtilities.getUILabel(
      "TOPN_BINNING_STRATEGY_DIALOG_DESCRIPTION");

  static String NONE = ResourceUtilities.getUILabel("NONE");

  public void setLabels(boolean b)
  {
    m_bLabels = b;
  }

  public boolean isLabels()
  {
    return m_bLabels;
  }

  public static boolean isDebug()
  {
    return DEBUG;
  }

  public DiscretizeDataSource m_parentSource = null;

  DiscretizeDataSource m_additionalSource = null;

  protected ComplexDataStructure m_origInternallySampledCDS;

  protected ComplexDataStructure m_origInputCDS;

  protected ComplexDataStructure m_origOutputCDS;

  protected ComplexDataStructure m_sampledInternallySampledCDS;

  protected ComplexDataStructure m_sampledInputCDS;

  protected ComplexDataStructure m_sampledOutputCDS;

  /**
   * The field is set before initAdditionalSource runs, so that code sees the new source.
   */
  public void setAdditionalSource(DiscretizeDataSource a_additionalSource)
  {
    m_additionalSource = a_additionalSource;
    initAdditionalSource(a_additionalSource);
  }

  public ComplexDataStructure getOriginalInternallySampledCDS()
  {
    return m_origInternallySampledCDS;
  }

  public void setOriginalInternallySampledCDS(ComplexDataStructure a_origInternallySampledCDS)
  {
    m_origInternallySampledCDS = a_origInternallySampledCDS;
  }
  
  DiscretizationLDSDataSource m_lds;

  public static final int ATTRIBUTE_SCAN_SIZE = 1000;
  /**
   * Both scan sizes currently have the same value.
   */
  public static final int ATTRIBUTE_SCAN_SIZE_SMALL = 1000;

  protected static final String _SELECT = " SELECT ";
  public static final String AS_SELECT = " AS SELECT ";
  /**
   * These are indexes into a per-attribute statistics array. NUMBER_STATS is derived from
   * STAT_KURT, so a new statistic placed after it needs that line changed too.
   */
  public static int STAT_TOTAL = 0;
  public static int STAT_AVERAGE = 1;
  public static int STAT_MAX = 2;
  public static int STAT_MIN = 3;
  public static int STAT_VARIANCE = 4; 
  public static int STAT_STDEV = 5;
  public static int STAT_SKEW = 6;
  public static int STAT_KURT = 7;
  
  public static int NUMBER_STATS = STAT_KURT + 1;

  public static final String SEPARATOR = ":";

  private static int A = 0;

  /**
   * {1} is wrapped in parentheses here, so a full query text can be passed.
   */
  static String STAT_SQL_EQ_WIDTH_1ST_ORDER = "select count({0}) as N, avg({0}) as Average, MAX({0}) Max , MIN({0}) Min, "
      + "VARIANCE({0}) as Variance" + " from " + "({1})" + " WHERE "
      + "{0}" + " IS NOT NULL";


  private static String STAT_SQL_EQ_WIDTH_1ST_ORDER_TX = "SELECT count({0}) as N, "
    + "avg({0}) as Average, MAX({0}) Max , MIN({0}) Min, VARIANCE({0}) as Variance from {1} WHERE {2} = {3} group by {2}"; 

  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT = "select count({0}) as N, "
      + "VARIANCE({0}) as Variance from " + "({1})" + " WHERE " + "{0}" + " IS NOT NULL";

  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX = "select count({0}) as N, "
    + "VARIANCE({0}) as Variance from " + "({1})" + " WHERE {2}={3}"; 
  
  /**
   * Part one is the select list and part two is the WHERE. The range bounds {2} and {3} are
   * inclusive, and {1} is used unwrapped, so it must be a name or an already parenthesized query.
   */
  protected static String[] STAT_SQL_CUSTOM_1ST_ORDER =
  { 
    "select count({0}) as N, " + "avg({0}) as Average, MAX({0}) Max, MIN({0}) Min, "
        + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {0} >= {2} AND {0} <= {3}" 
  };
  
  private static String[] STAT_SQL_CUSTOM_1ST_ORDER_TX =
  { 
    "select count({0}) as N, " + "avg({0}) as Average, MAX({0}) Max, MIN({0}) Min, "
        + "VARIANCE({0}) as Variance " ,
    "from {1} WHERE {2}={3} AND {0} >= {4} AND {0} <= {5}" 
  };

  private static String[] STAT_SQL_CUSTOM_STDEV_COUNT =
  {
    "select count({0}) as N, " + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {0} >= {2} AND {0} <= {3}" 
  };
  
  private static String[] STAT_SQL_CUSTOM_STDEV_COUNT_TX =
  {
    "select count({0}) as N, " + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {0} >= {2} AND {0} <= {3}" 
  };
  
  // {0} - column name
  // {1} - data query
  // {2} - tail percent trimmed from each end
  private static final String[] STAT_SQL_WINSORIZE_1ST_ORDER =
  {
    "SELECT count(val) as N, AVG(val) Average, MAX(val) Max, MIN(val) Min, "
        + "VARIANCE(val) as Variance " + " FROM (SELECT val, "
        + "ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {0} val "
        + " FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 "
        + "AND pos <= cnt - TRUNC({2}*cnt/100)",
  };
  
  /**
   * Same trimming as the untransacted form, but only rows whose {3} column equals {4} are ranked,
   * so cnt counts just that group.
   */
  private static final String[] STAT_SQL_WINSORIZE_1ST_ORDER_TX =
  {
    "SELECT count(val) as N, AVG(val) Average, MAX(val) Max, MIN(val) Min, "
        + "VARIANCE(val) as Variance " ,
    "FROM ( SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {0} val  FROM {1} WHERE {3} = {4} ) WHERE val IS NOT NULL) ",
    "WHERE pos >= TRUNC({2}*cnt/100) + 1 "
        + "AND pos <= cnt - TRUNC({2}*cnt/100)",
  };    

  /**
   * The tail bounds here must match the first-order query, so that N and Variance describe the
   * same trimmed rows.
   */
  private static final String[] STAT_SQL_WINSORIZE_STDEV_COUNT =
  {
    "SELECT count(val) as N, VARIANCE(val) as Variance " + " FROM (SELECT val, "
        + "ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {0} val "
        + " FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 "
        + "AND pos <= cnt - TRUNC({2}*cnt/100)"
  };

  private static final String[] STAT_SQL_WINSORIZE_STDEV_COUNT_TX =
  {
    "SELECT count(val) as N, VARIANCE(val) as Variance " + " FROM (SELECT val, "
        + "ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {0} val "
        + " FROM {1} where {3}={4}) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 "
        + "AND pos <= cnt - TRUNC({2}*cnt/100)"
  };
  
  // {0} - average
  // {1} - column name
  // {2} - count
  // {3} - sigma
  // {4} - view definition
  public static String[] STAT_SQL_EQ_WIDTH_2ND_ORDER =
  {
    "select sum( power({1}-{0},3) / ({2}*power({3},3) ) ) as Skew, ", 
    "sum( power({1}-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "from ({4}) WHERE {1} IS NOT NULL"
  };

  public static String[] STAT_SQL_EQ_WIDTH_2ND_ORDER_TX =
  {
    "select sum( power({1}-{0},3) / ({2}*power({3},3) ) ) as Skew, ", 
    "sum( power({1}-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "from ({4}) WHERE {5} = {6}"
  };
  
  // {0} - average
  // {1} - column name
  // {2} - count
  // {3} - sigma
  // {4} - view definition
  // {5} - min
  // {6} - max
  protected static String[] STAT_SQL_CUSTOM_2ND_ORDER =
  {
    "select sum( power({1}-{0},3) / ({2}*power({3},3) ) ) as Skew, ", 
    "sum( power({1}-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "from {4} WHERE {1} IS NOT NULL AND {1} >= {5} AND {1} <= {6}"
  };
  
  private static String[] STAT_SQL_CUSTOM_2ND_ORDER_TX =
  {
    "select sum( power({1}-{0},3) / ({2}*power({3},3) ) ) as Skew, ", 
    "sum( power({1}-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "from {4} WHERE {7}={8} AND {1} >= {5} AND {1} <= {6}"
  };
  
  // {0} - average
  // {1} - column name
  // {2} - count
  // {3} - sigma
  // {4} - inner view
  // {5} - tail percent
  private static String[] STAT_SQL_WINSORIZE_2ND_ORDER =
  {
    "select sum( (power(val-{0},3) / ({2}*power({3},3) ) ) ) as Skew, ", 
    "sum( power(val-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "FROM (SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {1} val  FROM {4} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({5}*cnt/100) + 1 "
      + "AND pos <= cnt - TRUNC({5}*cnt/100)"
  };  

  private static String[] STAT_SQL_WINSORIZE_2ND_ORDER_TX =
  {
    "select sum( (power(val-{0},3) / ({2}*power({3},3) ) ) ) as Skew, ", 
    "sum( power(val-{0},4) /( {2}*power({3},4)))-3 as Kurtosis ",
    "FROM (SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {6} val  FROM {4} WHERE {7}={1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({5}*cnt/100) + 1 "
      + "AND pos <= cnt - TRUNC({5}*cnt/100)"
  };
  
  // the histogram view goes between the two parts
  public static final String[] HISTOGRAM_VALUES =
  {
    "SELECT {0} BIN_NUMBER, COUNT(*) FREQUENCY FROM (",
    ") GROUP BY {0} ORDER BY BIN_NUMBER"
  };

  /**
   * {1} is the list of DECODE search and result pairs, and rows are ordered by the label instead
   * of the bin number.
   */
  public static final String[] HISTOGRAM_VALUES_LABELS =
  {
    "SELECT {0} BIN_NUMBER,  DECODE ({0}, {1}) BINID, COUNT(*) FREQUENCY FROM (",
    ") GROUP BY {0} ORDER BY BINID"
  };

  /**
   * {2} is the case id column and {1} is its value, so only one case is counted.
   */
  public static final String[] HISTOGRAM_VALUES_TX =
  {
    "SELECT {0} BIN_NUMBER, COUNT(*) FREQUENCY FROM (",
    ") WHERE {2}={1} GROUP BY {0} order by {0}"
  };
  /**
   * ROWNUM is applied outside the ordered subquery, so it keeps the {2} most frequent values. Ties
   * on frequency go to the larger value, and nulls are excluded.
   */
  static final String TOPN_STATS = "SELECT * FROM (SELECT {0} FROM {1}"
      + " GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";

  static final String TOPN_STATS_TX = "SELECT * FROM (SELECT {0} FROM {1}"
     + "  WHERE {3}={4}"
     + " GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";

  public static int DEFAULT_BIN_NUMBER = 10;

  public static int DEFAULT_ABN_BIN_NUMBER = 5;
  
  /**
   * A tail percent of 0 makes the winsorized queries keep every non-null row.
   */
  public static double DEFAULT_TAIL_PERCENT = 0;
  
  protected static String RESULT_VIEW_NAME = "DM4J$V";

  public static String SAMPLING_TABLE_PREFIX = "DM4J$T";

  protected static String NUMERIC_BIN_TABLE_PREFIX = "DM4J$N";

  protected static String CATEGORIC_BIN_TABLE_PREFIX = "DM4J$C";

  protected String m_numericalDiscretizationTableName = null;

  protected String m_categoricalDiscretizationTableName = null;

  protected String m_sDataLocation = null;

  protected String m_tableName = null;

  protected String m_dataSourceSchemaName = null;

  protected String m_userSchemaName = null;

  protected String m_resultViewName = null;

  protected String m_originalResultViewName;
  
  protected boolean m_bRemoveResultView = false;

  /**
   * This must be declared before the static block that uses it, because static initializers run in
   * text order. COLUMN_NAMES.LAST must be greater than every index assigned below, or the array
   * store throws.
   */
  private static int COLUMN_COUNT = COLUMN_NAMES.LAST;

  // column titles, indexed by COLUMN_NAMES
  protected static String[] items;

  static
  {
    items = new String[COLUMN_COUNT];
    items[COLUMN_NAMES.NAME] = ResourceUtilities.getUILabel(
        "DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_NAME");
    items[COLUMN_NAMES.MTYPE] = "Mining Attribute Type";
    items[COLUMN_NAMES.DTYPE] = "Attribute Data Type";
    items[COLUMN_NAMES.BINNUMBER] = "Bins Number";
    items[COLUMN_NAMES.TAILPERCENT] = "Tail Percent";
    items[COLUMN_NAMES.BINBOUNDS] = "Bin Boundaries";
    items[COLUMN_NAMES.AVG] = ResourceUtilities.getUILabel(
        "DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_AVERAGE");
    items[COLUMN_NAMES.MAX] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_MAX");
    items[COLUMN_NAMES.MIN] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_MIN");
    items[COLUMN_NAMES.MISSING_PERCENT] = ResourceUtilities
        .getUILabel("MISSING_VALUES_PERCENT");
    items[COLUMN_NAMES.TOTAL] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_SIZE");
    items[COLUMN_NAMES.DISTINCT] = ResourceUtilities
        .getUILabel("DISTINCT_COUNT");
    items[COLUMN_NAMES.DROP_ATTRIBUTE] = ResourceUtilities
    .getUILabel("DROP_ATTRIBUTE");
    items[COLUMN_NAMES.BINTYPE] = ResourceUtilities
        .getUILabel("BINNING_STRATEGY_GRID_TITLE");
    items[COLUMN_NAMES.VAR] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_VAR");
    items[COLUMN_NAMES.STDDEV] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_SIGMA");
    items[COLUMN_NAMES.SKEW] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_SKEW");
    items[COLUMN_NAMES.KURT] = ResourceUtilities
        .getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_KURT");
    items[COLUMN_NAMES.VIEW_DEFN] = "View Definition";
    items[COLUMN_NAMES.DISPLAY_NAMES] = "Display Names";
    items[COLUMN_NAMES.EXTRA_DATA_1] = "";
    items[COLUMN_NAMES.EXTRA_DATA_2] = "";
    items[COLUMN_NAMES.EXTRA_DATA_3] = "";
    items[COLUMN_NAMES.EXTRA_DATA_4] = "";
    items[COLUMN_NAMES.EXTRA_DATA_5] = "";
    items[COLUMN_NAMES.DEFAULT_ALGORITHM] = "";
    items[COLUMN_NAMES.COMPLEX_ATTRIBUTE] = "";
    items[COLUMN_NAMES.SPARSITY_FLAG] = ResourceUtilities.getUILabel(
        "DATA_USAGE_SPARSITY");
  }

  protected Vector m_tableColumns = new Vector();

  /**
   * ORA_HASH puts each ROWNUM into a bucket from 0 to c-1 and keeps the buckets below {2}. With
   * c=1000 and {2}=100 this keeps about 100 rows, chosen by hash rather than by position. {1} is
   * scanned twice, once for the count and once for the rows.
   */
  protected static final String SQL_SAMPLING_VIEW = "(SELECT {0} FROM ("+
          "  WITH s AS (SELECT COUNT(*) c FROM {1})" + 
          "   SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} ))";

  /**
   * Same sampling, but the caller passes the row count as {3}, so no COUNT(*) pass is made.
   */
  protected static final String SQL_SAMPLING_VIEW_KNOWN_COUNT = "(SELECT {0} FROM (\n" +"  SELECT t.* FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,({3}-1),0) < {2} ))";

  /**
   * Samples whole cases rather than rows. The distinct {1} ids are ordered by hash, the first {2}
   * are taken, and the result is joined back so every row of a chosen id is kept.
   */
  private final static String SQL_TXN_SAMPLING_VIEW = "(SELECT ORIGINAL_DATA.* FROM   {0} ORIGINAL_DATA,   ( select {1}  "+
          "from ("+
          "       (select distinct t.{1}, ora_hash({1}, 99, 5 ) dm$rv from {0} t order by dm$rv)"+
          "  ) where rownum <= {2} ) RANDOM_IDS WHERE RANDOM_IDS.{1} = ORIGINAL_DATA.{1})"; 
  
  protected String m_samplingTableName = null;

  protected String m_attributeMapping;

  protected String m_valueMapping;

  protected String m_seqIdMapping;
  
  protected boolean m_isTransactional = false;
  
   protected boolean m_collectColumnNames = true;
  
  protected boolean m_bSingleMetric =  false;
  
  protected StringBuffer m_txSampledViewDefinition;
  
  protected StringBuffer m_txViewDefinition;
  
  protected Hashtable m_NameRow = new Hashtable();
  
  protected int m_nullCount = 0;
  
  protected UserPreferences m_preferences = null;

  protected BrowserContext m_context = null;
  
  private String m_sampling2DView = null;

  private String m_samplingTXView = null;
}
