/*
 * Extends normalization to complex data structures. The constructor stores the sampled and
 * original input structures and their result view names, records which activity columns are
 * excluded, then builds output structures, generating view names where none were given.
 * createDataFrom2DDBTable adds to the superclass's 2D rows one statistics row for each numeric
 * single-metric TX column in the sampled column map, and records categorical ones in
 * m_unusedComplexAttrs. getDistinctValues reads the distinct attribute names of a TX column over
 * its own connection. Most failures are printed only in debug mode and are not passed on, which
 * can leave output structures null.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dmt.dm4j.activity.data.Mapping;

public class CDSNormalizeDataSource extends NormalizeDataSource {

    /**
     * Maps a column alias to "TARGET" or "CASEID". Only whether a key is present matters, because
     * isExcluded checks for a non-null value.
     */
    private Hashtable m_excludedAttributes = new Hashtable();

    private String m_sampledResultView;
    private String m_originalResultView;

    /**
     * @param conn  JDBC connection.
     * @param activity
     */
    public CDSNormalizeDataSource(java.sql.Connection conn,
            oracle.dmt.dm4j.activity.AbstractActivity activity, ComplexDataStructure sampledInputCDS, ComplexDataStructure originalInputCDS,
            String sampledResultView, String originalResultView) {
        // The superclass receives the sampled structure's case schema and table, so
        // sampledInputCDS must not be null.
        super(conn, activity, sampledInputCDS.getCaseSchema(), sampledInputCDS.getCaseTable());
        m_sampledInputCDS = sampledInputCDS;
        m_originalInputCDS = originalInputCDS;
        m_sampledResultView = sampledResultView;
        m_originalResultView = originalResultView;
        // Exclusions are computed before the output structures. Any failure while building the
        // outputs is shown only in debug mode, and construction still succeeds.
        initExcludedAttributes();
        try {
            createOutputCDS(conn);
        } catch (Exception ex) {
            if (DiscretizeDataSource.isDebug())
                System.out.println(ex);
        }
    }
    
    /**
     * Generated names use the prefix "DM4J$T", with suffix "_S" for the sampled view and no suffix
     * for the original. The sampled output structure is named after the input with "_RESULT"
     * appended.
     */
    private void createOutputCDS(java.sql.Connection conn) {
        try {
            if ( m_sampledResultView == null )
                m_sampledResultView = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName("DM4J$T", 
                       conn, "_S");
            m_sampledOutputCDS = ComplexDataStructure.createOutputComplexDataStructure(m_sampledInputCDS.getName() + "_RESULT",
                            m_sampledInputCDS, m_sampledResultView);
            
            // The original result view name is generated even when there is no original input
            // structure to use it.
            if ( m_originalResultView == null )
                m_originalResultView = oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueTableName("DM4J$T", 
                       conn, "");
            if (null != m_originalInputCDS) { 
                try {
                    // The original output reuses the sampled output's case schema and case id and
                    // takes its column map. If this step throws, the original output is left null
                    // while the sampled output is kept.
                    m_originalOutputCDS = new ComplexDataStructure(m_originalInputCDS.getName() + "ORIGINAL_RESULT", 
                         m_originalResultView, m_sampledOutputCDS.getCaseSchema(), m_sampledOutputCDS.getCaseId());   
                
                    m_originalOutputCDS.setColumnMap(m_sampledOutputCDS.getColumnMap());
                } catch (Exception ex) {
                    m_originalOutputCDS = null;
                    ex.printStackTrace();
                }
            }    
        } catch (Exception ex) {
            if (DiscretizeDataSource.isDebug())
                System.out.println(ex);
        }
    }
    
   
    /**
     * Without an activity nothing is excluded. The case id is excluded for every activity, while
     * the target is excluded only for activities other than SVM regression build and apply, so a
     * regression target stays in normalization.
     */
    private void initExcludedAttributes() {
        if (null == m_activity) return;

        if (false == m_activity instanceof oracle.dmt.dm4j.activity.SVMRegressionActivity
          && false == m_activity instanceof oracle.dmt.dm4j.activity.SVMRegressionApplyActivity) {
            // We're only interested in target and case id columns, unless we have actually a regression model
            oracle.dmt.dm4j.activity.data.Column target = m_activity.getTargetColumn();
            if (target != null) {
                String targetAlias = target.getAlias();
                m_excludedAttributes.put(targetAlias, "TARGET");
            }
        }
        oracle.dmt.dm4j.activity.data.Column caseId = m_activity.getCaseColumn();
        if (caseId != null) {
            String caseIdAlias = caseId.getAlias();
            m_excludedAttributes.put(caseIdAlias, "CASEID");
        }
    }

    protected boolean isExcluded(String attr) {
        return (null != m_excludedAttributes.get(attr));
    }

    /**
     * Takes the 2D column set from the activity's two-dimensional data source, so it needs a
     * non-null m_activity.
     */
    protected LinkedHashMap get2DColumns() {
        return m_activity.getTwodDataSource().getColumns();
    }
    
    
    protected void createDataFrom2DDBTable() throws java.sql.SQLException {     
       
        //  create data from 2d tables 
        super.createDataFrom2DDBTable() ;
    
        // create data from 1D tables (TX tables). Notice
        // that these are stored in sampledCDS.columnMap
        
        TreeMap txColumnMap = m_sampledInputCDS.getColumnMap();
        if (txColumnMap == null || txColumnMap.isEmpty()) 
            return;
        
        // Entries that are null or not single-metric are skipped. A failure on one column is
        // printed only in debug mode, and the loop moves on to the next column.
        Set keySet = txColumnMap.keySet();
        for(Iterator it = keySet.iterator(); it.hasNext();) {
            String key = (String) it.next();
            TXColumn txColumn = (TXColumn) txColumnMap.get(key);
            if (txColumn == null) continue;
            if (txColumn.getIsSingleMetrics() == false) continue;

            try {
                String complexAttribute = txColumn.getUniqueName();
                if (txColumn.isNumeric() == true)
                   processSingleMetricTxData(txColumn, complexAttribute);
               else 
                   processSingleMetricTxCatData(key,txColumn.getUniqueName());
              } 
             catch (Exception ex) {
                 if (DiscretizeDataSource.isDebug())
                      System.out.println(ex);
                 }
           }
    }
    
    
    /**
     * Scans the activity's tables, looking only at the first transaction mapping of each. The
     * first mapping whose alias equals the name decides the result, and if none matches the column
     * counts as not sparse.
     */
    private boolean isSparseColumn(String txColumnName){
        boolean isSparse = false;
                
        LinkedHashSet allTables = m_activity.getTables();
        Iterator i = allTables.iterator();
        while ( i.hasNext() ) 
        {
            oracle.dmt.dm4j.activity.data.Table currentTable =
                (oracle.dmt.dm4j.activity.data.Table)i.next();
            ArrayList txMapings = currentTable.getTxnMappings();
            if ((txMapings != null)&&(txMapings.size()>0)){
                Mapping txn=(Mapping)txMapings.get(0);
                if(txn.getAlias().compareTo(txColumnName)==0){
                    isSparse = txn.getIsSparse();
                    break;
                }
            }
        }
        
        return isSparse;
    }
     
    /**
     * Categorical single-metric columns get no statistics row. They are remembered under their
     * column map key, with the unique name as the value.
     */
    private void processSingleMetricTxCatData(String attr , String uniqueName) {
        m_unusedComplexAttrs.put(attr, uniqueName);
    }

    
    /**
     * The inner query computes each value's deviation a from the overall mean using AVG OVER().
     * The outer query divides the sum of a cubed by (n-1) times stddev cubed for skewness, and the
     * sum of a to the fourth by (n-1) times stddev to the fourth, minus 3, for kurtosis. GREATEST
     * keeps each divisor at 0.001 or more. For values 1, 2, 3: the mean is 2 and a is -1, 0, 1, so
     * skewness is 0; stddev is 1, so kurtosis is 2/2-3 = -2.00.
     */
    private void processSingleMetricTxData(TXColumn txColumn, String uniqueName) throws SQLException, Exception {
      String sql = new StringBuffer()   
                  .append( "SELECT  ROUND((SUM(power(a,3))/GREATEST(((count(\"")
                  .append(txColumn.getValueColumn())
                  .append( "\")-1)*power(stddev(\"")
                  .append(txColumn.getValueColumn())
                  .append( "\"),3)),0.001)), 2) skewness,  ")
                  .append( "ROUND((SUM(power(a,4))/GREATEST(((count(\"")
                  .append(txColumn.getValueColumn())
                  .append( "\")-1)*power(stddev(\"") 
                  .append(txColumn.getValueColumn())
                  .append("\"),4)),0.001)-3), 2) kurtosis,  ")
                  .append("ROUND(AVG(\"")
                  .append(txColumn.getValueColumn())
                  .append("\"), 2) mean, ROUND(STDDEV(\"")
                  .append(txColumn.getValueColumn())
                  .append("\"), 2) std,  ")
                  .append("ROUND(MIN(\"")
                  .append(txColumn.getValueColumn())
                  .append("\"), 2) min,  ")
                  .append("ROUND(MAX(\"")
                  .append(txColumn.getValueColumn())
                  .append("\"), 2) max      ")
                  .append("FROM ( ")
                  .append("SELECT \"")
                  .append(txColumn.getValueColumn())
                  .append("\", (\"")
                  .append(txColumn.getValueColumn())
                  .append("\"-(AVG(\"")
                  .append(txColumn.getValueColumn())
                  .append("\") OVER())) a  ")
                  .append("      FROM ")
                  .append(txColumn.getDataLocation())
                  .append(")") 
                  .toString();
      
        StringBuffer sbSql = new StringBuffer(1000);
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            sbSql.append(sql);
 
            stmt = m_conn.createStatement();

            rs = stmt.executeQuery(sbSql.toString());

            // The aggregate has no GROUP BY, so it returns a single row, which is written at row
            // 0.
            int row = 0;   
            while (rs.next())    {
              addRows(row, 1);
                
              String skewness = rs.getString("skewness");
              String kurtosis = rs.getString("kurtosis");
              String mean = rs.getString("mean");
              String std = rs.getString("std");
              String min = rs.getString("min");
              String max = rs.getString("max");
                     
              setData(ATTRIBUTE_NAME_IDX, row, txColumn.getUniqueName());
              // Each statistic is written to both its working cell and its _SAVE cell, parsed from
              // the trimmed string. A null aggregate, such as from an empty source, leaves both
              // cells unset.
              if (skewness != null) { 
                  setData(ATTRIBUTE_SKEW_IDX, row, new Float(skewness.trim()));
                  setData(ATTRIBUTE_SKEW_SAVE_IDX, row, new Float(skewness.trim()));
              }
              if (kurtosis != null) {
                  setData(ATTRIBUTE_KURT_IDX, row, new Float(kurtosis.trim()));
                  setData(ATTRIBUTE_KURT_SAVE_IDX, row, new Float(kurtosis.trim()));
              }
              
              
              if (mean != null ) {
                  setData(ATTRIBUTE_MEAN_IDX, row, new Float(mean.trim()));
                  setData(ATTRIBUTE_MEAN_SAVE_IDX, row, new Float(mean.trim()));
              }
              if (std != null){
                  setData(ATTRIBUTE_STD_IDX, row, new Float(std.trim()));
                  setData(ATTRIBUTE_STD_SAVE_IDX, row, new Float(std.trim()));
              }
              if (min != null) {
                  setData(ATTRIBUTE_MIN_IDX, row, new Float(min.trim()));
                  setData(ATTRIBUTE_MIN_SAVE_IDX, row, new Float(min.trim()));
              }
              if (max != null){
                  setData(ATTRIBUTE_MAX_IDX, row, new Float(max.trim()));
                  setData(ATTRIBUTE_MAX_SAVE_IDX, row, new Float(max.trim()));
              }
              
              setComplexAttribute(row, uniqueName);
              // Sparsity is looked up by matching the unique name against the mapping aliases.
              setSparsityAttribute(row, new Boolean(isSparseColumn(uniqueName)));
                  
              row++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;

        } finally {
            // Errors while closing the result set or statement are ignored.
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();

            } catch (Exception e) {
            }
        }
      
      
      
    }
    
    public Vector getDistinctValues(String attrName) {   
     
       // The TX column is looked up by attribute name. Its quoted name column is queried against
       // its data location exactly as stored.
       TXColumn txColumn = m_sampledInputCDS.getTXColumn(attrName);
       
                java.sql.Connection connection = null;
                java.sql.Statement stmt = null;
                java.sql.ResultSet rs = null;
                Vector val = new Vector();
               String sql = new StringBuffer()   
                  .append( "SELECT DISTINCT \"")
                  .append(txColumn.getNameColumn())
                  .append("\" FROM " )
                  .append( txColumn.getDataLocation())
                  .toString();

                try {
                    // Opens its own connection rather than m_conn, and closes it in the finally
                    // block. On error the exception is printed, and the values read so far, or an
                    // empty vector, are returned.
                    connection = oracle.dmt.dm4j.DM4JConnectionManager.getDbConnection();
                    stmt = connection.createStatement();
                    rs = stmt.executeQuery(sql);
                    while ( rs.next() ){
                        val.add(rs.getString(1));
                    }
                    
                } catch (Exception e) {
                    System.out.println(e);
                } finally {
                    try {
                        if (rs != null) rs.close();
                        if (stmt != null) stmt.close();
                        if (connection != null) connection.close();
                    } catch (Exception e) {
                    }
                }
        return val;
    }
}
