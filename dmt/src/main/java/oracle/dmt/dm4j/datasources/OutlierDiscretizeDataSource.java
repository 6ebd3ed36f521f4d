/*
 * Computes statistics and outlier cutoffs for the numeric attributes held as rows of the inherited
 * data table, and turns those cutoffs into Winsorizing SQL. Statistics queries fill each row's
 * AVG, MIN, MAX and spread cells. A setCutoffRange overload then stores a display label in
 * EXTRA_DATA_1 and an OutlierCutoffRange in EXTRA_DATA_2. The view builders, the sampling query
 * and applyTreatment read those ranges back and emit CASE expressions that clip out-of-range
 * values to the bounds or set them to NULL. Each step branches on m_isTransactional and
 * m_bSingleMetric: multi-metric transactional data gets one CASE keyed by attribute name, and
 * every other layout gets one expression per column.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Handles Winsorized data sources, for Winsorization
 * */
public class OutlierDiscretizeDataSource extends DiscretizeDataSource
{
	/**
	 * When true, doDefaultTreatment returns at once and no predefined treatment is applied.
	 */
	protected boolean m_bAutoRun;
	
	/**
	 * Runs once at class load and puts the outlier treatment label from the UI resources into the
	 * EXTRA_DATA_1 slot of the inherited static items array.
	 */
	static
	{  
      items[COLUMN_NAMES.EXTRA_DATA_1]=ResourceUtilities.getUILabel("OUTLIER_SETTINGS_TREATMENT");
	}
	/**
	 * One indentation step, used to indent each nested CASE level in the transactional view text.
	 */
	private static String TAB = "    ";

