/*
 * Builds an editable table model of per-attribute distribution statistics (skewness, excess
 * kurtosis, mean, standard deviation, minimum, maximum) computed in the database, so that
 * normalization schemes can be applied and undone against them. createData picks one of two
 * loaders. For an ordinary table it lists the NUMBER and FLOAT columns from all_tab_columns and
 * computes their statistics in batches of up to 200 columns per query. For a multi-metric
 * transactional table it groups a value column by an attribute-name column. Both loaders write
 * each non-null statistic twice: once into a working column that setScheme overwrites and
 * clearSchemes restores, and once into an O_ column that keeps the value as first read. The chosen
 * NormalizeScheme object is kept in its row's Meta column, and createNormalizationTable separately
 * writes attribute, shift and scale triples into a table whose unique name is generated once and
 * cached.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.jdbc.OraclePreparedStatement;

/**
 * A model to contain Normalize information. This is initiallized with
 * the values from the database table. The user can change the normalize
 * scheme via the view.
 */

public class NormalizeDataSource extends DBDataSource {
    
    
    /**
     * Number of model columns created by createColumns; it must stay one more than the highest
     * index constant below, which is ATTRIBUTE_SPARSE_IDX = 16.
     */
    private final static int       COLUMN_COUNT             = 17;
    
    /**
     * Header labels for the model columns; createColumns places each one at the position named by
     * the matching index constant.
     */
    private final static String    ATTRIBUTE_NAME_COLUMN    = "Name";
    private final static String    ATTRIBUTE_SKEW_COLUMN    = "Skewness";
    private final static String    ATTRIBUTE_KURT_COLUMN    = "Kurtosis";
    private final static String    ATTRIBUTE_MEAN_COLUMN    = "Mean";
    private final static String    ATTRIBUTE_STD_COLUMN     = "Std";
    private final static String    ATTRIBUTE_MIN_COLUMN     = "Min";
    private final static String    ATTRIBUTE_MAX_COLUMN     = "Max";
    private final static String    ATTRIBUTE_NORM_COLUMN    = "Scheme";
    private final static String    ATTRIBUTE_SKEW_SAVE_COLUMN
                                                            = "O_Skewness";
    private final static String    ATTRIBUTE_KURT_SAVE_COLUMN
                                                            = "O_Kurtosis";
    private final static String    ATTRIBUTE_MEAN_SAVE_COLUMN = "O_Mean";
    private final static String    ATTRIBUTE_STD_SAVE_COLUMN  = "O_Std";  
    private final static String    ATTRIBUTE_MIN_SAVE_COLUMN  = "O_Min";
    private final static String    ATTRIBUTE_MAX_SAVE_COLUMN  = "O_Max";
    private final static String    ATTRIBUTE_META_COLUMN      = "Meta";
                                                           
    private final static String    COMPLEX_ATTRIBUTE_COLUMN    = "CDS";
    private final static String    ATTRIBUTE_SPARSE_COLUMN    = "Sparsity";
    

    /**
     * Indexes 1 to 6 hold the working statistics that setScheme replaces and clearSchemes
     * restores. Index 7 holds the scheme's display text. Indexes 8 to 13 hold the same statistics
     * as first read, which only the two loaders write.
     */
    public final static int        ATTRIBUTE_NAME_IDX        = 0;
    public final static int        ATTRIBUTE_SKEW_IDX        = 1;
    public final static int        ATTRIBUTE_KURT_IDX        = 2;
    public final static int        ATTRIBUTE_MEAN_IDX        = 3;
    public final static int        ATTRIBUTE_STD_IDX         = 4;
    public final static int        ATTRIBUTE_MIN_IDX         = 5;
    public final static int        ATTRIBUTE_MAX_IDX         = 6;
    public final static int        ATTRIBUTE_NORM_IDX        = 7;
    public final static int        ATTRIBUTE_SKEW_SAVE_IDX   = 8;
    public final static int        ATTRIBUTE_KURT_SAVE_IDX   = 9;
    public final static int        ATTRIBUTE_MEAN_SAVE_IDX   = 10;
    public final static int        ATTRIBUTE_STD_SAVE_IDX    = 11;
    public final static int        ATTRIBUTE_MIN_SAVE_IDX    = 12;
    public final static int        ATTRIBUTE_MAX_SAVE_IDX    = 13;
    /**
     * Index 14 holds the NormalizeScheme object itself, 15 a nested table name set through
     * setComplexAttribute, and 16 a Boolean sparsity flag.
     */
    public final static int        ATTRIBUTE_META_IDX        = 14;
    public final static int        COMPLEX_ATTRIBUTE_IDX     = 15;
    public final static int        ATTRIBUTE_SPARSE_IDX      = 16;

