package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;
import oracle.dmt.odm.binning.DM4JTransformation;
import oracle.jdbc.OraclePreparedStatement;

/**
 * Definition of the data model for the Discretize Categorical panel
 *
 */
public class CategoricDiscretizeDataSource extends DiscretizeDataSource {

  /**
   * Caps the value bins per attribute in getTopNStatsTXMultipleBins: values stop being added at
   * 124 bins, and populateBinBoundaries adds Other as number 125.
   */
  public static final int MAXIMUM_CATEGORICAL_BIN_NUMBER = 125;

  /**
   * Counter used to assign consecutive column indexes
   */
  private static int nextColumnIndex = 0;

  // this class has a number of responsibilities.  If you are not clear on what it 
  // is supposed to do, read the comments for the super class.
  public interface COLUMN_NAMES {
    /**
     * Indexes are handed out in declaration order: NAME=0 through SPARSITY_FLAG=20, LAST=21.
     * Inserting a constant shifts every later index, and the items table must follow. Since these
     * are not compile-time constants, they cannot be used as switch case labels.
     */
    public static final int NAME             = nextColumnIndex++; // name of the column
    public static final int MTYPE            = nextColumnIndex++; // mining type
    public static final int DTYPE            = nextColumnIndex++; // data type
    public static final int BINNUMBER        = nextColumnIndex++; // number of bins
    public static final int BINBOUNDS        = nextColumnIndex++; // boundaries of bins
    public static final int MISSING_PERCENT  = nextColumnIndex++; /* % values that are missing. */
    public static final int TOTAL            = nextColumnIndex++; // total number of values
    public static final int DISTINCT         = nextColumnIndex++; // number of distinct values
    public static final int MODE             = nextColumnIndex++; // mode value for the column
    public static final int DROP_ATTRIBUTE   = nextColumnIndex++; // column should be dropped
    public static final int BINTYPE          = nextColumnIndex++; // number + type for categoric columns
    public static final int VIEW_DEFN        = nextColumnIndex++; // View def created for the column
    public static final int DISPLAY_NAMES    = nextColumnIndex++; // Hashtable of CategoricBin display names for categoric
    public static final int EXTRA_DATA_1     = nextColumnIndex++; // pointer on a row to other raw data
    public static final int EXTRA_DATA_2     = nextColumnIndex++; // pointer on a row to other raw data
    public static final int EXTRA_DATA_3     = nextColumnIndex++; // pointer on a row to other raw data
    public static final int EXTRA_DATA_4     = nextColumnIndex++; // pointer on a row to other raw data
    public static final int EXTRA_DATA_5     = nextColumnIndex++; // pointer on a row to other raw data
    public static final int DEFAULT_ALGORITHM= nextColumnIndex++; // default algorithm selected per attribute
    public static final int COMPLEX_ATTRIBUTE= nextColumnIndex++; // symblic name of the complex attribute corresponding to this column
    public static final int SPARSITY_FLAG    = nextColumnIndex++; /* Flag indicates if this attribute 
                                                       is considered sparse */                                                                                               
    public static final int LAST             = nextColumnIndex;   // to get the last value
  }
  /**
   * Count of the columns for this data source
   */
  private static int COLUMN_COUNT = COLUMN_NAMES.LAST;
  /**
   * Items which represent column names in column header
   */
  protected static String[] items = new String[COLUMN_COUNT];
  static {
    // Every index below LAST needs an entry; the EXTRA_DATA, DEFAULT_ALGORITHM and
    // COMPLEX_ATTRIBUTE headers are left empty on purpose.
    items[COLUMN_NAMES.NAME]             = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_LIST_NAME");
    items[COLUMN_NAMES.MTYPE]            = "Mining Attribute Type";
    items[COLUMN_NAMES.DTYPE]            = "Attribute Data Type";
    items[COLUMN_NAMES.BINNUMBER]        = "Bins Number";
    items[COLUMN_NAMES.BINBOUNDS]        = "Bin Boundaries";
    items[COLUMN_NAMES.MISSING_PERCENT]  = ResourceUtilities.getUILabel("MISSING_VALUES_PERCENT");
    items[COLUMN_NAMES.TOTAL]            = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_ATTRIBUTE_SIZE");
    items[COLUMN_NAMES.DISTINCT]         = ResourceUtilities.getUILabel("DISTINCT_COUNT");
    items[COLUMN_NAMES.MODE]             = ResourceUtilities.getUILabel("STATS_MODE");
    items[COLUMN_NAMES.DROP_ATTRIBUTE]   = ResourceUtilities.getUILabel("DROP_ATTRIBUTE");
    items[COLUMN_NAMES.BINTYPE]          = ResourceUtilities.getUILabel("BINNING_STRATEGY_GRID_TITLE");
    items[COLUMN_NAMES.VIEW_DEFN]        = "View Definition";
    items[COLUMN_NAMES.DISPLAY_NAMES]    = "Display Names";
    items[COLUMN_NAMES.EXTRA_DATA_1]     = "";
    items[COLUMN_NAMES.EXTRA_DATA_2]     = "";
    items[COLUMN_NAMES.EXTRA_DATA_3]     = "";
    items[COLUMN_NAMES.EXTRA_DATA_4]     = "";
    items[COLUMN_NAMES.EXTRA_DATA_5]     = "";
    items[COLUMN_NAMES.DEFAULT_ALGORITHM]     = "";
    items[COLUMN_NAMES.COMPLEX_ATTRIBUTE]     = "";
    items[COLUMN_NAMES.SPARSITY_FLAG]    = ResourceUtilities.getUILabel("DATA_USAGE_SPARSITY");
  }

  /**
   * default constructor
   * 
   * @param connection - connection to the database
   * @throws Exception
   */
  public CategoricDiscretizeDataSource(Connection connection) throws Exception
  {
    super(connection);
  }

  /**
   * do default treatment for the columns
   * defined by the data mining context wizard
   */
  protected void doDefaultTreatment(){
    // In auto-run mode the predefined treatment is skipped and rows keep their NONE binning.
    if (m_bAutoRun == true) return;
    DiscretizePredefinedCategoricTreatment dtt = new DiscretizePredefinedCategoricTreatment(this);
    dtt.processAttributes(m_context.getActivity().getType());
  }
  
  /* (non-Javadoc)
   *
   * @see oracle.dmt.dm4j.datasources.DiscretizeDataSource#cleanUp()
   */
  public void cleanUp() {
    // The name-to-row map is cleared along with the rows so later setAttributeName calls start
    // from an empty map.
    m_NameRow.clear();
    removeRows(0,this.getRowCount());
    if (m_rowModel!=null)
      m_rowModel.removeItems(0,m_rowModel.getItemCount());
  }

  
  /* (non-Javadoc)
   *
   * @see oracle.dmt.dm4j.datasources.DiscretizeDataSource#createDataFrom2DSource()
   */
  protected void createDataFrom2DSource() throws Exception{
    // Fill in the data source with categorical ODMT attributes
    try {
      // Collect all columnNames - parentDataSource will need them to create 
      // final case statement - this should be done only the first time, not 
      // when the user resets the data.
      if (m_collectColumnNames == true) {
        m_tableColumns = m_lds.getAllAttributes();
      }
      int rows_count = 0;
      // Only non-unique attributes become rows; the full list above is kept separately for the
      // final view.
      Vector cols = m_lds.getNonUniqueAttributes();
      Vector attributeList = new Vector();
      Hashtable attributeRows = new Hashtable();

      // for running categoric AG code, mining types and data type
      // are inferred later so there is no point reading them here.
      int runningActivityGuide = 0;
      // Kept as 0 or 1; 1 means the activity guide launched this panel.
      if( (m_context != null) &&
	  (m_context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE))  runningActivityGuide = 1;

      for ( int i=0; i< cols.size();i++) {
        String colName  = (String)cols.elementAt(i);
        String     mt = m_lds.getMiningType(colName);
        AttributeType type = (AttributeType)m_AttributeType.get(mt);
	String     dt = m_lds.getDataType(colName);

	// Outside the activity guide, attributes with no data type or of nested categorical type are
	// skipped entirely; inside it they are kept, since types are inferred later.
	if( (runningActivityGuide == 0) && ((dt == null) || dt.equals("DM_NESTED_CATEGORICALS")) ) continue;
        
        // Only categorical attributes get a row. Rows are appended in order, so rows_count-1 is
        // always the index of the row just added.
        if ((type != null) && (true==type.equals(AttributeType.categorical))) {
          rows_count++;
          // The row must exist before the setters below write its cells.
          addRows(rows_count-1, 1);
          setAttributeName(rows_count-1, colName);
          setMiningType(rows_count-1, m_lds.getMiningType(colName));
          setDataType(rows_count-1, dt);
          setBinTypeNONE(rows_count-1);
          setNumberOfBins(rows_count-1);
          setViewDefinition(rows_count-1, null);
          setDisplayNames(rows_count-1, null);
          setBinBounds(rows_count-1, null);
          // set the attribute data for later
          attributeList.add(getColumnName(colName));
          // Keys here are getColumnName(colName), the same strings put in attributeList, because
          // addCategoricStats2D looks rows up by the list elements.
          attributeRows.put(getColumnName(colName), new Integer(rows_count-1));
        }
      }
      // get some stats from the source based on the attributeList
      addCategoricStats2D(m_conn, attributeList, attributeRows, null);
      // Both collections are local, so clearing them only releases their contents.
      attributeRows.clear();
      attributeList.clear();
    }
    catch (Exception ex) {
      // Failures are only printed in debug mode and rows already added stay; the transactional
      // variant rethrows instead.
      if (isDebug())
        ex.printStackTrace();
    }
    finally {
    }
  }
  
  /* (non-Javadoc)
   *
   * @see oracle.dmt.dm4j.datasources.DiscretizeDataSource#createDataFromTXSource()
   */
  protected void createDataFromTXSource() throws Exception{
    try{
      // Collect all columnNames - parentDataSource will need them to create 
      // final case statement - this should be done only the first time, not 
      // when the user resets the data.
      if (m_collectColumnNames == true) {
        m_tableColumns = m_lds.getAllAttributes();
      }
      int rows_count = 0;
      Vector cols = m_lds.getNonUniqueAttributes();
      Vector attributeList = new Vector();
      Hashtable attributeRows = new Hashtable();
      // limit the categoric attributes based on data usage specs
      for ( int i=0; i< cols.size();i++) {
        String colName = (String)cols.elementAt(i);
        int  attrIndex = m_lds.getAttributeIndex(colName);
        // column 3 holds the mining type, column 2 the data type
        String mt = (String)m_lds.getData(LDSDataSource.MINING_TYPE, attrIndex);
        AttributeType type = (AttributeType)m_AttributeType.get(mt);
        // Only categorical attributes get a row, appended at index rows_count-1.
        if ((type != null) && (true==type.equals(AttributeType.categorical))) {
          rows_count++;
          addRows(rows_count-1, 1);
          setAttributeName(rows_count-1, colName);
          setMiningType(rows_count-1, mt);
          setDataType(rows_count-1, (String)m_lds.getData(LDSDataSource.DATA_TYPE, attrIndex));
          setBinTypeNONE(rows_count-1);
          setNumberOfBins(rows_count-1);
          setViewDefinition(rows_count-1, null);
          setDisplayNames(rows_count-1, null);
          setBinBounds(rows_count-1, null);
          // set the attribute data for later
          attributeList.add(colName);
          // Transactional keys are the raw attribute names, matching the ANAME values the stats
          // query returns.
          attributeRows.put(colName, new Integer(rows_count-1));
        }
      }
      // get some stats from the source based on the attributeList
      addCategoricStatsTX(m_conn, attributeList, attributeRows, m_sDataLocation);
      attributeRows.clear();
    }
    catch (Exception ex) {
      // Unlike the 2D variant, the exception is rethrown after the optional trace.
      if (isDebug())
        ex.printStackTrace();
      throw(ex);

    }
    finally {
    }
  }

