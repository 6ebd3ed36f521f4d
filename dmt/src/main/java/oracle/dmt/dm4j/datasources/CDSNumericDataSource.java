/*
 * Holds one row of numeric binning settings and statistics for a single attribute. When the
 * normalization model gives the attribute a complex-attribute unique name, the data comes from
 * that TX column's table and value column; otherwise it comes from the case table. The constructor
 * fills the row, computes winsorized statistics, sets equal-width binning and creates the
 * function-based view, in that order. The overridden methods check m_uniqueName or m_txTable and
 * fall back to the superclass when it is null.
 */
package oracle.dmt.dm4j.datasources;

public class CDSNumericDataSource extends NumericDataSource {
    /**
     * Set only when a unique name is found. Its value column then stands in for the attribute name
     * in queries.
     */
    TXColumn m_txTable;
    String m_uniqueName;

        
    /**
     * Creates a single-row data source, so super is called
     * with COLUMN_COUNT, 1
     */
    public CDSNumericDataSource(java.sql.Connection conn, java.lang.String functionName,
                             java.lang.String attrName, ComplexDataStructure sampleCDS, NormalizeDataSource model, 
                             int binNumber, double tailPercent) throws java.lang.Exception {
        super(NumericDataSource.COLUMN_COUNT, 1);
        m_sampleCDS = sampleCDS;
        m_cdsModel = model;
        m_conn = conn;
        m_isTransactional = false;
        try {
            m_functionName = functionName;
            // Doubles single quotes and wraps the name so it can be used as an SQL literal. For
            // example, O'Neil becomes 'O''Neil'.
            m_attributeName = oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector.getReplacedString(attrName, "'", "''");
            m_attributeName = "'" + m_attributeName + "'";
            // A null model, or a row with no complex attribute, leaves m_uniqueName null and
            // selects the case-table path.
            if (model != null)
                m_uniqueName = model.getComplexAttribute(model.getAttributeRow(attrName));
            if (m_uniqueName != null) {
                m_txTable = m_sampleCDS.getTXColumn(m_uniqueName);
                m_originlDataLocation = m_txTable.getDataLocation();
                m_dataSourceSchemaName = m_txTable.getTxSchemaName();
            }
            else {
                m_tableName = m_sampleCDS.getCaseTable();
                m_dataSourceSchemaName = m_sampleCDS.getCaseSchema();
                // The case-table location is joined without quotes, so schema S and table T give
                // S.T.
                m_originlDataLocation = m_dataSourceSchemaName + "." + m_tableName;
            }
            m_userSchemaName = oracle.dmt.dm4j.DM4JConnectionManager.getUser();
            int row = 0; 
            setData(COLUMN_NAMES.NAME, row, attrName);
            setData(COLUMN_NAMES.BINNUMBER, row, new Integer(binNumber));
            setData(COLUMN_NAMES.TAILPERCENT, row, new Double(tailPercent));
            setComplexAttribute(row, m_uniqueName);
            // Statistics are computed before the binning type is set and the view is created. Any
            // exception is printed in debug mode and passed on to the caller.
            setStatistics(getWinsorizedStats(m_conn, functionName, tailPercent));
            this.setBinningType(oracle.dmt.odm.binning.BinningType.EQ_WIDTH);

            createFunctionBasedView2D(m_conn);
        } catch(java.lang.Exception e) {
            if (DiscretizeDataSource.isDebug()) System.out.println(e);
            throw e;
        }

    }
  
