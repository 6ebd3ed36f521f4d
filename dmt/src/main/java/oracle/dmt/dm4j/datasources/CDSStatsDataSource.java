/*
 * Builds a per-attribute statistics grid for a complex data structure: a two-dimensional case
 * table plus name/value transactional columns. createData picks a path. Multi-metric transactional
 * sources go to createDataFromTXSource. Otherwise createDataFromCDS adds one row per single-metric
 * transactional column, then one row per supported case-table column, then calls addStatistics.
 * addStatistics fills counts and aggregates from one combined SELECT over the sampled case data
 * and from one query per transactional column. The name lists and name-to-row maps are filled
 * while rows are added and cleared once statistics are written. The distinct-count, top-N, mode,
 * histogram and view-definition overrides read a row's COMPLEX_ATTRIBUTE cell; a non-null value
 * makes them query that column's transactional source instead of delegating to the superclass.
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
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.DM4JTransformation;

/**
 * Specialises SummarizeDataSource, whose grid (addRows, setAttributeName, setData, getRowCount)
 * holds one row per attribute; every statistic below is written into that grid by row index.
 */
public class CDSStatsDataSource extends SummarizeDataSource
{
	/**
	 * Maps an attribute name to the physical column name used in generated SQL; getColumnName
	 * falls back to the attribute name itself when the map is empty or has no entry.
	 */
	protected Hashtable m_AttributeNameValueMap = new Hashtable();
	/**
	 * Case-table NUMBER and FLOAT columns in the order their rows were added; read by addAllStats
	 * and cleared by addStatistics.
	 */
	Vector m_numericAttributeNames= new Vector();
	/**
	 * Case-table numeric column name to its grid row, so query results can be written back to the
	 * right row.
	 */
	Hashtable m_numericNameIDMap= new Hashtable();
	/**
	 * Case-table CHAR, VARCHAR2, NCHAR and NVARCHAR2 columns, paired with the row map on the next
	 * line.
	 */
	Vector m_categoricAttributeNames= new Vector();
	Hashtable m_categoricNameIDMap= new Hashtable();
	/**
	 * Transactional counterparts of the lists and maps above, filled by processSingleMetricTxData
	 * through addColumnNamesForStats and emptied at the end of addStatistics.
	 */
	Hashtable m_numericNameIDMapTX= new Hashtable();
	Vector m_categoricAttributesTX= new Vector();
	Vector m_numericAttributesTX= new Vector();
	Hashtable m_categoricNameIDMapTX= new Hashtable();
	/**
	 * Cached case-table row count; -1 means not yet read, and getTotalTableRowCount keeps retrying
	 * until a count is stored.
	 */
	private  int m_casecount = -1;
	/**
	 * Optional column metadata for the case table; when present, rows come from it rather than
	 * from the database catalog.
	 */
	private Table m_twoDdataSource;
	/**
	 * SELECT template over {0} aliased tx joined to {1} aliased sampled_view, where {2} is the
	 * sampled view's join column and {3} the transactional join column.
	 */
	static String SQL_SAMPLING_VIEW_TX = " select tx.* from {0} tx, {1} sampled_view where sampled_view.{2} = tx.{3}";

	
	/**
	 * Delegates to the two-argument constructor first, so m_twoDdataSource is still null while
	 * that constructor runs and is set only afterwards.
	 */
	public CDSStatsDataSource(Connection con, ComplexDataStructure inputCDS, Table data) throws Exception 
	{
		this(con, inputCDS);
	    this.m_twoDdataSource = data;
	}
	