  /**
   * read statistics for categorical columns from transactional source
   * @param con - connection to DB where table, specified in 'sourceLocation', resides.
   * @param columnNames - Vector with column names
   * @param columnRows  - Hashtable with column names and corresponing number of rows in the management table
   * @param sourceLocation - table name
   */
  protected void addCategoricStatsTX(Connection con, Vector columnNames, Hashtable columnRows,
				     String sourceLocation){
    // An empty or null list returns before any query is sent.
    if (columnNames == null || true == columnNames.isEmpty()) return;
    // One result row per attribute name: N counts non-null values, D distinct values, S the most
    // frequent value and T all rows of that attribute.
    String sTXStatsQuery =
      "SELECT {0} ANAME, count({1}) as N, count(distinct {1}) as D, stats_mode({1}) as S, count(*) as T from {2} group by {0}";
    String sReplacedString;

    sReplacedString = "\"" + m_attributeMapping + "\"";
    String aName = sReplacedString;
    sReplacedString = "\"" + m_valueMapping + "\"";
    String vName = sReplacedString;
    // A null location falls back to the sampled data location.
    sReplacedString = sourceLocation == null? getSampledDataLocation(): sourceLocation;
    String sName = sReplacedString;
    // substitute parameters into queries from query array
    String sQuery = MessageFormat.format(sTXStatsQuery, new String[] {aName, vName,sName} );
    Statement stmt = null;
    ResultSet res = null;
    try {
      // open connection
      stmt = con.createStatement();
      res = stmt.executeQuery(sQuery);
      while(res.next()){
	String cColumnName = res.getString ("ANAME");
	Integer elementRowNumber = (Integer)columnRows.get(cColumnName);
	// Attributes present in the data but not requested have no row and are skipped.
	if(elementRowNumber == null) continue;
	int nonNullRows = res.getInt("N");
	Integer totalRows = new Integer(nonNullRows);
	setData(CategoricDiscretizeDataSource.COLUMN_NAMES.TOTAL, elementRowNumber, totalRows);
	int distinctVal = res.getInt("D");
	Integer distinctValues = new Integer (distinctVal);
	setData(CategoricDiscretizeDataSource.COLUMN_NAMES.DISTINCT, elementRowNumber, distinctValues);
	String modeValue = res.getString("S");
	setData(CategoricDiscretizeDataSource.COLUMN_NAMES.MODE, elementRowNumber, modeValue);
	int totalRawDataRows = res.getInt("T");
	// T comes from count(*) of a non-empty group, so it is at least 1 and the division is defined.
	// Example: T=200 and N=150 give 25.0.
	Double missingPercent = new Double(((double)(totalRawDataRows - nonNullRows))/totalRawDataRows * 100);
	setData(CategoricDiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, elementRowNumber, missingPercent);
      }// end of while
    }
    catch (Exception ex){
      // A failure stops reading, but rows already filled keep their statistics.
      if(isDebug()) ex.printStackTrace();
    }
    finally{
      if(res !=null)
	try { res.close();  } catch (Exception e) {}
      if(stmt != null)
	try { stmt.close(); } catch (Exception e) {}
    }

  }

  /**
   * read statistics for categorical attributes in 2D dataset
   * @param con - connection to DB where table, specified in 'sourceLocation', resides.
   * @param columnNames
   * @param columnRows
   * @param sourceLocation
   */
  protected void addCategoricStats2D(Connection con, Vector columnNames, Hashtable columnRows,
				     String sourceLocation){
    // An empty or null list returns before any query is sent.
    if (columnNames == null || true == columnNames.isEmpty()) return;
    // columns are queried in chunks of 1000
    int iChunkQuantity = columnNames.size()/ATTRIBUTE_SCAN_SIZE+1;
    // The alias suffix is the global field index, not the position within the chunk, so the
    // reading loop can build N, D and S names from iIndex directly.
    String statsSubquery = "count({0}) as N{1}, count(distinct {0}) as D{1}, stats_mode({0}) as S{1} ";
    String statisticalQuery = null;
    int chunkIdx, fieldIdx, startField, endField;
    for(chunkIdx=0; chunkIdx < iChunkQuantity; chunkIdx++){
      endField = Math.min(columnNames.size(), ATTRIBUTE_SCAN_SIZE*(chunkIdx+1));
      startField = ATTRIBUTE_SCAN_SIZE*chunkIdx;
      // TOTAL is the row count of the whole source and serves as the denominator for every column
      // in the chunk.
      StringBuffer sSQL = new StringBuffer("SELECT /*+ parallel (t) */ count (*) as TOTAL,");

      // process elements in the chunk
      for(fieldIdx = startField; fieldIdx < endField; fieldIdx++){
	String columnName = (String)columnNames.elementAt(fieldIdx);

	// substitute parameters into subquery
	String sReplacedString;
	sReplacedString = "\"" + columnName  + "\"";
	String[] saParameters = new String[] { sReplacedString, String.valueOf(fieldIdx)};
	String statsPart = MessageFormat.format(statsSubquery, saParameters);
	// A comma separates every subquery after the first one in the chunk.
	if(fieldIdx > startField){ // not the first element
	  sSQL.append(",\n");
	}
	// append definition
	sSQL.append(statsPart);
      } // all columns processed

      // add location and submit query
      String sReplacedString = sourceLocation == null? getSampledDataLocation(): sourceLocation;
      // The source is wrapped as an inline view aliased t, the alias the parallel hint refers to.
      sSQL.append(MessageFormat.format(" from ({0} t)", new String[] { sReplacedString}));

      statisticalQuery = sSQL.toString();

      Statement stmt = null;
      ResultSet res = null;
      try {
	// open connection

	stmt = con.createStatement(); ;
	res = stmt.executeQuery(statisticalQuery);
	// An aggregate query without GROUP BY returns exactly one row.
	if(res.next()){ // parse results

	  // get total number of rows
	  int totalRows = res.getInt ("TOTAL");

	  // parse the rest of the results
	  int iIndex;
	  String cIndex;
	  for(iIndex=startField; iIndex < endField; iIndex++){
	    cIndex = String.valueOf(iIndex);
	    // get corresponding row number in the management table
	    Integer elementRowNumber = (Integer)columnRows.get((String)columnNames.elementAt(iIndex));
	    if(elementRowNumber == null) continue;

	    int nonNullRows = res.getInt("N"+cIndex);
	    Integer totalRowsCount = new Integer(nonNullRows);
	    setData(CategoricDiscretizeDataSource.COLUMN_NAMES.TOTAL, elementRowNumber, totalRowsCount);
	    int distinctVal = res.getInt("D"+cIndex);
	    Integer distinctValues = new Integer (distinctVal);
	    setData(CategoricDiscretizeDataSource.COLUMN_NAMES.DISTINCT, elementRowNumber, distinctValues);
	    String modeValue = res.getString("S"+cIndex);
	    setData(CategoricDiscretizeDataSource.COLUMN_NAMES.MODE, elementRowNumber, modeValue);
	    // On an empty source this is 0.0/0.0, which is NaN, and the sparsity test below is then
	    // false.
	    Double missingPercent = new Double(((double)(totalRows - nonNullRows))/(double)totalRows * 100);
	    setData(CategoricDiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT, elementRowNumber, missingPercent);
	    // set sparsity flag
	    boolean bSparse = missingPercent.doubleValue() >= m_preferences.getSparsityCutoff() ? true : false;
	    setSparsityFlag(elementRowNumber, bSparse);
	  }// end for
	} // end if
      }
      catch (Exception ex){
	// A failing chunk leaves its columns without statistics; later chunks still run.
	if(isDebug()) ex.printStackTrace();
      }
      finally{
	if(res !=null)
	  try { res.close();  } catch (Exception e) {}
	if(stmt != null)
	  try { stmt.close(); } catch (Exception e) {}
      }
    } // end of chunk processing
  }

  /* (non-Javadoc)
   *
   * @see oracle.dmt.dm4j.datasources.DiscretizeDataSource#createColumns()
   */
  protected ArrayOneDModel createColumns() throws Exception {
    addColumns(0, COLUMN_COUNT);
    return(new ArrayOneDModel(items));
  }

  /**
   * create view definition for a list of selected attributes
   * 
   * @param con - Connection to database
   * @param selectedRows - rows which are selected for view definition generation
   * @param bOverwrite - boolean flag to drop prev update create each view
   * @return   - String buffer with view definition
   */
  public StringBuffer getViewDefinition(Connection con, int[] selectedRows, boolean bOverwrite){
    StringBuffer stbViewDefinition = new StringBuffer();
    try{  
      // The label and number variants differ only in what each DECODE maps values to.
      if ( isLabels())
	stbViewDefinition = createCategoricalViewDefinition(m_tableColumns, selectedRows, getSampledDataLocation(), 
							    m_userSchemaName, m_resultViewName, bOverwrite);
      else 
	stbViewDefinition = createCategoricalViewDefinitionNumbers(m_tableColumns, selectedRows, getSampledDataLocation(), 
								   m_userSchemaName, m_resultViewName, bOverwrite);
      // Each selected TopN row also gets its own single-column view cut from the full definition.
      splitViewDefinition(stbViewDefinition, selectedRows);
    }
    catch(Exception ex){
      if (isDebug())
	ex.printStackTrace();
      // Any failure yields an empty buffer rather than a partial definition.
      stbViewDefinition = new StringBuffer();
    }
    return stbViewDefinition;
  }


