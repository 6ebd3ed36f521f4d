package oracle.dmt.dm4j.datasources;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;

public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke {
    private boolean m_acceptsTextData = false;

    public static int STAT_TOTAL;
    public static int STAT_AVERAGE;
    public static int STAT_VARIANCE;
    public static int STAT_STDEV;
    private static String STAT_SQL_WINSORIZE_2ND_ORDER[];

    private static String STAT_SQL_WINSORIZE_2ND_ORDER_TX[];
    public final static String[] HISTOGRAM_VALUES;
    public final static String[] HISTOGRAM_VALUES_LABELS;
    public final static String[] HISTOGRAM_VALUES_TX;
    protected String m_tableName = null;
    protected String m_dataSourceSchemaName = null;
    protected String m_attributeMapping;
    protected String m_valueMapping;

    protected boolean m_isTransactional = false;
    protected boolean m_bSingleMetric = false;
    protected StringBuffer m_txSampledViewDefinition;
    protected int m_nullCount = 0;

    
    class DataInfo {
	public String m_AttrType;
	public String m_DataType;
	public DataInfo(String AttrType, String DataType) {
	    m_AttrType = AttrType;
	    m_DataType = DataType;
	}
    }
    
    

    public void getWinsorized2ndorderStatsTX(Connection conn,
                                             int dmAttributeIndex,
                                             double[] dStat,
                                             String colAlias,
                                             double percent) {
        Integer count = (Integer)getData(COLUMN_NAMES.TOTAL, dmAttributeIndex);
        Double stdev = (Double)getData(COLUMN_NAMES.STDDEV, dmAttributeIndex);

        // The winsorized count, standard deviation and variance are computed once and cached per
        // attribute; later calls reuse the cached values and leave dStat as the caller passed it
        // for those slots.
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
        // Arguments are bound by position to the {0}..{7} placeholders of the transactional SQL
        // pieces: average, quoted column alias, count, stdev, sampled data location, tail percent,
        // value mapping column, attribute mapping column.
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
            // Skew and kurtosis are set only when a row comes back; on no row or any exception
            // they keep their previous values.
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
                // If createStatement or executeQuery failed, rset or stmnt is still null, the
                // resulting NullPointerException is swallowed here, and stmnt may be left open.
                rset.close();
                stmnt.close();
            } catch (Exception e) {
            } //Nothing to do about that
        }
        return;
    }

    public void getWinsorized2ndorderStats(Connection conn,
                                           int dmAttributeIndex,
                                           double[] dStat,
                                           String colAlias,
                                           double percent) {
        // Transactional data with more than one metric needs the mapping-column form of the SQL; a
        // single-metric transactional source uses the plain column path below.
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
        // Only six arguments are passed here; unlike the transactional form, the column alias is a
        // double-quoted identifier.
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
        Statement stmnt = null;
        ResultSet rset = null;
        Vector vToReturn = null;

        Vector vctCategories = new Vector();
        int totalTX = 0;
        m_nullCount = 0;
        try {
            String[] message = { "\"" + m_valueMapping + "\"", "\"" + dbAttributeName + "\"" };
            // The first fragment takes the value mapping column and the attribute name as a quoted
            // identifier, while the second one below filters rows by the attribute name as a
            // string literal.
            String statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES_TX[0], message);
            StringBuffer statSQl = new StringBuffer("select * from (");
            statSQl.append(statSQlEqualZero);
            statSQl.append(sampledView);
            String attName =null;
            try{
                attName = TransformsDirector.getReplacedString(dbAttributeName,"'","''");
            }catch (Exception ex){
                //no sweat
                attName = dbAttributeName;
            }
            // Inside this fragment the attribute name is a quoted SQL string literal, so its
            // single quotes were doubled just above; the value and attribute mapping columns stay
            // double-quoted identifiers.
            String[] messageGreaterZero = { "\"" + m_valueMapping + "\"", "'" + attName + "'", "\"" + m_attributeMapping + "\"" };
            statSQl.append(MessageFormat.format(HISTOGRAM_VALUES_TX[1], messageGreaterZero));
            // Rows with a null BIN_NUMBER are dropped by this outer filter, so in the
            // transactional path m_nullCount is normally left at the zero set above.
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
        // As in the non-transactional path, the number of non-nulls is set to the number of bins
        // read, and it lines up with the categories stored next.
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
    public int[] getNumericFrequency(Connection conn, String tableName, int dmAttributeIndex, boolean replaceNull) {
        if (!isNumeric(dmAttributeIndex)) {
            return getCategoricAttributeFrequency(conn, dmAttributeIndex, tableName, getSampledDataLocation());
        }
	if(m_isTransactional && !m_bSingleMetric) {
	    // The transactional view definition is cut at its first " SELECT " so that only the query
	    // part, without any leading view header, is spliced in after the histogram fragment.
	    int idx = m_txSampledViewDefinition.indexOf(" SELECT ");
	    return  getNumericFrequencyTX(conn, tableName, dmAttributeIndex, m_txSampledViewDefinition.substring(idx));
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
            StringBuffer strBuff = getViewDefinition(dmAttributeIndex);
            if (strBuff == null)
                strBuff = getSingleNumericAttributeViewDefinition(conn,dmAttributeIndex, replaceNull);
            
            if (strBuff == null)
                return null;
            String[] message = null;
            String statSQlEqualZero = null;
            if (!isLabels()) {
                message = new String[] { "\"" + getColumnName(tableName) + "\"" };
                statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES[0], message);
            } else {
                message = new String[] { "\"" + getColumnName(tableName) + "\"", prepareDecodeSatement(dmAttributeIndex) };
                statSQlEqualZero = MessageFormat.format(HISTOGRAM_VALUES_LABELS[0], message);
            }
            statSQl = new StringBuffer(statSQlEqualZero);
            // Cut everything from "SELECT" on.
            int idx = strBuff.toString().indexOf("SELECT");
            statSQl.append(new StringBuffer(strBuff.substring(idx)));
            String statSQlGreaterZero = null;
            if (!isLabels())
                statSQlGreaterZero = MessageFormat.format(HISTOGRAM_VALUES[1], message);
            else
                statSQlGreaterZero = MessageFormat.format(HISTOGRAM_VALUES_LABELS[1], new String[] { "\"" + getColumnName(tableName) + "\"" });
            statSQl.append(statSQlGreaterZero);
            stmnt = conn.createStatement();
            rset = stmnt.executeQuery(statSQl.toString());
            int binZeroTotal = -1;
            while (rset.next()) {
                String binName = rset.getString("BIN_NUMBER");
                int frequency = rset.getInt("FREQUENCY");
                if (binName != null) {
                    // A label containing ">=" marks the open-ended top bin; it is held back while
                    // reading and appended after all other bins, so the returned counts and
                    // categories always end with it.
                    if (-1 != binName.indexOf(">=")) {
                        binZeroTotal = frequency;
                        maxBinLabel = binName;
                    } else {
                        totalBins++;
                        vctCounts.add(new Integer(frequency));
                        vctCategories.add(binName);
                    }
                } else {
                    m_nullCount = frequency;
                }
            }
            // binZeroTotal stays -1 only when no ">=" bin came back, so -1 serves as "absent"
            // rather than as a count.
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
        // vctCounts is never null here; an empty result or a query that failed before any bin was
        // read both return null, and then the bin metadata is left untouched.
        if (vctCounts == null || vctCounts.isEmpty())
            return null;

        // The value stored as the number of non-nulls is the bin count, not a row count: with
        // three bins of 40, 25 and 10 rows it is 3.
        setNumberOfNonNulls(dmAttributeIndex, totalBins);
        setBinCategories(dmAttributeIndex, vctCategories);
        
        // Attributes that are already binned keep their configured bin count and type; only
        // unbinned attributes take the count found here.
        if (!isAttributeBinned(dmAttributeIndex)) {
            setNumberOfBins(dmAttributeIndex, totalBins);
            setBinType(dmAttributeIndex, getBinType(dmAttributeIndex), totalBins);
        }
        // The returned counts line up index for index with the categories passed to
        // setBinCategories.
        retArray = new int[vctCounts.size()];
        for (int i = 0; i < vctCounts.size(); i++) {
            retArray[i] = ((Integer)vctCounts.elementAt(i)).intValue();
        }
        return retArray;
    }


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
		if(!bIncrementColNum)
		    miningTypes.put(columnName, data);
		else
		    bIncrementColNum = false;
                numOfColumns++;
            }
        } finally {
            // The statement is closed before its result set, and if a close throws, the later
            // resources are not closed.
            if (callableStatement != null)
                callableStatement.close();
            if (rs != null)
                rs.close();
            if (conn != null)
                conn.close();
        }
        return miningTypes;
    }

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
    // For the connected user's own schema the user_ views are queried; otherwise the all_ views
    // are queried with an owner filter, and the names are escaped for the string literals.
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

    // The index lookup runs only for LOB-like types, and a column counts as text only when it has
    // a CONTEXT index; if the subquery finds more than one index name, the database raises an
    // error that the caller must handle.
    if (isTextDataType(columnType)) {
        CallableStatement callableStatement =
                conn.prepareCall(selectQuery);
        rs = callableStatement.executeQuery();

        if (rs.next())
            bRet = true;
    }
        return bRet;
    }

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
            // The third bind is the value mapping column, so at most the metadata of that one
            // column of the table is returned.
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
}