    /**
     * Runs a first-order query for count, mean, max, min and variance, and takes stdev as the
     * square root of the variance. For example, a variance of 4 gives a stdev of 2. A second query
     * uses those values for skew and kurtosis. Any exception makes the result null, and a first
     * query that returns no row leaves all entries at zero.
     */
    protected double[] getEqualWidthStats2D(java.sql.Connection conn, 
                                              String attr) {
        if (m_uniqueName == null) 
            return super.getEqualWidthStats2D(conn, attr);

        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Object[] s_params = { attr, m_originlDataLocation };

         StringBuffer sbSql = new StringBuffer(STAT_SQL_EQ_WIDTH_1ST_ORDER_2D_PREFIX);
         sbSql.append(java.text.MessageFormat.format(STAT_SQL_EQ_WIDTH_1ST_ORDER_2D, s_params));

        double[] statistics = new double[NUMBER_STATS];
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sbSql.toString());
            if (rs.next()) {
                statistics[STAT_TOTAL] = rs.getInt("N"); //total
                statistics[STAT_AVERAGE] = rs.getDouble("Average"); //mean
                statistics[STAT_MAX] = rs.getDouble("Max"); //max
                statistics[STAT_MIN] = rs.getDouble("Min"); //min
                statistics[STAT_VARIANCE] = rs.getDouble("Variance"); //variance
                statistics[STAT_STDEV] = Math.sqrt(statistics[STAT_VARIANCE]); //stdev
                
                rs.close();
                stmt.close();
                
                stmt = conn.createStatement();
                
                // second order stats
                Object[] s_2ndorder_params = { 
                    String.valueOf(statistics[STAT_AVERAGE]), 
                    attr, 
                    (String.valueOf((int)statistics[STAT_TOTAL])), 
                    String.valueOf(statistics[STAT_STDEV]),     
                    m_originlDataLocation} ;

                Object[] s_tmp_params_x =null;
                Object[] s_tmp_params_y =null;
                sbSql = new StringBuffer();
                // All fragments of the second-order template are formatted with the same
                // parameters and joined into one query.
                for(int i = 0; i < STAT_SQL_EQ_WIDTH_2ND_ORDER.length; i++) 
                    sbSql.append(java.text.MessageFormat.format(STAT_SQL_EQ_WIDTH_2ND_ORDER[i], s_2ndorder_params)); 

                rs = stmt.executeQuery(sbSql.toString());
                
                if (rs.next()) {
                    statistics[STAT_SKEW] = rs.getDouble("Skew"); //skew
                
                    statistics[STAT_KURT] = rs.getDouble("Kurtosis"); //kurtosis
                
                }
            }
        } catch (java.lang.Exception e) {
            if (DiscretizeDataSource.isDebug()) System.out.println(e);
            statistics = null;
        } finally {
            try {
                rs.close();
                stmt.close();
            } catch ( Exception e ){} 
        }
        return statistics;
    }
  
  
    /**
     * On the TX path the attribute is the TX table's value column rather than the stored name.
     */
    public String getAttributeName() {
        if (m_txTable == null)
            return super.getAttributeName();
        return m_txTable.getValueColumn();
    }

    protected void createFunctionBasedView2D(java.sql.Connection conn) throws java.sql.SQLException {
        if (m_uniqueName == null) {
            super.createFunctionBasedView2D(conn);
            return ;
        }
        java.sql.CallableStatement cs = null;
        java.sql.ResultSet rs = null;  

        // The view gets a unique name under FUNCTION_BASED_VIEW_PREFIX. A failed creation is
        // printed only in debug mode, so m_functionBasedView can name a view that was never
        // created.
        m_functionBasedView = oracle.dmt.dm4j.wizard.validation.ValidationUtil .createUniqueTableName(FUNCTION_BASED_VIEW_PREFIX, conn, "");
        StringBuffer attr = new StringBuffer();
        attr.append("\"").append(m_txTable.getValueColumn()).append("\"");
        Object[] objs = { m_functionBasedView, m_functionName, attr.toString(), this.m_originlDataLocation };
        try {       
            String strSql = 
            java.text.MessageFormat.format(FUNCTION_BASED_VIEW_2D, objs);
            cs =  conn.prepareCall(strSql);
            cs.execute();
            cs.close();
        } catch (java.lang.Exception e) {
            if (DiscretizeDataSource.isDebug()) System.out.println(e);
        } finally {
            if (cs != null) cs.close();
        }
   }
   
   /**
    * On the TX path frequencies are counted over the TX value column, and the attrName argument is
    * ignored.
    */
   public int[] getFrequency(java.sql.Connection conn, java.lang.String attrName) {
      if (m_txTable == null)
          return super.getFrequency(conn, attrName);
      return getFrequency2D(conn, m_txTable.getValueColumn());
   } 
   
}