  /**
   * create a single view definition for DECODE
   * 
   * @param cColumns - Vector with column names
   * @param aRows - rows - attribute numbers to include
   * @param tableName - definition of table name 
   * @param userSchemaName - schema of the created view
   * @param tableDestinationName - name of the created view
   * @param bOverwrite - clean existing bin boundaries first (transactional data)
   * @return String buffer with a definition of the created view
   */
  private StringBuffer createCategoricalViewDefinition(
				    Vector cColumns, int[] aRows,String tableName, 
				    String userSchemaName, String tableDestinationName, boolean bOverwrite){
    // Transactional multi-metric data is binned through the bin table, not a DECODE view.
    if(m_isTransactional == true && m_bSingleMetric == false)
      return createCategoricOpenEndedViewDefinitionTX(cColumns, aRows, userSchemaName, tableDestinationName, bOverwrite);

    StringBuffer sViewDefinition = new StringBuffer(
						    "CREATE VIEW "
						    + userSchemaName + "." + tableDestinationName +
						    " AS SELECT "+"\n");// start it from a new line for a convenience 

    // transforms vector of selected rows into the hash table with column names as a key
    int iTotCol = cColumns.size();
    // Keyed by the double-quoted column name, the form the lookups below use.
    Hashtable htColumns = new Hashtable(iTotCol);
    Vector vComplexAttributeList = new Vector();
    Vector vSimpleAttributeList = new Vector();

    for( int iElemCnt = 0; iElemCnt < aRows.length; iElemCnt++){
      String sColumnName = getAttributeName(aRows[iElemCnt]);
      Vector vBinBounds = getBinBounds(aRows[iElemCnt]);
      // Rows without bounds are not put in the map, so their columns are emitted unchanged.
      if(vBinBounds == null || vBinBounds.size() == 0) continue;
      String sReplacedString = "\"" + sColumnName + "\"";
      htColumns.put(sReplacedString, vBinBounds);
    }
    // create rows - attributes
    for(int iRowCnt = 0; iRowCnt < iTotCol; iRowCnt++){

      String sColumnName = (String)cColumns.elementAt(iRowCnt);
      // Complex attributes stay out of the SELECT list and are handled after FROM.
      if(m_lds.getComplexAttributeInfo(sColumnName) != null){// not a simple attribute
	vComplexAttributeList.add(sColumnName);
      }
      else{
	vSimpleAttributeList.add(sColumnName);
      }
    } // end of categorizing attributes
    // process simple fields
    for(int iRowCnt = 0; iRowCnt < vSimpleAttributeList.size(); iRowCnt++){

      String sColumnName = (String)vSimpleAttributeList.elementAt(iRowCnt);
      // regular field
      String sReplacedString = "\"" + sColumnName + "\"";

      if(null != htColumns.get(sReplacedString)){ // column is binned

	// append columns name with DECODE, open parenthese and new line
	sViewDefinition.append(" DECODE ("+sReplacedString);
	sViewDefinition.append("\n");

	// define bins
	Vector vBinBounds = (Vector)htColumns.get(sReplacedString);
	for(int iBinCnt = 0; iBinCnt < vBinBounds.size(); iBinCnt++){
	  CategoricBin bin = (CategoricBin)vBinBounds.elementAt(iBinCnt);
	  for( int i =0; i < bin.values.size(); i++){
	    sViewDefinition.append(",");
	    // Values are written between single quotes as stored; getTopNStats stores them with quotes
	    // already doubled.
	    sViewDefinition.append("'"+(String)bin.values.elementAt(i)+"'" + ",") ;
	    sViewDefinition.append("'" + bin.category + "'");
	    sViewDefinition.append("\n");
	  }
	}
	// NULL maps to NULL and every unmatched value to the Other label; the column alias follows the
	// closing parenthesis directly.
	sViewDefinition.append(",NULL,NULL,"+"'" + 
           ResourceUtilities.getUILabel("HISTOGRAM_OTHER") + "'" +")" + sReplacedString);
      }
      else { // not a binned field
	sViewDefinition.append(sReplacedString);
      }
      // append comma if not the last elements
      if(iRowCnt < vSimpleAttributeList.size() - 1)
	sViewDefinition.append(",");
      // One attribute per line, with no comma after the last simple attribute.
      sViewDefinition.append("\n");
    }
    // add the rest of attributes which are not selected
    // they are coming as is
    sViewDefinition.append(" FROM " + tableName);
    for(int iChunkCnt = 0; iChunkCnt < vComplexAttributeList.size(); iChunkCnt++){
      String sColumnName = (String)vComplexAttributeList.elementAt(iChunkCnt);
      // Only selected complex attributes are passed on here; the number variant passes every
      // complex attribute.
      boolean bSelected = isSelected(aRows, getAttributeRow(sColumnName));
      if (bSelected == false) 
	continue;
      String multiMetricColumnName ;
      
	multiMetricColumnName = m_lds.getComplexAttributeInfo(sColumnName);
	if(multiMetricColumnName != null){
	  TXColumn multiMetricAttribute = m_sampledInputCDS.getTXColumn(multiMetricColumnName);
	  if( multiMetricAttribute != null){
	    try {
	      // getAttributeRow returns -1 for attributes without a row in this source.
	      if(getAttributeRow(sColumnName) != -1){
		String valueColumnName = multiMetricAttribute.getValueColumn();
		processCatTxSource(sColumnName, valueColumnName, multiMetricColumnName,
		       (Vector)htColumns.get("\"" + sColumnName + "\""));
	      }
	    }
	    catch(Exception ex){
	      // A failure is printed and the remaining complex attributes are still processed.
	      System.out.println(ex);
	    }
	  }
      }
    }
    htColumns.clear();
    return sViewDefinition;
  }
  /**
   * write the bin boundaries of the selected categoric attributes in open ended
   * TX format into the categoric bin table and return the sampled TX view definition
   * @param columns - Vector with column names
   * @param selectedRows - rows whose bin boundaries are written
   * @param userSchemaName
   * @param tableDestinationName
   * @param bOverwrite - remove old bin boundaries of the selected rows first
   * @return StringBuffer - view definition
   */
  private StringBuffer createCategoricOpenEndedViewDefinitionTX(Vector columns, int[] selectedRows, String userSchemaName, 
							       String tableDestinationName, boolean bOverwrite){
    Connection con = null;
    try{
      // This method opens its own connection and closes it in finally.
      con = DM4JConnectionManager.getDbConnection();
      // Old bounds are removed only for the selected rows, so bins of other attributes stay in the
      // table.
      if(bOverwrite == true)
	// delete old bin boundaries defined for existing view definition
	// only for attribute that are selected for a binning
	// other attributes already have an empty bin boundary
	cleanBinBoundary(con, "\"" + m_userSchemaName + "\"." + "\"" + m_categoricalDiscretizationTableName + "\"", 
			 selectedRows);
      populateGroupCategoricBinBoundaries(con, selectedRows, m_categoricalDiscretizationTableName, m_userSchemaName);

    }
    catch(Exception ex){
      if(isDebug())
	ex.printStackTrace();
    }
    finally{
      if(con != null)
	try { con.close(); } catch (Exception e){}
    }
    
    // The returned buffer is the stored sampled TX view definition; this method only writes the
    // bin table.
    return m_txSampledViewDefinition;
  }



  /**
   * create a single view definition for DECODE with bin numbers as values
   * @param cColumns - Vector with column names
   * @param aRows - rows - attribute numbers to include
   * @param tableName - definition of table name
   * @param userSchemaName - schema of the created view
   * @param tableDestinationName - name of the created view
   * @param bOverwrite - clean existing bin boundaries first (transactional data)
   * @return String buffer with a definition of the created view
   */
  private StringBuffer createCategoricalViewDefinitionNumbers(
				    Vector cColumns, int[] aRows,String tableName, 
				    String userSchemaName, String tableDestinationName, boolean bOverwrite){
    if(m_isTransactional == true && m_bSingleMetric == false)
      return createCategoricOpenEndedViewDefinitionTX(cColumns, aRows, userSchemaName, tableDestinationName, bOverwrite);

    StringBuffer sViewDefinition = new StringBuffer(
						    "CREATE VIEW "
						    + userSchemaName + "." + tableDestinationName +
						    " AS SELECT "+"\n");// start it from a new line for a convenience 

    // transforms vector of selected rows into the hash table with column names as a key
    int iTotCol = cColumns.size();
    Hashtable htColumns = new Hashtable(iTotCol);
    Vector vComplexAttributeList = new Vector();
    Vector vSimpleAttributeList = new Vector();
    
    for( int iElemCnt = 0; iElemCnt < aRows.length; iElemCnt++){
      String sColumnName = getAttributeName(aRows[iElemCnt]);
      Vector vBinBounds = getBinBounds(aRows[iElemCnt]);
      // no bins means the attribute is not binned
      if(vBinBounds == null || vBinBounds.size() == 0) continue;
      String sReplacedString = "\"" + sColumnName + "\"";
      htColumns.put(sReplacedString, vBinBounds);
    }
    // create rows - attributes
    for(int iRowCnt = 0; iRowCnt < iTotCol; iRowCnt++){
      
      String sColumnName = (String)cColumns.elementAt(iRowCnt);
      if(m_lds.getComplexAttributeInfo(sColumnName) != null){// not a simple attribute
	vComplexAttributeList.add(sColumnName);
      }
      else{
	vSimpleAttributeList.add(sColumnName);
      }
    } // end of categorizing attributes
    // process simple fields
    for(int iRowCnt = 0; iRowCnt < vSimpleAttributeList.size(); iRowCnt++){

      String sColumnName = (String)vSimpleAttributeList.elementAt(iRowCnt);
// regular field
      String sReplacedString = "\"" + sColumnName + "\"";
      
      if(null != htColumns.get(sReplacedString)){ // column is binned
	
	// append columns name with DECODE, open parenthese and new line
	sViewDefinition.append(" DECODE ("+sReplacedString);
	sViewDefinition.append("\n");
	
	// define bins
	Vector vBinBounds = (Vector)htColumns.get(sReplacedString);
	for(int iBinCnt = 0; iBinCnt < vBinBounds.size(); iBinCnt++){
	  CategoricBin bin = (CategoricBin)vBinBounds.elementAt(iBinCnt);
	  for( int i =0; i < bin.values.size(); i++){
	      sViewDefinition.append(",");
	      sViewDefinition.append("'"+(String)bin.values.elementAt(i)+"'" + ",") ;
	      // The category is the one-based bin position, as a string literal. Example: with 3 bins
	      // the values map to '1', '2' and '3'.
	      sViewDefinition.append("'" + (iBinCnt + 1) + "'");
	      sViewDefinition.append("\n");
	  }
	}
        // Other takes the next number after the last bin, e.g. '4' for 3 bins;
        // getViewDefinition(String) rebuilds this same tail to find the end of the DECODE.
        sViewDefinition.append(",NULL,NULL,"+"'" + (vBinBounds.size() + 1) + "'" +")" + sReplacedString);
      }
      else { // not a binned field
	sViewDefinition.append(sReplacedString);
      }
      // append comma if not the last elements
      if(iRowCnt < vSimpleAttributeList.size() - 1)
	sViewDefinition.append(",");
      sViewDefinition.append("\n");
    }
    // add the rest of attributes which are not selected
    // they are coming as is
    sViewDefinition.append(" FROM " + tableName);
    // Every complex attribute is passed on here, selected or not.
    for(int iChunkCnt = 0; iChunkCnt < vComplexAttributeList.size(); iChunkCnt++){
      String sColumnName = (String)vComplexAttributeList.elementAt(iChunkCnt);
      String multiMetricColumnName ;
      
	multiMetricColumnName = m_lds.getComplexAttributeInfo(sColumnName);
	if(multiMetricColumnName != null){
	  TXColumn multiMetricAttribute = m_sampledInputCDS.getTXColumn(multiMetricColumnName);
	  if( multiMetricAttribute != null){
	    try {
	      if(getAttributeRow(sColumnName) != -1){
		String valueColumnName = multiMetricAttribute.getValueColumn();
		processCatTxSource(sColumnName, valueColumnName, multiMetricColumnName,
			       (Vector)htColumns.get("\"" + sColumnName + "\""));
	      }
	    }
	    catch(Exception ex){
	      System.out.println(ex);
	    }
	  }
      }
    }
    htColumns.clear();
    return sViewDefinition;
  }
  
