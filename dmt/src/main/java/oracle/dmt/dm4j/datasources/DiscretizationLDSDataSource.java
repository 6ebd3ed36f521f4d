/*
 * Backs the discretization step of a data-mining wizard. It extends the LDSDataSource attribute
 * table with an ExtraDataSource that keeps per-attribute bins, statistics, view definitions and
 * display names, and fills that state by running Oracle SQL against the sampled view of the
 * selected table. createData must run first, because it builds m_extraModel and nearly every other
 * method reads or writes through it. Entry points such as getTopNStats and
 * getHistogramQuantileBinning borrow a connection from DM4JConnectionManager and branch on isTx():
 * a 2D variant reads one column per attribute, and a transactional variant filters an
 * attribute/value table by attribute name. Results are stored through the delegating setters, and
 * the histogram methods then turn stored bin bounds into CASE-based view SQL and count rows per
 * bin. Most SQL failures are swallowed and printed only in debug mode, which leaves earlier state
 * in place.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.DM4JTransformation;

/**
 * Implementing Cancelable lets a caller stop work in progress: cancel interrupts the statement
 * held in m_statement, if any, and sets the flag read by isCancelled.
 */
public class DiscretizationLDSDataSource
extends LDSDataSource
implements Cancelable
{

	/**
	 * Same as the seven-argument constructor with isSamplingCreated passed as false.
	 */
	public DiscretizationLDSDataSource(Connection conn, DataState dataState, String schemaName, String tableName, boolean isTransactional, boolean isMultiMetricView) {
		
		super(conn, dataState, schemaName, tableName, isTransactional, isMultiMetricView,false);
	}
	/**
	 * The sampling flag is passed straight to LDSDataSource; nothing else is built here, and the
	 * extension model appears only once createData runs.
	 */
	public DiscretizationLDSDataSource(Connection conn, DataState dataState, String schemaName, String tableName, boolean isTransactional, boolean isMultiMetricView, boolean isSamplingCreated) {	
		super(conn, dataState, schemaName, tableName, isTransactional, isMultiMetricView,isSamplingCreated);
	}


	/**
	 * Progress indicator for createData, which calls setDoneStatus on it on both the success and
	 * the failure path without a null check, so setProgressBar must be called before createData.
	 */
	protected ProgressBar m_progressBar = null;

	public void setProgressBar(ProgressBar progressBar) {
		m_progressBar = progressBar;
	}

	protected ProgressBar getProgressBar() {
		return m_progressBar;
	}

	/**
	 * Set by cancel and never reset within this class, so once a run is cancelled isCancelled
	 * stays true for this instance.
	 */
	private boolean m_canceled = false;
	/**
	 * Statement that cancel interrupts; while it is null, cancel only sets the flag.
	 */
	protected Statement m_statement;
	public boolean isCancelled() {
		return m_canceled;
	}
	/**
	 * Refills the extension model's table from this data source; m_extraModel is built in
	 * createData, so calling this earlier fails on a null reference.
	 */
	public void populate(){
		
		m_extraModel.populateTable(this);
	}
	public void cancel() {        
		// The running statement is cancelled before the flag is set; any error from the driver,
		// for instance when nothing is executing, is ignored so the flag is still set.
		if (m_statement != null) {
			try{
				m_statement.cancel();
			} catch (Exception e) {                
			}
		}

		m_canceled = true;
	}

	/**
	 * Holds an error recorded by setException for later retrieval through getException; this class
	 * only stores it and never throws it.
	 */
	private Exception m_exception = null;
	/**
	 * Per-attribute store for bins, statistics, view definitions and display names; createData
	 * builds it in one of three shapes depending on the data format, and almost all the delegating
	 * getters and setters below go through it.
	 */
	protected ExtraDataSource m_extraModel;
	protected void setException(Exception ex) {
		m_exception = ex;
	}
	public Exception getException() {
		return m_exception;
	}

	/**
	 * Create data for discretization (detailed analysis)
	 */
	protected void createData() throws Exception
	{
		Connection conn = null;
		try
		{
			// A separate connection is taken here for the extension model and the case counting
			// below; the base-class step is not given this connection.
			conn = DM4JConnectionManager.getDbConnection();
			// The base-class step runs before the extension model is built; the branches below
			// then read the format flags, the sampling view definitions and the attribute, value
			// and sequence-id column names.
			super.createData();
			//build the extra model that holds the distinct values and statistics
			if(! m_FormatIsTransactional){
				//2D data set
				m_extraModel = new ExtraDataSource(getSamplingViewDefinition());
			} else{
				// Transactional data splits by metric count: with several metrics the model reads
				// the transactional sampling view through the connection using the attribute,
				// value and sequence-id columns, while a single metric reuses the 2D sampling view
				// together with the attribute-name-to-value-column map.
				if(! isSingleMetric())
					m_extraModel = new ExtraDataSource(conn, m_schema, getSamplingTXNViewDefinition(),m_attribute_column_name, m_value_column_name,m_seqid_column_name);
				else
					m_extraModel = new ExtraDataSource(getSamplingViewDefinition(),m_AttributeNameValueMap, true);
			}
			//need populate the m_extraModel
			m_extraModel.populateTable(this);
			// Case counts are taken from the named table, not from the sampling view: 2D counts
			// over m_table, while transactional data counts over the attribute column, or over the
			// value column when there is a single metric.
			if(! m_FormatIsTransactional)
				countCasesFrom2DDBTable(conn, m_table, m_schema);
			else
				if(! isSingleMetric())
					countCasesFromTransactionalDBTable(conn, m_dataState.getSelectedTableName(), m_schema, m_attribute_column_name);	
				else
					countCasesFromTransactionalDBTable(conn, m_dataState.getSelectedTableName(), m_schema, m_value_column_name);
		} catch (Throwable e) {
			//stop spinning
			m_progressBar.setDoneStatus();
			//close the connection
			{
				try {           
					if ( null != conn ) conn.close();
				} catch (Exception ex) {
				} 
			}
			// Any failure, including one thrown while building or populating the extension model,
			// reaches the caller only after the progress bar is stopped and the connection is
			// closed; a partly built m_extraModel stays assigned.
			throw e;
		}
		// On success the same shutdown happens: the progress bar is marked done, then the
		// connection is closed, with close errors ignored.
		m_progressBar.setDoneStatus();
		//close the connection
		{
			try {           
				if ( null != conn &&  null != conn) conn.close();
			} catch (Exception ex) {
			} 
		}
	}



	public String getDataType(String attributeName) {
		// Both name-based lookups return null when getAttributeIndex reports -1 for an unknown
		// name, instead of reading a table cell.
		int i = getAttributeIndex(attributeName);
		if(i != -1)
			return (String)getData(DATA_TYPE, i);
		else
			return null;
	}

	public String getMiningType(String attributeName) {
		int i = getAttributeIndex(attributeName);
		if(i != -1)
			return (String)getData(MINING_TYPE, i);
		else
			return null;
	}
	public String getMiningType(int i) {
		return (String)getData(MINING_TYPE, i);	
	}

	/**
	 * An attribute counts as numeric when its mining-type cell equals "numerical" exactly; a null
	 * mining type throws here, so getFrequency requires the row to have one.
	 */
	public boolean isNumeric(int i) {
		return 0 == getMiningType(i).compareTo("numerical");
	}

	//attributes whose uniqueness flag is not set
	public Vector getNonUniqueAttributes() {
		Vector removalList = new Vector();

		for (int i = 0; i < this.getRowCount(); i++) {
			Boolean uniquenessF = (Boolean)getData(UNIQUE, i);
			// A missing flag counts the same as false, so rows with no uniqueness value end up in
			// the returned list.
			if (! (null != uniquenessF && true == uniquenessF.booleanValue()) ) {
				removalList.add((String)getData(NAME, i));
			}
		}

		return removalList;
	}
	public Vector getAllAttributes(){
		Vector v = new Vector();
		for(int i = 0; i < this.getRowCount(); i++)
			v.add((String)getData(NAME, i));
		return v;
	}

	public String getAttributeName(int idx) {
		return (String)getData(NAME,idx);
	}
	public Integer getDistinctCount(int idx) {
		return (Integer)getData(COUNT,idx);
	}
	/**
	 * This class addresses an attribute by one row index for both the table cells and
	 * m_extraModel, so an index that works with getAttributeName can be passed to any of these
	 * delegates.
	 */
	public Integer getNumberOfBins(int idx) {
		return m_extraModel.getNumberOfBins(idx);
	}

	//delegated to the extra model
	public void markAttributeBinned(int idx, BinningType binType, int binCount) {
		m_extraModel.markAttributeBinned(idx, binType, binCount);
	}
	//delegated to the extra model
	public void setNumberOfBins(int idx, int binCount) {
		m_extraModel.setNumberOfBins(idx, binCount);
	}

	public boolean isAttributeBinned(int idx) {
		return m_extraModel.isAttributeBinned(idx);
	}
	//delegated to the extra model
	public void setBinBounds(int idx, Vector binBounds ) {
		m_extraModel.setBinBounds(idx, binBounds);
	}

	//sql query definition
	public StringBuffer getViewDefinition(int i) {
		return m_extraModel.getViewDefinition(i);
	}
	public void setViewDefinition(int i,StringBuffer view) {
		m_extraModel.setViewDefinition(i, view);
	}

	public void setNullCount(int i,int count) {
		m_extraModel.setNullCount(i, count);		
	}
	public int getNullCount(int i) {
		return m_extraModel.getNullCount(i);
	}
	public Integer getTotalCount(int i) {
		return m_extraModel.getTotalCount(i);
	}
	public void setTotalCount(int i, int count) {
		m_extraModel.setTotalCount(i, count);
	}

	public void setBinType(int i, String binType, int binNumber) {
		m_extraModel.setBinType(i, binType, binNumber);
	}
	public String getBinType(int i) {
		return m_extraModel.getBinType(i);
	}

	public int getAttributeRow(String attributeName) {
		return m_extraModel.getAttributeRow(attributeName);
	}

	public Vector getBinBounds( int idx) {
		return m_extraModel.getBinBounds(idx);
	}

	public Double getSkew(int idx) {
		return m_extraModel.getSkew(idx);
	}
	public void setSkew(int idx, Double value) {
		m_extraModel.setSkew(idx, value);
	}
	public Double getKurtosis(int idx) {
		return m_extraModel.getKurtosis(idx);
	}
	public void setKurtosis(int idx, Double value) {
		m_extraModel.setKurtosis(idx, value);
	}
	/**
	 * Returns the extension model's statistics array for the row; getEqualWidth2ndorderStats
	 * expects such an array indexed by the ExtraDataSource STAT_ constants and reads STAT_AVERAGE
	 * from it.
	 */
	public double[] getStats(int idx) {
		return m_extraModel.getStats(idx);
	}

	/**
	 * Every 2D-versus-transactional branch in the statistics and histogram code asks the extension
	 * model, so these branches need createData to have built it.
	 */
	public boolean isTx() {
		return m_extraModel.isTX();
	}
	
	public void setStdev(int idx, double stdev) {
		m_extraModel.setStdev(idx, stdev);
	}
	public Double getSigma(int idx) {
		return m_extraModel.getSigma(idx);
	}
	public void setVariance(int idx, double var) {
		m_extraModel.setVariance(idx, var);
	}
	public Double getVariance(int idx) {
		return m_extraModel.getVariance(idx);
	}
	public Double getAverage(int idx) {
		return m_extraModel.getAverage(idx);
	}
	public Double getMin(int idx) {
		return m_extraModel.getMin(idx);
	}
	public Double getMax(int idx) {
		return m_extraModel.getMax(idx);
	}

	public void setStatsMode(int idx, String statsMode) {
		m_extraModel.setStatsMode(idx, statsMode);	
	}
	public String getStatsMode(int idx) {
		return m_extraModel.getStatsMode(idx);		
	}

	//clears the bin information of an attribute
	public void markAttributeUnBinned(int attributeIdx) {
		m_extraModel.markAttributeUnBinned(attributeIdx);

	}
	//the following methods are delegated to extra model
	public Hashtable getDisplayNames(int idx) {
		return m_extraModel.getDisplayNames(idx);
	}
	public void setDisplayNames(int idx, Hashtable list) {
		m_extraModel.setDisplayNames(idx, list);
	}

	/*clean up at the end of a finished run
	 * */
	public void finishCleanUp(){
		// Clears the attribute lists, table rows, row-model items and the name map, then lets the
		// extension model clean up its own state; unlike abortCleanUp it assumes m_rowModel is
		// non-null.
		m_allAttributes.clear();
		m_skippedAttributes.clear();
		//define finish clean up
		removeRows(0, getRowCount());
		m_rowModel.removeItems(0, m_rowModel.getItemCount());
		m_NameRow.clear();
		if(m_extraModel != null)
		{
			m_extraModel.finishCleanUp();
		}	
	}

	/*clean up at the end of an aborted run
	 * */
	public void abortCleanUp(){
		
		m_allAttributes.clear();
		m_skippedAttributes.clear();
		//define finish clean up
		removeRows(0, getRowCount());
		// The aborted path may run before the row model exists or after it is empty, so removal is
		// skipped in both cases.
		if (m_rowModel != null && 0 != m_rowModel.getItemCount())
			m_rowModel.removeItems(0, m_rowModel.getItemCount());
		m_NameRow.clear();
		if(m_extraModel != null)
		{
			m_extraModel.abortCleanUp();
		}	

	}


	//to get the top N stats
	public void getTopNStats(int i, int n)
	{
		Connection conn = null;
		try
		{
			// Each call uses its own connection, which the finally block closes; a failure to get
			// the connection is swallowed and nothing is computed.
			conn = DM4JConnectionManager.getDbConnection();
			//real work
			getTopNStats(conn, i, n);
		}
		catch(Exception e)
		{
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		finally
		{
			try
			{           
				if ( null != conn ) conn.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	private void getTopNStats(Connection conn, int attributeRow, int top_n)
	{
		String attributeName = getAttributeName(attributeRow);
		// Transactional data gets the top values and then the mode, both filtered by attribute
		// name; 2D data does the same against the attribute's column, which getColumnName maps for
		// single-metric data.
		if (isTx()) {
			getTopNStatsTX(conn, attributeRow, top_n);
			getStatsModeTX(conn, attributeName, attributeRow);
		} else {
			getTopNStats2D(conn, attributeRow, top_n);
			getStatsMode2D(conn, getColumnName(attributeName), attributeRow);
		}		
	}

	/**
	 * Builds one categorical bin per frequent value of a 2D column and replaces the attribute's
	 * bin list with them.
	 */
	protected void getTopNStats2D(Connection conn, int i, int n) {

		String pTopN = String.valueOf(n);

		//get column name
		String contingencyTable = getColumnName(getAttributeName(i));

		//get the top N stats
		Statement stmt = null;
		ResultSet rset = null;
		Vector binBounds = new Vector();
		try{
			String query;        
			String[] argsQry =
			{
					"\""+ contingencyTable +"\"",
					getSamplingViewDefinition(),
					pTopN
			};
			// ROWNUM is applied outside the ordered subquery, so it keeps the first n rows after
			// sorting: the most frequent non-null values, with ties broken by the larger value
			// first. For example, with n = 2 and counts A:5, B:5, C:3 the result is B then A.
			query = MessageFormat.format("SELECT * FROM "
					                   + "(SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC)"
					                   + " WHERE rownum <= {2}", argsQry);        
			stmt = conn.createStatement();             
			rset = stmt.executeQuery(query);            

			while ( rset.next() ){
				Vector values = new Vector();
				String aValue = rset.getString(1);
				values.add(aValue);
				// The value is passed both as the first constructor argument and as the single
				// element of the value list, so the top-N list becomes n one-value bins in
				// frequency order.
				binBounds.add(new CategoricBin(aValue, values));
			}
			//set the bin list
			setBinBounds(i, binBounds);
		}
		catch (Exception e)
		{
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				rset.close();
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}          
	}

	/**
	 * Transactional counterpart of getTopNStats2D: values come from the value column of rows whose
	 * attribute column equals this attribute's name.
	 */
	private void getTopNStatsTX(Connection conn, int i, int n) {

		String pTopN = String.valueOf(n);

		//get column name
		String attributeName = getAttributeName(i);

		//get the top N stats
		Statement stmt = null;
		ResultSet rset = null;
		Vector binBounds = new Vector();
		try{
			String query;        
			String[] argsQry =
			{
					"\""+ m_value_column_name +"\"",
					getSamplingTXNViewDefinition(),
					pTopN,
					"\""+m_attribute_column_name + "\"",
					toSQLLiteral(attributeName)
			};
			// Placeholders: {0} value column, {1} sampled transactional view, {2} n, {3} attribute
			// column, and {4} the name quoted by toSQLLiteral, so names containing apostrophes
			// still form a valid literal.
			query = MessageFormat.format("SELECT * FROM "
					+ "(SELECT {0} FROM {1}  WHERE {3}={4} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC)"
                    + " WHERE rownum <= {2}", argsQry);        
			stmt = conn.createStatement();             
			rset = stmt.executeQuery(query);            

			while ( rset.next() ){
				Vector values = new Vector();
				String aValue = rset.getString(1);
				values.add(aValue);
				// Unlike the 2D variant, this passes the one-element value list twice to the
				// CategoricBin constructor.
				binBounds.add(new CategoricBin(aValue, values, values));
			}
			//set the bin list
			setBinBounds(i, binBounds);
		}
		catch (Exception e)
		{
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				rset.close();
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}   		
	}

	/**
	 * Computes quantile bins for a single attribute: the name-to-row table has exactly one entry,
	 * which getQtileStats uses to map query results back to row i.
	 */
	public void getHistogramQuantileBinning(int i, Integer numBins)  {       
		Hashtable oInterestedAttributes = new Hashtable();
		oInterestedAttributes.put(getAttributeName(i), new Integer(i));
		Connection conn = null;
		try 
		{ 
			conn = DM4JConnectionManager.getDbConnection();
			int[] idxs = null;
			if ( !oInterestedAttributes.isEmpty() ) {
				idxs = new int[oInterestedAttributes.size()];
			}
			Vector vNonNumericAttributes = new Vector();

			int cntActual = 0;
			for ( Enumeration e = oInterestedAttributes.keys(); e.hasMoreElements(); ) 
			{
				String columnName = (String)e.nextElement();
				Integer value = (Integer)oInterestedAttributes.get(columnName);
				if(value == null)
					//the column in the oInterestedAttributes does not get a bin boundary
					continue;
				int columnRow = value.intValue();
				idxs[cntActual] = columnRow;
				cntActual++;
				vNonNumericAttributes.add(columnName);                       
			}  
			//copy of the used part of the row indexes; the copy is not kept
			System.arraycopy(idxs, 0, new int[cntActual], 0, cntActual);
			// A null numBins fails on unboxing here, and that exception, like any SQL error, is
			// only printed in debug mode, leaving the bins as they were.
			getQtileStats(conn, vNonNumericAttributes, oInterestedAttributes, numBins.intValue());
		} catch (Exception e) {
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
		} finally { 
			try {
				if (null != conn) conn.close();
			} catch (Exception  e) { 
			}
		}  
	} 

	protected void getQtileStats(Connection conn, Vector vNonNumericAttributes, Hashtable oInterestedAttributes, int numBins ){
		// A null or empty list means no attribute needs quantile bins, so no query is issued.
		if(vNonNumericAttributes == null || vNonNumericAttributes.isEmpty())
			return;
		if(isTx())
			quantileBinningTX(conn,vNonNumericAttributes, oInterestedAttributes, numBins);
		else
			//this method apply to both single metric and multi metric
			quantileBinning2D(conn,vNonNumericAttributes, oInterestedAttributes, numBins);            
	}

	/**
	 * Quantile binning for transactional data. Equal-width statistics are stored first; then one
	 * NTILE query splits every attribute of the sampled transactional view into numBins tiles of
	 * its non-null values. Tile minima and maxima become bin bounds only for the names found in
	 * oInterestedAttributes.
	 */
	private void quantileBinningTX(Connection conn, Vector vNonNumericAttributes, Hashtable oInterestedAttributes, int numBins){

		//calculate the equalwidth max, min, average, variance, count 
		getEqualWidthStatsTX(conn, vNonNumericAttributes, oInterestedAttributes, numBins);

		// The query partitions by attribute and orders by value, so each attribute's tiles are
		// numbered independently; grouping by tile returns each tile's lowest and highest value,
		// ordered by attribute and then tile. With numBins 4 and values 1,1,3,5,9,9,9,9 the rows
		// are (1,1), (3,5), (9,9), (9,9).
		String pSQL = "SELECT " + m_attribute_column_name +
				", MIN(VAL_VALUE) LOW_BOUND, MAX(VAL_VALUE) UP_BOUND FROM (" +
				" SELECT " + m_attribute_column_name + ", " +  m_value_column_name + " VAL_VALUE, " +
				"NTILE(TO_CHAR(ABS(" + String.valueOf(numBins) + "))) " +
				"OVER(PARTITION BY " + m_attribute_column_name + " ORDER BY " + m_value_column_name + " ASC) qtile " +
				"FROM (" + getSamplingTXNViewDefinition() + ") WHERE " + m_value_column_name + " IS NOT NULL ) " +
				"GROUP BY qtile, " + m_attribute_column_name + " ORDER BY " + m_attribute_column_name + ", qtile ASC"
				;			

		Vector allValueRow = new Vector();

		PreparedStatement pQSQL = null;
		ResultSet qSQLRslt = null;
		try {
			Hashtable BinVectorList = new Hashtable();
			String name = null;
			Vector vecMin = null;
			Vector vecUp = null;
			int actualCount = 0;
			pQSQL = conn.prepareStatement(pSQL);
			qSQLRslt = pQSQL.executeQuery();
			while (qSQLRslt.next()) {
				String atributeName = qSQLRslt.getString(1);
				// Rows arrive sorted by attribute, so a new pair of vectors is started at each
				// attribute's first row, and vecMin and vecUp keep pointing at that pair for the
				// attribute's remaining rows.
				if (null == BinVectorList.get(atributeName)) {
					vecMin = new Vector();
					vecUp = new Vector();
					BinVectorList.put(atributeName, new DiscretizeDataSource.BinVectors(vecMin, vecUp));     
				} 
				double dMinValue = qSQLRslt.getDouble(2);
				double dUpValue = qSQLRslt.getDouble(3);
				allValueRow.add(atributeName);
				vecMin.add(new Double(dMinValue));
				vecUp.add(new Double(dUpValue)); 
			}   

				for ( Enumeration e = BinVectorList.keys(); e.hasMoreElements(); ) {
					name = (String)e.nextElement();
					Integer row = (Integer)oInterestedAttributes.get(name);
					if(row == null)
						//the column in the oInterestedAttributes does not get a bin boundary
						continue;
					int columnRow = row.intValue();
					DiscretizeDataSource.BinVectors binVectors = (DiscretizeDataSource.BinVectors) BinVectorList.get(name);
					Vector vecMinValues = binVectors.getMinVector();
					Vector vecUpValue = binVectors.getMaxVector();

					int n = vecUpValue.size();
					Vector duplicates = new Vector();
					if(n != 0){
						// The last tile's maximum is appended to the minima, giving n + 1
						// candidate edges: the n tile starts plus the closing upper bound.
						vecMinValues.add(vecUpValue.elementAt(vecUpValue.size() - 1));
						Double[] dMinValue = (Double[])vecMinValues.toArray(new Double[vecMinValues.size()]);
						Double[] dUpValue = (Double[])vecUpValue.toArray(new Double[vecUpValue.size()]);                    
						Vector binBounds = new Vector();					
						//if the first minimum value equal to the maximum value of the last bin that means the only value
						//in the attribute is that number, then a single bin is used.
						if(dMinValue[0].doubleValue() == dUpValue[n - 1].doubleValue()){
							Bin bin = new Bin(0, dMinValue[0], dUpValue[n - 1]);
							binBounds.add(bin);
						}else{
							// Trace with tile minima 1,1,3,5 and maxima 1,3,5,9: the edges are
							// 1,1,3,5,9. j = 0 is skipped because 1 equals the next edge, then 1,
							// 3, 5 and the final 9 are kept with counts 0 to 3. Of each run of
							// equal edges only the last one survives.
							int vCount = 0;
							//keep only the distinct lower bounds, plus the closing upper bound
							for(int j = 0; j <= n; j++)                        
								if ( (j > n - 1) || (dMinValue[j].doubleValue() != dMinValue[j + 1].doubleValue())) {
									duplicates.add(new DiscretizeDataSource.QuantileDefinition(vCount, dMinValue[j]));      
									vCount++; 
								}
							DiscretizeDataSource.QuantileDefinition qgRange = null;                            
							// Consecutive kept edges pair up into bins; for the trace above this
							// yields three bins, 1–3, 3–5 and 5–9, each numbered from its upper
							// edge's binNumber minus one.
							for ( int j = 1; j < duplicates.size(); j++ ) {                            
								qgRange = (DiscretizeDataSource.QuantileDefinition)duplicates.elementAt(j);  
								Bin bin = new Bin(qgRange.getBinNumber()-1, ((DiscretizeDataSource.QuantileDefinition)duplicates.elementAt(j-1)).getMinNumber(), qgRange.getMinNumber());
								binBounds.add(bin);
							}  
						}
                        // Only attributes present in the result get new bins; an attribute with no
                        // non-null values returns no rows and keeps its earlier bins.
                        setBinBounds(columnRow, binBounds);
					}

				}

			} catch (Exception e) {
				if(DiscretizeDataSource.isDebug())
					System.out.println(e.getMessage());
			} finally { 
				try {
					if(null != qSQLRslt) qSQLRslt.close();
					if(null != pQSQL) pQSQL.close();            
				} catch (Exception  e) { 
				}
			}
	}
	/**
	 * 2D quantile binning: after the equal-width statistics are stored, each listed attribute gets
	 * its own NTILE query over its column, and the tile edges are reduced to bins in the same way
	 * as in quantileBinningTX.
	 */
	protected void quantileBinning2D(Connection conn, Vector vNonNumericAttributes, Hashtable oInterestedAttributes, int numBins){
		getEqualWidthStats2D(conn, vNonNumericAttributes, oInterestedAttributes, numBins);
		// {0} is the quoted column, {1} the tile count and {2} the sampling view; tiles are
		// numbered over the non-null values only, so nulls never influence the edges.
		String pQSQL = "SELECT MIN(val), MAX(val) FROM (SELECT {0} val," +
				"NTILE(TO_CHAR(ABS({1}))) OVER(ORDER BY {0} ASC) qtile FROM {2} " +
				"WHERE {0} IS NOT NULL) GROUP BY qtile ORDER BY qtile ASC";
		for(int i = 0; i < vNonNumericAttributes.size(); i ++) {                    
			String name = (String)vNonNumericAttributes.elementAt(i);
			Integer row = (Integer)oInterestedAttributes.get(name);
			if(row == null)
				//the column in the oInterestedAttributes does not get a bin boundary
				continue;
			int columnRow = row.intValue();
			String contingencyTableName = getColumnName(name);
			Vector vecMinValues = new Vector();
			Vector vecUpValue = new Vector();
			PreparedStatement pQSQLStmt = null;
			ResultSet qSQLRslt = null;
			try {
				Object[] argsUnique = new Object[]
										   {
						                   "\"" + contingencyTableName + "\"",
						                   new Integer(numBins),
						                   getSamplingViewDefinition()
										   };
				String pQuery = MessageFormat.format(pQSQL, argsUnique);
				int rows = 0;
				pQSQLStmt = conn.prepareStatement(pQuery);
				qSQLRslt = pQSQLStmt.executeQuery();

				while (qSQLRslt.next()) {
					double dMinValue = qSQLRslt.getDouble(1);
					double dUpValue = qSQLRslt.getDouble(2);
					vecMinValues.add(new Double(dMinValue));
					vecUpValue.add(new Double(dUpValue));                   
					rows ++;
				}

				Vector duplicates = new Vector();
				// rows counts the tiles returned; zero, as for a column holding only nulls, leaves
				// the attribute's bins unchanged.
				if(rows != 0){
					vecMinValues.add(vecUpValue.elementAt(vecUpValue.size() - 1));
					Double[] dMinValue = (Double[])vecMinValues.toArray(new Double[vecMinValues.size()]);
					Double[] dUpValue = (Double[])vecUpValue.toArray(new Double[vecUpValue.size()]);                    
					int n = rows;
					Vector binBounds = new Vector();
					// Example: a column whose non-null values are all 7 gives tiles that start and
					// end at 7, so a single bin from 7 to 7 is stored instead of a tile list.
					if(dMinValue[0].doubleValue() == dUpValue[n - 1].doubleValue()){
						Bin bin = new Bin(0, dMinValue[0], dUpValue[n - 1]);
						binBounds.add(bin);
					}else{
						int vCount = 0;
						//keep only the distinct lower bounds, plus the closing upper bound
						for(int j = 0; j <= n; j++)                        
							if ( (j > n - 1) || (dMinValue[j].doubleValue() != dMinValue[j + 1].doubleValue())) {
								duplicates.add(new DiscretizeDataSource.QuantileDefinition(vCount, dMinValue[j]));      
								vCount++; 
							}
						DiscretizeDataSource.QuantileDefinition qgRange = (DiscretizeDataSource.QuantileDefinition)duplicates.elementAt(0);
						for ( int j = 1; j < duplicates.size(); j++ ) {                            
							qgRange = (DiscretizeDataSource.QuantileDefinition)duplicates.elementAt(j);  
							Bin bin = new Bin(qgRange.getBinNumber()-1, ((DiscretizeDataSource.QuantileDefinition)duplicates.elementAt(j-1)).getMinNumber(), qgRange.getMinNumber());
							binBounds.add(bin);
						}  
					}
                    setBinBounds(columnRow, binBounds);
				}

			} catch (Exception e) {
				if(DiscretizeDataSource.isDebug()){
					e.printStackTrace();
				}
			} finally { 
				try {
					if(null != qSQLRslt) qSQLRslt.close();
					if(null != pQSQLStmt) pQSQLStmt.close();            
				} catch (Exception  e) { 
				}
			}
		}                        
	}  

	/**
	 * Fills count, average, minimum, maximum, variance and standard deviation for each listed 2D
	 * attribute. Attributes are grouped into batches of ATTRIBUTE_SCAN_SIZE, and each batch is
	 * read with one aggregate SELECT.
	 */
	protected void getEqualWidthStats2D(Connection conn, Vector nonbinnedNumerics, Hashtable binningOption, int binningOo) {
		//regrouping the nonbinnedNumerics into groups of at most 1000 attributes per query
		int dim = nonbinnedNumerics.size() / DiscretizeDataSource.ATTRIBUTE_SCAN_SIZE + 1;
		for(int id = 0; id < dim; id ++){               
			int end = Math.min(nonbinnedNumerics.size(), (id + 1) * DiscretizeDataSource.ATTRIBUTE_SCAN_SIZE);
			int start = id * DiscretizeDataSource.ATTRIBUTE_SCAN_SIZE;
			StringBuffer sbNonAttributes = new StringBuffer("SELECT /*+ parallel (t) */"); //statistics;                
			// Each attribute contributes five aggregates whose aliases end in its position in the
			// whole list, such as N5 and Average5, so aliases stay unique across batches and can
			// be read back by the same index.
			String pSQL = "count({0}) as N{1}, avg({0}) as Average{1}, MAX({0}) Max{1} , MIN({0}) Min{1}, VARIANCE({0}) as Variance{1}";
			for(int i = start; i < end; i ++){                           
				String name = (String)nonbinnedNumerics.elementAt(i);
				String contingencyTableName = getColumnName(name);
				//get the max, min, average, variance, count
				String[] argsUnique = new String[]
										   {
						                   "\"" + contingencyTableName + "\"",
						                   String.valueOf(i)                    
										   };
				// The index is passed as a String so MessageFormat inserts plain digits; an
				// Integer argument would be locale-formatted, for example with a grouping
				// separator above 999.
				String pSQL1 = MessageFormat.format(pSQL, argsUnique);
				sbNonAttributes.append(pSQL1);
				// A comma follows every expression except the batch's last, which keeps the select
				// list valid before the FROM clause.
				if(i < end - 1){
					sbNonAttributes.append(",");   
				}
			}
			String[] fromTableName = new String[]
			                                    {
					                                getSamplingViewDefinition()                           
			                                    };
			String pfromTableName = " from ({0} t)";
			// The sampling view definition is wrapped in parentheses with alias t, the alias named
			// by the parallel hint at the start of the statement.
			String pSQLTableName = MessageFormat.format(pfromTableName, fromTableName);
			sbNonAttributes.append(pSQLTableName);  
			Statement stmt = null;
			ResultSet rset = null;
			try {                               
				stmt = conn.createStatement(); 
				rset = stmt.executeQuery(sbNonAttributes.toString());

				// An aggregate query without GROUP BY returns one row, so a single next() call
				// reads the whole batch.
				if ( rset.next() ) {       
					for(int j = start; j < end; j ++){                     
						String name = String.valueOf(j);
						Integer row = (Integer)binningOption.get((String)nonbinnedNumerics.elementAt(j));
						if(row == null)
							//the column in the binningOption does not get a bin boundary
							continue;
						int columnRow = row.intValue();
						// Standard deviation is not selected but derived below as the square root
						// of the variance; for example, a variance of 4.0 gives 2.0.
						int total = rset.getInt("N" + name);
						setTotalCount(columnRow, total);	//it counts the total number of non-missing values in the input data	

						double average = rset.getDouble("Average" + name);
						m_extraModel.setAverage(columnRow, average);

						double maxValue = rset.getDouble("Max" + name);
						m_extraModel.setMax(columnRow, maxValue);

						double minValue = rset.getDouble("Min" + name);
						m_extraModel.setMin(columnRow, minValue);

						double variance = rset.getDouble("Variance" + name);	
						setVariance(columnRow, variance);

						double stdev = Math.sqrt(variance);
						setStdev(columnRow, stdev);
					}       
				} 				
			}catch (Exception e) {                
				if(DiscretizeDataSource.isDebug()){
					e.printStackTrace();
				}
			} finally { 
				try {
					rset.close();
					stmt.close();
				} catch (Exception  e) { 
				}
			}
		}
	}
	/**
	 * Transactional equal-width statistics: one grouped query over the sampled transactional view
	 * returns a row per requested attribute name, and each row is stored under the row index found
	 * in binningOption.
	 */
	private void getEqualWidthStatsTX(Connection conn, Vector nonbinnedNumerics, Hashtable binningOption, int binningOo) {
		String[] fromTableName = new String[]
		                                    {
				                            "\"" + m_attribute_column_name + "\"",
				                            "\"" + m_value_column_name + "\"",
				                            getSamplingTXNViewDefinition()
		                                    };
		String pfromTableName = "SELECT {0} ANAME, count({1}) as N, MIN({1}) MINV, MAX({1}) MAXV, AVG({1}) AVGV, VARIANCE({1}) as Variance from {2} ";
		String pSQLTableName = MessageFormat.format(pfromTableName, fromTableName);
		StringBuffer sbNonAttributes = new StringBuffer(pSQLTableName);
		sbNonAttributes.append(" where ");
		for(int i = 0; i < nonbinnedNumerics.size(); i ++){                           
			String name = (String)nonbinnedNumerics.elementAt(i);
			// The WHERE clause ORs one equality per name, each quoted by toSQLLiteral; for names a
			// and b it compares the quoted attribute column to 'a' or to 'b'.
			sbNonAttributes.append("\"" + m_attribute_column_name + "\"" + " = " + toSQLLiteral(name));
			if (i < nonbinnedNumerics.size() - 1)
				sbNonAttributes.append(" or ");
		}
		// Grouping by the attribute column gives one aggregate row per name, labelled ANAME, so
		// result order does not matter for the lookup below.
		sbNonAttributes.append(" group by " + "\"" + m_attribute_column_name + "\"");

		Statement stmt = null;
		ResultSet rset = null;
		try {                               
			stmt = conn.createStatement(); 
			rset = stmt.executeQuery(sbNonAttributes.toString());

			while ( rset.next() ) {       

				String name = rset.getString("ANAME");
				Integer row = (Integer)binningOption.get(name);
				if(row == null)
					//the column in the binningOption does not get a bin boundary
					continue;
				int columnRow = row.intValue();
				int total = rset.getInt("N");
				setTotalCount(columnRow, total);	//it counts the total number of non-missing values in the input data	

				double maxValue = rset.getDouble("MAXV");
				m_extraModel.setMax(columnRow, maxValue);

				double minValue = rset.getDouble("MINV");
				m_extraModel.setMin(columnRow, minValue);

				double average = rset.getDouble("AVGV");
				m_extraModel.setAverage(columnRow, average);

				double variance = rset.getDouble("Variance");	
				setVariance(columnRow, variance);

				double stdev = Math.sqrt(variance);
				// As in the 2D variant, the standard deviation is the square root of VARIANCE
				// rather than a separate aggregate.
				setStdev(columnRow, stdev);
			}
		} catch (Exception e) {                
			//if the exception occurs, which will result in data are incomplete.
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}finally { 
			try {
				rset.close();
				stmt.close();
			} catch (Exception  e) { 
			}
		}
	}
	//  Frequency
	public int[] getFrequency(Connection conn, String attributeName, int idxAttributeRow) {
		// Chooses the histogram path from the mining type: numeric attributes are counted per
		// stored bin through a CASE view, categorical ones per distinct value matched against
		// categorical bins.
		return isNumeric(idxAttributeRow) ? getNumericFrequency(conn, attributeName, idxAttributeRow) : getCategoricAttributeFrequency(conn, idxAttributeRow,attributeName);
	}
	/**
	 * Counts the values of a categorical attribute per bin; values outside the bins go to the last slot.
	 * @param conn
	 * @param idxAttribute
	 * @param attributeName
	 * @return the frequencies, or null if none were found
	 */
	protected int[] getCategoricAttributeFrequency(Connection conn, int idxAttribute, String attributeName) {
		// Transactional data takes its own path with the same bucketing logic, but its counts come
		// from the value column filtered by attribute name.
		if(isTx())
			return getCategoricAttributeFrequencyTX(conn, idxAttribute, attributeName, getSamplingTXNViewDefinition());
		//get the distinct attribute values:
		String[] queryArgs = new String[] {
				"select {0} DISPLAY_NAME, count(*) FREQUENCY ",
		"from {1} group by {0} order by FREQUENCY desc"};

		String contingencyTableName = getColumnName(attributeName);
		
		String[] argsUnique = {
				"\"" +contingencyTableName+"\"",
				getSamplingViewDefinition()
		};

		StringBuffer query = new StringBuffer();
		// Both pattern pieces are formatted with the same arguments and concatenated, giving
		// select "col" DISPLAY_NAME, count(*) FREQUENCY from view group by "col" order by
		// FREQUENCY desc.
		for(int i = 0; i < queryArgs.length; i ++){
			String pQueryUnique = MessageFormat.format(queryArgs[i], argsUnique);
			query.append(pQueryUnique);
		}
		Hashtable displayNames = new Hashtable();
		
		Vector binBounds = getBinBounds(idxAttribute);
		int nbins = binBounds.size();
		// Example: bins {A} and {B} with value counts A:5, C:2 and null:1 give frequencies [5, 0,
		// 3].
		int[] frequencies = new int[nbins + 1];	//nbins does not include the other bin

		PreparedStatement pQuery = null;
		try {
			pQuery = conn.prepareStatement(query.toString());                
			// The result set is not closed on its own; under JDBC it is closed when pQuery is
			// closed in the finally block.
			ResultSet rset = pQuery.executeQuery();                
			int nDistinctRow = 0;
			while (rset.next()) {
				String distinctAttributeValue = rset.getString("DISPLAY_NAME");
				if(distinctAttributeValue == null ){
					// A null group is renamed to the localized null label before matching, so it
					// lands in a bin only if a bin lists that exact label, and otherwise in Other.
					distinctAttributeValue = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
				}
				int frequency = rset.getInt("FREQUENCY"); 

				boolean distributed = false;
				// The first bin in list order that lists the value receives that value's whole
				// count; later bins are not checked.
				for(int i = 0; i < nbins; i ++){
					CategoricBin categoricBin = (CategoricBin)binBounds.elementAt(i);
					for(int j = 0; j < categoricBin.values.size(); j ++)
						if(0 == distinctAttributeValue.compareTo((String) categoricBin.values.elementAt(j))){
							distributed = true;
						}
					if(distributed){
						frequencies[i] += frequency;
						break;
					}    
				}

				if(!distributed)
					frequencies[nbins] += frequency;
			}
			// Display names map bin positions 0 to nbins - 1 to the bins themselves, and position
			// nbins to an Other bin built from the distinct values that no bin lists.
			for(int i = 0; i < nbins; i ++)
				displayNames.put(new Integer(i), (CategoricBin)binBounds.elementAt(i));
			String other = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
			Vector othervalue = getOther(binBounds, idxAttribute);//distinct - binnedValues;
			CategoricBin otherbins = new CategoricBin(other, othervalue);
			displayNames.put(new Integer(nbins), otherbins);

		}
		catch (Exception e) {
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
			// An error while reading discards all display names, which makes the method return
			// null below even if some counts were gathered.
			displayNames.clear();
		}
		finally {
			// Cleanup  
			if (null != pQuery)
				// Close PreparedStatement
			{
				try {pQuery.close();}
				catch (Exception e) {}
			} 
		}         
		if (displayNames == null || displayNames.isEmpty())
			return null;

		// On success the display names, the bin count excluding Other, and the unchanged bin type
		// with that count are written back before the counts are returned.
		setDisplayNames(idxAttribute, displayNames);
		setNumberOfBins(idxAttribute, nbins);
		setBinType(idxAttribute, getBinType(idxAttribute), nbins);
		return frequencies;           
	}

	/**
	 * Same algorithm as the 2D categorical method, with {0} the value column, {1} the view passed
	 * in, {2} the attribute column and {3} the attribute name as a literal.
	 */
	private int[] getCategoricAttributeFrequencyTX(Connection conn, int idxAttribute, String attributeName, String viewDefinition) {
		
		String query = "SELECT {0} DISPLAY_NAME, COUNT(*) FREQUENCY FROM {1} WHERE {2}={3} GROUP BY {0} order by FREQUENCY desc";
		String[] queryArgs = new String[] {
				"\""+m_value_column_name+"\"",
				viewDefinition,
				"\""+m_attribute_column_name+"\"",
				toSQLLiteral(attributeName)
		};
		String pQueryUnique = MessageFormat.format(query, queryArgs);

		Hashtable displayNames = new Hashtable();
		Vector binBounds = getBinBounds(idxAttribute);
		int nbins = binBounds.size();
		int[] frequencies = new int[nbins + 1];	//nbins does not include the other bin

		PreparedStatement pQuery = null;
		try {
			pQuery = conn.prepareStatement(pQueryUnique);                
			ResultSet rset = pQuery.executeQuery();                
			int nDistinctRow = 0;
			while (rset.next()) {
				String distinctAttributeValue = rset.getString("DISPLAY_NAME");
				if(distinctAttributeValue == null ){
					distinctAttributeValue = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
				}
				int frequency = rset.getInt("FREQUENCY"); 

				boolean distributed = false;
				for(int i = 0; i < nbins; i ++){
					CategoricBin categoricBin = (CategoricBin)binBounds.elementAt(i);
					for(int j = 0; j < categoricBin.values.size(); j ++)
						if(0 == distinctAttributeValue.compareTo((String) categoricBin.values.elementAt(j))){
							distributed = true;
						}
					if(distributed){
						frequencies[i] += frequency;
						break;
					}    
				}

				if(!distributed)
					frequencies[nbins] += frequency;
			}
			for(int i = 0; i < nbins; i ++)
				displayNames.put(new Integer(i), (CategoricBin)binBounds.elementAt(i));
			String other = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
			Vector othervalue = getOther(binBounds, idxAttribute);//distinct - binnedValues;
			CategoricBin otherbins = new CategoricBin(other, othervalue);
			displayNames.put(new Integer(nbins), otherbins);

		}
		catch (Exception e) {
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
			displayNames.clear();
		}
		finally {
			// Cleanup  
			if (null != pQuery)
				// Close PreparedStatement
			{
				try {pQuery.close();}
				catch (Exception e) {}
			} 
		}         
		if (displayNames == null || displayNames.isEmpty())
			return null;

		setDisplayNames(idxAttribute, displayNames);
		setNumberOfBins(idxAttribute, nbins);
		setBinType(idxAttribute, getBinType(idxAttribute), nbins);
		return frequencies;           
	}
	
/**
 *
 * @param conn Connection
 * @param attributeName String
 * @param idx int
 * @return int[]
 */
	private int[] getNumericFrequency(Connection conn, String attributeName, int idx) {
		// Both numeric paths return one count per non-null bin number and record the null count
		// separately.
		if(isTx())
			return getNumericFrequencyTX(conn, attributeName, idx);
		return getNumericFrequency2D(conn, attributeName, idx);		
	}

	/**
	 * Counts rows per bin for a 2D numeric attribute by wrapping the attribute's CASE view, built
	 * from its stored bin bounds, in the HISTOGRAM_VALUES query pieces; returns null when no bin
	 * has rows or the view cannot be built.
	 */
	protected int[] getNumericFrequency2D(Connection conn, String attributeName,  int idx) {
		Statement stmt = null;
		ResultSet rset = null;
		Vector frequencies = new Vector();
		int nbins = 0;
		int nNull = 0;

		try {   
			String[] argsquery = new String[]
			                                {
					                        "\""+getColumnName(attributeName)+"\"",
			                                };
			String patternUnique2 = DiscretizeDataSource.HISTOGRAM_VALUES[0];

			patternUnique2 = MessageFormat.format(patternUnique2, argsquery);
			StringBuffer buffer = new StringBuffer(patternUnique2);

			// A stored view definition is reused; when none exists, one is built from the current
			// bin bounds and stored for the next call.
			StringBuffer viewDefinition = m_extraModel.getViewDefinition(idx);
			//build the view definition now if none has been stored yet
			if(viewDefinition == null){
				viewDefinition = getSingleNumericAttributeViewDefinition( conn,  idx);									
			}

			if(viewDefinition == null)
				return null;

			// Only the text from the first SELECT onward is spliced between the two query pieces;
			// for a view built by createNumericOpenEndedViewDefinition in 2D mode that is the
			// whole text, because it starts with SELECT.
			int start = viewDefinition.toString().indexOf("SELECT");
			buffer.append(new StringBuffer( viewDefinition.substring(start)));
			String[] argsquery2 = new String[]
			                                 {
					                         "\""+getColumnName(attributeName)+"\"",
			                                 };
			String patternquery4 = DiscretizeDataSource.HISTOGRAM_VALUES[1];

			String query3 = MessageFormat.format(patternquery4, argsquery2);
			buffer.append(query3);

			stmt = conn.createStatement();    
			rset = stmt.executeQuery(buffer.toString());
			while ( rset.next() ) {    
				// A row whose BIN_NUMBER is null is kept as the null count rather than added as a
				// bin; if several such rows came back, the last one's count is the one kept.
				String distinctAttributeValue = rset.getString("BIN_NUMBER");
				int frequency = rset.getInt("FREQUENCY"); 
				if(distinctAttributeValue != null){
					nbins ++;
					frequencies.add(new Integer(frequency)); 

				} else {
					nNull = frequency;
				}
			}     
		}
		catch (Exception e) {
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
		}
		finally {  
			try{
				rset.close();
				stmt.close();
			}
			catch (Exception e) {                    
			}
		}

		//set number of bins
		if(frequencies == null || frequencies.isEmpty())
			return null;


		// nbins equals the length of the returned array; it and the null count are written to the
		// extension model only when at least one bin had rows.
		setNumberOfBins(idx, nbins);
		setNullCount(idx, nNull);
		setBinType(idx, getBinType(idx), nbins);

		int[] value = new int[frequencies.size()];
		for (int i = 0; i < frequencies.size(); i ++)
			value[i] = ((Integer)frequencies.elementAt(i)).intValue();

		return value;
	}

	//get capped-view definition for a given single numeric attribute
	/**
	 *
	 * @param conn Connection
	 * @param columnRow int
	 * @return StringBuffer
	 */
	public StringBuffer getSingleNumericAttributeViewDefinition(Connection conn, int columnRow){

		StringBuffer viewDefinition = null;
		try
		{
			String attributeName = getAttributeName(columnRow);
			Vector attributeNames = new Vector();
			attributeNames.add(attributeName);
			int[] attributeRows = new int[]{columnRow};
			//need a sampled view

			String sampledViewDefinition = isTx()?getSamplingTXNViewDefinition():getSamplingViewDefinition();															
			// In transactional mode createNumericOpenEndedViewDefinition ignores the chosen source
			// and returns the extension model's own sampled view, so the source only matters for
			// 2D data.
			viewDefinition = createNumericOpenEndedViewDefinition(conn, attributeNames, attributeRows, sampledViewDefinition);
			setViewDefinition(columnRow, viewDefinition);
		}catch(Exception e){
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
			// On failure null is stored, so the histogram methods return null and a later call
			// tries to build the view again.
			setViewDefinition(columnRow, null);				
		}
		return viewDefinition;
	}

	/**
	 * 
	 * @param conn
	 * @param attributeNames
	 * @param attributeRows
	 * @param pattern  
	 * @return
	 */
	protected StringBuffer createNumericOpenEndedViewDefinition(Connection conn, Vector attributeNames, int[] attributeRows, String pattern){
		// Transactional attributes are not rewritten as CASE expressions; their bin bounds go into
		// a boundary table instead.
		if(isTx())
			return createNumericOpenEndedViewDefinitionTX(conn, attributeNames, attributeRows);		
		// For 2D data this builds a SELECT with one expression per attribute, each aliased to the
		// attribute's quoted column name, over the given FROM source.
		StringBuffer buffer = new StringBuffer("SELECT \n");
		//build binBoundMap,
		int size = attributeNames.size();
		DiscretizeDataSource.BinBoundMap binBoundMap = new DiscretizeDataSource.BinBoundMap(size);
		//get attribute binningType
		Hashtable binningTypes = new Hashtable();
		// First pass: records each row's binning type under the unquoted column name and copies
		// its bins into binBoundMap under the quoted name; rows without bins add nothing to
		// binBoundMap.
		for(int i = 0; i < attributeRows.length; i ++){
			String display_name = getColumnName(getAttributeName(attributeRows[i]));
			String type = getBinType(attributeRows[i]);
			BinningType binningType = BinningType.getInstance(type);    	
			binningTypes.put(display_name, binningType);
			Vector binBounds = getBinBounds(attributeRows[i]); 
			if(binBounds == null || binBounds.size() == 0)
				continue;

			Bin[] binArray = (Bin[]) binBounds.toArray(new Bin[binBounds.size()]);

			for(int j = 0; j < binArray.length; j ++){
				int bin_no = binArray[j].getBinNumber();
				double lower = binArray[j].getLowerBound();
				double upper = binArray[j].getUpperBound();
				binBoundMap.addBinBound("\"" + display_name + "\"", new DiscretizeDataSource.BinBound(bin_no, lower, upper));
			}
		}
		for(int i = 0; i < size; i ++){
			String attributeName = (String)attributeNames.elementAt(i);
			String contingencyTableName = "\"" + getColumnName(attributeName) + "\"";    	
			// The type map is keyed by the unquoted column name while binBoundMap uses the quoted
			// one; both come from getColumnName of the same attribute.
			BinningType binningType = (BinningType)binningTypes.get(getColumnName(attributeName));

			// There are three shapes. No bins passes the column through unchanged; exactly one bin
			// maps every non-null value to 1 and nulls to null; two or more bins become a quantile
			// or range CASE. binningType is read only in the last case, so attributes with several
			// bins must also appear in attributeRows.
			if(binBoundMap.isEmpty(contingencyTableName))
				buffer.append(contingencyTableName);
			else if(binBoundMap.size(contingencyTableName) == 1){
				/*** select case  when "contigency table" is not null then 1 end) from table*/
				buffer.append("( CASE ");
				buffer.append("WHEN ");
				buffer.append(contingencyTableName);
				buffer.append(" is not null then 1 end) ");
				buffer.append(contingencyTableName);	
			}else{
				/**
 * select case  when "contigency table" ... then 1 when ... then 2 ..... end) from table
				 */
				if(binningType.equal(BinningType.QTILE))
					prepareQtileDefinition(buffer,binBoundMap, contingencyTableName);
				else
					//equal width and user defined binning
					prepareEqWidthDefinition(buffer, binBoundMap, contingencyTableName);					

			}
			
			if(i < size - 1)
				buffer.append(",");
			buffer.append("\n");
		}
		
		//clear
		binBoundMap.clear();

		buffer.append(" FROM " + pattern);
		return buffer;
	}

	/**
	 * Writes a quantile CASE in which each WHEN tests a single boundary: upper bounds up to the
	 * next-to-last bin, and the last bin's lower bound as an open upper end.
	 */
	protected void prepareQtileDefinition(StringBuffer buffer, DiscretizeDataSource.BinBoundMap binBoundMap, String contingencyTableName){
		buffer.append("( CASE ");
		Vector binBounds = binBoundMap.getBinBounds(contingencyTableName);		
		
		// The starting format is the locale number format with grouping and zero to two fraction
		// digits; AdjustFormat receives every bound pair before any bound is written with
		// SQLFormat.
		int decimals = 2;
		NumberFormat nf = DecimalFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(decimals);
		nf.setMinimumFractionDigits(0);
		
		DecimalFormat df = (DecimalFormat) nf;

		for(int i = 0; i < binBounds.size(); i++){
			DiscretizeDataSource.BinBound binBound = (DiscretizeDataSource.BinBound)binBounds.elementAt(i);
			DM4JNumericFormat.AdjustFormat(binBound.m_lowerBound, binBound.m_upperBound, df);
		}
		//building inner select valuesTag
		for(int i = 1; i < binBounds.size(); i++){
			buffer.append("WHEN ");
			DiscretizeDataSource.BinBound binBound = (DiscretizeDataSource.BinBound)binBounds.elementAt(i);                
			// The loop starts at the second bin. Trace for four bins with edges 0–2, 2–4, 4–6 and
			// 6–8: i = 1 gives < 4 THEN 1, i = 2 gives <= 6 THEN 2, and i = 3, the last, gives > 6
			// THEN 3; anything below 4 lands in 1 and anything above 6 in 3.
			if(i == 1) {
				buffer.append(contingencyTableName + " < " + DM4JNumericFormat.SQLFormat(binBound.m_upperBound,df) + " THEN ");
				buffer.append(String.valueOf(i));
			}
			else if(i == binBounds.size() - 1)
				buffer.append(contingencyTableName + " > " + DM4JNumericFormat.SQLFormat(binBound.m_lowerBound,df) + " THEN " + i );
			else
				buffer.append(contingencyTableName + " <= " + DM4JNumericFormat.SQLFormat(binBound.m_upperBound,df) + " THEN " + i );		     
			buffer.append("\n");
		}
		// No ELSE is written, so a value matching no branch, including null, yields null; the
		// expression is aliased to the quoted column name.
		buffer.append(" end) " + contingencyTableName);		
	}
	
	/**
	 * Writes an equal-width or user-defined CASE with open ends: the first bin takes every value
	 * below its upper bound, and the last takes every value from its lower bound up.
	 */
	protected void prepareEqWidthDefinition(StringBuffer buffer, DiscretizeDataSource.BinBoundMap binBoundMap, String contingencyTableName){
		buffer.append("( CASE ");
		Vector binBounds = binBoundMap.getBinBounds(contingencyTableName);		
		
		int decimals = 2;
		NumberFormat nf = DecimalFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMaximumFractionDigits(decimals);
		nf.setMinimumFractionDigits(0);
		
		DecimalFormat df = (DecimalFormat) nf;

		for(int i = 0; i < binBounds.size(); i++){
			DiscretizeDataSource.BinBound binBound = (DiscretizeDataSource.BinBound)binBounds.elementAt(i);
			DM4JNumericFormat.AdjustFormat(binBound.m_lowerBound, binBound.m_upperBound, df);
		}
		//building inner select valuesTag
		for(int i = 0; i < binBounds.size(); i ++){
			buffer.append("WHEN ");
			DiscretizeDataSource.BinBound binBound = (DiscretizeDataSource.BinBound)binBounds.elementAt(i);                
			// Trace for bins 0–10, 10–20 and 20–30: i = 0 gives < 10 THEN 1, i = 1 gives >= 10 AND
			// < 20 THEN 2, and i = 2 gives >= 20 THEN 3, so -5 falls in 1 and 99 in 3. Labels are
			// 1-based positions in the list.
			if(i == 0) {
				buffer.append(contingencyTableName + " < " + DM4JNumericFormat.SQLFormat(binBound.m_upperBound,df) + " THEN ");
				buffer.append(String.valueOf(i + 1));
			}
			else if(i == binBounds.size() - 1)
				buffer.append(contingencyTableName + " >= " + DM4JNumericFormat.SQLFormat(binBound.m_lowerBound,df) + " THEN " + (i + 1) );
			else {
                // Middle bins start at the previous bin's upper bound rather than at their own
                // lower bound, so each range begins where the one before it ends.
                DiscretizeDataSource.BinBound previousBinBound = (DiscretizeDataSource.BinBound)binBounds.elementAt(i - 1);
                buffer.append(contingencyTableName + " >= " + DM4JNumericFormat.SQLFormat(previousBinBound.m_upperBound,df) +
                " AND " + contingencyTableName + " < " + DM4JNumericFormat.SQLFormat(binBound.m_upperBound,df) + " THEN " +
                (i + 1) );
			}
			buffer.append("\n");
		}
		// Values matching no branch, including nulls, get null through the ELSE.
		buffer.append("else null end) " + contingencyTableName);		
	}
	/**
	 * refresh the numeric bin boundary table for the given attributes
	 * @param conn
	 * @param attributeNames
	 * @param attributeRows
	 * @return the sampled transactional view definition
	 */
	private StringBuffer createNumericOpenEndedViewDefinitionTX(Connection conn, Vector attributeNames, int[] attributeRows){
		
		// The boundary table is addressed in the data source's schema, with its name taken from
		// the extension model.
		String sdtTableName = "\"" + m_schema + "\".\"" + m_extraModel.getNumericBinBoundatyTableName() + "\"";
       	
		// Existing rows for these attributes are deleted first, with one COLUMN_NAME equality per
		// attribute joined by OR, so the inserts below replace an attribute's earlier rows rather
		// than add to them.
		StringBuffer buffer = new StringBuffer("DELETE FROM " + sdtTableName + " WHERE \n");		
		for(int i = 0; i < attributeRows.length; i ++){
			String display_name = getAttributeName(attributeRows[i]);
			buffer.append("COLUMN_NAME = " + toSQLLiteral(display_name));
			if(i < attributeRows.length - 1)
				buffer.append(" OR ");
		}
		try{
			// A failed delete is only printed in debug mode, and the insert step still runs.
			DM4JTransformation.removeAttributesFromBinBoundaryTable( conn, buffer.toString());
		}catch(Exception e){
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		//populate across multi number of attributes
		try{
			// The insert names the schema returned by getUserSchemaName, while the delete above
			// used m_schema.
			populateGroupNumericBinBoundaries( conn, attributeRows,
					m_extraModel.getNumericBinBoundatyTableName(),m_extraModel.getUserSchemaName());
		}catch(Exception e){
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}
		// Whatever happened above, the returned SQL is the extension model's sampled transactional
		// view, which getSingleNumericAttributeViewDefinition stores as the attribute's view
		// definition.
		return m_extraModel.getSampledTXViewDefinition();
	}

	/**
	 * populating bin boundaries to a table
	 * @param connection 
	 * @param attributeRows 
	 * @param tableName 
	 * @param schema 
	 */
	private void populateGroupNumericBinBoundaries(Connection connection, int[] attributeRows, String tableName,String schema) throws SQLException {
		// With no rows there is nothing to insert, and no statement is prepared.
		if (attributeRows == null || attributeRows.length == 0)
			return;
		// Schema and table are inserted into the SQL without quotes; the six placeholders are
		// column name, lower bound, upper bound, bin number, bin type and label, in that order.
		String sql = MessageFormat.format("INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)", new Object[] { schema, tableName });        
		PreparedStatement ps = null;
		try {
			// create statement
			ps = connection.prepareStatement(sql);	
			for(int i = 0; i < attributeRows.length; i ++){
				String attributeName = getAttributeName(attributeRows[i]);
				Vector binBounds = getBinBounds(attributeRows[i]);
				// Bins are read from the attribute's stored bounds and must be Bin objects for the
				// typed array copy to succeed.
				Bin[] bins = (Bin[]) binBounds.toArray(new Bin[binBounds.size()]);


				for(int j = 0; j < bins.length; j ++){
					double lowerBound = bins[j].getLowerBound();
					double upperBound = bins[j].getUpperBound();
					// The stored bin number is the Bin's number plus one, so a quantile bin
					// numbered 0 is written as 1.
					int binNumber = bins[j].getBinNumber();
				
					// The label is built from the unclamped bounds: lower - upper, or just the
					// lower bound when it is not below the upper; for example, 1.0 and 2.5 give
					// 1.0 - 2.5, while 7.0 and 7.0 give 7.0.
					StringBuffer buffer = new StringBuffer(Double.toString(lowerBound));

					if (lowerBound < upperBound) 
						buffer.append(" - " + Double.toString(upperBound));

					String binType = "T"; 
					// bind column values
					int i1 = 1;
					// Each bin row has its own try, so one failed insert is printed in debug mode
					// and the remaining bins are still written.
					try {
						ps.setString(i1++, attributeName);
						//keep a positive lower bound at or above the smallest positive float value
						if (lowerBound > 0 && lowerBound < Float.MIN_VALUE)
						{
							// Example: a lower bound of 1e-50 is stored as 1.4E-45, while zero and
							// negative bounds are stored unchanged.
							lowerBound = Float.MIN_VALUE;
						}                  
						//lowerbound
						ps.setDouble(i1++, lowerBound);
						//upperbound
						ps.setDouble(i1++, upperBound);
						//binNumber
						ps.setInt(i1++, binNumber + 1);  
						//binType
						ps.setString(i1++, binType);
						//binName
						ps.setString(i1++, buffer.toString());
						// execute statement
						ps.execute();
					}          
					catch (Exception ex) {
						if(DiscretizeDataSource.isDebug()){
							ex.printStackTrace();
						}
					} 
				}				
			}
		}
		catch (Exception ex) {
			if(DiscretizeDataSource.isDebug()){
				ex.printStackTrace();
			}
		} finally { 
			if (null != ps) ps.close();
		}   	
	}

	/**
	 * Transactional counterpart of getNumericFrequency2D: the HISTOGRAM_VALUES_TX pieces wrap the
	 * attribute's view definition, which in this mode is the extension model's sampled
	 * transactional view, with the bounds kept in the boundary table.
	 */
	public int[] getNumericFrequencyTX(Connection conn, String attributeName, int idx) {

		// The first piece takes the quoted value column as {0} and the attribute name, quoted as
		// an identifier, as {1}.
		String query = DiscretizeDataSource.HISTOGRAM_VALUES_TX[0];
		String[] argsquery = new String[]
		                                {
				                        "\""+m_value_column_name+"\"",
				                        "\""+attributeName+"\"",
		                                };

		query = MessageFormat.format(query, argsquery);
		StringBuffer buffer = new StringBuffer(query);

		Statement stmt = null;
		ResultSet rset = null;
		Vector frequencies = new Vector();
		int nbins = 0;
		int nNull = 0;

		try {   
			StringBuffer viewDefinition = getViewDefinition(idx);
			//build the view definition now if none has been stored yet
			if(viewDefinition == null){
				viewDefinition = getSingleNumericAttributeViewDefinition( conn,  idx);									
			}

			if(viewDefinition == null)
				return null;

			int start = viewDefinition.toString().indexOf("SELECT");
			buffer.append(new StringBuffer( viewDefinition.substring(start)));
			// The second piece takes the quoted value column, the attribute name as a string
			// literal, and the quoted attribute column.
			String[] argsquery2 = new String[]
			                                 {
					                         "\""+m_value_column_name+"\"",
					                         toSQLLiteral(attributeName),
					                         "\""+m_attribute_column_name+"\""
			                                 };
			String patternquery4 = DiscretizeDataSource.HISTOGRAM_VALUES_TX[1];

			String query3 = MessageFormat.format(patternquery4, argsquery2);
			buffer.append(query3);

			stmt = conn.createStatement();    
			rset = stmt.executeQuery(buffer.toString());
			while ( rset.next() ) {    
				String distinctAttributeValue = rset.getString("BIN_NUMBER");
				int frequency = rset.getInt("FREQUENCY"); 
				// As in 2D, the row with a null bin number becomes the null count, and every other
				// row adds one bin.
				if(distinctAttributeValue != null){
					nbins ++;
					frequencies.add(new Integer(frequency)); 
				} else {
					nNull = frequency;
				}
			}
		}
		catch (Exception e) {
			if(DiscretizeDataSource.isDebug()){
				e.printStackTrace();
			}
		}
		finally {  
			try{
				rset.close();
				stmt.close();
			}
			catch (Exception e) {                    
			}
		}

		//set number of bins
		if(frequencies == null || frequencies.isEmpty())
			return null;

		setNullCount(idx, nNull);
		setNumberOfBins(idx, nbins);
		setBinType(idx, getBinType(idx), nbins);

		int[] value = new int[frequencies.size()];
		for (int i = 0; i < frequencies.size(); i ++)
			value[i] = ((Integer)frequencies.elementAt(i)).intValue();

		return value;
	}
	//      get stats on one single attribute
	public void getEqualWidth2ndorderStats(Connection conn, int i, double[] stats, String matrix_attributeName) {
		// Computes skewness and kurtosis for one attribute. stats must hold the average at
		// STAT_AVERAGE, and when the row already has a count and a standard deviation, the
		// caller's stats values for those two are used as given.
		if(isTx()){
			getEqualWidth2ndorderStatsTX(conn, i, stats, matrix_attributeName, getSamplingTXNViewDefinition());
			return;
		}

		Integer count = getTotalCount(i);
		Double Stdvalue = getSigma(i);
		//the count and stdev do not exist yet, compute them
		if (count == null || Stdvalue == null){
			// A missing count or sigma triggers one query for count and variance; the results go
			// into stats, for the SQL below, and into the extension model.
			double[] stdevCount = getEqualWidthStdevCount(conn, "\"" + getColumnName(matrix_attributeName) + "\"", getSamplingViewDefinition());                     
			stats[ExtraDataSource.STAT_TOTAL] = stdevCount[ExtraDataSource.STAT_TOTAL];
			stats[ExtraDataSource.STAT_STDEV] =stdevCount[ExtraDataSource.STAT_STDEV];
			stats[ExtraDataSource.STAT_VARIANCE] = stdevCount[ExtraDataSource.STAT_VARIANCE];                                             
			setTotalCount(i, (int)stats[ExtraDataSource.STAT_TOTAL]);
			setStdev(i, stats[ExtraDataSource.STAT_STDEV]);
			setVariance(i, stats[ExtraDataSource.STAT_VARIANCE]);
		}

		Statement stmt = null;
		ResultSet rset = null;

		// Pattern arguments in order: average, quoted column, count, standard deviation and
		// sampling view; numbers are passed as strings so MessageFormat leaves them unformatted.
		Object[] args = new Object[]{
				String.valueOf(stats[ExtraDataSource.STAT_AVERAGE]),
				"\""+ getColumnName(matrix_attributeName) + "\"",
				String.valueOf((int)stats[ExtraDataSource.STAT_TOTAL]),
				String.valueOf(stats[ExtraDataSource.STAT_STDEV]),
				getSamplingViewDefinition()};     

		StringBuffer SQL = new StringBuffer();
		// Each element of STAT_SQL_EQ_WIDTH_2ND_ORDER is formatted with the same arguments and
		// appended, producing one statement.
		for(int j = 0; j < DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER.length; j ++)
			SQL.append(MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER[j], args));

		//no need to compute skew and kurtosis if stdev = 0.0
		if ( stats[ExtraDataSource.STAT_STDEV] != 0.0 ) {
			// Make sql calculation of skewness and kurtosis
			try{               
				stmt = conn.createStatement();
				rset = stmt.executeQuery(SQL.toString());

				if ( rset.next() ) {       
					double skew = rset.getDouble("Skew");
					double kurtosis = rset.getDouble("Kurtosis");     

					setKurtosis(i, new Double(kurtosis));
					setSkew(i, new Double(skew));
				}
			}catch (Exception e) {                
				if(DiscretizeDataSource.isDebug())
					e.printStackTrace();
			}finally { 
				try {
					rset.close();
					stmt.close();
				} catch (Exception  e) { 
				}
			}
		}else{
			// A zero standard deviation, as for a constant column, stores 0.0 for both values
			// without running a query.
			setKurtosis(i, new Double(0.0));
			setSkew(i, new Double(0.0));
		}
	}

	/**
	 * Runs STAT_SQL_EQ_WIDTH_STDEV_COUNT with {0} the quoted column and {1} the view, and returns
	 * an array sized for all statistics in which only total, variance and standard deviation are
	 * set.
	 */
	public double[] getEqualWidthStdevCount(Connection conn, String uniqueName, String pattern){
		Statement stmt = null;
		ResultSet rset = null;

		String[] args = {
				uniqueName,
				pattern
		};                  
		String SQL = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT, args);
		double[] stdevCount = new double[ExtraDataSource.NUMBER_STATS];

		try {                 
			stmt = conn.createStatement();
			rset = stmt.executeQuery(SQL);

			// With no result row, the array is returned with all zeros.
			if  (rset.next() ) {        

				stdevCount[ExtraDataSource.STAT_TOTAL] = rset.getInt("N"); //rowcount
				stdevCount[ExtraDataSource.STAT_VARIANCE]= rset.getDouble("Variance");
				// The standard deviation is derived from the variance; for example, 2.25 gives
				// 1.5.
				stdevCount[ExtraDataSource.STAT_STDEV] = Math.sqrt(stdevCount[ExtraDataSource.STAT_VARIANCE]);

			}        
		} catch (Exception e) {                
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
			// A failed query returns null rather than a zeroed array.
			stdevCount = null;
		} finally { 
			try {
				rset.close();
				stmt.close();
			} catch (Exception  e) { 
			}
		}                         
		return stdevCount;
	}
	/**
	 * Transactional version of getEqualWidth2ndorderStats; the statistics cover only rows whose
	 * attribute column matches attributeName, read from the view passed as pattern.
	 */
	public void getEqualWidth2ndorderStatsTX(Connection conn, int i,double[] stats, String attributeName, String pattern) {

		Integer count = getTotalCount(i);
		Double Stdvalue = getSigma(i);
		//the count and stdev do not exist yet, compute them
		if (count == null || Stdvalue == null){
			double[] stdevCount = getEqualWidthStdevCountTX(conn, "\"" + attributeName + "\"", pattern);                     
			stats[ExtraDataSource.STAT_TOTAL] = stdevCount[ExtraDataSource.STAT_TOTAL];
			stats[ExtraDataSource.STAT_STDEV] =stdevCount[ExtraDataSource.STAT_STDEV];
			stats[ExtraDataSource.STAT_VARIANCE] = stdevCount[ExtraDataSource.STAT_VARIANCE];                                             
			setTotalCount(i, (int)stats[ExtraDataSource.STAT_TOTAL]);
			setStdev(i, stats[ExtraDataSource.STAT_STDEV]);
			setVariance(i, stats[ExtraDataSource.STAT_VARIANCE]);
		}

		Statement stmt = null;
		ResultSet rset = null;

		// Arguments 0 to 4 mirror the 2D call, with the value column in place of the attribute
		// column; arguments 5 and 6 add the attribute column and the attribute name as a literal
		// for the filter.
		Object[] args = new Object[]{
				String.valueOf(stats[ExtraDataSource.STAT_AVERAGE]),
				"\""+ m_value_column_name + "\"",
				String.valueOf((int)stats[ExtraDataSource.STAT_TOTAL]),
				String.valueOf(stats[ExtraDataSource.STAT_STDEV]),
				pattern,
				"\""+ m_attribute_column_name + "\"",
				toSQLLiteral(attributeName)
		};     

		StringBuffer SQL = new StringBuffer();
		for(int j = 0; j < DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER_TX.length; j ++)
			SQL.append(MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_2ND_ORDER_TX[j], args));

		//no need to compute skew and kurtosis if stdev = 0.0
		if ( stats[ExtraDataSource.STAT_STDEV] != 0.0 ) {
			// Make sql calculation of skewness and kurtosis
			try{               
				stmt = conn.createStatement();
				rset = stmt.executeQuery(SQL.toString());

				if ( rset.next() ) {       
					double skew = rset.getDouble("Skew");
					double kurtosis = rset.getDouble("Kurtosis");     
					setKurtosis(i, new Double(kurtosis));
					setSkew(i, new Double(skew));
				}
			}catch (Exception e) {                
				if(DiscretizeDataSource.isDebug())
					e.printStackTrace();
			}finally { 
				try {
					rset.close();
					stmt.close();
				} catch (Exception  e) { 
				}
			}
		}else{
			setKurtosis(i, new Double(0.0));
			setSkew(i, new Double(0.0));
		}
	}
	/**
	 * Like getEqualWidthStdevCount but filtered by attribute: {0} value column, {1} view, {2}
	 * attribute column and {3} the argument turned into a literal; on failure it also returns
	 * null.
	 */
	public double[] getEqualWidthStdevCountTX(Connection conn, String attributeName, String pattern) {
		Statement stmt = null;
		ResultSet rset = null;

		String[] args = {
				"\""+m_value_column_name+"\"", 
				pattern,
				"\""+m_attribute_column_name+"\"",
				toSQLLiteral(attributeName)
		};                  
		String SQL = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX, args);
		double[] stdevCount = new double[ExtraDataSource.NUMBER_STATS];

		try {                 
			stmt = conn.createStatement();
			rset = stmt.executeQuery(SQL);

			if  (rset.next() ) {
				stdevCount[ExtraDataSource.STAT_TOTAL] = rset.getInt("N"); //rowcount
				stdevCount[ExtraDataSource.STAT_VARIANCE]= rset.getDouble("Variance");
				stdevCount[ExtraDataSource.STAT_STDEV] = Math.sqrt(stdevCount[ExtraDataSource.STAT_VARIANCE]);
			}        
		} catch (Exception e) {                
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
			stdevCount = null;
		} finally { 
			try {
				rset.close();
				stmt.close();
			} catch (Exception  e) { 
			}
		}                         
		return stdevCount;
	}
	//get the stat_mode
	private void getStatsModeTX(Connection conn, String attributeName, int idx) {
		Statement stmt = null;
		ResultSet rset = null;
		if(attributeName == null)
			return;
		// STATS_MODE returns the most frequent value and COUNT the number of non-null values, both
		// over this attribute's rows of the sampled transactional view.
		String query = "SELECT stats_mode({0}), count({0}) from {2} where {1} = {3}";
		String[] args = new String[]{
				"\""+m_value_column_name+"\"",
				"\""+m_attribute_column_name+"\"",
				getSamplingTXNViewDefinition(),
				toSQLLiteral(attributeName)
		};
		query = MessageFormat.format(query, args);
		try{
			stmt = conn.createStatement();
			rset = stmt.executeQuery(query);
			if(rset.next()){
				String mode = rset.getString(1);
				int mode_Count = rset.getInt(2);
				setStatsMode(idx, mode);
				// The stored total count is replaced by the non-null count from this query,
				// overwriting any count set by the equal-width statistics.
				setTotalCount(idx, mode_Count);
			}
		}catch (Exception e) {                
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}finally { 
			try {
				rset.close();
				stmt.close();
			} catch (Exception  e) { 
			}
		}
	}
	//get the stat_mode
	protected void getStatsMode2D(Connection conn, String attributeName, int idx) {
		Statement stmt = null;
		ResultSet rset = null;
		// attributeName here is already a column name, because getTopNStats passes it through
		// getColumnName; a null name skips the query.
		if(attributeName == null)
			return;
		StringBuffer query = new StringBuffer( "SELECT  ");		
		String[] args = new String[]
		                           {
				                   	"\"" + attributeName + "\""
		                           }; 
		String patternselect = "stats_mode({0}), count({0}) ";            
		patternselect = MessageFormat.format(patternselect, args);
		query.append(patternselect); 
		String pfromTableName = " from ({0} t)";
		// The sampling view is wrapped as (view t), the same FROM form used by the batched 2D
		// statistics.
		String pSQLTableName = MessageFormat.format(pfromTableName, new String[]{getSamplingViewDefinition()});
		query.append(pSQLTableName); 
		try{
			stmt = conn.createStatement();
			rset = stmt.executeQuery(query.toString()); 


			if(rset.next()){
				String mode = rset.getString(1);
				int mode_Count = rset.getInt(2);
				setStatsMode(idx, mode);
				setTotalCount(idx, mode_Count);
			}
		}catch (Exception e) {                
			if(DiscretizeDataSource.isDebug())
				e.printStackTrace();
		}finally { 
			try {
				rset.close();
				stmt.close();
			} catch (Exception  e) { 
			}
		}
	}
	/**
	 * Returns false only for the exact, case-sensitive type names NVARCHAR2 and NCHAR, and true
	 * for any other; a null type throws.
	 */
	protected boolean ignoreType(String type){
		if(type.compareTo("NVARCHAR2") == 0 ||
				type.compareTo("NCHAR") == 0
		){
			return false;
		}else{
			return true;

		}
	}
	//other values from distinct Attribute values - binned values
	protected Vector getOther(Vector binBounds, int i){
		Vector other = new Vector();
		// Builds the Other list from each distinct value of the row, in the extension model's
		// order, that no bin lists; for example, distinct values A, B, C with bins {A} and {B}
		// give [C].
		Vector distinctAttributeValueList = m_extraModel.getDistinctValues(i);
		for(int j = 0; j < distinctAttributeValueList.size(); j ++) {
			String distinctAttributeValue = (String) distinctAttributeValueList.elementAt(j);
			boolean distributed = false;
			for(int k = 0; k < binBounds.size(); k ++){
				CategoricBin categoricBin = (CategoricBin)binBounds.elementAt(k);
				for(int tt = 0; tt < categoricBin.values.size(); tt ++){

					if( 0 == distinctAttributeValue.compareTo((String)categoricBin.values.elementAt(tt) )){
						distributed = true;
						break;
					}
					if(distributed)
						break;
				}
			}
			if(!distributed){
				other.add(distinctAttributeValue);
			}
		}
		return other;          
	}

	public ArrayList getAttributeList() {
		// Returns a new list, so callers can change it without touching m_allAttributes; the
		// elements themselves are shared.
		return new ArrayList(m_allAttributes) ;
	}

	public String getColumnName(String attributeName) {
		// Single-metric data stores each attribute in a value column found by getValueColumn;
		// otherwise the attribute name is the column name, and queries quote the result as an
		// identifier.
		return isSingleMetric() ? getValueColumn(attributeName) : attributeName;
	}

	//quotes a value as a SQL string literal
	private static String toSQLLiteral(String value) {
		// Doubles every apostrophe and wraps the result in apostrophes, so it's becomes 'it''s'; a
		// null value becomes the text null inside quotes.
		return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
	}

}
