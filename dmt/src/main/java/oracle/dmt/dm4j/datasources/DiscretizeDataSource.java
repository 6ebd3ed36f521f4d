/*
 * Keeps a table model with one row per numeric attribute. Its cells, indexed by COLUMN_NAMES, hold
 * types, statistics, binning settings, bin bounds and view SQL, filled by queries over a sampled
 * view of an Oracle source. Three source shapes are served: a plain 2D table, a transactional
 * table of id/attribute/value rows, and a single-metric transactional source read as columns; most
 * methods branch on m_isTransactional && !m_bSingleMetric. Bounds are equal width, quantile,
 * custom or winsorized, and become CASE expressions in CREATE VIEW text or rows in boundary tables
 * that histogram queries read back. Constructors fix the view and table names, and finishCleanUp
 * or abortCleanUp drop them.
 */
package oracle.dmt.dm4j.datasources;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.datamining.data.AttributeType;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.DM4JTransformation;
import oracle.jdbc.OraclePreparedStatement;

/**
 * Extends DBDataSource for its row and column table model (addRows, setData, getData, removeRows):
 * each row is one attribute and each column index comes from COLUMN_NAMES. Statistics methods
 * return double arrays indexed by the STAT_ constants and often also write into the row. A row's
 * cached TOTAL and STDDEV therefore decide whether later second-order calls query the database
 * again.
 */
