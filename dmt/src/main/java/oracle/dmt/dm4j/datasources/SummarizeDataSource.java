/*
 * Builds a per-attribute summary grid for a table or view, holding mining type, data type, binning
 * defaults and statistics computed by SQL aggregates over the sampled data. In the two-dimensional
 * form there is one row per column of a supported numeric or character type. In the transactional
 * form there is one row per distinct value of the attribute-name column, provided the value column
 * has a supported type. createData picks the path, which first creates the rows and a name-to-row
 * map and then runs batched statistics queries that write into grid columns and into the row-keyed
 * AdditionalGrid. Distinct count, mode, null count and top-N values can also be fetched later on
 * demand, each call borrowing and closing its own connection. Because AdditionalGrid is keyed by
 * row index, sort must rekey it whenever rows move.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricBin;

/**
 * This class creates meta data that contains the name, detailed data type 
 * and data type of all the attributes of the table/view. It also 
 * contains statistics - max, min, mode, number of distinct values, 
 * number of non-null values and average such that users can get some 
 * idea for the data mining task.
 */
public class SummarizeDataSource extends DiscretizeDataSource {

    /*
     * SummarizeDataSource accesses the sampled data for discretization wizard and 
     * the data of build data for attribute importance wizard. The sampled data
     * might be different from the full data. So the sampled size may be different 
     * from the full size.
     */

	/**
     * Stores variable data, which needs to be computed on the fly. Such 
     * variables can be things such as distinct values.
     */
    protected AdditionalGrid m_extraGrid = new AdditionalGrid();
	
	/** 
	 * The maximum number of attributes that will be scanned for statistics per query.
	 */
	protected final int ATTRIBUTE_SCAN_SIZE = 1000;
	
	/** 
	 * Template that counts non-null values of an attribute 
	 */
	private static final String SQL_COUNT_NON_NULL = 
			"select count({0}) as N from ({1}) WHERE {0} IS NOT NULL";
	
	/**
	 * If this flag is set, then some Mining Type and Data Type euristics will be applied
	 */
	protected boolean m_bApplyEuristics = true;

	/**
	 * Cached row count of the sampled data
	 */
	private int m_count;

    /**
     * The ignoreEuristics() disables application of some Mining Type and Data Type euristics
     */
	public void ignoreEuristics(){
		m_bApplyEuristics = false;
	}

	/**
	 * The applyEuristics() will enable application of some Mining Type and Data Type euristics
	 */
	public void applyEuristics(){
		m_bApplyEuristics = true;
	}

	/**
	 * Set up the label for the coumn that stores the null count
	 */
	protected static void setNullCountHeader(){
		// items is static, so the label changes for every instance; the EXTRA_DATA_1 column it
		// names is later filled with null counts by the 2D stats methods and by
		// getAttributeNullCount.
		items[COLUMN_NAMES.EXTRA_DATA_1] = ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_NULL_COUNT");
	}

	/**
	 *  protected constructor for the inherited classes
	 */
    protected SummarizeDataSource(Connection c) throws Exception{
        super(c);
		
		setNullCountHeader();
        // The numeric type heuristics later read the categorical cutoff from m_preferences, so it
        // is loaded here before any statistics are computed.
        m_preferences = UserPreferences.getInstance();
        setLabels (m_preferences.getBooleanValue("DISCRETIZATION_STRING"));
    }

	/**
	 * Construct SummarizeDataSource and build its data from a non-transactional data source
	 * @param viewOwner     View Owner
	 * @param table_view    Name of view to get stats for.
	 */
    public SummarizeDataSource (Connection c, String viewOwner, String table_view, String mtype) throws Exception{
        // m_isTransactional false makes createData take the 2D path and makes the lazy getters
        // query the attribute's own column.
        super(c,null,viewOwner,table_view,mtype,null);
		setNullCountHeader();
        m_isTransactional = false;
    }

	
	/**
	 * Constructor for Transactional Data source, given the complete list of attributes
	 * 
	 */
	public SummarizeDataSource(Connection connection, String tableOwner, String tableName, 
				String attrNames, String valueName,	String attrTable, String filter) throws Exception {
	
		// Passes the attribute-name column, value column, attribute table and filter; the true
		// flag makes createData, getDistinctCount, getTopNStats and getMode query by
		// attribute-name value (the getters also check m_bSingleMetric).
		super(connection,null,tableOwner,tableName,attrNames,null,valueName,attrTable,filter);
		m_isTransactional = true;
	}