    /**
     * Optional owning activity; when it is null, get2DColumns returns null and no sparsity flags
     * are recorded.
     */
    protected AbstractActivity      m_activity;
    protected ComplexDataStructure  m_originalInputCDS;
    protected ComplexDataStructure  m_originalOutputCDS;
    protected ComplexDataStructure  m_sampledInputCDS;
    protected ComplexDataStructure  m_sampledOutputCDS;
    /**
     * Filled lazily by getNormalizationTableName(Connection) or set directly, then reused by every
     * later call, so the create and insert statements target the same table.
     */
    protected String                m_normalizationTableName = null;
    protected String                m_schemaName;
    /**
     * Stored with each single quote doubled by the constructor, so the ordinary-table loader can
     * place it directly inside a quoted SQL literal.
     */
    protected String                m_tableName;
    /**
     * For transactional tables: the column holding attribute names, followed by the column holding
     * their numeric values.
     */
    protected String                m_attributeNameMapping;
    protected String                m_valueMapping;
    /**
     * Together these choose the loader in createData. m_bSingleMetric also narrows the
     * ordinary-table loader to the value column and makes getColumnName and getColumnValue return
     * the mappings.
     */
    protected boolean               m_isTransactional        = false;
    protected boolean               m_bSingleMetric;
    /**
     * Names of columns skipped by createDataFrom2DDBTable because they are excluded, are not
     * NUMBER or FLOAT, or are not the value column in single-metric mode; getUnusedAttributes
     * returns this same list object.
     */
    protected ArrayList             m_unusedAttrs            = new ArrayList();
    protected Hashtable             m_unusedComplexAttrs     = new Hashtable();
             
    public ComplexDataStructure getSampledInputCDS() { return m_sampledInputCDS; }
    public ComplexDataStructure getSampledOutputCDS() { return m_sampledOutputCDS; }
    public ComplexDataStructure getOriginalInputCDS() { return m_originalInputCDS; }
    public ComplexDataStructure getOutputOriginalCDS() { return m_originalOutputCDS; }
    public String getUserScemaName() {return m_schemaName; }

    
    /**
     * NormalizeDataSource Constructor for single table
     * @param   conn    database connection
     * @param   schemaName  schema name of table
     * @param   tableName   table name to obtain normalization information
     */
    
    public NormalizeDataSource(Connection conn, String schemaName, 
                               String tableName) 
    {
        // Delegates with no activity, so this instance records no sparsity flags.
        this(conn, null, schemaName, tableName);
    }
    
    public NormalizeDataSource(Connection conn, AbstractActivity activity, 
                               String schemaName, String tableName) 
    {
        super(conn);
        m_activity = activity;
        m_schemaName = schemaName;
        // Doubles single quotes for later use inside a quoted literal; if the replacement throws,
        // m_tableName stays null.
        try 
        { m_tableName = TransformsDirector.getReplacedString(tableName,"\'","\'\'"); }
        catch(Exception ex) {}
    }
    
    /*
     * For transactional table
     */
     
    public NormalizeDataSource(Connection conn, 
                               String schemaName, 
                               String tableName,
                               String attributeNameMapping,
                               String valueMapping,
                               boolean isTransactional, 
                               boolean bSingleMetric)
    {
        this(conn, null /* activity */, schemaName, tableName);
        m_attributeNameMapping = attributeNameMapping;
        m_valueMapping = valueMapping;
        m_isTransactional = isTransactional;
        m_bSingleMetric = bSingleMetric;
    }
    
    public ArrayList getUnusedAttributes()
    {
        return m_unusedAttrs;
    }
     
    public Hashtable getUnusedComplexAttributes()
    {
        return m_unusedComplexAttrs;
    }
     
    /**
     * An ordinary table, or a transactional table with a single metric, goes through the
     * column-per-attribute loader; only a multi-metric transactional table is grouped by its
     * attribute-name column.
     */
    protected void createData() throws SQLException {
        if (m_isTransactional == false || m_bSingleMetric == true)   
            createDataFrom2DDBTable();
        else
            createDataFromTransactionalDBTable();
    }
    
    /**
     * Hook for subclasses; returning true for a column name moves that column to the unused list
     * before its type is checked.
     */
    protected boolean isExcluded(String colname) { return false; }
    
