/*
 * Keeps one numeric attribute's discretization settings and statistics as a single row of a
 * sortable table model, whose columns are indexed by COLUMN_NAMES, and generates the SQL that bins
 * that attribute. A constructor records the connection and source table and runs aggregate queries
 * to fill the statistic columns. These queries are trimmed by the tail percent, or cover every
 * non-null value when it is zero. The constructor also reserves uniquely named work tables and
 * views and creates a view that applies the function expression. The test m_isTransactional &&
 * !m_bSingleMetric picks between two paths everywhere: the plain path wraps the function view in
 * an open-ended CASE expression, while the transactional path writes bin boundaries to a numeric
 * boundary table that a prebuilt join view reads. getFrequency runs a histogram over whichever
 * view definition results and caches it in the row, and cleanUp drops the work objects.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.DM4JTransformation;

public class NumericDataSource extends SortableTwoDModel {


	// database connection supplied by the caller
	protected Connection m_conn;

	/*********************************************************************
	* This interface defines a set of constants which denote the different
	* columns in a two-dimensional model.  The model is used to display
	* information on the Discretization panel of the DM4J Wizard.
	**********************************************************************/

	public interface COLUMN_NAMES
	{
		/**
		 * Each constant takes the counter's current value and then increments it, so the fifteen
		 * columns get indices 0 (NAME) through 14 (COMPLEX_ATTRIBUTE) in declaration order;
		 * inserting a constant shifts every later index, the labels in items and the row layout.
		 */
		public static final int NAME = nextColumn++;
		public static final int BINNUMBER = nextColumn++;
		public static final int TAILPERCENT = nextColumn++;
		public static final int BINBOUNDS = nextColumn++;
		public static final int AVG = nextColumn++;
		public static final int MAX = nextColumn++;
		public static final int MIN = nextColumn++;
		public static final int TOTAL = nextColumn++;
		public static final int VAR = nextColumn++;
		public static final int STDDEV = nextColumn++;
		public static final int SKEW = nextColumn++;
		public static final int KURT = nextColumn++;
		public static final int VIEW_DEFN = nextColumn++;
		public static final int BINTYPE = nextColumn++;
		public static final int COMPLEX_ATTRIBUTE = nextColumn++;
		/**
		 * LAST is read after COMPLEX_ATTRIBUTE's increment, so it equals the column count, 15,
		 * rather than naming a column.
		 */
		public static final int LAST = nextColumn;
	}

	/**
	 * Counter read and advanced by the COLUMN_NAMES initializers, starting from 0.
	 */
	private static int nextColumn = 0;

	/**
	 * Number of model columns, 15, used both for the superclass size and for the label array.
	 */
	protected static int COLUMN_COUNT = COLUMN_NAMES.LAST;

	/**
	 * Column labels indexed by COLUMN_NAMES; three come from resource lookups and the rest are
	 * literal text, and createColumns hands the whole array to the column header model.
	 */
	private static String[] items = new String[COLUMN_COUNT];
		static {

		// Store the column labels
		items[COLUMN_NAMES.NAME] = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_NAME");
		items[COLUMN_NAMES.BINNUMBER] = "Bins Number";
		items[COLUMN_NAMES.TAILPERCENT] = "Tail Percent";
		items[COLUMN_NAMES.BINBOUNDS] = "Bin Boundaries";
		items[COLUMN_NAMES.AVG] = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_AVERAGE");
		items[COLUMN_NAMES.MAX] = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_MAX");
		items[COLUMN_NAMES.MIN] = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_MIN");
		items[COLUMN_NAMES.TOTAL] = "Total Count";
		items[COLUMN_NAMES.VAR] = "Variance";
		items[COLUMN_NAMES.STDDEV] = "Sigma";
		items[COLUMN_NAMES.SKEW] = "Skew";
		items[COLUMN_NAMES.KURT] = "Kurtosis";
		items[COLUMN_NAMES.VIEW_DEFN] = "View Definition";
		items[COLUMN_NAMES.BINTYPE] = "Binning Type";
		items[COLUMN_NAMES.COMPLEX_ATTRIBUTE] = "CDS";
	}

	/**
	 * Positions within the double[] returned by the statistics methods and read by setStatistics;
	 * these are separate from the COLUMN_NAMES indices, so STAT_AVERAGE is 1 while
	 * COLUMN_NAMES.AVG is 4.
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
	 * Length of every statistics array, 8, one slot per STAT_ constant.
	 */
	public static int NUMBER_STATS = STAT_KURT + 1;

	/**
	 * Column names in the transactional source: the attribute-name column, the value column and
	 * the sequence-id column; the SQL builders wrap the first two in double quotes.
	 */
	protected String m_attributeMapping;
	protected String m_valueMapping;
	protected String m_seqIdMapping;

	/**
	 * Together with m_bSingleMetric this chooses the path: only a transactional source that is not
	 * single-metric uses the TX statistics, histogram and view builders, while a single-metric one
	 * is handled like 2D data but reads m_valueMapping as its column.
	 */
	protected boolean m_isTransactional = false;
	protected boolean m_bSingleMetric;

	/**
	 * CREATE VIEW text built once by the transactional constructor;
	 * createNumericOpenEndedViewDefinitionTX refreshes the boundary table and returns this same
	 * buffer.
	 */
	protected StringBuffer m_txSampledViewDefinition;
	
	/**
	 * Count of NULL values reported by the most recent histogram query; it is reset to 0 before
	 * each one.
	 */
	protected int m_nullCount = 0;

	/**
	 * The two parts are concatenated into one query. The innermost select reads expression {0}
	 * from {1} as val and ranks non-null values ascending. Rows are kept when TRUNC(p*cnt/100)+1
	 * <= pos <= cnt - TRUNC(p*cnt/100), with p = {2}. For cnt 200 and p 5, TRUNC gives 10, so
	 * positions 11 to 190 survive (180 rows), and count, average, max, min and variance are taken
	 * over them.
	 */
	protected static final String[] STAT_SQL_WINSORIZE_1ST_ORDER_2D =
	{
		"SELECT count(val) as N, AVG(val) Average, MAX(val) Max, MIN(val) Min, VARIANCE(val) as Variance  FROM " +
			"(SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
		"FROM (SELECT {0} val  FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 AND pos <= cnt - TRUNC({2}*cnt/100)" };

	/**
	 * Same trimming as the 2D form, but the innermost select keeps only rows whose column {3}
	 * equals literal {4}, i.e. one attribute of a transactional table.
	 */
	protected static final String[] STAT_SQL_WINSORIZE_1ST_ORDER_TX =
	{
		"SELECT count(val) as N, AVG(val) Average, MAX(val) Max, MIN(val) Min, VARIANCE(val) as Variance  FROM " +
			"(SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
		"FROM (SELECT {0} val  FROM {1} WHERE {3} = {4}) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 AND pos <= cnt - TRUNC({2}*cnt/100)" };

	/**
	 * Trimmed max and min only, with the same placeholders as the 2D form.
	 */
	protected static final String[] STAT_SQL_WINSORIZE_1ST_ORDER_SIMPLE =
	{
		"SELECT MAX(val) Max, MIN(val) Min FROM " +
			"(SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
		"FROM (SELECT {0} val  FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 AND pos <= cnt - TRUNC({2}*cnt/100)" };

	/**
	 * Second-order moments over the same trimmed rows: {0} average, {1} expression, {2} count, {3}
	 * standard deviation, {4} source, {5} tail percent. Skew sums (val-avg)^3/(N*sd^3); kurtosis
	 * sums the fourth-power terms and subtracts 3, so normally distributed data gives roughly 0. A
	 * tail percent of 0 keeps positions 1 to cnt, every non-null value.
	 */
	protected static String[] STAT_SQL_WINSORIZE_2ND_ORDER =
	{
		"select sum( (power(val - {0},3) / ({2}*power({3},3) ) ) ) as Skew, ",
		"sum( power(val - {0},4) /( {2}*power({3},4))) - 3 as Kurtosis ",
		"FROM (SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
		"FROM (SELECT {1} val  FROM {4} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({5}*cnt/100) + 1 " +
			"AND pos <= cnt - TRUNC({5}*cnt/100)" };

	/**
	 * Transactional form of the second-order query, adding the {6} = {7} filter on the attribute
	 * column; getEqualWidthStatsTX also uses it with {5} set to 0.
	 */
	protected static String[] STAT_SQL_WINSORIZE_2ND_ORDER_TX =
	{
		"select sum( (power(val - {0},3) / ({2}*power({3},3) ) ) ) as Skew, ",
		"sum( power(val - {0},4) /( {2}*power({3},4))) - 3 as Kurtosis ",
		"FROM (SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
		"FROM (SELECT {1} val  FROM {4}  WHERE {6} = {7}) WHERE val IS NOT NULL) WHERE pos >= TRUNC({5}*cnt/100) + 1 " +
			"AND pos <= cnt - TRUNC({5}*cnt/100)" };


	/**
	 * Select list prepended to STAT_SQL_EQ_WIDTH_1ST_ORDER_2D by getEqualWidthStats2D; it has no
	 * placeholders, so it is appended as is.
	 */
	protected static String STAT_SQL_EQ_WIDTH_1ST_ORDER_2D_PREFIX = "select count(value) as N, avg(value) as Average, " +
		"MAX(value) as Max, MIN(value) as Min, VARIANCE(value) as Variance ";

	/**
	 * {0} is the expression and {1} the source; only NULL results are dropped, with no trimming.
	 */
	protected static String STAT_SQL_EQ_WIDTH_1ST_ORDER_2D =
			"from (select value from (select ({0}) as value from ({1}) ) " +
			"WHERE value IS NOT NULL)";

	/**
	 * {0} is the expression computed as normal, {1} the attribute column, {2} the source and {3}
	 * the attribute literal; the attribute filter appears both in the WITH block and in the outer
	 * query, and the aggregates skip rows where normal is NULL.
	 */
	protected static String STAT_SQL_EQ_WIDTH_1ST_ORDER_TX =
		"with lNormalised as ( " +
			"select {0} normal, {1} " +
			"    from ({2}) WHERE {1} = {3} ) " +
			"     " +
			"select count(lNormalised.normal) as N, " +
			"      avg(lNormalised.normal) as Average, " +
			"     MAX(lNormalised.normal) Max , " +
			"     MIN(lNormalised.normal) Min, " +
			"     VARIANCE(lNormalised.normal) as Variance " +
			"            from lNormalised WHERE {1} = {3} AND lNormalised.normal IS NOT NULL";

	/**
	 * Untrimmed max and min of {0} over source {1}.
	 */
	protected static String STAT_SQL_EQ_WIDTH_1ST_ORDER_SIMPLE =
			"select MAX({0}) Max , MIN({0}) Min from ({1}) WHERE {0} IS NOT NULL";

	/**
	 * Untrimmed skew and kurtosis with the same formulas and placeholders {0} to {4} as
	 * STAT_SQL_WINSORIZE_2ND_ORDER, minus the tail percent.
	 */
	protected static String[] STAT_SQL_EQ_WIDTH_2ND_ORDER =
	{
		"select sum( power(value - {0},3) / ({2}*power({3},3) ) ) as Skew, ",
		"sum( power(value - {0},4) /( {2}*power({3},4))) - 3 as Kurtosis ",
		"from (select value from (select ({1}) as value from ({4}) ) WHERE value IS NOT NULL)"
	};

	/**
	 * Smallest lower boundary and largest upper boundary stored for one column in boundary table
	 * {0}; the column name is bound through the ? parameter.
	 */
	protected static String MIN_MAX_DISCRETIZE = "select MIN(LOWER_BOUNDARY) MINVALUE, MAX(UPPER_BOUNDARY) MAXVALUE " +
				"from {0} where COLUMN_NAME=?";

	/**
	 * Trimmed source for the 2D result view: column {1} of {2} is read as val, ranked and cut to
	 * the same positions as the statistics queries with tail percent {3}, then exposed again under
	 * the name {1} and selected as {0} {1}.
	 */
	protected static String WINSORIZED_VIEW = "(SELECT {0} {1} FROM (\n(SELECT val {1} FROM (\n" +
				"\tSELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt\n" +
				"\tFROM (SELECT {1} val  FROM {2} ) WHERE val IS NOT NULL)\n" +
				"WHERE pos >= TRUNC({3}*cnt/100) + 1 AND pos <= cnt - TRUNC({3}*cnt/100))))";

	/**
	 * {0} is the new view name, {1} the function expression, {2} the quoted column alias and {3}
	 * the source table; the TX form adds a {4} = {5} attribute filter.
	 */
	protected static String FUNCTION_BASED_VIEW_2D = "CREATE VIEW {0} AS " +
				"SELECT {1} {2} FROM ({3})";
	protected static String FUNCTION_BASED_VIEW_TX = "CREATE VIEW {0} AS " +
				"SELECT {1} {2} FROM ({3}) WHERE {4}={5}";

	/**
	 * Uniquely named work tables reserved by the constructors; the transactional path creates them
	 * and fills the numeric one with boundaries, and cleanUp drops both.
	 */
	protected String m_numericalDiscretizationTableName = null;
	protected String m_categoricalDiscretizationTableName = null;

	/**
	 * Prefixes handed to ValidationUtil.createUniqueTableName to build the work table names.
	 */
	protected static String NUMERIC_BIN_TABLE_PREFIX = "DM4J$N";
	protected static String CATEGORIC_BIN_TABLE_PREFIX = "DM4J$C";

	/**
	 * Schema-qualified source, "schema.table", set by both constructors before any statistics
	 * query, since every one reads it.
	 */
	protected String m_originlDataLocation = null;

	/**
	 * m_tableName is the unqualified table the function views select from; m_attributeName is the
	 * single-quoted SQL literal form of the name with inner quotes doubled, while the NAME cell
	 * keeps the raw name.
	 */
	protected String m_tableName = null;
	protected String m_functionName = null;
	protected String m_attributeName = null;

	/**
	 * Name of the view that applies m_functionName, created by createFunctionBasedView2D or
	 * createFunctionBasedViewTX and dropped by cleanUp.
	 */
	protected String m_functionBasedView = null;
	protected String m_dataSourceSchemaName = null;
	protected String m_userSchemaName = null;

	protected static String FUNCTION_BASED_VIEW_PREFIX = "DM4J$F";

	protected static String RESULT_VIEW_NAME = "DM4J$V";

	/**
	 * Name of the result view whose CREATE VIEW text the view-definition builders produce.
	 */
	protected String m_resultViewName = null;

	protected ComplexDataStructure m_sampleCDS;

	protected String m_uniqueName;

	protected NormalizeDataSource m_cdsModel;

	public int getNullCount() {
		return m_nullCount;
	}

	/**
	 * Drops the two work tables and two views in the user's schema. All four drops share one try
	 * block, so an exception from one drop skips those after it and is discarded.
	 */
	public void cleanUp() {

		try
		{

			DM4JTransformation.dropDatabaseObject(m_numericalDiscretizationTableName, m_userSchemaName, "TABLE",
					true, DiscretizeDataSource.isDebug() );
			DM4JTransformation.dropDatabaseObject(m_categoricalDiscretizationTableName, m_userSchemaName, "TABLE",
					true, DiscretizeDataSource.isDebug() );
			DM4JTransformation.dropDatabaseObject(m_resultViewName, m_userSchemaName, "VIEW", false,
					DiscretizeDataSource.isDebug() );
			DM4JTransformation.dropDatabaseObject(m_functionBasedView, m_userSchemaName, "VIEW", false,
					DiscretizeDataSource.isDebug() );

		}
		catch (Exception e) { }
	}


	/**
	 * Uses the transactional queries only for multi-metric transactional data, otherwise the 2D
	 * ones; either returns NUMBER_STATS values indexed by the STAT_ constants, or null on failure.
	 */
	public double[] getWinsorizedStats( Connection conn, String columnName, double tailPercent )
	{
		double[] stats;

		if ( m_isTransactional &&
		     !m_bSingleMetric )
		{
			stats = getWinsorizedStatsTX( m_conn, columnName, tailPercent );
		}
		else
		{
			stats = getWinsorizedStats2D( m_conn, columnName, tailPercent );
		}

		return stats;
	}

	/**
	 * Runs two queries: first-order statistics over the trimmed values, then skew and kurtosis
	 * using the average, count and standard deviation just read. A failure in either query returns
	 * null, even when the first one succeeded.
	 */
	protected double[] getWinsorizedStats2D( Connection conn, String columnName, double tailPercent )
	{
		// A zero tail percent trims nothing, so the untrimmed equal-width queries are used
		// instead; they keep the first-order values when the second query fails.
		if ( tailPercent == 0 )
		{
			return getEqualWidthStats2D( conn, columnName );
		}

		Statement stmt = null;
		ResultSet rs = null;

		// The tail percent is passed as a plain string, so MessageFormat does not apply the
		// default number format to it.
		Object[] messageArgs = { columnName ,
				                         m_originlDataLocation ,
				                         String.valueOf(tailPercent) };

		// Each template piece is formatted with the same arguments and appended, giving one query
		// string.
		StringBuffer sb = new StringBuffer();

		for ( int c = 0; c < STAT_SQL_WINSORIZE_1ST_ORDER_2D.length; c++ )
		{
			sb.append( MessageFormat.format(
					STAT_SQL_WINSORIZE_1ST_ORDER_2D[c], messageArgs ) );
		}

		double[] stats = new double[NUMBER_STATS];

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery( sb.toString() );

			if ( rs.next() )
			{
				// N is the count of trimmed non-null values; it is stored as a double in the
				// shared array and cast back to int for the second query and the TOTAL column.
				stats[STAT_TOTAL] = rs.getInt( "N" );
				stats[STAT_AVERAGE] = rs.getDouble("Average");
				stats[STAT_MAX] = rs.getDouble("Max");
				stats[STAT_MIN] = rs.getDouble("Min");
				stats[STAT_VARIANCE] = rs.getDouble("Variance");
				// The standard deviation is the square root of the database variance; a variance
				// of 4.0 gives 2.0, which the second query receives as {3}.
				stats[STAT_STDEV] = Math.sqrt( stats[STAT_VARIANCE] );

				// The first result set and statement are closed here because the variables are
				// reused for the second query and the finally block only closes the last pair.
				rs.close();
				stmt.close();

				// The second-order query is skipped when the variance is zero. A zero
				// variance would make the sd divisor zero. Skew and kurtosis then stay 0 from the
				// new array.
				if ( stats[STAT_VARIANCE] != 0 )
				{
					stmt = conn.createStatement();

					// Order matches the second-order placeholders: {0} average, {1} expression,
					// {2} count, {3} sd, {4} source, {5} tail percent. Doubles are inserted as
					// String.valueOf text, so an average of 12.5 becomes "12.5".
					messageArgs = new Object[]
				            { String.valueOf(stats[STAT_AVERAGE]), columnName,
							String.valueOf((int) stats[STAT_TOTAL]), String.valueOf(stats[STAT_STDEV]),
					                     m_originlDataLocation,
								String.valueOf(tailPercent) };

					sb = new StringBuffer();
					for ( int c = 0; c < STAT_SQL_WINSORIZE_2ND_ORDER.length; c++ )
					{
						sb.append( MessageFormat.format(
							  STAT_SQL_WINSORIZE_2ND_ORDER[c], messageArgs ) );
					}

					rs = stmt.executeQuery( sb.toString() );

					if ( rs.next() )
					{
						stats[STAT_SKEW] = rs.getDouble( "Skew" );
						stats[STAT_KURT] = rs.getDouble( "Kurtosis" );
					}
				}
			}
		}
		catch ( Exception e )
		{
			stats = null;
		}
		finally
		{
			// When no statement or result set was created the close calls throw here, and that
			// exception is discarded so the method still returns.
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		return stats;
	}

	/**
	 * This is the transactional variant. Both queries also filter on the quoted attribute-mapping
	 * column being equal to the quoted attribute-name literal. As in the 2D variant, the
	 * second-order query is skipped when the variance is zero.
	 */
	protected double[] getWinsorizedStatsTX( Connection conn, String columnName, double tailPercent )
	{
		if ( tailPercent == 0 )
		{
			return getEqualWidthStatsTX( conn, columnName );
		}

		Statement stmt = null;
		ResultSet rs = null;

		// {3} is the attribute column in double quotes and {4} the literal built by the
		// constructor, for example 'O''Neil' for the name O'Neil.
		Object[] messageArgs = { columnName,
				                         m_originlDataLocation,
				                         String.valueOf(tailPercent),
						  "\"" + m_attributeMapping + "\"",
						                 m_attributeName };

		StringBuffer sb = new StringBuffer();

		for ( int c = 0; c < STAT_SQL_WINSORIZE_1ST_ORDER_TX.length; c++ )
		{
			sb.append( MessageFormat.format(
					STAT_SQL_WINSORIZE_1ST_ORDER_TX[c], messageArgs ) );
		}

		double[] stats = new double[NUMBER_STATS];

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery( sb.toString() );

			if ( rs.next() )
			{
				stats[STAT_TOTAL] = rs.getInt( "N" );
				stats[STAT_AVERAGE] = rs.getDouble("Average");
				stats[STAT_MAX] = rs.getDouble("Max");
				stats[STAT_MIN] = rs.getDouble("Min");
				stats[STAT_VARIANCE] = rs.getDouble("Variance");
				stats[STAT_STDEV] = Math.sqrt( stats[STAT_VARIANCE] );

				rs.close();
				stmt.close();

				if ( stats[STAT_VARIANCE] != 0 )
				{
				stmt = conn.createStatement();

				// The TX second-order query takes the six 2D arguments plus the attribute filter
				// as {6} and {7}.
				messageArgs = new Object[]
            { String.valueOf(stats[STAT_AVERAGE]), columnName,
						String.valueOf((int) stats[STAT_TOTAL]), String.valueOf(stats[STAT_STDEV]),
				                     m_originlDataLocation,
							String.valueOf(tailPercent),
							  "\"" + m_attributeMapping + "\"",
							                 m_attributeName };

				sb = new StringBuffer();
				for ( int c = 0; c < STAT_SQL_WINSORIZE_2ND_ORDER_TX.length; c++ )
				{
					sb.append( MessageFormat.format(
						  STAT_SQL_WINSORIZE_2ND_ORDER_TX[c], messageArgs ) );
				}

				rs = stmt.executeQuery( sb.toString() );

				if ( rs.next() )
				{
					stats[STAT_SKEW] = rs.getDouble( "Skew" );
					stats[STAT_KURT] = rs.getDouble( "Kurtosis" );
				}
				}
			}
		}
		catch ( Exception e )
		{
			stats = null;
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		return stats;
	}

	/**
	 * Only sizes the model; no statistics are queried and no work objects are reserved.
	 */
	protected NumericDataSource(int columnCount, int rowCount)
	{
		super(columnCount, rowCount);
	}

	/********************************************************************
	 * Constructor, builds the two dimensional model for a single
	 * numeric attribute, including its winsorized statistics.
	 *
	 * @param conn
	 * @param functionName
	 * @param attributeName
	 * @param tableName
	 * @param curSchema
	 * @param numberOfBins
	 * @param tailPercent
	 ********************************************************************/

	public NumericDataSource(Connection      conn,
			                 String            functionName,
				         String            attributeName,
		                 String            tableName,
		                 String            curSchema,
		                 int               numberOfBins,
		                 double            tailPercent)
	throws Exception
	{
		// One row of COLUMN_COUNT columns; every accessor here reads or writes row 0, apart from
		// the complex-attribute pair, which take a row.
		super(COLUMN_COUNT, 1);

		m_conn = conn;
		m_isTransactional = false;

		try
		{

			m_functionName = functionName;

			// escape single quotes so the name can be used as a SQL literal
			m_attributeName = TransformsDirector.getReplacedString( attributeName, "\'", "\'\'");
			// For the name O'Neil the field becomes 'O''Neil', ready to compare against the
			// attribute column.
			m_attributeName = "\'" + m_attributeName + "\'";

			m_tableName = tableName;

			m_dataSourceSchemaName = curSchema;

			// Owner schema used when naming the result view, inserting boundaries and dropping the
			// work objects.
			m_userSchemaName = DM4JConnectionManager.getUser();

			m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME,
				      conn, "");

			// Must be set before the statistics call below, because every statistics query reads
			// it as its source.
			m_originlDataLocation = curSchema + "." + tableName;

			int row = 0;

			// NAME keeps the raw name; getAttributeName returns it for column aliases and for the
			// boundary table's COLUMN_NAME.
			setData(COLUMN_NAMES.NAME, row, attributeName);

			setData(COLUMN_NAMES.BINNUMBER,   row, new Integer(numberOfBins));
			setData(COLUMN_NAMES.TAILPERCENT, row, new Double(tailPercent));

			// The function expression, not the attribute name, is passed as the column, so the
			// statistics describe the expression's values over the source table.
			double[] stats = getWinsorizedStats( conn, functionName, tailPercent );

			// A null from a failed query stores nulls in every statistic cell; getEqualWidthBounds
			// then returns null and the 2D view definition selects every column unbinned.
			setStatistics(stats);

			// New models start with equal-width binning, which makes the view builders use
			// getEqualWidthBounds.
			setBinningType( BinningType.EQ_WIDTH );

			m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX,
					                                                                  m_conn, "");

			m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX,
					                                                                    m_conn, "");

			// Runs after NAME is set because the function view aliases its column with
			// getAttributeName.
			createFunctionBasedView2D(m_conn);

		}
		catch ( Exception e )
		{
			// Construction failures are printed and passed on to the caller.
			System.out.println( e.getLocalizedMessage() );
			throw e;
		}
	}

	/********************************************************************
	 * Constructor, builds the two dimensional model for a single
	 * numeric attribute of transactional data, including its
	 * winsorized statistics.
	 *
	 * @param conn
	 * @param functionName
	 * @param attributeName
	 * @param tableName
	 * @param curSchema
	 * @param numberOfBins
	 * @param tailPercent
	 * @param attributeMapping
	 * @param valueMapping
	 * @param seqIdMapping
	 * @param bSingleMetric
	 ********************************************************************/

	public NumericDataSource(Connection      conn,
			                 String          functionName,
				         String          attributeName,
		                 String          tableName,
		                 String          curSchema,
		                 int             numberOfBins,
		                 double          tailPercent,
		                 String          attributeMapping,
	                         String          valueMapping,
	                         String          seqIdMapping,
		                 boolean         bSingleMetric )
			throws Exception
	{
		super(COLUMN_COUNT, 1);

		m_conn = conn;
		m_isTransactional = true;
		// Stored before the statistics call, since getWinsorizedStats reads it to choose between
		// the TX and 2D queries.
		m_bSingleMetric = bSingleMetric;

		m_attributeMapping = attributeMapping;
		m_valueMapping = valueMapping;
		m_seqIdMapping = seqIdMapping;

		try
		{

			m_functionName = functionName;

			// escape single quotes so the name can be used as a SQL literal
			m_attributeName = TransformsDirector.getReplacedString( attributeName, "\'", "\'\'");
			m_attributeName = "\'" + m_attributeName + "\'";

			m_tableName = tableName;

			m_dataSourceSchemaName = curSchema;

			m_userSchemaName = DM4JConnectionManager.getUser();

			m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME,
				      conn, "");

			m_originlDataLocation = curSchema + "." + tableName;

			int row = 0;

			setData(COLUMN_NAMES.NAME, row, attributeName);

			setData(COLUMN_NAMES.BINNUMBER,   row, new Integer(numberOfBins));
			setData(COLUMN_NAMES.TAILPERCENT, row, new Double(tailPercent));

			double[] stats = null;

			stats = getWinsorizedStats(m_conn, functionName, tailPercent);

			setStatistics(stats);

			setBinningType( BinningType.EQ_WIDTH );

			m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX,
					                                                                  m_conn, "");

			m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX,
					                                                                    m_conn, "");

			// Multi-metric data gets the transactional setup in order: its function view, then the
			// two boundary tables, then the join view text that reads those tables. Single-metric
			// data gets the 2D function view, aliased by m_valueMapping.
			if ( !m_bSingleMetric )
			{
				createFunctionBasedViewTX(m_conn);

				// Passes the two reserved names to createPhysicalTables; the join view text and
				// the boundary inserts both refer to the tables by these names.
				DM4JTransformation.createPhysicalTables(m_conn, 
						                          m_numericalDiscretizationTableName,
							                  		  m_categoricalDiscretizationTableName,
							                       	  m_userSchemaName );

				// Built once here; later histogram calls reuse this text through
				// createNumericOpenEndedViewDefinitionTX.
				m_txSampledViewDefinition = createTXViewDefinition( m_originlDataLocation,
	                                          								m_userSchemaName,
	                                          								m_resultViewName);
			}
			else
			{
				createFunctionBasedView2D(m_conn);
			}

		}
		catch ( Exception e )
		{
			System.out.println( e.getLocalizedMessage() );
			throw e;
		}
	}

	/**
	 * Untrimmed statistics: first-order values over all non-null expression results, then skew and
	 * kurtosis. Only a failed first query returns null; a failed second query keeps the
	 * first-order values with skew and kurtosis at 0. Unlike the trimmed variant, the second query
	 * runs even when the variance is 0.
	 */
	protected double[] getEqualWidthStats2D( Connection conn, String columnName )
	{
		Statement stmt = null;
		ResultSet rs = null;

		Object[] messageArgs = { columnName ,
									       m_originlDataLocation };

		StringBuffer sb = new StringBuffer(STAT_SQL_EQ_WIDTH_1ST_ORDER_2D_PREFIX);

		// Joined, this reads "select count(value) as N, ... from (select value from (select (expr)
		// as value from (source)) WHERE value IS NOT NULL)".
		sb.append( MessageFormat.format( STAT_SQL_EQ_WIDTH_1ST_ORDER_2D, messageArgs ) );

		double[] stats = new double[NUMBER_STATS];

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery( sb.toString() );

			if ( rs.next() )
			{
				stats[STAT_TOTAL] = rs.getInt( "N" );
				stats[STAT_AVERAGE] = rs.getDouble("Average");
				stats[STAT_MAX] = rs.getDouble("Max");
				stats[STAT_MIN] = rs.getDouble("Min");
				stats[STAT_VARIANCE] = rs.getDouble("Variance");
				stats[STAT_STDEV] = Math.sqrt( stats[STAT_VARIANCE] );

			}
		}
		catch ( Exception e )
		{
			stats = null;
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		// The second query runs only after a successful first one, because it needs the average,
		// count and sd as literals.
		if ( stats != null )
		{
			Statement stmt1 = null;
			ResultSet rs1 = null;

			try
			{
				stmt1 = conn.createStatement();

				messageArgs = new Object[]
	            { String.valueOf(stats[STAT_AVERAGE]), columnName,
								String.valueOf((int) stats[STAT_TOTAL]), String.valueOf(stats[STAT_STDEV]),
				                     m_originlDataLocation };

				sb = new StringBuffer();
				for ( int c = 0; c < STAT_SQL_EQ_WIDTH_2ND_ORDER.length; c++ )
				{
					sb.append( MessageFormat.format(
					  STAT_SQL_EQ_WIDTH_2ND_ORDER[c], messageArgs ) );
				}

				rs1 = stmt1.executeQuery( sb.toString() );

				if ( rs1.next() )
				{
					stats[STAT_SKEW] = rs1.getDouble( "Skew" );
					stats[STAT_KURT] = rs1.getDouble( "Kurtosis" );
				}

			}
			catch (Exception e )
			{
				stats[STAT_SKEW] = 0;
				stats[STAT_KURT] = 0;
			}
			finally
			{
				try
				{
					rs1.close();
					stmt1.close();
				}
				catch ( Exception e ) { /* Ignore */ }
			}
		}

		return stats;
	}

	/**
	 * The transactional first-order query filters on the attribute mapping. The second-order step
	 * uses STAT_SQL_WINSORIZE_2ND_ORDER_TX with a zero tail percent, so it filters the same way.
	 */
	protected double[] getEqualWidthStatsTX( Connection conn, String columnName )
	{
		// Untrimmed transactional statistics: first-order values from the WITH query, then skew
		// and kurtosis from the trimmed TX template with no trimming applied.
		Statement stmt = null;
		ResultSet rs = null;

		// Order differs from the trimmed arguments: here {1} is the quoted attribute column, {2}
		// the source and {3} the literal, matching STAT_SQL_EQ_WIDTH_1ST_ORDER_TX.
		Object[] messageArgs = { columnName ,
				                         "\"" + m_attributeMapping + "\"",
				                         m_originlDataLocation,
						                     m_attributeName
	                            			  };

		StringBuffer sb = new StringBuffer( MessageFormat.format( STAT_SQL_EQ_WIDTH_1ST_ORDER_TX, messageArgs ) );

		double[] stats = new double[NUMBER_STATS];

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery( sb.toString() );

			if ( rs.next() )
			{
				stats[STAT_TOTAL] = rs.getInt( "N" );
				stats[STAT_AVERAGE] = rs.getDouble("Average");
				stats[STAT_MAX] = rs.getDouble("Max");
				stats[STAT_MIN] = rs.getDouble("Min");
				stats[STAT_VARIANCE] = rs.getDouble("Variance");
				stats[STAT_STDEV] = Math.sqrt( stats[STAT_VARIANCE] );

			}
		}
		catch ( Exception e )
		{
			stats = null;
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		if ( stats != null )
		{
			try
			{
				stmt = conn.createStatement();

				// The "0" in slot {5} makes the bounds TRUNC(0*cnt/100)+1 = 1 and cnt - 0, so
				// every non-null value of the attribute is included.
				messageArgs = new Object[]
	            	{ String.valueOf(stats[STAT_AVERAGE]),
	            	  columnName,
				      String.valueOf((int) stats[STAT_TOTAL]),
				      String.valueOf(stats[STAT_STDEV]),
				      m_originlDataLocation,
				      "0",
				      "\"" + m_attributeMapping + "\"",
				      m_attributeName };

				sb = new StringBuffer();
				for ( int c = 0; c < STAT_SQL_WINSORIZE_2ND_ORDER_TX.length; c++ )
				{
					sb.append( MessageFormat.format(
					  STAT_SQL_WINSORIZE_2ND_ORDER_TX[c], messageArgs ) );
				}

				rs = stmt.executeQuery( sb.toString() );

				if ( rs.next() )
				{
					stats[STAT_SKEW] = rs.getDouble( "Skew" );
					stats[STAT_KURT] = rs.getDouble( "Kurtosis" );
				}

			}
			catch (Exception e )
			{
				stats[STAT_SKEW] = 0;
				stats[STAT_KURT] = 0;
			}
			finally
			{
				try
				{
					rs.close();
					stmt.close();
				}
				catch ( Exception e ) { /* Ignore */ }
			}
		}

		return stats;
	}

	/*********************************************************************
	 * Adds the model columns and returns their labels.
	 *
	 * @exception Exception unable to buld structure
	 *********************************************************************/

	protected ArrayOneDModel createColumns() throws Exception
	{
		// Registers COLUMN_COUNT columns from index 0 and supplies the items labels, in
		// COLUMN_NAMES order, as the column header model.
		addColumns(0, COLUMN_COUNT);
		return new ArrayOneDModel(items);
	}

	protected void createData() throws Exception {

	}

	/********************************************************************
	 * Stores the given statistics in the model; a null array clears
	 * them.
	 ********************************************************************/

	public void setStatistics(double [] stats)
	{
		// With stats null every statistic cell becomes null, so the getters return null; the count
		// is truncated to an Integer, 180.0 becoming 180.
		int row = 0;

		setData(COLUMN_NAMES.TOTAL,  row, stats == null? null: new Integer((int)stats[STAT_TOTAL]));
		setData(COLUMN_NAMES.AVG,    row, stats == null? null: new Double(stats[STAT_AVERAGE]));
		setData(COLUMN_NAMES.MAX,    row, stats == null? null: new Double(stats[STAT_MAX]));
		setData(COLUMN_NAMES.MIN,    row, stats == null? null: new Double(stats[STAT_MIN]));
		setData(COLUMN_NAMES.VAR,    row, stats == null? null: new Double(stats[STAT_VARIANCE]));
		setData(COLUMN_NAMES.STDDEV, row, stats == null? null: new Double(stats[STAT_STDEV]));
		setData(COLUMN_NAMES.SKEW,   row, stats == null? null: new Double(stats[STAT_SKEW]));
		setData(COLUMN_NAMES.KURT,   row, stats == null? null: new Double(stats[STAT_KURT]));
	}

	/********************************************************************
	 *Returns the attribute name
	 *
	 * @return String the attribute name.
	********************************************************************/

	public String getAttributeName()
	{
		// Returns the raw name given to the constructor, without the quoting held in
		// m_attributeName.
		return (String) getData(COLUMN_NAMES.NAME, 0);
	}

	/********************************************************************
	 * @return Integer the number of bins
	 ********************************************************************/

	public Integer getNumberOfBins() {
		// Starts as the constructor's numberOfBins; a successful histogram replaces it with the
		// number of binned rows returned.
		return (Integer) getData(COLUMN_NAMES.BINNUMBER, 0);
	}

	public void setNumberOfBins(int binNumber) {
		setData(COLUMN_NAMES.BINNUMBER, 0, new Integer(binNumber));
	}

	/********************************************************************
	 * @return Double the tail percent
	 ********************************************************************/

	public Double getTailPercent() {
		return (Double) getData(COLUMN_NAMES.TAILPERCENT, 0);
	}

	public void setTailPercent(double tailPercent) {
		setData(COLUMN_NAMES.TAILPERCENT, 0, new Double(tailPercent));
	}

	/********************************************************************
	 * @return Double the skew
	 ********************************************************************/

	public Double getSkew() {
		return (Double) getData(COLUMN_NAMES.SKEW, 0);
	}

	/********************************************************************
	 * @return Double the kurtosis
	 ********************************************************************/

	public Double getKurtosis() {
		return (Double) getData(COLUMN_NAMES.KURT, 0);
	}

	/********************************************************************
	 * @return Double the average
	 ********************************************************************/

	public Double getAverage() {
		return (Double) getData(COLUMN_NAMES.AVG, 0);
	}

	/********************************************************************
	 * @return Double the min
	 ********************************************************************/

	public Double getMin() {
		return (Double) getData(COLUMN_NAMES.MIN, 0);
	}

	/********************************************************************
	 * @return Double the max
	 ********************************************************************/

	public Double getMax() {
		return (Double) getData(COLUMN_NAMES.MAX, 0);
	}

	/********************************************************************
	 * @return Double the variance
	 ********************************************************************/

	public Double getVariance() {
		return (Double) getData(COLUMN_NAMES.VAR, 0);
	}

	/********************************************************************
	 * @return Double the sigma
	 ********************************************************************/

	public Double getSigma() {
		return (Double) getData(COLUMN_NAMES.STDDEV, 0);
	}

	/********************************************************************
	 * @return Integer the total count
	 ********************************************************************/

	public Integer getTotalCount() {
		return (Integer) getData(COLUMN_NAMES.TOTAL, 0);
	}

	/********************************************************************
	 * @return Vector the bin bounds
	 ********************************************************************/

	public Vector getBinBounds() {
		// Set as a side effect of building a 2D view definition or inserting boundaries; null
		// until then.
		return (Vector) getData(COLUMN_NAMES.BINBOUNDS, 0);
	}

	/********************************************************************
	 * @param binBounds Vector of bin bounds
	 ********************************************************************/

	public void setBinBounds( Vector binBounds ) {
		setData(COLUMN_NAMES.BINBOUNDS, 0, binBounds );
	}

	/********************************************************************
	 * Set the binning type
	 * @param binType type of binning
	 ********************************************************************/

	public void setBinningType( BinningType binType )
	{
		setData(COLUMN_NAMES.BINTYPE, 0, binType );
	}

	/********************************************************************
	 * Get the binning type
	 *
	 * @return type of binning
	 ********************************************************************/

	public BinningType getBinningType() {
		return (BinningType) getData( COLUMN_NAMES.BINTYPE, 0 );
	}

	/********************************************************************
	 * Get the sql view definition for this numeric
	 *
	 * @return StringBuffer view defintion
	 ********************************************************************/

	public StringBuffer getViewDefinition()
	{
		// Cached CREATE VIEW text; null until getSingleNumericAttributeViewDefinition stores one,
		// after which getFrequency reuses it.
		return (StringBuffer) getData( COLUMN_NAMES.VIEW_DEFN, 0 );
	}

	/**
	 * Unlike the other accessors, this pair takes the row index.
	 */
	public void setComplexAttribute( int row, String attribute )
	{
		setData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, row, attribute );
	}

	public String getComplexAttribute( int row )
	{
		return (String) getData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, row );
	}


	public int[] getFrequency( Connection conn, String colName)
	{
		int[] freq = null;

		// Same path test as getWinsorizedStats.
		if ( m_isTransactional && !m_bSingleMetric )
		{
			freq = getFrequencyTX( conn, colName );
		}
		else
		{
			freq = getFrequency2D( conn, colName );
		}

		return freq;
	}

	/**
	 * Builds the histogram query by placing the body of the view definition between
	 * HISTOGRAM_VALUES[0] and [1], both formatted with the quoted column. Each row with a
	 * BIN_NUMBER appends its FREQUENCY in query order; a row with a null BIN_NUMBER gives the null
	 * count instead. Returns null, leaving the bin count unchanged, when no binned rows come back
	 * or anything fails.
	 */
	protected int[] getFrequency2D( Connection conn, String colName)
	{
		Statement stmt = null;
		ResultSet rs = null;

		Vector vFreq = new Vector();

		int[] retval = null;

		int binNumber = 0;
		String tmpBin;
		int freq;

		// Reset first so a failed query reports 0 nulls rather than the previous run's count.
		m_nullCount = 0;

attemptStats:
		try
		{
			String query[] = DiscretizeDataSource.HISTOGRAM_VALUES;

			String columnNameArgString[] = { "\"" + colName + "\"" };

			String attribute = MessageFormat.format( query[0], columnNameArgString );

			StringBuffer swFreqQuery = new StringBuffer(attribute);

			// retrieve the view definition
			//
			StringBuffer viewDefinition = getViewDefinition();

			if ( viewDefinition == null )
			{
				viewDefinition = getSingleNumericAttributeViewDefinition( conn );
			}

			// The break leaves the labelled try, still running finally, so with no view definition
			// the method returns null without querying.
			if ( viewDefinition == null ) break attemptStats;

			// The stored text starts with CREATE VIEW ... AS; cutting at the first "SELECT" keeps
			// only the query, which is spliced in as a subquery. Text without "SELECT" makes
			// substring(-1) throw, which the catch turns into a null result.
			int ix = viewDefinition.toString().indexOf("SELECT");

			swFreqQuery.append(new StringBuffer(viewDefinition.substring(ix)));

			columnNameArgString[0] = "\"" + colName + "\"";
			attribute = MessageFormat.format( query[1], columnNameArgString );

			swFreqQuery.append( attribute );

			stmt = conn.createStatement();
			rs = stmt.executeQuery( swFreqQuery.toString() );

			while ( rs.next() )
			{
				tmpBin = rs.getString( "BIN_NUMBER" );

				freq = rs.getInt("FREQUENCY");

				// A null bin stands for the NULL values rather than a bin; if several such rows
				// came back, the last one's frequency is kept.
				if ( tmpBin != null )
				{
					binNumber++;
					vFreq.add( new Integer( freq ) );
				}
				else
				{
					m_nullCount = freq;
				}
			}
		}
		catch ( Exception e )
		{
			if ( DiscretizeDataSource.isDebug() ) e.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		// Only a non-empty histogram updates the model: four binned rows set BINNUMBER to 4 and
		// return their four frequencies.
		if ( vFreq != null && !vFreq.isEmpty() )
		{
			setNumberOfBins( binNumber );
			retval = new int[vFreq.size()];
			for ( int c = 0; c < vFreq.size(); c++ )
			{
				retval[c] = ((Integer)vFreq.elementAt(c)).intValue();
			}
		}
		return retval;
	}

	/**
	 * Transactional histogram: HISTOGRAM_VALUES_TX is formatted with the value column, and its
	 * closing part also gets the column name as a literal and the attribute column, so the counts
	 * cover this attribute only.
	 */
	protected int[] getFrequencyTX( Connection conn, String colName)
	{
		Statement stmt = null;
		ResultSet rs = null;

		Vector vFreq = new Vector();

		int[] retval = null;

		int binNumber = 0;
		String tmpBin;
		int freq;

		m_nullCount = 0;

attemptStats:
		try
		{
			String query[] = DiscretizeDataSource.HISTOGRAM_VALUES_TX;

			// {0} is the value column and {1} the column name, both in double quotes.
			String columnNameArgString[] = { "\"" + m_valueMapping + "\"",
					                                 "\"" + colName + "\"" };

			String attribute = MessageFormat.format( query[0], columnNameArgString );

			StringBuffer swFreqQuery = new StringBuffer(attribute);

			// retrieve the view definition
			//
			StringBuffer viewDefinition = getViewDefinition();

			if ( viewDefinition == null )
			{
				viewDefinition = getSingleNumericAttributeViewDefinition( conn );
			}

			if ( viewDefinition == null ) break attemptStats;

			int ix = viewDefinition.toString().indexOf("SELECT");

			swFreqQuery.append(new StringBuffer(viewDefinition.substring(ix)));

			// Here the column name goes in as a single-quoted literal, matched against the
			// attribute column in {2}.
			columnNameArgString = new String[] { "\"" + m_valueMapping + "\"",
					                                     "\'" + colName + "\'",
					                                     "\"" + m_attributeMapping + "\"" };
			attribute = MessageFormat.format( query[1], columnNameArgString );

			swFreqQuery.append( attribute );

			stmt = conn.createStatement();
			rs = stmt.executeQuery( swFreqQuery.toString() );

			while ( rs.next() )
			{
				tmpBin = rs.getString( "BIN_NUMBER" );

				freq = rs.getInt("FREQUENCY");

				if ( tmpBin != null )
				{
					binNumber++;
					vFreq.add( new Integer( freq ) );
				}
				else
				{
					m_nullCount = freq;
				}
			}
		}
		catch ( Exception e )
		{
			if ( DiscretizeDataSource.isDebug() ) e.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
				stmt.close();
			}
			catch ( Exception e ) { /* swallow */ }
		}

		if ( vFreq != null && !vFreq.isEmpty() )
		{
			setNumberOfBins( binNumber );
			retval = new int[vFreq.size()];
			for ( int c = 0; c < vFreq.size(); c++ )
			{
				retval[c] = ((Integer)vFreq.elementAt(c)).intValue();
			}
		}
		return retval;
	}

	/**
	 * Builds the view definition for the current bins and settings and caches it in VIEW_DEFN; on
	 * any exception the cache is cleared and null returned. On the transactional path this also
	 * rewrites this attribute's rows in the boundary table.
	 */
	protected StringBuffer getSingleNumericAttributeViewDefinition( Connection conn )
	{
		StringBuffer viewDefinition = null;

		try
		{
			String attributeName = getAttributeName();

			// Reserves a result view name only if none is set; the constructors have already
			// reserved one.
			if ( m_resultViewName == null )
			{
				m_resultViewName = ValidationUtil.createUniqueTableName( RESULT_VIEW_NAME,
						                                                     conn, "");
			}

			viewDefinition = createNumericOpenEndedViewDefinition( attributeName,
					                                     m_functionBasedView,
					                                     m_dataSourceSchemaName,
					                                     m_userSchemaName,
					                                     m_resultViewName );

			setData( COLUMN_NAMES.VIEW_DEFN, 0, viewDefinition );
		}
		catch ( Exception e )
		{
			setData( COLUMN_NAMES.VIEW_DEFN, 0, null );
		}

		return viewDefinition;
	}

	/**
	 * Creates a view under a fresh unique name selecting the function expression from the table.
	 * The alias is the value column for single-metric data, otherwise the attribute name. Errors
	 * are printed, not rethrown, so m_functionBasedView holds the new name even when the view was
	 * not created.
	 */
	protected void createFunctionBasedView2D( Connection conn )
	throws SQLException
	{
		CallableStatement cs = null;

		m_functionBasedView = ValidationUtil.createUniqueTableName(FUNCTION_BASED_VIEW_PREFIX,
				                                                       conn, "");
		try
		{
			cs = conn.prepareCall( MessageFormat.format( FUNCTION_BASED_VIEW_2D,
					new String[]
					{ m_functionBasedView,
				          m_functionName,
					  "\"" + (m_bSingleMetric? m_valueMapping: getAttributeName()) + "\"",
				          m_tableName } ) );
			// The statement is closed again in finally; JDBC specifies that closing an already
			// closed statement has no effect.
			cs.execute();
			cs.close();

		}
		catch ( Exception e )
		{
			System.out.println( e );
		}
		finally
		{
			if ( cs != null ) cs.close();
		}

		return ;
	}

	/**
	 * Transactional variant: the expression is aliased as the value column and filtered to rows
	 * whose attribute column equals m_attributeName, so the view holds one attribute's values.
	 */
	protected void createFunctionBasedViewTX( Connection conn )
	throws SQLException
	{
		CallableStatement cs = null;

		m_functionBasedView = ValidationUtil.createUniqueTableName(FUNCTION_BASED_VIEW_PREFIX,
				                                                       conn, "");
		try
		{
			cs = conn.prepareCall( MessageFormat.format( FUNCTION_BASED_VIEW_TX,
					new String[]
					{ m_functionBasedView,
				          m_functionName,
				          "\"" + m_valueMapping + "\"",
				          m_tableName,
				          "\"" + m_attributeMapping + "\"",
				          m_attributeName }) );
			cs.execute();
			cs.close();

		}
		catch ( Exception e )
		{
			System.out.println( e );
		}
		finally
		{
			if ( cs != null ) cs.close();
		}

		return ;
	}

	/********************************************************************
	 * Generate the bin boundaries for equal width type binning
	 *
	 * @return the bin boundaries
	 ********************************************************************/

	public Vector getEqualWidthBounds()
	{
		// get the current min, max and bin number values
		//
		Double minValue = getMin();
		// No bounds without statistics; min and max are null after a failed statistics query.
		if ( minValue == null ) return null;
		double min = minValue.doubleValue();

		Double maxValue = getMax();
		if ( maxValue == null ) return null;
		double max = maxValue.doubleValue();

		// Unboxes the bin count, so an unset BINNUMBER cell would throw NullPointerException here.
		int binNumber = getNumberOfBins();

		// no bounds when the min exceeds the max
		//
		if ( min > max ) return null;

		Vector boundBins = new Vector();

		// for the case where min is max
		// fill in a single boundary bin.
		if ( min == max  )
		{
			boundBins.add( new Bin( 0, min, max ) );
			return boundBins;
		}

		double restrictedMin = min;

		// With min 0, max 10 and 4 bins the width is 2.5, giving bins 0 [0,2.5], 1 [2.5,5], 2
		// [5,7.5], 3 [7.5,10]. A bin count of 0 or below runs the loop zero times and returns an
		// empty vector.
		double increment = ( max - min ) / binNumber;

		double lowerBound = restrictedMin;
		double upperBound = lowerBound + increment;

		for ( int c = 0; c < binNumber; c++ )
		{
			// The last upper bound is set to max so that rounding in repeated lowerBound +
			// increment cannot leave max outside the last bin.
			if ( c == binNumber - 1 )
			{
				upperBound = max;
			}

			boundBins.add( new Bin( c, lowerBound, upperBound ) );

			// Each lower bound is the previous upper bound, so neighbouring bins touch with no
			// gap.
			lowerBound = upperBound;
			upperBound = lowerBound + increment;
		}
		return boundBins;
	}

	/********************************************************************
	 * @return the view definition for a specific open ended discretized
	 *         numeric column.
	 ********************************************************************/

	protected StringBuffer createNumericOpenEndedViewDefinition( String attributeName,
							         String functionBasedView,
							         String dataSourceSchemaName,
							         String userSchemaName,
							         String resultViewName )
	{
		// Same path test as the statistics and histogram methods.
		if ( m_isTransactional && !m_bSingleMetric )
		{
			return createNumericOpenEndedViewDefinitionTX( attributeName,
					                                       userSchemaName,
					                                       resultViewName );
		}
		else
		{
			return createNumericOpenEndedViewDefinition2D( attributeName,
					                                       functionBasedView,
					                                       dataSourceSchemaName,
					                                       userSchemaName,
					                                       resultViewName );
		}
	}

	/**
	 * 2D result view: CREATE VIEW schema.name AS SELECT the binned column FROM the function view,
	 * trimmed when the tail percent is above zero. Without bounds the view selects every column of
	 * the function view unchanged.
	 */
	protected StringBuffer createNumericOpenEndedViewDefinition2D( String attributeName,
							         String functionBasedView,
							         String dataSourceSchemaName,
							         String userSchemaName,
							         String resultViewName )
	{
		StringBuffer viewDefinition =
			            new StringBuffer("CREATE VIEW " + userSchemaName + "." + resultViewName +
			    		              " AS SELECT \n");

		// The map is keyed by the quoted column, so the CASE builders read the bounds back under
		// the same key.
		DiscretizeDataSource.BinBoundMap binBoundsMap =
			                        new DiscretizeDataSource.BinBoundMap(1);

		Bin[] bins;

		String column = getAttributeName();

		BinningType binType = getBinningType();

		// Any type other than EQ_WIDTH uses getQtileStats, which returns an empty vector, so such
		// types take the unbinned branch below.
		Vector binBounds = ( binType.equal( BinningType.EQ_WIDTH ) ) ?
							getEqualWidthBounds() : getQtileStats();

			    	if ( binBounds == null || binBounds.size() == 0 )
            		{
			    		viewDefinition.append( " *  FROM " + dataSourceSchemaName + "." + functionBasedView  );
				        return viewDefinition;
            		}

            		// Copied into a Bin array to read each bin's number and bounds.
            		bins = (Bin[]) ((new Vector(binBounds)).toArray(
                                new Bin[binBounds.size()]));

            		for ( int c = 0; c < bins.length; c++ )
    				{
            			int binNumber = bins[c].getBinNumber();
            			double lowerBound = bins[c].getLowerBound();
	            		double upperBound = bins[c].getUpperBound();

            			binBoundsMap.addBinBound( "\"" + column + "\"",
                                    			      new DiscretizeDataSource.BinBound( binNumber, lowerBound, upperBound ));
            		}

            		// Records the bounds used, so getBinBounds reflects this definition.
            		setBinBounds( binBounds );

		    	// Now create the view definition based on this binning
		    	//
            		String columnName = "\"" + DM4JStringUtils.trimDoubleQuotes( attributeName ) + "\"";

            		// With no bounds under columnName the column passes through unbinned; with one
            		// bound every non-null value maps to 1 and NULL stays NULL.
            		if ( binBoundsMap.isEmpty( columnName) )
            		{
            			viewDefinition.append( m_bSingleMetric? m_valueMapping: columnName );
            		}
            		else if ( binBoundsMap.size( columnName) == 1  )
            		{
                    			viewDefinition.append( "( CASE " );

                    			viewDefinition.append( "WHEN " );

                    			viewDefinition.append( m_bSingleMetric? m_valueMapping: columnName );

                    			viewDefinition.append(" is not null then 1 end) " + columnName );
            		}
            		else if ( binType.equal( BinningType.QTILE ) )
            		{
            			prepareQtileDefinition( viewDefinition, binBoundsMap, columnName );
            		}
            		else
            		{
            			prepareEqWidthDefinition( viewDefinition, binBoundsMap, columnName );
            		}

            		viewDefinition.append("\n");

	            	// Cleared once the bounds have been written into the text.
	            	binBoundsMap.clear();

	            	// Now include the argument WINSORIZED_VIEW which will allow for
	            	// outlier removal

	            	Double tailPercent = getTailPercent();

	            	// The source is written as "schema"."view"; quotes already on either name are
	            	// trimmed first so they are not doubled.
	            	String winsorizeSource = "\"" +
	                                 	         DM4JStringUtils.trimDoubleQuotes(dataSourceSchemaName)  +
	                                 	         "\".\"" +
	                                 	         DM4JStringUtils.trimDoubleQuotes(functionBasedView)
	                                 	         + "\"" ;

	            	// A missing or zero tail reads the function view directly; otherwise
	            	// WINSORIZED_VIEW trims with the same tail percent as the statistics. The
	            	// binned values then come from the same rows the statistics describe, and a
	            	// tail of 5.0 is inserted as "5.0".
	            	viewDefinition.append( " FROM " +
	            	        (tailPercent == null || tailPercent.doubleValue() == 0? winsorizeSource:
		            			MessageFormat.format(WINSORIZED_VIEW, (m_bSingleMetric? m_valueMapping: columnName),
	                				                                  (m_bSingleMetric? m_valueMapping: columnName),
	                				                                  winsorizeSource,
				                                                              getTailPercent().toString()) ) );

	    return viewDefinition;
	}

	/**
	 * No view text is built here. This attribute's rows in the numeric boundary table are deleted
	 * and the current bins inserted, then the stored join view text, which reads that table, is
	 * returned.
	 */
	protected StringBuffer createNumericOpenEndedViewDefinitionTX( String attributeName,
							         String userSchemaName,
							         String resultViewName )
	{
		// columnName holds the quoted, schema-qualified numeric boundary table.
		String columnName = "\"" +
	                 	         m_userSchemaName +
	                 	         "\".\"" +
	                 	         m_numericalDiscretizationTableName
	                 	         + "\"" ;

		StringBuffer viewDefinition =
			            new StringBuffer("DELETE FROM " + columnName + " WHERE \n");

		// The name is a single-quoted literal with inner quotes doubled, so the DELETE removes
		// only this attribute's rows; O'Neil becomes 'O''Neil'.
		viewDefinition.append( "COLUMN_NAME = " + "'" +
				DM4JStringUtils.getReplacedString( attributeName, "\'", "\'\'") + "'" );

		try
		{
			try
			{
				// A failed delete is printed only in debug mode and does not stop the insert
				// below.
				DM4JTransformation.removeAttributesFromBinBoundaryTable( m_conn,
                        viewDefinition.toString() );
			}
			catch ( Exception e )
			{
				if ( DiscretizeDataSource.isDebug() ) e.printStackTrace();
			}

			populateGroupNumericBinBoundaries(m_conn,
					                                                 m_numericalDiscretizationTableName,
					                                                 m_userSchemaName);
		}
		catch ( Exception e )
		{
			if ( DiscretizeDataSource.isDebug() ) e.printStackTrace();
		}
		return m_txSampledViewDefinition;
	}

	/**
	 * Writes a CASE that starts from element 1. The first WHEN tests column < upper and gives 1,
	 * middle ones test <= upper and give c, and the last tests > lower and gives c. With no ELSE,
	 * unmatched values become NULL. Four bounds b0..b3 give: < b1.upper THEN 1, <= b2.upper THEN
	 * 2, > b3.lower THEN 3. With exactly two bounds the c == 1 branch wins.
	 */
	protected void prepareQtileDefinition( StringBuffer viewDefinition,
			                                       DiscretizeDataSource.BinBoundMap binBoundsMap,
			                                       String column )
	{
		viewDefinition.append( "( CASE " );

		DiscretizeDataSource.BinBound bound;
		Vector bounds = binBoundsMap.getBinBounds(column);

		int scale = 2;

		// Locale number format with grouping on and 0 to 2 fraction digits, shared by all literals
		// of this CASE.
		DecimalFormat nf = (DecimalFormat) DecimalFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(scale);
		nf.setMinimumFractionDigits(0);
		DecimalFormat df = nf;

		// Every bound pair is passed to AdjustFormat before any literal is written, so all
		// literals come from the format as left after seeing every pair.
		for ( int c = 0; c < bounds.size(); c++ )
		{
			bound = (DiscretizeDataSource.BinBound) bounds.elementAt(c);
			DM4JNumericFormat.AdjustFormat(
       			 		   	 bound.m_lowerBound,
          			   bound.m_upperBound, df);
		}

		for ( int c = 1; c < bounds.size(); c++ )
		{
			viewDefinition.append( "WHEN " );

			bound = (DiscretizeDataSource.BinBound)bounds.elementAt(c);

			if ( c == 1 )
			{
				viewDefinition.append( column + " < " +
						DM4JNumericFormat.SQLFormat(bound.m_upperBound, df)
						               + " THEN ");
				viewDefinition.append( String.valueOf(c) );
			}
			else if ( c == bounds.size() - 1 )
			{
				viewDefinition.append( column + " > " +
						DM4JNumericFormat.SQLFormat(bound.m_lowerBound, df)
						  + " THEN " + c);

			}
			else
			{
				viewDefinition.append( column + " <= " +
						DM4JNumericFormat.SQLFormat(bound.m_upperBound, df)
						  + " THEN " + c);
			}

			viewDefinition.append("\n");
		}

		viewDefinition.append(" end) " + column);
	}

	/**
	 * Open-ended CASE numbered from 1: the first bin takes everything below its upper bound and
	 * the last everything at or above its lower bound, so values outside [min, max] still land in
	 * the first or last bin. Bins [0,2.5], [2.5,5], [5,7.5], [7.5,10] give < 2.5 THEN 1, >= 2.5
	 * AND < 5 THEN 2, >= 5 AND < 7.5 THEN 3, >= 7.5 THEN 4.
	 */
	protected void prepareEqWidthDefinition( StringBuffer viewDefinition,
             										     DiscretizeDataSource.BinBoundMap binBoundsMap,
             										     String column )
	{
		viewDefinition.append( "( CASE " );

		DiscretizeDataSource.BinBound bound;

		Vector bounds = binBoundsMap.getBinBounds(column);

		int scale = 2;

		DecimalFormat nf = (DecimalFormat) DecimalFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(scale);
		nf.setMinimumFractionDigits(0);
		DecimalFormat df = nf;

		for ( int c = 0; c < bounds.size(); c++ )
		{
			bound = (DiscretizeDataSource.BinBound) bounds.elementAt(c);
			DM4JNumericFormat.AdjustFormat(
       			 			   bound.m_lowerBound,
          			   bound.m_upperBound, df);
		}

		for ( int c = 0; c < bounds.size(); c++ )
		{
			viewDefinition.append( "WHEN " );

			bound = (DiscretizeDataSource.BinBound)bounds.elementAt(c);

			if ( c == 0 )
			{
				viewDefinition.append( (m_bSingleMetric? m_valueMapping: column)
						  + " < " +
						DM4JNumericFormat.SQLFormat(bound.m_upperBound, df)
						               + " THEN ");
				viewDefinition.append( String.valueOf(c + 1) );
			}
			else if ( c == bounds.size() - 1 )
			{
				viewDefinition.append( (m_bSingleMetric? m_valueMapping: column) +
             					  " >= " +
						DM4JNumericFormat.SQLFormat(bound.m_lowerBound, df)
						  + " THEN " + (c + 1) );
			}
			else
			{
				// A middle bin takes its lower limit from the previous bin's upper bound, so both
				// neighbours use the identical formatted literal and no value falls between them.
				DiscretizeDataSource.BinBound innerBoundLower = (DiscretizeDataSource.BinBound)bounds.elementAt(c-1);
				viewDefinition.append( (m_bSingleMetric? m_valueMapping: column) + " >= " +
						DM4JNumericFormat.SQLFormat(innerBoundLower.m_upperBound, df)
						  + " AND " +
						(m_bSingleMetric? m_valueMapping: column) + " < " +
						DM4JNumericFormat.SQLFormat(bound.m_upperBound, df)
						  + " THEN " + (c + 1) );
			}

			viewDefinition.append("\n");
		}

		// The alias is always the column, even for single-metric data, where the tests read
		// m_valueMapping.
		viewDefinition.append("else null end) " + column);
	}

	/**
	 * Returns a new empty vector on each call; the callers treat an empty vector as having no
	 * bounds.
	 */
	protected Vector getQtileStats()
	{
		Vector result = new Vector();

		return result;
	}

	/**
	 * Builds the CREATE VIEW text for the transactional result view: one row per source row with
	 * its sequence id, attribute name and a value replaced by a bin or group id where one applies.
	 * The innermost join matches each value to a numeric bin lying strictly between its lower and
	 * upper boundaries, skipping zero-width bins.
	 */
	protected StringBuffer createTXViewDefinition( String originalDataLocation,
			                               String userSchemaName,
		                                     String resultViewName )
	{

		// Both boundary tables are referenced as quoted, schema-qualified names, so the view reads
		// the tables reserved by the constructor.
		String numericTableName = "\"" + m_userSchemaName +
        "\".\"" + m_numericalDiscretizationTableName + "\"";

        String categoricTableName = "\"" + m_userSchemaName +
        "\".\"" + m_categoricalDiscretizationTableName + "\"";

		// Rows left unmatched join exact matches: a categorical value, a bin's lower boundary, or
		// the upper boundary of the column's highest bin. The final CASE keeps tm.b if found;
		// otherwise a column with no bm row keeps its original value, a nonzero bm.b (a
		// categorical NULL group) is used, and 0 from a numerically binned column yields NULL. So
		// a numeric value outside every stored range and equal to no boundary becomes NULL. The
		// hints ask for broadcast hash joins without view merging.
		String[] stmtSQL = { "CREATE VIEW ", userSchemaName, ".",resultViewName," AS ","\n",
		               "SELECT /*+ PQ_DISTRIBUTE(tm BROADCAST, NONE) NO_MERGE(tm) NO_MERGE(bm) " +
				           "SWAP_JOIN_INPUTS(bm) USE_HASH(bm tm) */ ", "\n",
		               "tm.id ",m_seqIdMapping,",tm.cn " , "\"" + m_attributeMapping + "\"", ", ","\n",
		               "CASE WHEN tm.b IS NOT NULL THEN tm.b ELSE CASE WHEN bm.b IS NULL THEN tm.nv ",
				           "\n", "ELSE CASE WHEN bm.b != 0 THEN bm.b ELSE NULL END END END ", "\n",
		               "\"" + m_valueMapping + "\"",
		          " FROM (" +
		               "SELECT /*+ PQ_DISTRIBUTE(tn BROADCAST, NONE) NO_MERGE(tn) NO_MERGE(bn) SWAP_JOIN_INPUTS(bn) USE_HASH(bn tn) */ ", "\n",
		               "tn.id,tn.cn,tn.nv,CASE WHEN tn.b IS NOT NULL THEN tn.b ELSE bn.b END b " , "\n",
		               "FROM (", "\n",
		               "SELECT /*+ PARALLEL(tr) PQ_DISTRIBUTE(tr BROADCAST, NONE) NO_MERGE(tr) NO_MERGE(br) SWAP_JOIN_INPUTS(br) USE_HASH(br tr) */ ", "\n",
                       "tr.",m_seqIdMapping, " id,tr.", "\"" + m_attributeMapping + "\"", " cn,tr.",
                       "\"" + m_valueMapping +"\"", " nv," + "br.b FROM ", "\n",
                       originalDataLocation + " tr " , "\n",
                       "LEFT OUTER JOIN (", "\n",
                       "SELECT /*+ PARALLEL(n) */ column_name c, lower_boundary l,upper_boundary u,bin_id b " , "\n",
                       " FROM ", numericTableName + " n ", "\n",
                       "WHERE lower_boundary != upper_boundary) br " , "\n",
                       "ON tr."+"\"" + m_attributeMapping + "\"" + " = br.c AND tr." + "\"" + m_valueMapping + "\"" + " > br.l AND tr." + 
                       "\"" + m_valueMapping + "\""+ " < br.u) tn " , "\n",
                       "LEFT OUTER JOIN (SELECT /*+ PARALLEL(c) */ column_name c,category_value n,group_id b " , "\n",
                       " FROM " , categoricTableName + " c ", "\n",
                       "WHERE category_value IS NOT NULL ", "\n", 
                       "UNION ALL ","\n",		
                       "SELECT /*+ PARALLEL(n) */ column_name c,lower_boundary n,bin_id b " , "\n",
                       " FROM " , numericTableName + " n ", "\n",
                       "WHERE lower_boundary != upper_boundary ", "\n", 
                       "UNION ALL ","\n",			
                       "SELECT column_name c,upper_boundary n,bin_id b " +
                       "FROM (" , "\n",
                       "SELECT /*+ PARALLEL(n) */ n.*,MAX(bin_id) OVER (PARTITION BY column_name) max_bin " , "\n",
                       " FROM " , numericTableName + " n ", "\n",
    				   ") ", "\n",
    				   "WHERE bin_id = max_bin) bn ON tn.cn = bn.c AND tn.nv = bn.n) tm " +
    				"LEFT OUTER JOIN (" +
    			      "SELECT /*+PARALLEL(c) */ ", "\n",
    			      "column_name c,group_id b " , "\n",
    			      " FROM ", categoricTableName + " c ", "\n",
    			      "WHERE category_value IS NULL ", "\n", 
    			      "UNION ALL " +
    			      "SELECT /*+ PARALLEL(n) */ column_name c,0 b ", "\n",
    			      " FROM ", numericTableName + " n ", "\n",
    			      "WHERE bin_id = 1) bm " +
    			   "ON tm.cn = bm.c ", "\n"
    	};
		// Pieces are appended in array order without separators; line breaks come only from the
		// "\n" elements.
		StringBuffer viewDefinition = new StringBuffer();

		for (int i = 0; i < stmtSQL.length; i++)
		{
			viewDefinition.append( stmtSQL[i] );
		}

		return viewDefinition;
	}

	/**
	 * Inserts one row per current bin into maxMinBinTable in userSchemaName: column name, lower,
	 * upper, 1-based bin id, "T" and a label. Nothing is inserted when there are no bounds, and
	 * the VALUES list is positional, so its order must match the table's columns. Each row's
	 * failure is caught on its own, so the rest still go in.
	 */
	protected void populateGroupNumericBinBoundaries(Connection conn,
			                                         String maxMinBinTable,
										             String userSchemaName )
	throws SQLException
	{
		Vector binBounds = ( getBinningType().equal( BinningType.EQ_WIDTH ) ) ?
						      getEqualWidthBounds() : getQtileStats();

			    	if ( binBounds == null || binBounds.size() == 0 )
			    	{
			    		// Generate nothing
			    		//
			    		return;
					}

			    	// Records the bounds that are about to be inserted, so getBinBounds reports
			    	// them.
			    	setBinBounds( binBounds );

		    	// Now insert the bin boundaries to the min max table
		    	//
		        String insertStmt = MessageFormat.format( "INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)",
		                new String[]{ userSchemaName,
		                		              maxMinBinTable });

		        PreparedStatement ps = null;

		        try
		        {
		        	ps = conn.prepareStatement( insertStmt );

		        		String column = getAttributeName();

		            	Bin[] bins = (Bin[]) ((new Vector(binBounds)).toArray(
                            new Bin[binBounds.size()]));

		            	for ( int c = 0; c < bins.length; c++ )
		            	{
		            		double lowerBound = bins[c].getLowerBound();
		            		double upperBound = bins[c].getUpperBound();
		            		int binNumber = bins[c].getBinNumber();

		            		int ix = 1;
		            		// The label is "lower - upper", or just the lower bound when both are
		            		// equal; bounds 2.5 and 5.0 give "2.5 - 5.0", and a single bin where
		            		// min equals max at 3.0 gives "3.0".
		            		StringBuffer groupText = new StringBuffer(String.valueOf(lowerBound));

		            		if ( lowerBound < upperBound )
		            		{
		            			 groupText.append(" - " + String.valueOf(upperBound));
		            		}

		            		String binning_type = "T";

		            		try
		            		{
		            			ps.setString(ix++, column);

		            			// positive lower bounds below Float.MIN_VALUE are raised to it
		            			//
		            			if ( lowerBound > 0 && lowerBound < Float.MIN_VALUE ) lowerBound = Float.MIN_VALUE;

		            			ps.setDouble(ix++, lowerBound);

		            			ps.setDouble(ix++, upperBound);
		            			// getEqualWidthBounds numbers bins from 0; adding 1 makes the
		            			// first stored id 1, which the transactional join view relies on
		            			// when it selects bin_id = 1 once per column.
		            			ps.setInt(ix++, binNumber +1);
		            			ps.setString( ix++, binning_type);
		            			ps.setString(ix++, groupText.toString());

		            			ps.execute();
		            		}
		            		catch ( Exception e )
		            		{
		            			if ( DiscretizeDataSource.isDebug() )
		            			{
		            				e.printStackTrace();
		            			}
		            		}
		            	}
		        }
		        catch ( Exception e )
		        {
		        	if ( DiscretizeDataSource.isDebug() ) e.printStackTrace();
		        }
		        finally
		        {
		        	// The statement is closed whether or not a step above threw; an exception from
		        	// close leaves the method as its declared SQLException.
		        	if ( ps != null ) ps.close();
		        }
	}
}