	/**
	 * m_sampledInputCDS must be assigned before anything else because every later step reads its
	 * schema, table and column settings.
	 */
	public CDSStatsDataSource(Connection con, ComplexDataStructure inputCDS) throws Exception 
	{
		super(con);
		this.m_sampledInputCDS = inputCDS;

		m_preferences = UserPreferences.getInstance();

		// Turning labels off makes createNumericOpenEndedViewDefinition and getNumericFrequency
		// use the plain, non-label SQL templates until this is changed.
		setLabels(false);

		m_userSchemaName = m_sampledInputCDS.getCaseSchema();
		// The result view name is made unique against the connection, so this view does not
		// collide with an existing object of the same prefix.
		m_resultViewName = ValidationUtil.createUniqueTableName(RESULT_VIEW_NAME, con, "");
		
		m_bRemoveResultView = true;
		
		String caseTableName  = m_sampledInputCDS.getCaseTable();
		String caseSchemaName = m_sampledInputCDS.getCaseSchema();
		
		// A non-empty case table means the data is two-dimensional; its quoted location becomes
		// the source for every case-table query.
		if(caseTableName != null && caseTableName.length() != 0)
		{
			// Without a schema the table name is quoted alone, e.g. case table T in schema S gives
			// "S"."T", and T alone gives "T".
			if (caseSchemaName != null && caseSchemaName.length() != 0)
				m_sDataLocation = "\"" + caseSchemaName + "\".\"" + caseTableName + "\"";
			else
				m_sDataLocation = "\"" + caseTableName + "\"";

			m_tableName = caseTableName;
			m_dataSourceSchemaName = caseSchemaName;
		}
		else
		{
            // With no case table the source is transactional; only the multi-metric form needs the
            // sampling, binning and view setup below.
            m_isTransactional = true;
			m_bSingleMetric = m_sampledInputCDS.isSingleMetric();
			if(false == m_bSingleMetric)
			{
				m_sDataLocation = m_sampledInputCDS.getDataLocation();
				m_userSchemaName = m_sampledInputCDS.getTXColumn().getTxSchemaName();
				
				m_samplingTableName = ValidationUtil.createUniqueTableName(SAMPLING_TABLE_PREFIX, con, "");
				m_attributeMapping = m_sampledInputCDS.getAttributeNameColumn();
				m_valueMapping = m_sampledInputCDS.getValueColumn();
				m_seqIdMapping = m_sampledInputCDS.getCaseIdColumn();
				
				
				// Both discretization table names are made unique, and the physical tables are
				// created right away in the transactional schema.
				m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(NUMERIC_BIN_TABLE_PREFIX, con, "");
		    	m_categoricalDiscretizationTableName  = ValidationUtil.createUniqueTableName(CATEGORIC_BIN_TABLE_PREFIX, con, "");
		    	DM4JTransformation.createPhysicalTables(con, m_numericalDiscretizationTableName, m_categoricalDiscretizationTableName, m_userSchemaName);					
				
				// Two transactional view definitions are built from the data location, both
				// targeting the unique result view name.
				m_txSampledViewDefinition = createTXViewDefinition(m_sampledInputCDS.getDataLocation(), m_userSchemaName, this.m_resultViewName);
				m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, this.m_resultViewName);
			}			
		}
	}
	
	

	/**
	 * Builds a quoted "schema"."table" for the sampled case table, trimming existing double quotes
	 * before adding them so already-quoted names are not quoted twice; with no case table it
	 * returns the structure's data location.
	 */
	public String getSampledDataLocation()
	{
		String sampledDataLocation = null;
		if(m_sampledInputCDS != null)
		{
			try
			{
				String sampledTableName = m_sampledInputCDS.getCaseTable();
				if(null != sampledTableName)
				{
					sampledDataLocation = new StringBuffer().append(DM4JStringUtils.addDoubleQuotes(
							DM4JStringUtils.trimDoubleQuotes(m_sampledInputCDS.getCaseSchema()))).append(".").append(
									DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sampledTableName))).toString();
				}
				else
				{
					sampledDataLocation = m_sampledInputCDS.getDataLocation();
				}
			}
			catch(Exception e){}
			return sampledDataLocation;
		}
		return null;
	}
	
	/**
	 * Multi-metric transactional sources are handled by the superclass's transactional path; every
	 * other case, including single-metric ones, goes through the complex-data-structure path.
	 */
	protected void createData() throws Exception
	{			
		if(m_isTransactional && !m_bSingleMetric)
		{
			createDataFromTXSource();
		}
		else
		{
			createDataFromCDS();
		}
	}
	
	/**
	 * Adds grid rows in a fixed order, transactional columns first and case-table columns after
	 * them, then fills statistics for all of them over one connection that is closed at the end.
	 */
	protected void createDataFromCDS()throws Exception
	{			
		Connection con = null;

		try 
		{
			con  = DM4JConnectionManager.getDbConnection();
			TreeMap columnMap = m_sampledInputCDS.getColumnMap();
			// Each entry of the column map describes one transactional column; null entries are
			// skipped.
			if(null != columnMap && false == columnMap.isEmpty())
			{
				Set keys = columnMap.keySet();
				Iterator itor = keys.iterator();
				while(itor.hasNext())
				{
					String key = (String) itor.next();
					TXColumn txColumn = (TXColumn) columnMap.get(key);
					if(null == txColumn)
						continue;
					if(txColumn.getIsSingleMetrics())
					{
						processSingleMetricTxData(con, txColumn.getTxTableName(), txColumn.getTxSchemaName(), 
								txColumn.getNameColumn(), txColumn.getValueColumn(), txColumn.getUniqueName());
					}
					else
					{
						// This throw is caught by the outer catch, so any multi-metric entry stops
						// row creation and statistics for the whole structure.
						throw new Exception();//multiple metrics not supported
					}
				}				
			}
			
			// Case-table rows come from the supplied column metadata when it exists, otherwise
			// from the database catalog.
			if(m_twoDdataSource != null)
			{
				createDataFrom2DSource();
			}
			else
			{
				createDataFrom2DSource(con);
			}
			
			// Statistics run only after every row has been added, because they look rows up
			// through the name-to-row maps filled above.
			addStatistics(con);
		}
		catch(Exception e)
		{
			if(isDebug())
				System.out.println(e);
		}
		finally
		{
			if (con != null)
			{
				try
				{
					if (con != null)
						con.close();
				}
				catch (Exception e)
				{
				}
			}
		}		
	}

	/**
	 * Maps each column of m_twoDdataSource to its mining type and data type. NUMBER and FLOAT
	 * become numerical; the four character types become categorical; columns accepted by
	 * ActivityUtils.isTextDataType become text. Any other type is left out of the map, so callers
	 * store null for it.
	 */
	protected Hashtable getMiningTypes()
	{
		Hashtable mTypes = new Hashtable();

		Object[] datas2D = m_twoDdataSource.getColumns().values().toArray();

		for(int i = 0; i < datas2D.length; i++)
		{
			boolean bIgnore = false;
			String sAttrType;
			String sDataType2d;

			String sColumn = ((Column)datas2D[i]).getName();
			String sDataType = ((Column)datas2D[i]).getDataType();

			if(0 == sDataType.compareTo("NUMBER"))
			{
				sAttrType = "numerical";
				sDataType2d = sDataType;
			}
			else
				if (0 == sDataType.compareTo("VARCHAR2") || 0 == sDataType.compareTo("CHAR") ||
						0 == sDataType.compareTo("NVARCHAR2") || 0 == sDataType.compareTo("NCHAR"))
				{
					sAttrType = "categorical";
					sDataType2d = sDataType;
				}
				else
					if(0 == sDataType.compareTo("FLOAT"))
					{
						sAttrType = "numerical";
						sDataType2d = sDataType;
					}
					else							
						if(ActivityUtils.isTextDataType(sColumn))
						{
							sAttrType = "text";
							sDataType2d = sDataType;
						}
						else
						{
							sAttrType = "";
							sDataType2d = "";
							bIgnore = true;
						}

			if(!bIgnore)
				mTypes.put(sColumn, new DataInfo(sAttrType, sDataType2d));
		}

		return mTypes;
	}

	/**
	 * Adds case-table rows from the database catalog. Every column is recorded in m_tableColumns,
	 * but only the six supported data types get a grid row and an entry in the numeric or
	 * categoric lists.
	 */
	protected void createDataFrom2DSource(Connection con) throws Exception
	{
		// Transactional sources have no case table to read, so no rows are added.
		if(m_isTransactional)
			return;

		Hashtable mTypes = getMiningType2D();

		PreparedStatement pstmtData = null;
		ResultSet rset = null;

		// Single quotes are doubled because schema and table names are embedded in SQL string
		// literals, e.g. O'X becomes O''X.
		String sLocation = getSrcSchemaName();
		if(sLocation != null)
			sLocation = TransformsDirector.getReplacedString(sLocation, "'", "''");
		String sTable = TransformsDirector.getReplacedString(getSrcTableName(), "'", "''");

		// Columns come back sorted by name, so grid rows follow alphabetical column order.
		String sQuery = new StringBuffer().append("SELECT COLUMN_NAME, DATA_TYPE FROM all_tab_columns WHERE owner = '").append(sLocation).append(
							"' and table_name = '").append(sTable).append("'").append(
                                 " order by COLUMN_NAME").toString();

		try
		{
			pstmtData = con.prepareStatement(sQuery);
			rset = pstmtData.executeQuery();
			// New rows start after any rows already in the grid, such as those added for
			// transactional columns.
			int i = getRowCount();

			while(rset.next())
			{
				String sDataType = rset.getString("DATA_TYPE");
				String sColumn = rset.getString("COLUMN_NAME");
				m_tableColumns.add(sColumn);

				if(0 == sDataType.compareTo("NUMBER") || 0 == sDataType.compareTo("CHAR") 
						|| 0 == sDataType.compareTo("VARCHAR2") || 0 == sDataType.compareTo("FLOAT")
						|| 0 == sDataType.compareTo("NVARCHAR2") || 0 == sDataType.compareTo("NCHAR"))
				{
					addRows(i, 1);
					setAttributeName(i, sColumn);				
					DataInfo di = (DataInfo)mTypes.get(sColumn);			
					setData(COLUMN_NAMES.MTYPE, i, (di == null) ? null : di.m_AttrType);
					setData(COLUMN_NAMES.DTYPE, i, (di == null) ? null : di.m_DataType);
					setData(COLUMN_NAMES.BINNUMBER, i, new Integer(DEFAULT_BIN_NUMBER));
			
					// The row index advances only when a row was actually added, so rows stay
					// contiguous.
					if(0 == sDataType.compareTo("NUMBER") || 0 == sDataType.compareTo("FLOAT") )
					{
						m_numericAttributeNames.add(sColumn);
						m_numericNameIDMap.put(sColumn, new Integer(i));												
						i++;						
					}
					else if (0 == sDataType.compareTo("CHAR") || 0 == sDataType.compareTo("VARCHAR2") 
							|| 0 == sDataType.compareTo("NCHAR") || 0 == sDataType.compareTo("NVARCHAR2"))
					{
						m_categoricAttributeNames.add(sColumn);
						m_categoricNameIDMap.put(sColumn, new Integer(i));
						i++;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (pstmtData != null)
				try
			{
					pstmtData.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Adds one grid row for a single-metric transactional column. It looks up the value column's
	 * data type in the catalog and routes the row into the transactional numeric or categoric
	 * lists. The row's name and COMPLEX_ATTRIBUTE cell are both set to the unique name, which
	 * later lets getComplexAttributeInfo identify it as transactional.
	 */
	private void processSingleMetricTxData(Connection con, String txTableName, String txSchemaName, 
			String nameColumn, String valueColumn, String uname) throws SQLException, Exception
	{
		int rowIndex = -1;
		// The (+) outer join keeps the column row even when it has no enabled primary-key
		// constraint; the three bind values are owner, table and value column.
		String str_Query = "SELECT c.COLUMN_NAME, c.DATA_TYPE, con.CONSTRAINT_TYPE " +
				"FROM all_tab_columns c, " +
				"(SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE " +
				"FROM all_cons_columns cn, all_constraints cd " +
				"WHERE cn.OWNER = cd.OWNER " +
				"AND cn.TABLE_NAME = cd.TABLE_NAME " +
				"AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
				"AND 'P' = cd.CONSTRAINT_TYPE " +
				"AND 'ENABLED' = cd.STATUS) con " +
				"WHERE c.OWNER = ? " +
				"AND c.TABLE_NAME = ? " +
				"AND c.COLUMN_NAME = ? " +
				"AND c.OWNER = con.OWNER(+) " +
				"AND c.TABLE_NAME = con.TABLE_NAME(+) " +
				"AND c.COLUMN_NAME = con.COLUMN_NAME(+) " ;
		int     i = 1;
		CallableStatement callableStatement = null;
		ResultSet rset = null;

		try
		{
			callableStatement = con.prepareCall(str_Query);
			callableStatement.setString(i++, txSchemaName);
			callableStatement.setString(i++, txTableName);
			callableStatement.setString(i++, valueColumn);
			rset = callableStatement.executeQuery();
			// The new row is appended after the rows that already exist.
			rowIndex = getRowCount();
			// Only the first matching catalog row is used; if the value column is not found, no
			// row is added.
			if(rset.next())
			{
				String sDataType2d = "";
				String sAttrType = "";
				String sDataType = rset.getString("DATA_TYPE");
				// NUMBER maps to DM_NESTED_NUMERICALS and VARCHAR2 or CHAR to
				// DM_NESTED_CATEGORICALS, both with a matching attribute type. FLOAT stays
				// numerical, and any other type is marked notApplicable, which
				// addColumnNamesForStats puts in neither list.
				if(0 == sDataType.compareTo("NUMBER"))
				{
					sAttrType = "numerical";
					sDataType2d = "DM_NESTED_NUMERICALS";
				}
				else
					if (0 == sDataType.compareTo("VARCHAR2") || 0 == sDataType.compareTo("CHAR"))
					{
						sAttrType = "categorical";
						sDataType2d = "DM_NESTED_CATEGORICALS";
					}
					else
						if(0 == sDataType.compareTo("FLOAT"))
						{
							sAttrType = "numerical";
							sDataType2d = sDataType;
						}
						else							
						{
							sAttrType = "notApplicable";
							sDataType2d = sDataType;
						}
				
				addRows(rowIndex, 1);
				setData(COLUMN_NAMES.NAME, rowIndex, uname);
				setData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, rowIndex, uname);
				m_tableColumns.add(uname);	
				setAttributeName(rowIndex, uname);

				addColumnNamesForStats(m_numericAttributesTX, m_numericNameIDMapTX, m_categoricAttributesTX,
						m_categoricNameIDMapTX, uname, sDataType2d, sAttrType, rowIndex); 
			}
		}
		finally
		{
			if(rset != null)
			{
				rset.close();
			}
			if(callableStatement != null)
			{
				callableStatement.close();
			}
		}
	}

	/**
	 * Fills statistics for every row added so far, then empties all name lists and maps, so a
	 * second call computes nothing until rows are added again.
	 */
	protected void addStatistics(Connection con)
	{
		// The case count is read first because addAllStats derives each row's missing-value count
		// from m_casecount.
		getTotalTableRowCount(con);

		addAllStats(con);
		
		// The case-table lists are cleared only after addAllStats has used them.
		m_numericNameIDMap.clear();
		m_numericAttributeNames.clear();			
		m_categoricAttributeNames.clear();
		m_categoricNameIDMap.clear();
		// Each transactional attribute gets its own query because each one reads from its own
		// transactional data location.
		if(false == m_numericAttributesTX.isEmpty())
		{
			String sampledData = getSampledDataLocation();
			for(int i = 0; i < m_numericAttributesTX.size(); i++)
				addNumericStatsTX(con, (String)m_numericAttributesTX.elementAt(i), m_numericNameIDMapTX);				
		}
		if(false == m_categoricAttributesTX.isEmpty())
		{
			// Every categoric transactional attribute is given statistics here.
			for(int i = 0; i < m_categoricAttributesTX.size(); i++)
				addCategoricStatsTX(con, (String)m_categoricAttributesTX.elementAt(i), m_categoricNameIDMapTX);
		}
		// The transactional lists and maps are cleared last, after both loops have used them.
		m_numericNameIDMapTX.clear();
		m_categoricNameIDMapTX.clear();
		m_numericAttributesTX.clear();			
		m_categoricAttributesTX.clear();
	}

	/**
	 * Returns the row's COMPLEX_ATTRIBUTE cell, which in this class is set only for transactional
	 * rows by processSingleMetricTxData; null means a plain case-table column or an unknown name.
	 */
	public String getComplexAttributeInfo(String attrName)
	{
		String complexAttribute = null;
		int row = getAttributeRow(attrName);
		if(row >= 0)
		{
			complexAttribute = (String)getData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, row);
		}
		return complexAttribute;
	}

	/**
	 * Adds an attribute to the numeric or categoric list and map based on both its data type and
	 * its mining type. A numeric type marked categorical goes to the categoric side. A character
	 * type is added only when categorical. Any other combination, e.g. FLOAT with notApplicable,
	 * is added nowhere.
	 */
	protected void addColumnNamesForStats(Vector numericAttrs, Hashtable numericNameID, Vector categoricAttrs, 
			Hashtable categoricNameID, String attributeName, String sDataType2d, String sAttrType, int row)
	{
		if(sDataType2d.equals("FLOAT") || sDataType2d.equals("NUMBER") ||
				sDataType2d.equals("DM_NESTED_NUMERICALS"))
		{
			if(sAttrType.equals("categorical")) //numeric column treated as categorical
			{
				categoricAttrs.add(attributeName);
				categoricNameID.put(attributeName, new Integer(row));
			}
			else if(sAttrType.equals("numerical"))
			{
				numericAttrs.add(attributeName);
				numericNameID.put(attributeName, new Integer(row));
			}
		}
		else if(sDataType2d.equals("CHAR") || sDataType2d.equals("VARCHAR2") || 
				sDataType2d.equals("DM_NESTED_CATEGORICALS"))
		{
			if(sAttrType.equals("categorical"))
			{
				categoricAttrs.add(attributeName);
				categoricNameID.put(attributeName, new Integer(row));
			}
		}
	}

	/**
	 * Computes count, min, max, average, variance and standard deviation of a transactional value
	 * column in one aggregate query over that column's data location, and writes them to the
	 * attribute's row.
	 */
	protected void addNumericStatsTX(Connection con, String attributeName, Hashtable numericNameID)
	{
		int count;
		int distinctCount;
		double fIndicator;
		double d;
		String dataType = "";
		String attrType = "";
		Statement stmt = null;
		ResultSet rset = null;
		String complexAttrName= null;
		TXColumn txColumn;
		double max;
		double min;
		double average;
		double variance;
		// {0} is the value column and {1} the data location. FLOAT_IND sums each value's
		// fractional part, which is zero only when every value is a whole number.
		String sQuery =  "SELECT count({0}) as N, count(distinct {0}) as COUNT, sum(({0}) - (floor({0}))) as FLOAT_IND, MIN({0}) MINV, MAX({0}) MAXV, AVG({0}) AVGV, VARIANCE({0}) as Variance from {1}";		


		complexAttrName = getComplexAttributeInfo(attributeName);
		txColumn= m_sampledInputCDS.getTXColumn(complexAttrName);
		// An attribute whose transactional column cannot be resolved gets no statistics.
		if(txColumn == null)
			return;
		sQuery = MessageFormat.format(sQuery, new String[] {txColumn.getValueColumn(), txColumn.getDataLocation()});

		try
		{
			stmt = con.createStatement();
			rset = stmt.executeQuery(sQuery);

			// JDBC getDouble returns 0 for SQL NULL, so a value column with no non-null values
			// reports 0 for min, max, average and variance.
			while (rset.next())
			{
				Integer col = (Integer)numericNameID.get(attributeName);
				if(col == null)
					continue;
				int row = col.intValue();

				count = rset.getInt("N");
				setData(COLUMN_NAMES.TOTAL, row, new Integer(count));

				distinctCount = rset.getInt("COUNT");

				max = rset.getDouble("MAXV");
				setData(COLUMN_NAMES.MAX, row, new Double(max));

				min = rset.getDouble("MINV");
				setData(COLUMN_NAMES.MIN, row, new Double(min));

				average = rset.getDouble("AVGV");
				setData(COLUMN_NAMES.AVG, row, new Double(average));

				variance = rset.getDouble("Variance");
				setData(COLUMN_NAMES.VAR, row, new Double(variance));
				
				// Standard deviation is the square root of the variance, e.g. variance 6.25 gives
				// 2.5.
				d = Math.sqrt(variance);
				setData(COLUMN_NAMES.STDDEV, row, new Double(d));
				fIndicator = rset.getDouble("FLOAT_IND");
				// E.g. values 2 and 3.5 give fractional parts 0 and 0.5, so the sum is 0.5 and the
				// type is FLOAT; with 2 and 3 the sum is 0 and the type is NUMBER. Both cases stay
				// numerical.
				if(fIndicator != 0.0)
				{
					dataType = "FLOAT";
					attrType = "numerical";
				}
				else
				{
					dataType = "NUMBER";
					attrType = "numerical";
				}
				setData(COLUMN_NAMES.MTYPE, row, attrType);
				setData(COLUMN_NAMES.DTYPE, row, dataType);
				setData(COLUMN_NAMES.BINNUMBER, row, new Integer(DEFAULT_BIN_NUMBER));
			}
		}
		catch (Exception ex) 
		{
			if(isDebug())
				ex.printStackTrace();
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}		
	}

	/**
	 * Writes only the non-null count of a transactional value column; the mining and data types
	 * are fixed to categorical and VARCHAR2 whatever the column's real type.
	 */
	protected void addCategoricStatsTX(Connection con, String attributeName, Hashtable categoricNameID)
	{
		int count;
		String complexAttrName= null;
		TXColumn txColumn;

		Statement stmt = null;
		ResultSet rset = null;
		String sQuery = "SELECT count({0}) as N from {1}";

		complexAttrName = getComplexAttributeInfo(attributeName);
		txColumn= m_sampledInputCDS.getTXColumn(complexAttrName);
		if(txColumn == null)
			return;
		
		sQuery = MessageFormat.format(sQuery, new String[] {txColumn.getValueColumn(), txColumn.getDataLocation()});

		try
		{
			stmt = con.createStatement();
			rset = stmt.executeQuery(sQuery);

			while (rset.next())
			{
				Integer col = (Integer)categoricNameID.get(attributeName);
				if(col == null)
					continue;
				int row = col.intValue();

				count = rset.getInt("N");
				setData(COLUMN_NAMES.TOTAL, row, new Integer(count));

				setData(COLUMN_NAMES.MTYPE, row, "categorical");				
				setData(COLUMN_NAMES.DTYPE, row, "VARCHAR2");
				setData(COLUMN_NAMES.BINNUMBER, row, new Integer(DEFAULT_BIN_NUMBER));
			}
		}
		catch (Exception ex) 
		{
			if(isDebug())
				ex.printStackTrace();
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}		
	}

	/**
	 * Reports no binning for every row, so callers such as getNumericFrequency always treat the
	 * row as unbinned.
	 */
	public BinningType getBinningType(int attributeRow)
	{
		return BinningType.NONE;
	}
	public boolean isAttributeBinned(int attributeRow)
	{
		return false;
	}
	
	/**
	 * For transactional attributes counts distinct values of the value column across its whole
	 * data location; returns 0 when the column cannot be resolved or the query fails. Case-table
	 * attributes use the superclass.
	 */
	protected int get2DDistinctCount(Connection con, String attributeName)
	{
		String complexAttribure = getComplexAttributeInfo(attributeName);
		if(complexAttribure == null)
		{
			return super.get2DDistinctCount(con, attributeName);
		}
		
		TXColumn txColumn= m_sampledInputCDS.getTXColumn(complexAttribure);
		if(txColumn == null)
			return 0;

		int count = 0;
		String sQuery = MessageFormat.format("select count ( distinct {0} ) from {1}", 
				new String[] {txColumn.getValueColumn(), txColumn.getDataLocation()});

		Statement stmt = null;
		ResultSet rset = null;

		try
		{
			stmt = con.createStatement();
			rset = stmt.executeQuery(sQuery);

			if (rset.next())
				count = rset.getInt(1);		
		}
		catch (Exception ex) 
		{
			if(isDebug())
			{
				ex.printStackTrace();
			}
		}
		finally 
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}

		return count;
	}
	
	/**
	 * For a transactional row, stores its topN most frequent non-null values as bins, one
	 * single-value CategoricBin per value. Ties in frequency are ordered by value descending.
	 */
	protected void getTopNStats(Connection con, int row, int topN)
	{
		String complexAttribure = getComplexAttributeInfo(getAttributeName(row));
		if(complexAttribure == null)
		{
			super.getTopNStats(con, row, topN);
			return;
		}

		TXColumn txColumn= m_sampledInputCDS.getTXColumn(complexAttribure);
		if(txColumn == null)
			return;

		String topNValue = String.valueOf(topN);

		Statement stmt = null;
		ResultSet rset = null;

		Vector bins = new Vector();
		String categoricValue;

		try
		{
			// The ordering sits in an inner query because rownum is assigned before ORDER BY at
			// the same query level; filtering outside keeps the first topN rows of the sorted
			// result.
			String sQuery = MessageFormat.format("SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}",  
					new Object[] {txColumn.getValueColumn(), txColumn.getDataLocation(), topNValue});

			stmt = con.createStatement();
			rset = stmt.executeQuery(sQuery);

			while (rset.next())
			{
				Vector values = new Vector();
				categoricValue = rset.getString(1);
				values.add(categoricValue);
				bins.add(new CategoricBin(categoricValue, values));
			}
			// On a query failure bins are not replaced, because this call is skipped.
			setBinBounds(row, bins);			
		}
		catch (Exception ex) 
		{
			if(isDebug())
				ex.printStackTrace();
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}		
	}

	/**
	 * For a transactional attribute returns the most frequent value of the value column as text
	 * through stats_mode; null when the column cannot be resolved, the result is empty, or the
	 * query fails.
	 */
	protected String getStatsMode2D(Connection con, String attributeName)
	{
		String complexAttribure = getComplexAttributeInfo(attributeName);
		if(complexAttribure == null)
		{
			return super.getStatsMode2D(con, attributeName);
		}

		TXColumn txColumn= m_sampledInputCDS.getTXColumn(complexAttribure);
		if(txColumn == null)
			return null;

		StringBuffer sql = new StringBuffer("SELECT  ");
		sql.append(MessageFormat.format("stats_mode({0}) ", new Object[] {txColumn.getValueColumn()}));
		sql.append(MessageFormat.format(" from ({0} t)", new Object[] {txColumn.getDataLocation()}));
		String sMode = null;

		Statement stmt = null;
		ResultSet rset = null;

		try
		{
			stmt = con.createStatement();
			rset = stmt.executeQuery(sql.toString());
			if (rset.next())
				sMode = rset.getString(1);
		}
		catch (Exception ex) 
		{
			if(isDebug())
				ex.printStackTrace();
		}
		finally 
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}
		return sMode;
	}

	/**
	 * Builds a categorical histogram for a transactional attribute against the row's existing
	 * bins: one slot per bin plus a final slot for values that match no bin. It also stores
	 * display names, bin count and bin type for the row. Returns null when the column cannot be
	 * resolved or the query fails.
	 */
	public int[] getCategoricAttributeFrequency(Connection connection, int attributeRow, String attributeName, String sampledData)
	{
		String complexAttribure = getComplexAttributeInfo(attributeName);
		if(complexAttribure == null)
		{
			return super.getCategoricAttributeFrequency(connection, attributeRow, attributeName, sampledData);
		}		
		TXColumn txColumn= m_sampledInputCDS.getTXColumn(complexAttribure);
		if(txColumn == null)
			return null;
		// The two template halves are formatted with the same arguments and joined into one
		// grouped frequency query, sorted by frequency descending.
		String[] sQueryTemplate = {"select {0} DISPLAY_NAME, count(*) FREQUENCY ", 
				"from {1} group by {0} order by FREQUENCY desc"};
		StringBuffer sql = new StringBuffer();
		for(int i = 0; i < sQueryTemplate.length; i++)
		{
			sql.append(MessageFormat.format(sQueryTemplate[i], new String[] {txColumn.getValueColumn(), txColumn.getDataLocation()}));
		}
		PreparedStatement pstmtData = null;
		ResultSet rset = null;

		String displayName;
		int count = 1;
		int[] histogramData = null;

		Hashtable binBoundNames = new Hashtable();

		// The row's bins must already be set, e.g. by getTopNStats; the histogram is sized from
		// them.
		Vector currentBucket = getBinBounds(attributeRow);
		int numBuckets = currentBucket.size();  

		histogramData = new int[numBuckets + 1]; //the last bin collects values outside the known bins

		try
		{
			pstmtData = connection.prepareStatement(sql.toString());

			rset = pstmtData.executeQuery();

			boolean bContains = false;

			while(rset.next())
			{	
				displayName = rset.getString("DISPLAY_NAME");
				// A null value is replaced with the localized null label, so it can match a bin
				// holding that label and never reaches compareTo as null.
				if(displayName == null)
					displayName = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");

				count = rset.getInt("FREQUENCY");

				bContains = false;
				// Each value is added to the first bin that lists it. E.g. bins {A} and {B} with
				// A=5, B=3, C=2 give the histogram 5, 3, 2, where C lands in the last slot.
				for(int j = 0; j < numBuckets; j++)
				{
					CategoricBin cbin = (CategoricBin) currentBucket.elementAt(j);

					for(int k = 0; k < cbin.values.size(); k++)
					{   
						if(0 == displayName.compareTo((String)cbin.values.elementAt(k)))
						{
							bContains = true;
						}
						if(bContains)
							break;
					}
					if(bContains)
					{  	
						histogramData[j] += count;
						break;
					}
				}

				if(!bContains)
				{  	
					histogramData[numBuckets] += count;					
				}
			}

			// Display names are keyed by bin index, and the last index gets an "other" bin whose
			// values come from getOther.
			for(int j = 0; j < numBuckets; j++)
			{
				CategoricBin cbin = (CategoricBin) currentBucket.elementAt(j);
				binBoundNames.put(new Integer(j), cbin);
			}
			String otherLabel = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
			Vector otherValues = getOther(currentBucket, attributeRow);
			binBoundNames.put(new Integer(numBuckets), new CategoricBin(otherLabel, otherValues));
		}
		catch(Exception e)
		{
			if(isDebug())
			{
				System.out.println(e);
			}
			// Clearing the names turns a failure into a null result below, instead of returning a
			// partly filled histogram.
			binBoundNames.clear();

		}
		finally
		{
			try
			{
				pstmtData.close();
			}
			catch(Exception e){}
		}

		if( true == binBoundNames.isEmpty())
			return null;

		setDisplayNames(attributeRow, binBoundNames);
		setNumberOfBins(attributeRow, numBuckets);
		setBinType(attributeRow, getBinType(attributeRow), numBuckets);

		return histogramData;
	}

	
	/**
	 * For the non-multi-metric case, builds a CREATE VIEW definition that bins one attribute over
	 * the sampled case data. On failure it clears the row's stored view definition and returns
	 * null.
	 */
	public StringBuffer getSingleNumericAttributeViewDefinition(Connection con, int attributeRow, boolean bFlag)
	{
		if(m_isTransactional && !m_bSingleMetric)
		{
			return super.getSingleNumericAttributeViewDefinition(con, attributeRow, bFlag);
		}
		
		StringBuffer view = null;
		try
		{
			String sCaseTable = getSampledDataLocation();
			Vector vec =  new Vector();
			String attributeName = getAttributeName(attributeRow);
			vec.add(attributeName);
			view = createNumericOpenEndedViewDefinition(vec, attributeRow, sCaseTable, m_userSchemaName, this.m_resultViewName, bFlag);						
		}
		catch(Exception e)
		{
			if(isDebug())
			{
				System.out.println(e);

			}
			setViewDefinition(attributeRow, null);
		}
		return view;
	}
	
	/**
	 * Builds a numeric histogram for a transactional attribute by running its binned view
	 * definition. It returns one frequency per bin, with the open-ended bin last, and records null
	 * values separately in m_nullCount. Non-numeric rows fall back to categorical frequencies, and
	 * case-table attributes use the superclass.
	 */
	public int[] getNumericFrequency(Connection con, String attributeName, int attributeRow, boolean bFlag)
	{
		String complexAttribute = getComplexAttributeInfo(attributeName);
		if(complexAttribute == null)
		{
			return super.getNumericFrequency(con, attributeName, attributeRow, bFlag);
		}
		TXColumn txColumn= m_sampledInputCDS.getTXColumn(complexAttribute);
		if(txColumn == null)
			return null;

		boolean isNumericType = isNumeric(attributeRow);

		if(!isNumericType)//non-numeric attributes use categorical frequencies
		{
			return getCategoricAttributeFrequency(con, attributeRow, attributeName, getSampledDataLocation());
		}
	
		Statement stmt = null;
		ResultSet rset = null;

		int count;
		String binDisplayName;

		int[] histogramData = null;

		Vector binFrequency = new Vector();
		Vector binNames = new Vector();
		int numBuckets = 0;
		// The null count is reset before the query, so a failure leaves it at 0 instead of a value
		// from an earlier attribute.
		m_nullCount = 0;
		int others = -1;
		String binOpenEndedLabel = null;
		try
		{
			// A view definition already stored for the row is reused; one is built only when none
			// exists.
			StringBuffer histogramQuery = getViewDefinition(attributeRow);
			if(histogramQuery == null)
			{
				histogramQuery = getSingleNumericAttributeViewDefinition(con, attributeRow, bFlag);
			}
			if(histogramQuery == null)
			{
				return histogramData;
			}
			// The histogram query is the first HISTOGRAM_VALUES template (or its label form with a
			// decode clause), then the view definition from its SELECT onward, then the second
			// template.
			String oracleBinID = null;
			if(!isLabels())
				oracleBinID = MessageFormat.format(HISTOGRAM_VALUES[0], new String[] {new StringBuffer("\"").append(getColumnName(attributeName)).append("\"").toString()});
			else
			{
				oracleBinID = MessageFormat.format(HISTOGRAM_VALUES_LABELS[0], new String[] {new StringBuffer("\"").append(getColumnName(attributeName)).append("\"").toString(),
						prepareDecodeSatement(attributeRow)});
			}
			StringBuffer BinnedOutput = new StringBuffer(oracleBinID);
			// Cutting at SELECT drops the CREATE VIEW ... AS prefix, so the view body runs as an
			// inline query.
			int index = histogramQuery.toString().indexOf("SELECT");
			BinnedOutput.append(new StringBuffer(histogramQuery.substring(index)));

			String oracleBodyForNumerical = null;
			if(!isLabels())
				oracleBodyForNumerical = MessageFormat.format(HISTOGRAM_VALUES[1], new String[] {new StringBuffer("\"").append(getColumnName(attributeName)).append("\"").toString()});
			else
			{
				oracleBodyForNumerical = MessageFormat.format(HISTOGRAM_VALUES_LABELS[1], new String[] {new StringBuffer("\"").append(getColumnName(attributeName)).append("\"").toString()});
			}
			BinnedOutput.append(oracleBodyForNumerical);

			stmt = con.createStatement();
			rset = stmt.executeQuery(BinnedOutput.toString());

			others = -1;
			binOpenEndedLabel = null;
			// E.g. rows "1-5"=4, ">=10"=2, "5-10"=3 and a null label with 1 give the histogram 4,
			// 3, 2 and m_nullCount 1. The open-ended bin moves to the end and bounded bins keep
			// query order.
			while (rset.next())
			{
				binDisplayName = rset.getString("BIN_NUMBER");
				count = rset.getInt("FREQUENCY");
				if(binDisplayName != null)
				{	
					// A label containing >= marks the open-ended bin, which is held back so it can
					// be appended after all bounded bins.
					if(-1 != binDisplayName.indexOf(">="))
					{
						others = count;
						binOpenEndedLabel = binDisplayName;
					}
					else
					{
						numBuckets++;
						binFrequency.add(new  Integer(count));
						binNames.add(binDisplayName);
					}
				}
				else
					m_nullCount = count;
			}
			if(others != -1)
			{
				numBuckets++;
				binFrequency.add(new  Integer(others));
				binNames.add(binOpenEndedLabel);
			}
		}
		catch (Exception ex) 
		{
			if(isDebug())
			{
				System.out.println(ex);
			}
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}

		}

		// With no bins, either from an empty result or a failure, null is returned and no row
		// metadata is changed.
		if(binFrequency == null || true == binFrequency.isEmpty())
			return histogramData;

		setNumberOfNonNulls(attributeRow, numBuckets);
		
		setBinCategories(attributeRow, binNames);
		// isAttributeBinned is always false in this class, so the bin count and type are always
		// updated.
		if(!isAttributeBinned(attributeRow))
		{
			setNumberOfBins(attributeRow, numBuckets);
			setBinType(attributeRow, getBinType(attributeRow), numBuckets);
		}
		histogramData = new int[binFrequency.size()];

		for(int i = 0; i < binFrequency.size(); i++)
			histogramData[i] = ((Integer) binFrequency.elementAt(i)).intValue();

		return  histogramData;
	}
	
	/**
	 * Builds a CREATE VIEW definition that bins one attribute row. The label mode and the
	 * multi-metric mode are handed to other builders. Plain case-table attributes become a SELECT
	 * list over tableName. When the list has no plain attribute, the result is instead replaced by
	 * the transactional view from processNumTXSource for the row's attribute.
	 */
	protected StringBuffer createNumericOpenEndedViewDefinition(Vector attributeNames, 
			int attributeRow, String tableName, String sSchemaName,  String sViewName, boolean bCurrent)
	{
		if(isLabels())
		{
			return createNumericOpenEndedViewDefinitionLabels(attributeNames, attributeRow, tableName, sSchemaName, sViewName);
		}
		if(m_isTransactional && !m_bSingleMetric)
		{
			int[] attributeRows = new int[1];
			attributeRows[0] = attributeRow;			
			return createNumericOpenEndedViewDefinitionTX(attributeNames, attributeRows, sSchemaName, sViewName, bCurrent);
		}
		
		StringBuffer sqlQuery = new StringBuffer(new StringBuffer("CREATE VIEW ").append(sSchemaName).append(".").append(sViewName).append(" AS SELECT ").append("\n").toString());

		int size = attributeNames.size();
		// Only the bins of attributeRow are loaded, keyed by its quoted column name; other names
		// in the list have no bounds.
		BinBoundMap binBounds = new BinBoundMap(size);
		Hashtable bTypes = new Hashtable();

		String attributeName = getAttributeName(attributeRow);

		String attributeColumnName = getColumnName(attributeName);
		// The binning type comes from getBinningType, which in this class returns NONE.
		bTypes.put(attributeColumnName, getBinningType(attributeRow));
		Vector vec = getBinBounds(attributeRow);
		if(vec == null || true == vec.isEmpty())
		{
		}
		else
		{
			Object[] bs = vec.toArray(new Bin[vec.size()]);
			for(int i= 0; i < bs.length; i++)			
			{
				int binNumber = ((Bin)bs[i]).getBinNumber();
				double lowerBound = ((Bin)bs[i]).getLowerBound();
				double upperBound = ((Bin)bs[i]).getUpperBound();
				binBounds.addBinBound(new StringBuffer("\"").append(attributeColumnName).append("\"").toString(), 
						new BinBound(binNumber, lowerBound, upperBound));

			}
		}
		/*
		 * DECIDE WHICH ONES GO TO SAMPLED TABLE AND WHICH TO TX
		 */
		Vector numericAttributes= new Vector();
		Vector categoricAttributes= new Vector();
		String complexAttribureInfo = null;
		TXColumn txColumn;
		String columnName;
		String sValue;
		// An attribute with a COMPLEX_ATTRIBUTE value goes to the transactional list; every other
		// attribute goes to the plain list.
		for(int i = 0; i < size; i++)
		{
			String attribureName = (String)attributeNames.elementAt(i);
			complexAttribureInfo = getComplexAttributeInfo(attribureName);
			if(complexAttribureInfo != null)
			{
				numericAttributes.add(attribureName);				
			}
			else
			{
				categoricAttributes.add(attribureName);
			}
		}
		for(int i = 0; i < categoricAttributes.size(); i++)
		{
			String datacolumn = (String)attributeNames.elementAt(i);
			String datacolumnQuote =  new StringBuffer("\"").append(getColumnName(datacolumn)).append("\"").toString();
			BinningType btype = (BinningType)bTypes.get(getColumnName((String)categoricAttributes.elementAt(i)));// to cover attributes with same column name.

			if(binBounds.isEmpty(datacolumnQuote))//open ended attributes
			{
				sqlQuery.append(datacolumnQuote);
			}
			else if(binBounds.size(datacolumnQuote) == 1)//constants
			{
				// A single bin turns the column into a constant: 1 when not null and null
				// otherwise, and the category '1' is mapped to the localized not-null label.
				sqlQuery.append("( CASE ");
				sqlQuery.append("WHEN ");
				sqlQuery.append(datacolumnQuote);
				sqlQuery.append(" is not null then 1 end) ");
				sqlQuery.append(datacolumnQuote);
				String binName = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
				Hashtable binNames = new Hashtable();
				binNames.put(appendSingleQuotes("1"), binName);
				setMapCategorytoRange(getAttributeRow(datacolumn),binNames);
			}
			else 
			{
				if(btype.equal(BinningType.QTILE))
				{	
					prepareQtileDefinition(sqlQuery, binBounds, datacolumnQuote, datacolumn);
				}
				else				//BinningType.EQWIDTH
				{
					prepareEqWidthDefinition(sqlQuery, binBounds, datacolumnQuote, datacolumn);
				}
			}

			// A comma separates entries but is not added after the last one.
			if(i < categoricAttributes.size() -1)
			{
				sqlQuery.append(",");
			}
			sqlQuery.append("\n");
		}
		// Plain attributes win: their SELECT is closed with FROM and returned, and transactional
		// attributes in the same list are not processed.
		if(false == categoricAttributes.isEmpty())
		{
			sqlQuery.append(new StringBuffer(" FROM ").append(tableName).toString());
			binBounds.clear();
			return sqlQuery;
		}
		else
		{
			// Only the transactional attribute whose row is attributeRow is processed; each
			// successful call replaces sqlQuery with a new transactional view.
			for(int i = 0; i < numericAttributes.size(); i++)
			{
				String attribureName = (String)numericAttributes.elementAt(i);
				if(attributeRow != getAttributeRow(attribureName))
				{
					continue;
				}
				complexAttribureInfo = getComplexAttributeInfo(attribureName);
				if(complexAttribureInfo == null)
					continue;
				txColumn = m_sampledInputCDS.getTXColumn(complexAttribureInfo);
				if(txColumn == null)
					continue;
				columnName = txColumn.getValueColumn();				
				sValue = columnName;
				try
				{
					// A failure here is printed, and sqlQuery keeps the partial CREATE VIEW header
					// built above.
					sqlQuery = processNumTXSource(attribureName, sValue, complexAttribureInfo, binBounds, bTypes);
				}
				catch(Exception e)
				{
					System.out.println(e);
				}
			}
		}
		binBounds.clear();

		return sqlQuery;
	}	

	/**
	 * Builds and stores a CREATE VIEW at the output structure's location for one transactional
	 * attribute. It selects the name column under the unique name, the case id, and the binned
	 * value column from the transactional source. Returns null when the row, the input column or
	 * the output column cannot be found.
	 */
	protected StringBuffer processNumTXSource(String attribureName, String columnName, 
			String complexAttribureInfo, Object binBoundsObject, Hashtable bTypes) throws Exception
	{
		int attributeRow= getAttributeRow(attribureName);
		if(attributeRow == -1)
			return null;

		TXColumn txColumn = m_sampledInputCDS.getTXColumn(complexAttribureInfo);
		if(txColumn == null)
			return null;

		// The output structure is created once, named after the input with _RESULT, and reused by
		// later calls.
		if(m_sampledOutputCDS == null)
		{
			m_sampledOutputCDS = ComplexDataStructure.createOutputComplexDataStructure(new StringBuffer().append(m_sampledInputCDS.getName()).append("_RESULT").toString(), m_sampledInputCDS, m_resultViewName);
		}

		TXColumn outputTXColumn = m_sampledOutputCDS.getTXColumn(complexAttribureInfo);
		if(outputTXColumn == null)
			return null;

		BinBoundMap binBounds = (BinBoundMap)binBoundsObject;

		StringBuffer sqlQuery = new StringBuffer();

		String sName = txColumn.getNameColumn();
		String sCaseID = txColumn.getTxColumnCaseId();

		String uName = txColumn.getUniqueName();

		// When the unique name equals the value column, the name column keeps its own name as its
		// alias.
		if( 0 == uName.compareTo(columnName))
			uName = sName;

		// Identifiers already in double quotes are used as they are, and others are quoted; with
		// no name column only the case id precedes the value expression.
		sqlQuery.append(new StringBuffer("CREATE VIEW ").append(outputTXColumn.getDataLocation()).
				append(" AS SELECT ").append(sName == null? "" : 
					new StringBuffer().
					append((DM4JStringUtils.isDoubleQuotedString(sName))?sName:DM4JStringUtils.addDoubleQuotes(sName)).
					append(" AS ").
					append((DM4JStringUtils.isDoubleQuotedString(uName))?uName:DM4JStringUtils.addDoubleQuotes(uName)).
					append(",").toString()).toString()).
					append((DM4JStringUtils.isDoubleQuotedString(sCaseID))?sCaseID:DM4JStringUtils.addDoubleQuotes(sCaseID)).append(",").
						append("\n").toString(); 
	
		// The binning type is looked up by the raw column name before the name is wrapped in
		// quotes.
		BinningType btype = (BinningType)bTypes.get(columnName);
		columnName =  new StringBuffer("\"").append(columnName).append("\"").toString();
		String attribureNameQuote =  new StringBuffer("\"").append(attribureName).append("\"").toString();
		if(binBounds.isEmpty(columnName))//open ended attributes
		{
			sqlQuery.append(columnName);
		}
		else if(binBounds.size(attribureNameQuote) == 1)//constants
		{
			sqlQuery.append("( CASE ");
			sqlQuery.append("WHEN ");
			sqlQuery.append(columnName);
			sqlQuery.append(" is not null then 1 end) ");
			sqlQuery.append(columnName);
			String binName = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
			Hashtable binNames = new Hashtable();
			binNames.put(appendSingleQuotes("1"), binName);
			setMapCategorytoRange(getAttributeRow(columnName),binNames);
		}
		else
		{
			if(btype.equal(BinningType.QTILE))
			{	
				prepareQtileDefinitionLabels(sqlQuery, binBounds, columnName, attribureName);
			}
			else				//BinningType.EQWIDTH
			{
				prepareEqWidthDefinitionLabels(sqlQuery, binBounds, columnName, attribureName);
			}
		}

		sqlQuery.append("\n");

		// The view reads from the transactional data location, not from the sampled case table.
		sqlQuery.append(new StringBuffer(" FROM ").append(txColumn.getDataLocation()).toString());
		// The definition is stored on both the grid row and the output column, so
		// getNumericFrequency can reuse it from the row later.
		setViewDefinition(attributeRow, sqlQuery);
	    outputTXColumn.setSqlQuery(sqlQuery);
		return sqlQuery;
	}
	
	public String getColumnName(String attrName)
	{
		if (m_AttributeNameValueMap.isEmpty())
			return attrName; 

		String colName = (String)m_AttributeNameValueMap.get(attrName);
		if (colName != null)
			return colName;

		return attrName;
	}

	/**
	 * Label-producing variant of createNumericOpenEndedViewDefinition. It follows the same
	 * plain/transactional split and early return, but uses the label forms of the quantile and
	 * equal-width builders, and it never delegates to the multi-metric builder.
	 */
	protected StringBuffer createNumericOpenEndedViewDefinitionLabels(Vector attributeNames, 
			int attributeRow, String tableName, String sSchemaName,  String sViewName)
	{
		StringBuffer sqlQuery =  new StringBuffer(new StringBuffer("CREATE VIEW ").append(sSchemaName).append(".").append(sViewName).append(" AS SELECT ").append("\n").toString());
		int size = attributeNames.size();
		BinBoundMap binBounds = new BinBoundMap(size);
		Hashtable bTypes = new Hashtable();

		String attributeName = getAttributeName(attributeRow);
		String attributeColumnName = getColumnName(attributeName);
		bTypes.put(attributeColumnName, getBinningType(attributeRow));

		Vector vec = getBinBounds(attributeRow);
		if(vec == null || true == vec.isEmpty())
		{
		}
		else
		{
			Object[] bs = vec.toArray(new Bin[vec.size()]);
			for(int i= 0; i < bs.length; i++)			
			{
				int binNumber = ((Bin)bs[i]).getBinNumber();
				double lowerBound = ((Bin)bs[i]).getLowerBound();
				double upperBound = ((Bin)bs[i]).getUpperBound();
				binBounds.addBinBound(new StringBuffer("\"").append(attributeColumnName).append("\"").toString(), 
						new BinBound(binNumber, lowerBound, upperBound));

			}
		}

		/*
		 * DECIDE WHICH ONES GO TO SAMPLED TABLE AND WHICH TO TX
		 */
		Vector numericAttributes= new Vector();
		Vector categoricAttributes= new Vector();
		String complexAttribureInfo = null;
		TXColumn txColumn;
		String columnName;
		String sValue;
		for(int i = 0; i < size; i++)
		{
			String attribureName = (String)attributeNames.elementAt(i);
			complexAttribureInfo = getComplexAttributeInfo(attribureName);
			if(complexAttribureInfo != null)
			{
				numericAttributes.add(attribureName);				
			}
			else
			{
				categoricAttributes.add(attribureName);
			}
		}
		for(int i = 0; i < categoricAttributes.size(); i++)
		{
			String datacolumn = (String)attributeNames.elementAt(i);
			String datacolumnQuote =  new StringBuffer("\"").append(getColumnName(datacolumn)).append("\"").toString();
			BinningType btype = (BinningType)bTypes.get(getColumnName((String)categoricAttributes.elementAt(i)));// to cover attributes with same column name.

			if(binBounds.isEmpty(datacolumnQuote))//open ended attributes
			{
				sqlQuery.append(datacolumnQuote);
			}
			else if(binBounds.size(datacolumnQuote) == 1)//constants
			{
				sqlQuery.append("( CASE ");
				sqlQuery.append("WHEN ");
				sqlQuery.append(datacolumnQuote);
				sqlQuery.append(" is not null then 1 end) ");
				sqlQuery.append(datacolumnQuote);
				String binName = ResourceUtilities.getUILabel("HISTOGRAM_NOT_NULL");
				Hashtable binNames = new Hashtable();
				binNames.put(appendSingleQuotes("1"), binName);
				setMapCategorytoRange(getAttributeRow(datacolumn),binNames);
			}
			else 
			{
				if(btype.equal(BinningType.QTILE))
				{	
					prepareQtileDefinitionLabels(sqlQuery, binBounds, datacolumnQuote, datacolumn);
				}
				else				//BinningType.EQWIDTH
				{
					prepareEqWidthDefinitionLabels(sqlQuery, binBounds, datacolumnQuote, datacolumn);
				}
			}

			if(i < categoricAttributes.size() -1)
			{
				sqlQuery.append(",");
			}
			sqlQuery.append("\n");
		}
		if(false == categoricAttributes.isEmpty())
		{
			sqlQuery.append(new StringBuffer(" FROM ").append(tableName).toString());
			binBounds.clear();
			return sqlQuery;
		}
		else
		{
			for(int i = 0; i < numericAttributes.size(); i++)
			{
				String attribureName = (String)numericAttributes.elementAt(i);
				if(attributeRow != getAttributeRow(attribureName))
				{
					continue;
				}
				complexAttribureInfo = getComplexAttributeInfo(attribureName);
				if(complexAttribureInfo == null)
					continue;
				txColumn = m_sampledInputCDS.getTXColumn(complexAttribureInfo);
				if(txColumn == null)
					continue;
				columnName = txColumn.getValueColumn();				
				sValue = columnName;
				try
				{
					sqlQuery = processNumTXSource(attribureName, sValue, complexAttribureInfo, binBounds, bTypes);
				}
				catch(Exception e)
				{
					System.out.println(e);
				}
			}
		}
		binBounds.clear();

		return sqlQuery;
	}

	/**
	 * Returns the cached case-table row count, querying "schema"."table" of the sampled structure
	 * only while the cache is still -1.
	 */
	public int getTotalTableRowCount(Connection con)
	{
		if(m_casecount != -1)
		{
			return m_casecount;
		}

		StringBuffer sql = new StringBuffer("SELECT COUNT (*) ");

		Statement stmt = null;
		ResultSet rset = null;

		try
		{
			sql.append(MessageFormat.format(" from \"{0}\".\"{1}\"",new String[] {m_sampledInputCDS.getCaseSchema(), 
					m_sampledInputCDS.getCaseTable()}));
			stmt = con.createStatement();
			rset = stmt.executeQuery(sql.toString());
			if(rset.next())
				m_casecount = rset.getInt(1);
		}
		catch (Exception ex) 
		{
			// On failure the cache stays -1, so -1 is returned and the next call queries again.
			ex.printStackTrace();
		}
		finally 
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}

		return m_casecount;
	}
	
	/**
	 * Computes numeric statistics for a list of case-table attributes in batches of
	 * ATTRIBUTE_SCAN_SIZE, one single-row aggregate query per batch. Each result is written to the
	 * row given by nameId. A null sCaseTable means the sampled data location.
	 */
	protected void addNumStats(Connection con, Vector attributes, Hashtable nameId, String sCaseTable)
	{
		int count;
		int distinctCount;
		Statement stmt = null;
		ResultSet rset = null;
		double fIndicator;
		String dataType = "";
		String attrType = "";
		double average;
		double variance;
		double max;
		double min;
		double d;
		if(attributes == null || true == attributes.isEmpty() )	
			return;
		// Integer division plus one gives enough batches to cover every attribute; each batch
		// covers indices from start to end.
		int divisor = attributes.size()  /  ATTRIBUTE_SCAN_SIZE + 1;		
		String sQueryTemplate =  "count({0}) as N{1}, count(distinct{0}) as COUNT{1}, avg({0}) as Average{1}, MAX({0}) Max{1}, MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}, sum(({0}) - (floor({0}))) as FLOAT_IND{1}";		

		for(int i = 0; i < divisor; i++)
		{
			int end = Math.min(attributes.size(), ATTRIBUTE_SCAN_SIZE * (i + 1));
			int start = i * ATTRIBUTE_SCAN_SIZE;

			StringBuffer sQuery = new StringBuffer("SELECT ");
			for(int j = start; j < end; j++)
			{
				String attributeName = new StringBuffer("\"").append((String)attributes.elementAt(j)).append("\"").toString();
				// Aliases carry the attribute's overall index j, e.g. N7 and COUNT7, so results
				// are read back with the same suffix.
				sQuery.append(MessageFormat.format(sQueryTemplate, new String[] {attributeName, String.valueOf(j)}));
				if(j < end - 1)
				{
					sQuery.append(",\n");
				}
			}
			sQuery.append(MessageFormat.format(" from ({0}) ", new String[] {(sCaseTable == null)?getSampledDataLocation():sCaseTable}));
			try
			{
				stmt = con.createStatement();
				rset = stmt.executeQuery(sQuery.toString());
				if (rset.next())
				{
					for(int j = start; j < end; j++)
					{
						String attributeIndex = String.valueOf(j);
						String attributeName = (String)attributes.elementAt(j);

						Integer col = (Integer)nameId.get(attributeName);
						if(col == null)
							continue;
						int row = col.intValue();

						count = rset.getInt("N"+attributeIndex);
						setData(COLUMN_NAMES.TOTAL, row, new Integer(count));
						distinctCount = rset.getInt("COUNT"+attributeIndex);
						m_extraGrid.setDistinctCount(row, new Integer(distinctCount));
						// The missing-value column is the case count minus the non-null count,
						// e.g. 1000 cases with 940 non-null values gives 60.
						m_extraGrid.setNullCount(row, new Integer(count - distinctCount));
						setData(COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(m_casecount - count));

						average = rset.getDouble("Average"+attributeIndex);
						setData(COLUMN_NAMES.AVG, row, new Double(average));

						max = rset.getDouble("Max"+attributeIndex);
						setData(COLUMN_NAMES.MAX, row, new Double(max));

						min = rset.getDouble("Min"+attributeIndex);
						setData(COLUMN_NAMES.MIN, row, new Double(min));							

						variance = rset.getDouble("Variance"+attributeIndex);
						setData(COLUMN_NAMES.VAR, row, new Double(variance));

						d = Math.sqrt(variance);
						setData(COLUMN_NAMES.STDDEV, row, new Double(d));
						// The mining and data types are set only when heuristics are on.
						// Integer-only data with at most the preference cutoff of distinct values
						// becomes categorical, e.g. a cutoff of 10 with 4 distinct values.
						if(m_bApplyEuristics)
						{
							fIndicator = rset.getDouble("FLOAT_IND"+attributeIndex);
							if(fIndicator != 0.0)
							{
								dataType = "FLOAT";
								attrType = "numerical";
							}
							else
							{	
								dataType = "NUMBER";
								if(distinctCount <= m_preferences.getCutoffForNumberForCategorical())
								{
									attrType = "categorical";
								}
								else
								{
									attrType = "numerical";
								}
							}
							setData(COLUMN_NAMES.MTYPE, row, attrType);
							setData(COLUMN_NAMES.DTYPE, row, dataType);
						}						
					}
				}
			}						
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			finally
			{
				if (rset != null)
					try
				{
						rset.close();
				}
				catch (Exception e)
				{
				}
				if (stmt != null)
					try
				{
						stmt.close();
				}
				catch (Exception e)
				{
				}
			}	

		}
	}

	/**
	 * Categorical counterpart of addNumStats: batched non-null and distinct counts per attribute,
	 * without type inference.
	 */
	protected void addCatStats(Connection con, Vector attributes, Hashtable nameId, String sCaseTable)
	{
		int count;
		int distinctCount;

		Statement stmt = null;
		ResultSet rset = null;

		if(attributes == null || true == attributes.isEmpty())
			return;
		int divisor = attributes.size()  /  ATTRIBUTE_SCAN_SIZE + 1;
		String sQueryTemplate = "count ({0}) as N{1}, count (distinct{0}) as D{1} ";//N - count, D- Distinct count    	

		for(int i = 0; i < divisor; i++)
		{
			int end = Math.min(attributes.size(), ATTRIBUTE_SCAN_SIZE * (i + 1));
			int start = i * ATTRIBUTE_SCAN_SIZE;

			StringBuffer sQuery = new StringBuffer("SELECT ");
			for(int j = start; j < end; j++)
			{
				String attributeName = new StringBuffer("\"").append((String)attributes.elementAt(j)).append("\"").toString();
				sQuery.append(MessageFormat.format(sQueryTemplate, new String[] {attributeName, String.valueOf(j)}));
				if(j < end - 1)
				{
					sQuery.append(",");
				}
			}
			sQuery.append(MessageFormat.format(" from ({0})", new String[] {(sCaseTable == null)?getSampledDataLocation():sCaseTable}));
			try
			{
				stmt = con.createStatement();
				rset = stmt.executeQuery(sQuery.toString());
				if (rset.next())
				{
					for(int j = start; j < end; j++)
					{
						String attributeNumber = String.valueOf(j);
						String attributeName = (String)attributes.elementAt(j);

						Integer col = (Integer)nameId.get(attributeName);
						if(col == null)
							continue;
						int row = col.intValue();

						count = rset.getInt("N"+attributeNumber);
						setData(COLUMN_NAMES.TOTAL, row, new Integer(count));
						distinctCount = rset.getInt("D"+attributeNumber);
						m_extraGrid.setDistinctCount(row, new Integer(distinctCount));
						m_extraGrid.setNullCount(row, new Integer(count - distinctCount));
						setData(COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(m_casecount - count));
					}
				}
			}						
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			finally
			{
				if (rset != null)
					try
				{
						rset.close();
				}
				catch (Exception e)
				{
				}
				if (stmt != null)
					try
				{
						stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}		
	}
	
	/**
	 * Adds case-table rows from m_twoDdataSource in its column order. Hidden columns and the case
	 * id column are skipped, and types and row maps are filled as in the catalog-based version.
	 */
	protected void createDataFrom2DSource() throws Exception
	{
		if(m_isTransactional)
			return;
		
		Hashtable mTypes = getMiningTypes();

		int i = getRowCount();

		Object[] datas2D = m_twoDdataSource.getColumns().values().toArray();
		for(int j = 0; j < datas2D.length; j++)
		{
			String sColumn = ((Column)datas2D[j]).getName();
			boolean bVisible = ((Column)datas2D[j]).getIsVisible();
			// The case id column is compared by name, so a column with that name is excluded even
			// if visible.
			if(true == bVisible && 0 != sColumn.compareTo(ActivityUtils.getCaseIdName()))
			{	
				String sDataType = ((Column)datas2D[j]).getDataType();
				
				m_tableColumns.add(sColumn);

				if(0 == sDataType.compareTo("NUMBER") || 0 == sDataType.compareTo("CHAR") 
						|| 0 == sDataType.compareTo("VARCHAR2") || 0 == sDataType.compareTo("FLOAT")
						|| 0 == sDataType.compareTo("NVARCHAR2") || 0 == sDataType.compareTo("NCHAR"))
				{
					addRows(i, 1);
					setAttributeName(i, sColumn);				
					DataInfo di = (DataInfo)mTypes.get(sColumn);
					setData(COLUMN_NAMES.MTYPE, i, (di == null)?null:di.m_AttrType);
					setData(COLUMN_NAMES.DTYPE, i, (di == null)?null:di.m_DataType );
					setData(COLUMN_NAMES.BINNUMBER, i, new Integer(DEFAULT_BIN_NUMBER));
					if(0 == sDataType.compareTo("NUMBER") || 0 == sDataType.compareTo("FLOAT"))
					{
						m_numericAttributeNames.add(sColumn);
						m_numericNameIDMap.put(sColumn, new Integer(i));
						i++;
					}
					else if (0 == sDataType.compareTo("CHAR") || 0 == sDataType.compareTo("VARCHAR2") 
							|| 0 == sDataType.compareTo("NCHAR") || 0 == sDataType.compareTo("NVARCHAR2"))
					{

						m_categoricAttributeNames.add(sColumn);
						m_categoricNameIDMap.put(sColumn, new Integer(i));
						i++;
					}
				}
			}
		}		
	}	
	
	/**
	 * Computes statistics for every case-table row in one SELECT over the sampled data. Numeric
	 * columns get the full aggregate set and categorical columns only counts. Each alias suffix is
	 * the column's position in the combined attribute list.
	 */
	protected void addAllStats(Connection con)
	{
		Statement stmt = null;
		ResultSet rset = null;
		int count;
		int distinctCount;
		double fIndicator;
		String dataType = "";
		String attrType = "";
		double average;
		double variance;
		double max;
		double min;
		int index;
		double d;
	    String attributeName;
	    String attributeIndex;
	    Integer col;
	    Vector attributes;
	    int row;
	    boolean bNumber;
		// With no numeric and no categorical attributes there is nothing to select, so no query is
		// run.
		if((m_numericAttributeNames == null || true == m_numericAttributeNames.isEmpty()) &&
				(m_categoricAttributeNames == null || true == m_categoricAttributeNames.isEmpty()))
			return;
				
		String sNumTemplate =  "count({0}) as N{1}, count(distinct {0}) as COUNT{1}, avg({0}) as Average{1}, MAX({0}) Max{1}, MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}, sum(({0}) - (floor({0}))) as FLOAT_IND{1}";  		
		String sCatTemplate = "count({0}) as N{1}, count(distinct {0}) as COUNT{1}";	

		attributes= new Vector();				
		// One counter runs across both loops, so suffixes stay unique. E.g. numeric A and B and
		// categorical C give N0, N1 and N2, matching attribute positions 0, 1 and 2.
		index = 0;
	
		StringBuffer sQuery = new StringBuffer("SELECT ");

		for(int j = 0; j < m_numericAttributeNames.size(); j++)
		{
			attributeName = new StringBuffer("\"").append((String)m_numericAttributeNames.elementAt(j)).append("\"").toString();
			
			attributes.add((String)m_numericAttributeNames.elementAt(j));
			
			sQuery.append(MessageFormat.format(sNumTemplate, new String[] {attributeName, String.valueOf(index++)}));
			if(j < m_numericAttributeNames.size() - 1)
			{
				sQuery.append(",\n");
			}
		}
		// The numeric and categorical parts are joined with a comma only when both are non-empty.
		if(false == m_numericAttributeNames.isEmpty() && false == m_categoricAttributeNames.isEmpty())
		{
			sQuery.append(",\n");
		}
		
		for(int j = 0; j < m_categoricAttributeNames.size(); j++)
		{
			attributeName = new StringBuffer("\"").append((String)m_categoricAttributeNames.elementAt(j)).append("\"").toString();
			attributes.add((String)m_categoricAttributeNames.elementAt(j));
			sQuery.append(MessageFormat.format(sCatTemplate, new String[] {attributeName, String.valueOf(index++)}));
			if(j < m_categoricAttributeNames.size() - 1)
			{
				sQuery.append(",\n");
			}							
		}	

		sQuery.append(MessageFormat.format(" from ({0}) ", new String[] {getSampledDataLocation()}));
		try
		{
			stmt = con.createStatement();
			rset = stmt.executeQuery(sQuery.toString());			
			if (rset.next())
			{
				for(int k = 0; k < attributes.size(); k++)
				{
					attributeIndex = String.valueOf(k);
					attributeName = (String)attributes.elementAt(k);

					bNumber = false;
					// The numeric map is checked first; a name found there also gets the numeric
					// aggregates read below.
					col = (Integer)m_numericNameIDMap.get(attributeName);
					if(col == null)
					{
						col = (Integer)m_categoricNameIDMap.get(attributeName);
						if(col == null)
						{	
							continue;
						}
					}
					else
					{
						bNumber = true;	
					}
					
					row = col.intValue();
					count = rset.getInt("N"+attributeIndex);
					setData(COLUMN_NAMES.TOTAL, row, new Integer(count));
					distinctCount = rset.getInt("COUNT"+attributeIndex);
					m_extraGrid.setDistinctCount(row, new Integer(distinctCount));
					m_extraGrid.setNullCount(row, new Integer(count - distinctCount));
					// Needs m_casecount, which addStatistics sets before calling this method.
					setData(COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(m_casecount - count));
					
					if(bNumber)
					{
						average = rset.getDouble("Average"+attributeIndex);
						setData(COLUMN_NAMES.AVG, row, new Double(average));
	
						max = rset.getDouble("Max"+attributeIndex);
						setData(COLUMN_NAMES.MAX, row, new Double(max));
	
						min = rset.getDouble("Min"+attributeIndex);
						setData(COLUMN_NAMES.MIN, row, new Double(min));							
	
						variance = rset.getDouble("Variance"+attributeIndex);
						setData(COLUMN_NAMES.VAR, row, new Double(variance));
	
						d = Math.sqrt(variance);
						setData(COLUMN_NAMES.STDDEV, row, new Double(d));
						// Same inference as addNumStats: any fractional part gives FLOAT,
						// otherwise NUMBER, which is categorical when its distinct count is within
						// the preference cutoff.
						if(m_bApplyEuristics)
						{
							fIndicator = rset.getDouble("FLOAT_IND"+attributeIndex);
							if(fIndicator != 0.0)
							{
								dataType = "FLOAT";
								attrType = "numerical";
							}
							else
							{	
								dataType = "NUMBER";
								if(distinctCount <= m_preferences.getCutoffForNumberForCategorical())
								{
									attrType = "categorical";
								}
								else
								{
									attrType = "numerical";
								}
							}
							setData(COLUMN_NAMES.MTYPE, row, attrType);
							setData(COLUMN_NAMES.DTYPE, row, dataType);
						}
					}
				}
			}
		}					
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			if (rset != null)
				try
			{
					rset.close();
			}
			catch (Exception e)
			{
			}
			if (stmt != null)
				try
			{
					stmt.close();
			}
			catch (Exception e)
			{
			}
		}
	}

}