    /**
     * Fills one model row per kept numeric column, in the order all_tab_columns returns them; row
     * j matches arCols entry j and the ATTR_j aliases in the generated SQL.
     */
    protected void createDataFrom2DDBTable() throws SQLException {
      
        // The schema name is escaped here, while m_tableName was already escaped in the
        // constructor; both are compared exactly as given, so they must match the dictionary's
        // stored case.
        String sql = new StringBuffer()
            .append("SELECT column_name, data_type FROM all_tab_columns ")
            .append("WHERE owner = '").append(escapeLiteral(m_schemaName)).append("' and table_name = '").append(m_tableName).append("'")
            .toString();
            
        StringBuffer     sbStats    = new StringBuffer(1000);
        StringBuffer     sbNewAttrs = new StringBuffer(1000);
        StringBuffer     sbSelect   = new StringBuffer(1000);
        
        ArrayList arCols = new ArrayList();
           
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = m_conn.createStatement();
            rs = stmt.executeQuery(sql);
            
            int idx = 0;
            
            while(rs.next()) {
                String col = rs.getString("column_name");
                String colType = rs.getString("data_type");
                
                // Only NUMBER and FLOAT columns get statistics; columns of every other type, and
                // excluded columns, are recorded as unused.
                if (isExcluded(col) || ((!colType.equals("NUMBER")) && (!colType.equals("FLOAT"))))
                    m_unusedAttrs.add(col);
                else {
                    // In single-metric mode only the column whose name equals m_valueMapping
                    // exactly is kept, so at most one row results.
                    if (m_bSingleMetric == false) 
                        arCols.add(col);
                    else if ((col.compareTo(m_valueMapping)) == 0)
                        arCols.add(col);
                    else
                        m_unusedAttrs.add(col);
                }
                    
                idx++;
            }
            rs.close();   rs = null;
            stmt.close(); stmt = null;
            
            // MDIterator counts the columns seen so far (1-based), MDSrcIdx is the start of the
            // current batch and MDIndex its exclusive end. A batch query runs when the count
            // reaches MDIndex. With 250 columns, the first query covers 0 to 199 when i is 199;
            // MDIndex then becomes min(200 + 200, 250) = 250, and the second query covers 200 to
            // 249 when i is 249.
            int MDIterator  = 1;
            int MDBatchSize = 200;
            // With no kept columns the loop never runs, no statistics query is issued and the
            // model stays empty.
            int MDValidSize = arCols.size();
            int MDIndex     = Math.min(MDBatchSize, MDValidSize);
            int MDSrcIdx    = 0;
            
            
            // we need information about sparse column
            LinkedHashMap sparseCols = get2DColumns();
            
            // we have the column names, construct the SELECT.
            for (int i=0; i <MDValidSize; i++) {
                String col = (String)arCols.get(i);
                String colIndex = i + "";
                // {0} is the overall position used in the aliases, and {1} is the column name with
                // double quotes doubled for use inside a quoted identifier.
                String[] mds = {colIndex, escapeIdentifier(col)};
                
                // separate the varies columns
                if(sbStats.length() > 0)  sbStats.append(",");
                if(sbNewAttrs.length() > 0)  sbNewAttrs.append(",");
                
                // Skewness is the sum of cubed deviations divided by (count - 1) times stddev
                // cubed. Kurtosis is the fourth-power version minus 3. GREATEST keeps each divisor
                // at least 0.001, so a constant or single-row column yields 0 or a finite value
                // instead of a division by zero. Each result is rounded to two decimals.
                sbStats.append(MessageFormat.format(
                    "ROUND((SUM(POWER(\"ATTR_{0}_AVG\",3)) / " + 
                        "GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),3)),0.001)), 2) ATTR_{0}_SKEW," + 
                    "ROUND((SUM(POWER(\"ATTR_{0}_AVG\",4)) / " +
                        "GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),4)),0.001)-3), 2) ATTR_{0}_KURT," + 
                    "ROUND(AVG(\"{1}\"), 2) ATTR_{0}_MEAN," +
                    "ROUND(STDDEV(\"{1}\"), 2) ATTR_{0}_STD," +
                    "ROUND(MIN(\"{1}\"), 2) ATTR_{0}_MIN," +
                    "ROUND(MAX(\"{1}\"), 2) ATTR_{0}_MAX", mds));
                    
                // The inner query keeps each column plus its deviation from the whole-table mean.
                // The analytic AVG OVER() keeps every row, which the outer sums of powers need.
                sbNewAttrs.append(MessageFormat.format(
                    "\"{1}\", (\"{1}\"-(AVG(\"{1}\") OVER())) \"ATTR_{0}_AVG\"", mds));
                     
                // Running one query per batch keeps the SELECT list bounded. The aggregate query
                // returns a single row, read below for columns MDSrcIdx to MDIndex - 1.
                if (MDIterator == MDIndex) {
                    sbSelect.append(MessageFormat.format(
                        "SELECT {0} FROM (SELECT {1} FROM \"{2}\".\"{3}\")", 
                        new String[]{sbStats.toString(), sbNewAttrs.toString(), 
                                     escapeIdentifier(m_schemaName), escapeIdentifier(m_tableName)}));
                    
                    stmt = m_conn.createStatement();
                    rs = stmt.executeQuery(sbSelect.toString());
                    
                    // advance the cursor
                    if (rs.next()) {
                        
                        for (int j=MDSrcIdx;  j< MDIndex; j++) {
                            String  newAttrName = (String)arCols.get(j);
                            // Aliases use the overall column position j, matching the {0} value
                            // used when the batch was built, not the position within the batch.
                            String  preFix      = "ATTR_" + j;
                            String newSkew      = rs.getString(preFix+"_SKEW");
                            String newKurt      = rs.getString(preFix+"_KURT");
                            String  newMean     = rs.getString(preFix+"_MEAN");
                            String  newStd      = rs.getString(preFix+"_STD");
                            String  newMin      = rs.getString(preFix+"_MIN");
                            String  newMax      = rs.getString(preFix+"_MAX");
                        
                            addRows(j, 1);
                            // In single-metric mode the row is named after the attribute-name
                            // mapping rather than after the value column.
                            setData(ATTRIBUTE_NAME_IDX, j, getColumnName(newAttrName));
                            // For each of the six statistics, a null value (for example the mean
                            // of a column holding only nulls) leaves both the working and saved
                            // cells unset; otherwise the text is trimmed, parsed as a Float and
                            // stored in both.
                            if (newSkew == null) {
                            } else {
                                setData(ATTRIBUTE_SKEW_IDX, j, new Float(newSkew.trim()));      
                                setData(ATTRIBUTE_SKEW_SAVE_IDX, j, 
                                    new Float(newSkew.trim()));      
                            }
                            if (newKurt == null) {
                            } else {
                                setData(ATTRIBUTE_KURT_IDX, j, new Float(newKurt.trim()));     
                                setData(ATTRIBUTE_KURT_SAVE_IDX, j, new Float(newKurt.trim()));  
                            }
                            if (newMean == null) {
                            } else {
                                setData(ATTRIBUTE_MEAN_IDX, j, new Float(newMean.trim()));      
                                setData(ATTRIBUTE_MEAN_SAVE_IDX, j, new Float(newMean.trim()));  
                            }
                            if (newStd == null) {
                            } else {
                                setData(ATTRIBUTE_STD_IDX,  j, new Float(newStd.trim()));       
                                setData(ATTRIBUTE_STD_SAVE_IDX, j, new Float(newStd.trim()));   
                            }
                            if (newMin == null) {
                            } else {
                                setData(ATTRIBUTE_MIN_IDX, j, new Float(newMin.trim()));       
                                setData(ATTRIBUTE_MIN_SAVE_IDX, j, new Float(newMin.trim()));   
                            }
                            if (newMax == null) {
                            } else {
                                setData(ATTRIBUTE_MAX_IDX, j, new Float(newMax.trim()));       
                                setData(ATTRIBUTE_MAX_SAVE_IDX, j, new Float(newMax.trim()));   
                            }
                            
                            // record whether the column is sparse
                            if (sparseCols != null) {
                              // The sparsity flag is looked up by the database column name in the
                              // activity's first non-transactional table.
                              Column colInfo = (Column)sparseCols.get(newAttrName);  
                              setSparsityAttribute(j, new Boolean(colInfo.getIsSparse()));
                              
                            }
                        }
                    }
                    
                    // Clearing the buffers lets the next batch build a fresh SELECT that holds
                    // only its own columns.
                    sbStats.setLength(0);
                    sbNewAttrs.setLength(0);
                    sbSelect.setLength(0);
                    
                    // The next batch starts where this one ended. MDIterator still equals the
                    // number of columns consumed, so adding the batch size gives the next end,
                    // capped at the column count.
                    MDSrcIdx = MDIndex;
                    MDIndex    = Math.min(MDIterator + MDBatchSize, MDValidSize);
                }
                
                // look for next batch of columns
                MDIterator++;
            }
                                
        } catch (SQLException sqle) {
            // The exception is printed and then rethrown so the caller still sees the failure; the
            // finally block closes whichever statement and result set were opened last.
            sqle.printStackTrace();
            throw sqle;
        } finally {
            
            try {
                if (rs != null){  rs.close(); }
                if (stmt != null) { stmt.close(); }
                
            } catch (Exception notneeded) {
            }
        }
    }
    
    /**
     Get the columns of the first non-transactional table of the activity
     */
    protected LinkedHashMap get2DColumns() 
    {
        // Stays null unless an activity is set and one of its tables has no transactional
        // mappings.
        LinkedHashMap sparseCols = null;
        
        if (m_activity != null) {
           Iterator iter = m_activity.getTables().iterator();
           while ( iter.hasNext() ) {
               Table table = (Table)iter.next();
               ArrayList txnMappings = table.getTxnMappings();
              
               // The first table with a null or empty mapping list wins, and its column map is
               // returned as is for the caller to look up by column name.
               if (txnMappings == null || txnMappings.size() == 0) {
                   sparseCols =  table.getColumns();
                   break;
               }
           }
        }
         
        return sparseCols;
    }
    
    /**
     * Produces one row per distinct value of the attribute-name column, holding statistics of the
     * value column over that attribute's rows; rows come in whatever order the query returns,
     * since no ORDER BY is given.
     */
    private void createDataFromTransactionalDBTable() throws SQLException {
        
        String attrName = escapeIdentifier(m_attributeNameMapping);
        String valueName = escapeIdentifier(m_valueMapping);
        // The deviation a is measured from the average within each attribute's partition, so each
        // group's skewness and kurtosis are taken about that group's own mean; the formulas and
        // the 0.001 divisor floor match the ordinary-table loader.
        String sql      = new StringBuffer()
            .append("SELECT \"").append(attrName).append("\", ")
            .append("ROUND((SUM(power(a,3))/GREATEST(((count(\"")
                .append(valueName).append("\")-1)*power(stddev(\"")
                .append(valueName).append("\"),3)),0.001)), 2) skewness, ")
            .append("ROUND((SUM(power(a,4))/GREATEST(((count(\"")
                .append(valueName).append("\")-1)*power(stddev(\"")
                .append(valueName).append("\"),4)),0.001)-3), 2) kurtosis, ")
            .append("ROUND(AVG(\"").append(valueName).append("\"), 2) mean, ")
            .append("ROUND(STDDEV(\"").append(valueName).append("\"), 2) std, ")
            .append("ROUND(MIN(\"").append(valueName).append("\"), 2) min, ")
            .append("ROUND(MAX(\"").append(valueName).append("\"), 2) max ")
            .append("FROM (SELECT \"").append(attrName).append("\", \"")
                .append(valueName).append("\", ")
            .append("(\"").append(valueName).append("\"-(AVG(\"")
                .append(valueName).append("\") OVER(PARTITION BY \"")
                .append(attrName).append("\"))) a ")
            .append("      FROM \"").append(escapeIdentifier(m_schemaName)).append("\".\"")
                .append(escapeIdentifier(m_tableName)).append("\") ")
            .append("GROUP BY \"").append(attrName).append("\"")
            .toString();
        
        StringBuffer sb = new StringBuffer(1000);
        Statement stmt = null;
        ResultSet rs = null;
        int idx = 0;
        
        try {
            sb.append(sql);
            stmt = m_conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            
            idx = 0;
            while(rs.next()) {
                addRows(idx, 1);
                // The attribute column is read by the unescaped mapping name, which is its label
                // in the result set.
                String col      = rs.getString(m_attributeNameMapping);
                String skewness = rs.getString("skewness");
                String kurtosis = rs.getString("kurtosis");
                String mean     = rs.getString("mean");
                String std      = rs.getString("std");
                String min      = rs.getString("min");
                String max      = rs.getString("max");
                
                // Unlike the ordinary-table loader, this names the row after the attribute value
                // itself, and it sets no sparsity flag.
                setData(ATTRIBUTE_NAME_IDX, idx, col);
                if (skewness == null) {
                } else {
                    setData(ATTRIBUTE_SKEW_IDX, idx, new Float(skewness.trim()));      
                    setData(ATTRIBUTE_SKEW_SAVE_IDX, idx, new Float(skewness.trim()));      
                }
                if (kurtosis == null) {
                } else {
                    setData(ATTRIBUTE_KURT_IDX, idx, new Float(kurtosis.trim()));     
                    setData(ATTRIBUTE_KURT_SAVE_IDX, idx, new Float(kurtosis.trim()));  
                }
                if (mean == null) {
                } else {
                    setData(ATTRIBUTE_MEAN_IDX, idx, new Float(mean.trim()));      
                    setData(ATTRIBUTE_MEAN_SAVE_IDX, idx, new Float(mean.trim()));  
                }
                if (std == null) {
                } else {
                    setData(ATTRIBUTE_STD_IDX,  idx, new Float(std.trim()));       
                    setData(ATTRIBUTE_STD_SAVE_IDX, idx, new Float(std.trim()));   
                }
                if (min == null) {
                } else {
                    setData(ATTRIBUTE_MIN_IDX, idx, new Float(min.trim()));       
                    setData(ATTRIBUTE_MIN_SAVE_IDX, idx, new Float(min.trim()));   
                }
                if (max == null) {
                } else {
                    setData(ATTRIBUTE_MAX_IDX, idx, new Float(max.trim()));       
                    setData(ATTRIBUTE_MAX_SAVE_IDX, idx, new Float(max.trim()));   
                }

                idx++;       
            }
                                
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw sqle;
        } finally {
            
            // Any exception while closing is ignored, including the one raised when the query
            // failed and rs was never assigned.
            try {
                rs.close();        rs = null;
                stmt.close();      stmt = null;
            } catch (Exception notneeded) {
              
            }
        }
    }
    
    /**
     * Creates all 17 columns first, then returns a header model whose labels sit at the positions
     * the index constants name.
     */
    protected ArrayOneDModel createColumns() throws Exception {
        this.addColumns(0, COLUMN_COUNT);
        String[] strs = new String[COLUMN_COUNT];
        strs[ATTRIBUTE_NAME_IDX] = ATTRIBUTE_NAME_COLUMN;
        strs[ATTRIBUTE_SKEW_IDX] = ATTRIBUTE_SKEW_COLUMN;
        strs[ATTRIBUTE_KURT_IDX] = ATTRIBUTE_KURT_COLUMN;
        strs[ATTRIBUTE_MEAN_IDX] = ATTRIBUTE_MEAN_COLUMN;
        strs[ATTRIBUTE_STD_IDX] = ATTRIBUTE_STD_COLUMN;
        strs[ATTRIBUTE_MIN_IDX] = ATTRIBUTE_MIN_COLUMN;
        strs[ATTRIBUTE_MAX_IDX] = ATTRIBUTE_MAX_COLUMN;
        strs[ATTRIBUTE_NORM_IDX] = ATTRIBUTE_NORM_COLUMN;
        strs[ATTRIBUTE_SKEW_SAVE_IDX] = ATTRIBUTE_SKEW_SAVE_COLUMN;
        strs[ATTRIBUTE_KURT_SAVE_IDX] = ATTRIBUTE_KURT_SAVE_COLUMN;
        strs[ATTRIBUTE_MEAN_SAVE_IDX] = ATTRIBUTE_MEAN_SAVE_COLUMN;
        strs[ATTRIBUTE_STD_SAVE_IDX] = ATTRIBUTE_STD_SAVE_COLUMN; 
        strs[ATTRIBUTE_MIN_SAVE_IDX] = ATTRIBUTE_MIN_SAVE_COLUMN;  
        strs[ATTRIBUTE_MAX_SAVE_IDX] = ATTRIBUTE_MAX_SAVE_COLUMN; 
        strs[ATTRIBUTE_META_IDX] = ATTRIBUTE_META_COLUMN;
        strs[COMPLEX_ATTRIBUTE_IDX] = COMPLEX_ATTRIBUTE_COLUMN;
        strs[ATTRIBUTE_SPARSE_IDX] = ATTRIBUTE_SPARSE_COLUMN;  
               
        return new ArrayOneDModel(strs); 
    }         
    
    /**
     * Returns the NormalizeScheme stored by setScheme, or null for a row that never had one or was
     * cleared.
     */
    public NormalizeScheme getScheme(int row) {
        return (NormalizeScheme)getData(ATTRIBUTE_META_IDX, row);
    }
    
    /**
     * Overwrites only the working statistics with the scheme's new values; the O_ columns keep the
     * values first read. The Scheme column shows scheme.toString(), and the object goes into Meta
     * so that clearSchemes can undo it.
     */
    public void setScheme(int row, NormalizeScheme scheme) {
        setData(ATTRIBUTE_SKEW_IDX, row, 
            new Float(scheme.getNewSkewness()));
        setData(ATTRIBUTE_KURT_IDX, row, 
            new Float(scheme.getNewKurtosis()));
        setData(ATTRIBUTE_MEAN_IDX, row, 
            new Float(scheme.getNewMean()));
        setData(ATTRIBUTE_STD_IDX, row, 
            new Float(scheme.getNewStd()));
        setData(ATTRIBUTE_MIN_IDX, row, 
            new Float(scheme.getNewMin()));
        setData(ATTRIBUTE_MAX_IDX, row, 
            new Float(scheme.getNewMax()));
        
        
        setData(ATTRIBUTE_NORM_IDX, row, scheme.toString());
        setData(ATTRIBUTE_META_IDX, row, scheme);
    }
    
    /**
     * rows holds Integer row indexes. Each row that has a scheme gets its working statistics back
     * from that scheme's original values, and its Meta and Scheme cells are set to null. Rows with
     * no scheme are left untouched, so clearing the same rows twice changes nothing the second
     * time.
     */
    public void clearSchemes(Vector rows) {
        for (int i = 0; i < rows.size(); i++) {
            int row = ((Integer)rows.get(i)).intValue();
            NormalizeScheme scheme = 
                (NormalizeScheme)getData(ATTRIBUTE_META_IDX, row);
            
            if (scheme != null) {
                setData(ATTRIBUTE_SKEW_IDX, row, 
                    new Float(scheme.getOrgSkewness()));
                setData(ATTRIBUTE_KURT_IDX, row, 
                    new Float(scheme.getOrgKurtosis()));
                setData(ATTRIBUTE_MEAN_IDX, row, 
                    new Float(scheme.getOrgMean()));
                setData(ATTRIBUTE_STD_IDX, row, 
                    new Float(scheme.getOrgStd()));
                setData(ATTRIBUTE_MIN_IDX, row, 
                    new Float(scheme.getOrgMin()));
                setData(ATTRIBUTE_MAX_IDX, row, 
                    new Float(scheme.getOrgMax()));
                
                setData(ATTRIBUTE_META_IDX, row, null);
                setData(ATTRIBUTE_NORM_IDX, row, null);
            }
        }
    }
    
    /**
     * The col argument is passed as the row index; the nested table name is stored in the CDS
     * column of that row.
     */
    public void setComplexAttribute(int col, String nestedTableName)
    {
        setData(COMPLEX_ATTRIBUTE_IDX, col, nestedTableName);
    }
    
    public String getComplexAttribute(int col)
    {
        String nestedTableName = (String)getData(COMPLEX_ATTRIBUTE_IDX, col);
        return nestedTableName;
    }
    
    /**
     * Set the attribute if it is sparse
     */
     public void setSparsityAttribute(int col, Boolean bIsSpare)
     {
         setData(ATTRIBUTE_SPARSE_IDX, col, bIsSpare);
     }
     
     /**
      * The col argument is the row index. Returns null for a row whose sparsity was never
      * recorded, for example when no activity was given or the transactional loader filled the
      * model.
      */
     public Boolean getSparsityAttribute(int col)
     {
         Boolean val = (Boolean)getData(ATTRIBUTE_SPARSE_IDX, col);
         return val;
     }
     
     /*
      * Returns the row of the named attribute, or -1 if there is none.
      */
     public int getAttributeRow(String attributeName)
     {
         // Scans rows in order, compares names exactly (case included), and stops at the first
         // match.
         int row = -1;
         int numRows = getRowCount();
         for (int i = 0; i < numRows; i++) {
             String temp = (String)getData(ATTRIBUTE_NAME_IDX, i);
             if (temp.compareTo(attributeName) == 0) {
                 row = i;
                 break;
             }
         }
         return row;
     }
      
    /*
     * For Transactional table with a single metric the mapped
     * attribute name and value columns are used.
     */
    public String getColumnName(String col)
    {
        // In single-metric mode every column maps to the same attribute-name mapping, whatever the
        // argument is.
        return (m_bSingleMetric == true) ? m_attributeNameMapping : col;
    }
    
    public String getColumnValue(String col)
    {
        return (m_bSingleMetric == true) ? m_valueMapping : col;
    }
    
    /**
     * Builds a filter for all_tab_columns that is limited to the value column in single-metric
     * mode, and an empty string otherwise.
     */
    private String getSingleMetricClause()
    {
        if (m_bSingleMetric == false) 
            return "";
        
        return new StringBuffer()
            .append(" AND column_name = '").append(escapeLiteral(m_valueMapping)).append("'")
            .toString();
    }
    
    /**
     * Doubles embedded double quotes, as a double-quoted SQL identifier requires.
     */
    private static String escapeIdentifier(String name)
    {
        return doubleChar(name, '"');
    }
    
    /**
     * Doubles embedded single quotes, as a single-quoted SQL literal requires.
     */
    private static String escapeLiteral(String value)
    {
        return doubleChar(value, '\'');
    }
    
    /**
     * Copies s and appends an extra c after each occurrence of c: with c as the double quote, a"b
     * becomes a""b. A null input gives null.
     */
    private static String doubleChar(String s, char c)
    {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            sb.append(ch);
            if (ch == c)
                sb.append(c);
        }
        return sb.toString();
    }
    
    public Vector getDistinctValues(String col)
    {
        return null;
    }
    
    public String getNormalizationTableName() {
        return m_normalizationTableName;
    }
    
    /**
     * Generates the name once and caches it so the create and the inserts agree. If generation
     * throws, the exception is printed and null is returned, and the next call tries again.
     */
    public String getNormalizationTableName(Connection conn) {
        
        if (m_normalizationTableName != null)
            return m_normalizationTableName;
        
        try {
            // The name is requested from ValidationUtil with the DM4J$M prefix, using the given
            // connection.
            m_normalizationTableName = ValidationUtil.createUniqueTableName(
                "DM4J$M", conn, "");
        } catch (Exception e) {
            System.out.println(e);
        } 
        
        return m_normalizationTableName;        
    }
    
    public void setNormalizationTableName(String normalizationTableName) {
        m_normalizationTableName = normalizationTableName;
    }        
    
    /**
     * attr, shift and scale are parallel vectors: entry i of each describes one attribute. The
     * work uses its own connection from DM4JConnectionManager, which is closed at the end.
     */
    public void createNormalizationTable(Vector attr, Vector shift, Vector scale) {
        
        Connection conn = null;
        Statement stmt = null;
        
        try {
            conn =  DM4JConnectionManager.getDbConnection();
            // The table holds one row per attribute: a VARCHAR2(30) name plus shift and scale
            // numbers.
            String sql = "create table " + 
                getNormalizationTableName(conn) + "\n" +
                " (col      VARCHAR2(30),\n" +
                "  shift    NUMBER,\n" +
                "  scale    NUMBER\n" +
                ")";
                
            stmt = conn.createStatement();
            
            stmt.execute(sql);
            stmt.close();  stmt = null;
            
            // Population runs only after the create succeeds. If the create fails, for instance
            // because the cached name already exists as a table, control jumps to the catch and
            // nothing is inserted.
            populateNormalizationTable(conn, attr, shift, scale);
        } catch (Exception e) {
            // Failures are printed only in debug mode and are not rethrown, so a caller gets no
            // sign that the table was not built.
            if (DiscretizeDataSource.isDebug())
                System.out.println(e);
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
                conn.close();
            } catch (Exception e) {}
        }
    }
    
    /**
     * Inserts one row per index where the name, shift and scale are all non-null. shift and scale
     * need at least as many entries as attr; otherwise elementAt throws, the catch ends the loop
     * and nothing is committed here.
     */
    private void populateNormalizationTable(Connection conn, Vector attr, 
        Vector shift, Vector scale) {
        
        PreparedStatement pstmt = null;
        String insertSql = "insert into "
            + getNormalizationTableName(conn) + "\n"
            + " values ( ?, ?, ? ) ";
        String colA;
        
        Double tempShift;
        Double tempScale;
        
        boolean needToCommit = false;
        int batch, i, j;
        
        batch = 1;
        
        needToCommit = false;
        
        try
        {
            boolean isAutoCommit = conn.getAutoCommit();
            // Auto-commit is turned off so that all inserts are committed together at the end.
            conn.setAutoCommit(false);
            
            // The Oracle batch size of 100, set next, makes each executeUpdate queue its row; the
            // queued rows are sent to the database in groups of 100.
            pstmt = conn.prepareStatement(insertSql);
            ((OraclePreparedStatement) pstmt).setExecuteBatch(100);
            for (i = 0; i < attr.size(); i++) {
                colA = (String)attr.elementAt(i);
                tempShift = (Double)shift.elementAt(i);
                tempScale = (Double)scale.elementAt(i);
                
                if ((colA != null) && (tempShift != null) && 
                    (tempScale != null)) {
                    
                    j = 1;
                    
                    pstmt.setString(j++, colA);
                    pstmt.setDouble(j++, tempShift.doubleValue());
                    pstmt.setDouble(j++, tempScale.doubleValue());
                    
                    // With batching on, this call queues the row, and every hundredth call sends
                    // the queued group.
                    pstmt.executeUpdate();
                    needToCommit = true;
                }
            }
            // sendBatch flushes the rows still queued (for 250 inserts, the last 50) before the
            // single commit; when no row was inserted, neither step runs.
            if (needToCommit) {
                ((OraclePreparedStatement) pstmt).sendBatch();
                conn.commit();
            }
        } catch (Exception e) {
            if (DiscretizeDataSource.isDebug())
                System.out.println(e);
        } finally {
            try {
                // Runs even on failure; if prepareStatement failed and pstmt is null, the
                // resulting exception is swallowed by the catch.
                pstmt.close();
            } catch (Exception e) {}
        }
    }
}