	//{0} = attr name//{1}- data location//{2}- lower percent//{3}- upper percent
	protected static final String [] STAT_SQL_OUTLIER_PERCENT_2D = { "SELECT AVG(val) Average, MAX(val) Max, MIN(val) Min, VARIANCE(val) Variance FROM " +
			  "(SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
			  "FROM (SELECT {0} val  FROM {1} ) WHERE val IS NOT NULL) WHERE pos >= TRUNC({2}*cnt/100) + 1 AND pos <= cnt - TRUNC({3}*cnt/100)"
};
	//{0} = value column//{1}- data location//{2}- lower percent//{3}- upper percent//{4} attribute name column (transactional case) //{5} the actual attribute name
	private static final String [] STAT_SQL_OUTLIER_PERCENT_TX = { "SELECT AVG(val) Average, MAX(val) Max, MIN(val) Min, VARIANCE(val) Variance FROM " +
			  " ( SELECT val, ROW_NUMBER() OVER (ORDER BY val ASC) pos, COUNT(*) OVER () cnt ",
			  "FROM (SELECT {0} val  FROM ({1}) WHERE {4} = {5} ) WHERE val IS NOT NULL) ",
			  "WHERE pos >= TRUNC({2}*cnt/100) + 1 AND pos <= cnt - TRUNC({3}*cnt/100)"
};
	/**
	 * Treatment kinds stored in OutlierCutoffRange. They decide which fields isSameStrategy
	 * compares and which constructor sets the kind.
	 */
	public interface TREATMENT_TYPE
	{
		public static final int STDEV = 0;
		public static final int PERCENT = 1;
		public static final int VALUE = 2;
		public static final int CUSTOM = 3;
	}
	/**
	 * true gives a round bracket and false a square one, the same choice setOutlierPercent2D makes
	 * when it builds its range label.
	 */
	public static String getOpenBracket(boolean bIn)
	{
		return bIn?"(":"[";
	}
	public static String getCloseBracket(boolean bIn)
	{
		return bIn?")":"]";
	}
	protected OutlierDiscretizeDataSource(Connection conn) throws Exception
	{
		super(conn);
	}
	public OutlierDiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, String sCaseId, String sSeqId, String sAttibuteValue, String sAttributeName ) throws Exception
	{
		super(conn,lds, sCaseId, sSeqId,sAttibuteValue,sAttributeName );
		
	}
	public OutlierDiscretizeDataSource(Connection conn, DiscretizationLDSDataSource lds, 
			String sCaseId, String sSeqId, String sAttributeValue, String sAttributeName, 
			String sDataLocation, String sOriginalDataLocation, 
			String sSampledDataLocation, boolean bContinuousTarget) throws Exception
	{
		super(conn, lds, sCaseId, sSeqId, sAttributeValue, sAttributeName, sDataLocation, sOriginalDataLocation, sSampledDataLocation, bContinuousTarget);
	}
	
	/**
	 * Delegates to OutlierPredefinedNumericTreatment for the current activity type, unless
	 * m_bAutoRun is set.
	 */
	protected void doDefaultTreatment() 
	{
		if(m_bAutoRun) return;
		new OutlierPredefinedNumericTreatment(this).processAttributes(m_context.getActivity().getType());
	}

	/**
	 * Performs stats queries for multiple fields and fills the data into the table
	 */
	protected void addNumericStats2D(Connection conn,
			Vector attributes, Hashtable attributeRowMapping, String dataLocation)
	{
		// A null or empty vector issues no query and leaves the table untouched.
		if (attributes == null || true == attributes.isEmpty() )
			return;
		// attributes are queried in batches of 1000
		int loopCount = attributes.size() / ATTRIBUTE_SCAN_SIZE + 1;									
		// {0} is the quoted column and {1} the attribute's index, so each attribute gets aliases
		// that are unique within the query. For index 3 these are Average3, Max3, Min3 and
		// Variance3, and the read loop fetches them by the same names.
		String innerClauseForMultiple = "avg({0}) as Average{1}, MAX({0}) Max{1} " +
                                            ", MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}"; 
		for (int ii = 0; ii < loopCount; ii++)
		{
			// The upper bound of this batch is capped at the vector size, so the last batch covers
			// only the remaining attributes.
			int fromIndex = Math.min(attributes.size(), ATTRIBUTE_SCAN_SIZE * (ii + 1));
			int offset = ATTRIBUTE_SCAN_SIZE * ii;
			StringBuffer sQueryBuffer = new StringBuffer("SELECT /*+ parallel (t) */");
			for (int nAttIndex = offset; nAttIndex < fromIndex; nAttIndex++)
			{
				String sAtt = (String)attributes.elementAt(nAttIndex);
				// The attribute name is wrapped in double quotes so that it is used as a
				// case-sensitive column identifier.
				Object[] args = new Object[]{"\""+sAtt+"\"", String.valueOf(nAttIndex)};
				sQueryBuffer.append(MessageFormat.format(innerClauseForMultiple, args));
				if (nAttIndex < fromIndex - 1)
					sQueryBuffer.append(",");
			}
			// A null dataLocation falls back to the sampled, Winsorized data location.
			sQueryBuffer.append(MessageFormat.format(" from ({0} t)",
					new Object[]{dataLocation == null?getSampledDataLocation():dataLocation}));
			Statement stmt = null;
			ResultSet rset = null;
			try {
				stmt = conn.createStatement();
				rset = stmt.executeQuery(sQueryBuffer.toString());

				// The aggregate query returns a single row, so only the first row is read.
				if (rset.next())
				{
					for (int nAttIndex = offset ; nAttIndex < fromIndex; nAttIndex++)
					{
						String sFieldIndex = String.valueOf(nAttIndex);
						// Attributes with no entry in the row mapping are still aggregated but are
						// not written into the table.
						Integer rowInteger = (Integer)attributeRowMapping.get((String)(attributes.elementAt(nAttIndex)));
						if (rowInteger !=null)
						{
							double avg = rset.getDouble("Average" + sFieldIndex);
							setData(COLUMN_NAMES.AVG, rowInteger, new Double(avg));
							double max = rset.getDouble("Max" + sFieldIndex);
							setData(COLUMN_NAMES.MAX, rowInteger, new Double(max));
							double min = rset.getDouble("Min" + sFieldIndex);
							setData(COLUMN_NAMES.MIN, rowInteger, new Double(min));
							double var = rset.getDouble("Variance" + sFieldIndex);
							// The STDDEV cell gets the square root of the returned variance.
							setData(COLUMN_NAMES.STDDEV, rowInteger, new Double(Math.sqrt(var)));
						}
					}
				}

			} catch (Exception e) {
				// A failing batch is reported only in debug mode, and the loop carries on with the
				// next batch.
				if (isDebug())
					e.printStackTrace();
			} finally{
				try {
					rset.close();
					stmt.close();
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}
			}//catch each iteration
		}//each iteration

	}
	//end 2D stats
	
	/**
	 * Resets outlier settings
	 * @param row int
	 */
	public void clearCutoffRange(int row)
	{
		// Nulling EXTRA_DATA_2 makes getCutoffRange return null, so the view builders and
		// applyTreatment emit the plain column for this row and getTreatedCount no longer counts
		// it.
		setData(COLUMN_NAMES.EXTRA_DATA_1,row,null);
		setData(COLUMN_NAMES.EXTRA_DATA_2,row,null);
	}
	/**
	 * Stores the treatment settings for a specific attribute
	 * @param row int
	 * @param sDisplayName String
	 * @param dLowerValue double
	 * @param dUpperValue double
	 * @param bEdges boolean
	 * @param treatmentType int
	 */
	public void setCutoffRange(int row, String sDisplayName,
			double dLowerValue, double dUpperValue, boolean bEdges, int treatmentType)
	{
		// The row's attribute name decides which column the range refers to. Attributes with
		// complex (transactional) info use the value column of their sampled output TX column; all
		// others use their own name.
		String attrName = getAttributeName(row);
		String attrMapping = m_lds.getComplexAttributeInfo(attrName);
		String columnName;
		if (attrMapping != null)
			columnName = m_sampledOutputCDS.getTXColumn(attrMapping).getValueColumn();
		else
			columnName = attrName;
		// This constructor takes the treatment type from the caller, unlike the STDEV and PERCENT
		// overloads, which fix it.
		OutlierCutoffRange outlierRange = new OutlierCutoffRange(columnName, sDisplayName, new Double(dLowerValue), new Double(dUpperValue),bEdges, treatmentType) ;

		// The label goes into the visible EXTRA_DATA_1 cell, and the range object that the SQL
		// builders read goes into EXTRA_DATA_2.
		setData(COLUMN_NAMES.EXTRA_DATA_1,row,sDisplayName);
		setData(COLUMN_NAMES.EXTRA_DATA_2,row,outlierRange);
	}
	
	/**
	 * Stores the treatment settings for a specific attribute
	 * @param row int
	 * @param sDisplayName String
	 * @param dMean double
	 * @param dStdDev double
	 * @param dMultiple double
	 * @param bEdges boolean
	 */
	public void setCutoffRange(int row, String sDisplayName,
			double dMean, double dStdDev, double dMultiple, boolean bEdges)
	{
		// Same column resolution as the other overloads, followed by the standard-deviation form
		// of the range.
		String attrName = getAttributeName(row);
		String attrMapping = m_lds.getComplexAttributeInfo(attrName);
		String columnName;
		if (attrMapping != null)
			columnName = m_sampledOutputCDS.getTXColumn(attrMapping).getValueColumn();
		else
			columnName = attrName;
		// This constructor puts the mean into the lower-value slot and the standard deviation into
		// the upper-value slot, and fixes the type to STDEV.
		OutlierCutoffRange outlierRange = new OutlierCutoffRange(columnName, sDisplayName, new Double(dMean), new Double(dStdDev), 
				new Double(dMultiple), bEdges );

		setData(COLUMN_NAMES.EXTRA_DATA_1,row,sDisplayName);
		setData(COLUMN_NAMES.EXTRA_DATA_2,row,outlierRange);
	}
	
	
	/**
	 * Stores the treatment settings for a specific attribute
	 * @param row int
	 * @param sDisplayName String
	 * @param dLowerValue double
	 * @param dUpperValue double
	 * @param dLowerTailPercent double
	 * @param dUpperTailPercent double
	 * @param bEdges boolean
	 */
	public void setCutoffRange(int row, String sDisplayName,
			double dLowerValue, double dUpperValue, double dLowerTailPercent, double dUpperTailPercent,
			boolean bEdges)
	{
		// Same column resolution as the other overloads, followed by the percentile form of the
		// range, which keeps both the value bounds and the tail percents.
		String attrName = getAttributeName(row);
		String attrMapping = m_lds.getComplexAttributeInfo(attrName);
		String columnName;
		if (attrMapping != null)
			columnName = m_sampledOutputCDS.getTXColumn(attrMapping).getValueColumn();
		else
			columnName = attrName;
		OutlierCutoffRange outlierRange = new OutlierCutoffRange(columnName, sDisplayName, new Double(dLowerValue), new Double(dUpperValue), 
				new Double(dLowerTailPercent), new Double(dUpperTailPercent),bEdges );

		setData(COLUMN_NAMES.EXTRA_DATA_1,row,sDisplayName);
		setData(COLUMN_NAMES.EXTRA_DATA_2,row,outlierRange);
	}
	/**
	 * Returns the treatment settings for a specific attribute 
	 * @param nRow int
	 * @return OutlierCutoffRange
	 */
	public OutlierCutoffRange getCutoffRange(int nRow)
	{
		// Returns null for rows that were never treated or were cleared. A ClassCastException
		// results if EXTRA_DATA_2 holds some other type.
		return (OutlierCutoffRange)getData(COLUMN_NAMES.EXTRA_DATA_2,nRow);
	}

	
	/**
	 * Return view definition
	 */
	public Object getOutlierViewDefinition(String viewName)
	{
		// Single-metric transactional data goes through the 2D builder, which then adds the
		// attribute and sequence columns.
		if (m_isTransactional && !m_bSingleMetric)
			return getOutlierViewDefinitionTX(viewName);
		else 
			return getOutlierViewDefinition2D(viewName);
	}
	
	/**
	 * Builds the main SELECT list for columns without complex info. For each column with complex
	 * info it builds a separate CREATE VIEW text and stores it on that column's output TX column
	 * instead of in the returned buffer.
	 */
	protected Object getOutlierViewDefinition2D(String viewName)
	{
		StringBuffer sQueryBuffer = new StringBuffer(); 
		// With a null viewName the text starts at " AS SELECT", so the result can be used as the
		// tail of a statement.
		if (viewName != null) {
			sQueryBuffer.append("CREATE VIEW ").append(viewName);
		}
		sQueryBuffer.append(" AS SELECT \n");
		// The columns are copied, so adding the skipped attributes does not change m_tableColumns.
		Vector columns = new Vector(m_tableColumns);
		
		columns.addAll(m_lds.getSkippedAttributes());
		int colCount = columns.size();
		Vector 			nonBuiltinAtts = new Vector();
		Vector 			builtinAtts = new Vector();
		
		for (int nAtt = 0; nAtt < colCount; nAtt++)
		{
			String colValue =  (String)columns.elementAt(nAtt);
			// Columns without complex info are selected directly; the rest are handled through
			// their TX column descriptors.
			if ( m_lds.getComplexAttributeInfo(colValue) == null)
				builtinAtts.add(colValue);
			else	
				nonBuiltinAtts.add(colValue);
		}
	
		for (int nAtt = 0; nAtt < builtinAtts.size(); nAtt++)
		{
			String attrName = (String) builtinAtts.elementAt(nAtt);
			int attrRow = getAttributeRow(attrName);
			OutlierCutoffRange outlierRange = null;
			// A column not found in the table (row -1) is passed through unchanged.
			if (attrRow != -1) {
				outlierRange = getCutoffRange(attrRow);
			}
			if (null != outlierRange)
				sQueryBuffer.append(outlierRange.getWinsorizedView2D());
			else {
				sQueryBuffer.append("\"").append(getColumnName(attrName)).append("\"");
			}
			if (nAtt < builtinAtts.size() - 1)
					sQueryBuffer.append(",\n");
		}
		// In the single-metric transactional layout the attribute-name and sequence columns are
		// carried through, so that each value stays identifiable.
		if (isSingleMetric() && isTransactional())
		{
			sQueryBuffer.append(",");
			sQueryBuffer.append("\""+m_attributeMapping+"\"");
			sQueryBuffer.append(",");
			sQueryBuffer.append("\""+m_seqIdMapping+"\"");
		}
		// With no columns at all, the select list becomes "*".
		if (colCount == 0)
			sQueryBuffer.append(" * FROM ");
		else
			sQueryBuffer.append(" FROM ");
		
		for (int nAtt = 0; nAtt < nonBuiltinAtts.size(); nAtt++)
		{
			String colValue =  (String)nonBuiltinAtts.elementAt(nAtt);
			String attrMapping = m_lds.getComplexAttributeInfo(colValue);
		
			if(attrMapping == null)
				continue;
		
			// A column whose sampled input or output TX descriptor is missing is skipped, and no
			// view is produced for it.
			TXColumn sampledDataCDS = m_sampledInputCDS.getTXColumn(attrMapping);
			if (sampledDataCDS == null) 
				continue;
			TXColumn outputTxColumn = m_sampledOutputCDS.getTXColumn(attrMapping);
			if (outputTxColumn == null)
				continue;
			String nameCol = sampledDataCDS.getNameColumn();
			// The per-column view selects the optional name column and the case id column, adding
			// double quotes only where they are not already present, then the treated or plain
			// value, all from the sampled input location.
			String caseIdCol = sampledDataCDS.getTxColumnCaseId();
			//set the treatment
			StringBuffer viewBuffer = new StringBuffer ( new StringBuffer("CREATE VIEW ").append(outputTxColumn.getDataLocation()).append(" AS SELECT ")
								.append(nameCol != null ? ( (DM4JStringUtils.isDoubleQuotedString(nameCol)?nameCol:DM4JStringUtils.addDoubleQuotes(nameCol))+","):"")
								.append(DM4JStringUtils.isDoubleQuotedString(caseIdCol)?caseIdCol:(DM4JStringUtils.addDoubleQuotes(caseIdCol))).append(",").append("\n").toString());
			
			OutlierCutoffRange outlierRange = null;
			int attributeRow = getAttributeRow(colValue);
			if (attributeRow != -1)
			{
				outlierRange = getCutoffRange(attributeRow);
			}
			if (outlierRange != null)
				viewBuffer.append(outlierRange.getWinsorizedView2D());
			else
			{
				viewBuffer.append("\"").append(outputTxColumn.getValueColumn()).append("\"");
			}
			viewBuffer.append(new StringBuffer(" FROM ").append(sampledDataCDS.getDataLocation()).toString());
			// The view text is recorded on the table row when the column has one, and it is always
			// attached to the output TX column.
			if (attributeRow != -1)
				setViewDefinition(attributeRow, viewBuffer);
			outputTxColumn.setSqlQuery(viewBuffer);
		}
		return sQueryBuffer;
	}

	/**
	 * Builds a single view over the transactional data in which the value column is replaced by a
	 * CASE on the attribute-name column. Each attribute gets a WHEN branch that either Winsorizes
	 * the value or passes it through.
	 */
	private StringBuffer getOutlierViewDefinitionTX(String viewName)
	{
		StringBuffer sQueryBuffer = new StringBuffer("CREATE VIEW ");
		sQueryBuffer.append(viewName);
		sQueryBuffer.append(" AS SELECT ");
		// This header is reused whenever a new nested CASE level is opened.
		String nestedCaseHeader = new StringBuffer("CASE \"").append(m_attributeMapping).append("\"").toString();
		
		// With no treated rows the view is a plain SELECT * over the data location, and no CASE is
		// generated.
		if (getTreatedCount() == 0)
		{
			sQueryBuffer.append("\n");
			sQueryBuffer.append(" * FROM ");
			sQueryBuffer.append(m_sDataLocation);
			return sQueryBuffer;
		}
		// The opening parenthesis is matched by the ") \"value\"" alias at the end.
		sQueryBuffer.append(new StringBuffer("(\n").append(nestedCaseHeader).toString());
		Vector columns = new Vector(m_tableColumns);
		columns.addAll(m_lds.getSkippedAttributes());
		int attrCount = columns.size();

		int nCurrentWhenInCase = 0;
		int nestedCaseDepth = 0;
		StringBuffer sSeparator = new StringBuffer(TAB);
		for (int nAtt = 0; nAtt < attrCount; nAtt++)
		{
			// The counter is incremented before the check, so the first level takes 119 WHENs and
			// each later level 120. For example, 250 attributes open nested levels at the 120th
			// and 240th attributes, which gives a nesting depth of 2.
			nCurrentWhenInCase++;
			String columnValue =  (String)columns.elementAt(nAtt);
			if (nCurrentWhenInCase == 120) // start a nested CASE after 120 WHENs
			{
				nCurrentWhenInCase = 0;
				sQueryBuffer.append(new StringBuffer("\n").append(sSeparator.toString()).append("ELSE ").append(nestedCaseHeader).toString());
				sSeparator.append(TAB);
				nestedCaseDepth++;
			}
			int attributeRow = getAttributeRow(columnValue);
			OutlierCutoffRange outlierRange = null;
			if(attributeRow != -1) {
				outlierRange = getCutoffRange(attributeRow);
			}
			// Each branch tests the attribute name as a string literal against the CASE key.
			sQueryBuffer.append(new StringBuffer("\n").append(sSeparator.toString()).append("WHEN ").toString());
			
			String attributeValue;
			// Quotes inside attribute value strings are duplicated to distinguish them from
			// quotes surrounding strings.
			// For example:
			// 		WHEN Column1 = 'That''s a string!'
			// is part of
			//		INSERT INTO table_name VALUES ('That''s a string!');
			try
			{
				attributeValue = TransformsDirector.getReplacedString(columnValue, "'", "''");
			}
			catch (Exception e)
			{
				attributeValue = columnValue;
			}
			
			sQueryBuffer.append(new StringBuffer("'").append(attributeValue).append("'").append(" THEN").toString());
			// getWinsorizedViewTX returns a CASE without its END, so the END is appended here to
			// close that inner CASE before the next WHEN.
			if (outlierRange != null) {
				sQueryBuffer.append(new StringBuffer(" ").append(outlierRange.getWinsorizedViewTX(sSeparator.toString())).toString());
				sQueryBuffer.append(" END");
			}
			else
				sQueryBuffer.append(new StringBuffer(" \"").append(m_valueMapping).append("\"").toString());
		}
		sQueryBuffer.append("\n");
		// Closes each nested level with an END, outdented one TAB at a time. With depth 2 this
		// writes two tabs then END, one tab then END, and then the final " END" closes the
		// outermost CASE.
		for (int nDepth = 0; nDepth < nestedCaseDepth; nDepth++)
		{
			StringBuffer sCurrentSeparator = new StringBuffer();
			for (int nDepthAdd = 0; nDepthAdd < nestedCaseDepth - nDepth; nDepthAdd++)
				sCurrentSeparator.append(TAB);
			sQueryBuffer.append(new StringBuffer(sCurrentSeparator.toString()).append("END").append("\n").toString());
		}		
		sQueryBuffer.append(" END\n");
		// The CASE result takes the value column's name, and the attribute and sequence columns
		// follow so that the view keeps the same column layout as the source.
		sQueryBuffer.append(new StringBuffer(") \"").append(m_valueMapping).append("\",").append("\"").append(m_attributeMapping).append("\",").append("\"").append(m_seqIdMapping).append("\" ").toString());
		sQueryBuffer.append(" FROM ");
		sQueryBuffer.append(m_sDataLocation);
		return sQueryBuffer;
	}
	/**
	 * Counts the rows that currently hold a cutoff range. Zero makes the transactional view a
	 * straight pass-through.
	 */
	private int getTreatedCount()
	{
		int nCount = 0;
		for (int nRow = 0 ; nRow < getRowCount(); nRow++)
		{
			if ( getCutoffRange(nRow) != null )
				nCount++;
		}
		return nCount;
	}
	
	/**
	 * set outlier calculated using percentile calculation
	 * 
	 * @param sAttributes
	 * @param lowerPercent
	 * @param upperPercent
	 * @param bEdges
	 */
	public void setOutlierPercent(String[] sAttributes, double lowerPercent, double upperPercent, boolean bEdges)
	{
		// One connection serves every attribute and is closed in the finally block. Errors inside
		// the per-attribute methods are caught there, so this catch sees mainly connection
		// failures.
		Connection conn = null;
		try
		{
			conn = DM4JConnectionManager.getDbConnection();
			
			int attrCount = sAttributes.length;
			for (int nAtt = 0; nAtt < attrCount; nAtt++)
			{
				int row = getAttributeRow(sAttributes[nAtt]);
				// The layout test is the same as in getOutlierViewDefinition, so the statistics
				// come from the same data shape that the view will use.
				if(m_isTransactional && !m_bSingleMetric)
					setOutlierPercentTX(conn, row, sAttributes[nAtt], lowerPercent, upperPercent, bEdges );
				else 
					setOutlierPercent2D(conn, row, sAttributes[nAtt], lowerPercent, upperPercent, bEdges );
			}
		}
		catch (Exception e)
		{
			if (isDebug())
				e.printStackTrace();
		}
		finally
		{
			try
			{
				 if (conn != null)
					 conn.close();
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}	
		}
	}
	
	/**
	 * set outlier calculated using percentile calculation - 2D case
	 * 
	 * @param conn
	 * @param row
	 * @param sAttribute
	 * @param lowerPercent
	 * @param upperPercent
	 * @param bEdges
	 */
	protected void setOutlierPercent2D(Connection conn, int row, String sAttribute, double lowerPercent, double upperPercent, boolean bEdges	)
	{
		// Arguments fill STAT_SQL_OUTLIER_PERCENT_2D: the quoted column, the sampled source, and
		// the two percents written in SQL number format.
		Object[] args = new Object[]{"\""+getColumnName(sAttribute)+"\"", getSampledDataLocation(),
				DM4JNumericFormat.SQLFormat(lowerPercent), DM4JNumericFormat.SQLFormat(upperPercent)};
		StringBuffer sQueryBuffer = new StringBuffer(STAT_SQL_OUTLIER_PERCENT_2D[0]);
		sQueryBuffer.append(MessageFormat.format(STAT_SQL_OUTLIER_PERCENT_2D[1], args));

		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();

			rset = stmt.executeQuery(sQueryBuffer.toString());
			if (rset.next())
			{
				double avg = rset.getDouble("Average");
				double max = rset.getDouble("Max");
				double min = rset.getDouble("Min");
				double var = rset.getDouble("Variance");
				setAverage(row, avg);
				setMin(row, min);
				setMax(row,max);
				setVariance(row, Math.sqrt(var));
				// Builds the display label. For example, 5.0 and 95.0 with bEdges true give
				// "(5.0%,  95.0%)", with two spaces after the comma because a separate space is
				// appended.
				StringBuffer sRangeName = new StringBuffer((bEdges?"(":"[") + String.valueOf(lowerPercent) +"%, ");
				sRangeName.append(" ");				
				sRangeName.append(String.valueOf(upperPercent) + "%" +(bEdges?")":"]"));
				// The trimmed MIN and MAX become the cutoff values, so later Winsorizing clips at
				// the observed bounds of the kept middle range.
				setCutoffRange(getAttributeRow(sAttribute), sRangeName.toString(),
						min,
						max,
						lowerPercent,
						upperPercent,
						bEdges);
			}

		} catch (Exception e) {
			if (isDebug())
				e.printStackTrace();
		} finally{
			try {
				rset.close();
				stmt.close();
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}
		}//catch each iteration
	}
	/**
	 * same as above - for transactional data
	 * @param conn
	 * @param row
	 * @param lowerPercent
	 * @param upperPercent
	 */
	private void setOutlierPercentTX(Connection conn, int row, String sAttribute, double lowerPercent, double upperPercent, boolean bEdges)
	{
		// quotes inside the attribute name are doubled for the SQL string literal
		String sQuotedAttribute = sAttribute == null ? null : sAttribute.replace("'", "''");
		// The attribute name is compared as a string literal against the quoted attribute-name
		// column, after its single quotes have been doubled.
		Object[] args = new Object[]{"\""+m_valueMapping+"\"", getSampledDataLocation(),
									DM4JNumericFormat.SQLFormat(lowerPercent), DM4JNumericFormat.SQLFormat(upperPercent), 
									"\""+m_attributeMapping+"\"", "'"+sQuotedAttribute+"'"};
		
		// Elements 1 and 2 of the template are formatted separately with the same arguments, and
		// element 0 is appended raw.
		StringBuffer sQueryBuffer = new StringBuffer(STAT_SQL_OUTLIER_PERCENT_TX[0]);
		sQueryBuffer.append(MessageFormat.format(STAT_SQL_OUTLIER_PERCENT_TX[1], args));
		sQueryBuffer.append(MessageFormat.format(STAT_SQL_OUTLIER_PERCENT_TX[2], args));
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();

			rset = stmt.executeQuery(sQueryBuffer.toString());
			if (rset.next())
			{
				double avg = rset.getDouble("Average");
				double max = rset.getDouble("Max");
				double min = rset.getDouble("Min");
				double var = rset.getDouble("Variance");
				setAverage(row, avg);
				setMin(row, min);
				setMax(row,max);
				setVariance(row, Math.sqrt(var));
				// Unlike the 2D case, the transactional label has no brackets, for example "5.0%,
				// 95.0%".
				StringBuffer sRangeName = new StringBuffer(String.valueOf(lowerPercent) +"%, ");
				sRangeName.append(" ");				
				sRangeName.append(String.valueOf(upperPercent) + "%");
				setCutoffRange(getAttributeRow(sAttribute), sRangeName.toString(),
						min,
						max,
						lowerPercent,
						upperPercent,
						bEdges);
			}

		} catch (Exception e) {
			if (isDebug())
				e.printStackTrace();
		} finally{
			try {
				rset.close();
				stmt.close();
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}
		}//catch each iteration
	}

	/** True if the treatment is the same for all selected */
	public boolean isSameStrategy(Integer[] rows)
	{
		// A null array gives false. Otherwise the first row acts as the reference and must itself
		// be treated.
		if (rows==null)
			return false;
		// Every remaining row must be treated and must match the reference under
		// OutlierCutoffRange.isSameStrategy.
		OutlierCutoffRange outlierRange = getCutoffRange(rows[0].intValue());
		if (outlierRange==null)
			return false;
		if (rows.length==1)
			return true;
		for(int nRow=1; nRow< rows.length; nRow++)
		{
			OutlierCutoffRange otherRange = getCutoffRange(rows[nRow].intValue());
			if (otherRange == null)
				return false;
			if (false == otherRange.isSameStrategy(outlierRange))
				return false;	
		}									 
		return true;
	}//end isSameStrategy
	

	/**
	 * Both branches return a parenthesised subquery, so callers can place it directly after FROM.
	 */
	public String getSampledDataLocation()
	{
		//in the txn case return a map query over the sampled data
		if(m_isTransactional)
			return new StringBuffer().append("(").append(getOutlierTXNDefinition()).append(")").toString();
		else
			return getSamplingViewDefinition();
		
	}
	protected String  getOutlierTXNDefinition()
	{
		return getSamplingTXNViewDefinition().toString();
	}
	/*---------------------------------------------------------------
	 * Builds a nested sampling query over the original data,
	 * with the treated columns winsorized
	 * */
	public String getSamplingViewDefinition()
	{
		// Builds the select list from m_tableColumns, using the Winsorizing expression for treated
		// columns and the quoted name for the rest.
		StringBuffer sCols = new StringBuffer();
		int nCols = m_tableColumns.size();
		for(int i=0; i<nCols; i++)
		{
			String attrName = (String)m_tableColumns.elementAt(i);
			int nAttrRow = getAttributeRow(attrName);
			
			OutlierCutoffRange outlierRange = null;
			if (nAttrRow != -1)
			{
				outlierRange = getCutoffRange(nAttrRow);
			}
			if (outlierRange != null)
				sCols.append(outlierRange.getWinsorizedView2D());
			else
				sCols.append("\"").append(attrName).append("\"");
			if( i < nCols -1)
				sCols.append(",");
		}

		// {2} is the preferred sample size. It bounds how many hash buckets are kept.
		Object[] args = new Object[] { sCols.toString(), getOriginalDataLocation(), String.valueOf(m_preferences.getSampleSize())} ;
		// ORA_HASH(RNUM, c-1, 0) spreads the rows over buckets 0 to c-1, and keeping buckets below
		// the sample size keeps roughly that many rows. For example, c=10000 with size 2000 keeps
		// about 2000 rows; a size at or above c keeps every row.
		String sQuery = MessageFormat.format( 	"(" +
										"SELECT {0} " + 
										"FROM (  WITH s AS (SELECT COUNT(*) c FROM {1})  "+ 
											" SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM {1} t) t" +
											" WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} ))",
										args );
		
		
		return sQuery;
	}


	/* -----------------------------------------------
	 * FIND	BINNING DATA FOR THE BLOCK ATTRIBUTES
	 * -----------------------------------------------*/
	public void getHistogramQuantileBinning( int attrRow, Integer binCount)
	{

		Connection conn = null;
		Vector selectedattributes = new Vector();
		Hashtable attributeTable = new Hashtable();
		
		// Only the single requested attribute is placed in the table, so getQtileStats works on
		// just that row.
		String attName = getAttributeName(attrRow); 
		attributeTable.put(attName, new Integer(attrRow));
		
		try
		{
			conn = DM4JConnectionManager.getDbConnection();


			int[] rows = null;
			if (!attributeTable.isEmpty())
			{
				rows = new int[attributeTable.size()];
			}

			int j=0;
			for (Enumeration attributes = attributeTable.keys() ; attributes.hasMoreElements() ;)
			{
				String Attribute = (String)attributes.nextElement();
				Integer rowInteger = (Integer)attributeTable.get(Attribute);
				if (rowInteger == null)
					continue;
				int innerRow = rowInteger.intValue();
				rows[j++] = innerRow;
				selectedattributes.add(Attribute);
			}
			int rowlength = j;
			int[] newrows = new int[rowlength];
			System.arraycopy(rows,0,newrows,0,rowlength);
			// Passing null as the data location leaves the choice of source to getQtileStats.
			// Failures are printed only in debug mode, and the connection is always closed.
			getQtileStats(conn, selectedattributes, attributeTable, null, binCount);
		}
		catch (Exception e)
		{
			if (isDebug())
				e.printStackTrace();
		}	
		finally {
			try
			{	
				if (conn != null)
					conn.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	

	public void setAverage(int row, double avg)
	{
		setData(COLUMN_NAMES.AVG, row,new Double(avg));
	}
	
	public void setMin(int row, double min)
	{
		setData(COLUMN_NAMES.MIN, row,new Double(min));
	}
	
	public void setMax(int row, double max)
	{
		setData(COLUMN_NAMES.MAX, row,new Double(max));
	}
	
	public void setVariance(int row, double var)
	{
		setData(COLUMN_NAMES.VAR, row,new Double(var));
	}
	
	/**
	 * Returns a SQL fragment for one attribute: a select-list expression for plain columns, or a
	 * full SELECT subquery for transactional ones.
	 */
	public String applyTreatment(String attrName)
	{
		String stattname = attrName;
		int attrRow = getAttributeRow(stattname);
		
		// Attributes unknown to this table fall back to the inherited treatment.
		if (attrRow == -1) 
			return super.applyTreatment( attrName);
		
		StringBuffer outlierTreatmentSql ;
		try
		{
			outlierTreatmentSql = new StringBuffer();
			// Without complex info, the fragment is the CASE expression or the quoted name, usable
			// directly in a select list.
			String attributeMapping = m_lds.getComplexAttributeInfo(attrName);
			if (attributeMapping==null) {
				OutlierCutoffRange outlierRange = getCutoffRange(attrRow);
									
				if (outlierRange != null)
					outlierTreatmentSql.append(outlierRange.getWinsorizedView2D());
				else
				{
					outlierTreatmentSql.append("\"").append(stattname).append("\"");
				}
			}
			else
			{
				// With complex info, the fragment is a subquery over the internally sampled TX
				// column's data location, selecting the treated or plain value column.
				outlierTreatmentSql.append(" SELECT \n"); 
				TXColumn inputTxColumn = m_sampledInternallySampledCDS.getTXColumn(attributeMapping);
				//set the treatment
				OutlierCutoffRange outlierRange = getCutoffRange(attrRow);
									
				if (outlierRange != null)
					outlierTreatmentSql.append(outlierRange.getWinsorizedView2D());
				else
				{
					outlierTreatmentSql.append("\"").append(inputTxColumn.getValueColumn()).append("\"");
				}
				outlierTreatmentSql.append(" FROM \n").append(inputTxColumn.getDataLocation());
			}
		}
		catch(Exception e)
		{
			if (isDebug())
				e.printStackTrace();
			// Any failure, such as a missing TX column, degrades to the plain quoted attribute
			// name.
			outlierTreatmentSql = new StringBuffer("\"").append(stattname).append("\"");
		}
		return outlierTreatmentSql.toString();

	}
	/**
	 * Class to store cutoffs
	 */
	public class OutlierCutoffRange
	{
		/**
		 * Holds the column the expressions refer to, as passed in by setCutoffRange, which is the
		 * TX value column for transactional attributes.
		 */
		private String m_attributeName;	
		private String m_displayName;
		
		/**
		 * Bounds used by the Winsorizing CASE. For STDEV ranges these slots hold the mean and the
		 * standard deviation.
		 */
		private Double m_lowerValue;
		private Double m_upperValue;
		
		//depending on the treatmentType some or all fill follow
		private Double m_lowerTailPercent = new Double(5.0d);
		/**
		 * Defaults of 5, 5 and 3 remain whenever a constructor does not set them, which matters
		 * when isSameStrategy compares these fields.
		 */
		private Double m_upperTailPercent = new Double(5.0d);
		private Double m_sigmaMultiple = new Double(3.0d);
		
		private boolean m_bEdges = false;
		
		/**
		 * One of the TREATMENT_TYPE constants. It decides which fields isSameStrategy compares.
		 */
		private int m_treatmentType;
		
		/**
		 * The type is taken from the caller; the tail percents and sigma multiple keep their
		 * defaults.
		 */
		public OutlierCutoffRange(String attrName, String sDisplayName, 
				Double dLowerValue, Double dUpperValue, boolean bEdges, int treatmentType)
		{
			m_attributeName = attrName;
			m_displayName = sDisplayName;
			m_lowerValue = dLowerValue;
			m_upperValue = dUpperValue;
			m_bEdges = bEdges;
			m_treatmentType = treatmentType;		
		}
		
		/**
		 * Fixes the type to STDEV and keeps the default tail percents.
		 */
		public OutlierCutoffRange(String attrName, String sDisplayName, 
				Double dMean, Double dStdDev, Double dSigmaMultiple, boolean bEdges)
		{
			m_attributeName = attrName;
			m_displayName = sDisplayName;
			m_sigmaMultiple = dSigmaMultiple;
			m_lowerValue = dMean;
			m_upperValue = dStdDev;
			m_bEdges = bEdges;	
			m_treatmentType = TREATMENT_TYPE.STDEV;
			
		}

		/**
		 * Fixes the type to PERCENT and keeps the default sigma multiple.
		 */
		public OutlierCutoffRange(String attrName, String sDisplayName, 
				Double dLowerValue, Double dUpperValue, Double dLowerTailPercent, Double dUpperTailPercent,boolean bEdges)
		{
			m_attributeName = attrName;
			m_displayName = sDisplayName;
			m_lowerValue = dLowerValue;
			m_upperValue = dUpperValue;
			m_lowerTailPercent = dLowerTailPercent;
			m_upperTailPercent = dUpperTailPercent;
			m_bEdges = bEdges;	
			m_treatmentType = TREATMENT_TYPE.PERCENT;
		}
		
		/**
		 * Two nulls count as equal and one null as unequal. Non-null values are compared as
		 * primitives, so two NaN values are not equal.
		 */
		private boolean isEqualDoubleValue(Double d1, Double d2)
		{
			if (d1 !=null && d2 != null)
			{	
				return (d1.doubleValue() == d2.doubleValue() );
			}
			else
				if (d1 == null && d2 == null)
						return true;
					else
						return false;
		}
		/**
		 * Edges and type must match first. PERCENT then compares only the tail percents, STDEV
		 * only the multiple, and VALUE or CUSTOM only the lower and upper values.
		 */
		public boolean isSameStrategy(Object obj)
		{
			if (obj ==null)
				return false;
			if (false == (obj instanceof OutlierCutoffRange) )
				return false;
			if (m_bEdges!= ((OutlierCutoffRange)obj).isEdges())
				return false;
			if ( m_treatmentType != ((OutlierCutoffRange)obj).getTreatmentType())
				return false;
			if (isPercentTreatment()) 
			{
				if (false == isEqualDoubleValue(m_lowerTailPercent, ((OutlierCutoffRange)obj).getLowerTailPercent()))
					return false;
				if (false == isEqualDoubleValue(m_upperTailPercent, ((OutlierCutoffRange)obj).getUpperTailPercent()))
					return false;
			}
			else
			{
				if (isStdevTreatment()) 
				{
					if (false == isEqualDoubleValue(m_sigmaMultiple, ((OutlierCutoffRange)obj).getSigmaMultiple()))
						return false;
					return true;// no need to compare lower/upper limits
				}
				if (false == isEqualDoubleValue(m_lowerValue, ((OutlierCutoffRange)obj).getLowerValue()))
				return false;
				if (false == isEqualDoubleValue(m_upperValue, ((OutlierCutoffRange)obj).getUpperValue()))
					return false;
			}
			return true;
		}
		
		public int getTreatmentType()
		{
			return m_treatmentType;
		}
		public boolean isStdevTreatment()
		{
			return m_treatmentType == TREATMENT_TYPE.STDEV;
		}
		
		public boolean isPercentTreatment()
		{
			return m_treatmentType == TREATMENT_TYPE.PERCENT;
		}
		
		public boolean isValueTreatment()
		{
			return m_treatmentType == TREATMENT_TYPE.VALUE;
		}
		
		public boolean isCustomTreatment()
		{
			return m_treatmentType == TREATMENT_TYPE.CUSTOM;
		}
			
		public void setLowerValue(Double lowerValue)
		{
			m_lowerValue = lowerValue;
		}
		public Double getLowerValue()
		{
			return m_lowerValue;
		}
		
		public void setUpperValue(Double upperValue)
		{
			m_upperValue = upperValue;
		}
		public Double getUpperValue()
		{
			return m_upperValue;
		}
		
		public void setDisplayName(String displayName)
		{
			m_displayName = displayName;
		}
		public String getDisplayName()
		{
			return m_displayName;
		}
		
		public void setEdges(boolean bEdge)
		{
			m_bEdges = bEdge;
		}
		public boolean isEdges()
		{
			return m_bEdges;
		}
		public Double getSigmaMultiple()
		{
			return m_sigmaMultiple;
		}
		
		public Double getLowerTailPercent()
		{
			return m_lowerTailPercent;
		}
		
		public Double getUpperTailPercent()
		{
			return m_upperTailPercent;
		}
		
		/**
		 * Builds a CASE that keeps values inside [lower, upper]. Values outside become the nearest
		 * bound when m_bEdges is set, and NULL otherwise. For example, bounds 10 and 90 with edges
		 * map 5 to 10 and 95 to 90. The expression is aliased with the column name.
		 */
		public String getWinsorizedView2D()
		{
			StringBuffer viewQuery = new StringBuffer();
			// Newline pieces alternate with the clause pieces. Each piece is formatted with the
			// same parameters, and the newlines have no placeholders.
			final String[] WINSORIZE_PATTERN = new String[]{"( CASE WHEN {0} < {1} THEN {3} ", String.valueOf('\n'),
				    								"WHEN {0} >= {1} AND {0} <= {2} THEN {0} ", String.valueOf('\n'),
				    								"WHEN {0} > {2} THEN {4} ", String.valueOf('\n'),
				    								"end)  {0} ", String.valueOf('\n')};
			
			for (int i = 0; i < WINSORIZE_PATTERN.length; i++)
			{
				// The column name is resolved through the enclosing data source's getColumnName,
				// and {3} and {4} are the substitutes for the low and high tails.
				Object[] params = (	new Object[] { "\"" + OutlierDiscretizeDataSource.this.getColumnName(m_attributeName) + "\"", 
												   DM4JNumericFormat.SQLFormat(m_lowerValue),  
												   DM4JNumericFormat.SQLFormat(m_upperValue),
												   (m_bEdges?DM4JNumericFormat.SQLFormat(m_lowerValue):"NULL"),
												   (m_bEdges?DM4JNumericFormat.SQLFormat(m_upperValue):"NULL")}
				
				);
				String queryPattern = MessageFormat.format(WINSORIZE_PATTERN[i], params);
				viewQuery.append(queryPattern);
			}
			return viewQuery.toString();	
		}

		/**
		 * Same clipping rule as the 2D form, but applied to the shared value column, with no END
		 * and no alias, because getOutlierViewDefinitionTX nests it inside a WHEN and closes it.
		 */
		public String getWinsorizedViewTX(String indentation)
		{
			final String  WINSORIZE_PATTERN_TX = "CASE WHEN {0} < {1} THEN {3}  WHEN {0} >= {1} AND {0} <= {2} THEN {0} WHEN {0} > {2} THEN {4} ";
				
			// indentation is not applied to the output
			Object[] params = (	new Object[] { "\"" + m_valueMapping + "\"", 
												DM4JNumericFormat.SQLFormat(m_lowerValue),
												DM4JNumericFormat.SQLFormat(m_upperValue),
												(m_bEdges?DM4JNumericFormat.SQLFormat(m_lowerValue):"NULL"),
												(m_bEdges?DM4JNumericFormat.SQLFormat(m_upperValue):"NULL")}
								);
			return MessageFormat.format(WINSORIZE_PATTERN_TX, params);
		}
		
		
	}
}