  /**
   * write bin boundaries into a mapping table
   * @param con
   * @param selectedRows
   * @param destinationTableName
   * @param destinationSchemaName
   * @throws SQLException
   */
  private void populateGroupCategoricBinBoundaries(Connection con,
						   int[] selectedRows,
						   String destinationTableName,
						   String destinationSchemaName) throws SQLException{
    // Nothing is written when no rows are selected.
    if(selectedRows == null || selectedRows.length == 0) return;
    // Six columns in the order set by insertBounds: attribute, NULL, lower bound, bin value, upper
    // bound and the type 'T'.
    String insertStatement = "INSERT INTO {0}.{1} VALUES ( ?,?,?,?,?,?)";

    String statementToExecute;
    // form query
    statementToExecute = MessageFormat.format(insertStatement, new String[] {destinationSchemaName, destinationTableName});
    PreparedStatement preparedStatement = null;
    boolean bExecuted = false;
    boolean originalCommitMode = true;
    try{
      originalCommitMode = con.getAutoCommit();
      // Auto-commit is turned off so every bound of every selected row commits in a single
      // transaction.
      con.setAutoCommit(false);
      preparedStatement = con.prepareStatement(statementToExecute);
      ((OraclePreparedStatement)preparedStatement).setExecuteBatch(100);
      for(int rowCnt = 0; rowCnt < selectedRows.length; rowCnt++){
	String attributeName = getAttributeName(selectedRows[rowCnt]);
	Vector vBinningInfo = getBinBounds(selectedRows[rowCnt]);
	// Each selected row is expected to hold a bin vector; a null vector ends the whole write
	// through the catch below.
	CategoricBin []binningInfo = (CategoricBin [])vBinningInfo.toArray(new CategoricBin[vBinningInfo.size()]);
	for(int binCnt = 0; binCnt < binningInfo.length; binCnt++){
	  // the TX view's histogram reads the group id back as the category, so a whole-number
	  // category is its own group id; any other category takes its one-based position
	  int binValue = binCnt + 1;
	  try { binValue = Integer.parseInt(binningInfo[binCnt].category); } catch (NumberFormatException e) {}
	  for(int i =0; i < binningInfo[binCnt].values.size(); i++){
	    // Categoric bounds are single values, so the same value is written as both lower and upper
	    // bound.
	    insertBounds(preparedStatement, attributeName, binValue,
			 (String)binningInfo[binCnt].values.elementAt(i),(String)binningInfo[binCnt].values.elementAt(i));
	  }
	}
      }
      if(!bExecuted){
	((OraclePreparedStatement)preparedStatement).sendBatch();
	con.commit();
      }
    }
    catch(Exception ex){
      if (isDebug())
	ex.printStackTrace();
    }
    finally{
      // The caller's commit mode is restored whether or not the inserts succeeded.
      con.setAutoCommit(originalCommitMode);
      if(preparedStatement != null)
	preparedStatement.close();
    }

  }

  /**
   * insert bounds into the bin list
   * @param preparedStatement
   * @param attributeName
   * @param binValue
   * @param binBoundLower
   * @param binBoundUpper
   */
  private void insertBounds(
			    PreparedStatement preparedStatement,
			    String attributeName,
			    int binValue,
			    String binBoundLower,
			    String binBoundUpper){
    // Every row written by this method carries the bin type 'T'.
    String binType = "T";
    int iParamaterIdx = 1;
    try {
      preparedStatement.setString(iParamaterIdx++, attributeName);
      // The second column is always NULL here.
      preparedStatement.setNull(iParamaterIdx++, java.sql.Types.VARCHAR);
      if(binBoundLower == null)
	preparedStatement.setNull(iParamaterIdx++, java.sql.Types.VARCHAR);
      else
	preparedStatement.setString(iParamaterIdx++, binBoundLower);
      preparedStatement.setInt(iParamaterIdx++, binValue);
      preparedStatement.setString(iParamaterIdx++, binBoundUpper);
      preparedStatement.setString(iParamaterIdx++, binType);
      // With execute batching set on the statement, this queues the row instead of sending it at
      // once.
      preparedStatement.executeUpdate();
    }
    catch(Exception ex){
      // A failed row is skipped and later rows are still queued.
      if(isDebug())
	ex.printStackTrace();
    }
  }


  /**
   * parse view definition and split it into parts. Write in with a proper names
   * 
   * @param stbViewDefinotion - view definition as a string buffer
   * @param aSelectedAttributes - list of attribute rows for which a view definition 
   * is present
   */
  public void splitViewDefinition(StringBuffer stbViewDefinotion, int[] aSelectedAttributes){
    // Transactional multi-metric data has no DECODE text to split.
    if(m_isTransactional == true && m_bSingleMetric == false){
      splitViewDefinitionTX(stbViewDefinotion, aSelectedAttributes);
      return;
    }
    StringBuffer attributeView = new StringBuffer("CREATE VIEW ");
    attributeView.append("\"" + m_userSchemaName + "\"" + "." +  "\"" + m_resultViewName + "\"");
    attributeView.append( " AS SELECT ");
    String sDefinition = stbViewDefinotion.toString();

    for(int i = 0; i < aSelectedAttributes.length; i++){
      // Only TopN rows get a per-attribute view.
      if(isTopNBinning(aSelectedAttributes[i]) == false) continue;
      String fieldName = getAttributeName(aSelectedAttributes[i]);
      String quotedColumnName = "\"" + fieldName + "\"";

      // Relies on the exact " DECODE (" + quoted name text written by the view builders.
      int begin = sDefinition.indexOf(" DECODE (" + quotedColumnName);
					    
      if(begin == -1){
	if(isDebug()){
	  System.out.println("Looking for: DECODE (" + quotedColumnName);
	  System.out.println("In string:" + sDefinition);

	}
	continue;
      }
      String searchstring = ")" + quotedColumnName;
      // The DECODE is closed by its alias, written as ")" + quoted name.
      int end = sDefinition.indexOf(searchstring);
      if(end == -1) {
	if(isDebug()){
	  System.out.println("Looking for:" + searchstring);
	  System.out.println("In string:" + sDefinition);
	}
	continue;
      }
      // Example result: CREATE VIEW "S"."V" AS SELECT  DECODE ("C" ... )"C" FROM <sampled
      // location>.
      StringBuffer partialViewDefinition = new StringBuffer(attributeView.toString());
      partialViewDefinition.append(sDefinition.substring(begin,end ));
      partialViewDefinition.append(searchstring);
      partialViewDefinition.append(" FROM ");
      partialViewDefinition.append(getSampledDataLocation());
      setViewDefinition(aSelectedAttributes[i], partialViewDefinition);
    }// end of for
  }