	/**
	 * Reads the NAME column in current row order; sort calls this before reordering so that index
	 * j still maps to the name that was at old row j.
	 */
	public String[] getAllAttributeNames(){
		String[] names = new String[getRowCount()];
		for (int i = 0; i < names.length; i++){
			names[i] = (String)this.getData(COLUMN_NAMES.NAME,i);
		}
		return names;
	}
	
	
	protected  void createData() throws Exception {
		if (m_isTransactional)
			createDataFromTXSource();
		else	
			createDataFrom2DSource();
	}
	
	
	protected void createDataFromTXSource() throws Exception {
		// Maps each attribute name to a DataInfo that supplies the initial MTYPE and DTYPE; a name
		// with no entry gets null in both columns.
		Hashtable htbl = getMiningTypeTX();
		
		String s = null;
		StringBuffer query = new StringBuffer();

		// here we will get the datatype of valueMapping
			query.append ("SELECT \"").append (m_valueMapping).append ("\" ");
		query.append (" FROM ").append (getSampledDataLocation());
		
		Statement stmtValue = null;
		ResultSet rsetValue = null;
		try {
			stmtValue = m_conn.createStatement();
			rsetValue = stmtValue.executeQuery(query.toString());
			s = rsetValue.getMetaData().getColumnTypeName(1);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally {
			rsetValue.close();
			stmtValue.close();
		}
		// Here we will fill the attributes in the form of rows in the dataSource
		query = new StringBuffer();
			// Each distinct attribute name is a candidate row; rows are appended only when s is
			// one of the listed types, while m_tableColumns records every name regardless.
			query.append ("SELECT DISTINCT \"").append (m_attributeMapping).append ("\" ");
		query.append (" FROM ").append (getSampledDataLocation());

		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = m_conn.createStatement();
			rset = stmt.executeQuery(query.toString());

			// iCount counts rows added so far, so the new row's index is iCount-1; that index is
			// also stored in the row hashes so the stats methods can find rows by name.
			int iCount = 0;
            Vector numericVector = new Vector();
            Hashtable numericRowHash = new Hashtable();
			Vector categoricVector = new Vector();
			Hashtable categoricRowHash = new Hashtable();

			while (rset.next()){
				String attrb = rset.getString(1);
				m_tableColumns.add(attrb);

				if(0==s.compareTo("NUMBER") || 0==s.compareTo("CHAR") || 0==s.compareTo("VARCHAR2") 
							|| 0==s.compareTo("FLOAT")){
					iCount++;
					addRows(iCount-1,1);
					setAttributeName(iCount-1,attrb);
					DataInfo info = (DataInfo)htbl.get(attrb);
					setData(COLUMN_NAMES.MTYPE,iCount-1,info == null ? null : info.m_AttrType);
					setData(COLUMN_NAMES.DTYPE,iCount-1,info == null ? null : info.m_DataType);
					// New rows start unbinned: BINTYPE holds the plain NONE name because
					// setBinType adds no ":num" suffix for NONE. TAILPERCENT gets 0.0 only when
					// DataInfo's attribute type is "NUMBER", otherwise null.
					setData(COLUMN_NAMES.BINNUMBER,iCount-1, new Integer(DEFAULT_BIN_NUMBER));
					setBinType(iCount-1,BinningType.NONE.getName(),0);
					if(info != null && 0==info.m_AttrType.compareTo("NUMBER"))
						setData(COLUMN_NAMES.TAILPERCENT,iCount-1, new Double(0.0));
					else
						setData(COLUMN_NAMES.TAILPERCENT,iCount-1, null);
					setData(COLUMN_NAMES.VIEW_DEFN,iCount-1, null);
					setData(COLUMN_NAMES.SKEW,iCount-1, null);
					setData(COLUMN_NAMES.KURT,iCount-1, null);

					// The shared value type decides which stats method covers every attribute:
					// NUMBER goes to the numeric list, the character types to the categorical one.
					if(0==s.compareTo("NUMBER")) {
						numericVector.add(attrb);
						numericRowHash.put(attrb,new Integer(iCount-1));
					}
					else if(0==s.compareTo("CHAR") || 0==s.compareTo("VARCHAR2") || 0==s.compareTo("NCHAR") 
									|| 0==s.compareTo("NVARCHAR2") ) {
						categoricVector.add(attrb);
						categoricRowHash.put(attrb,new Integer(iCount-1));
					}
				}
			}

			// A null view definition makes both transactional stats methods read
			// getSampledDataLocation(). The categorical vector serves only their empty check; rows
			// are matched through the hashes. Numeric runs first, so when both run the categorical
			// pass leaves the last m_count.
			addNumericStatsTX(m_conn, numericRowHash, null);
			addCategoricStatsTX(m_conn,categoricVector,categoricRowHash, null);
			numericRowHash.clear();
            categoricRowHash.clear();
            numericVector.clear();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally {
			 try{
                rset.close();
                stmt.close();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

		}

	}


	/**
	 * construct the data for non-transactional mode
	 **/
    protected void createDataFrom2DSource() throws Exception {
		Hashtable htbl = getMiningType2D();
        // get the name of all attributes
        PreparedStatement stmt = null;
        ResultSet rset = null;
		final String samplingViewDefinition = getSamplingViewDefinition();

        // Single quotes in the schema and table names are doubled so each stays one SQL string
        // literal, e.g. owner A'B becomes 'A''B'. Ordering by COLUMN_NAME gives the grid its
        // initial alphabetical row order.
        String query = "SELECT COLUMN_NAME, DATA_TYPE FROM all_tab_columns WHERE owner = '" +
                TransformsDirector.getReplacedString (getSrcSchemaName(), "\'", "\'\'" ) + "' and table_name = '" +
                TransformsDirector.getReplacedString (getSrcTableName(), "\'", "\'\'" ) + "'" +
                    " order by COLUMN_NAME";

        try{
            stmt = m_conn.prepareStatement(query);
            rset = stmt.executeQuery();

            int iCount = 0;
            Vector numericVector = new Vector();
            Hashtable numericRowHash = new Hashtable();
			Vector categoricVector = new Vector();
			Hashtable categoricRowHash = new Hashtable();
		
            while (rset.next()){
                String s = rset.getString("DATA_TYPE");
                String attrb = rset.getString("COLUMN_NAME");
                m_tableColumns.add(attrb);

                // Columns of any other data type are recorded in m_tableColumns but get no row and
                // no statistics.
                if(0==s.compareTo("NUMBER") || 0==s.compareTo("CHAR") || 0==s.compareTo("VARCHAR2")
							|| 0==s.compareTo("FLOAT") || 0==s.compareTo("NVARCHAR2") || 0==s.compareTo("NCHAR") ) {
                    iCount++;
                    addRows(iCount-1,1);
                    setAttributeName(iCount-1,attrb);
					DataInfo info = (DataInfo)htbl.get(attrb);
					setData(COLUMN_NAMES.MTYPE,iCount-1,info == null ? null : info.m_AttrType);
					setData(COLUMN_NAMES.DTYPE,iCount-1,info == null ? null : info.m_DataType);
                    setData(COLUMN_NAMES.BINNUMBER,iCount-1, new Integer(DEFAULT_BIN_NUMBER));
                    setBinType(iCount-1,BinningType.NONE.getName(),0);
					if(info != null && 0==info.m_AttrType.compareTo("NUMBER"))
						setData(COLUMN_NAMES.TAILPERCENT,iCount-1, new Double(0.0));
					else
						setData(COLUMN_NAMES.TAILPERCENT,iCount-1, null);
                    setData(COLUMN_NAMES.VIEW_DEFN,iCount-1, null);
                    setData(COLUMN_NAMES.SKEW,iCount-1, null);
                    setData(COLUMN_NAMES.KURT,iCount-1, null);

                    // NUMBER and FLOAT columns go to the numeric statistics; the four character
                    // types go to the categorical statistics.
                    if(0==s.compareTo("NUMBER") || 0==s.compareTo("FLOAT")) {
                        numericVector.add(attrb);
                        numericRowHash.put(attrb,new Integer(iCount-1));
                    }
					else if(0==s.compareTo("CHAR") || 0==s.compareTo("VARCHAR2") || 0==s.compareTo("NCHAR") 
								|| 0==s.compareTo("NVARCHAR2") ) {
						categoricVector.add(attrb);
						categoricRowHash.put(attrb,new Integer(iCount-1));
					}
                }
            }

			// The sampled row count is read once and cached in m_count; both stats methods use it
			// to derive null counts as row count minus non-null count.
			int numberOfSamples = getSampledTableRowCount(m_conn);
            addNumericStats(m_conn, numberOfSamples, numericVector,numericRowHash,samplingViewDefinition);
			addCategoricStats(m_conn,numberOfSamples,categoricVector,categoricRowHash,samplingViewDefinition);
			numericRowHash.clear();
            categoricRowHash.clear();
            numericVector.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
           try{
                rset.close();
                stmt.close();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
		
    }

	/**
	 * Fills TOTAL, null count and distinct count for character columns, one aggregate query per
	 * batch of at most ATTRIBUTE_SCAN_SIZE names; rows maps each name to its grid row.
	 */
	protected void addCategoricStats (Connection conn, int numRows, Vector names, Hashtable rows, String view_defn){
		if( names == null || true == names.isEmpty() )
			return; //nothing to do

		// Example: 2500 names give 2500/1000+1 = 3 loops covering indexes [0,1000), [1000,2000)
		// and [2000,2500).
		int numOfLoops = (names.size() / ATTRIBUTE_SCAN_SIZE) + 1;
		for (int i = 0; i < numOfLoops; i++) {
		   // for each attribute set, including so many attributes (=ATTRIBUTE_SCAN_SIZE);
		   // On last scan, there may be smaller number of attributes
		   int to = Math.min(names.size(), ATTRIBUTE_SCAN_SIZE * (i + 1));
		   int from = ATTRIBUTE_SCAN_SIZE * i;
		   StringBuffer buffer = new StringBuffer("SELECT ");
		   // Aliases carry the attribute's global index k, so N1500 and D1500 belong to
		   // names.elementAt(1500). The index is passed as a String because MessageFormat would
		   // format a number with locale grouping, turning 1000 into "1,000" and breaking the
		   // alias.
		   String template = "count ({0}) as N{1}, count (distinct{0}) as D{1} ";

		   for(int k=from; k<to; k++) {
			  String attrb = (String)names.elementAt(k); 
			  // Double quotes make the database treat the name as an exact, case-sensitive
			  // identifier, so mixed-case or special-character column names still resolve.
			  attrb = "\"" + attrb + "\"";
			  //for all the attributes, get the statistics
			  int dummy = k;
			  String col = MessageFormat.format( template, new String[] {attrb, String.valueOf(dummy) } ); 
			  buffer.append(col);	
			  if (k < to-1)
				 buffer.append(",");
		   }

		   // The parentheses let the source be either a table name or full subquery text such as
		   // the sampling view definition.
		   buffer.append( MessageFormat.format(" from ({0})", 
					new String[] { view_defn == null ? 
								 getSampledDataLocation() : view_defn}
		   ));

		   Statement stmt = null;
		   ResultSet rset = null;
		   try {
			   stmt = conn.createStatement();
			   rset = stmt.executeQuery( buffer.toString() );
			   // An aggregate query without GROUP BY returns a single row, which holds every
			   // attribute's counts for this batch.
			   if( rset.next() ) {
				  for( int k=from; k<to; k++ ) {
					 //extract total, null and distinct counts
					 String suffix = String.valueOf(k);
					 String attrb = (String)names.elementAt(k); 

					 Integer row = (Integer)rows.get(attrb);
					 if( row != null ) {
							int inflightvalue = rset.getInt("N" + suffix);
							setData( COLUMN_NAMES.TOTAL, row, new Integer(inflightvalue) );
							// count(col) skips nulls, so nulls = numRows - non-null count; e.g.
							// 500 sampled rows and N=480 give 20, stored both in the extra grid
							// and in the EXTRA_DATA_1 column.
							m_extraGrid.setNullCount(row, new Integer(numRows - inflightvalue) );
							setData( COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(numRows - inflightvalue) );

						int dvalue = rset.getInt( "D"+ suffix );
						m_extraGrid.setDistinctCount(row, new Integer(dvalue) );
					 }
				  }
			   }
		   }
		   catch( Exception ex ){
				   // A failing batch only prints its message; its rows keep no statistics and the
				   // next batch still runs.
				   System.out.println(ex.getMessage());
		   }
		   finally {
				   try {
						   rset.close();
						   stmt.close();
				   }
				   catch( Exception e ){
						   e.printStackTrace();
				   }
		   }
	}//for i
}


	/**
	 * One GROUP BY over the attribute-name column counts the non-null values of the value column
	 * per attribute; only N is read, into TOTAL, so distinct count and mode are left to
	 * getDistinctCount and getMode. Groups whose name has no row are skipped.
	 */
	protected void addCategoricStatsTX(Connection conn, Vector names, Hashtable rows, String view_defn){
		if( names == null || true == names.isEmpty() )
			return; //nothing to do
		
		String template = "SELECT {0} ANAME, count({1}) as N, count(distinct {1}) as D, stats_mode({1}) as S from {2} group by {0}";
		String attrb = "\"" + this.m_attributeMapping+ "\"";
		//for all the attributes, get the statistics
		String valueName = "\"" + m_valueMapping + "\"";
		String from = view_defn == null ? getSampledDataLocation() : view_defn;
		String mquery= MessageFormat.format( template, new String[]{attrb,valueName,from});
		
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(mquery );
			while(rset.next()) {
				//extract the total count
				String aname = rset.getString("ANAME");
				Integer row = (Integer)rows.get(aname);
				if (row == null)
					continue;
					
				int Nvalue = rset.getInt("N");
				setData( COLUMN_NAMES.TOTAL, row, new Integer(Nvalue) );
				// m_count is overwritten for each matched group, so after the loop it holds the N
				// of the last group read, which getSampledTableRowCount() then returns.
				m_count = Nvalue;
			}
		   }
		   catch( Exception ex ) {
			   if (DiscretizeDataSource.isDebug())
				   ex.printStackTrace();
		   }
		   finally {
				   try {
						   rset.close( );
						   stmt.close( );
				   }
				   catch( Exception e ) {
						   e.printStackTrace();
				   }
		   }
	}

	/**
	 * Numeric counterpart of addCategoricStats with the same batching, aliasing and null-count
	 * derivation from numofrows, adding average, max, min, variance and the FLOAT_IND sum per
	 * column.
	 */
	protected void addNumericStats( Connection conn, int numofrows, Vector names, Hashtable rows, String view_defn ){
		Object mined_min = null;
		Object mined_max = null;
		
		if( names == null || true == names.isEmpty() )
			return; //nothing to do

		int numOfLoops = (names.size() / ATTRIBUTE_SCAN_SIZE) + 1;
		for (int i = 0; i < numOfLoops; i++) {
		   // for each attribute set, including so many attributes (=ATTRIBUTE_SCAN_SIZE);
		   // On last scan, there may be smaller number of attributes
		   int to = Math.min(names.size(), ATTRIBUTE_SCAN_SIZE * (i + 1));
		   int from = ATTRIBUTE_SCAN_SIZE * i;
		   StringBuffer buffer = new StringBuffer("SELECT ");
		   // FLOAT_IND adds up x - floor(x) over the column. For whole numbers each term is 0
		   // whatever the sign: for 3, 3-3=0; for -3, -3-(-3)=0. Any fractional value like 2.5
		   // adds 0.5. A non-zero sum marks the column as
		   // FLOAT.
		   String template = "count({0}) as N{1}, count(distinct{0}) as COUNT{1}, avg({0}) as Average{1}, "
	                            + "MAX({0}) Max{1}"
	                            + " , MIN({0}) Min{1}, "
	                            + "VARIANCE({0}) as Variance{1}, sum(({0}) - (floor({0}))) as FLOAT_IND{1}";

		   for(int k = from; k < to; k++) {
			  String attrb = (String)names.elementAt(k); 
			  attrb = "\"" + attrb + "\"";
			  //for all the attributes, get the statistics
			  int dummy = k;
			  String col = MessageFormat.format( template, new String[] {attrb,String.valueOf(dummy) } ); 
			  buffer.append(col);	
			  if (k < to-1)
				 buffer.append(",");
		   }

		   buffer.append( MessageFormat.format(" from ({0}) ", 
					new String[] { view_defn == null ? 
								 getSampledDataLocation() : view_defn})
		   );

		   Statement stmt = null;
		   ResultSet rset = null;
		   try {
			   stmt = conn.createStatement();
			   rset = stmt.executeQuery( buffer.toString() );
			   if( rset.next() ) {
				  for( int k= from; k < to; k++ ) {
					 //extract counts and numeric statistics
					 String suffix = String.valueOf(k);
					 String attrb = (String)names.elementAt(k); 

					 Integer row = (Integer)rows.get(attrb);
					 if( row != null ) {
							int inflightvalue = rset.getInt("N" + suffix);
							setData( COLUMN_NAMES.TOTAL, row, new Integer(inflightvalue) );
							m_extraGrid.setNullCount(row, new Integer(numofrows - inflightvalue) );
							setData( COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(numofrows - inflightvalue) );

							int dcount = rset.getInt("COUNT" + suffix);
							m_extraGrid.setDistinctCount(row, new Integer( dcount) );
							// JDBC getDouble returns 0 when the aggregate is SQL NULL, as for an
							// all-null column, so such rows show zeros for these statistics.
							double mean = rset.getDouble("Average" + suffix);
							setData( COLUMN_NAMES.AVG, row, new Double(mean) );
							double max = rset.getDouble("Max" + suffix);
							setData( COLUMN_NAMES.MAX, row, new Double(max) );
							double min = rset.getDouble("Min" + suffix);
							setData( COLUMN_NAMES.MIN, row, new Double(min) );
							double variance = rset.getDouble("Variance" + suffix);
							setData( COLUMN_NAMES.VAR, row, new Double(variance) );
							// Standard deviation is derived in Java from the variance, e.g. 4.0
							// gives 2.0, so the query needs no separate aggregate for it.
							double stddev = Math.sqrt(variance);
							setData( COLUMN_NAMES.STDDEV, row, new Double(stddev) );
							
							// The heuristics replace the MTYPE and DTYPE taken from DataInfo.
							// Example with a cutoff of 10: an integer column with 7 distinct
							// values becomes NUMBER/categorical, one with 50 becomes
							// NUMBER/numerical, and any fractional value makes it FLOAT/numerical.
							if (m_bApplyEuristics) {
								String dtype, mtype;
								double indication = rset.getDouble("FLOAT_IND" + suffix);
								if (indication != 0){
									dtype = "FLOAT";
									mtype = "numerical";
								}
								else {
									dtype = "NUMBER";
									if (dcount <= m_preferences.getCutoffForNumberForCategorical())
										mtype = "categorical";
									else
										mtype = "numerical";
								}
								setData (COLUMN_NAMES.MTYPE,row,mtype);
								setData (COLUMN_NAMES.DTYPE,row,dtype);
							}
					 }
				  }
			   }
		   }
		   catch( Exception ex ) {
			   System.out.println(ex.getMessage());
		   }
		   finally {
				   try {
						   rset.close( );
						   stmt.close( );
				   }
				   catch( Exception ex ) {
						ex.printStackTrace();
				   }
		   }
		}//for i
	}

	
	
	
	/**
	 * One query grouped by attribute name computes, per attribute, the value column's count,
	 * distinct count, FLOAT_IND, min, max, average and variance. Unlike the 2D method it records
	 * no null count and applies the type heuristics whatever m_bApplyEuristics holds. Each matched
	 * group also overwrites m_count with its N.
	 */
	protected void addNumericStatsTX( Connection conn, Hashtable rows, String view_defn ) {
        Statement stmt = null;
        ResultSet rset = null;
		Object mined_min = null;
		Object mined_max = null;
		
		String template = "SELECT {0} ANAME, count({1}) as N, count(distinct{1}) as COUNT, sum(({1}) - (floor({1}))) as FLOAT_IND, "
							+ "MIN({1}) MINV, MAX({1}) MAXV, AVG({1}) AVGV, VARIANCE({1}) as Variance from {2} group by {0}";
		String attrb = "\"" + this.m_attributeMapping+ "\"";
		//for all the attributes, get the statistics
		String valueName = "\"" + m_valueMapping + "\"";
		String from = view_defn == null ? getSampledDataLocation() : view_defn;
		String mquery= MessageFormat.format( template, new String[]{attrb,valueName,from});
	
		try {
			   stmt = conn.createStatement();
			   rset = stmt.executeQuery( mquery.toString() );
			   while( rset.next() ) {
					//extract counts and numeric statistics
					String aname = rset.getString("ANAME");
					Integer row = (Integer)rows.get(aname);
					if (row == null)
						continue;
					int N = rset.getInt( "N");
					setData( COLUMN_NAMES.TOTAL, row, new Integer(N) );
					m_count = N;
					int dcount = rset.getInt("COUNT");
					m_extraGrid.setDistinctCount(row, new Integer(dcount) );
					double max = rset.getDouble("MAXV");
					setData( COLUMN_NAMES.MAX,row,new Double(max));
					double min = rset.getDouble("MINV");
					setData( COLUMN_NAMES.MIN,row,new Double(min));
					double mean = rset.getDouble("AVGV");
					setData( COLUMN_NAMES.AVG, row, new Double(mean) );
					double variance = rset.getDouble("Variance");
					setData( COLUMN_NAMES.VAR, row, new Double(variance) );
					double stddev = Math.sqrt(variance);
					setData( COLUMN_NAMES.STDDEV, row, new Double(stddev) );
				 
					String dtype, mtype;
					double indication = rset.getDouble("FLOAT_IND");
					if (indication != 0) {
						dtype = "FLOAT";
						mtype = "numerical";
					}
					else {
						dtype = "NUMBER";
						if (dcount <= m_preferences.getCutoffForNumberForCategorical())
							mtype = "categorical";
						else 
							mtype = "numerical";
					}
					setData (COLUMN_NAMES.MTYPE,row,mtype);
					setData (COLUMN_NAMES.DTYPE,row,dtype);
				  }
			   }
		   catch( Exception ex ) {
			   if (DiscretizeDataSource.isDebug())
				   ex.printStackTrace();
		   }
		   finally {
				   try {
						   rset.close( );
						   stmt.close( );
				   }
				   catch( Exception ex ) {
						ex.printStackTrace();
				   }
		   }
	}

	/**
	 * Counts non-null values of member over view_defn, wrapped as a subquery; member is inserted
	 * unquoted, so callers pass it ready for SQL. Returns -1 when the query fails or yields no
	 * row.
	 */
	public int getAttributeCount(Connection conn, String member, String view_defn ){
		Statement stmt = null;
		ResultSet rset = null;

		String template =  SQL_COUNT_NON_NULL;
		String buffer = MessageFormat.format( template, new String[] { member, view_defn } );
		int value = -1;
		try {	
			stmt = conn.createStatement();
	    	rset = stmt.executeQuery( buffer.toString() );
		    if( rset.next() )
		        value = rset.getInt("N");	
    		}
        	catch( Exception ex )
	        {
				value = -1;
				// ignorable exception
        	}
        	finally
        	{
        		try {
        			rset.close();
        			stmt.close();
        		}
        		catch( Exception e ) { e.printStackTrace(); }
        	}		
        	return value;
	}



	/**
	 * The NONE type is stored bare; any other type s is stored as s followed by ":" and num, e.g.
	 * num 5 appends ":5". createData passes NONE and 0, so num has no effect there.
	 */
	public void setBinType(int row, String s, int num)
    {
		if( 0==s.compareTo(BinningType.NONE.getName()))
			setData(COLUMN_NAMES.BINTYPE,row,s);
		else {
			String x = s + ":" + String.valueOf(num);
			setData(COLUMN_NAMES.BINTYPE,row,x);
		}
    }
	
	/**
	 * Returns the cached count when present. Otherwise it queries the sampled data: transactional
	 * sources not flagged single-metric count the distinct values of the value column for this
	 * attribute, and all others count the column's distinct values.
	 */
	public Integer getDistinctCount( int row ){
		Integer x;
		x = m_extraGrid.getDistinctCount( row );

		if( x != null )
			return x;

		String attribute = getAttributeName(row);
		Connection conn = null;
		int count = 0;
		 
		try {
			conn = DM4JConnectionManager.getDbConnection();

			if (m_isTransactional && !m_bSingleMetric)
				count = getTXDistinctCount(conn, attribute);
			else
				count = get2DDistinctCount(conn, attribute);
			
			// Only a query that did not throw reaches this cache write; on failure 0 is returned
			// uncached, so a later call retries.
			m_extraGrid.setDistinctCount( row, new Integer(count) );
		}
		catch( Exception ex){
			if (DiscretizeDataSource.isDebug())
				ex.printStackTrace();
		}
                finally {
                        if( conn != null ) {
                                try {
                                        conn.close();
                                }
                                catch( Exception ex ) {
                                        ex.printStackTrace();
                                }
                        }
		}
		
		return new Integer(count);
	}
		
	/**
	 * Counts distinct values of one quoted column over the sampled data; returns 0 when the query
	 * fails or returns no row.
	 */
	protected int get2DDistinctCount(Connection conn, String attribute) {
		String template = "select count ( distinct {0} ) from {1}";
		String buffer = MessageFormat.format( template, new String[] { "\""+attribute+ "\"",
												getSampledDataLocation()}
											);
        Statement stmt = null;
        ResultSet rset = null;

        int count = 0;

        try {
            stmt = conn.createStatement();
            rset = stmt.executeQuery( buffer.toString() );

            if( rset.next() ){
                count = rset.getInt( 1 );
            }
        }
        catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return count;
	}
	
	private int getTXDistinctCount(Connection conn, String attribute) {
		String template = "select count ( distinct {0} ) from {1} where {2}={3}";
		// The attribute goes in as a string literal with single quotes doubled, while the value
		// and attribute-name columns are quoted identifiers; e.g. attribute A'B becomes the
		// literal 'A''B'.
		String buffer = MessageFormat.format( template, 
											new String[] { 
												"\""+m_valueMapping+ "\"",
												getSampledDataLocation(),
												"\""+m_attributeMapping+ "\"",
												"'"+oracle.dmt.dm4j.DM4JStringUtils.getReplacedString(attribute, "\'", "\'\'")+"'",
									
											});
        Statement stmt = null;
        ResultSet rset = null;

        int count = 0;

        try {
            stmt = conn.createStatement();
            rset = stmt.executeQuery( buffer.toString() );

            if( rset.next() ){
                count = rset.getInt( 1 );
            }
        }
        catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return count;
	}
	
	/**
	 * Opens and closes its own connection around the protected overload; errors are printed only
	 * in debug mode.
	 */
	public void getTopNStats( int row, int n  )
    {
        Connection conn = null;
        try {
                conn = DM4JConnectionManager.getDbConnection();
                getTopNStats( conn, row, n );
        } catch( Exception ex ) {
				if (DiscretizeDataSource.isDebug())
						ex.printStackTrace();
        } finally {
                if( conn != null ) {
                        try {
                                conn.close();
                        }
                        catch( Exception exe ) {
								exe.printStackTrace();
						}
                }
        }
    }
	
	/**
	 * Transactional sources not flagged single-metric delegate; otherwise this ranks the column's
	 * non-null values by frequency, breaking ties by value descending, and keeps the top n.
	 */
	protected void getTopNStats( Connection conn, int row, int n ) {
		if (m_isTransactional && !m_bSingleMetric) {
			getTopNStatsTX(conn, row, n) ;
			return;
		}

		String cnt = String.valueOf( n );
		String attribute = getAttributeName(row);
        	Statement stmt = null;
        	ResultSet rset = null;
		Vector listMembers = new Vector();

        try {
		// Oracle assigns rownum before ORDER BY, so the ordering runs in the inner query and the
		// limit outside it; e.g. n=3 keeps the three most frequent values.
		String template = "SELECT * FROM (SELECT {0} FROM {1} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
		String buffer = MessageFormat.format( template, new String[] { "\""+attribute+"\"", 
															getSampledDataLocation(), cnt }
		);
            stmt = conn.createStatement();
            rset = stmt.executeQuery( buffer.toString() );

                while( rset.next() ){
                    	Vector members = new Vector();
			String member = rset.getString(1);
			members.add(member);
			// Each value becomes its own CategoricBin whose member list holds only that value;
			// setBinBounds then gives the row this list in frequency order. If the query fails,
			// setBinBounds is not called and earlier bins remain.
			listMembers.add(new CategoricBin(member,members));
                }
			setBinBounds(row,listMembers);
        }
        catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return ;
	}
	
	
	private void getTopNStatsTX( Connection conn, int row, int n ) {
		String cnt = String.valueOf( n );
		String attribute = getAttributeName(row);
        Statement stmt = null;
        ResultSet rset = null;
		Vector listMembers = new Vector();

        try {
			// Same ranking over the value column, restricted to rows whose attribute-name column
			// equals this attribute. Placeholders {3} and {4} appear before {2} in the text, and
			// MessageFormat binds them by index, not position.
			String template = "SELECT * FROM (SELECT {0} FROM {1}  WHERE {3}={4} GROUP BY {0} HAVING {0} IS NOT NULL ORDER BY COUNT(*) DESC, {0} DESC) WHERE rownum <= {2}";
			String buffer = MessageFormat.format( template, new String[] { 	"\""+m_valueMapping+"\"", 
																getSampledDataLocation(), 
																cnt,
																"\""+m_attributeMapping+"\"",
																"\'"+TransformsDirector.getReplacedString(attribute, "\'", "\'\'")+"\'"}
			);
			stmt = conn.createStatement();
			rset = stmt.executeQuery( buffer.toString() );

			while( rset.next() ){
				Vector tmp = new Vector();
				String member = rset.getString(1);
				tmp.add(member);
				listMembers.add(new CategoricBin(member, tmp,tmp));
			}
				setBinBounds(row,listMembers);
        }
        catch( Exception ex ) {
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return ;
	}
	

	/**
	 * Each call runs a query; no cached mode is read first. A non-null result is stored in the
	 * extra grid, and null is returned when the query fails.
	 */
	public String getMode( int row ){
		String mode = null;

		String attribute = getAttributeName(row);
        Connection conn = null;
		 
		try {
			conn = DM4JConnectionManager.getDbConnection();
			
			if (m_isTransactional && !m_bSingleMetric) 
				mode = getStatsModeTX(conn, attribute);
			else 
				mode = getStatsMode2D(conn, attribute);

			if (mode != null)
				m_extraGrid.setMode (row, mode);
		}
		catch( Exception ex){
			if (DiscretizeDataSource.isDebug())
				ex.printStackTrace();
		}
        finally {
			if( conn != null ) {
					try {
							conn.close();
					}
					catch( Exception ex ) {
							ex.printStackTrace();
					}
			}
		}
	
		return mode;
    }
	
	/**
	 * stats_mode is Oracle's aggregate returning the most frequent value; a null attribute name
	 * returns null without any query.
	 */
	protected String getStatsMode2D(Connection conn, String attribute ){
		if (attribute == null)
			return null;
		StringBuffer buffer = new StringBuffer("SELECT  ");
		
		String col = MessageFormat.format( "stats_mode({0}) ", 
										new String[] {"\""+attribute+"\""} );
		buffer.append(col);
		buffer.append( MessageFormat.format(" from ({0} t)", 
					new String[] { getSampledDataLocation()}));
		Statement stmt = null;
        ResultSet rset = null;
        String value = null;

        try {
            stmt = conn.createStatement();
            rset = stmt.executeQuery( buffer.toString() );

            if( rset.next() ){
                value = rset.getString( 1 );
            }
        }
        catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return value;
	}
	
	private String getStatsModeTX(Connection conn, String attribute ){
		if (attribute == null)
			return null;
		// Placeholders bind by index: {0} the value column, {1} the attribute-name column, {2} the
		// source and {3} the escaped attribute literal.
		String template = "SELECT stats_mode({0}) from {2} where {1} = {3}" ;
	
		String buffer = MessageFormat.format( template, new String[] { 	
															"\""+m_valueMapping+"\"",
															"\""+m_attributeMapping+"\"",
															getSampledDataLocation(),
															"\'"+oracle.dmt.dm4j.DM4JStringUtils.getReplacedString(attribute, "\'", "\'\'") +"\'"}
		);
		
		Statement stmt = null;
        ResultSet rset = null;
        String value = null;

        try {
            stmt = conn.createStatement();
			rset = stmt.executeQuery( buffer.toString() );

            if( rset.next() ){
                value = rset.getString( 1 );
            }
        }
        catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
					ex.printStackTrace();
        }
        finally
        {
                try {
                        rset.close();
                        stmt.close();
                }
                catch( Exception ex ) {
						ex.printStackTrace();
				}
        }
        return value;
	}
	
	/**
	 * Returns -1 when TOTAL has not been filled for the row, and throws when attrb has no row at
	 * all.
	 */
	public int getAttributeTotalCount(String attrb) throws Exception
	{
		int row = getAttributeRow(attrb);
		if (row == -1)
			throw new Exception();

		Integer ret = (Integer)this.getData(COLUMN_NAMES.TOTAL, row);
		return (ret == null ? -1 : ret.intValue());
	}

	/**
	 * Reads only the cached distinct count, giving -1 when absent; getDistinctCount is the method
	 * that computes and caches it.
	 */
	public int getAttributeDistinctCount(String attrb) throws Exception
	{
		int row = getAttributeRow(attrb);
		if (row == -1)
			throw new Exception();

		Integer ret = m_extraGrid.getDistinctCount(row);
		return (ret == null ? -1 : ret.intValue());
	}

	/**
	 * Null count comes from the cache, or else is counted and cached both in the extra grid and in
	 * EXTRA_DATA_1. Unlike the other lazy getters, a query failure is rethrown to the caller.
	 */
	public int getAttributeNullCount(String attrb) throws Exception {
		int row = getAttributeRow(attrb);
		if (row == -1) {
			throw new Exception();
		}
		
		Integer iRet = m_extraGrid.getNullCount(row);
		if (null != iRet) { //otherwise we have to recalculate it
			return iRet;
		}
		
		// {1} appears before {0}; because MessageFormat binds by index, the source and the quoted
		// column still land in the right places.
		final String template = "select count(*) from {1} where {0} is null";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int num = 0;
		
		try {
			conn = DM4JConnectionManager.getDbConnection();
			String buffer = MessageFormat.format(template,
					new String[] {"\""+attrb+"\"",getSampledDataLocation()});
			stmt = conn.createStatement();
			rs = stmt.executeQuery(buffer);
			
			if (rs.next()) {
			   num = rs.getInt(1);
			   m_extraGrid.setNullCount(row, new Integer(num));
			   this.setData(COLUMN_NAMES.EXTRA_DATA_1, row, new Integer(num));
			}
	    }
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			try {
				rs.close();
				stmt.close();
				conn.close();
			}
			catch(Exception ex) {
				//ignore
			}
		}
		
		return num;
	}

	/**
	 * Returns the cached value only; it stays 0 until getSampledTableRowCount(Connection) or a
	 * transactional stats method sets it.
	 */
	public int getSampledTableRowCount ( ) {
		return m_count;
	}
	
	/**
	 * Zero means not yet computed, so an empty sample is counted again on every call. On failure
	 * the method returns whatever m_count already held.
	 */
	public int getSampledTableRowCount ( Connection conn ) {
		
		// use the cached value if already computed
		if(m_count != 0)
			return m_count;


        	StringBuffer buffer = new StringBuffer("SELECT COUNT (*) ");

		buffer.append( MessageFormat.format(" from ({0} t)", 
				new String[] { getSampledDataLocation()}
		));
        	Statement stmt = null;
        	ResultSet rset = null;

        	try {
            		stmt = conn.createStatement();
            		rset = stmt.executeQuery( buffer.toString() );

            		if( rset.next() ){
			        m_count = rset.getInt(1);
			}
        	}
        	catch( Exception ex ){
			if (DiscretizeDataSource.isDebug())
				ex.printStackTrace();
        	}
        	finally
        	{
        		try {
        			rset.close();
        			stmt.close();
        		}
        		catch( Exception ex ) { ex.printStackTrace(); }
        	}
	        return m_count;
	}

	

	/**
	 * True only when DTYPE is exactly "FLOAT", a value set either from DataInfo or by the numeric
	 * heuristics. Throws for an unknown attrb.
	 */
	public boolean isFloat(String attrb) throws Exception
	{
		int row = getAttributeRow(attrb);
        	if (row == -1)
                	throw new Exception();

		String t = (String)getData(COLUMN_NAMES.DTYPE, row);
		return (0 == t.compareTo("FLOAT"));	
	}

	/**
	 * The name-to-row map is rebuilt after sorting because rows have moved. The grid below is
	 * rekeyed to the new row indexes.
	 */
	public void sort(int col, boolean ascending) {
		// Names are captured before super.sort so oldNames[j] is the name at old row j. Example:
		// rows [a,b] sorted descending become [b,a], and a's extra-grid entry moves from key 0 to
		// key 1. The rekeying assumes names are unique, since each name maps to one row.
		String[] oldNames = getAllAttributeNames();
		super.sort(col,ascending);
		this.clearMap();
		for (int i = 0; i < getRowCount(); i++) {		   
			String o = getAttributeName(i);
			m_NameRow.put(o, new Integer(i));
		}
		// The outer class can read and replace the inner class's private m_table directly.
		Hashtable oldTable = m_extraGrid.m_table;
		if (oldTable != null) {
			Hashtable newTable = new Hashtable(getRowCount());
			for (int j = 0; j < oldNames.length; j++) {
				Object v = oldTable.get(new Integer(j));
				int newRow = getAttributeRow(oldNames[j]);
				// Entries with no stored value, or whose name no longer resolves to a row, are
				// dropped from the rebuilt table.
				if (v != null && newRow != -1)
					newTable.put(new Integer(newRow), v);
			}
			m_extraGrid.m_table = newTable;
		}
	}
	
	/**
	 * Holds per-row maps of values computed on demand (distinct count, mode, null count), keyed by
	 * Integer row index and created lazily with capacity getRowCount(). Because keys are row
	 * indexes, entries follow their attributes only through the rekeying done in sort.
	 */
	protected class AdditionalGrid {

		private String DISTINCT_COUNT = "DISTINCT_COUNT";
		private String STATS_MODE = "STATS_MODE";
		private String NULL_COUNT = "NULL_COUNT";	

		private Hashtable m_table = null; 

		AdditionalGrid() { } 
		/**
		 * Reads also allocate the outer table on first use; the result is null when the row or the
		 * key was never set.
		 */
		private Object getInternalValue(String key, int row) {

			if (m_table == null) {
				m_table = new Hashtable(getRowCount());
			} 

			if (m_table == null) return null;	
			Hashtable o  = (Hashtable) m_table.get(new Integer(row));
			
			if (o == null) return null;
			return o.get(key);
		}

		/**
		 * The inner map for a row is created on its first write; writing the same key again
		 * replaces the earlier value.
		 */
		private void setInternalValue( String key, int row, Object value) {
			if (m_table == null) {
				m_table = new Hashtable(getRowCount());
			} 

			Hashtable o  = (Hashtable) m_table.get(new Integer(row));
			if (o == null) {
                o = new Hashtable();
			    m_table.put(new Integer(row),o);	
            }
            	o.put(key,value);

		}
		Integer getDistinctCount(int row) { 
			return (Integer) getInternalValue(DISTINCT_COUNT,row);
		}
		void setDistinctCount(int row, Object d) {
			setInternalValue(DISTINCT_COUNT,row,d);		
		}
		String getMode(int row) { 
			return (String) getInternalValue(STATS_MODE,row);
		}
		void setMode(int row, String d) {
			setInternalValue(STATS_MODE,row,d);		
		}
		Integer getNullCount(int row) { 
			return (Integer) getInternalValue(NULL_COUNT,row);
		}
		void setNullCount(int row, Object d) {
			setInternalValue(NULL_COUNT,row,d);		
		}
	}

}