public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke 
{
  /**
   * When true, createData applies the predefined numeric treatment after the rows and their
   * statistics are loaded. The treatment itself runs only for the activity-guide launch point.
   */
  protected boolean m_bDefaultProcessing = true;

  public void setDefaultProcessing(boolean b)
  {
    m_bDefaultProcessing = b;
  }
  
  public boolean isDefaultProcessing()
  {
    return m_bDefaultProcessing;
  }
  
  /**
   * Read only by doDefaultTreatment: when true, the predefined numeric treatment is skipped and
   * rows keep the NONE binning they were created with.
   */
  protected boolean m_bAutoRun;

  /**
   * Oracle execute-batch size for the bin boundary inserts. Queued executeUpdate calls are sent to
   * the database every 100 rows, and sendBatch flushes any remainder before the commit.
   */
  static final int BATCH_SIZE = 100;

  /**
   * Compile-time false, so the isDebug branches that print stack traces or the malformed-view
   * message do not run.
   */
  private static final boolean DEBUG = false;

  /**
   * Static, so shared by every instance: each constructor overwrites it from the
   * DISCRETIZATION_STRING preference, and setLabels changes it for all instances at once. It
   * selects the label form of the view CASE expressions and of the histogram query.
   */
  private static boolean m_bLabels;

  /**
   * Placeholders: {0} is the column expression and {1} a suffix appended to each alias, so several
   * columns can share one SELECT without alias clashes.
   */
  protected static String TEMPLATE_START_AUTO_BIN = "COUNT({0}) COUNT{1} , MAX({0}) Max{1} , MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}";

  /**
   * Upper limit on the row count fed into autoBinnumberCalculation; larger samples are treated as
   * 50000 rows.
   */
  protected static final int MAX_SAMPLE_COUNT = 50000;

  /**
   * Scale applied to the computed bin count in autoBinnumberCalculation before the cap and the
   * floor.
   */
  protected static final double BIN_FACTOR = 0.9;

  /**
   * Cap on the automatically computed bin count.
   */
  protected static final double MAX_NUMBER_OF_BINS = 100;

  CDSDataSource m_helper;

  public static final int MAXIMUM_NUMERIC_BIN_NUMBER = 127;
  
  /**
   * While false, the five-argument isTextDataType returns false at once. getMiningType2D therefore
   * never runs the text index lookup and never assigns the text mining type.
   */
  private boolean m_acceptsTextData = false;

  // attribute type name -> AttributeType
  protected static Hashtable m_AttributeType = new Hashtable();

  /**
   * Registers the four AttributeType constants under their name() strings, so mining type strings
   * read from the logical data source can be turned back into constants. Names that are not
   * registered look up to null, which callers treat as non-numerical.
   */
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
   * Returns null for any string that is not one of the four registered names.
   */
  public AttributeType getAttributeType(String s)
  {
    return (AttributeType) m_AttributeType.get(s);
  }

  /**
   * Step options kept in line with the binning type: setBinType writes the matching treatment
   * label into it whenever it is not null.
   */
  protected DiscretizationStepOptions options = null;

  /**
   * Localized treatment labels that setBinType writes into the step options: quantile, equal
   * width, top-N and none.
   */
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

  /**
   * Set by callCreateData on the additional source, so that source can reach the one that
   * populated it.
   */
  public DiscretizeDataSource m_parentSource = null;

  /**
   * Second data source. It receives this source's names and settings through initAdditionalSource
   * and is populated after this one by callCreateData.
   */
  DiscretizeDataSource m_additionalSource = null;

  /**
   * Complex data structures for the original and sampled inputs and outputs. Of these,
   * m_sampledInputCDS is read when building views, to find the transactional column behind a
   * complex attribute.
   */
  protected ComplexDataStructure m_origInternallySampledCDS;

  protected ComplexDataStructure m_origInputCDS;

  protected ComplexDataStructure m_origOutputCDS;

  protected ComplexDataStructure m_sampledInternallySampledCDS;

  protected ComplexDataStructure m_sampledInputCDS;

  protected ComplexDataStructure m_sampledOutputCDS;

  /**
   * Copies the current settings into the new source right away, so later changes to this source
   * are not seen by it. Call it after this source's own names and tables are set up.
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
  
  /**
   * Logical data source supplying attribute lists, mining and data types, case count, sampling
   * view and complex attribute info. When it is null, the create-data paths read the Oracle
   * catalogue instead.
   */
  DiscretizationLDSDataSource m_lds;

  /**
   * Number of attributes per statistics SELECT in addNumericStats2D; longer attribute lists are
   * queried in consecutive blocks.
   */
  public static final int ATTRIBUTE_SCAN_SIZE = 1000;
  public static final int ATTRIBUTE_SCAN_SIZE_SMALL = 1000;

  protected static final String _SELECT = " SELECT ";
  public static final String AS_SELECT = " AS SELECT ";
  /**
   * Positions inside every statistics array. Arrays are allocated with NUMBER_STATS entries, so
   * all eight slots exist even when a query fills only a few of them and leaves the rest at 0.
   */
  public static int STAT_TOTAL = 0;
  public static int STAT_AVERAGE = 1;
  public static int STAT_MAX = 2;
  public static int STAT_MIN = 3;
  public static int STAT_VARIANCE = 4; 
  public static int STAT_STDEV = 5;
  public static int STAT_SKEW = 6;
  public static int STAT_KURT = 7;
  
  /**
   * Length of every statistics array: STAT_KURT + 1, that is 8.
   */
  public static int NUMBER_STATS = STAT_KURT + 1;

  /**
   * Same character that setBinType puts between the binning type name and the bin count in the
   * BINTYPE cell, for example name:10; getBinType cuts the value at the first colon.
   */
  public static final String SEPARATOR = ":";

  private static int A = 0;

  /**
   * First-order statistics for one 2D column: {0} is the quoted column and {1} the sampled query,
   * wrapped in parentheses here. NULLs are filtered before counting, so N is the non-null count,
   * and Oracle's VARIANCE is the sample variance.
   */
  static String STAT_SQL_EQ_WIDTH_1ST_ORDER = "select count({0}) as N, avg({0}) as Average, MAX({0}) Max , MIN({0}) Min, "
      + "VARIANCE({0}) as Variance" + " from " + "({1})" + " WHERE "
      + "{0}" + " IS NOT NULL";


  /**
   * Transactional form: {0} is the value column, {1} the data source, {2} the attribute column and
   * {3} the attribute name literal. Grouping by the attribute column yields one row for that
   * attribute, or none when it has no rows.
   */
  private static String STAT_SQL_EQ_WIDTH_1ST_ORDER_TX = "SELECT count({0}) as N, "
    + "avg({0}) as Average, MAX({0}) Max , MIN({0}) Min, VARIANCE({0}) as Variance from {1} WHERE {2} = {3} group by {2}"; 

  /**
   * Count and variance only. Used when second-order statistics need sigma and the row has no
   * cached value; the placeholders are as in the first-order template.
   */
  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT = "select count({0}) as N, "
      + "VARIANCE({0}) as Variance from " + "({1})" + " WHERE " + "{0}" + " IS NOT NULL";

  /**
   * Transactional count and variance: {2} is the attribute column and {3} the attribute literal.
   */
  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX = "select count({0}) as N, "
    + "VARIANCE({0}) as Variance from " + "({1})" + " WHERE {2}={3}"; 
  
  /**
   * Two parts concatenated by getCustomStats. The range {2} to {3} is inclusive at both ends, so
   * values equal to either bound are counted.
   */
  protected static String[] STAT_SQL_CUSTOM_1ST_ORDER =
  { 
    "select count({0}) as N, " + "avg({0}) as Average, MAX({0}) Max, MIN({0}) Min, "
        + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {0} >= {2} AND {0} <= {3}" 
  };
  
  /**
   * Transactional custom-range statistics: {2}={3} selects the attribute and {4} to {5} is the
   * inclusive value range.
   */
  private static String[] STAT_SQL_CUSTOM_1ST_ORDER_TX =
  { 
    "select count({0}) as N, " + "avg({0}) as Average, MAX({0}) Max, MIN({0}) Min, "
        + "VARIANCE({0}) as Variance " ,
    "from {1} WHERE {2}={3} AND {0} >= {4} AND {0} <= {5}" 
  };

  /**
   * Count and variance within the inclusive custom range {2} to {3}, NULLs excluded.
   */
  private static String[] STAT_SQL_CUSTOM_STDEV_COUNT =
  {
    "select count({0}) as N, " + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {0} >= {2} AND {0} <= {3}" 
  };
  
  /**
   * Transactional count and variance: {4}={5} selects the attribute and {2} to {3} is the
   * inclusive range.
   */
  private static String[] STAT_SQL_CUSTOM_STDEV_COUNT_TX =
  {
    "select count({0}) as N, " + "VARIANCE({0}) as Variance from {1} " ,
    "WHERE {0} IS NOT NULL AND {4}={5} AND {0} >= {2} AND {0} <= {3}" 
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
   * Transactional winsorized statistics in four parts: {0} value column, {1} source, {2} tail
   * percent, {3} attribute column, {4} attribute literal. Positions are numbered in ascending
   * value order and TRUNC(p*cnt/100) positions are dropped at each end. For cnt 200 and p 5 that
   * drops 10 at each end and keeps positions 11 to 190.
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
   * Winsorized count and variance for a 2D column: {0} column, {1} source, {2} tail percent, with
   * the same trimming rule as the first-order form.
   */
  private static final String[] STAT_SQL_WINSORIZE_STDEV_COUNT =
  {
    "SELECT count(val) as N, VARIANCE(val) as Variance " + " FROM (SELECT val, "
        + "ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
    "FROM (SELECT {0} val "
        + " FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 "
        + "AND pos <= cnt - TRUNC({2}*cnt/100)"
  };

  /**
   * Transactional winsorized count and variance. {3}={4} limits the rows to one attribute before
   * trimming, so the trim counts come from that attribute alone.
   */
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

  /**
   * Transactional skew and excess kurtosis, where {5}={6} selects the attribute. Each term divides
   * by count times sigma cubed or sigma to the fourth, so the equal-width caller skips the query
   * when sigma is 0.
   */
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
  
  /**
   * Transactional custom-range skew and kurtosis: {5} to {6} is the inclusive range and {7}={8}
   * selects the attribute.
   */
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

  /**
   * Transactional winsorized skew and kurtosis. {6} is the value column, {7} the attribute column
   * and {1} the attribute literal, matched inside the trimmed subquery; {5} is the tail percent.
   */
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
   * Label form. {1} is the list built by prepareDecodeSatement, alternating quoted labels and bin
   * numbers, so DECODE turns each label the view produces back into its bin number and the result
   * is ordered by that number.
   */
  public static final String[] HISTOGRAM_VALUES_LABELS =
  {
    "SELECT {0} BIN_NUMBER,  DECODE ({0}, {1}) BINID, COUNT(*) FREQUENCY FROM (",
    ") GROUP BY {0} ORDER BY BINID"
  };

  /**
   * Transactional histogram: counts rows per binned value for one attribute, with {2} the
   * attribute column and {1} the attribute literal. The binned view text goes between the two
   * parts.
   */
  public static final String[] HISTOGRAM_VALUES_TX =
  {
    "SELECT {0} BIN_NUMBER, COUNT(*) FREQUENCY FROM (",
    ") WHERE {2}={1} GROUP BY {0} order by {0}"
  };
  /**
   * Top-N values: the {2} most frequent non-null values of {0} in {1}. Ties go to the larger value
   * first, because ROWNUM is applied after the ordered subquery.
   */
  static final String TOPN_STATS = "SELECT * FROM (SELECT {0} FROM {1}"
      + " GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";

  /**
   * Transactional top-N: {3}={4} limits the count to one attribute.
   */
  static final String TOPN_STATS_TX = "SELECT * FROM (SELECT {0} FROM {1}"
     + "  WHERE {3}={4}"
     + " GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";

  /**
   * Default bin counts and tail percent offered for new binning settings.
   */
  public static int DEFAULT_BIN_NUMBER = 10;

  public static int DEFAULT_ABN_BIN_NUMBER = 5;
  
  public static double DEFAULT_TAIL_PERCENT = 0;
  
  /**
   * Prefixes passed to ValidationUtil.createUniqueTableName to make names for the result view, the
   * sampling table and the numeric and categorical boundary tables.
   */
  protected static String RESULT_VIEW_NAME = "DM4J$V";

  public static String SAMPLING_TABLE_PREFIX = "DM4J$T";

  protected static String NUMERIC_BIN_TABLE_PREFIX = "DM4J$N";

  protected static String CATEGORIC_BIN_TABLE_PREFIX = "DM4J$C";

  /**
   * Boundary table names. The transactional constructors create them as physical tables, the
   * transactional view text refers to them by name, and the cleanup methods empty or drop them.
   */
  protected String m_numericalDiscretizationTableName = null;

  protected String m_categoricalDiscretizationTableName = null;

  /**
   * Source location as "schema"."table", used inside SQL text.
   */
  protected String m_sDataLocation = null;

  protected String m_tableName = null;

  protected String m_dataSourceSchemaName = null;

  protected String m_userSchemaName = null;

  protected String m_resultViewName = null;

  /**
   * Second view dropped together with the result view when m_bRemoveResultView is set.
   */
  protected String m_originalResultViewName;
  
  /**
   * True only when a constructor generated the result view name. Cleanup then drops views it named
   * itself and leaves a caller-supplied view in place.
   */
  protected boolean m_bRemoveResultView = false;

  /**
   * When this class initializes first, reading LAST here triggers COLUMN_NAMES initialization,
   * which numbers the columns; LAST is then the column count.
   */
  private static int COLUMN_COUNT = COLUMN_NAMES.LAST;

  // column titles, indexed by COLUMN_NAMES
  protected static String[] items;

  /**
   * Fills the column titles in COLUMN_NAMES order. The EXTRA_DATA, DEFAULT_ALGORITHM and
   * COMPLEX_ATTRIBUTE columns hold internal data and get empty titles.
   */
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

  /**
   * Names of all attributes or columns of the source. Used to build the 2D sampling column list
   * when there is no logical data source, and shared by reference with an additional source by
   * callCreateData.
   */
  protected Vector m_tableColumns = new Vector();

  /**
   * Sampling view over {1}, with {0} the column list. It counts the rows, numbers them with
   * ROWNUM, and keeps rows whose ORA_HASH(RNUM, c-1, 0) bucket, an integer from 0 to c-1, is below
   * the sample size {2}. With 1000 rows and a sample of 100, about 100 rows fall below bucket 100,
   * and the fixed seed 0 returns the same rows each time.
   */
  protected static final String SQL_SAMPLING_VIEW = "(SELECT {0} FROM ("+
          "  WITH s AS (SELECT COUNT(*) c FROM {1})" + 
          "   SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} ))";

  /**
   * Same sampling with the row count supplied as {3}, so the COUNT(*) pass over the source is
   * avoided. Used when the logical data source knows its case count.
   */
  protected static final String SQL_SAMPLING_VIEW_KNOWN_COUNT = "(SELECT {0} FROM (\n" +"  SELECT t.* FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,({3}-1),0) < {2} ))";

  /**
   * Transactional sampling by case. It ranks distinct ids {1} by ORA_HASH(id, 99, 5), keeps at
   * most {2} of them and joins back every row of those ids, so sampled cases keep all their
   * attribute rows.
   */
  private final static String SQL_TXN_SAMPLING_VIEW = "(SELECT ORIGINAL_DATA.* FROM   {0} ORIGINAL_DATA,   ( select {1}  "+
          "from ("+
          "       (select distinct t.{1}, ora_hash({1}, 99, 5 ) dm$rv from {0} t order by dm$rv)"+
          "  ) where rownum <= {2} ) RANDOM_IDS WHERE RANDOM_IDS.{1} = ORIGINAL_DATA.{1})"; 
  
  protected String m_samplingTableName = null;

  /**
   * Transactional column names: m_attributeMapping holds the attribute name, m_valueMapping the
   * numeric value and m_seqIdMapping the case id.
   */
  protected String m_attributeMapping;

  protected String m_valueMapping;

  protected String m_seqIdMapping;
  
  /**
   * Transactional flag. Together with m_bSingleMetric it picks the query form: transactional and
   * not single-metric uses the attribute/value templates, everything else uses the column
   * templates.
   */
  protected boolean m_isTransactional = false;
  
   /**
    * When false, the create-data paths do not record column names into m_tableColumns.
    * callCreateData clears it on the additional source, which shares the parent's vector.
    */
   protected boolean m_collectColumnNames = true;
  
  /**
   * Single-metric transactional source: attributes are read as columns through the logical data
   * source, and getColumnName maps an attribute to its value column.
   */
  protected boolean m_bSingleMetric =  false;
  
  /**
   * CREATE VIEW text built by createTXViewDefinition over the sampled source. The transactional
   * view builders return this same buffer, because binning there is done by boundary-table rows
   * rather than by changing the SQL.
   */
  protected StringBuffer m_txSampledViewDefinition;
  
  /**
   * Same view text built over the full source location.
   */
  protected StringBuffer m_txViewDefinition;
  
  /**
   * Attribute name to row index, written by setAttributeName. Removing rows does not update it, so
   * synchronize rebuilds it afterwards.
   */
  protected Hashtable m_NameRow = new Hashtable();
  
  /**
   * Frequency of the null bin from the latest histogram query; each histogram call resets it to 0
   * first.
   */
  protected int m_nullCount = 0;
  
  protected UserPreferences m_preferences = null;

  protected BrowserContext m_context = null;
  
  /**
   * Cached sampling view text. Once set, getSamplingViewDefinition returns it unchanged; the
   * single-metric path stores the logical data source's view here.
   */
  private String m_sampling2DView = null;

  private String m_samplingTXView = null;

    public ComplexDataStructure getOriginalInputCDS()
    {
        return m_origInputCDS;
    }

    public void setOriginalInputCDS(ComplexDataStructure cds)
    {
        m_origInputCDS = cds;
    }

    public ComplexDataStructure getOriginalOutputCDS()
    {
        return m_origOutputCDS;
    }

    public void setOriginalOutputCDS(ComplexDataStructure cds)
    {
        m_origOutputCDS = cds;
    }

    public ComplexDataStructure getSampledInputCDS()
    {
        return m_sampledInputCDS;
    }

    public void setSampledInputCDS(ComplexDataStructure cds)
    {
        m_sampledInputCDS = cds;
    }

    public ComplexDataStructure getSampledOutputCDS()
    {
        return m_sampledOutputCDS;
    }

    public void setSampledOutputCDS(ComplexDataStructure cds)
    {
        m_sampledOutputCDS = cds;
    }

    public ComplexDataStructure getSampledInternallySampledCDS()
    {
        return m_sampledInternallySampledCDS;
    }

    public void setSampledInternallySampledCDS(ComplexDataStructure m_sampledInternallySampledCDS)
    {
        this.m_sampledInternallySampledCDS = m_sampledInternallySampledCDS;
    }

    /**
     * Transactional constructor. The sampling and boundary table names are generated and the
     * boundary tables created before createTXViewDefinition runs, because the view text embeds
     * those names. m_sDataLocation is set first because getSampledDataLocation returns it for this
     * shape.
     */
    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView, String attrColumn, String valueColumn, String seqIdColumn)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        // A null view name means a unique DM4J$V-prefixed name is generated and the view is marked
        // for dropping at cleanup.
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_attributeMapping = attrColumn;
        m_valueMapping = valueColumn;
        m_seqIdMapping = seqIdColumn;
        m_isTransactional = true;
        m_bSingleMetric = false;
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX, conn, "");
        m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, conn, "");
        DM4JTransformation.createPhysicalTables(conn, m_numericalDiscretizationTableName, m_categoricalDiscretizationTableName, m_userSchemaName);
        // For the transactional, non-single-metric shape the sampled location is m_sDataLocation
        // itself, so both view texts are built over the same source text.
        m_txSampledViewDefinition = createTXViewDefinition(getSampledDataLocation(), m_userSchemaName, m_resultViewName);
        m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);
    }

    /**
     * Transactional constructor with a single-metric option. With singleMetric true, no boundary
     * tables are created and the sampling view comes from the logical data source, so m_lds must
     * be non-null. Otherwise it behaves like the constructor without the flag.
     */
    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView, String attrColumn, String valueColumn, String seqIdColumn, boolean singleMetric)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_attributeMapping = attrColumn;
        m_valueMapping = valueColumn;
        m_seqIdMapping = seqIdColumn;
        m_isTransactional = true;
        m_bSingleMetric = singleMetric;
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        if(m_bSingleMetric)
        {
            getSampledDataLocationSM();
        } else
        {
            m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX, conn, "");
            m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, conn, "");
            DM4JTransformation.createPhysicalTables(conn, m_numericalDiscretizationTableName, m_categoricalDiscretizationTableName, m_userSchemaName);
            m_txSampledViewDefinition = createTXViewDefinition(getSampledDataLocation(), m_userSchemaName, m_resultViewName);
            m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_resultViewName);
        }
    }

    /**
     * Minimal constructor for subclasses: only the connection, preferences and label mode are set.
     * Names and locations must be filled in before any query method runs.
     */
    protected DiscretizeDataSource(Connection conn)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
    }

    /**
     * 2D constructor. It leaves m_isTransactional false, so getSampledDataLocation builds and
     * caches the hash-sampling view right away. With no logical data source and an empty column
     * list, that call returns null and nothing is cached.
     */
    public DiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String table, String schema, String userSchema, String resultView)
        throws Exception
    {
        super(conn);
        m_preferences = UserPreferences.getInstance();
        m_bLabels = m_preferences.getBooleanValue("DISCRETIZATION_STRING");
        m_lds = lds;
        m_tableName = table;
        m_dataSourceSchemaName = schema;
        m_userSchemaName = userSchema;
        if(resultView == null)
        {
            m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, conn, "");
            m_bRemoveResultView = true;
        } else
        {
            m_resultViewName = resultView;
        }
        m_sDataLocation = (new StringBuilder()).append("\"").append(schema).append("\".\"").append(table).append("\"").toString();
        m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, conn, "");
        getSampledDataLocation();
    }

    /**
     * Copies names, mappings, flags and view text into the other source by reference; the
     * StringBuffers and the preference object are shared, not duplicated.
     */
    protected void initAdditionalSource(DiscretizeDataSource source)
    {
        source.m_lds = m_lds;
        source.m_tableName = m_tableName;
        source.m_dataSourceSchemaName = m_dataSourceSchemaName;
        source.m_sDataLocation = m_sDataLocation;
        source.m_userSchemaName = m_userSchemaName;
        source.m_resultViewName = m_resultViewName;
        source.m_bRemoveResultView = m_bRemoveResultView;
        source.m_samplingTableName = m_samplingTableName;
        source.m_attributeMapping = m_attributeMapping;
        source.m_valueMapping = m_valueMapping;
        source.m_seqIdMapping = m_seqIdMapping;
        source.m_isTransactional = m_isTransactional;
        source.m_bSingleMetric = m_bSingleMetric;
        source.m_numericalDiscretizationTableName = m_numericalDiscretizationTableName;
        source.m_categoricalDiscretizationTableName = m_categoricalDiscretizationTableName;
        source.m_txSampledViewDefinition = m_txSampledViewDefinition;
        source.m_txViewDefinition = m_txViewDefinition;
        source.m_preferences = m_preferences;
        source.m_sampling2DView = m_sampling2DView;
        source.m_samplingTXView = m_samplingTXView;
    }

    /**
     * Creates the sampling table at the quoted user-schema location from the given query.
     */
    protected void createSamplingTable(Connection conn, String query)
        throws SQLException
    {
        DM4JTransformation.createSamplingTable(conn, getSamplingTableLocation(), query);
    }

    /**
     * Fetches the logical data source's sampling view once and caches it in m_sampling2DView;
     * later calls return the cache.
     */
    public String getSampledDataLocationSM()
    {
        if(m_sampling2DView == null)
            m_sampling2DView = m_lds.getSamplingViewDefinition();
        return m_sampling2DView;
    }

    public String getResultViewName()
    {
        return m_resultViewName;
    }

    public String getOriginalResultViewName()
    {
        return m_originalResultViewName;
    }

    /**
     * Empties the name-to-row map, so getAttributeRow returns -1 until names are set again.
     */
    public void clearMap()
    {
        m_NameRow.clear();
    }

    public int getNullCount()
    {
        return m_nullCount;
    }

    public int getSampleSize()
    {
        return m_preferences.getSampleSize();
    }

    public void setBrowserContext(BrowserContext browserContext)
    {
        m_context = browserContext;
    }

    public boolean isTransactional()
    {
        return m_isTransactional;
    }

    public boolean isSingleMetric()
    {
        return m_bSingleMetric;
    }

    /**
     * Populates the additional source, if any, after this one. Its column model is built first,
     * then context, shared column vector and parent are attached. createData then runs, which in
     * turn populates its own additional source, and the row header is built last. Column
     * collection is turned off so it does not append into the vector it now shares.
     */
    public void callCreateData()
        throws Exception
    {
        if(m_additionalSource != null)
        {
            m_additionalSource.m_collectColumnNames = false;
            m_additionalSource.m_columnModel = m_additionalSource.createColumns();
            m_additionalSource.m_context = m_context;
            m_additionalSource.m_tableColumns = m_tableColumns;
            m_additionalSource.m_parentSource = this;
            m_additionalSource.createData();
            m_additionalSource.createRowHeader();
        }
    }

    public String getNumericBinBoundatyTableName()
    {
        return m_numericalDiscretizationTableName;
    }

    public String getCategoricBinBoundatyTableName()
    {
        return m_categoricalDiscretizationTableName;
    }

    public void setNumericBinBoundatyTableName(String tmpTableName)
    {
        m_numericalDiscretizationTableName = tmpTableName;
    }

    public void setCategoricBinBoundatyTableName(String tmpTableName)
    {
        m_categoricalDiscretizationTableName = tmpTableName;
    }

    public String getUserSchemaName()
    {
        return m_userSchemaName;
    }

    /**
     * Quoted "userSchema"."samplingTable" location of the physical sampling table.
     */
    protected String getSamplingTableLocation()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(m_userSchemaName).append("\".\"").append(m_samplingTableName).append("\"");
        return sb.toString();
    }

    /**
     * Picks the sampled source text for the source shape: the logical data source's view for
     * single-metric, the source location for transactional, and the hash-sampling view for 2D.
     */
    public String getSampledDataLocation()
    {
        if(m_isTransactional)
        {
            if(m_bSingleMetric)
                return getSampledDataLocationSM();
            else
                return getSamplingTXNViewDefinition();
        } else
        {
            return getSamplingViewDefinition();
        }
    }

    public Vector getColumns()
    {
        return m_tableColumns;
    }

    void setColumns(Vector columns)
    {
        m_tableColumns = columns;
    }

    /**
     * Builds the 2D sampling view text once and caches it; returns null when no column names are
     * available.
     */
    public String getSamplingViewDefinition()
    {
        if(m_sampling2DView != null)
            return m_sampling2DView;
        Vector columns = new Vector();
        // Column names come from the logical data source when there is one, otherwise from
        // m_tableColumns; each is double-quoted and they are joined with a comma and newline.
        if(m_lds != null)
            columns = m_lds.getAttributes(false, false);
        else
        if(m_tableColumns.isEmpty() == false)
            columns = m_tableColumns;
        if(columns.isEmpty())
            return null;
        StringBuffer colBf = new StringBuffer();
        for(int i = 0; i < columns.size(); i++)
        {
            colBf.append((new StringBuilder()).append("\"").append((String)columns.elementAt(i)).append("\"").toString());
            if(i < columns.size() - 1)
                colBf.append(",\n");
        }

        // Rows are sampled by hashing their row number over the case count
        if(m_lds != null && m_lds.getCaseCount() != -1)
            m_sampling2DView = MessageFormat.format(SQL_SAMPLING_VIEW_KNOWN_COUNT, new String[] {
                colBf.toString(), getOriginalDataLocation(), String.valueOf(m_preferences.getSampleSize()), String.valueOf(m_lds.getCaseCount())
            });
        else
            m_sampling2DView = MessageFormat.format(SQL_SAMPLING_VIEW, new String[] {
                colBf.toString(), getOriginalDataLocation(), String.valueOf(m_preferences.getSampleSize())
            });
        return m_sampling2DView;
    }

    /**
     * The transactional source is not reduced here; its location is returned as the sampled data.
     */
    protected String getSamplingTXNViewDefinition()
    {
        return m_sDataLocation;
    }

    /**
     * Drops the sampling table and, when this source named them, the result views, then removes
     * every row; the boundary tables are kept. All steps share one try, so the first exception
     * silently skips the rest.
     */
    public void finishCleanUp()
    {
        try
        {
            clearMap();
            m_tableColumns.clear();
            DM4JTransformation.dropDatabaseObject(m_samplingTableName, m_userSchemaName, "TABLE", false, isDebug());
            if(m_bRemoveResultView)
            {
                DM4JTransformation.dropDatabaseObject(m_resultViewName, m_userSchemaName, "VIEW", false, isDebug());
                DM4JTransformation.dropDatabaseObject(m_originalResultViewName, m_userSchemaName, "VIEW", false, isDebug());
            }
            removeRows(0, getRowCount());
            if(m_rowModel != null)
                m_rowModel.removeItems(0, m_rowModel.getItemCount());
        }
        catch(Exception ex) { }
    }

    /**
     * Like finishCleanUp, but also drops both boundary tables, for when the step is abandoned.
     */
    public void abortCleanUp()
    {
        try
        {
            clearMap();
            m_tableColumns.clear();
            DM4JTransformation.dropDatabaseObject(m_numericalDiscretizationTableName, m_userSchemaName, "TABLE", true, isDebug());
            DM4JTransformation.dropDatabaseObject(m_categoricalDiscretizationTableName, m_userSchemaName, "TABLE", true, isDebug());
            DM4JTransformation.dropDatabaseObject(m_samplingTableName, m_userSchemaName, "TABLE", false, isDebug());
            if(m_bRemoveResultView)
            {
                DM4JTransformation.dropDatabaseObject(m_resultViewName, m_userSchemaName, "VIEW", false, isDebug());
                DM4JTransformation.dropDatabaseObject(m_originalResultViewName, m_userSchemaName, "VIEW", false, isDebug());
            }
            removeRows(0, getRowCount());
            if(m_rowModel != null)
                m_rowModel.removeItems(0, m_rowModel.getItemCount());
        }
        catch(Exception ex) { }
    }

    public String getOriginalDataLocation()
    {
        return m_sDataLocation;
    }

    protected String getSrcTableName()
    {
        return m_tableName;
    }

    protected String getSrcSchemaName()
    {
        return m_dataSourceSchemaName;
    }

    /**
     * Unquoted schema.table, unlike the quoted location used in SQL.
     */
    public String getDataSource()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_dataSourceSchemaName).append(".").append(m_tableName);
        return sb.toString();
    }

    /**
     * Adds COLUMN_COUNT columns to the model and returns the title model in the same order.
     */
    protected ArrayOneDModel createColumns()
        throws Exception
    {
        addColumns(0, COLUMN_COUNT);
        return new ArrayOneDModel(items);
    }

    /**
     * Loads the rows: the transactional path for transactional, non-single-metric sources and the
     * column path otherwise, single-metric included. The default treatment, if enabled, runs after
     * the rows and their statistics exist, and the additional source is populated last.
     */
    protected void createData()
        throws Exception
    {
        if(m_isTransactional && !m_bSingleMetric)
            createDataFromTXSource();
        else
            createDataFrom2DSource();
        if(true == isDefaultProcessing())
            performDefaultTreatment();
        callCreateData();
    }

    /**
     * Applies the default treatment only when launched from the activity guide.
     */
    public void performDefaultTreatment()
    {
        if(m_context != null && m_context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE)
            doDefaultTreatment();
    }

    /**
     * Runs DiscretizePredefinedNumericTreatment for the current activity type; m_context must be
     * set.
     */
    protected void doDefaultTreatment()
    {
        if(m_bAutoRun)
        {
            return;
        } else
        {
            DiscretizePredefinedNumericTreatment defaultTraetment = new DiscretizePredefinedNumericTreatment(this);
            defaultTraetment.processAttributes(m_context.getActivity().getType());
            return;
        }
    }

    /**
     * Resets every row to unbinned before reapplying the default treatment, so earlier manual
     * settings do not carry over. For transactional sources, unbinning also deletes each
     * attribute's boundary rows.
     */
    public void restoreDefaultTreatment()
    {
        for(int row = 0; row < getRowCount(); row++)
            markAttributeUnBinned(row);

        doDefaultTreatment();
    }

    /**
     * Builds one row per attribute, but only when the value column is NUMBER and has mining type
     * information. When collecting is on, attribute names are still added to
     * m_tableColumns even for skipped attributes.
     */
    protected void createDataFromTXSourceWithoutLDS()
        throws Exception
    {
        // Mining metadata is fetched only for the value column, so every attribute row takes its
        // types from that single entry.
        Hashtable attrAndMiningType = getMiningTypeTX();
        String valueType = null;
        StringBuffer queryBfr = new StringBuffer();
        // This query only serves to read the value column's database type name from the result set
        // metadata.
        queryBfr.append((new StringBuilder()).append("SELECT \"").append(m_valueMapping).append("\" ").toString()).append(" FROM ").append(getSampledDataLocation());
        Statement valueTypeStmt = null;
        ResultSet valueTypeRs = null;
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            valueTypeStmt = conn.createStatement();
            valueTypeRs = valueTypeStmt.executeQuery(queryBfr.toString());
            ResultSetMetaData rsmd = valueTypeRs.getMetaData();
            valueType = rsmd.getColumnTypeName(1);
        }
        catch(Exception exception) { }
        finally
        {
            valueTypeRs.close();
            valueTypeStmt.close();
        }

        queryBfr = new StringBuffer();
        // Each distinct attribute name in the sampled data becomes a candidate row.
        queryBfr.append((new StringBuilder()).append("SELECT DISTINCT \"").append(m_attributeMapping).append("\" ").toString()).append(" FROM ").append(getSampledDataLocation());
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            int i = 0;
            Vector attrNames = new Vector();
            Hashtable colsByAttr = new Hashtable();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryBfr.toString());
            while(rs.next())
            {
                String attrName = rs.getString(1);
                if(m_collectColumnNames)
                    m_tableColumns.add(attrName);
                // Rows are added only when the value column's type name is exactly NUMBER; for
                // other types the names are recorded but no rows are added.
                if(0 != valueType.compareTo("NUMBER"))
                    continue;
                DataInfo info = null;
                Object obj = attrAndMiningType.get(m_valueMapping);
                if(obj == null)
                    continue;
                info = (DataInfo)obj;
                // i counts added rows, so i-1 is the new row's index. The attribute name is also
                // the key used to match rows of the grouped statistics query.
                i++;
                addRows(i - 1, 1);
                setAttributeName(i - 1, attrName);
                setMiningType(i - 1, info.m_AttrType);
                setData(COLUMN_NAMES.DTYPE, i - 1, info.m_DataType);
                setBinTypeNONE(i - 1);
                setNumberOfBins(i - 1);
                setData(COLUMN_NAMES.TAILPERCENT, i - 1, null);
                setViewDefinition(i - 1, null);
                setDisplayNames(i - 1, null);
                setData(COLUMN_NAMES.SKEW, i - 1, null);
                setData(COLUMN_NAMES.KURT, i - 1, null);
                attrNames.add(attrName);
                colsByAttr.put(attrName, new Integer(i - 1));
            }

            // Statistics are computed over the full source location, grouped by attribute, not
            // over the sample.
            addNumericStatsTX(conn, colsByAttr, m_sDataLocation);
            colsByAttr.clear();
            attrNames.clear();
        }
        catch(SQLException sqlExc)
        {
            throw sqlExc;
        }
        finally
        {
            try
            {
                if(rs != null)
                    rs.close();
                if(stmt != null)
                    stmt.close();
                if(conn != null)
                    conn.close();
            }
            catch(Exception exc) { }
        }
    }

    /**
     * Mining type and database data type collected from the catalogue for one column.
     */
    class DataInfo
    {

        public String m_AttrType;
        public String m_DataType;

        public DataInfo(String attrType, String dataType)
        {
            m_AttrType = attrType;
            m_DataType = dataType;
        }
    }

  /**
   * Builds rows for a transactional source from the logical data source. Only attributes whose
   * mining type maps to numerical get a row, and their statistics come from one grouped query.
   * Errors are rethrown after the connection is closed.
   */
  protected void createDataFromTXSource() throws Exception {

    if (m_lds == null) {
      createDataFromTXSourceWithoutLDS();

      return;
    }

    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();

      // When collection is on, the logical data source's full attribute list replaces the column
      // vector.
      if (this.m_collectColumnNames)
        this.m_tableColumns = m_lds.getAllAttributes();

      int count = 0;
      int pos = 0;

      Vector attrs = m_lds.getNonUniqueAttributes();
      Hashtable names = new Hashtable();
      for (int ii = 0; ii < attrs.size(); ii++) {

        String name = (String) attrs.elementAt(ii);

        String miningType = m_lds.getMiningType(name);

        // Unknown mining type strings map to null and are skipped like non-numerical ones.
        AttributeType m = (AttributeType) m_AttributeType.get(miningType);
        if (m == null || m.equals(AttributeType.numerical) == false) {
          continue;
        }

        count++;
        pos = count - 1;

        this.addRows(pos, 1);
        this.setAttributeName(pos, name);
        this.setMiningType(pos, m_lds.getMiningType(name));
        setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, m_lds.getDataType(name));
        this.setBinTypeNONE(pos);
        this.setNumberOfBins(pos);
        setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
        setViewDefinition(pos, null);
        setDisplayNames(pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);

        // Keyed by the raw attribute name, because the grouped statistics query returns attribute
        // values read from the attribute column.
        names.put(name, Integer.valueOf(pos));
      }

      // Get all the information necessary
      this.addNumericStatsTX(con, names, this.m_sDataLocation);

      names.clear();
    }

    catch (Exception ex) {

      throw ex;
    }
    finally {

      try {

        if (con != null)
          con.close();
      }
      catch (Exception ce) {
      }
    }
  }

  /**
   * Builds rows for a 2D or single-metric source from the logical data source, then fetches their
   * statistics in one block query. Exceptions are swallowed, so rows added before a failure
   * remain.
   */
  protected void createDataFrom2DSource() throws Exception {

    if (m_lds == null) {
      createDataFrom2DSourceWithoutLDS();

      return;
    }

    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();

      if (this.m_collectColumnNames)
        this.m_tableColumns = m_lds.getAllAttributes();

      int count = 0;
      int pos = 0;

      Vector attrs = m_lds.getNonUniqueAttributes();
      Vector select = new Vector();
      Hashtable names = new Hashtable();
      // From the activity guide, nested numerical attributes are kept. Elsewhere, only attributes
      // whose data type is present and is not DM_NESTED_NUMERICALS get rows.
      boolean includeNested = false;
      if (null != m_context && m_context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
        includeNested = true;
      }

      for (int ii = 0; ii < attrs.size(); ii++) {

        String name = (String) attrs.elementAt(ii);
        String miningType = m_lds.getMiningType(name);

        AttributeType m = (AttributeType) m_AttributeType.get(miningType);
        if (m == null || m.equals(AttributeType.numerical) == false) {
          continue;
        }

        String subType = m_lds.getDataType(name);
        // outside the activity guide, nested attributes and attributes without a data type are filtered out
        if (includeNested || (subType != null && subType.equals("DM_NESTED_NUMERICALS") == false)) {
          // count-1 is the new row's index, so rows stay dense even when attributes are skipped.
          count++;
          pos = count - 1;

          this.addRows(pos, 1);
          this.setAttributeName(pos, name);
          this.setMiningType(pos, miningType);
          setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, subType);
          this.setBinTypeNONE(pos);
          this.setNumberOfBins(pos);
          setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
          setViewDefinition(pos, null);
          setDisplayNames(pos, null);
          setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
          setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);
          // Statistics are queried and matched by the physical column name. For single-metric
          // sources that is the value column from getColumnName, not the attribute name.
          select.add(this.getColumnName(name));
          names.put(this.getColumnName(name), Integer.valueOf(pos));
        }
      }

      this.addNumericStats2D(con, select, names, null);

      names.clear();
      select.clear();
    }

    catch (Exception ex) {
      // errors are ignored, the rows added so far are kept
    }
    finally {

      try {

        if (con != null)
          con.close();
      }
      catch (Exception ce) {
      }
    }
  }

  /**
   * Builds rows for a 2D table by reading its columns from all_tab_columns; only NUMBER columns
   * that getMiningType2D also reports get rows. Errors are swallowed.
   */
  protected void createDataFrom2DSourceWithoutLDS() throws Exception {

    Hashtable metadata = getMiningType2D();
    PreparedStatement st = null;
    ResultSet rs = null;
    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();
      // Owner and table name are bound parameters and must match the catalogue's stored case
      // exactly.
      st = con.prepareStatement("SELECT column_name, data_type FROM all_tab_columns "
          + "WHERE owner = ? and table_name = ?");
      st.setString(1, m_dataSourceSchemaName);
      st.setString(2, m_tableName);
      rs = st.executeQuery();

      int count = 0;
      int pos = 0;
      Vector select = new Vector();
      Hashtable names = new Hashtable();
      while (rs.next()) {
        String tp = rs.getString("DATA_TYPE");
        String nm = rs.getString("COLUMN_NAME");
        if (this.m_collectColumnNames)
          this.m_tableColumns.add(nm);
        if (0 != tp.compareTo("NUMBER"))
          continue;

        DataInfo info = (DataInfo) metadata.get(nm);
        if (info == null)
          continue;

        count++;
        pos = count - 1;

        this.addRows(pos, 1);
        this.setAttributeName(pos, nm);
        this.setMiningType(pos, info.m_AttrType);
        setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, info.m_DataType);
        this.setBinTypeNONE(pos);
        this.setNumberOfBins(pos);
        setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
        setViewDefinition(pos, null);
        setDisplayNames(pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);
        select.add(nm);
        names.put(nm, Integer.valueOf(pos));
      }

      this.addNumericStats2D(con, select, names, null);

      names.clear();
      select.clear();
    } catch (Exception ce) {

    } finally {

      try {
        rs.close();
        st.close();
        if (con != null)
          con.close();
      } catch (Exception ce) {
      }
    }
  }

  /**
   * Wraps a value in single quotes, doubling embedded quotes, so O'Brien becomes 'O''Brien'. A
   * null value becomes the text 'null' through String.valueOf.
   */
  private static String toSqlLiteral(String value) {

    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  /**
   * Winsorized count, variance and sigma for one attribute of a transactional source, computed
   * over the sampled data. Only STAT_TOTAL, STAT_VARIANCE and STAT_STDEV are filled; the other
   * slots stay 0, and null is returned when the query fails.
   */
  public double[] getWinsorizedStdevCountTX(Connection con, String attributeValue, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    // Argument order follows the template: value column, source, tail percent, attribute column,
    // attribute literal.
    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize), "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    // The template parts are formatted one by one with the same arguments and concatenated.
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT_TX.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT_TX[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        // Sigma is the square root of Oracle's sample variance, so a variance of 4 gives 2.
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * 2D form of the winsorized count and variance. The attribute is inserted exactly as given, so
   * the caller supplies it already quoted or mapped.
   */
  public double[] getWinsorizedStdevCount(Connection con, String attribute, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { attribute, this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * Winsorized count, average, max, min, variance and sigma for one attribute of a transactional
   * source. Returns null on query failure, and zeros when the attribute has no rows.
   */
  public double[] getWinsorizedStatsTX(Connection con, String attributeValue, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize), "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_1ST_ORDER_TX.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_1ST_ORDER_TX[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_AVERAGE] = rs.getDouble("Average");
        retval[STAT_MAX] = rs.getDouble("Max");
        retval[STAT_MIN] = rs.getDouble("Min");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * Count, variance and sigma for one transactional attribute. A null table name falls back to the
   * sampled location, and the template wraps the source in parentheses.
   */
  public double[] getEqualWidthStdevCountTX(Connection con, String attributeValue, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", tableName == null ? this.getSampledDataLocation() : tableName, "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * 2D count, variance and sigma; the attribute text is used exactly as passed.
   */
  public double[] getEqualWidthStdevCount(Connection con, String attribute, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { attribute, tableName == null ? this.getSampledDataLocation() : tableName };

    // Build our SQL String
    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * First-order statistics for one transactional attribute; when no row comes back, the array
   * stays all zeros.
   */
  public double[] getEqualWidthStatsTX(Connection con, String attributeValue, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", tableName == null ? this.getSampledDataLocation() : tableName, "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String

    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_1ST_ORDER_TX, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_AVERAGE] = rs.getDouble("Average");
        retval[STAT_MAX] = rs.getDouble("Max");
        retval[STAT_MIN] = rs.getDouble("Min");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  /**
   * First-order statistics of a column or attribute. Transactional, non-single-metric sources go
   * to the TX form; otherwise the name is mapped through getColumnName and double-quoted. A null
   * table name uses the sampled data, and null is returned when the query fails.
   */
  public double[] getEqualWidthStats(Connection con, String name, String tableName) {

    if (m_isTransactional && !m_bSingleMetric) {
      return getEqualWidthStatsTX(con, name, tableName);
    } else {
      Statement s = null;
      ResultSet rs = null;

      String attributeVal[] = { "\"" + getColumnName(name) + "\"", tableName == null ? this.getSampledDataLocation() : tableName };

      // Build our SQL String

      String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_1ST_ORDER, attributeVal);

      double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
      try {

        s = con.createStatement();

        rs = s.executeQuery(sql);
        if (rs.next()) {

          retval[STAT_TOTAL] = rs.getInt("N");
          retval[STAT_AVERAGE] = rs.getDouble("Average");
          retval[STAT_MAX] = rs.getDouble("Max");
          retval[STAT_MIN] = rs.getDouble("Min");
          retval[STAT_VARIANCE] = rs.getDouble("Variance");
          retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
        }
      }

      catch (Exception ex) {

        retval = null;
      } finally {

        try {
          rs.close();
          s.close();
        } catch (Exception ce) {
        }
      }

      return retval;
    }
  }

  /**
   * Same statistics on a connection opened and closed here; returns null on any failure.
   */
  public double[] getEqualWidthStats(String name, String tableName) {

    Connection con = null;
    double[] retVal = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      con = DM4JConnectionManager.getDbConnection();
      retVal = this.getEqualWidthStats(con, name, tableName);
    }

    catch (Exception ex) {

      retVal = null;
    } finally {

      if (con != null) {
        try {
          con.close();
        } catch (Exception ce) {
        }
      }
    }

    return retVal;
  }

  /**
   * Double-quotes an identifier, doubling embedded double quotes, so a"b becomes "a""b".
   */
  private static String quoteIdentifier(String name) {
    return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
  }

  /**
   * Same quoting rule as toSqlLiteral.
   */
  private static String quoteLiteral(String value) {
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  // -------------------------------------------------------------------------
  // getWinsorizedStats
  // -------------------------------------------------------------------------
  public double[] getWinsorizedStats(Connection connection, 
                                     String column, 
                                     double proportion) { 
    // Winsorized first-order statistics, where proportion is the percent trimmed from each end.
    // The 2D form quotes the name as given, without mapping it through getColumnName.
    if (m_isTransactional && !m_bSingleMetric) return getWinsorizedStatsTX(connection, column, proportion);

    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    Object[]       sqlArgs = {quoteIdentifier(column), getSampledDataLocation(), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(proportion)};
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_WINSORIZE_1ST_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_WINSORIZE_1ST_ORDER[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];  
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
        stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
     }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  } 
  
  
  // -------------------------------------------------------------------------
  // getCustomStdevCountTX
  // -------------------------------------------------------------------------
    public double[] getCustomStdevCountTX(Connection connection, 
                                  String column, 
                                  double lowerBound, 
                                  double upperBound) {
    
    // Count, variance and sigma of one transactional attribute restricted to an inclusive value
    // range. Bounds are written with String.valueOf, and null is returned on failure.
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    Object[]       sqlArgs = {quoteIdentifier(m_valueMapping), 
			      getSampledDataLocation(), 
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound), 
                              quoteIdentifier(m_attributeMapping), 
                              quoteLiteral(column)};
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_STDEV_COUNT_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_STDEV_COUNT_TX[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }


  // -------------------------------------------------------------------------
  // getCustomStdevCount
  // -------------------------------------------------------------------------
  public double[] getCustomStdevCount(Connection connection, 
                                      String column, 
                                      double lowerBound, 
                                      double upperBound) {
    // 2D count, variance and sigma inside the inclusive range lowerBound to upperBound; the column
    // is quoted here.
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    Object[]       sqlArgs = {quoteIdentifier(column), getSampledDataLocation(), 
                              String.valueOf(lowerBound), String.valueOf(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_STDEV_COUNT.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_STDEV_COUNT[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }




  // -------------------------------------------------------------------------
  // getCustomStatsTX
  // -------------------------------------------------------------------------
  public double[] getCustomStatsTX(Connection connection, 
                                    String column, 
                                    double lowerBound, 
                                    double upperBound) {
    // First-order statistics of one transactional attribute inside an inclusive range; the bounds
    // go through DM4JNumericFormat.SQLFormat.
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    Object[]       sqlArgs = {quoteIdentifier(m_valueMapping), getSampledDataLocation(), 
                              quoteIdentifier(m_attributeMapping),quoteLiteral(column),
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(lowerBound), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_1ST_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_1ST_ORDER_TX[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }


  
  // -------------------------------------------------------------------------
  // getCustomStats
  // -------------------------------------------------------------------------
    public double[] getCustomStats(Connection connection, 
                                 String column, 
                                 double lowerBound, 
                                 double upperBound) { 
    // Custom-range first-order statistics. Values outside the inclusive bounds and NULLs are
    // ignored, and null is returned on failure.
    if (m_isTransactional && !m_bSingleMetric) return getCustomStatsTX(connection, column, lowerBound, upperBound);

    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The column is passed through getColumnName before quoting. Both bounds use
    // SQLFormat.
    Object[]       sqlArgs = {quoteIdentifier(getColumnName(column)), getSampledDataLocation(), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(lowerBound), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_1ST_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_1ST_ORDER[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  } 

  // -------------------------------------------------------------------------
  // getEqualWidth2ndorderStatsTX
  // -------------------------------------------------------------------------
  public void getEqualWidth2ndorderStatsTX(Connection connection, 
                                         int row, 
                                         double[] stats,
                                         String column,
                                         String sampledTable) {    
    // Second-order statistics for a transactional attribute; stats must already hold the average.
    // Count, sigma and variance are taken from stats unless the row lacks TOTAL or STDDEV. In that
    // case they are queried, written into stats and cached on the row. The results go to the row's
    // SKEW and KURT cells.
    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getEqualWidthStdevCountTX(connection, column,sampledTable);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));      
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // Numbers are inserted with String.valueOf and the count is truncated to int. The order
    // matches the template: average, value column, count, sigma, source, attribute column,
    // attribute literal.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(m_valueMapping),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              (sampledTable==null)?getSampledDataLocation():sampledTable,
                              quoteIdentifier(m_attributeMapping),quoteLiteral(column),
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_EQ_WIDTH_2ND_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_EQ_WIDTH_2ND_ORDER_TX[i],sqlArgs));
    }

    
    // With sigma 0 every term would divide by zero, so skew and kurtosis are set to 0 without a
    // query. Worked case: values 1, 2, 3 give average 2, sample variance 1 and sigma 1. Skew is
    // (-1+0+1)/3 = 0 and kurtosis is (1+0+1)/3 - 3 ≈ -2.33.
    if (stats[STAT_STDEV] != 0) { 
      try { 
        stmt = connection.createStatement();      
        rset = stmt.executeQuery(sql.toString());      
        if (rset.next()) {
          double skew = rset.getDouble("Skew");            
          double kurt = rset.getDouble("Kurtosis");
          setKurtosis(row,new Double(kurt));
          setSkew(row,new Double(skew)); 
        }  
      }
      catch (Exception e) {      
      }
      finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
      }   
      
    } 
    else {     
      setKurtosis(row,new Double(0));
      setSkew(row,new Double(0));
    }
return;    
}


  // -------------------------------------------------------------------------
  // getEqualWidth2ndorderStats
  // -------------------------------------------------------------------------
  public void getEqualWidth2ndorderStats(Connection connection, 
                                         int row, 
                                         double[] stats,
                                         String column,
                                         String sampledTable) { 

    // 2D and single-metric second-order statistics, with the same caching and zero-sigma rules as
    // the transactional form.
    if (m_isTransactional && !m_bSingleMetric) {
      getEqualWidth2ndorderStatsTX(connection, row, stats, column, sampledTable);
      return;
    }

    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      // The non-TX form maps the column through getColumnName before quoting. The TX form passes
      // the raw attribute name.
      double[] tmp = getEqualWidthStdevCount(connection, quoteIdentifier(getColumnName(column)),sampledTable);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    

    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The column is mapped through getColumnName and quoted for the 2D template; the count is
    // truncated to int.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(getColumnName(column)),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              (sampledTable==null)?getSampledDataLocation():sampledTable
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_EQ_WIDTH_2ND_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_EQ_WIDTH_2ND_ORDER[i],sqlArgs));
    }

    if (stats[STAT_STDEV] != 0) { 
      try { 
        stmt = connection.createStatement();      
        rset = stmt.executeQuery(sql.toString());      
        if (rset.next()) {
          double skew = rset.getDouble("Skew");            
          double kurt = rset.getDouble("Kurtosis");
          setKurtosis(row,new Double(kurt));
          setSkew(row,new Double(skew)); 
        }  
      }
      catch (Exception e) {      
      }
      finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
      }   

    } 
    else {     
      setKurtosis(row,new Double(0));
      setSkew(row,new Double(0));
    }
return;    
}


  // -------------------------------------------------------------------------
  // getCustom2ndorderStatsTX
  // -------------------------------------------------------------------------
  public void getCustom2ndorderStatsTX(Connection connection, 
                                     int row, 
                                     double[] stats,
                                     String column,
                                     double lowerBound, 
                                     double upperBound) { 

    // Custom-range second-order statistics for a transactional attribute. Count, sigma and
    // variance are queried and cached on the row only when TOTAL or STDDEV is missing. The skew
    // query runs whatever sigma is, and any SQL error is caught, leaving SKEW and KURT unchanged.
    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getCustomStdevCountTX(connection, column, lowerBound, upperBound);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // Range bounds are written with String.valueOf; placeholders {7} and {8} select the attribute.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(m_valueMapping),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              getSampledDataLocation(),
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound),
                              quoteIdentifier(m_attributeMapping),
                              quoteLiteral(column),
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_CUSTOM_2ND_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_2ND_ORDER_TX[i],sqlArgs));
    }
    
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        double skew = rset.getDouble("Skew");            
        double kurt = rset.getDouble("Kurtosis");
        setKurtosis(row,new Double(kurt));
        setSkew(row,new Double(skew)); 
      }  
    }
    catch (Exception e) {      
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return;        
  }

  // -------------------------------------------------------------------------
  // getCustom2ndorderStats
  // -------------------------------------------------------------------------
  public void getCustom2ndorderStats(Connection connection, 
                                     int row, 
                                     double[] stats,
                                     String column,
                                     double lowerBound, 
                                     double upperBound) { 
    // 2D custom-range second-order statistics with the same caching rule; errors leave SKEW and
    // KURT unchanged.
    if (m_isTransactional && !m_bSingleMetric) {
      getCustom2ndorderStatsTX(connection, row, stats, column, lowerBound, upperBound);
      return;
    }

    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getCustomStdevCount(connection, quoteIdentifier(getColumnName(column)), lowerBound, upperBound);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(getColumnName(column)),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              getSampledDataLocation(),
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_CUSTOM_2ND_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_2ND_ORDER[i],sqlArgs));
    }
    
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        double skew = rset.getDouble("Skew");            
        double kurt = rset.getDouble("Kurtosis");
        setKurtosis(row,new Double(kurt));
        setSkew(row,new Double(skew)); 
      }  
    }
    catch (Exception e) {      
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return;        
  }
    
    

    /**
     * Winsorized second-order statistics for a transactional attribute. When the row lacks a
     * cached count or sigma, they are computed with the row's stored TAILPERCENT, which must then
     * be set. The skew query itself trims by the percent argument.
     */
    public void getWinsorized2ndorderStatsTX(Connection conn,
                                             int dmAttributeIndex,
                                             double[] dStat,
                                             String colAlias,
                                             double percent) {
        Integer count = (Integer)getData(COLUMN_NAMES.TOTAL, dmAttributeIndex);
        Double stdev = (Double)getData(COLUMN_NAMES.STDDEV, dmAttributeIndex);

        if (count == null || stdev== null) {
            double dStatInt[] = getWinsorizedStdevCountTX(conn, colAlias, getTailPercent(dmAttributeIndex).doubleValue());
            dStat[STAT_TOTAL] = dStatInt[STAT_TOTAL];
            dStat[STAT_STDEV] = dStatInt[STAT_STDEV];
            dStat[STAT_VARIANCE] = dStatInt[STAT_VARIANCE];
            setData(COLUMN_NAMES.TOTAL, dmAttributeIndex, new Integer((int)dStat[STAT_TOTAL]));
            setData(COLUMN_NAMES.STDDEV, dmAttributeIndex, new Double(dStat[STAT_STDEV]));
            setData(COLUMN_NAMES.VAR, dmAttributeIndex, new Double(dStat[STAT_VARIANCE]));
        }
        Statement stmnt = null;
        ResultSet rset = null;
        // colAlias is the attribute name, placed as a single-quoted literal in {1}; {6} and {7}
        // are the value and attribute columns.
        String[] message =
            { String.valueOf(dStat[STAT_AVERAGE]), "'" + colAlias + "'", String.valueOf((int)dStat[STAT_TOTAL]), String.valueOf(dStat[STAT_STDEV]),
              getSampledDataLocation(), Double.toString(percent), "\"" + m_valueMapping + "\"",
              "\"" + m_attributeMapping + "\"" };

        // build the sql
        StringBuffer statSQl = new StringBuffer();

        for (int i = 0; i < STAT_SQL_WINSORIZE_2ND_ORDER_TX.length; i++) {
            statSQl.append(MessageFormat.format(STAT_SQL_WINSORIZE_2ND_ORDER_TX[i], message));
        }
        // execute the sql
        try {
            stmnt = conn.createStatement();
            rset = stmnt.executeQuery(statSQl.toString());
            if (rset.next()) {
                double skew = rset.getDouble("Skew");
                double kurt = rset.getDouble("Kurtosis");
                setKurtosis(dmAttributeIndex, new Double(kurt));
                setSkew(dmAttributeIndex, new Double(skew));
            }
        } catch (Exception ex) {
            return;
        } finally {
            try {
                rset.close();
                stmnt.close();
            } catch (Exception e) {
            } //Nothing to do about that
        }
        return;
    }

    /**
     * 2D winsorized second-order statistics, with colAlias double-quoted as the column in {1}. A
     * failure returns early and leaves SKEW and KURT as they were.
     */
    public void getWinsorized2ndorderStats(Connection conn,
                                           int dmAttributeIndex,
                                           double[] dStat,
                                           String colAlias,
                                           double percent) {
        if (m_isTransactional && !m_bSingleMetric) {
            getWinsorized2ndorderStatsTX(conn, dmAttributeIndex, dStat, colAlias, percent);
            return;
        }

        Integer count = (Integer)getData(COLUMN_NAMES.TOTAL, dmAttributeIndex);
        Double stdev = (Double)getData(COLUMN_NAMES.STDDEV, dmAttributeIndex);

        if (count == null || stdev == null) {
            double dStatInt[] = getWinsorizedStdevCount(conn, colAlias, getTailPercent(dmAttributeIndex).doubleValue());
            dStat[STAT_TOTAL] = dStatInt[STAT_TOTAL];
            dStat[STAT_STDEV] = dStatInt[STAT_STDEV];
            dStat[STAT_VARIANCE] = dStatInt[STAT_VARIANCE];
            setData(COLUMN_NAMES.TOTAL, dmAttributeIndex, new Integer((int)dStat[STAT_TOTAL]));
            setData(COLUMN_NAMES.STDDEV, dmAttributeIndex, new Double(dStat[STAT_STDEV]));
            setData(COLUMN_NAMES.VAR, dmAttributeIndex, new Double(dStat[STAT_VARIANCE]));
        }
        Statement stmnt = null;
        ResultSet rset = null;
        String[] message =
            { String.valueOf(dStat[STAT_AVERAGE]), "\"" + colAlias + "\"", String.valueOf((int)dStat[STAT_TOTAL]), String.valueOf(dStat[STAT_STDEV]),
              getSampledDataLocation(), Double.toString(percent) };

        // build the sql
        StringBuffer statSQl = new StringBuffer();

        for (int i = 0; i < STAT_SQL_WINSORIZE_2ND_ORDER.length; i++) {
            statSQl.append(MessageFormat.format(STAT_SQL_WINSORIZE_2ND_ORDER[i], message));
        }
        // execute the sql
        try {
            stmnt = conn.createStatement();
            rset = stmnt.executeQuery(statSQl.toString());
            if (rset.next()) {
                double skew = rset.getDouble("Skew");
                double kurt = rset.getDouble("Kurtosis");
                setKurtosis(dmAttributeIndex, new Double(kurt));
                setSkew(dmAttributeIndex, new Double(skew));
            }
        } catch (Exception ex) {
            return;
        } finally {
            try {
                rset.close();
                stmnt.close();
            } catch (Exception e) {
            } //Nothing to do about that
        }
        return;
    }

    /*
         ------------------------------------------------------------------------------------------------------------------------------
         Transactional
         ------------------------------------------------------------------------------------------------------------------------------
         */
    public int[] getNumericFrequencyTX(Connection conn, String dbAttributeName, int dmAttributeIndex, String sampledView) {
        // Histogram of one transactional attribute over the binned view body sampledView. It
        // counts rows per binned value, giving one entry per non-null bin in value order, and
        // returns null when no bins come back.
        Statement stmnt = null;
        ResultSet rset = null;
        Vector vToReturn = null;

        Vector vctCategories = new Vector();
        int totalTX = 0;
        // Reset before the query. The outer filter on BIN_NUMBER drops the null group, so the
        // count stays 0 on this path.
        m_nullCount = 0;
        try {
            String[] message = { "\"" + m_valueMapping + "\"", "\"" + dbAttributeName + "\"" };
            String statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES_TX[0], message);
            // Built as: select * from ( SELECT value BIN_NUMBER, COUNT(*) FREQUENCY FROM ( view
            // body ) WHERE attribute = 'name' GROUP BY value ) where BIN_NUMBER is not null.
            StringBuffer statSQl = new StringBuffer("select * from (");
            statSQl.append(statSQlEqualZero);
            statSQl.append(sampledView);
            String attName =null;
            try{
                // Single quotes in the name are doubled for the literal; if the replacement
                // throws, the raw name is used.
                attName = TransformsDirector.getReplacedString(dbAttributeName,"'","''");
            }catch (Exception ex){
                //no sweat
                attName = dbAttributeName;
            }
            String[] messageGreaterZero = { "\"" + m_valueMapping + "\"", "'" + attName + "'", "\"" + m_attributeMapping + "\"" };
            statSQl.append(MessageFormat.format(HISTOGRAM_VALUES_TX[1], messageGreaterZero));
            statSQl.append("\n) where  BIN_NUMBER is not null");
            stmnt = conn.createStatement();
            rset = stmnt.executeQuery(statSQl.toString());
            while (rset.next()) {
                String binName = rset.getString("BIN_NUMBER");
                int frequency = rset.getInt("FREQUENCY");
                if (binName != null) {
                    totalTX++;
                    vToReturn = (vToReturn == null) ? new Vector() : vToReturn;
                    vToReturn.add(new Integer(frequency));
                    vctCategories.add(binName);
                } else {
                    m_nullCount = frequency;
                }
            }
        } catch (Exception ex) {
            // keep the bins read so far
        } finally {
            try {
                rset.close();
                stmnt.close();
            } catch (Exception ex1) {
            } //Nothing to do about that
        }
        if (vToReturn == null || vToReturn.isEmpty())
            return null;
        // Records how many bins were found and their values. For a row not yet binned, the bin
        // count and type are also set from what was found.
        setNumberOfNonNulls(dmAttributeIndex, totalTX);
        setBinCategories(dmAttributeIndex, vctCategories);
        if (!isAttributeBinned(dmAttributeIndex)) {
            setNumberOfBins(dmAttributeIndex, totalTX);
            setBinType(dmAttributeIndex, getBinType(dmAttributeIndex), totalTX);
        }
        int[] retArray = new int[vToReturn.size()];
        for (int i = 0; i < vToReturn.size(); i++) {
            retArray[i] = ((Integer)vToReturn.elementAt(i)).intValue();
        }
        return retArray;
    }


    /*
    -----------------------------------------------------------------------------------------------------------------------
    @returns a array of int containing the total of values in each bin
    -----------------------------------------------------------------------------------------------------------------------
    
    */
    public int[] getNumericFrequency(Connection conn, String attributeName, int dmAttributeIndex, boolean replaceNull) {
        // Non-numeric rows are counted as categories against their categorical bins instead.
        if (!isNumeric(dmAttributeIndex)) {
            return getCategoricAttributeFrequency(conn, dmAttributeIndex, attributeName, getSampledDataLocation());
        }
	if(m_isTransactional && !m_bSingleMetric) {
	    // The view body starts at the first " SELECT " of the CREATE VIEW text. Rewriting this
	    // attribute's rows in the boundary table first makes the histogram reflect its current
	    // bounds.
	    int idx = m_txSampledViewDefinition.indexOf(" SELECT ");
	    // the view bins the values through the boundary table: write this attribute's bins to it
	    getSingleNumericAttributeViewDefinition(conn, dmAttributeIndex, replaceNull);
	    return  getNumericFrequencyTX(conn, attributeName, dmAttributeIndex, m_txSampledViewDefinition.substring(idx));
	}
        
        Statement stmnt = null;
        ResultSet rset = null;
        int totalBins = 0;
        String maxBinLabel = null;
        int[] retArray = null;
        Vector vctCounts = null;
        Vector vctCategories = new Vector();
        vctCounts = new Vector();
        m_nullCount = 0;
        try {
            StringBuffer statSQl = null;
            // A stored view definition is reused; otherwise one is built and stored for this row,
            // and null means there is no histogram.
            StringBuffer strBuff = getViewDefinition(dmAttributeIndex);
            if (strBuff == null)
                strBuff = getSingleNumericAttributeViewDefinition(conn,dmAttributeIndex, replaceNull);
            
            if (strBuff == null)
                return null;
            String[] message = null;
            String statSQlEqualZero = null;
            // Plain mode groups by bin number; label mode also decodes each label to its bin
            // number and orders by it.
            if (!isLabels()) {
                message = new String[] { "\"" + getColumnName(attributeName) + "\"" };
                statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES[0], message);
            } else {
                message = new String[] { "\"" + getColumnName(attributeName) + "\"", prepareDecodeSatement(dmAttributeIndex) };
                statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES_LABELS[0], message);
            }
            statSQl = new StringBuffer(statSQlEqualZero);
            // Cut everything from "SELECT" on.
            int idx = strBuff.toString().indexOf("SELECT");
            // Everything before the first SELECT, i.e. the CREATE VIEW header, is dropped so the
            // view body can be nested as a subquery.
            statSQl.append(new StringBuffer(strBuff.substring(idx)));
            String statSQlGreaterZero = null;
            if (!isLabels())
                statSQlGreaterZero = MessageFormat.format(HISTOGRAM_VALUES[1], message);
            else
                statSQlGreaterZero = MessageFormat.format(HISTOGRAM_VALUES_LABELS[1], new String[] { "\"" + getColumnName(attributeName) + "\"" });
            statSQl.append(statSQlGreaterZero);
            stmnt = conn.createStatement();
            rset = stmnt.executeQuery(statSQl.toString());
            // -1 means no row carried a value containing ">="; such a row is held back and
            // appended after all the others.
            int binZeroTotal = -1;
            while (rset.next()) {
                String binName = rset.getString("BIN_NUMBER");
                int frequency = rset.getInt("FREQUENCY");
                if (binName != null) {
                    if (-1 != binName.indexOf(">=")) {
                        binZeroTotal = frequency;
                        maxBinLabel = binName;
                    } else {
                        totalBins++;
                        vctCounts.add(new Integer(frequency));
                        vctCategories.add(binName);
                    }
                } else {
                    // A null bin value holds the count of rows that fell into no bin or had a NULL
                    // value; it is not counted as a bin.
                    m_nullCount = frequency;
                }
            }
            if (binZeroTotal != -1) {
                // the bin labelled with ">=" goes last
                totalBins++;
                vctCounts.add(new Integer(binZeroTotal));
                vctCategories.add(maxBinLabel);
            }
        } catch (Exception ex) {
            // keep the bins read so far
        } finally {
            try {
                rset.close();
                stmnt.close();
            } catch (Exception ex1) {
            } //Nothing to do about that
        }
        if (vctCounts == null || vctCounts.isEmpty())
            return null;

        // totalBins counts bins, including the held-back one, not rows.
        setNumberOfNonNulls(dmAttributeIndex, totalBins);
        setBinCategories(dmAttributeIndex, vctCategories);
        
        if (!isAttributeBinned(dmAttributeIndex)) {
            setNumberOfBins(dmAttributeIndex, totalBins);
            setBinType(dmAttributeIndex, getBinType(dmAttributeIndex), totalBins);
        }
        retArray = new int[vctCounts.size()];
        for (int i = 0; i < vctCounts.size(); i++) {
            retArray[i] = ((Integer)vctCounts.elementAt(i)).intValue();
        }
        return retArray;
    }


    /**
     * Maps each column of the 2D source table to its mining and data type from all_tab_columns,
     * outer-joined to enabled primary-key constraints; schema and table go in as literals with
     * single quotes doubled. NUMBER and FLOAT become numerical; VARCHAR2, CHAR, NVARCHAR2 and
     * NCHAR become categorical. LOB-like types become text only when text data is accepted, and
     * other types are left out. Opens and closes its own connection.
     */
    protected Hashtable getMiningType2D() throws SQLException, Exception {
        String selectQuery =
            "SELECT c.COLUMN_NAME, " + "c.DATA_TYPE, " + "c.DATA_SCALE," + "c.DATA_PRECISION, " + "c.DATA_LENGTH," +
            "con.CONSTRAINT_TYPE " +
            "FROM all_tab_columns c, " + "(SELECT cn.OWNER, " + "cn.TABLE_NAME, " + "cn.COLUMN_NAME, " + "cd.CONSTRAINT_TYPE " + "FROM all_cons_columns cn, "+
            "all_constraints cd " + "WHERE cn.OWNER = cd.OWNER " + "AND cn.TABLE_NAME = cd.TABLE_NAME " + "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
            "AND 'P' = cd.CONSTRAINT_TYPE " + "AND 'ENABLED' = cd.STATUS) con " + "WHERE c.OWNER = '" + TransformsDirector.getReplacedString(m_dataSourceSchemaName,"'","''") + "' " +
            "AND c.TABLE_NAME = '" + TransformsDirector.getReplacedString(m_tableName,"'","''") + "' " + "AND c.OWNER = con.OWNER(+) " +
            "AND c.TABLE_NAME = con.TABLE_NAME(+) " + "AND c.COLUMN_NAME = con.COLUMN_NAME(+) " + "ORDER BY column_name ASC";
        Hashtable miningTypes = new Hashtable();
        CallableStatement callableStatement = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DM4JConnectionManager.getDbConnection();
            callableStatement = conn.prepareCall(selectQuery);
            rs = callableStatement.executeQuery();
            int numOfColumns = 0;
            boolean bIncrementColNum = false;
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String columnType = rs.getString("DATA_TYPE");
                // Scale, precision, length and constraint type are read but not kept; only the
                // name and type decide the entry.
                rs.getInt("DATA_SCALE");
                rs.getInt("DATA_PRECISION");
                rs.getInt("DATA_LENGTH");
                // If collumn is primary key this field won't be null:
                rs.getString("CONSTRAINT_TYPE");
                String miningType = "";
                DataInfo data = null;
                // Find out how to do metadata transform
                if ( columnType.compareTo("NUMBER")==0 ) {
                    miningType = "numerical";
		    data = new DataInfo(miningType, columnType);
                } else if(columnType.compareTo("VARCHAR2")==0 || columnType.compareTo("CHAR")==0 || columnType.compareTo("NVARCHAR2")==0 || columnType.compareTo("NCHAR")==0) {
		    miningType = "categorical";
		    data = new DataInfo(miningType, columnType);    
		} else if(columnType.compareTo("FLOAT")==0) {
		    miningType = "numerical";
		    data = new DataInfo(miningType, columnType);
		} else if (isTextDataType(columnType, conn, m_tableName, m_dataSourceSchemaName, columnName)) {
                    miningType = "text";
                    data = new DataInfo(miningType, columnType);
                } else {
		    columnType = "";
		    miningType = "";
		    // unsupported type: the column is skipped
		    bIncrementColNum = true;
		}
		// Supported columns are stored by name, and the flag is reset so the next column starts
		// clean.
		if(!bIncrementColNum)
		    miningTypes.put(columnName, data);
		else
		    bIncrementColNum = false;
                numOfColumns++;
            }
        } finally {
            if (callableStatement != null)
                callableStatement.close();
            if (rs != null)
                rs.close();
            if (conn != null)
                conn.close();
        }
        return miningTypes;
    }

    /**
     * True when text data is accepted, the type is one of the LOB-like types and a CONTEXT-type
     * index exists on the column.
     */
    protected boolean isTextDataType(String columnType, Connection conn, String tableName, String dataSourceSchemaName, String columnName)
            throws SQLException, Exception {
        boolean bRet = false;
        // Text columns are only looked for when text data is accepted
    if (!m_acceptsTextData)
        return bRet;

    ResultSet rs = null;
    String selectQuery;
    DM4JConnectionManager.getUser();
    String tblName = TransformsDirector.getReplacedString(tableName,"'","''");
    String colName = TransformsDirector.getReplacedString(columnName,"'","''");
    String ownerName = TransformsDirector.getReplacedString(dataSourceSchemaName,"'","''");
    // For the connected user's own schema the user_ dictionary views are queried; for other
    // schemas the all_ views are filtered by owner. Names go in as literals with single quotes
    // doubled.
    if (DM4JConnectionManager.getUser().equals(dataSourceSchemaName))
        selectQuery =
                "select INDEX_NAME, ITYP_NAME from " + "user_indexes" +
                " " + "where ITYP_NAME = 'CONTEXT' AND " + "INDEX_NAME = " +
                "(select INDEX_NAME from " + "user_ind_columns" +
                " " + "where TABLE_NAME  = '" + tblName + "' AND " +
                "COLUMN_NAME = '" + colName + "')";
    else
        selectQuery =
                "select INDEX_NAME, ITYP_NAME from " + "all_indexes" +
                " " + "where ITYP_NAME = 'CONTEXT' AND " + "INDEX_NAME = " +
                "(select INDEX_NAME from " + "all_ind_columns" + " " +
                "where TABLE_NAME  = '" + tblName + "' AND " +
                "TABLE_OWNER = '" + ownerName + "' AND " + "COLUMN_NAME = '" +
                colName + "')";

    // The index lookup runs only for the LOB-like types, and one returned row is enough.
    if (isTextDataType(columnType)) {
        CallableStatement callableStatement =
                conn.prepareCall(selectQuery);
        rs = callableStatement.executeQuery();

        if (rs.next())
            bRet = true;
    }
        return bRet;
    }

    /**
     * Matches the type names BFILE, BLOB, CLOB and URITYPE exactly.
     */
    protected boolean isTextDataType(String columnType) {
        boolean bRet = false;
    /*
    BFILE
    BLOB
    CLOB
    URITYPE
    */

    if (0 == columnType.compareTo("BFILE") || 0 == columnType.compareTo("BLOB") ||
        0 == columnType.compareTo("CLOB") || 0 == columnType.compareTo("URITYPE") ||
        0 == columnType.compareTo("BLOB"))
        bRet = true;
        return bRet;
    }


    /**
     * Looks up only the value column of the transactional table, with owner, table and column name
     * as bound parameters. Whatever it finds is mapped to the numerical mining type with the FLOAT
     * data type. Errors are swallowed and the map collected so far is returned.
     */
    protected Hashtable getMiningTypeTX() throws SQLException, Exception {
        Hashtable miningTypes = new Hashtable();
        String selectQuery = 
            "SELECT c.COLUMN_NAME, " + 
            "c.DATA_TYPE, " + 
            "c.DATA_SCALE," + 
            "c.DATA_PRECISION, " + 
            "c.DATA_LENGTH," +
            "con.CONSTRAINT_TYPE " +
            "FROM all_tab_columns c, " + 
            "(SELECT cn.OWNER, " + 
            "cn.TABLE_NAME, " + 
            "cn.COLUMN_NAME, " + 
            "cd.CONSTRAINT_TYPE " + 
            "FROM all_cons_columns cn, "+ 
            "all_constraints cd " + 
            "WHERE cn.OWNER = cd.OWNER " + 
            "AND cn.TABLE_NAME = cd.TABLE_NAME " + 
            "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
            "AND 'P' = cd.CONSTRAINT_TYPE " + 
            "AND 'ENABLED' = cd.STATUS) con " + 
            "WHERE c.OWNER = ? " + 
            "AND c.TABLE_NAME = ? " + 
            "AND c.OWNER = con.OWNER(+) " +
            "AND c.TABLE_NAME = con.TABLE_NAME(+) " + 
            "AND c.COLUMN_NAME = con.COLUMN_NAME(+) " +
            "AND c.COLUMN_NAME = ? " +
            "ORDER BY column_name ASC";


        CallableStatement callableStatement = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DM4JConnectionManager.getDbConnection();
            callableStatement = conn.prepareCall(selectQuery);
            int i=1;
            callableStatement.setString(i++,m_dataSourceSchemaName);              
            callableStatement.setString(i++,m_tableName );
            callableStatement.setString(i++,m_valueMapping );
            rs = callableStatement.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String columnType = rs.getString("DATA_TYPE");
                rs.getInt("DATA_SCALE");
                rs.getInt("DATA_PRECISION");
                int columnLength = rs.getInt("DATA_LENGTH");
                // Find out how to do metadata transform
                if (columnType.compareTo("NUMBER") == 0) {
                }
                else if ( (columnType.compareTo("VARCHAR2") == 0 ) ||
                          (columnType.compareTo("CHAR") == 0)) {
                        // The adjusted type name is not stored; the entry below is the same for
                        // every type.
                        if (columnLength == 1)
                            columnType = "CHAR";
                        else
                            columnType = "VARCHAR2";
                }
                else {
                    columnType = "";
                }
                
                // the value column is always treated as numerical
                miningTypes.put(columnName, new DataInfo("numerical","FLOAT"));
            }
        }
        catch(Exception ex){
            // return what was collected so far
        }
        finally {
            if (rs != null)
                rs.close();
            if (callableStatement != null)
                callableStatement.close();
            if (conn != null)
                conn.close();
        }
        return miningTypes;
    }

	/**
	 * Equal-width bounds from a statistics array's STAT_MIN and STAT_MAX.
	 */
	public Vector getEqualWidthBounds(double stats[], int numberOfBins) {

		return getEqualWidthBounds(stats[STAT_MIN]
				   ,stats[STAT_MAX]
				   ,numberOfBins);
	}
	/**
	 * Generates <numberOfBins> equal width bins.
	 */
	public Vector getEqualWidthBounds(double min, double max, int numberOfBins) {

		Vector retVal = null;
		// A constant or inverted range gives one bin, numbered 0, from min to max, returned
		// without rounding.
		if (min >= max) {
			retVal = new Vector();
			retVal.add(new oracle.dmt.odm.binning.Bin(0
									 ,min
									 ,max));
			return retVal;
		} else {
			retVal = new Vector();
		}
			
		// Compute the width of each bin
		double updateValue = (max-min)/numberOfBins;

		// These are the initial bounds
		double lower = min;
		// Worked case: min 0, max 10 and 4 bins give width 2.5 and bins [0,2.5], [2.5,5], [5,7.5],
		// [7.5,10]. With numberOfBins 0 the width is infinite, the loop does not run and an empty
		// vector comes back.
		double upper = lower+updateValue;

		// Now, create the bins
		for (int index = 0; index<numberOfBins; index++) {

			// Fix the last bin
			if (index==numberOfBins-1) {
				// Forcing the last upper bound to max keeps accumulated floating-point error from
				// leaving the maximum outside the last bin.
				upper = max;
			}

			// Create the new bin
			retVal.add(new Bin(index
					  ,lower
					  ,upper));

			// Compute the next bin bounds
			lower = upper;
			// Each bin starts where the previous one ended, so neighbouring bins share their
			// boundary value.
			upper = lower+updateValue;
		}

		// We wish to make the bounds user-friendly numbers so we
		// recreate the bin bounds before we return the new bin
		// bounds.

		// Set up the parameters for float -> string conversion
		int maximumFractionDigits = 2;
		// Formatter shared by all bins, allowing at most two fraction digits before AdjustFormat
		// runs.
		NumberFormat decimalFormat = DecimalFormat.getNumberInstance();
		decimalFormat.setGroupingUsed(true);
		decimalFormat.setMaximumFractionDigits(maximumFractionDigits);
		decimalFormat.setMinimumFractionDigits(0);
		DecimalFormat formatter = (DecimalFormat)decimalFormat;

		for (int index = 0; index<retVal.size(); index++) {

			// Grab a bin
			Bin bin = (Bin)retVal.elementAt(index);

			// Reformat the bin bounds according to its
			// current range.
			lower = bin.getLowerBound();
			upper = bin.getUpperBound();

			// Every bin's range is passed to AdjustFormat with the shared formatter before any
			// bound is formatted. All bins are therefore rounded with the formatter as the last
			// adjustment leaves it.
			DM4JNumericFormat.AdjustFormat(lower
										   ,upper
										   ,formatter);
		}
		
        Vector adjustedBounds = new Vector();
        
        for (int index = 0; index < retVal.size(); index++) {
            
            // Grab a bin
            Bin bin = (Bin)retVal.elementAt(index);
    
            // Format the bounds
            String lowBound = DM4JNumericFormat.SQLFormat(bin.getLowerBound(), formatter);
            String upBound = DM4JNumericFormat.SQLFormat(bin.getUpperBound(), formatter);
    
            // Bounds are rounded by formatting them as SQL numbers and parsing them back into new
            // Bin objects; the bin numbers are kept.
            adjustedBounds.add(new Bin(index, Double.parseDouble(lowBound), Double.parseDouble(upBound)));
        }

        return adjustedBounds;
	}

	/**
	 * True when the row's binning type string names a BinningType other than NONE; unknown names
	 * count as not binned.
	 */
	public boolean isAttributeBinned(int index) {

		// Get the BinType
		String binTypeString = getBinType(index);

		// Get the BinningType
		BinningType binType = null;

		if (null==binTypeString) {

			return false;
		} else {

			binType = BinningType.getInstance(binTypeString);

			// It if were equal to NONE, then the bin type was not
			// defined.
			if (null==binType) {

				return false;
			} else if (binType.equal(BinningType.NONE)) {

				return false;
			}
			return true;
		}
	}

	/**
	 * True only for the exact mining type string "numerical"; a missing type gives false.
	 */
	public boolean isNumeric(int index) {

		String miningType = getMiningType(index);
		if (null==miningType) {

			return false;
		}
		return 0==miningType
		.compareTo("numerical");
	}
	public String getMiningType(int index) {

		return (String)getData(COLUMN_NAMES.MTYPE
							   ,index);
	}
	public void setMiningType(int index, String data) {

		setData(COLUMN_NAMES.MTYPE
				,index
				,data);
	}
	/**
	 * A null type string is treated as NONE; otherwise the result is whatever
	 * BinningType.getInstance returns for the name.
	 */
	public BinningType getBinningType(int index) {

		String binTypeString = getBinType(index);
		if (null==binTypeString) {

			return BinningType.NONE;
		} else {

			return BinningType.getInstance(binTypeString);
		}
	}
	public boolean isEqualWidthBinning(int index) {

		return getBinningType(index).equal(BinningType.EQ_WIDTH);
	}
	public boolean isQtileBinning(int index) {

		return getBinningType(index).equal(BinningType.QTILE);
	}
	public boolean isTopNBinning(int index) {

		return getBinningType(index).equal(BinningType.TOPN);
	}
	public boolean isWinsorizeBinning(int index) {

		return getBinningType(index).equal(BinningType.WINSORIZE);
	}
	public boolean isCustomBinning(int index) {

		return getBinningType(index).equal(BinningType.CUSTOM);
	}
	public String getAttributeName(int index) {

		return (String)getData(COLUMN_NAMES.NAME
							   ,index);
	}
	/**
	 * Also records the name in the name-to-row map, where a repeated name maps to the most recent
	 * row.
	 */
	public void setAttributeName(int index, String data) {

		setData(COLUMN_NAMES.NAME
				,index
				,data);

		m_NameRow.put(data, new Integer(index));
	}

	/**
	 * Returns -1 when the name is not in the map.
	 */
	public int getAttributeRow(String attName)
	{
		Integer row = (Integer)m_NameRow.get(attName);

		return (row == null)? -1 : row.intValue();
	}

	/**
	 * Names of all rows in row order.
	 */
	public String[] getAllAttributeNames() 
	{
		int nRows = getRowCount();

		String[] AttNames = new String[nRows];

		for (int row = 0; row< nRows; row++ )
		{
			AttNames[row] = getAttributeName(row);
		}

		return AttNames;
	}
	/**
	 * The configured bin count plus 2, so 10 gives 12; 0 when no count is set.
	 */
	public int getHistogramBins(int index) {

		int retVal = 0;
		Integer bins = getNumberOfBins(index);
		if (null!=bins) {

			retVal = bins.intValue();
			retVal += 2;
		}
		return retVal;
	}
	public Double getTailPercent(int index) {

		return (Double)getData(COLUMN_NAMES.TAILPERCENT
							   ,index);
	}
	public Vector getBinBounds(int index) {

		return (Vector)getData(COLUMN_NAMES.BINBOUNDS
							   ,index);
	}

	/**
	 * Lower bound of the first stored bin, or 0 when there are no bounds.
	 */
	public double getCustomLowerBound(int index)
	{
		double bound = 0.;
		
		Vector v = getBinBounds(index);

		if(v != null && !v.isEmpty()){
			Bin myBin = (Bin)v.get(0);

			bound = myBin.getLowerBound();
		}

		return bound;
	}

	/**
	 * Upper bound of the last stored bin, or 0 when there are no bounds.
	 */
	public double getCustomUpperBound(int index)
	{
		double bound = 0.;

		Vector v = getBinBounds(index);

		if(v != null && !v.isEmpty()){
			Bin myBin = (Bin)v.get(v.size()-1);

			bound = myBin.getUpperBound();
		}

		return bound;
	}

	public void setBinBounds(int index, Vector data) {

		setData(COLUMN_NAMES.BINBOUNDS
				,index
				,data);
	}

	public void setTailPercent(int index, double data) {

		setData(COLUMN_NAMES.TAILPERCENT
				,index
				,new Double(data));
	}
	public void setNumberOfBins(int index, int data) {

		setData(COLUMN_NAMES.BINNUMBER
				,index
				,new Integer(data));
	}
	/**
	 * Clears the bin count cell to null, the state new rows start in.
	 */
	public void setNumberOfBins(int index) {

		setData(COLUMN_NAMES.BINNUMBER
				,index
				,null);
	}

	/**
	 * Bin values found by the latest histogram query, kept in EXTRA_DATA_4.
	 */
	public void setBinCategories(int index, Vector data)
	{
		setData(COLUMN_NAMES.EXTRA_DATA_4
				,index
				,data);
	}

	public Vector getBinCategories(int index)
	{
		return (Vector)getData(COLUMN_NAMES.EXTRA_DATA_4
				               ,index);
	}

	/**
	 * Number of non-null bins found by the latest histogram query, kept in EXTRA_DATA_5.
	 */
	public void setNumberOfNonNulls(int index, int data) {

		setData(COLUMN_NAMES.EXTRA_DATA_5
				,index
				,new Integer(data));
	}

	/**
	 * Returns 0 when no count has been stored.
	 */
	public int getNumberOfNonNulls(int index) {

		Integer nonNull = 
			(Integer)getData(COLUMN_NAMES.EXTRA_DATA_5, index);

		return (nonNull != null)? nonNull.intValue() : 0;
	}

	public Integer getNumberOfBins(int index) {

		return (Integer)getData(COLUMN_NAMES.BINNUMBER
								,index);
	}

	/**
	 * These setters all go through setBinType, which stores name:count and updates the step
	 * options.
	 */
	public void setEqualWidthBinning(int index, int bins) {

		setBinType(index, BinningType.EQ_WIDTH.getName(), bins);
	}
	public void setQtileBinning(int index, int bins) {

		setBinType(index, BinningType.QTILE.getName(), bins);
	}
	public void setWinsorizeBinning(int index, int bins) {

		setBinType(index, BinningType.WINSORIZE.getName(), bins);
	}
	public void setCustomBinning(int index, int bins) {

		setBinType(index, BinningType.CUSTOM.getName(), bins);
	}

	/**
	 * Returns a row to the unbinned state. For transactional sources, clearing the view definition
	 * also deletes the attribute's boundary-table rows.
	 */
	public void markAttributeUnBinned(int index) {

		// Clear the view definition ordering by index. This must
		// be first!
		clearViewDefiniton(index);

		// Start setting the params

		// The type should be NONE
		setBinTypeNONE(index);

		// The bins should be 0
		setNumberOfBins(index, 0);

		// The tail percent is reset to 0
		setData(COLUMN_NAMES.TAILPERCENT
				,index
				,new Double(0));

		// The bins bounds should be null
		setBinBounds(index
				,null);
	}
	public void markAttributeBinned(int index
									,BinningType binType
									,int binNumber) {

		setBinType(index, binType.getName(), binNumber);
	}
	public Integer getTotalCount(int index) {

		return (Integer)getData(COLUMN_NAMES.TOTAL
								,index);
	}
	/**
	 * Writes the first-order statistics into the row, with the count truncated to int. Skew and
	 * kurtosis are cleared, since they depend on the average and sigma just replaced.
	 */
	public void set1stOrderStatistics(int index, double stats[]) {

		// Count (cast to int).
		setData(COLUMN_NAMES.TOTAL
				,index
				,new Integer((int)stats[STAT_TOTAL]));

		// Average
		setData(COLUMN_NAMES.AVG
				,index
				,new Double(stats[STAT_AVERAGE]));

		// Max
		setData(COLUMN_NAMES.MAX
				,index
				,new Double(stats[STAT_MAX]));

		// Min
		setData(COLUMN_NAMES.MIN
				,index
				,new Double(stats[STAT_MIN]));

		// Var
		setData(COLUMN_NAMES.VAR
				,index
				,new Double(stats[STAT_VARIANCE]));

		// Sigma
		setData(COLUMN_NAMES.STDDEV
				,index
				,new Double(stats[STAT_STDEV]));

		// Skew
		setData(COLUMN_NAMES.SKEW
				,index
				,null);

		// Kurt
		setData(COLUMN_NAMES.KURT
				,index
				,null);
	}
	/**
	 * Reads the row's cached statistics into a new array; missing cells give 0, and skew and
	 * kurtosis are always 0.
	 */
	public double[] getStats(int index) {

		double stats[] = new double[NUMBER_STATS];

		// Count (cast to int).
		Integer intData = (Integer)getData(COLUMN_NAMES.TOTAL
										   ,index);
		stats[STAT_TOTAL] = (null==intData)?0:intData.intValue();
		// Average
		Double doubleData = (Double)getData(COLUMN_NAMES.AVG
											,index);
		stats[STAT_AVERAGE] = (null==doubleData)?0:doubleData.doubleValue();

		// Max
		doubleData = (Double)getData(COLUMN_NAMES.MAX
									 ,index);
		stats[STAT_MAX] = (null==doubleData)?0:doubleData.doubleValue();

		// Min
		doubleData = (Double)getData(COLUMN_NAMES.MIN
									 ,index);
		stats[STAT_MIN] = (null==doubleData)?0:doubleData.doubleValue();

		// Var
		doubleData = (Double)getData(COLUMN_NAMES.VAR
									 ,index);
		stats[STAT_VARIANCE] = (null==doubleData)?0:doubleData.doubleValue();

		// Stdev
		doubleData = (Double)getData(COLUMN_NAMES.STDDEV
									 ,index);
		stats[STAT_STDEV] = (null==doubleData)?0:doubleData.doubleValue();

		// Skewness
		stats[STAT_SKEW] = 0;
		
		// Kurtosis
		stats[STAT_KURT] = 0;
		
		return stats;
	}

	public Double getSkew(int index) {

		return (Double)getData(COLUMN_NAMES.SKEW
							   ,index);
	}
	/**
	 * Sets the skewness statistic.
	 */
	public void setSkew(int index, Double data) {

		setData(COLUMN_NAMES.SKEW
				,index
				,data);
	}
	public Double getKurtosis(int index) {

		return (Double)getData(COLUMN_NAMES.KURT
							   ,index);
	}
	/**
	 * Sets the kurtosis statistic.
	 */
	public void setKurtosis(int index, Double data) {

		setData(COLUMN_NAMES.KURT
				,index
				,data);
	}
	public Double getAverage(int index) {

		return (Double)getData(COLUMN_NAMES.AVG
							   ,index);
	}
	public Double getMin(int index) {

		return (Double)getData(COLUMN_NAMES.MIN
							   ,index);
	}
	public Integer getDistinctValue(int index) {
        
        return (Integer)getData(COLUMN_NAMES.DISTINCT, index);
    }
    
	public Double getMax(int index) {

		return (Double)getData(COLUMN_NAMES.MAX
							   ,index);
	}

	/**
	 * Returns the computed variance of the attribute (or <code>null</code> if it 
	 * has not been defined yet.
	 * 
	 * @param index the index of the column for attribute.
	 * 
	 * @return Returns the variance. May return <code>null</code>.
	 */
	public Double getVariance(int index) {

		return (Double)getData(COLUMN_NAMES.VAR
							   ,index);
	}	
	
	/**
	 * Returns the sigma of the attribute (or <code>null</code> if it 
	 * has not been defined yet.
	 * 
	 * @param index the index of the column for attribute.
	 * 
	 * @return Returns the sigma. May return <code>null</code>.
	 */
	public Double getSigma(int index) {

		return (Double)getData(COLUMN_NAMES.STDDEV
							   ,index);
	}
	/**
	 * Sets the skewness and kurtosis statistics.
	 */
	public void set2ndOrderStatistics(int index, double[] stats) {

		// Skew
		setData(COLUMN_NAMES.SKEW
				,index
				,new Double(stats[STAT_SKEW]));

		// Kurt
		setData(COLUMN_NAMES.KURT
				,index
				,new Double(stats[STAT_KURT]));
	}
	/**
	 * The activity type is kept in the DEFAULT_ALGORITHM cell.
	 */
	public void setActivityType(int index, ActivityType activityType) {

		// Store the ActivityType object
		setData(COLUMN_NAMES.DEFAULT_ALGORITHM
				,index
				,activityType);
	}
	public ActivityType getActivityType(int index) {

		// Get the ActivityType object
		return (ActivityType)
		getData(COLUMN_NAMES.DEFAULT_ALGORITHM
				,index);
	}

	/**
	 * Extracts and returns a case statement for a view definition by row.
	 * 
	 * @param row the row number
	 */
	protected StringBuffer getCaseStatement(int row) {

		// Cuts the first CASE expression out of the row's view text. Worked case: for CREATE VIEW
		// ... AS SELECT ( CASE WHEN "A(1)" < 5 THEN 1 ... end) "A(1)", the scan skips the
		// parenthesis inside the quoted name. It starts at "( CASE" and returns everything up to
		// and including " end) ".
		StringBuffer retVal = new StringBuffer("");

		// Grab the view definition
		StringBuffer viewDefinition = getViewDefinition(row);

		// Check the view definition
		if (viewDefinition==null || 0==viewDefinition.length()) {

			// We cannot do this
			return retVal;
		}

		// These are the positions to grab the definition
		int positionStart = -1;
		int positionEnd   = -1;

		//*** Grab the BEGIN-END marked section.
		boolean hasQuotes = false;
		// Each double quote toggles an inside-identifier flag, so parentheses inside quoted names
		// are not taken as the start.
		for (int i = 0; i<viewDefinition .length(); i++) {

			// Toggle the hasQuotes flag
			if ('"'==viewDefinition.charAt(i)) {

				hasQuotes = hasQuotes?false:true;
			}

			// Parentheses inside quotes are skipped.
			if ('('==viewDefinition.charAt(i) &&
					!hasQuotes) {

				// Mark the start at the first unquoted parenthesis
				positionStart = i;

				// Mark the end as the first occurence
				// of " end) "
				String mark = " end) ";

				// The end marker is searched from the start of the text, not from the parenthesis
				// found.
				int currentEndIndex = viewDefinition.indexOf(mark);

				if (currentEndIndex!=-1) {

					// Add the length of the mark so that
					// it is included.
					positionEnd = currentEndIndex+mark.length();
				}
				break;
			}
		}

		// Generate the string if the start and end position were found.
		if (positionStart!=-1 &&
				positionEnd!=-1) {

			// Make the string to return
			retVal.append(viewDefinition.substring(positionStart
												   ,positionEnd));
		} else if (isDebug()) {

			System.out.println("malformed view definition");
		}
		return retVal;
	}
	/**
	 * Set the view definition for the data source object: each
	 * row shares the same view definition.
	 * 
	 */
	public void splitViewDefinitionTX(StringBuffer viewDef, int rows[]) {

	    // Loop through the list of rows and assign the
	    // viewDef to each one.
	    for (int i = 0; i<rows.length; i++) {

	        // Every listed row gets the same buffer object, so later changes to it show in all of
	        // them.
	        setViewDefinition(rows[i], viewDef);
	    }
	}
	
	/**
	 * Parses <var>viewDef</var> to get all of the CASE statements.
	 * It inserts the requisite header and footer
	 * portions to make syntactially correct supervised / unsupervised discretization
	 * views. These are stored into the appropriate rows using
	 * <code>setViewDefinition</code>.
	 * 
	 * @param viewDef a temporary view definitions wherein the CASE
	 * statements are properly aligned and sequenced
	 * @param rows the rows to store the view definitions for.
	 */
	public void splitViewDefinition(StringBuffer viewDef
									,int rows[]) {
	    
		// Transactional data shares one view definition across rows
		if(m_isTransactional && !m_bSingleMetric) {

		    // Transactional bins live in the boundary table and share one view, so no splitting is
		    // done.
		    splitViewDefinitionTX(viewDef, rows);
		    
		    return;
		}

		// Define the basic SQL strings
		StringBuffer columns  = new StringBuffer("CREATE VIEW ");
		// Schema and view name are double-quoted here, and each row gets its own one-column CREATE
		// VIEW statement.
		columns.append("\""+m_userSchemaName+"\"" + "."+"\""+ m_resultViewName+"\"");

		columns.append(" AS SELECT ");
		String viewDefString = viewDef.toString();

		// Iterate by column
		for (int index = 0; index<rows.length; index++) {

			// Make the string to look for in the viewDef
			String name = getAttributeName(rows[index]);
			
			// Use the quoted column name
			name = "\"" + getColumnName(name) + "\"";
			
			// Each row's expression is found by the text that starts it; a row whose expression is
			// missing keeps its previous definition.
			String marker = "( CASE WHEN "+name;			

			int start = viewDefString.indexOf(marker);

			// Check for validity before we build this thing.
			if (start==-1) {

				continue;
			}

			// Grab the BinningType of this bin
			BinningType binType = getBinningType(rows[index]);

			// Different end markers for QTILE and EW/WIN
			if (binType.equal(BinningType.QTILE)) {

				// Quantile expressions close with " end) name", which also matches inside "else
				// null end) name". Equal-width expressions close with "else null end) name".
				marker = " end) "+name;
			} else {

				marker = "else null end) "+name;
			}

			// Find the end position.
			int end = viewDefString.indexOf(marker);

			// Did not find it as the binning type dictates?
			if (end==-1) {

				// Reset the marker and try the default afterwards
				marker = " is not null then 1 end) "+name;

				// Single-bin expressions end with " is not null then 1 end) name", which is tried
				// when the type's own marker is not found.
				end = viewDefString.indexOf(marker);

				if (end==-1) {
				    
					continue;
				}
			}

			// Build the full view header for this statement.
			StringBuffer tempViewDef = new StringBuffer(columns.toString());

			// Then add the view.
			tempViewDef.append(viewDefString.substring(start,end));

			// Then add the view marker, which may have been the
			// default
			tempViewDef.append(marker);

			// Finally, add the FROM clause
			tempViewDef.append(" FROM ");
			// Each statement reads from the sampled data, so histogram queries built from it count
			// the sample.
			tempViewDef.append(getSampledDataLocation());

			setViewDefinition(rows[index]
					  ,tempViewDef);
		}
	}
	
	/**
	 * Builds the CASE view for the given rows over the sampled data and stores a per-row CREATE
	 * VIEW through splitViewDefinition. isSupervised is passed on as the needReplace flag, which
	 * for transactional sources deletes the rows' old boundary entries first. An exception yields
	 * an empty buffer.
	 */
	public StringBuffer getViewDefinition(Connection conn, int[] targetInputRows, boolean isSupervised) {

		StringBuffer retVal = new StringBuffer();
		try {

			// Create the definition (this will be a view open-ended query).
			retVal = createNumericOpenEndedViewDefinition(m_tableColumns
						,targetInputRows
						,getSampledDataLocation()
						,m_userSchemaName
						,m_resultViewName
						,isSupervised);
			
			// Now, we need to split this StringBuffer into individual
			// CASE statements.
			splitViewDefinition(retVal
								,targetInputRows);
		}
		catch (Exception e) {

			retVal = new StringBuffer();
		}

		return retVal;
	}

	/**
	 * Writes every row's bin bounds into the numeric boundary table as rows of attribute, boundary
	 * value, bin label and transactional prefix. Each bin adds its lower bound, labelled null for
	 * the first bin and with the bin number otherwise; the last bin also adds its upper bound
	 * labelled bin+1. Bins 0 [0,5] and 1 [5,10] of C give (C,0,null,p), (C,5,'1',p), (C,10,'2',p).
	 */
	public void populateBinBoundaries(AbstractActivity activity) throws java.sql.SQLException {

		Connection conn = null;
		boolean success = true;
		PreparedStatement stmt = null;

		try {

			// Get a database connection
			conn = DM4JConnectionManager .getDbConnection();

			// A boundary table name is generated when none exists yet.
			if (m_numericalDiscretizationTableName==null) {

				// Pass in the prefix we are trying to make unique..
				m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX
						,conn
						,"");
			}

			// Create the temporary bin table before
			// inserting elements.
			DM4JTransformation.CREATE_BIN_NUM(conn, m_numericalDiscretizationTableName, m_userSchemaName);


			// Create the prepared statement used to populate
			// the rows.
			String prepString = MessageFormat.format("INSERT INTO {0}.{1} VALUES (?, ?, ?, ?)"
					,new String[]{m_userSchemaName
							,m_numericalDiscretizationTableName});

			// Map each transactional alias to its prefix
			Hashtable prefixTable = new Hashtable();
			// Maps each transactional mapping alias to its prefix. An attribute whose name equals
			// an alias gets that prefix in its rows; others get NULL.
			if (activity != null) {
				LinkedHashSet mTables = activity.getTables();
				if (mTables != null) {
					for (Iterator itr = mTables.iterator();itr.hasNext();)
					{
						Table mTable = (Table)itr.next();
						if (mTable.isTransactionalRelationship())
						{
							ArrayList txnMappings = mTable.getTxnMappings();
							if (txnMappings != null) {
								for (int ii = 0; ii < txnMappings.size(); ii++) {
									Mapping m = (Mapping) txnMappings.get(ii);
									prefixTable.put(m.getAlias(), m.getPrefix());
								}
							}
						}
					}
				}
			}

			// Create the prepared statement to modify rows
			// in the bins table.

			success = conn.getAutoCommit();
			// Autocommit is turned off so the batched inserts commit together; the original
			// setting is restored in finally.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(prepString);
			((OraclePreparedStatement)stmt).setExecuteBatch(BATCH_SIZE);

			// Set the start and end values for this column
			boolean requiresExecution = false;
			for (int i = 0; i<getRowCount(); i++) {

				//*** Input each bin bound into the column table.

				// This is the column in question
				String column = getAttributeName(i);

				// Get the vector of bin bounds.
				Vector bounds = getBinBounds(i);

				// Get the list of bin bounds associated with the column
				if (bounds!=null) {

				    Bin binBounds[] = (Bin[])bounds
					.toArray(new Bin[bounds.size()]);

				    // For each bin
				    for (int index=0; index<binBounds.length; index++) {

					// Get the bins arrays
					double lowBound = binBounds[index].getLowerBound();
					double upBound  = binBounds[index].getUpperBound();
					int    bin      = binBounds[index].getBinNumber();

					// Now, let's fill in some of the
					// prepared statements.

					        int repIndex = 1;
						try {
						    // Column name
						    stmt.setString(repIndex++, column);
						    
						    // Lower bound
						    if (lowBound < -Float.MAX_VALUE)
						        lowBound = -Float.MAX_VALUE;
						    
						    
						    // Lower bounds below -Float.MAX_VALUE are clamped to it, so minus
						    // infinity is stored as a finite number.
						    stmt.setDouble(repIndex++, lowBound);
						    
						    if (index == 0)
						        stmt.setNull(repIndex++, Types.VARCHAR);
						    else
						        stmt.setString(repIndex++, String.valueOf(bin));

						    String prefixValue = (String)prefixTable.get(column);
						    if(prefixValue != null) {
						        stmt.setString(repIndex++, prefixValue);
						    } else { 
						        stmt.setNull(repIndex++, Types.VARCHAR);
						    }

						    // Mark that the batch must be sent.
						    requiresExecution = true;						    
						    // With Oracle batching on, executeUpdate queues the row and sends it
						    // only when 100 rows are pending.
						    stmt.executeUpdate();
					
						    // Only the last bin contributes its upper bound, which closes the
						    // final interval.
						    if (index == binBounds.length-1) {

							    // Add the last bin
							    int lastIndex = 1;
							    stmt.setString(lastIndex++,column);
							    stmt.setDouble(lastIndex++, upBound);
							    stmt.setString(lastIndex++, String.valueOf(bin+1));
							    if (prefixValue != null)
							    {
								    stmt.setString(lastIndex++, prefixValue);
							    } else {
								    stmt.setNull(lastIndex++, Types.VARCHAR);
							    }	
							    stmt.executeUpdate();
						    }
						} catch (Exception e) {
							// Bins that fail to insert are skipped.
						}
				    }
				}
			}
			// Execute the last batch if we are using executeBatch processing.

			if (requiresExecution) {

				((OraclePreparedStatement)stmt).sendBatch();
				// Sends the remaining queued rows and commits; the last partial batch is written
				// only here.
				conn.commit();
			}
		} catch (Exception e) {

			// Failures are ignored; resources are released below.

		} finally {

			// Restore the original transaction settings
			conn.setAutoCommit(success);

			if (stmt!=null) {

				stmt.close();
			}
			conn.close();
		}
	}
  
   /**
   * Bounds of a single bin.
   */
  public static class BinBound
  {
    /**
     * Bin number and bounds, used when building CASE expressions and label maps.
     */
    public int m_binNumber;
    public double m_lowerBound;
    public double m_upperBound;    
    
    BinBound(int binNumber, double lowerBound, double upperBound)
    {
      m_binNumber = binNumber;
      m_lowerBound = lowerBound;
      m_upperBound = upperBound;
    }
    
  }
  
  /**
   * Writes the bins of the given rows into a six-column boundary table: attribute, lower, upper,
   * one-based bin id, type 'T' and label. The label is "lower - upper", or only the lower bound
   * when the bounds are equal, so bin 0 [2.5,5.0] becomes (A, 2.5, 5.0, 1, 'T', '2.5 - 5.0'). Uses
   * Oracle batching with autocommit off, and a failed row is skipped silently.
   */
  private void populateGroupNumericBinBoundaries(Connection conn, int []rows, String boundaryTableName, String schema_name) throws SQLException
  {
    if(rows == null || rows.length == 0)
      return;
    // Schema and table name are inserted unquoted.
    String insertStmt = MessageFormat.format("INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)",new String[] { 
            schema_name, boundaryTableName
           });
    PreparedStatement pstmt = null;
    boolean autoCommit = true;
    boolean rowsWritten = false;
    try
    {  
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
      pstmt = conn.prepareStatement(insertStmt);
      
      ((OraclePreparedStatement)pstmt).setExecuteBatch(BATCH_SIZE);
      
      for(int row = 0; row < rows.length; row++)
      {
        String cdsAttrName = getAttributeName(rows[row]);        
        Vector bounds = this.getBinBounds(rows[row]);
        if(bounds == null)
         continue;
        
        Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
        for( int i = 0; i < g_bounds.length; i++ )
        {
          double lowerBound = g_bounds[i].getLowerBound();
          double upperBound = g_bounds[i].getUpperBound();
          int binNumber = g_bounds[i].getBinNumber();
          
          StringBuffer binLabel = new StringBuffer(String.valueOf(lowerBound));
          if( lowerBound < upperBound )
            binLabel.append(" - "+String.valueOf(upperBound));          
          
          int index = 1;
          String type="T";
          try {
            pstmt.setString(index++,cdsAttrName);
            // lower bounds below the most negative float are clamped to it
            if(lowerBound < -Float.MAX_VALUE)
              lowerBound = -Float.MAX_VALUE;   
            pstmt.setDouble(index++,lowerBound);
            pstmt.setDouble(index++,upperBound);
            //bin number should be one based.
            pstmt.setInt(index++,binNumber+1);
            pstmt.setString(index++,type);
            pstmt.setString(index++,binLabel.toString());
            rowsWritten = true;
            pstmt.executeUpdate();               
          }
          catch(Exception e) {
          }          
        }
      }
      // The batch is sent and the transaction committed only on this branch; the flag is set to
      // true before every executeUpdate, so this branch runs when at least one row was prepared.
      if( rowsWritten )
      {
        // Send the remaining parameters.
        ((OraclePreparedStatement)pstmt).sendBatch();  
        // Commit.
        conn.commit();  
      }  
    }
    catch(Exception e)
    {
    }
    finally
    {        
      // Restores the caller's autocommit setting even when the inserts failed.
      conn.setAutoCommit(autoCommit);
      if(pstmt != null)
       pstmt.close();
    } 
  }  
  
  /**
   * Inserts one bound row with the bin number as passed and executes it at once. Rows with a lower
   * bound at or below Float.MIN_VALUE, which includes 0 and all negatives, are not written.
   */
  private void insertBoundsQtile(PreparedStatement pstmt, String attrName, double lower, double upper, int bin, StringBuffer binLabel)
  {
    // rows whose lower bound is not above the smallest positive float are skipped
    if ( lower <= Float.MIN_VALUE )
        return;
    
    String type="T";
    int index = 1;
    try {
      pstmt.setString(index++,attrName);
      pstmt.setDouble(index++,lower);
      pstmt.setDouble(index++,upper);
      pstmt.setInt(index++,bin);
      pstmt.setString(index++,type);
      pstmt.setString(index++,binLabel.toString());
                
      pstmt.execute();      
    }
    catch(Exception e) {
    }    
  }
  
  /**
   * Inserts one six-column bound row and executes it at once; failures are ignored.
   */
  private void insertBounds(PreparedStatement pstmt, String attrName, double lower, double upper, int bin, StringBuffer binLabel)
  {
    String type="T";
    int index = 1;
    try {
      pstmt.setString(index++,attrName);
      pstmt.setDouble(index++,lower);
      pstmt.setDouble(index++,upper);
      pstmt.setInt(index++,bin+1);
      pstmt.setString(index++,type);
      pstmt.setString(index++,binLabel.toString());
      // bin number is stored one based
      pstmt.execute();      
    }
    catch(Exception e) {
    }    
  }  
 
 /**
  * Deletes all rows for one attribute from the numeric boundary table, on its own connection;
  * failures are swallowed.
  */
 private void removeNumericAttributeFromBinBoundary(String attrName)
 {
   Connection conn = null;  
   try    
   {
    conn = DM4JConnectionManager.getDbConnection();
    
    String boundaryTableName = "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"";
   
    StringBuffer str = new StringBuffer("DELETE FROM " + boundaryTableName +" WHERE \n");
     
    // should replace "'" with "''"
    String escapedAttrName = attrName;
    try
    {
         escapedAttrName = TransformsDirector.getReplacedString(attrName, "'", "''");
    }
    catch(Exception e)
    {
    }
    
    // Single quotes in the name are doubled; if that replacement fails, the raw name is used.
    StringBuffer keys = new StringBuffer("COLUMN_NAME = '"+escapedAttrName+"'") ;
    str.append(keys);
    DM4JTransformation.removeAttributesFromBinBoundaryTable(conn, str.toString()); 
   
   } catch(Exception e1)
   {
  } finally  
 { 
   try 
   {  
    if(conn != null)
    conn.close();           
   } catch (Exception e2) 
   { 
    e2.printStackTrace();   
   }
 } 
}  
  
    
  /**
   * Builds the CREATE VIEW text that bins a transactional source through the boundary tables,
   * keeping the id, attribute and value column names. A value gets the bin whose open interval
   * (lower, upper) contains it. Failing that, it gets a bin from an exact match on a categorical
   * value, a numeric lower boundary or the top bin's upper boundary. Otherwise a numerically
   * binned attribute gives NULL, and an attribute with no boundary or null-category rows keeps its
   * raw value. With bins 1 (0,5) and 2 (5,10): 3→1, 5→2, 10→2, 12→NULL.
   */
  StringBuffer createTXViewDefinition( String sampled, String schema, String view )
  {
    // Table names come from the fields, not from the schema argument, which names only the view.
    String boundaryTableName = "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"";
    String categoricalBinTableName = "\""+m_userSchemaName+"\".\""+m_categoricalDiscretizationTableName+"\"";

    // The pieces are joined in order into one statement; the optimizer hints affect only the
    // execution plan, not the result.
    String stmt[] = new String[] {
        "CREATE VIEW ",schema,".",view," AS SELECT ","\n",
        "/*+ PQ_DISTRIBUTE(tm BROADCAST, NONE) NO_MERGE(tm) NO_MERGE(bm) SWAP_JOIN_INPUTS(bm) USE_HASH(bm tm) */ ","\n",
        "tm.id ",'"'+m_seqIdMapping+'"',
        ",tm.cn ",'"'+m_attributeMapping+'"',", ","\n",
        "CASE WHEN tm.b IS NOT NULL THEN tm.b ELSE CASE WHEN bm.b IS NULL THEN tm.nv ","\n",
        "ELSE CASE WHEN bm.b != 0 THEN bm.b ELSE NULL END END END ","\n",
        '"'+m_valueMapping+'"'," FROM (SELECT ",
        "/*+ PQ_DISTRIBUTE(tn BROADCAST, NONE) NO_MERGE(tn) NO_MERGE(bn) SWAP_JOIN_INPUTS(bn) USE_HASH(bn tn) */ ","\n",
                "tn.id,tn.cn,tn.nv,CASE WHEN tn.b IS NOT NULL THEN tn.b ELSE bn.b END b ","\n",
        "FROM (","\n",
        "SELECT /*+ PARALLEL(tr) PQ_DISTRIBUTE(tr BROADCAST, NONE) NO_MERGE(tr) NO_MERGE(br) SWAP_JOIN_INPUTS(br) USE_HASH(br tr) */ ","\n",
        "tr.",'"'+m_seqIdMapping+'"'," id,tr.",'"'+m_attributeMapping+'"'," cn,tr.",
        '"'+m_valueMapping+'"'," nv,br.b FROM ","\n",
        sampled," tr ","\n",
        "LEFT OUTER JOIN (","\n",
                    "SELECT /*+ PARALLEL(n) */ column_name c, lower_boundary l,upper_boundary u,bin_id b ","\n",
                    " FROM ",boundaryTableName," n ","\n",  
                    "WHERE lower_boundary != upper_boundary) br ","\n",                                    
        "ON tr.",'"'+m_attributeMapping+'"'," = br.c AND tr.",'"'+m_valueMapping+'"'," > br.l AND tr.",'"'+m_valueMapping+'"'," < br.u) tn ","\n",
        "LEFT OUTER JOIN (SELECT /*+ PARALLEL(c) */ column_name c,category_value n,group_id b ","\n",
                 " FROM ",categoricalBinTableName," c ","\n", 
                 "WHERE category_value IS NOT NULL ","\n",
                 "UNION ALL ","\n",
                 "SELECT /*+ PARALLEL(n) */ column_name c,lower_boundary n,bin_id b ","\n",
                 " FROM ",boundaryTableName," n ","\n",
                 "WHERE lower_boundary != upper_boundary ","\n",
        "UNION ALL ","\n",
                 "SELECT column_name c,upper_boundary n,bin_id b FROM (","\n",
                                            "SELECT /*+ PARALLEL(n) */ n.*,MAX(bin_id) OVER (PARTITION BY column_name) max_bin ","\n",
                                            " FROM ",boundaryTableName," n ","\n",
                                            ") ","\n",
                                 "WHERE bin_id = max_bin) bn ON tn.cn = bn.c AND tn.nv = bn.n) tm LEFT OUTER JOIN (SELECT /*+PARALLEL(c) */ " ,"\n",
                 "column_name c,group_id b ","\n",
                 " FROM ",categoricalBinTableName," c ","\n",
                 "WHERE category_value IS NULL ","\n",
                 "UNION ALL SELECT /*+ PARALLEL(n) */ column_name c,0 b ","\n",
                 " FROM ",boundaryTableName," n ","\n",
                 "WHERE bin_id = 1) bm ON tm.cn = bm.c ","\n"};
    StringBuffer buf = new StringBuffer();
    
    for (int i = 0; i < stmt.length; i++)
    {
      buf.append(stmt[i]);
    }
    
    return buf;   
  }

  /**
   * Transactional view build. The given rows' bins are written to the boundary table, after their
   * old rows are deleted when needReplace is set. Label maps are made for attributes with more
   * than one bound. The shared sampled view text is returned unchanged, since binning happens
   * through the table, and errors are swallowed.
   */
  protected StringBuffer createNumericOpenEndedViewDefinitionTX(Vector attributes, 
                   int[] attr_rows, String scrName,
                   String schema, boolean needReplace)
  {
    Connection conn = null;  
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      
      if(needReplace)
       // if column_name will be updated, all instances will be deleted if existed.
       this.cleanBinBoundary(conn, "\""+m_userSchemaName+"\".\""+m_numericalDiscretizationTableName +"\"", attr_rows);
      // Deleting before inserting keeps an attribute from holding two sets of bounds in the table.
      this.populateGroupNumericBinBoundaries(conn, attr_rows,m_numericalDiscretizationTableName, m_userSchemaName);      
   
      int length_of_count = attributes.size();
      DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
      // Binning types are keyed by attribute name, bounds by the double-quoted name.
      Hashtable bintypes = new Hashtable();
      for(int row = 0; row < attr_rows.length; row++)
      {
        String cdsAttrName = getAttributeName(attr_rows[row]);
        bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
        Vector bounds = this.getBinBounds(attr_rows[row]);
        if(bounds == null || bounds.size() == 0)
         continue;
        
        Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
        for( int i = 0; i < g_bounds.length; i++ )
        {
          int binNumber = g_bounds[i].getBinNumber();
          double lowerBound = g_bounds[i].getLowerBound();
          double upperBound = g_bounds[i].getUpperBound();
        
          map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
        }        
      }
      
      for (int i = 0; i < length_of_count; i++)
      {
        String attribute = (String)attributes.elementAt(i);
        String name = '"'+attribute+'"';
        BinningType type = (BinningType) bintypes.get((String)attributes.elementAt(i));
        // process the columns which include more than 1 records
        if( false == map.isEmpty(name) && map.size(name) > 1) 
        {
          // Only the label map is produced here; the SQL stays the shared transactional view.
          if( type.equal(BinningType.QTILE ))
            prepareQtileDefinitionTX(map, name, attribute);
          else
            prepareEqWidthDefinitionTX(map, name, attribute);
        }                  
        // other columns are skipped here
      }
      map.clear();      
    }catch(Exception e)
    { 
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
        }
      }
    }
    
    return m_txSampledViewDefinition;  
  }

  /**
   * Label-mode variant of the transactional build: the same table writes, with label maps from the
   * label preparers.
   */
  protected StringBuffer createNumericOpenEndedViewDefinitionLabelsTX(Vector attributes, int[] attr_rows, String scrName, String schema, boolean needReplace) {
	    Connection conn = null;  
	    try {
	      conn = DM4JConnectionManager.getDbConnection();
	      
	      if(needReplace) {
	       // if column_name will be updated, all instances will be deleted if existed.
	       this.cleanBinBoundary(conn, "\"" + this.m_userSchemaName + "\".\"" + this.m_numericalDiscretizationTableName + "\"", 
	       														 attr_rows);
	      }
	      this.populateGroupNumericBinBoundaries(conn, attr_rows, this.m_numericalDiscretizationTableName, m_userSchemaName);      
	   
	      int length_of_count = attributes.size();
	      DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
	      Hashtable bintypes = new Hashtable();
	      for(int row = 0; row < attr_rows.length; row++) {
	        String cdsAttrName = getAttributeName(attr_rows[row]);
	        bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
	        Vector bounds = this.getBinBounds(attr_rows[row]);
	        if(bounds == null || bounds.size() == 0)
	         continue;
	        
	        Bin[] g_bounds = (Bin[]) bounds.toArray(new Bin[bounds.size()]);
	        for( int i = 0; i < g_bounds.length; i++ )
	        {
	          int binNumber = g_bounds[i].getBinNumber();
	          double lowerBound = g_bounds[i].getLowerBound();
	          double upperBound = g_bounds[i].getUpperBound();
	        
	          map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
	        }        
	      }
	      
	      for (int i = 0; i < length_of_count; i++)
	      {
	        String attribute = (String)attributes.elementAt(i);
	        String name = '"'+attribute+'"';
	        BinningType type = (BinningType) bintypes.get((String)attributes.elementAt(i));
	        // process the columns which include more than 1 records
	        if( false == map.isEmpty(name) && map.size(name) > 1) 
	        {
	          if( type.equal(BinningType.QTILE ))
	            prepareQtileDefinitionLabelsTX(map, name, attribute);
	          else
	            prepareEqWidthDefinitionLabelsTX(map, name, attribute);
	        }                  
	        // other columns are skipped here
	      }
	      map.clear();      
	    }catch(Exception e)
	    { 
	    }
	    finally
	    {
	      if (conn != null)
	      {
	        try
	        {
	          conn.close();
	        }
	        catch (Exception e2)
	        {
	          e2.printStackTrace();
	        }
	      }
	    }
	    
	    return m_txSampledViewDefinition;  
	  }
  
  /**
   * Builds the CASE view over scrName for the given rows. Label mode goes to the label builder and
   * transactional sources to the TX builder. Otherwise a CREATE VIEW with one output per plain
   * attribute is produced, and complex attributes are handed to processNumTxSource after the FROM.
   */
  protected StringBuffer createNumericOpenEndedViewDefinition(Vector attributes, 
                   int[] attr_rows, String scrName, String schema, String view, boolean needReplace)
  {
    if (isLabels()) {
    	return createNumericOpenEndedViewDefinitionLabels(attributes, attr_rows, scrName, schema, view, needReplace);
    } else if(m_isTransactional && !m_bSingleMetric) {
      return createNumericOpenEndedViewDefinitionTX(attributes, attr_rows, schema, view, needReplace);
    }
    
    // Schema and view are inserted unquoted in this form.
    StringBuffer definition = new StringBuffer("CREATE VIEW "+schema+"."+view+" AS SELECT "+"\n");   
   
    int length_of_count = attributes.size();
    DiscretizeDataSource.BinBoundMap	map = new DiscretizeDataSource.BinBoundMap( length_of_count );
    Hashtable bintypes = new Hashtable();
    for(int row = 0; row < attr_rows.length; row++)
    {
      // Bounds and types are keyed by the physical column name, so single-metric attributes are
      // looked up by their value column.
      String cdsAttrName = getColumnName(getAttributeName(attr_rows[row]));
      bintypes.put(cdsAttrName, getBinningType(attr_rows[row]));
      Vector bounds = this.getBinBounds(attr_rows[row]);
      if(bounds == null || bounds.size() == 0)
       continue;
      
      Bin[] g_bounds = (Bin[])bounds.toArray(new Bin[bounds.size()]);
      for( int i = 0; i < g_bounds.length; i++ )
      {
        int binNumber = g_bounds[i].getBinNumber();
        double lowerBound = g_bounds[i].getLowerBound();
        double upperBound = g_bounds[i].getUpperBound();
      
        map.addBinBound('"'+cdsAttrName+'"', new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));          
      }        
    }
    
    // split the attributes into complex (transactional) and plain ones
    Vector<String> complexAttrs = new Vector<String>();
    Vector<String> plainAttrs = new Vector<String>();
    for( int i = 0; i < length_of_count; i++ )
    {
      String attrName = (String)attributes.elementAt(i);
      // Attributes with complex attribute info from the logical data source are handled after the
      // SELECT list; with no logical data source every attribute is plain.
      String complexAttr = m_lds == null ? null : m_lds.getComplexAttributeInfo(attrName);
      if(complexAttr != null)
      {
        complexAttrs.add(attrName);
      }
      else
      {
        plainAttrs.add(attrName);
      }
    }

    for( int i = 0; i < plainAttrs.size(); i++ )
    {
      String attribute = plainAttrs.elementAt(i);
      String name = '"'+getColumnName(attribute)+'"';
      BinningType type = (BinningType) bintypes.get(getColumnName(attribute));
      // No bounds: the column passes through unchanged under its own name.
      if( map.isEmpty(name) )
      {
        definition.append(name);
      }
      else if(map.size(name) == 1)
      {  
        // One bound: the column becomes 1 when not null and NULL otherwise, labelled with the
        // not-null text.
        definition.append("( CASE ");
        definition.append("WHEN ");
        definition.append(name);
        definition.append(" is not null then 1 end) " + name);
        String str = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
        Hashtable dic = new Hashtable();
        dic.put(appendSingleQuotes("1"), str);
        int rowIdx = this.getAttributeRow(attribute) ;
        this.setMapCategorytoRange(rowIdx, dic);
      }
      else if( type.equal(BinningType.QTILE ))
        prepareQtileDefinition(definition, map, name, attribute);
      else
        prepareEqWidthDefinition(definition, map, name, attribute);
      // Commas go between outputs, with none after the last plain attribute.
      if( i < plainAttrs.size()-1 )
        definition.append(",");
      definition.append("\n");        
    }    
    
    definition.append(" FROM " + scrName);
    for(int i = 0; i < complexAttrs.size(); i++)
    {
      String attrName = complexAttrs.elementAt(i);
      // Complex attributes not among the given rows are skipped.
      if(false == this.isSelected(attr_rows, this.getAttributeRow(attrName))) continue;

      String complexAttr = m_lds.getComplexAttributeInfo(attrName);
      if( complexAttr != null )
      {
        TXColumn m_cdsColumn = m_sampledInputCDS.getTXColumn(complexAttr);
        if( m_cdsColumn != null )
        {
          try
          {
          // processNumTxSource has an empty body in this class, so this call has no effect unless
          // a subclass overrides it.
          processNumTxSource(attrName, m_cdsColumn.getValueColumn(), complexAttr, map, bintypes);
          }catch(Exception e)
          {
            System.out.println(e);
          }
        }
      }
    }    
    map.clear();      
    return definition;
  }


  /*========================================================================
  * prepareQtileDefinition 
  *
  * @param   query_SB
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  protected   void   prepareQtileDefinition(StringBuffer query_SB,
      final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Maps quoted bin numbers to display labels; the map is stored on the row once the CASE is
    // built.
    Hashtable map = new Hashtable();
    query_SB.append("( CASE ");
    final Vector aux = bounds.getBinBounds(column_name);
    final int maxFDCount = 2;
    DecimalFormat    numberFormat    = ((DecimalFormat)DecimalFormat.getNumberInstance());
    numberFormat.setGroupingUsed(true);
    numberFormat.setMaximumFractionDigits(maxFDCount);
    numberFormat.setMinimumFractionDigits(0);
    for (int i = 0; i < aux.size(); i++) {
      BinBound bin = (BinBound)aux.elementAt(i);
      // AdjustFormat sees every bin's range with the shared formatter before any bound is written.
      DM4JNumericFormat.AdjustFormat(bin.m_lowerBound, bin.m_upperBound, numberFormat);
    }
    // WHEN branches are tested in order, so each middle bin needs only its upper bound. Worked
    // case with bins [0,3], [3,6], [6,9]: WHEN c < 3 THEN 1, WHEN c <= 6 THEN 2, WHEN c > 6 THEN
    // 3. Values 3 and 6 land in bin 2 and 9 in bin 3, and with no ELSE, NULLs give NULL.
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       condition  = null;
      String       label     = null;
      query_SB.append("WHEN ");
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        // With more than two bins, the first bin is open on the right (< upper); with one or two
        // bins it includes its upper bound (<= upper).
        if (aux.size() > 2) {  // over 2 elements 
          condition = " < " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
          label     = " < " + DM4JNumericFormat.format(bin.m_upperBound);
        }
        else {  //  2 elements only  add =
          condition = " <= " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
          label     = " <= " + DM4JNumericFormat.format(bin.m_upperBound);
        }
      }
      else if (i == aux.size()-1) {// last  
        condition = " > " + DM4JNumericFormat.SQLFormat(bin.m_lowerBound, numberFormat);
        label     = " > " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        String []aux_bnd = DM4JNumericFormat.SQLFormat(bin.m_lowerBound, bin.m_upperBound, numberFormat);
        label     = aux_bnd[0]+ " - " + aux_bnd[1];
        condition = " <= " + DM4JNumericFormat.SQLFormat(bin.m_upperBound, numberFormat);
      }
      // The result is the one-based bin number as an unquoted number.
      query_SB.append(column_name + condition + " THEN " + curr);
      query_SB.append("\n");
      map.put(appendSingleQuotes(curr), label);
    }
    // The closing text " end) name" is what splitViewDefinition looks for with quantile bins.
    query_SB.append(" end) " + column_name);
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareQtileDefinitionTX 
  *
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  private     void   prepareQtileDefinitionTX(final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Transactional quantile labels only: " < upper" for the first, " > lower" for the last and
    // "lower - upper" between, keyed by quoted one-based bin number.
    Hashtable map = new Hashtable();
    final Vector aux = bounds.getBinBounds(column_name);
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       label    = null;
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        label = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) {// last  
        label = " > " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        label = DM4JNumericFormat.format(bin.m_lowerBound) + " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      map.put(appendSingleQuotes(curr), label);
    }
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareEqWidthDefinition 
  *
  * @param   query_SB
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  protected   void   prepareEqWidthDefinition(StringBuffer query_SB,
      final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Builds an equal-width CASE in which each bin is [previous upper, upper). Worked case with
    // bins [0,2.5], [2.5,5], [5,7.5], [7.5,10]: below 2.5 → 1, 2.5 to below 5 → 2, 5 to below 7.5
    // → 3, 7.5 and above → 4. Values below the minimum fall in bin 1 and values above the maximum
    // in bin 4.
    Hashtable map = new Hashtable();
    query_SB.append("( CASE ");
    final Vector aux = bounds.getBinBounds(column_name);
    final int maxFDCount = 2;
    DecimalFormat    numberFormat    = ((DecimalFormat)DecimalFormat.getNumberInstance());
    numberFormat.setGroupingUsed(true);
    numberFormat.setMaximumFractionDigits(maxFDCount);
    numberFormat.setMinimumFractionDigits(0);
    for (int i = 0; i < aux.size(); i++) {
      final String curr      = String.valueOf(i+1);
      String       condition  = null;
      String       label     = null;
      query_SB.append("WHEN ");
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        if (aux.size() == 1) {  // only one element 
          condition = " < " + DM4JNumericFormat.SQLFormat(bin.m_upperBound);
        }
        else {
          // The first upper bound is formatted together with the next one, so both get the same
          // precision.
          BinBound bin_next = (BinBound)aux.elementAt(1);
          String []aux_bnd = DM4JNumericFormat.SQLFormat(bin.m_upperBound, bin_next.m_upperBound, numberFormat);
          condition = " < " + aux_bnd[0]; 
        }
        label     = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) //  last  
      {
        // The last bin is open above, starting at its lower bound.
        condition = " >= " + DM4JNumericFormat.SQLFormat(bin.m_lowerBound, numberFormat);
        label     = " >= " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        // Middle bins start at the previous bin's upper bound rather than at their own lower
        // bound.
        BinBound bin_prv =  (BinBound)aux.elementAt(i-1);
        String []aux_bnd = DM4JNumericFormat.SQLFormat(bin_prv.m_upperBound,bin.m_upperBound, numberFormat);
        condition = " >= " + aux_bnd[0] + " AND " + column_name + " < " + aux_bnd[1];
        label     = DM4JNumericFormat.format(bin_prv.m_upperBound) +  " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      query_SB.append(column_name + condition + " THEN " + curr);
      query_SB.append("\n");
      map.put(appendSingleQuotes(curr), label);
    }
    // Only NULL values reach the ELSE. The closing text is what splitViewDefinition looks for with
    // equal-width bins.
    query_SB.append("else null end) " + column_name);
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * prepareEqWidthDefinitionTX 
  *
  * @param   bounds
  * @param   column_name
  * @param   column_mapped_name
  *=======================================================================*/
  private     void   prepareEqWidthDefinitionTX(final BinBoundMap bounds,
      final String column_name,
      final String column_mapped_name) {
    // Transactional equal-width labels: " < upper" for the first, " >= lower" for the last and
    // "previous upper - upper" between.
    Hashtable map = new Hashtable();
    final Vector aux = bounds.getBinBounds(column_name);
    for (int i = 0; i < aux.size(); i++) {
      final String curr     = String.valueOf(i+1);
      String       label    = null;
      BinBound bin = (BinBound)aux.elementAt(i);
      if (i == 0) { //  first  
        label = " < " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      else if (i == aux.size()-1) // last  
      {
        label = " >= " + DM4JNumericFormat.format(bin.m_lowerBound);
      }
      else {
        BinBound bin_prv =  (BinBound)aux.elementAt(i-1);
        label     = DM4JNumericFormat.format(bin_prv.m_upperBound)  + " - " + DM4JNumericFormat.format(bin.m_upperBound);
      }
      map.put(appendSingleQuotes(curr), label);
    }
    setMapCategorytoRange(getAttributeRow(column_mapped_name), map);
  }

  /*========================================================================
  * appendSingleQuotes 
  *
  * @param   input
  *
  * @return  String
  *=======================================================================*/
  public static  String appendSingleQuotes(String input) {
    // Wraps the text in single quotes as is; used for label-map keys and label literals.
    return new StringBuffer("'"+input+"'").toString();
  }


  /*========================================================================
  * getCategoricAttributeFrequency 
  *
  * @param   conn
  * @param   index
  * @param   attributeName
  * @param   viewLocation
  *
  * @return  int[]
  *=======================================================================*/
  public int[]  getCategoricAttributeFrequency(final Connection conn, final int index, final String attributeName, final String viewLocation)  {
    // Counts a categorical attribute's values into its categorical bins, with one extra slot for
    // values in no bin. Worked case: bins {A,B} and {C} with counts A 5, B 3, C 2, D 4 give [8, 2,
    // 4]. The row's bin bounds must be set, because their size fixes the array.
    if (m_isTransactional == true && m_bSingleMetric == false) {
      return getCategoricAttributeFrequencyTX(conn, index, attributeName, viewLocation);
    }

    // Counts per distinct value of the quoted column over viewLocation, most frequent first.
    String qrs[] = {"select {0} DISPLAY_NAME, count(*) FREQUENCY ", "from {1} group by {0} order by FREQUENCY desc"};
    String attrsParam = new StringBuffer("\"" + getColumnName(attributeName) + "\"").toString();
    StringBuffer query_to_execute = new StringBuffer();
    for (int i = 0; i < qrs.length; i++) {
      query_to_execute.append(MessageFormat.format(qrs[i],
            new String[]{attrsParam, viewLocation}));
    }
    final   Hashtable output      = new Hashtable();
    final   Vector    bins        = getBinBounds(index);
    final   int       sizeOfbins  = bins.size();
    final   int []frequency       = new int[sizeOfbins + 1];
    PreparedStatement  numeric_stmnt = null;
    try  {
      numeric_stmnt = conn.prepareStatement(query_to_execute.toString());
      ResultSet curs = numeric_stmnt.executeQuery();
      while( curs.next() == true)   {
        String  categoric_display = curs.getString("DISPLAY_NAME");
        // NULL values are counted under the localized null label, which matches a bin only if that
        // bin lists the label text.
        if (categoric_display == null) {
          categoric_display = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
        }
        final int int_frequency = curs.getInt("FREQUENCY"); 
        boolean   found         = false;
        for (int i = 0; i < sizeOfbins; i++) {
          final CategoricBin aux_bin = (CategoricBin)bins.elementAt(i);
          for (int j = 0; j < aux_bin.values.size() && found == false; j++) {
            if (0 == categoric_display.compareTo((String)aux_bin.values.elementAt(j))){
              found = true;
            }
          }
          if (found == true) {
            frequency[i] += int_frequency;
            break;
          }
        }
        // Values matching no bin are added to the last slot.
        if (found == false) {//  if  not in one of categories goes into the other category
          frequency[sizeOfbins] += int_frequency;
        }

      }
      // Display names map each bin index to its bin, plus an extra "other" bin holding the
      // distinct values in no bin, fetched by a separate query.
      for (int i = 0; i < sizeOfbins; i++) {
        output.put(new Integer(i), (CategoricBin)bins.elementAt(i));
      }
      String otherLabel = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
      Vector otherValues = getOther(bins, index);
      output.put(new Integer(sizeOfbins), new CategoricBin(otherLabel, otherValues));
    }
    catch (Exception ex) {
      output.clear();
    }
    finally {
      try {
      numeric_stmnt.close();
      }
      catch (Exception ignored_IO) {
      }
    }
    // The map is empty only after an exception, and then null is returned.
    if (output.isEmpty() == true)  {
      return null;
    }
    setDisplayNames(index, output);
    // The stored bin count excludes the "other" slot.
    setNumberOfBins(index, sizeOfbins);
    setBinType(index,getBinType(index), sizeOfbins);
    return frequency;
  }

  /*========================================================================
  * getCategoricAttributeFrequencyTX 
  *
  * @param   conn
  * @param   index
  * @param   attributeName
  * @param   viewLocation
  *
  * @return  int[]
  *=======================================================================*/
  private int[]  getCategoricAttributeFrequencyTX(final Connection conn, final int index, final String attributeName, final String viewLocation)  {
    // Transactional form: counts the value column for rows whose attribute column equals the bound
    // parameter.
    String q =
      "SELECT {0} DISPLAY_NAME, COUNT(*) FREQUENCY FROM {1} WHERE {2}={3} GROUP BY {0} order by FREQUENCY desc";
    // the attribute name is bound as a statement parameter
    String query_to_execute = MessageFormat.format(q, new String[]{
                                                       "\""+ m_valueMapping + "\"",
                                                       viewLocation,
                                                       "\""+ m_attributeMapping + "\"",
                                                       "?"});
    final   Hashtable output      = new Hashtable();
    final   Vector    bins        = getBinBounds(index);
    final   int       sizeOfbins  = bins.size();
    final   int []frequency       = new int[sizeOfbins + 1];
    PreparedStatement  numeric_stmnt = null;
    try  {
      numeric_stmnt = conn.prepareStatement(query_to_execute);
      numeric_stmnt.setString(1, attributeName);
      ResultSet curs = numeric_stmnt.executeQuery();
      while( curs.next() == true)   {
        String  categoric_display = curs.getString("DISPLAY_NAME");
        if (categoric_display == null) {
          categoric_display = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
        }
        final int int_frequency = curs.getInt("FREQUENCY"); 
        boolean   found         = false;
        for (int i = 0; i < sizeOfbins; i++) {
          final CategoricBin aux_bin = (CategoricBin)bins.elementAt(i);
          for (int j = 0; j < aux_bin.values.size() && found == false; j++) {
            if (0 == categoric_display.compareTo((String)aux_bin.values.elementAt(j))){
              found = true;
            }
          }
          if (found == true) {
            frequency[i] += int_frequency;
            break;
          }
        }
        if (found == false) {//  if  not in one of categories goes into the other category
          frequency[sizeOfbins] += int_frequency;
        }
      }
      for (int i = 0; i < sizeOfbins; i++) {
        output.put(new Integer(i), (CategoricBin)bins.elementAt(i));
      }
      String otherLabel = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
      Vector otherValues = getOther(bins, index);
      output.put(new Integer(sizeOfbins), new CategoricBin(otherLabel, otherValues));
    }
    catch (Exception ex) {
      output.clear();
    }
    finally {
      try {
        numeric_stmnt.close();
      }
      catch (Exception ignored_IO) {
      }
    }
    if (output.isEmpty() == true)  {
      return null;
    }
    setDisplayNames(index, output);
    setNumberOfBins(index, sizeOfbins);
    setBinType(index, getBinType(index), sizeOfbins);
    return frequency;
  }


  /*========================================================================
  * getViewDefinition 
  *
  * @param   index
  *
  * @return  StringBuffer
  *=======================================================================*/
  public StringBuffer getViewDefinition(int index) {
    return (StringBuffer)getData(COLUMN_NAMES.VIEW_DEFN,index);
  }
  public void setViewDefinition(int index, StringBuffer sb) {
    setData(COLUMN_NAMES.VIEW_DEFN, index, sb);
  }
  /**
   * Clears the row's view text. For transactional sources it also deletes the attribute's rows
   * from the numeric boundary table at once, on its own connection.
   */
  public void clearViewDefiniton(int index) {
    setViewDefinition(index, null);
    if (m_isTransactional == true && m_bSingleMetric == false)
      removeNumericAttributeFromBinBoundary(getAttributeName(index));

  }


  /*========================================================================
  * getSingleNumericAttributeViewDefinition 
  *
  * @param   conn
  * @param   index
  * @param   askForOpenEnded
  *
  * @return  StringBuffer
  *=======================================================================*/
  public StringBuffer getSingleNumericAttributeViewDefinition(Connection conn, int index, boolean askForOpenEnded) {
    // Builds and stores the view text for one row, passing askForOpenEnded as the needReplace
    // flag. On transactional sources the stored buffer is the shared view text, so every row ends
    // up holding the same object. On failure the row's text is cleared and null is returned.
    StringBuffer va = null;
    try {
      Vector  itemV = new Vector(); 
      String  att_Name = getAttributeName(index);
      itemV.add(att_Name);
      va = createNumericOpenEndedViewDefinition(itemV,
          new int[]{index},
          getSampledDataLocation(),
          m_userSchemaName,
          m_resultViewName,
          askForOpenEnded);
      setViewDefinition(index, va);
    }
    catch (Exception ex) {
      setViewDefinition(index, null);
    }
    return va;
  }


  public Hashtable getDisplayNames(int attributeID)
  {
    return (Hashtable) getData(COLUMN_NAMES.DISPLAY_NAMES, attributeID);
  }
  public void      setDisplayNames(int attributeID, Hashtable displayNames)
  {
    setData(COLUMN_NAMES.DISPLAY_NAMES, attributeID, displayNames);
  }

    
  /*========================================================================
  * addNumericStats 
  *
  * @param   checkedItems
  * @param   attributeLocationByName
  * @param   viewLocation
  *=======================================================================*/
  public void addNumericStats(Vector checkedItems, 
                                  Hashtable attributeLocationByName, 
                                  String viewLocation) {
    // With no attributes there is nothing to do, even for transactional sources that do not use
    // the list.
    if (checkedItems == null || checkedItems.isEmpty() == true) {
      return;
    }
    Connection  conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      // Transactional sources compute grouped by attribute from the map; the others compute per
      // column in blocks.
      if (m_isTransactional == true && m_bSingleMetric == false) {
        addNumericStatsTX(conn, attributeLocationByName, viewLocation);
      }
      else {
        addNumericStats2D(conn, checkedItems, attributeLocationByName, viewLocation);
      }
    }
    catch (Exception ex) {
    }
    finally {
      try {
        if (conn != null) {
          conn.close();
        }
      }
      catch ( Exception ex) {
        //  any major exceptions - leave as is 
        ex.printStackTrace();
      }
    }
  }

  /*========================================================================
  * addNumericStatsTX 
  *
  * @param   conn
  * @param   attributeLocationByName
  * @param   viewLocation
  *=======================================================================*/
  protected   void   addNumericStatsTX(Connection conn, 
                                           Hashtable attributeLocationByName, 
                                           String viewLocation) {
    // One grouped query over all attributes. It returns N non-null values, D distinct values, T
    // rows, and the min, max, average and variance of the value column; a null viewLocation uses
    // the sampled data.
    String query = MessageFormat.format(new String("SELECT {0} ANAME, count("+"{1}"+") as N, count(distinct {1}) as D, count(*) as T, MIN("+"{1}"+") MINV, MAX("+"{1}"+") MAXV, AVG("+"{1}"+") AVGV, VARIANCE("+"{1}"+") as Variance from {2} group by {0}"),
                                        new String[] { "\""+m_attributeMapping+"\"", 
                                                       "\""+m_valueMapping + "\"", 
                                                       (viewLocation == null ? getSampledDataLocation() : viewLocation)
                                                     });
    Statement   stmnt = null;
    ResultSet set = null;
    try {
      stmnt = conn.createStatement();
      set = stmnt.executeQuery(query);
      while (set.next() == true) {
        String attributeName = set.getString("ANAME");
        // Attributes without a row are skipped.
        Integer i = (Integer)attributeLocationByName.get(attributeName);
        if (i == null)  continue;
        int totalValues = set.getInt("N");
        setData(COLUMN_NAMES.TOTAL, i, new Integer(totalValues));
        int distinctValues = set.getInt("D");
        setData(COLUMN_NAMES.DISTINCT, i, new Integer(distinctValues));
        int tValues = set.getInt("T");
        // Missing values are stored as a fraction, (T-N)/T: 200 rows with 150 values give 0.25,
        // whereas the 2D path stores a percentage.
        setData(COLUMN_NAMES.MISSING_PERCENT, i, new Double((double)(tValues-totalValues)/tValues));

        // getDouble returns 0 for a NULL statistic.
        double statValue = set.getDouble("MAXV");
        setData(COLUMN_NAMES.MAX,    i, new Double(statValue));
        statValue = set.getDouble("MINV");
        setData(COLUMN_NAMES.MIN,    i, new Double(statValue));
        statValue = set.getDouble("AVGV");
        setData(COLUMN_NAMES.AVG,    i, new Double(statValue));
        double var = set.getDouble("Variance");
        setData(COLUMN_NAMES.VAR,    i, new Double(var));
        // Sigma is the square root of the sample variance.
        double std_dev = Math.sqrt(var);
        setData(COLUMN_NAMES.STDDEV, i, new Double(std_dev));
      }
    }
    catch (Exception ex) {
      // bad query
    }
    finally {
      try {
      set.close();
      stmnt.close();
      }
      catch (Exception ignored_IO) {}
    }
  } // Closes internal class

    /**
     * Parallel vectors of the minimum and maximum value of each quantile group for one attribute.
     */
    public static class BinVectors {
      Vector mins;
      Vector maxs;

      public BinVectors(){

      }

      public void setMinVector (Vector minVector) {
        mins = minVector;
      }

      public void setMaxVector (Vector maxVector) {
        maxs = maxVector;
      }

      public BinVectors (Vector minVec, Vector maxVec){
        mins = minVec;
        maxs = maxVec;
      }

      public Vector getMinVector () {
        return mins;
      }

      public Vector getMaxVector () {
        return maxs;
      }

    }

  /**
   * A deduplicated quantile start value with its sequence number; two consecutive definitions
   * become the bounds of one bin.
   */
  public static class QuantileDefinition {
    int binNumber;
    double minValue;

    public QuantileDefinition(int binNumber, double minValue){
      this.binNumber = binNumber;
      this.minValue = minValue;
    }

    public int getBinNumber () {
      return binNumber;
    }

    public double getMinNumber () {
      return minValue;
    }

  }

    /**
     * Computes first-order statistics, distinct counts, missing percentage and sparsity flag for
     * the given columns, up to 1000 per SELECT. The source is initSqlClause or, when that is null,
     * the sampled data. Columns not in the name-to-row map are queried but ignored, and a failed
     * block is skipped while the next block still runs.
     */
    protected void addNumericStats2D(Connection connection,
                                   Vector attNames,
                                   Hashtable ht,
                                   String initSqlClause)
  {
    if (null != attNames && (true != attNames.isEmpty()))
    {
      // Attribute stats: total, ndv, mean, max, min, var - queried in blocks of 1000 attributes
      int blk = attNames.size() / ATTRIBUTE_SCAN_SIZE + 1;

      // {1} is the column's position c, appended to every alias so up to 1000 columns can share
      // one result row: column 12 yields N12, D12, Average12 and so on.
      String attribTmpl = "count({0}) as N{1}, count(distinct {0}) as D{1}, avg({0}) as Average{1}, MAX({0}) Max{1} , MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}";

      // blk is size/1000 + 1; for 2500 columns that is 3 blocks covering 0-999, 1000-1999 and
      // 2000-2499.
      for (int b = 0; b < blk; b++)
      {
        int maxIndex = Math.min(attNames.size(),
                                ( (b + 1) * ATTRIBUTE_SCAN_SIZE));
        int minIndex = b * ATTRIBUTE_SCAN_SIZE;

        // TOTAL counts all rows of the source once per block and is the base for the missing
        // percentage.
        StringBuffer statsStmt = new StringBuffer(
            "SELECT /*+ parallel (t) */ count(*) as TOTAL, ");

        for (int c = minIndex; c < maxIndex; c++)
        {
          String rawAttName = ( (String) attNames.elementAt(c));
          // The attribute name prefixed with '"' and suffixed with '"', in which names are case sensitive
          String uniqueAttName = "\"" + rawAttName + "\"";
          String stmtPart = MessageFormat.format(attribTmpl, new String(
              uniqueAttName), new String("" + c));

          if (c > minIndex)
            statsStmt.append(",\n");

          statsStmt.append(stmtPart);

        }

        // The source is wrapped in parentheses with alias t, the alias the parallel hint names.
        statsStmt.append(MessageFormat.format(" from ({0} t)",
            new String[] {
            ( (initSqlClause == null) ? getSampledDataLocation() :
             initSqlClause)}));

        Statement stmt = null;
        ResultSet rset = null;

        try
        {

          stmt = connection.createStatement();
          rset = stmt.executeQuery(statsStmt.toString());

          // Total
          if (rset.next())
          {
            int total = rset.getInt("TOTAL");

            int totalWithoutNull = 0;

            // Retrieve the missing value statistics
            for (int c = minIndex; c < maxIndex; c++)
            {
              String index = "" + c;

              String attName = ( (String) attNames.elementAt(c));

              // The row lookup uses the raw name from the list, the same key callers stored.
              Integer row = (Integer) ht.get(attName);

              if (row != null)
              {
                int rowIndex = row.intValue();

                // Number of non-null values in this column
                totalWithoutNull = rset.getInt("N" + index);
                // Missing percentage is (TOTAL - N) / TOTAL * 100, so 200 rows with 150 values
                // give 25.0, and the sparsity flag is set when it reaches the preference cutoff.
                // An empty source gives 0/0, which in double arithmetic is NaN rather than an
                // error.
                setData(COLUMN_NAMES.TOTAL, rowIndex,
                        new Integer(totalWithoutNull));

                // Calculate missing value percentage
                double missingPercentage = (double) (total - totalWithoutNull) /
                    (double) total * 100;

                // Missing Percentage
                setData(COLUMN_NAMES.MISSING_PERCENT, rowIndex, new Double(missingPercentage));

                // Sparsity flag based on the user preference sparsity cutoff
                setData(COLUMN_NAMES.SPARSITY_FLAG, rowIndex,
                      new Boolean(missingPercentage>=m_preferences.getSparsityCutoff()));

                {
                // Distinct
                int ndv_count = rset.getInt("D" + index);
                setData(COLUMN_NAMES.DISTINCT, rowIndex, new Integer(ndv_count));

                // Average
                double average = rset.getDouble("Average" + index);
                setData(COLUMN_NAMES.AVG, rowIndex, new Double(average));

                // Max
                double max = rset.getDouble("Max" + index);
                setData(COLUMN_NAMES.MAX, rowIndex, new Double(max));

                // Min
                double min = rset.getDouble("Min" + index);
                setData(COLUMN_NAMES.MIN, rowIndex, new Double(min));

                // Variance
                double variance = rset.getDouble("Variance" + index);
                setData(COLUMN_NAMES.VAR, rowIndex, new Double(variance));

                // Std-dev = SquareRoot(variance)
                double stddev = Math.sqrt(variance);
                setData(COLUMN_NAMES.STDDEV, rowIndex, new Double(stddev));
               }
                  }
              }
            }
          }
        catch (Exception e)
        {}
        finally
        {
          try
          {
            if (rset != null)
              rset.close();
            if (stmt != null)
              stmt.close();
          }
          catch (Exception e)
          {}
        }
      }
    }
  }

  /**
   * Use setBinBounds to set binning bounds based on equal interval width
   * default binning strategy
   */
  private void calculateBounds(Vector allAttNames, Hashtable ht, int binCount)
  {
    // Stores equal-width bounds computed from each row's cached MIN and MAX; rows missing either
    // value keep whatever bounds they had.
    if (null != allAttNames && (true != allAttNames.isEmpty()))
    {
      for (int c = 0; c < allAttNames.size(); c++)
      {
        String mappedAttName = ( (String) allAttNames.elementAt(c));

        Integer row = (Integer) ht.get(mappedAttName);

        if (row != null)
        {
          int rowIndex = row.intValue();

          Double max = ( (Double) getData(COLUMN_NAMES.MAX, rowIndex));
          Double min = ( (Double) getData(COLUMN_NAMES.MIN, rowIndex));

          if (max != null && min != null)
          {
        	Vector bbounds = getEqualWidthBounds(min.doubleValue(), max.doubleValue(),binCount);
            setBinBounds(rowIndex, bbounds);
            if (null == bbounds)
            {
              setViewDefinition(rowIndex, null);
              setBinTypeNONE(rowIndex);
              setNumberOfBins(rowIndex, 0);
            }
          }
        }
      }
    }
    return;
  }

  /**
   * Compute quantile bin bounds for the given attributes.
   */
  protected void getQtileStats(Connection connection,
                               Vector attNames,
                               Hashtable ht,
                               String initSqlClause, int binCount) {

// Transactional sources compute all attributes in one partitioned query, always over the sampled
// data; other sources run one query per column.
if (m_isTransactional && !m_bSingleMetric)
{
    getQtileStatsTX(connection, attNames, ht,null, binCount);
    return;
}
	 if (null != attNames && (true != attNames.isEmpty()))
    {
        quantileBinning2D(connection,attNames, ht,initSqlClause,binCount);
    }
}


  protected void getQtileStatsTX(Connection connection,
                               Vector allAttNames,
                               Hashtable ht,
                               String initSqlClause,int binCount) {

     if (null != allAttNames && (true != allAttNames.isEmpty()))
    {

      quantileBinningTX(connection,allAttNames, ht,initSqlClause,binCount);
     }
  }

  /**
   * Call setBinBounds() with equiwidth bounds for equiwidth binning.
   */

    void getEqualWidthStats(Vector attNames,
                             Hashtable ht,
                             String initSqlClause, int binCount, boolean dodistributions)
    {

    // Runs no query: the bounds come from the cached MIN and MAX through calculateBounds.
    if (null != attNames && (true != attNames.isEmpty()))
    {

       calculateBounds(attNames, ht, binCount);

    }
  }