  /* (non-Javadoc)
   *
   * @see oracle.dmt.dm4j.datasources.DiscretizeDataSource#getViewDefinition(java.lang.String)
   */
  public Object getViewDefinition(String tableColumnsName) {

    // Transactional multi-metric data returns the stored TX definition without building anything.
    if(m_isTransactional == true && m_bSingleMetric == false) return m_txViewDefinition;
    StringBuffer stbViewDefinition = new StringBuffer();
    // With a null name the text starts at " AS SELECT", for callers that add their own CREATE
    // VIEW.
    if (tableColumnsName != null) {
      stbViewDefinition.append("CREATE VIEW "+tableColumnsName);
    }
    stbViewDefinition.append(" AS SELECT ");

    int cnt = m_tableColumns.size();
    Vector vSimpleColumns = new Vector();
    Vector vComplexColumns = new Vector();

    for (int i=0; i < cnt; i++) {
      String colName = (String)m_tableColumns.elementAt(i);
      if( m_lds.getComplexAttributeInfo(colName) == null )
	vSimpleColumns.add(colName);
      else
	vComplexColumns.add(colName);

    }
    // write out simple attributes
    int colCount = vSimpleColumns.size();
    for ( int i = 0; i < colCount; i++) {
      String colName = (String)vSimpleColumns.elementAt(i);
      int     attIndex = getAttributeRow(colName); // in the DiscretizeDataSource
      // Used only when this source has no row for the column, so the parent's case statement
      // applies.
      int     parentAttIndex = m_parentSource.getAttributeRow(colName); // already discretized
      if (attIndex != -1) {
	Vector binBounds = getBinBounds(attIndex);
	StringBuffer attributeView = this.getViewDefinition(attIndex);
	if (attributeView != null && attributeView.length() != 0) {
	  // cut the DECODE expression out of the attribute's own view definition
	  int begin = -1;
	  int end = -1;
	  // indexOf points at the leading space; the loop below steps forward to the opening
	  // parenthesis.
	  int idx = attributeView.indexOf(" DECODE (");
	  while (idx < attributeView.length()) {
	    if (attributeView.charAt(idx) != '(') {
	      idx++;
	      continue;
	    }
	    begin = idx;
	    String closing;
	    // The tail searched for must match the variant that built the per-attribute view, labels
	    // or bin numbers.
	    if (isLabels())
	      closing = ",NULL,NULL,'" + ResourceUtilities.getUILabel("HISTOGRAM_OTHER") + "')";
	    else
	      closing = ",NULL,NULL,'" + (binBounds.size() + 1) + "')";
	    int closingIdx = attributeView.indexOf(closing);
	    if (closingIdx != -1)
	      end = closingIdx + closing.length();
	    break;
	  }
	  // When either end is missing the column is left out entirely, alias included.
	  if (begin == -1 || end == -1) {
	    if (isDebug())
	      System.out.println("malformed view definition");
	    continue;
	  }
	  // begin+1 skips the parenthesis that " DECODE (" adds back; end includes the closing
	  // parenthesis, and the alias is appended below.
	  stbViewDefinition.append(" DECODE (" + attributeView.substring(begin + 1, end));
	}
      }
      // attribute binned by the parent source
      else
      if(parentAttIndex != -1){
	stbViewDefinition.append(m_parentSource.getCaseStatement(parentAttIndex)); 
      }
      String outColName = getColumnName(colName);
      stbViewDefinition.append(" \"" + outColName + "\"");
      if ( i < (colCount - 1))
	stbViewDefinition.append(",");
    }

    // Single-metric data adds the attribute and sequence id columns; otherwise the skipped
    // attributes follow, with a leading comma only when simple columns came first.
    if( isSingleMetric() == true ) {
      addSingleMetric(stbViewDefinition);
      stbViewDefinition.append(" FROM ");
    }
    else if (cnt == 0) {
      addSkippedAttributesToViewDefinition(stbViewDefinition, false);
      stbViewDefinition.append(" * FROM ");
    }
    else {
      addSkippedAttributesToViewDefinition(stbViewDefinition, true);
      stbViewDefinition.append(" FROM ");
    }
    // Complex columns are handed to this source or to the parent after FROM; they never appear in
    // the SELECT list.
    for(int chunkCnt = 0; chunkCnt < vComplexColumns.size(); chunkCnt++){
      String colName = (String)vComplexColumns.elementAt(chunkCnt);
      // add code to pass information to parent data source
      String multiMetricColumnName ;
      
	multiMetricColumnName = m_lds.getComplexAttributeInfo(colName);
	if(multiMetricColumnName != null){
	  TXColumn multiMetricAttribute = m_sampledInputCDS.getTXColumn(multiMetricColumnName);
	  if( multiMetricAttribute != null){
	    try {
	      int attIndex = getAttributeRow(colName); // in the DiscretizeDataSource
	      if(attIndex != -1){/* attribute managed by th discretizedDataSource */
		String valueColumnName = multiMetricAttribute.getValueColumn();
		processCatTxSource(colName, valueColumnName, multiMetricColumnName, getBinBounds(attIndex));
	      }
	      else
	      { // attribute managed by the parent
		int parentAttIndex = m_parentSource.getAttributeRow(colName);
		if( parentAttIndex != -1){
		  String valueColumnName = multiMetricAttribute.getValueColumn();
		  Hashtable binningTypeDetails = new Hashtable();
		  binningTypeDetails.put(colName,m_parentSource.getBinningType(parentAttIndex));
		  // Parent bins are converted to BinBound entries keyed by the double-quoted column name
		  // for processNumTxSource.
		  DiscretizeDataSource.BinBoundMap binBounds = new DiscretizeDataSource.BinBoundMap(1);
		  Vector vBinObjects = m_parentSource.getBinBounds(parentAttIndex);
		  if(vBinObjects != null && vBinObjects.size() != 0){
		    Object[] binsUnresolved = vBinObjects.toArray(new Bin[vBinObjects.size()]);
		    for(int binCnt = 0; binCnt < binsUnresolved.length; binCnt++){
		      Bin bin = (Bin)binsUnresolved[binCnt];
                        int binNumber = bin.getBinNumber();
                        double lowerBound = bin.getLowerBound();
                        double upperBound = bin.getUpperBound();
		      BinBound binBound = new BinBound(binNumber, lowerBound, upperBound);
		      binBounds.addBinBound("\"" + colName + "\"",binBound);
		    }
		  }
		  m_parentSource.processNumTxSource(colName, valueColumnName, multiMetricColumnName, binBounds, binningTypeDetails);
		}
	      }
	    }
	    catch(Exception ex){
	      System.out.println(ex);
	    }
	  }
	}
    }
    
    return stbViewDefinition;
  }
  
  /**
   * Method to add the skipped columns to the view definition
   *
   * @param viewDefinition - view definition to append to
   * @param isStart - prepend a comma before the skipped columns
   */
  protected void addSkippedAttributesToViewDefinition(StringBuffer viewDefinition, boolean isStart){
    // Skipped attributes are appended after the processed ones, unchanged.
    Vector nodes = m_lds.getSkippedAttributes();

    if (  nodes.isEmpty() ) {
      return;
    }
    int cnt = nodes.size();
    // The leading comma is needed only when columns were written before.
    if ( isStart == true ) viewDefinition.append(",");
    for (int i = 0; i < cnt; i++){
      String att = (String)nodes.elementAt(i);
      viewDefinition.append(" \"" + att + "\"");
      if (i < cnt -1)
        viewDefinition.append(",");
    }
  }

  /**
   * Method to add the single metric attribute to the view definition
   *
   * 
   */
  protected void addSingleMetric(StringBuffer viewDefinition){
    // Always starts with a comma, so at least one column must already be in the list.
    viewDefinition.append(",");
    viewDefinition.append(" \"" + m_attributeMapping + "\"");

    viewDefinition.append(",");
    viewDefinition.append(" \"" + m_seqIdMapping + "\"");
  }

  /**
   * Get the frequency of each attribute value in its final binning
   *        bin# 0-(n-1) are the bins
   *        n (last one) is the catch-all "other" category
   */
  public int[] getCategoricAttributeFrequencyTX(Connection con, int attributeRow, String attributeName,
                                                      String sampledData, boolean overwrite) {
    Statement    stmt = null;
    ResultSet    rs   = null;
    StringBuffer query;
    StringBuffer viewDefinition = null;
    Vector binningInfo = this.getBinBounds(attributeRow);
    // One slot per bin plus a final slot for Other. Example: 3 bins give 4 slots and Other is
    // index 3.
    int [] frequency = new int[binningInfo.size() + 1];
    Hashtable displayNames = new Hashtable();

    try {
      // Generate the view that defines the binning
      query = new StringBuffer(MessageFormat.format(HISTOGRAM_VALUES_TX[0], new Object[] {"\"" + m_valueMapping + "\""}));
      viewDefinition = this.getViewDefinition(attributeRow);
      // Without a stored per-attribute view, one is built for this single row.
      if(viewDefinition == null){
	viewDefinition = getViewDefinition(con, new int[]{attributeRow},overwrite);
      }

      // If the view was defined, then continue
      if (viewDefinition != null) {

        // The CREATE VIEW prefix is dropped so the definition can be used as a subquery.
        int indexOfStartSelect = viewDefinition.toString().indexOf("SELECT");

        query.append(new StringBuffer(viewDefinition.substring(indexOfStartSelect)));

        // Specify the query that returns the binning frequencies
        // The replaced string contains the format of the return data
        Object[] replaceValues = new Object[] {"\"" + m_valueMapping + "\"", "'" + attributeName.replace("'", "''") + "'" ,
                                               "\"" + m_attributeMapping + "\""};
        query.append(MessageFormat.format(HISTOGRAM_VALUES_TX[1], replaceValues));
        stmt = con.createStatement();
        rs = stmt.executeQuery(query.toString());

	// define mapping between value and frequency
	while (rs.next()) {
	  // get each bin value and the corresponding count from the binned view
	  String binNumber = rs.getString("BIN_NUMBER");
	  int tally = rs.getInt("FREQUENCY");
	  // BIN_NUMBER is matched against bin categories; a value with no bin gets the null-value
	  // label.
	  String description = getLabel(binningInfo, binNumber);
	  if(description == null)
	    description = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
	  
	  // Assign frequency count.
	  // Values not found in any bin are counted in the last (other) bin
	  boolean bFound = false;
	  for(int vloopCnt = 0; vloopCnt < binningInfo.size(); vloopCnt++) {;
            CategoricBin bin = (CategoricBin)binningInfo.elementAt(vloopCnt);
            for( int i = 0; i < bin.values.size(); i++){
              // A row counts toward the first bin whose string values equal the label; otherwise
              // it falls to Other.
              if( description.compareTo(bin.getBinStringValues()) == 0){
                bFound = true;
              }
            }

	    if(bFound == true){
	      frequency[vloopCnt] += tally;
	      break;
	    }
	  }
	  if(bFound == false){
	    frequency[frequency.length - 1] += tally;
	  }
	}
	// assign names
	for(int valueCnt = 0; valueCnt < binningInfo.size(); valueCnt++){
	  CategoricBin bin = (CategoricBin)binningInfo.elementAt(valueCnt);
	  displayNames.put(new Integer(valueCnt), bin);
	}
	String binName = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
	Vector vBin = getOther(binningInfo, attributeRow);
	// Other sits under key binningInfo.size(), next to the bins keyed 0 to size-1.
	displayNames.put(new Integer(binningInfo.size()), new CategoricBin(binName, vBin ));// catchall category
      }
      
      
    } catch (Exception e) {
      if (isDebug()) {
        e.printStackTrace();
      }
      // On any failure the method returns null and the row's cells stay unchanged.
      displayNames.clear();
      displayNames = null;
      frequency = null;
    } finally {
      try { stmt.close(); } catch (Exception e) {}
    }
    // When no view definition was available no names were set, and null is returned.
    if (displayNames == null || true == displayNames.isEmpty()) return null;
    setDisplayNames(attributeRow, displayNames);
    setNumberOfBins(attributeRow, binningInfo.size());
    // The bin type is rewritten with the current bin count, e.g. "TopN:3".
    setBinType(attributeRow, getBinType(attributeRow), binningInfo.size());
    return(frequency);
  }
    
