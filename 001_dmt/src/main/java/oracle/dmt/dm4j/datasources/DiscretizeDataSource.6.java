package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.DM4JTransformation;
import oracle.jdbc.OraclePreparedStatement;

public class DiscretizeDataSource extends DBDataSource
implements oracle.dmt.dm4j.datasources.DiscretizeInvoke {

	public static int STAT_TOTAL;
	public static int STAT_AVERAGE;
	public static int STAT_MAX;
	public static int STAT_MIN;
	public static int STAT_VARIANCE;
	public static int STAT_STDEV;
	public static int STAT_SKEW;
	public static int STAT_KURT;
	public static int NUMBER_STATS;
	
	protected static String NUMERIC_BIN_TABLE_PREFIX;

	protected String  m_numericalDiscretizationTableName = null;
	protected String  m_userSchemaName               = null;
	protected String  m_resultViewName               = null;
	protected Vector  m_tableColumns                 = new Vector();
	protected boolean m_isTransactional              = false;
	protected boolean m_bSingleMetric                = false;
	
	protected Hashtable m_NameRow = new Hashtable();

	/**
	 * Takes the bounds from a stats array laid out by the STAT_* indices, so only STAT_MIN and
	 * STAT_MAX are read.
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
		// A constant or inverted range cannot be split, so it always yields exactly one bin,
		// numbered 0, spanning min to max.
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
		double upper = lower+updateValue;

		// Now, create the bins
		for (int index = 0; index<numberOfBins; index++) {

			// Fix the last bin
			if (index==numberOfBins-1) {
				upper = max;
			}

			// Create the new bin
			retVal.add(new Bin(index
					  ,lower
					  ,upper));

			// Compute the next bin bounds
			lower = upper;
			upper = lower+updateValue;
		}

		// We wish to make the bounds user-friendly numbers so we
		// recreate the bin bounds before we return the new bin
		// bounds.

		// Set up the parameters for float -> string conversion
		int maximumFractionDigits = 2;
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

			DM4JNumericFormat.AdjustFormat(lower
										   ,upper
										   ,formatter);
		}
		
        // The returned bins hold bounds parsed back from their SQL text form, so they may differ
        // from the computed values by rounding. Bin numbers stay 0..n-1.
        Vector adjustedBounds = new Vector();
        
        for (int index = 0; index < retVal.size(); index++) {
            
            // Grab a bin
            Bin bin = (Bin)retVal.elementAt(index);
    
            // Format the bounds
            String lowBound = DM4JNumericFormat.SQLFormat(new Double(bin.getLowerBound()));
            String upBound = DM4JNumericFormat.SQLFormat(new Double(bin.getUpperBound()));
    
            adjustedBounds.add(new Bin(index, Double.parseDouble(lowBound), Double.parseDouble(upBound)));
        }

        return adjustedBounds;
	}

	/**
	 * A row counts as binned only if its bin type string is set, names a known BinningType, and is
	 * not NONE.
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

	public boolean isNumeric(int index) {

		String miningType = getMiningType(index);
		if (null==miningType) {

			return false;
		}
		// The comparison is exact and case-sensitive against "numerical".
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
	 * An unset bin type maps to NONE. An unknown type string is passed to getInstance, whose
	 * result may be null.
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

		boolean retVal = getBinningType(index).equal(BinningType.EQ_WIDTH);
		return retVal;
	}
	public boolean isQtileBinning(int index) {

		boolean retVal = getBinningType(index).equal(BinningType.QTILE);
		return retVal;
	}
	public boolean isTopNBinning(int index) {

		boolean retVal = getBinningType(index).equal(BinningType.TOPN);
		return retVal;
	}
	public boolean isWinsorizeBinning(int index) {

		boolean retVal = getBinningType(index).equal(BinningType.WINSORIZE);
		return retVal;
	}
	public boolean isCustomBinning(int index) {

		boolean retVal = getBinningType(index).equal(BinningType.CUSTOM);
		return retVal;
	}
	public String getAttributeName(int index) {

		return (String)getData(COLUMN_NAMES.NAME
							   ,index);
	}
	public void setAttributeName(int index, String data) {

		setData(COLUMN_NAMES.NAME
				,index
				,data);

		// Keeps a name-to-row lookup for getAttributeRow. A duplicate name points to the last row
		// it was set on, and a renamed row's old name stays mapped.
		m_NameRow.put(data, new Integer(index));
	}

	public int getAttributeRow(String attName)
	{
		Integer row = (Integer)m_NameRow.get(attName);

		// Returns -1 for a name that was never set.
		return (row == null)? -1 : row.intValue();
	}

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
	 * Two bins are added to the configured count. For example, 10 bins gives 12. An unset count
	 * gives 0, not 2.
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
	 * Returns 0 when no bounds are stored. Otherwise it relies on the bounds vector being ordered,
	 * so the first bin holds the overall lower bound.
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
	 * Likewise, it takes the last bin's upper bound as the overall upper bound, and returns 0 when
	 * none are stored.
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
	 * Clears the bin count to null, which getHistogramBins then reports as 0.
	 */
	public void setNumberOfBins(int index) {

		setData(COLUMN_NAMES.BINNUMBER
				,index
				,null);
	}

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

	public void setNumberOfNonNulls(int index, int data) {

		setData(COLUMN_NAMES.EXTRA_DATA_5
				,index
				,new Integer(data));
	}

	public int getNumberOfNonNulls(int index) {

		Integer nonNull = 
			(Integer)getData(COLUMN_NAMES.EXTRA_DATA_5, index);

		// An unset count reads as 0.
		int numNonNulls = (nonNull != null)? nonNull.intValue() : 0;
		return numNonNulls;
	}

	public Integer getNumberOfBins(int index) {

		return (Integer)getData(COLUMN_NAMES.BINNUMBER
								,index);
	}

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
	 * Resets the row to NONE with 0 bins, a 0 tail percent and no bounds.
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
	 * The count is truncated to int. Skew and kurtosis are cleared because they are set separately
	 * by set2ndOrderStatistics.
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
	 * Any unset statistic reads as 0. Skew and kurtosis are always 0 here, even when stored, so
	 * callers needing them must use getSkew and getKurtosis.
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
		for (int i = 0; i<viewDefinition .length(); i++) {

			// Toggle the hasQuotes flag
			if ('"'==viewDefinition.charAt(i)) {

				// Quote state flips on each double quote, so a '(' inside a quoted identifier is
				// not taken as the start.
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

				// This search runs from the start of the whole definition, not from positionStart.
				int currentEndIndex = viewDefinition.indexOf(mark);

				if (currentEndIndex!=-1) {

					// Add the length of the mark so that
					// it is included.
					positionEnd = currentEndIndex+mark.length();
				}
				// Only the first unquoted '(' is considered, whether or not an end mark was found.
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

		    splitViewDefinitionTX(viewDef, rows);
		    
		    return;
		}

		// Define the basic SQL strings
		StringBuffer columns  = new StringBuffer("CREATE VIEW ");
		columns.append("\""+m_userSchemaName+"\"" + "."+"\""+ m_resultViewName+"\"");

		columns.append(" AS SELECT ");
		String viewDefString = viewDef.toString();

		// Iterate by column
		for (int index = 0; index<rows.length; index++) {

			// Make the string to look for in the viewDef
			String name = getAttributeName(rows[index]);
			
			// Use the quoted column name
			name = "\"" + getColumnName(name) + "\"";
			
			String marker = "( CASE WHEN "+name;			

			int start = viewDefString.indexOf(marker);

			// Check for validity before we build this thing.
			if (start==-1) {

				// Rows whose CASE expression is absent get no new view definition and keep
				// whatever they had.
				continue;
			}

			// Grab the BinningType of this bin
			BinningType binType = getBinningType(rows[index]);

			// Different end markers for QTILE and EW/WIN
			if (binType.equal(BinningType.QTILE)) {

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
			tempViewDef.append(getSampledDataLocation());

			setViewDefinition(rows[index]
					  ,tempViewDef);
		}
	}
	
	/**
	 * Builds the combined definition and stores the per-row split. Any exception yields an empty
	 * buffer, and rows may then be only partly updated.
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
	 * Writes every row's bin bounds into a work table in one transaction. All failures, including
	 * a failed connection, are absorbed, so the caller is not told when nothing was written.
	 */
	public void populateBinBoundaries(AbstractActivity activity) throws java.sql.SQLException {

		Connection conn = null;
		boolean success = true;
		PreparedStatement stmt = null;

		try {

			// Get a database connection
			conn = DM4JConnectionManager .getDbConnection();

			// The table name is generated once and reused on later calls.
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
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(prepString);
			((OraclePreparedStatement)stmt).setExecuteBatch(100);

			// Set the start and end values for this column
			boolean requiresExecution = false;
			// Each bin inserts its lower bound. The final bin also inserts its upper bound labeled
			// one past its number. For example, three bins numbered 0..2 give four rows: lower of
			// bin 0 with a null label, lower of bin 1 labeled "1", lower of bin 2 labeled "2", and
			// the upper bound labeled "3".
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
						    if (lowBound < Float.MIN_VALUE)
						        lowBound = Float.MIN_VALUE;
						    
						    
						    stmt.setDouble(repIndex++, lowBound);
						    
						    // The first boundary carries a null label.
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
						    stmt.executeUpdate();
					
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
}