/**
 * Quantile bounds for all transactional attributes at once. NTILE(param) splits each attribute's
 * non-null values into param groups, and the query returns each group's min and max, ordered by
 * attribute and group. Column names are inserted unquoted.
 */
private void quantileBinningTX(Connection connection,
                               Vector allAttNames,
                               Hashtable ht, String initSqlClause,int param
)
{

    String colNameN = m_attributeMapping;
    String colNameV = m_valueMapping;


StringBuffer qtileStatsQueryTX = new StringBuffer(

          "SELECT ")
          .append(colNameN).append(", MIN(VAL_VALUE) LOW_BOUND, MAX(VAL_VALUE) UP_BOUND FROM ").append(
        "( SELECT ")
        .append(colNameN).append(", ")
        .append(colNameV).append(" VAL_VALUE, NTILE(TO_CHAR(ABS(").append(String.valueOf(param)).append("))) OVER(PARTITION BY ")
        .append(colNameN)
        .append(" ORDER BY ").append(colNameV).append(" ASC) qtile ")
          .append("FROM (")
          .append( (initSqlClause == null) ?
                   getSampledDataLocation() :
                   initSqlClause)
          .append(") WHERE ").append(colNameV).append(" IS NOT NULL ) ")
          .append("GROUP BY qtile, ").append(colNameN)

          .append(" ORDER BY ").append(colNameN)
          .append(", qtile ASC");

     Vector attValues = new Vector();

    PreparedStatement stmt = null;
    ResultSet rset = null;

    try
    {
    	Hashtable<String, BinVectors> valueLists = new Hashtable<String, BinVectors>();

      Vector allMins = null;
      Vector allMaxes = null;

        stmt = connection.prepareStatement(qtileStatsQueryTX.toString());
        rset = stmt.executeQuery();

        // Rows arrive ordered by attribute, so the most recently created vectors belong to the
        // current attribute when a row is appended.
        while (rset.next()){

            String attributeName = rset.getString(1);

            if(null == valueLists.get(attributeName)){
                allMins = new Vector();
                allMaxes = new Vector();
                valueLists.put(attributeName, new BinVectors(allMins, allMaxes));
            }

                double low = rset.getDouble(2);
                double up = rset.getDouble(3);
                attValues.add(attributeName);
                allMins.add(new Double(low));
                allMaxes.add(new Double(up));

            }
            for (Enumeration e = valueLists.keys(); e.hasMoreElements(); ) {
                String attName = (String) e.nextElement();

                Integer row = (Integer)ht.get(attName);

                if(row == null)
                    continue ;

                BinVectors binV = valueLists.get(attName);
                allMins = binV.getMinVector();
                allMaxes = binV.getMaxVector();

                int denominator = allMaxes.size();

                Vector vector = new Vector();
               if (denominator != 0)
                {
                      // The last group's maximum is appended to the minima as a closing boundary,
                      // giving one more boundary than there are groups.
                      allMins.add(allMaxes.elementAt(allMaxes.size()-1));
                    Double[] mins =
                            (Double[]) allMins.toArray(new Double[allMins.size()]);

                    Double[] maxes =
                            (Double[]) allMaxes.toArray(new Double[allMaxes.size()]);


                      // An attribute whose smallest and largest values are equal gets no bounds.
                      if( mins[0].doubleValue()==maxes[denominator-1].doubleValue()){
                          continue;
                      }

                      // Collapse duplicate lower bounds into distinct quantile definitions
                      int bin=0;
                      // Keeps the last of each run of equal boundaries. Worked case with 4 groups,
                      // minima [1,1,5,8] and maxima [1,4,7,9]: boundaries [1,1,5,8,9] reduce to 1,
                      // 5, 8, 9, numbered 0 to 3. That gives bins 0 [1,5], 1 [5,8] and 2 [8,9].
                      for (int x = 0; x <= denominator ; x++) {
                          if ( (x <= denominator - 1) && (mins[x].doubleValue() ==mins[x + 1].doubleValue()))
                          {
                              continue;
                          } else {
                               vector.add(new QuantileDefinition(bin++, mins[x].doubleValue()));
                          }
                      }

                      Vector curVector = new Vector();

                      QuantileDefinition lastQtileData =
                            (QuantileDefinition)vector.elementAt(0);
                      for (int x = 1; x < vector.size(); x++) {
                          QuantileDefinition tempQtileData =
                                (QuantileDefinition)vector.elementAt(x);
                          double min = lastQtileData.getMinNumber();
                          double max = tempQtileData.getMinNumber();
                          lastQtileData = tempQtileData;
                          // Each bin spans two consecutive boundaries and takes the later one's
                          // number minus one, so bins are numbered from 0.
                          curVector.add(new Bin(tempQtileData.getBinNumber()-1,min,max));
                      }


                      setBinBounds(row, curVector);

                }
            }

    }
    catch (Exception e) {
    }
    finally {

      try {
        if (rset != null)
          rset.close();
        if (stmt != null)
          stmt.close();
      }

      catch (Exception e) {
        System.out.println(e);
      }
    }



}





  /**
   * Use Qtile method to get Bins bounds, and set them to specific attribute bounds.
   */
  protected void quantileBinning2D(Connection connection,
                               Vector allAttNames,
                               Hashtable ht, String initSqlClause,int max_bounds)
  {
    // Equal-width bounds from the cached statistics are stored first. They stay in place for any
    // column whose quantile query returns nothing or fails.
    getEqualWidthStats(allAttNames,   ht, initSqlClause, max_bounds,false);

    // This query returns both the min and max value for each quantile bin
    String qtileStatsQueryTemplate =
       "SELECT MIN(val), MAX(val) FROM (SELECT {0} val,NTILE(TO_CHAR(ABS({1}))) OVER(ORDER BY {0} ASC) qtile FROM {2} WHERE {0} IS NOT NULL) GROUP BY qtile ORDER BY qtile ASC";

    for(int x=0; x < allAttNames.size(); x++){

        String attName = (String)allAttNames.elementAt(x);
        Integer row = (Integer) ht.get(attName);
        if(row == null){
          continue;
        }

        // The query uses the physical column name, which is the value column for single-metric
        // sources.
        String uniqueAttName = getColumnName(attName);

      {

        PreparedStatement stmt = null;
        ResultSet rset = null;

        try
        {

          Vector mins = new Vector();
          Vector maxes = new Vector();

          // {1} is the requested group count and {2} the source; each group yields its min and max
          // in group order.
          String queryStmt = MessageFormat.format(qtileStatsQueryTemplate, (new Object[] { new String("\"" + uniqueAttName + "\"")
          , new Integer(max_bounds), initSqlClause == null ? getSampledDataLocation() : initSqlClause}));

          int dataCount = 0;

          stmt = connection.prepareStatement(queryStmt);
          rset = stmt.executeQuery();

          while (rset.next())
          {
            double min = rset.getDouble(1);
            double max = rset.getDouble(2);

            mins.add(new Double(min));
            maxes.add(new Double(max));

            dataCount++;
          }   // while(rset.next())
          Vector vector = new Vector();
          if(0 == dataCount) continue;
          mins.add(maxes.elementAt(maxes.size()-1));
          Double[] auxMin =
              (Double[]) mins.toArray(new Double[mins.size()]);

          Double[] auxMax =
              (Double[]) maxes.toArray(new Double[maxes.size()]);

          Vector temp_intervals = new Vector();
          // A column with a single distinct value gets one bin from that value to itself.
          if (auxMin[0].doubleValue() == auxMax[auxMax.length - 1].doubleValue()) //equal
          {
              temp_intervals.add(new Bin(0,auxMin[0].doubleValue(),auxMax[auxMax.length - 1].doubleValue()));
          }
          else        //for non equal interval
          {
              int bin=0;
              // Boundary deduplication and bin numbering follow the transactional rule: equal
              // neighbours collapse, and bin n spans boundaries n and n+1.
              for (int i = 0; i <= dataCount; i++)
              {
                  if ( (i <= dataCount - 1) &&
                      (auxMin[i].doubleValue() == auxMin[i + 1].doubleValue()))
                  {
                      continue;
                  }
                  else
                  {
                      vector.add(new QuantileDefinition(bin++,
                          auxMin[i].doubleValue()));
                  }
              }
              Vector intervals = new Vector();

              QuantileDefinition lastQtileData =
                  (QuantileDefinition) vector.elementAt(0);
              for (int i = 1; i < vector.size(); i++)
              {
                  QuantileDefinition tempQtileData =
                      (QuantileDefinition) vector.elementAt(i);
                  double minNumber = lastQtileData.getMinNumber();
                  double maxNumber = tempQtileData.getMinNumber();

                  lastQtileData = tempQtileData;

                  intervals.add(new Bin(tempQtileData.getBinNumber()-1, minNumber, maxNumber));
              }
              temp_intervals = intervals;
          }

          setBinBounds(row,temp_intervals);

          }   // try{
              catch (Exception e)
              {}
              finally
              {
                  try
                  {
                      if (rset != null)
                          rset.close();
                      if (stmt != null)
                          stmt.close();
                  }

                  catch (Exception e)
                  {}
              }
          }



    }

  }

  /**
   * Returns the type name without the bin-count suffix, so a stored "name:10" gives "name".
   */
  public String getBinType(int row)
  {
      String binType = (String) getData(COLUMN_NAMES.BINTYPE, row);

      int index = binType.indexOf(":");

      if (index == -1)
       {
          return binType;
       }
      else
      {
          return binType.substring(0,index);
       }
  }

  /**
   * NONE is stored bare and other types as type:count. When step options exist, NONE, quantile and
   * equal width also set the matching treatment label; other types leave the options as they were.
   */
  public void setBinType(int row, String binType, int numberOfBins)
  {
      if (0 == binType.compareTo(BinningType.NONE.getName())) {
          setData(COLUMN_NAMES.BINTYPE, row, binType);
      } else {
          setData(COLUMN_NAMES.BINTYPE, row, binType + ":" +
                  String.valueOf(numberOfBins));
      }

      if (options != null) {
          // Mirror the binning type in the step options
          if (binType.equalsIgnoreCase(BinningType.NONE.getName())) {
              options.setNumericalDiscretizeTreatment(NONE);
          }

          else if (binType.equalsIgnoreCase(BinningType.QTILE.getName()))
              options.setNumericalDiscretizeTreatment(QUANTILE_BINNING);

          else if (binType.equalsIgnoreCase(BinningType.EQ_WIDTH.getName()))
              options.setNumericalDiscretizeTreatment(EQUAL_WIDTH_BINNING);
    }
  }

  /**
   * Stores NONE without touching the step options.
   */
  public void setBinTypeNONE(int row)
  {
    setData(COLUMN_NAMES.BINTYPE, row, BinningType.NONE.getName());
  }

  /**
   * Returns an empty string for every row.
   */
  public String getMode(int row) {
      return "";
  }

  /**
   * Writes the reason and the SQL to a randomly named .sql file in a fixed directory; any error is
   * ignored.
   */
  protected void debugOutSQL(StringBuffer b, String whyStr)
  {
    try
    {
      StringBuffer whyTemp = new StringBuffer();

      if (whyStr != null)
        whyTemp.append(whyStr + "\n");

      whyTemp.append(b.toString());

      FileWriter fw = new FileWriter("c:\\temp\\stmt" + String.valueOf(Math.random()) +
                                " .sql");
      BufferedWriter bw = new BufferedWriter(fw);
      bw.write(whyTemp.toString(), 0, whyTemp.length());
      bw.flush();
      bw.close();
    }
    catch (Exception e)
    {}

  }

  /**
    * Remove rows whose attributes are missing from the given attribute map
    * or whose mining type differs, then rebuild the name-to-row map.
    */
  public static void synchronize(DiscretizeDataSource discDS, Hashtable attribs)
  {

  // Rows whose attribute is missing from attribs, or whose mining type differs, are marked for
  // removal. Attributes matching on both are removed from attribs, so the caller is left with the
  // attributes still to add.
  Vector rowsToRemove = new Vector();

  String[] allAttNames = discDS.getAllAttributeNames();

  for(int x = 0; x < allAttNames.length; x++){

      String attName = allAttNames[x];

      int row = discDS.getAttributeRow(attName);

      if(null == attribs.get(attName)){
          addDescending(rowsToRemove, new Integer(row));
      }else{
        if(0 == ((String)attribs.get(attName)).compareTo(discDS.getMiningType(row))){
            attribs.remove(attName);
        }else{
            addDescending(rowsToRemove, new Integer(row));
        }
      }
    }

    // With nothing to remove, the name-to-row map is left as it is.
    if (rowsToRemove.isEmpty())
      return;

    // Remove all rows (must be done highest -> lowest
    for (int x = 0; x < rowsToRemove.size(); x++)
    {
      // Indices are sorted high to low, so removing one row does not shift the rows still to be
      // removed: with rows 2 and 5, row 5 goes first and row 2 is still row 2.
      Integer row = (Integer) rowsToRemove.elementAt(x);

      if (row != null)
        discDS.removeRows(row.intValue(), 1);
    }
    rowsToRemove.clear();

    // Clear out old view name-> row map
    discDS.clearMap();

    // Update the new view name-> row map
    for (int x = 0; x < discDS.getRowCount(); x++)
    {
      discDS.m_NameRow.put(discDS.getAttributeName(x), new Integer(x));
    }
  }

  // Maintain descending sorted order of elements added
  private static void addDescending(Vector v, Integer row)
  {
    // Inserts before the first smaller value, keeping the vector in descending order: [7,3] plus 5
    // gives [7,5,3], and an equal value goes after the existing one.
    for (int x = 0; x < v.size(); x++)
    {
      Integer crow = (Integer) v.elementAt(x);
      if (row.intValue() > crow.intValue())
      {
        v.add(x, row);
        return;
      }
    }

    v.add(row);
  }
	/**
	 * Appends rows for the numerical attributes in columns (name to mining type) after the
	 * existing rows, and computes statistics for the new rows only. Hashtable enumeration order
	 * decides the order of the new rows, and errors are swallowed.
	 */
	public void augmentDataSource(Connection dbConnection, Hashtable columns, DiscretizationLDSDataSource lds) throws Exception
	{
		try
		{
			m_lds = lds;
			// figure out the row count
			int rowcount = getRowCount();
			Enumeration enum1 = columns.keys();
			Hashtable mapInputColumns = new Hashtable();
			Vector inputColumnsVector = new Vector();
			while(enum1.hasMoreElements()){
				String columnName= (String)enum1.nextElement();
				String  attributeName = (String)columns.get(columnName);
				AttributeType at = ((AttributeType)m_AttributeType.get(attributeName));
				// Unknown and non-numerical mining types are skipped.
				if(null == at || false == at.equals(AttributeType.numerical))continue;
				rowcount ++;
				addRows(rowcount -1, 1);
				setAttributeName(rowcount-1,columnName);
				setMiningType(rowcount-1,attributeName);
				setData(COLUMN_NAMES.DTYPE,rowcount-1,m_lds.getDataType(columnName));
				setBinTypeNONE(rowcount-1);
				setNumberOfBins(rowcount-1);
				setData(COLUMN_NAMES.TAILPERCENT,rowcount-1,null);
				setViewDefinition(rowcount-1,null);								
				setDisplayNames(rowcount-1, null);
				setData(COLUMN_NAMES.SKEW,rowcount-1,null);
				setData(COLUMN_NAMES.KURT,rowcount-1,null);
				inputColumnsVector.add(columnName);
				mapInputColumns.put(columnName,new Integer(rowcount-1));
			}
      
			//add numeric statistics
			if(m_isTransactional && !m_bSingleMetric)
				addNumericStatsTX(dbConnection, mapInputColumns, m_sDataLocation);
			else
				addNumericStats2D( dbConnection,inputColumnsVector ,mapInputColumns, null);
			
			mapInputColumns.clear();
			inputColumnsVector.clear();
		} 
		catch(Exception e)
		{
		}
	}
	/**
	 * clear empties the existing vector in place before the logical data source's list replaces
	 * it. That also empties it for an additional source holding the same vector.
	 */
	public void refreshAllColumnList() 
	{
		m_tableColumns.clear();
		m_tableColumns = m_lds.getAttributes(false,false);
	} 

	/**
	 * Gets the quantile bin boundaries and the numerical statistics for the column in the
	 * specified row and builds its view definition.
	 * @param rowNum - row of the column you want to process
	 *
	 * @param numBins - number of bins requested
	 * @param forceRefresh - passed on when building the view definition
	 */
	public void getHistogramQuantileBinning(int rowNum,Integer numBins, boolean forceRefresh ) 
	{
		Connection dbConnection = null;

		// A one-entry map of the row's name to its index drives selection code that also serves
		// several columns.
		Hashtable columns = new Hashtable();
		String columnName = getAttributeName(rowNum);
		columns.put(columnName, new Integer(rowNum));
		try
		{
			// Get the DB connection from the connection manager
			dbConnection = DM4JConnectionManager.getDbConnection();

			int numbSelected = 0;
			int[] selectedRows = null;
			if (!columns.isEmpty())
			{
				selectedRows = new int[ columns.size()];
			}
      
         
			// get the selected rows from columns list 
			Vector selectedColumns = new Vector();
			Enumeration allColumns = columns.keys();

			String displayColumnName;
			while(allColumns.hasMoreElements())
			{
				displayColumnName = (String)allColumns.nextElement();

				// Get the row number from the hashtable
				Integer rowInt = (Integer)columns.get(displayColumnName);
				if (rowInt == null)
				{
					continue;
				}

				// add the current column name to the vector
				int selectedRow = rowInt.intValue();
				selectedRows[numbSelected++] = selectedRow;
				selectedColumns.add( displayColumnName);
			}
			
    
			// Shrink the selected rows array down to the correct size
			int[] temp = new int[numbSelected];
			System.arraycopy(selectedRows, 0, temp, 0, numbSelected);


			// Stores quantile bounds for the row, then builds its view text, with forceRefresh
			// passed as the needReplace flag.
			getQtileStats( dbConnection,selectedColumns,columns, null,numBins);

			// build the view definition for the selected rows
			getViewDefinition(dbConnection, temp,forceRefresh);        
		
         
		}
		catch (Exception e)
		{
			// Print an exception if we're in debugging mode
			if(isDebug())
			{
				e.printStackTrace();
			}
		}
		finally	// use finally to make sure the connection gets closed.
		{
			try
			{
				if (dbConnection != null) dbConnection.close();	// close the database connection
			}
			catch (Exception e)
			{
				// Print an exception, even if we're not in debugging mode
				e.printStackTrace();
			}
		}

	}
	/**
	 * Label form of the CASE view: each bin's THEN yields a quoted label instead of a number.
	 * Transactional sources go to the transactional label builder, and the other branches match
	 * the plain builder.
	 */
	protected StringBuffer createNumericOpenEndedViewDefinitionLabels(Vector selectedColumns, int [] selectedRows,
																		  String viewCaseScript, String viewScema, String viewName,
																		  boolean doAdjust)
	{ 
		if(m_isTransactional && !m_bSingleMetric)
		{
			return createNumericOpenEndedViewDefinitionLabelsTX(selectedColumns,selectedRows,viewScema,viewName,doAdjust);
		}
    
		StringBuffer viewDefinition;
		viewDefinition=new StringBuffer(new StringBuffer
										("CREATE VIEW ").append(viewScema).append(".").append(viewName).append(" AS SELECT ").append("\n").toString());
		
		int numCols = selectedColumns.size();
		BinBoundMap binBoundMap =new BinBoundMap(numCols   );
		
		Hashtable colBinningType = new Hashtable();
		for (int i = 0; i < selectedRows.length; i++)
		{
			String coluName = getColumnName(getAttributeName(selectedRows[i]) );
			colBinningType.put(coluName,getBinningType(selectedRows[i]) );
			Vector binBounds = getBinBounds(selectedRows[i]);
			if(null == binBounds || 0 == binBounds.size() )continue;//skip rows without bin bounds
			Bin[] bins = (Bin[])binBounds.toArray(new Bin[binBounds.size()]) ;
			for(int j = 0;j < bins.length;j++)
			{
				int binNumber = bins[j].getBinNumber();
				double lowerBound = bins[j].getLowerBound();
				double upperBound = bins[j].getUpperBound();
				binBoundMap.addBinBound(
					 new StringBuffer().append("\"").append(
					 coluName).append("\"")
					.toString()
					,new BinBound(binNumber,lowerBound,upperBound));
			}
		}
		//get the complex types
		Vector complexTypeInputColumns = new Vector();
		Vector normalColumns = new Vector();
		for (int i = 0; i < numCols ; i++)
		{
			String curColumnName = (String)selectedColumns.elementAt(i);
			String cInfo = 
				m_lds!= null?m_lds.getComplexAttributeInfo(curColumnName):null;
			
			if(cInfo != null)
			{
				complexTypeInputColumns.add(curColumnName);
			}
			else
				normalColumns.add(curColumnName);
		}

		//normal columns handling
		for (int i = 0; i < normalColumns.size() ; i++)
		{
			String curColumnName = (String)normalColumns.elementAt(i);
			curColumnName = new StringBuffer()
								.append("\"").append(getColumnName(curColumnName)).append("\"")
								.toString();
      
			// The binning type is looked up by physical column name, the key used when the map was
			// filled.
			BinningType bt = ((BinningType)colBinningType.get(getColumnName((String)normalColumns.elementAt(i))));
      
			if(binBoundMap.isEmpty(curColumnName))
			{
				//no binning information: plain column
				viewDefinition.append(curColumnName);
			}
      
			else if(binBoundMap.size(curColumnName) == 1)
			{
				// Single-bin column: 1 when not null, labelled with the not-null text.
				viewDefinition.append("( CASE ").append("WHEN ").append(
					curColumnName);
				viewDefinition.append(new StringBuffer().append(" is not null then 1 end) ").append(curColumnName).toString());        

				String msg = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
				Hashtable <String, String> mpCat2Range = new Hashtable<String, String>();
				mpCat2Range.put(appendSingleQuotes("1"), msg );
				setMapCategorytoRange(getAttributeRow( (String)normalColumns.elementAt(i)), mpCat2Range);
			}
			else if(bt.equal(BinningType.QTILE	) ){
				prepareQtileDefinitionLabels(viewDefinition,binBoundMap,curColumnName,(String)normalColumns.elementAt(i));
			}
			else
			{
				prepareEqWidthDefinitionLabels(viewDefinition,binBoundMap,curColumnName, (String)normalColumns.elementAt(i));
			}
			if(  i < normalColumns.size() -1 )
				viewDefinition.append(",");

			viewDefinition.append("\n");

    }
    
    // FROM follows the select list, and complex attributes are processed after it.
    viewDefinition.append(new StringBuffer().append
                             (" FROM ").append(viewCaseScript).toString());

    for (int i = 0; i < complexTypeInputColumns .size() ; i++)
    {
      String curColumnName = (String)complexTypeInputColumns.elementAt(i);
      int rowNum = getAttributeRow(curColumnName);
      if(false == isSelected(selectedRows,rowNum) )
      {
        //skip unselected
        continue;
      }
      
      String complexColumnName = m_lds.getComplexAttributeInfo(curColumnName);
      
                   
      if(null != complexColumnName)
      {
        // processNumTxSource has an empty body in this class.
        TXColumn column = m_sampledInputCDS .getTXColumn(complexColumnName) ;
        if(null != column )
        {
          try
          {
            //process the complex transactional column
            processNumTxSource(curColumnName,
                               column.getValueColumn(),
                               complexColumnName, 
                               binBoundMap,
                               colBinningType);
          }
          catch(Exception e)
          {
            System.out.println( e);
          }
        }
      }      
    }
    
    
    // clean up
    binBoundMap.clear();
    
    return viewDefinition;
  }
  /**
   * Appends a CASE expression that maps the quantile bins of the column to range labels
   * and stores the label-to-range map for the attribute row.
   */
   protected void prepareQtileDefinitionLabels(StringBuffer viewDefinition, 
                                              BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    // Maps each quoted label to its label text for the row.
    Hashtable <String, String> mpCat2Range = new Hashtable<String, String>(); 
    viewDefinition.append("( CASE ");
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;
    for (int h = 0; h < binBounds.size(); h++)
    {
      BinBound curBinBound = (BinBound)binBounds.elementAt(h);
      DM4JNumericFormat.AdjustFormat(curBinBound.m_lowerBound, curBinBound.m_upperBound, df);
    }//end binBounds
    
    // Same comparisons as prepareQtileDefinition, but THEN yields the quoted label and the CASE
    // ends with else null.
    for (int j = 0; j < binBounds.size(); j++)
    {
      String beginRange = null;
      String endRange =  null;
      
            
      viewDefinition.append("WHEN ");
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      String curBinLabel = null;
      if(j == 0)
      {
        //first bound
        if(binBounds.size() > 2)
        {
          // First of more than two bins: values below the upper bound.
          curBinLabel = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;           
          beginRange =  appendSingleQuotes(curBinLabel);
          endRange = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
        }
        else
        {
          curBinLabel = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
          beginRange = appendSingleQuotes(curBinLabel);
          endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;         
        }
      }
      else if (j == (binBounds.size() -1)){
        //lastBound
        curBinLabel = " > "  +
             DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df); 
        // Last bin: values above its lower bound.
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;     
      }
      else
      {
        //format a range, begin,end
        String s[] = DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, curBinBound.m_upperBound, df);
        curBinLabel = s[0] + " - "  + s[1]; 
        beginRange = appendSingleQuotes(curBinLabel);
        // Middle bins: values up to and including their upper bound, after earlier WHENs have
        // taken smaller values.
        endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
      }
      viewDefinition.append(new StringBuffer()
                            .append(curColumnName)
                            .append(endRange)
                            .append(" THEN ")
                            .append(beginRange)
                            .toString());

      viewDefinition.append("\n");

      mpCat2Range.put(beginRange, curBinLabel);
    }//end binBounds
    viewDefinition.append(new StringBuffer().append("else null end) ")
      .append(curColumnName).toString());
    
    setMapCategorytoRange(getAttributeRow(attributeName), mpCat2Range);
  }
  
  /**
   * Builds the list of quoted bin labels and bin numbers for the column in the given row.
   */
  protected String prepareDecodeSatement(int sourceRowNumber
                                         )
  {
    
    // Builds the DECODE argument list that turns each view label back into its bin number. For
    // equal-width bins whose bounds format as 0, 5, 10, 15 it reads ' < 5',1, '5 - 10',2, ' >=
    // 10',3. Returns an empty string when the row has no bounds.
    String curColumnName = getAttributeName(sourceRowNumber);
    
    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;

    BinningType bt;
    
    
    {
      // Within this method, bounds are keyed by the raw attribute name.
      BinBoundMap binBoundMap =new BinBoundMap(1   );
        
      Vector binBounds = getBinBounds(sourceRowNumber);
      if(null == binBounds || 0 == binBounds.size() )
      {
        return "";
      }
  
      Bin[] bins = (Bin[])binBounds.toArray(new Bin[binBounds.size()]) ;
      for(int j = 0;j < bins.length;j++)
      {
        int binNumber = bins[j].getBinNumber();
        double lowerBound = bins[j].getLowerBound() ;
        double upperBound = bins[j].getUpperBound();
        binBoundMap.addBinBound(
           curColumnName         
          ,new BinBound(binNumber,lowerBound,upperBound));
      }
      
      //write out the decoded bin labels
      StringBuffer sbRangs = new StringBuffer();
      {
        bt = getBinningType(sourceRowNumber);
      }
      
      binBounds = binBoundMap.getBinBounds(curColumnName);
      for (int j = 0; j < binBounds.size(); j++)
      {
        String decodedLabel1 = null;//
        String decodedLabel2 = null;//

        BinBound curBinBound = (BinBound)binBounds.elementAt(j);

        String curBinLabel = null;
        // Quantile labels: " < upper" for the first, " > lower" for the last and "lower - upper"
        // between.
        if(bt.equal(BinningType.QTILE) )
        {
          if(j == 0)
          {
            curBinLabel = " < "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
          }
          else if (j == (binBounds.size() -1))
          {
            curBinLabel = " > "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;  
            decodedLabel1 = appendSingleQuotes(curBinLabel);
           
            
          }
          else
          {
            curBinLabel = DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) + " - "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
          }
        }
        else
        {
          // Equal-width labels: " < upper" for the first, " >= lower" for the last and "previous
          // upper - upper" between.
          if(j == 0)
          {
            curBinLabel = " < "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;      
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
             decodedLabel2 = " < " +
                            DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;
          }
          else if (j == (binBounds.size() -1))
          {
            curBinLabel = " >= "  +
                          DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df) ;  
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
            decodedLabel2 = " > " +
                            DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df);      
          }
          else
          {
            BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
            curBinLabel = DM4JNumericFormat.SQLFormat(prevBinBound.m_upperBound, df)       + " - "  + 
                        DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;     
            decodedLabel1 = appendSingleQuotes(curBinLabel);
            
            decodedLabel2 = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;         
          }
        }
     
        sbRangs.append(decodedLabel1);

        // Each label is followed by its one-based bin number; commas separate the pairs except
        // after the last.
        sbRangs.append(",").append(j +1).append(""); 

        if (j < binBounds.size()-1  )
          sbRangs.append(",");

        sbRangs.append("\n");
      }//end binBounds
      
      return sbRangs.toString();
    }
    
  }
  
  /**
   * Transactional quantile labels keyed by quoted one-based bin number: " <= upper" for the first,
   * " >= lower" for the last and "lower - upper" between.
   */
  private void prepareQtileDefinitionLabelsTX(BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String, String> mpCat2Range = new Hashtable<String, String>();
    
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);
   

    for (int j = 0; j < binBounds.size(); j++)
    {
      String decodedLabel = null;
      
      String curBinNumLabel = String.valueOf(j + 1);
      

      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
     
      
      
      if(j == 0)
      {
        
        decodedLabel = " <= "  + DM4JNumericFormat.format(   curBinBound.m_upperBound) ;         
      }
      else if (j == (binBounds.size() -1)){
        
        decodedLabel = " >= " + DM4JNumericFormat.format(   curBinBound.m_lowerBound) ;         
        
      }
      else
      {
         decodedLabel =  DM4JNumericFormat.format(   curBinBound.m_lowerBound)
           + " - "  
           + DM4JNumericFormat.format(   curBinBound.m_upperBound)   ;         
        
      }
      mpCat2Range.put(appendSingleQuotes(curBinNumLabel),decodedLabel);
    }//end binBounds
    setMapCategorytoRange(getAttributeRow(attributeName), mpCat2Range);
  }
  /**
   * Appends a CASE expression that maps the equal-width bins of the column to range labels
   * and stores the label-to-range map for the attribute row.
   */
  protected void prepareEqWidthDefinitionLabels(StringBuffer viewDefinition, 
                                              BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    // Label-mode equal-width CASE: THEN yields the quoted label, and ELSE gives NULL.
    Hashtable <String, String> ret =new Hashtable<String, String> ();

    viewDefinition.append("( CASE ");
    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    int maxDec = 2;
    NumberFormat nf = DecimalFormat.getNumberInstance();
    nf.setGroupingUsed(true);
    nf.setMaximumFractionDigits(maxDec );
    nf.setMinimumFractionDigits(0);
    DecimalFormat df = (DecimalFormat)nf;
    for (int h = 0; h < binBounds.size(); h++)
    {
      BinBound curBinBound = (BinBound)binBounds.elementAt(h);
      DM4JNumericFormat.AdjustFormat( curBinBound.m_lowerBound,curBinBound.m_upperBound, df);
    }//end binBounds

    for (int j = 0; j < binBounds.size(); j++)
    {
      String beginRange = null;
      String endRange =  null;
      
     
      viewDefinition.append("WHEN ");
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      String curBinLabel = null;
      if(j == 0)
      {
          // With one bin, only values below its upper bound match. With more, the first bound is
          // formatted together with the next one for matching precision.
          if(binBounds.size() == 1)
          {
            endRange = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
          }
          else
          {
            BinBound nextBinBound = (BinBound)binBounds.elementAt(j + 1);

            String s[] = DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, nextBinBound.m_upperBound, df);
            endRange = " < " +   s[0] ;      
          }

        curBinLabel = " < "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df) ;      
        beginRange = appendSingleQuotes(curBinLabel);

      }
      else if (j == (binBounds.size() -1)){
        // Last bin: values strictly above its lower bound.
        curBinLabel = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df)  ;      
        beginRange = appendSingleQuotes(curBinLabel);
        endRange = " > "  + DM4JNumericFormat.SQLFormat(curBinBound.m_lowerBound, df)  ;     
        
      }
      else
      {
        BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
        //split the range into two labels
        String s[] = DM4JNumericFormat.SQLFormat(prevBinBound.m_upperBound, curBinBound.m_upperBound, df);
        curBinLabel = s[0] + " - "  + s[1] ;    
        beginRange = appendSingleQuotes(curBinLabel);
        // Middle bins: values up to and including their upper bound, after earlier WHENs have
        // taken smaller values.
        endRange = " <= "  + DM4JNumericFormat.SQLFormat(curBinBound.m_upperBound, df)  ;
      }
      viewDefinition.append(new StringBuffer()
                            .append(curColumnName)
                            .append(endRange)
                            .append(" THEN ")
                            .append(beginRange)
                            .toString());
      viewDefinition.append("\n");
      ret.put(beginRange,curBinLabel);
    }//end binBounds
    viewDefinition.append(new StringBuffer().append("else null end) ")
      .append(curColumnName).toString());
    setMapCategorytoRange(getAttributeRow(attributeName),ret);
  }
  /**
   * Transactional equal-width labels keyed by quoted bin number: " <= upper" for the first, " >=
   * lower" for the last and "previous upper - upper" between.
   */
  private void prepareEqWidthDefinitionLabelsTX(BinBoundMap binBoundMap ,String curColumnName, String attributeName)
  {
    Hashtable <String,String> ret = new Hashtable<String,String> ();

    Vector binBounds = binBoundMap.getBinBounds(curColumnName);

    for (int j = 0; j < binBounds.size(); j++)
    {

      String curBinNumLabel = String.valueOf(j + 1);

      String curBinLabel = null;
      BinBound curBinBound = (BinBound)binBounds.elementAt(j);
      if(j == 0)
      {
        curBinLabel = " <= "  + DM4JNumericFormat.format(   curBinBound.m_upperBound)  ;         

      }
      else if (j == (binBounds.size() -1))
      {
        curBinLabel = " >= " + DM4JNumericFormat.format(   curBinBound.m_lowerBound)  ;         
      }
      else
      {
        BinBound prevBinBound = (BinBound)binBounds.elementAt(j -1);
        curBinLabel =  DM4JNumericFormat.format(   prevBinBound.m_upperBound)  +
                  " - "  + DM4JNumericFormat.format( curBinBound.m_upperBound)   ;
      }
      ret.put(appendSingleQuotes(curBinNumLabel), curBinLabel);
    }//end binBounds
    setMapCategorytoRange(getAttributeRow(attributeName),ret);

  }
  
	/**
	 * Empties the stored label map in place before dropping it, so anything else holding that
	 * table sees it empty.
	 */
	public void clearMapCategorytoRange(int rowNum)
	{
		Hashtable ht = getMapCategorytoRange(rowNum);
		if(null != ht)
		{
			ht.clear();
		}
		setMapCategorytoRange(rowNum, null);
	}
    
    public void setMapCategorytoRange( int rowNum,  Hashtable mpCat2Range)
    {
		setData(COLUMN_NAMES.EXTRA_DATA_3, rowNum, mpCat2Range);
    }
    public Hashtable getMapCategorytoRange(int rowNum)
    {
		return (Hashtable)getData(COLUMN_NAMES.EXTRA_DATA_3, rowNum);
    }

  /**
   * Distinct values of the row's attribute that appear in no categorical bin, compared exactly and
   * fetched with a fresh query on each call.
   */
  protected Vector getOther(Vector bins, int column){
    Vector other = new Vector();

    Vector allValues = getDistinctValues( column );

    for (int i=0; i < allValues.size(); i++ ) {
      String value = (String) allValues.elementAt(i);
      boolean isDistinct = true;
      for ( int j=0; j < bins.size(); j++ ) {
        CategoricBin bin = (CategoricBin) bins.elementAt(j);
        for (int k=0; k < bin.values.size(); k++ ) {
          if ( 0 == value.compareTo( (String) bin.values.elementAt(k) ) ) {
            isDistinct = false;
            break;
          }
        }
        if ( !isDistinct ) break;
      }
      if ( isDistinct ) other.add( value );
    }

    return other;
  }

  /**
   * Distinct non-null values of the row's attribute from the sampled data, or an empty vector on
   * failure.
   */
  public Vector getDistinctValues ( int column){
    String attributeName = getAttributeName(column);
    Connection con = null;
    Vector distinctValues = new Vector();

    try{
      con = DM4JConnectionManager.getDbConnection();
      if ( m_isTransactional && !m_bSingleMetric)
        distinctValues = getTXDistinctValues(con, attributeName);
      else
        distinctValues = get2DDistinctValues(con, attributeName);
    }catch(Exception e){
      if( isDebug() )
          e.printStackTrace();
    }
    finally{
        try{
            if( con != null )
                con.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    return distinctValues;
  }

  protected Vector get2DDistinctValues(Connection con, String attributeName){
    String select_statement = "select distinct {0} from {1} where {0} is not null";

    // The column is mapped through getColumnName and double-quoted.
    String replace_column_name = "\"" + getColumnName(attributeName) + "\"";
    select_statement = java.text.MessageFormat.format(select_statement,
            new String[] { replace_column_name , getSampledDataLocation() });
    Statement select = null;
    ResultSet rs = null;
    Vector res = new Vector();
    try{
      select = con.createStatement();
      rs = select.executeQuery(select_statement);
      while(rs.next()){
        res.add(rs.getString(1));
      }
    }catch(Exception e){
      if( isDebug() )
          e.printStackTrace();
    }finally{
      try{
        rs.close();
        select.close();
      }catch(Exception e){
      }
    }
    return res;
  }

  protected Vector getTXDistinctValues(Connection con, String attributeName){
    String select_statement = "select distinct {0} from {1} where {2}={3} and {0} is not null";

    // Distinct values of the value column for this attribute's rows.
    String replace_column_name = "\"" + m_valueMapping + "\"";
    String replace_const = "\"" + m_attributeMapping + "\"";
    // single quotes in the attribute name are doubled for the SQL literal
    String escapedName = (attributeName == null) ? null : attributeName.replace("'", "''");
    select_statement = java.text.MessageFormat.format(select_statement,
      new String[] { replace_column_name, getSampledDataLocation(), replace_const, "'"+escapedName+"'"});
    Statement select = null;
    ResultSet rs = null;
    Vector res = new Vector();
    try{
      select = con.createStatement();
      rs = select.executeQuery(select_statement);
      while(rs.next()){
        res.add(rs.getString(1));
      }
    }catch(Exception e){
      if( isDebug() )
          e.printStackTrace();
    }finally{
      try{
        rs.close();
        select.close();
      }catch(Exception e){
      }
    }
    return res;
  }


  /**
   * Deletes the given rows' entries from the numeric boundary table, on its own connection; errors
   * are swallowed.
   */
  public void cleanNumericBinBoundary(int[] colsNumericalToDiscretize) {
    Connection con = null;
    try{
      con = DM4JConnectionManager.getDbConnection();
      cleanBinBoundary(con, "\"" + m_userSchemaName + "\".\"" + m_numericalDiscretizationTableName + "\"", colsNumericalToDiscretize);
    }catch(Exception e){
    }
    finally{
        try{
            if( con != null )
                con.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

  }

  /**
   * Deletes the bin boundary rows of the given columns, ten columns per statement.
   */
  protected void cleanBinBoundary(Connection con, String boundaryTableName, int[] colsDiscretize) {
    // Deletes the rows of the given columns with one DELETE per ten columns, each an OR of
    // COLUMN_NAME = 'name' tests.
    String delete 		= new String("DELETE FROM " +boundaryTableName+ " WHERE \n");
    String delGroup = "";
    // j is the number of statements, rounded up: 23 columns give 3 statements of 10, 10 and 3
    // names, and an empty array gives none.
    int j = colsDiscretize.length/10;

    if(colsDiscretize.length - (j*10) > 0)
      j++;

    int m=0;
    for(int i=0; i<j; i++) {
      StringBuffer delGroupBuffer = new StringBuffer(delete);

      String colName = "";
      for(int k=0;k<10;k++) {
        colName = getAttributeName(colsDiscretize[i*10+k]);

        try {
       	  colName = TransformsDirector.getReplacedString(colName, "'", "''");
        } catch (Exception e) {

        }

        delGroupBuffer.append("COLUMN_NAME = '" +colName+ "'");

        // OR is written between names, but not after the tenth name in a group or after the
        // overall last name.
        if(k<9 && (i*10+k != colsDiscretize.length-1)) {
       	  delGroupBuffer.append(" OR ");
        }
        // m counts names across groups and ends the last group once every name is written.
        if(++m >= colsDiscretize.length)
       	  break;
      }
      delGroup = delGroupBuffer.toString();
      try {
       	DM4JTransformation.removeAttributesFromBinBoundaryTable(con, delGroup);
      } catch (Exception e) {

      }
    }  //End for
  } // End cleanBinBoundary

/**
 * Quantile bounds for one transactional attribute: the NTILE query is limited to myAttribute, and
 * the bounds are stored in the row that htBins gives for the attribute name. Column names are
 * unquoted, and the attribute literal has single quotes doubled.
 */
public void quantileBinningTXMultipleBins(Connection con,
            String myAttribute,
            Hashtable htBins,
            String srcLoc,
            int maxNumberOfBins) {
        PreparedStatement stmt 		= null;
        ResultSet rset 		= null;


        String qtile_min    = "SELECT "+m_attributeMapping+
                            ", MIN(VAL_VALUE) LOW_BOUND, MAX(VAL_VALUE) UP_BOUND FROM "+
                    "( SELECT "+m_attributeMapping+", "+
                        m_valueMapping+" VAL_VALUE, "+
                        "NTILE(TO_CHAR(ABS("+String.valueOf(maxNumberOfBins)+
                            ")))"+
                        " OVER(PARTITION BY "+m_attributeMapping+" "+
                        "ORDER BY "+m_valueMapping+" ASC) qtile "+
                    "FROM (" + ((srcLoc == null) ? getSampledDataLocation() : srcLoc) +
                    ") WHERE "+m_valueMapping+" IS NOT NULL "+
                        "AND "+m_attributeMapping+" = " +  "'"+((myAttribute == null) ? null : myAttribute.replace("'", "''"))+"'"+
                    ") "+
                    "GROUP BY qtile, "+
                    m_attributeMapping +
                    " ORDER BY "+m_attributeMapping+", qtile ASC";


    Vector attrNamesAtFirst = new Vector();
    try {
      Hashtable attributeBins = new Hashtable();
      Vector myInitMinVector = null;
      Vector myInitMaxVector = null;


        stmt = con.prepareStatement(qtile_min);
        rset 	= stmt.executeQuery();
        while(rset.next()){
          String originalAttrName = rset.getString(1);
          if (null == attributeBins.get(originalAttrName)){
            myInitMinVector = new Vector();
            myInitMaxVector = new Vector();

            attributeBins.put(originalAttrName, new BinVectors (myInitMinVector, myInitMaxVector));
          }

          double minValue = rset.getDouble(2);
          double maxValue = rset.getDouble(3);

          attrNamesAtFirst.add(originalAttrName);

          myInitMinVector.add(new Double(minValue));
          myInitMaxVector.add(new Double(maxValue));
        }

        // Looping over all attributes read by the query

    for(Enumeration enu = attributeBins.keys(); enu.hasMoreElements(); ) {
          String attrName = (String)enu.nextElement();

          // The Integer in htBins is used as the row index for setBinBounds, and attributes not in
          // htBins are skipped.
          Integer callerNumberOfBins = (Integer)htBins.get(attrName);
          if (null == callerNumberOfBins) {
            continue;
          }
          else {
            BinVectors binVecs = (BinVectors)attributeBins.get(attrName);
            Vector curMin = binVecs.getMinVector();
            Vector curMax = binVecs.getMaxVector();

            int resultNumberOfBins = curMax.size();

          Vector distinctBins = new Vector();

          // Sanity check that we have values
          if (resultNumberOfBins == 0) {
             continue;
          }

          /* Now that we have the number of bins, we do the strange thing.
             We need the min/max of the next bin over.
          */

          curMin.add(curMax.elementAt(curMax.size() - 1));

          Double [] minArray = (Double []) curMin.toArray(new Double [curMin.size ()]);
          Double [] maxArray = (Double [])curMax.toArray(new Double [curMax.size ()]);

          // If all values are the same just ignore this. We need at least
          // Two distinct values
          if (minArray[0].doubleValue() == maxArray[resultNumberOfBins-1].doubleValue()) {
                    continue;
          }


          int actualBinCount = 0;
          /*
           * If two consecutive values in minArray are the same, skip putting in
           * in local bin definition array.
           */
          for (int i = 0; i <= resultNumberOfBins; i++) {

            /*
             * Leaving distinctBins in vector form instead of conversion to Bin [] form. Nested loop needs
             * flexibility of not knowing a Bin's bound until another Bin is added to the vector.
             */

            if (i > (resultNumberOfBins -1) || (minArray[i].doubleValue() != minArray[i + 1].doubleValue())) {
              // Keeps the last of each run of equal boundaries, as in quantileBinningTX:
              // boundaries [1,1,5,8,9] keep 1, 5, 8 and 9.
              distinctBins.add(new QuantileDefinition(actualBinCount, minArray[i].doubleValue()));
              actualBinCount++;
            }
          }

          Vector boundVec = new Vector();
          QuantileDefinition prevQuantileDefinition = (QuantileDefinition) distinctBins.elementAt(0);
          for(int i = 1; i < distinctBins.size(); i++) {
            QuantileDefinition curQuantileDefinition = (QuantileDefinition) distinctBins.elementAt(i);

            // Bin n spans the start values of definitions n and n+1.
            boundVec.add(new Bin(curQuantileDefinition.getBinNumber() - 1,
                                     prevQuantileDefinition.getMinNumber(),
                                     curQuantileDefinition.getMinNumber()));

            prevQuantileDefinition = curQuantileDefinition;
        }


          setBinBounds(callerNumberOfBins.intValue(), boundVec);
        }  // Closes else
      } // Closes loop over attributes
      }

      catch (Exception e){
      }
      finally {
          try {
              if (rset != null) rset.close();
              if (stmt != null) stmt.close();
          }
          catch (Exception e2) {
              System.out.println(e2);
      }
    }
  }

  /**
   * Empty in this class; the view builders call it for complex attributes.
   */
  protected void processNumTxSource(String viewName, String numTableName, String colName,
           Object strAttrName, Hashtable htAttrInfo) throws Exception {

  }

  /**
   * Wraps the name in double quotes as is.
   */
  public String applyTreatment ( String columnName ){
    return "\""+columnName+"\"";
  }

  public void setComplexAttribute( int colNum, String complexAttr ) {
    setData ( COLUMN_NAMES.COMPLEX_ATTRIBUTE, colNum, complexAttr);
  }

  public String getComplexAttribute( int colNum ) {
    return (String) getData ( COLUMN_NAMES.COMPLEX_ATTRIBUTE, colNum );
  }

  public void setSparsityFlag( int colNum, boolean isSparse ){
    setData ( COLUMN_NAMES.SPARSITY_FLAG,colNum, new Boolean (isSparse));
  }

  /**
   * Unboxes the stored flag, so a row whose flag was never set throws NullPointerException.
   */
  public boolean getSparsityFlag ( int colNum ) {
    return ((Boolean) getData(COLUMN_NAMES.SPARSITY_FLAG, colNum)).booleanValue();
  }

  /**
  * to find if the column had been checked or not
  */
  boolean isSelected(int[] selectedColumns, int col) {
    // A null or empty selection selects nothing.
    boolean isSelected = false;

    if(selectedColumns == null || selectedColumns.length == 0)
      {}
    else {
        for(int i=0; i< selectedColumns.length; i++){
            if(col == selectedColumns[i]) {
                isSelected = true;
                break;
            }
        }
    }

    return isSelected;
  }

  /**
   * Single-metric sources map an attribute to its value column through the logical data source;
   * other sources use the name unchanged.
   */
  public String getColumnName(String columnName) {
    if (m_bSingleMetric) {
      return m_lds.getValueColumn(columnName);
    } else {
      return columnName;
    }
  }

  /**
  * Calculates the number of bins of an attribute from its statistics.
  */
  public int calculateBinNumber(String tableName, String attr){
    // Bin count from the column's equal-width statistics; 3 when anything fails, including a null
    // statistics array.
    int binnumber          = 3;
    Connection con         = null;

    try{
      con = DM4JConnectionManager.getDbConnection();
      double [] stats = getEqualWidthStats(con, attr, tableName);
      binnumber = autoBinnumberCalculation(attr, (int)stats[STAT_TOTAL], stats[STAT_STDEV], stats[STAT_MAX], stats[STAT_MIN]);
    }catch(Exception e){
      if( isDebug() )
          System.out.println(e);
      binnumber = 3;
    }
    finally{
      try{
        con.close();
      }catch(Exception e1){}
    }
    return binnumber;
  }

  /**
   * Computes bins as 0.9 · n^(1/3) · range / (3.49 · sigma), with n capped at 50000, the result
   * capped at 100 and floored at 3; zero sigma gives 1. Numerical attributes are further capped at
   * range + 1. Worked cases: n 1000, sigma 10 and range 100 give 900/34.9 ≈ 25.8, so 25. n 50000,
   * sigma 0.5 and range 5 give about 95, which the range cap cuts to 6.
   */
  private int autoBinnumberCalculation (String name, int totalRows, double std, double max, double min) {
    int binnumber = 3;
    int factor = MAX_SAMPLE_COUNT;

    try {
      // A non-positive row count leaves the default of 3.
      if (totalRows > 0) {
        factor = (totalRows < factor) ? totalRows : factor;
        int tmp = 0;
        if (std == 0) {
          binnumber = 1;
        } else {
          tmp = (int)Math.min(BIN_FACTOR * Math.pow(factor, 1.0/3.0) * (max - min) / (3.49 * std), MAX_NUMBER_OF_BINS);
          binnumber = (tmp < 3) ? 3 : tmp;
        }
      }

      // The range cap applies only when the logical data source reports the numerical mining type;
      // if the lookup throws, the uncapped count is returned.
      String mtype = m_lds.getMiningType(name);
      AttributeType aType = (AttributeType)m_AttributeType.get(mtype);
      if (null != aType && true == aType.equals(AttributeType.numerical)) {
        double tmp = Math.min((float)binnumber, max - min + 1 );
        binnumber = (int)tmp;
      }
    }
    catch (Exception e) {
      if (isDebug()) System.out.println(e);
    }
    return binnumber;
  }

  public DiscretizationStepOptions getDiscretizationStepOptions() {
    return options;
  }

  public void setDiscretizationStepOptions( DiscretizationStepOptions ops ) {
    options = ops;
  }

  /*
   *
   * constants
   */
  public interface COLUMN_NAMES {
    /**
     * Indices are handed out in declaration order from columnCounter, starting at 0: NAME is 0,
     * SPARSITY_FLAG 27 and LAST 28. Inserting a constant shifts every later index, and the titles
     * array must be changed to match.
     */
    int NAME          = columnCounter++;
    int MTYPE         = columnCounter++;
    int DTYPE         = columnCounter++;
    int BINNUMBER     = columnCounter++;
    int TAILPERCENT   = columnCounter++;
    int BINBOUNDS     = columnCounter++;
    int AVG           = columnCounter++;
    int MAX           = columnCounter++;
    int MIN           = columnCounter++;
    int MISSING_PERCENT = columnCounter++;
    int TOTAL         = columnCounter++;
    int DISTINCT       = columnCounter++;
    int DROP_ATTRIBUTE = columnCounter++;
    int BINTYPE       = columnCounter++;
    int VAR           = columnCounter++;
    int STDDEV        = columnCounter++;
    int SKEW          = columnCounter++;
    int KURT          = columnCounter++;
    int VIEW_DEFN     = columnCounter++;
    int DISPLAY_NAMES = columnCounter++;
    int EXTRA_DATA_1  = columnCounter++;
    int EXTRA_DATA_2  = columnCounter++;
    int EXTRA_DATA_3  = columnCounter++;
    int EXTRA_DATA_4  = columnCounter++;
    int EXTRA_DATA_5  = columnCounter++;
    int DEFAULT_ALGORITHM = columnCounter++;

    int COMPLEX_ATTRIBUTE = columnCounter++;
    int SPARSITY_FLAG = columnCounter++;

    /*
     *  This should always be last!
     */
    int LAST      = columnCounter;
  }

  /**
   * Maps a name to a Vector of BinBound in insertion order; isEmpty and size treat a missing name
   * and an empty vector alike.
   */
  static class BinBoundMap {
    Hashtable m_ht;

    BinBoundMap(int size){
      m_ht = new Hashtable(size);
    }

    void addBinBound(String name, BinBound bb){
      Vector binv = (Vector)m_ht.get(name);
      if(binv == null){
        Vector new_v = new Vector();
        new_v.add(bb);
        m_ht.put(name, new_v);
      }
      else{
        binv.add(bb);
      }
    }

    Vector getBinBounds(String name){
      return (Vector)m_ht.get(name);
    }

    boolean isEmpty(String name){
      Vector binv = (Vector)m_ht.get(name);
      if(binv == null || binv.size() == 0){
        return true;
      }
      return false;
    }

    int size(String name){
      Vector binv = (Vector)m_ht.get(name);
      if(binv == null || binv.size() == 0){
        return 0;
      }
      return binv.size();
    }

    /**
     * Empties every stored vector before clearing the table, so vectors handed out earlier by
     * getBinBounds become empty too.
     */
    void clear(){
      Enumeration enu = m_ht.keys();
      if(enu == null){
        return;
      }
      while(enu.hasMoreElements()){
        String str = (String)enu.nextElement();
        Vector binv = (Vector)m_ht.get(str);
        if(binv != null){
          binv.clear();
        }
      }
      m_ht.clear();
    }
  }

  /**
   * When this class initializes first, COLUMN_COUNT triggers COLUMN_NAMES initialization before
   * this initializer runs. The constants are then already numbered 0 to 27, and resetting the
   * counter to 0 afterwards does not change them.
   */
  private static int columnCounter = 0;
}