  public int[] getCategoricAttributeFrequency(Connection con, int attributeRow, String attributeName, 
					      String sampledData, boolean overwrite) {
    // Transactional multi-metric data is counted by the TX variant.
    if(m_isTransactional == true && m_bSingleMetric == false)
      return getCategoricAttributeFrequencyTX(con, attributeRow, attributeName,
					      sampledData, overwrite); 
    Statement    stmt = null;
    ResultSet    rs   = null;
    StringBuffer query;
    StringBuffer viewDefinition = null;
    Vector binningInfo = this.getBinBounds(attributeRow);
    // One slot per bin plus a final slot for Other.
    int [] frequency = new int[binningInfo.size() + 1];
    Hashtable displayNames = new Hashtable();

    try {
      // Generate the view that defines the binning
      query = new StringBuffer(MessageFormat.format(HISTOGRAM_VALUES[0], new Object[] {"\"" + attributeName + "\""}));
      viewDefinition = this.getViewDefinition(attributeRow);
      if(viewDefinition == null){
	viewDefinition = getViewDefinition(con, new int[]{attributeRow},overwrite);
      }

      // If the view was defined, then continue
      if (viewDefinition != null) {

        int indexOfStartSelect = viewDefinition.toString().indexOf("SELECT");

        // The CREATE VIEW prefix is dropped so the definition can be used as a subquery.
        query.append(new StringBuffer(viewDefinition.substring(indexOfStartSelect)));

        // Specify the query that returns the binning frequencies
        // The replaced string contains the format of the return data
        Object[] replaceValues = new Object[] {"\"" + attributeName + "\""};
        query.append(MessageFormat.format(HISTOGRAM_VALUES[1], replaceValues));
        stmt = con.createStatement();
        rs = stmt.executeQuery(query.toString());

	// define mapping between value and frequency
	while (rs.next()) {
	  // get each bin value and the corresponding count from the binned view
	  String binNumber = rs.getString("BIN_NUMBER");
	  int tally = rs.getInt("FREQUENCY");
	  // BIN_NUMBER is matched against bin categories; a value with no bin gets the null-value
	  // label.
	  String description = getLabel(binningInfo, binNumber);
	  if(description == null)
	    description = ResourceUtilities.getUILabel("HISTOGRAM_NULL_VALUE");
	  
	  // Assign frequency count.
	  // Values not found in any bin are counted in the last (other) bin
	  boolean bFound = false;
	  for(int vloopCnt = 0; vloopCnt < binningInfo.size(); vloopCnt++) {;
            CategoricBin bin = (CategoricBin)binningInfo.elementAt(vloopCnt);
            for( int i = 0; i < bin.values.size(); i++){
              // A row counts toward the first bin whose string values equal the label; otherwise
              // it falls to Other.
              if( description.compareTo(bin.getBinStringValues()) == 0){
                bFound = true;
              }
            }

	    if(bFound == true){
	      frequency[vloopCnt] += tally;
	      break;
	    }
	  }
	  if(bFound == false){
	    frequency[frequency.length - 1] += tally;
	  }
	}
	// assign names
	for(int valueCnt = 0; valueCnt < binningInfo.size(); valueCnt++){
	  CategoricBin bin = (CategoricBin)binningInfo.elementAt(valueCnt);
	  displayNames.put(new Integer(valueCnt), bin);
	}
	String binName = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
	Vector vBin = getOther(binningInfo, attributeRow);
	// Other sits under key binningInfo.size(), next to the bins keyed 0 to size-1.
	displayNames.put(new Integer(binningInfo.size()), new CategoricBin(binName, vBin ));// catchall category
      }
      
      
    } catch (Exception e) {
      if (isDebug()) {
        e.printStackTrace();
      }
      // On any failure the method returns null and the row's cells stay unchanged.
      displayNames.clear();
      displayNames = null;
      frequency = null;
    } finally {
      try { stmt.close(); } catch (Exception e) {}
    }
    // When no view definition was available no names were set, and null is returned.
    if (displayNames == null || true == displayNames.isEmpty()) return null;
    setDisplayNames(attributeRow, displayNames);
    setNumberOfBins(attributeRow, binningInfo.size());
    setBinType(attributeRow, getBinType(attributeRow), binningInfo.size());
    return(frequency);
  }

  /**
   * Find a label for a specific bin
   * @param binningInfo
   * @param category
   * @return string with a label for a bin or null - may be an error
   */
  private String getLabel(Vector binningInfo, String category){
    if(category == null) return null;
    String value = null;
    for(int binCnt = 0; binCnt < binningInfo.size(); binCnt++){
      CategoricBin bin = (CategoricBin)binningInfo.elementAt(binCnt);
      // Categories are compared exactly, case included.
      if(category.compareTo(bin.category) == 0){
	return bin.getBinStringValues();
      }
    }
    return value;
  }


  /**
   * Get the bin selected for this attribute. value is returned like 'TopN:3'
   * 
   * @param row - row in a table
   * @return String - with a bin name
   */
  public String getBinType(int row) {
    String type = (String)getData(COLUMN_NAMES.BINTYPE, row);
    // "TopN:3" gives "TopN"; NONE is stored without a colon and comes back whole.
    int typeLength = type.indexOf(":");
    if (typeLength == -1) return(type);
    return(type.substring(0,typeLength));
  }

  /**
   * Set the type of the binning of this column
   * 
   * @param row - a particular row in the table
   * @param type of binnint - String
   * @param number of bins for this row
   */
  public void setBinType(int row, String type, int numClasses) {
    // NONE is stored without a count and every other type as "type:n", the form getBinType splits.
    if( type.compareTo(BinningType.NONE.getName()) == 0)
      setData(COLUMN_NAMES.BINTYPE, row, type);
    else
    setData(COLUMN_NAMES.BINTYPE, row, type+":"+String.valueOf(numClasses));
    // Only NONE and TOPN change the options treatment; other types leave it as it was.
    if(options != null){
      if(type.equalsIgnoreCase(BinningType.NONE.getName()))
	options.setCategoricalDiscretizeTreatment(NONE);
      else
      if(type.equalsIgnoreCase(BinningType.TOPN.getName()))
	options.setCategoricalDiscretizeTreatment(TOPN_BINNING);
    }
  }
  
  /**
   * Set the type of binning for column in a particular row
   * 
   * @param row - row to add the information
   */
  public void setBinTypeNONE(int row) {
    setData(COLUMN_NAMES.BINTYPE, row, BinningType.NONE.getName());
  }

  /**
   * Get the bin boundary objects for this attribute.
   * 
   * @param row
   * @return Vector of CategoricBin
   */
  public Vector getBinBounds(int row) {
    return ((Vector)getData(COLUMN_NAMES.BINBOUNDS, row));
  }
  
  /**
   * Set the bin boundary objects for this attribute
   * 
   * @param row
   * @param binBounds
   */
  public void setBinBounds(int row, Vector binBounds) {
    setData(COLUMN_NAMES.BINBOUNDS, row, binBounds);
  }
  
  /**
   * get the view definition for this binning strategy
   * @param row
   * @return
   */
  public StringBuffer getViewDefinition(int row){
    return (StringBuffer)getData(COLUMN_NAMES.VIEW_DEFN, row);
  }
 
  /**
   * 
   * @param row
   * @param viewDefinition
   */
  public void setViewDefinition(int row, StringBuffer viewDefinition){
    setData(COLUMN_NAMES.VIEW_DEFN, row, viewDefinition);
  }

  /**
   * return the attribute name in a particular row
   * @param row - integer representing a particular row in the table
   * @return String with a name of attribute
   */
  public String getAttributeName(int row) {
    return( (String)getData(COLUMN_NAMES.NAME, row) );
  }
  
  /**
   * 
   * @param row
   * @param name
   */
  public void setAttributeName(int row,String name) {
    setData(COLUMN_NAMES.NAME, row, name);
    // Keeps m_NameRow in step with the NAME column; cleanUp clears both.
    m_NameRow.put(name, new Integer(row));
  }
  
  /**
   * Method returns the mining type of this attribute 
   * @param row - integer - row to get data from
   * @return String Mining Type
   */
  public String getMiningType(int row) {
    return((String)getData(COLUMN_NAMES.MTYPE, row));
  }
  
  /**
   * 
   * @param row
   * @param miningType
   */
  public void setMiningType(int row, String miningType)  { 
    setData(COLUMN_NAMES.MTYPE, row, miningType);
  }

  /**
   * 
   * @param row
   * @return String - data type for a particular row
   */
  public String getDataType(int row) {
    return( (String)getData(COLUMN_NAMES.DTYPE, row) );
  }

  /**
   * 
   * @param row
   * @param dataType
   */
  public void setDataType(int row, String dataType) {
    setData(COLUMN_NAMES.DTYPE, row, dataType);
  }

  /**
   * get number of bins in the table's cell
   * @param row
   * @return
   */
  public Integer getNumberOfBins(int row) {
    return ((Integer)getData(COLUMN_NAMES.BINNUMBER, row));
  }

  /**
   * set number of bins in the table's cell
   * @param row
   * @param binNumber
   */
  public void setNumberOfBins(int row, int binNumber) {
    setData(COLUMN_NAMES.BINNUMBER, row, new Integer(binNumber));
  }
  
  /**
   * 
   * @param row
   */
  public void setNumberOfBins(int row) {
    setData(COLUMN_NAMES.BINNUMBER, row, null);
  }
  
  /**
   * get display names for this binning strategy in a particular row
   * @param row
   * @return
   */
  public Hashtable getDisplayNames(int row) {
    return ((Hashtable)getData(COLUMN_NAMES.DISPLAY_NAMES, row));
  }
  
  /**
   * 
   * @param row
   * @param displayNames
   */
  public void setDisplayNames(int row, Hashtable displayNames) {
    setData(COLUMN_NAMES.DISPLAY_NAMES, row, displayNames);
  }
  
  /**
   * 
   * @param row
   * @return int - value of missing data per attribute
   */
  public Integer getMissingValuePercent(int row) {
    Number percent = (Number)getData(COLUMN_NAMES.MISSING_PERCENT, row);
    // Stored percentages are Doubles and are truncated here, e.g. 25.9 becomes 25.
    return percent == null ? null : new Integer(percent.intValue());
  }
  
  /**
   * 
   * @param row
   * @param percent
   */
  public void setMissingValuePercent(int row, int percent) {
    // Stored as an Integer; the getter reads any Number, so both forms work.
    setData(COLUMN_NAMES.MISSING_PERCENT, row, new Integer(percent));
  }

  /**
   * 
   * @param row
   * @return number of distinct values
   */
  public Integer getDistinctValue(int row) {
    return ((Integer)getData(COLUMN_NAMES.DISTINCT, row));
  }

  /**
   * 
   * @param row
   * @return total number of values (not missing) for a particular row
   */
  public Integer getTotalCount(int row) {
    return((Integer)getData(COLUMN_NAMES.TOTAL, row));
  }
  

  /**
   * 
   * @param row
   * @return mode value for this row
   */
  public String getMode(int row) {
    return((String)getData(COLUMN_NAMES.MODE, row));
  }

  /**
   * Set the activity type for this row. Certain activities require different
   * formats for the data.
   * @param row
   * @param type
   */
  public void setActivityType(int row, ActivityType type) {
    setData(COLUMN_NAMES.DEFAULT_ALGORITHM, row, type);
  }

  /**
   * Get the activity type for this row.
   * @param row
   * @return ActivityType
   */
  public ActivityType getActivityType(int row) {
    return ((ActivityType)getData(COLUMN_NAMES.DEFAULT_ALGORITHM, row));
  }

  /**
   * Set/Get the complex attribute associated with this column.
   * When analyzing this column, the attribute will be accessed through
   * the complex attribute.
   */
  public void setComplexAttribute(int row, String complexAttribute) {
    setData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, row, complexAttribute);
  }
  public String getComplexAttribute(int row) {
    return ((String)getData(COLUMN_NAMES.COMPLEX_ATTRIBUTE, row));
  }
  
  /**
   * Is this column a sparse column?
   * @ param row
   * @ param yesNo
   */
  public void setSparsityFlag(int row, boolean yesNo ){
    setData(COLUMN_NAMES.SPARSITY_FLAG,  row,  new Boolean(yesNo)); 
  }
    
  public boolean getSparsityFlag(int row ){
    // Only rows that went through addCategoricStats2D hold a flag; unboxing an unset cell throws
    // NullPointerException.
    return (Boolean)getData(COLUMN_NAMES.SPARSITY_FLAG,  row);
  }
 
  /**
   * When the user UN selects an attribute in the treatments panel,
   * we have to make sure the view definition, bin type and number
   * and bin boundaries are all removed/reset properly.
   * @param row
   */
  public void markAttributeUnBinned(int row) {
    // All four cells are reset together, so the row reads as unbinned everywhere.
    setViewDefinition(row, null);
    setBinTypeNONE(row);
    setNumberOfBins(row);
    setBinBounds(row, null);
  }
  
  /**
   * when we bin an attribute, the binning type and binned atts is
   * all ready set, so we just have to reset the view definition
   * so it will be re-written out in the case statement.
   * @param row
   */
  public void markAttributeBinned(int row, BinningType type, int numBins) {
    // Only the BINTYPE cell changes; the view definition and bounds keep their current values.
    setBinType(row, type.getName(), numBins);
  }
  
  /**
   * Augment the data source based on a set of new attributes/mining types
   * 
   * @param attributeTypes
   * @throws Exception
   */
  public void augmentDataSource(Connection conn, Hashtable attributeTypes,
				DiscretizationLDSDataSource lds) throws Exception {
    // The new LDS must be set first, since the mining and data types below are read from it.
    m_lds = lds;
    try {
      // New rows are appended after the existing ones.
      int        rows_count = this.getRowCount();
      // Hashtable keys come back in no fixed order, so the order of new rows is not the caller's
      // order.
      Enumeration enum1 = attributeTypes.keys();
      Vector attributeList = new Vector();
      Hashtable attributeRows = new Hashtable();
      
      while( enum1.hasMoreElements() ){
	String   colName = (String)enum1.nextElement();
	String     mt = (String)attributeTypes.get(colName);
	AttributeType type = (AttributeType)m_AttributeType.get(mt);
	
	if ((type != null) && (true==type.equals(AttributeType.categorical))) {
	  
	  rows_count++;
	  addRows((rows_count-1), 1);
	  setAttributeName(rows_count-1, colName);
	  setMiningType(rows_count-1, m_lds.getMiningType(colName));
	  setDataType(rows_count-1,   m_lds.getDataType(colName));
	  setBinTypeNONE(rows_count-1);
	  setNumberOfBins(rows_count-1);
	  setViewDefinition(rows_count-1, null);
	  setDisplayNames(rows_count-1, null);
	  setBinBounds(rows_count-1, null);
	  // set the attribute data for later
	  attributeList.add(colName);
	  attributeRows.put(colName, new Integer(rows_count-1));
	}
      }
      // get some stats from the source based on the attributeList
      if(m_isTransactional == true && m_bSingleMetric == false)
	addCategoricStatsTX(conn, attributeList, attributeRows, m_sDataLocation);
      else
	addCategoricStats2D(conn, attributeList, attributeRows, null);
      attributeRows.clear();
    }
    catch (Exception ex) {
      if(isDebug())
	ex.printStackTrace();
      // Rows added before a failure stay; the exception is rethrown.
      throw(ex);
    }
    finally {
    }
  }

  /**
   * Add some stats to an existing Data source
   * 
   * @param columnNames
   * @param columnRows
   * @param sourceLocation
   */
  public void addCatedoricStats( Vector columnNames, Hashtable columnRows, String sourceLocation){
    if (columnNames == null || true == columnNames.isEmpty()) return;
    Connection con = null;
    try {
      // This method opens its own connection and closes it in finally.
      con = DM4JConnectionManager.getDbConnection();
      if(m_isTransactional == true && m_bSingleMetric == false)
	addCategoricStatsTX(con,columnNames, columnRows, m_sDataLocation);
      else
	addCategoricStats2D(con,columnNames, columnRows, null);
    } catch (Exception e) {
      if (isDebug())
        e.printStackTrace();
    } finally {
      if (con != null) try { con.close(); } catch (Exception e) {}
    }
  }

  /**
   * Add some stats to an existing datasource
   * @param row
   * @param topNBins
   */
  public void getTopNStats(int row, int topNBins){
    Connection con = null;
    try {
      // This method opens its own connection and closes it in finally.
      con = DM4JConnectionManager.getDbConnection();
      getTopNStats(con, row, topNBins);
    } catch (Exception e) {
      if (isDebug())
        e.printStackTrace();
    } finally {
      if (con != null) try { con.close(); } catch (Exception e) {}
    }
  }

  /**
   * Get Top N stats for a particular attribute
   * @param row
   * @param topNBins
   */
  protected void getTopNStats(Connection conn, int row, int topNBins){
    if(m_isTransactional == true && m_bSingleMetric == false){
      getTopNStatsTX(conn, row, topNBins);
      return;
    }
    String sQuerySelection = String.valueOf(topNBins);
    String sValueColumn = getColumnName(getAttributeName(row));
    Statement    stmt = null;
    ResultSet    rs   = null;

    try {
      // Returns the topNBins most frequent non-null values, ties broken by value descending;
      // rownum applies only after the inner ordering. Example: counts a=5, b=5, c=2 with n=2 give
      // b, then a.
      String pattern = "SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
      String colVal = "\"" + sValueColumn + "\"";
      String sSourceLocation = getSampledDataLocation();
      stmt = conn.createStatement();
      String sResultQuery = MessageFormat.format(pattern, new Object[] {colVal, sSourceLocation, sQuerySelection});
      rs = stmt.executeQuery(sResultQuery);
      Vector bins = new Vector();
      while (rs.next()) {
	Vector binValues = new Vector();
	
	String binValue = rs.getString(1);
	// quote single quote
	String convertedString = null;
	try {
	  // Quotes are doubled before storing, because the view builders write the values into SQL
	  // literals as they are.
	  convertedString = TransformsDirector.getReplacedString(binValue, "'", "''");
	}
	catch (Exception e){
	  convertedString = binValue;
	}
	binValues.add(convertedString);
	// Each value is its own bin and serves as its own category.
	bins.add(new CategoricBin(convertedString, binValues));
      }
      setBinBounds(row, bins);
    }
    catch (Exception ex) {
      if(isDebug())
	ex.printStackTrace();
    }
    finally {
      // Close failures are ignored, including when the query never opened a result set.
      try { rs.close(); stmt.close(); } catch (Exception e) {}
    }
  }
  
  /**
   * overloaded 
   */
  public void getTopNStats( Connection conn, Vector attributeNames, Hashtable rowNumbers, String location){
    // Transactional multi-metric data reads values from the value column instead.
    if(m_isTransactional == true && m_bSingleMetric == false){
      getTopNStatsTX(conn, attributeNames,rowNumbers,location);
      return;
    }
    if (attributeNames == null || true == attributeNames.isEmpty()) return;
    String dataLocation = location == null ? getSampledDataLocation() : location;
    for(int attributeCnt = 0; attributeCnt < attributeNames.size(); attributeCnt++){
      String attributeName = (String)attributeNames.elementAt(attributeCnt);
      Integer attributeRow = (Integer)rowNumbers.get(attributeName);
      Statement    stmt = null;
      ResultSet    rs   = null;

      if(attributeRow == null) continue;
      int row = attributeRow.intValue();
      String sValueColumn = getColumnName(attributeName);
      Integer topNBins = getNumberOfBins(row);

      // Rows without a stored bin count are skipped and keep their current bounds.
      if(topNBins == null) continue;
      try {
	String pattern = "SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
	String colVal = "\"" + sValueColumn + "\"";
	String sSourceLocation = dataLocation;
	stmt = conn.createStatement();
	String sResultQuery = MessageFormat.format(pattern, new Object[] {colVal, sSourceLocation,String.valueOf(topNBins)} );
	rs = stmt.executeQuery(sResultQuery);
	Vector bins = new Vector();
	while (rs.next()) {
	  Vector binValues = new Vector();
	  
	  String binValue = rs.getString(1);
	  // quote single quote
	  String convertedString = null;
	  try {
	    convertedString = TransformsDirector.getReplacedString(binValue, "'", "''");
	  }
	  catch (Exception e){
	    convertedString = binValue;
	  }
	  binValues.add(convertedString);
	  bins.add(new CategoricBin(convertedString, binValues));
	}
	// The stored bounds are replaced even when the query returns no rows.
	setBinBounds(row, bins);
      }
      catch (Exception ex) {
	if(isDebug())
	  ex.printStackTrace();
      }
      finally {
	try { rs.close(); stmt.close(); } catch (Exception e) {}
      }
    }
  }

  /**
   * Top N stats for a transactional source; the values are read from the
   * value column for the rows of each attribute. Attributes whose distinct
   * value count does not exceed stopValue are marked as not binned.
   */
  public void getTopNStatsTX( Connection conn, Vector attributeNames, 
			      Hashtable rowNumbers, String location, int stopValue){
    if (attributeNames == null || true == attributeNames.isEmpty()) return;
    String dataLocation = location == null ? getSampledDataLocation() : location;

    for(int attributeCnt = 0; attributeCnt < attributeNames.size(); attributeCnt++){
      String attributeName = (String)attributeNames.elementAt(attributeCnt);
      Integer attributeRow = (Integer)rowNumbers.get(attributeName);

      if(attributeRow == null) continue;
      PreparedStatement stmt = null;
      ResultSet    rs   = null;
      int row = attributeRow.intValue();
      // disregard top N stats if the value is less than discretized operator stop value
      Integer distinctValue = getDistinctValue(row);
      // Example: with stopValue 10, an attribute with 10 or fewer distinct values is reset to
      // unbinned and not queried.
      if(distinctValue != null && distinctValue.intValue() <= stopValue){// no need for binning
	markAttributeUnBinned(row);
	continue;
      }

      try {
	String pattern = "SELECT * FROM (SELECT {0} FROM {1}  WHERE {3}={4} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
	String colVal = "\"" + m_valueMapping + "\"";
	String sSourceLocation = dataLocation;
	// Here stopValue also sets the row limit, in place of the stored bin count.
	String sQuerySelection = String.valueOf(stopValue);
	String colAtt= "\"" + m_attributeMapping+ "\"";
	String sAttribute = "?"; 

	String sResultQuery = MessageFormat.format(pattern, new Object[] {colVal, sSourceLocation,sQuerySelection,colAtt,sAttribute} );
	stmt = conn.prepareStatement(sResultQuery);
	// The attribute name is bound to the single placeholder in the WHERE clause rather than
	// written into the SQL.
	stmt.setString(1, attributeName);
	rs = stmt.executeQuery();

	// process top N bins
	Vector bins = new Vector();
	while (rs.next()) {
	  Vector binValues = new Vector();
	  
	  String binValue = rs.getString(1);
	  binValues.add(binValue); 
	  // Values are stored as returned, without doubling quotes, with the same vector for both
	  // value lists.
	  bins.add(new CategoricBin(binValue, binValues, binValues));
	}
	setBinBounds(row, bins);
      }
      catch (Exception ex) {
	if(isDebug())
	  ex.printStackTrace();
      }
      finally {
        try { rs.close(); stmt.close(); } catch (Exception e) {}
      }
    }
  }

  /**
   * Top N stats for a transactional source, using the number of bins
   * stored for each attribute
   */
  public void getTopNStatsTX( Connection conn, Vector attributeNames, 
			      Hashtable rowNumbers, String location){
    if (attributeNames == null || true == attributeNames.isEmpty()) return;
    String dataLocation = location == null ? getSampledDataLocation() : location;

    for(int attributeCnt = 0; attributeCnt < attributeNames.size(); attributeCnt++){
      String attributeName = (String)attributeNames.elementAt(attributeCnt);
      Integer attributeRow = (Integer)rowNumbers.get(attributeName);

      if(attributeRow == null) continue;
      int row = attributeRow.intValue();
      // The row limit is the bin count stored for the row.
      Integer topNBins = getNumberOfBins(row);
      PreparedStatement stmt = null;
      ResultSet    rs   = null;

      try {
	String pattern = "SELECT * FROM (SELECT {0} FROM {1}  WHERE {3}={4} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
	String colVal = "\"" + m_valueMapping + "\"";
	String colAtt= "\"" + m_attributeMapping+ "\"";
	String sAttribute = "?"; 

	String sResultQuery = MessageFormat.format(pattern, new Object[] {colVal, dataLocation, String.valueOf(topNBins), colAtt, sAttribute} );
	stmt = conn.prepareStatement(sResultQuery);
	// The attribute name is bound to the single placeholder in the WHERE clause rather than
	// written into the SQL.
	stmt.setString(1, attributeName);
	rs = stmt.executeQuery();

	// process top N bins
	Vector bins = new Vector();
	while (rs.next()) {
	  Vector binValues = new Vector();
	  
	  String binValue = rs.getString(1);
	  binValues.add(binValue); 
	  bins.add(new CategoricBin(binValue, binValues, binValues));
	}
	setBinBounds(row, bins);
      }
      catch (Exception ex) {
	if(isDebug())
	  ex.printStackTrace();
      }
      finally {
        try { rs.close(); stmt.close(); } catch (Exception e) {}
      }
    }
  }

  /**
   * Top N stats for a single attribute of a transactional source
   * @param conn
   * @param row
   * @param topNBins
   */
  private void getTopNStatsTX(Connection conn, int row, int topNBins){
    String sQuerySelection = String.valueOf(topNBins);
    String attributeName = getAttributeName(row);
    PreparedStatement stmt = null;
    ResultSet    rs   = null;

    try {
      String pattern = "SELECT * FROM (SELECT {0} FROM {1}  WHERE {3}={4} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
      String colVal = "\"" + m_valueMapping + "\"";
      String colAtt = "\"" + m_attributeMapping + "\"";
      String sAttribute = "?";
      String sResultQuery = MessageFormat.format(pattern, new Object[] {colVal, getSampledDataLocation(), sQuerySelection, colAtt, sAttribute});
      stmt = conn.prepareStatement(sResultQuery);
      // The attribute name is bound to the single placeholder in the WHERE clause rather than
      // written into the SQL.
      stmt.setString(1, attributeName);
      rs = stmt.executeQuery();
      Vector bins = new Vector();
      while (rs.next()) {
	Vector binValues = new Vector();
	String binValue = rs.getString(1);
	binValues.add(binValue);
	bins.add(new CategoricBin(binValue, binValues, binValues));
      }
      // The stored bounds are replaced even when the query returns no rows.
      setBinBounds(row, bins);
    }
    catch (Exception ex) {
      if(isDebug())
	ex.printStackTrace();
    }
    finally {
      try { rs.close(); stmt.close(); } catch (Exception e) {}
    }
  }

  public void getTopNStatsTXMultipleBins( Connection con, Vector selectedAttributes,
				Hashtable attributeRows, String sampledDataLocation){
    String sourceLocation = sampledDataLocation == null? getSampledDataLocation(): sampledDataLocation;
    // One pass over all distinct attribute-value pairs serves every attribute at once.
    String template = "SELECT DISTINCT {0}, {1} FROM {2} ORDER BY 1 DESC";
    
    String statement = MessageFormat.format(template, new Object[] {"\"" + m_attributeMapping + "\"",
								    "\"" + m_valueMapping + "\"",
								    sourceLocation});
    // scan through the source to get distinct values
    Statement    stmt = null;
    ResultSet    rs   = null;

    try {
      Hashtable resultSets = new Hashtable();
      stmt = con.createStatement();
      rs = stmt.executeQuery(statement);
      while(rs.next()){ // process results
	// get additional information from the row
	String cAttributeName = rs.getString(1);
	Integer elementRow = (Integer)attributeRows.get(cAttributeName);
	if(elementRow == null) continue;
	int attributeRow = elementRow.intValue();
	String cValue = rs.getString(2);
	// A NULL value marks the attribute unbinned with zero bins.
	if(cValue == null){ // empty attribute, no need to bin it
	  setViewDefinition(attributeRow, null);
	  setBinTypeNONE(attributeRow);
	  setNumberOfBins(attributeRow,0);
	  setBinBounds(attributeRow, null);
	  continue;
	}
	Vector distinctValues = (Vector)resultSets.get(cAttributeName);
	if (null == distinctValues){
	  distinctValues = new Vector();
	  resultSets.put(cAttributeName, distinctValues);
	  // The vector is put in the row before it fills, so values added later appear in the row.
	  setBinBounds(attributeRow, distinctValues);
	}
	// Example: at most 124 value bins are kept, leaving number 125 for Other.
	if(distinctValues.size() >= MAXIMUM_CATEGORICAL_BIN_NUMBER - 1){
	  // skip further values of this attribute once the bin limit is reached
	  continue;
	}
	Vector binValues = new Vector();
	binValues.add(cValue);
	distinctValues.add(new CategoricBin(cValue, binValues, binValues));
      }
      // clean up
      resultSets.clear();
      if(isDebug()){ // write out data
	for(int attributeCnt = 0; attributeCnt < selectedAttributes.size(); attributeCnt++){
	  Integer row = (Integer)attributeRows.get((String)selectedAttributes.elementAt(attributeCnt));
	  Vector binningInformation = getBinBounds(row);
	  for(int binCnt = 0; binCnt < binningInformation.size(); binCnt++){
	    CategoricBin bin = (CategoricBin)binningInformation.elementAt(binCnt);
	    System.out.println("Category:" + bin.category + "   Values:" + bin.getBinStringValues());
	  }
	}
      }
    }
    catch (Exception ex) {
              if(isDebug())
                         ex.printStackTrace();
     }
     finally {
                  try { rs.close(); stmt.close(); } catch (Exception e) {}
     }

  }

  /**
   * Need to add code for categorical attributes as well
   * @param attName
   * @param valColName
   * @param multiMetricName
   * @param binNumbers
   */
  protected void processCatTxSource(String attName, String valColName, 
						      String multiMetricName, Vector binNumbers){
  }
 
  public void populateBinBoundaries() throws SQLException{
    boolean bExecuted = false;
    boolean originalCommitMode = true;
    Connection con = null;
    PreparedStatement preparedStatement = null;
    try{
      con = DM4JConnectionManager.getDbConnection();
      // The table name is generated once and then reused by later calls.
      if (m_categoricalDiscretizationTableName == null)
          m_categoricalDiscretizationTableName = ValidationUtil.
              createUniqueTableName(DiscretizeDataSource.
                                    CATEGORIC_BIN_TABLE_PREFIX, con, "");
      DM4JTransformation.CREATE_BIN_CAT(con,
                                        m_categoricalDiscretizationTableName,
                                        m_userSchemaName);

      // Three columns: attribute name, value, and the bin number as a string.
      String statementToExecute = MessageFormat.format("INSERT INTO {0}.{1} VALUES (?, ?, ?)",
                              new String[] {m_userSchemaName, m_categoricalDiscretizationTableName});
      originalCommitMode = con.getAutoCommit();
      con.setAutoCommit(false);
      preparedStatement = con.prepareStatement(statementToExecute);
      ((OraclePreparedStatement)preparedStatement).setExecuteBatch(100);
      for (int rowCnt = 0; rowCnt < this.getRowCount(); rowCnt++){
        String attributeName = getAttributeName(rowCnt);
        Vector vBinningInfo = getBinBounds(rowCnt);
        // Rows without bounds get no entries at all, not even Other.
        if (vBinningInfo == null) continue;
        CategoricBin binningInfo[] = (CategoricBin[])vBinningInfo.toArray(new CategoricBin[vBinningInfo.size()]);
        for (int binCnt=0; binCnt < binningInfo.length; binCnt++) {
          for (int i=0; i < binningInfo[binCnt].values.size(); i++) {
              // Bin numbers are one-based; every value of a bin gets its own row.
              insertBinCatFreq(preparedStatement, attributeName, binCnt+1, (String)binningInfo[binCnt].values.elementAt(i));
              bExecuted = true;
          }
        }

        // insert Other category
        int binNum = binningInfo.length +1;
        String binName = ResourceUtilities.getUILabel("HISTOGRAM_OTHER");
        // Other is written after the bins. Example: 3 bins give 1 to 3, and Other is 4.
        this.insertBinCatFreq(preparedStatement, attributeName, binNum, binName);

        // NULL values go into the Other category
        this.insertBinCatFreq(preparedStatement, attributeName, binNum, null);
      }
      // The batch is sent and committed only when at least one bin value was queued.
      if(bExecuted){
        ((OraclePreparedStatement)preparedStatement).sendBatch();
        con.commit();
      }
    }
    catch(Exception ex){
      if(isDebug())
        ex.printStackTrace();
    }
    finally{
      // The caller's commit mode is restored on the shared connection before it is closed.
      con.setAutoCommit(originalCommitMode);
      if(preparedStatement != null) preparedStatement.close();
      con.close();
    }
  }

  /**
   * insert a value into the bin list
   * @param preparedStatement
   * @param attributeName
   * @param binValue
   * @param value
   */
  private void insertBinCatFreq(
                            PreparedStatement preparedStatement,
                            String attributeName,
                            int binValue,
                            String value){
    int iParamaterIdx = 1;
    try {
        preparedStatement.setString(iParamaterIdx++, attributeName);
        if(value == null)
            preparedStatement.setNull(iParamaterIdx++, java.sql.Types.VARCHAR);
        else
            preparedStatement.setString(iParamaterIdx++, value);
        // The bin number is stored as text, matching the string categories of the views.
        preparedStatement.setString(iParamaterIdx++, String.valueOf(binValue));
        preparedStatement.executeUpdate();
    }
    catch(Exception ex){
      if(isDebug())
        ex.printStackTrace();
    }
  }

}
