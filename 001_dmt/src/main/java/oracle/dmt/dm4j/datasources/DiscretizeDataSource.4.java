package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;

/**
 * Computes per-column binning statistics with SQL run against the sampled data location. Each
 * getter has two forms: one for a plain column, and one ending in TX for transactional layouts. In
 * the TX layout, values live in m_valueMapping and rows are picked by m_attributeMapping matching
 * the column name.
 */
public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke{

  // Auto Binning Stats Indexes into stats vector
  public static int STAT_TOTAL;
  /**
   * Each STAT_ index must be distinct and below NUMBER_STATS, because every stats vector here is
   * allocated with NUMBER_STATS slots.
   */
  public static int STAT_AVERAGE;
  public static int STAT_MAX;
  public static int STAT_MIN;
  public static int STAT_VARIANCE;
  public static int STAT_STDEV;
  public static int NUMBER_STATS;
  
  // SQL Statement to get custom discretized bin statistics
  protected static String[] STAT_SQL_CUSTOM_1ST_ORDER;

  /**
   * Each template array is formatted fragment by fragment with one shared argument array, so its
   * {n} placeholders must match the argument order built in the matching method.
   */
  private static final String STAT_SQL_WINSORIZE_1ST_ORDER[];

  // SQL Statement to get auto discretized bin statistics
  public static String STAT_SQL_EQ_WIDTH_2ND_ORDER[];
  
  
  public static String STAT_SQL_EQ_WIDTH_2ND_ORDER_TX[];

  
  protected static String STAT_SQL_CUSTOM_2ND_ORDER[];

  private static String STAT_SQL_CUSTOM_2ND_ORDER_TX[];


  private static String STAT_SQL_CUSTOM_1ST_ORDER_TX[];


  private static String STAT_SQL_CUSTOM_STDEV_COUNT_TX[];
  
  
  private static String STAT_SQL_CUSTOM_STDEV_COUNT[];
    
 
  
  // ---------------------------------------------------------------------------
  // Member variables
  // ---------------------------------------------------------------------------
    protected String m_attributeMapping;
    protected String m_valueMapping;
    protected boolean m_isTransactional = false;

    protected  boolean m_bSingleMetric = false;

  /**
   * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b". A null
   * name becomes "null" through String.valueOf.
   */
  private static String quoteIdentifier(String name) {
    return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
  }

  /**
   * Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'.
   */
  private static String quoteLiteral(String value) {
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  // -------------------------------------------------------------------------
  // getWinsorizedStats
  // -------------------------------------------------------------------------
  public double[] getWinsorizedStats(Connection connection, 
                                     String column, 
                                     double proportion) { 
    // Transactional data goes to the TX form unless only a single metric is present, in which case
    // the plain column query is used.
    if (m_isTransactional && !m_bSingleMetric) return getWinsorizedStatsTX(connection, column, proportion);

    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The argument order is {0} quoted column, {1} sampled data location and {2} proportion.
    Object[]       sqlArgs = {quoteIdentifier(column), getSampledDataLocation(), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(proportion)};
    StringBuffer   sql     = new StringBuffer();

    // Fragments are appended in array order to form one statement.
    for (int i=0; i< STAT_SQL_WINSORIZE_1ST_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_WINSORIZE_1ST_ORDER[i],sqlArgs));
    }
    
    // If the query returns no row, the vector stays all zeros rather than null.
    stats   = new double[NUMBER_STATS];  
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        // The count is read as an int and then stored as a double like every other slot.
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
        // Standard deviation is derived here rather than in SQL; for example, a variance of 4.0
        // gives 2.0. A negative variance would give NaN.
        stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
     }  
    }
    catch (Exception e) {      
      // Any query failure returns null instead of throwing, so callers must check for null.
      stats = null;
    }
    finally { 
      // Close failures are ignored. If statement creation failed, rset is still null, and that
      // exception is swallowed here as well.
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  } 
  
  
  // -------------------------------------------------------------------------
  // getCustomStdevCountTX
  // -------------------------------------------------------------------------
    public double[] getCustomStdevCountTX(Connection connection, 
                                  String column, 
                                  double lowerBound, 
                                  double upperBound) {
    
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The TX argument order is {0} value column, {1} location, {2} and {3} bounds, {4} attribute
    // column and {5} attribute name as a literal. The bounds use Double.toString form, not
    // SQLFormat.
    Object[]       sqlArgs = {quoteIdentifier(m_valueMapping), 
			      getSampledDataLocation(), 
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound), 
                              quoteIdentifier(m_attributeMapping), 
                              quoteLiteral(column)};
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_STDEV_COUNT_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_STDEV_COUNT_TX[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        // Only count, variance and stdev are filled, so average, max and min remain 0.
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }


  // -------------------------------------------------------------------------
  // getCustomStdevCount
  // -------------------------------------------------------------------------
  public double[] getCustomStdevCount(Connection connection, 
                                      String column, 
                                      double lowerBound, 
                                      double upperBound) {
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The order is {0} quoted column, {1} location, and {2} and {3} bounds in Double.toString
    // form.
    Object[]       sqlArgs = {quoteIdentifier(column), getSampledDataLocation(), 
                              String.valueOf(lowerBound), String.valueOf(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_STDEV_COUNT.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_STDEV_COUNT[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }




  // -------------------------------------------------------------------------
  // getCustomStatsTX
  // -------------------------------------------------------------------------
  public double[] getCustomStatsTX(Connection connection, 
                                    String column, 
                                    double lowerBound, 
                                    double upperBound) {
    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // Here the bounds sit at {4} and {5}, after the attribute arguments. This order differs from
    // the non-TX form, so the templates are not interchangeable.
    Object[]       sqlArgs = {quoteIdentifier(m_valueMapping), getSampledDataLocation(), 
                              quoteIdentifier(m_attributeMapping),quoteLiteral(column),
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(lowerBound), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_1ST_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_1ST_ORDER_TX[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  }


  
  // -------------------------------------------------------------------------
  // getCustomStats
  // -------------------------------------------------------------------------
    public double[] getCustomStats(Connection connection, 
                                 String column, 
                                 double lowerBound, 
                                 double upperBound) { 
    // The same transactional routing rule applies as in getWinsorizedStats.
    if (m_isTransactional && !m_bSingleMetric) return getCustomStatsTX(connection, column, lowerBound, upperBound);

    double[]       stats   = null;
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The column is passed through getColumnName before quoting. The lower bound uses
    // DM4JNumericFormat.format while the upper bound uses SQLFormat.
    Object[]       sqlArgs = {quoteIdentifier(getColumnName(column)), getSampledDataLocation(), 
                              oracle.dmt.dm4j.DM4JNumericFormat.format(lowerBound), 
                              oracle.dmt.dm4j.DM4JNumericFormat.SQLFormat(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_CUSTOM_1ST_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_1ST_ORDER[i],sqlArgs));
    }
    
    stats   = new double[NUMBER_STATS];
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        stats[STAT_TOTAL] = rset.getInt("N");            
        stats[STAT_AVERAGE] = rset.getDouble("Average");
        stats[STAT_MAX] = rset.getDouble("Max");
        stats[STAT_MIN] = rset.getDouble("Min");
        stats[STAT_VARIANCE] = rset.getDouble("Variance");
	stats[STAT_STDEV] = Math.sqrt(stats[STAT_VARIANCE]);
      }  
    }
    catch (Exception e) {      
      stats = null;
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return stats;    
  } 

  // -------------------------------------------------------------------------
  // getEqualWidth2ndorderStatsTX
  // -------------------------------------------------------------------------
  public void getEqualWidth2ndorderStatsTX(Connection connection, 
                                         int row, 
                                         double[] stats,
                                         String column,
                                         String sampledTable) {    
    // Count and stdev are cached per row, and the SQL count query runs only when either one is
    // missing. stats[STAT_AVERAGE] is never recomputed here and must already be filled by the
    // caller.
    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getEqualWidthStdevCountTX(connection, quoteIdentifier(column),sampledTable);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      // The results are written back, together with the variance, so later calls for this row skip
      // the count query.
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));      
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The order is {0} average, {1} value column, {2} count as an int, {3} stdev, {4} table, {5}
    // attribute column and {6} attribute literal.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(m_valueMapping),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              (sampledTable==null)?getSampledDataLocation():sampledTable,
                              quoteIdentifier(m_attributeMapping),quoteLiteral(column),
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_EQ_WIDTH_2ND_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_EQ_WIDTH_2ND_ORDER_TX[i],sqlArgs));
    }

    
    // A zero stdev means the values have no spread, so skew and kurtosis are both recorded as 0
    // without running the query.
    if (stats[STAT_STDEV] != 0) { 
      try { 
        stmt = connection.createStatement();      
        rset = stmt.executeQuery(sql.toString());      
        // If no row is returned or an exception is thrown, any previously stored skew and kurtosis
        // for the row are left unchanged.
        if (rset.next()) {
          double skew = rset.getDouble("Skew");            
          double kurt = rset.getDouble("Kurtosis");
          setKurtosis(row,new Double(kurt));
          setSkew(row,new Double(skew)); 
        }  
      }
      catch (Exception e) {      
      }
      finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
      }   
      
    } 
    else {     
      setKurtosis(row,new Double(0));
      setSkew(row,new Double(0));
    }
return;    
}


  // -------------------------------------------------------------------------
  // getEqualWidth2ndorderStats
  // -------------------------------------------------------------------------
  public void getEqualWidth2ndorderStats(Connection connection, 
                                         int row, 
                                         double[] stats,
                                         String column,
                                         String sampledTable) { 

    // Transactional data is handled entirely by the TX form.
    if (m_isTransactional && !m_bSingleMetric) {
      getEqualWidth2ndorderStatsTX(connection, row, stats, column, sampledTable);
      return;
    }

    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      // The non-TX form maps the column through getColumnName before quoting. The TX form quotes
      // the raw column name.
      double[] tmp = getEqualWidthStdevCount(connection, quoteIdentifier(getColumnName(column)),sampledTable);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    

    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The order is {0} average, {1} column, {2} count, {3} stdev and {4} table, with the same
    // null-table fallback as the TX form.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(getColumnName(column)),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              (sampledTable==null)?getSampledDataLocation():sampledTable
                             };
    StringBuffer   sql     = new StringBuffer();

    for (int i=0; i< STAT_SQL_EQ_WIDTH_2ND_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_EQ_WIDTH_2ND_ORDER[i],sqlArgs));
    }

    if (stats[STAT_STDEV] != 0) { 
      try { 
        stmt = connection.createStatement();      
        rset = stmt.executeQuery(sql.toString());      
        if (rset.next()) {
          double skew = rset.getDouble("Skew");            
          double kurt = rset.getDouble("Kurtosis");
          setKurtosis(row,new Double(kurt));
          setSkew(row,new Double(skew)); 
        }  
      }
      catch (Exception e) {      
      }
      finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
      }   

    } 
    else {     
      setKurtosis(row,new Double(0));
      setSkew(row,new Double(0));
    }
return;    
}


  // -------------------------------------------------------------------------
  // getCustom2ndorderStatsTX
  // -------------------------------------------------------------------------
  public void getCustom2ndorderStatsTX(Connection connection, 
                                     int row, 
                                     double[] stats,
                                     String column,
                                     double lowerBound, 
                                     double upperBound) { 

    // The same per-row caching rule applies as in the equal-width forms, with the count limited to
    // values between lowerBound and upperBound.
    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getCustomStdevCountTX(connection, quoteIdentifier(column), lowerBound, upperBound);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The order is {0} average, {1} value column, {2} count, {3} stdev, {4} location, {5} and {6}
    // bounds, {7} attribute column and {8} attribute literal.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(m_valueMapping),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              getSampledDataLocation(),
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound),
                              quoteIdentifier(m_attributeMapping),
                              quoteLiteral(column),
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_CUSTOM_2ND_ORDER_TX.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_2ND_ORDER_TX[i],sqlArgs));
    }
    
    // Unlike the equal-width forms, this query runs even when stdev is 0.
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        double skew = rset.getDouble("Skew");            
        double kurt = rset.getDouble("Kurtosis");
        setKurtosis(row,new Double(kurt));
        setSkew(row,new Double(skew)); 
      }  
    }
    catch (Exception e) {      
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return;        
  }

  // -------------------------------------------------------------------------
  // getCustom2ndorderStats
  // -------------------------------------------------------------------------
  public void getCustom2ndorderStats(Connection connection, 
                                     int row, 
                                     double[] stats,
                                     String column,
                                     double lowerBound, 
                                     double upperBound) { 
    // Transactional data is handled entirely by the TX form.
    if (m_isTransactional && !m_bSingleMetric) {
      getCustom2ndorderStatsTX(connection, row, stats, column, lowerBound, upperBound);
      return;
    }

    Integer total = (Integer) getData(COLUMN_NAMES.TOTAL,row);
    Double  stdev = (Double)  getData(COLUMN_NAMES.STDDEV,row);    
    if (total == null || stdev == null) { 
      double[] tmp = getCustomStdevCount(connection, quoteIdentifier(getColumnName(column)), lowerBound, upperBound);
      stats[STAT_TOTAL] = tmp[STAT_TOTAL];
      stats[STAT_STDEV] = tmp[STAT_STDEV];
      stats[STAT_VARIANCE] = tmp[STAT_VARIANCE];
      setData(COLUMN_NAMES.TOTAL,row, new Integer((int)stats[STAT_TOTAL]));
      setData(COLUMN_NAMES.STDDEV,row, new Double(stats[STAT_STDEV]));
      setData(COLUMN_NAMES.VAR,row, new Double(stats[STAT_VARIANCE]));
    }    
    
    Statement      stmt    = null;
    ResultSet      rset    = null;
    // The order is {0} average, {1} column, {2} count, {3} stdev, {4} location, and {5} and {6}
    // bounds.
    Object[]       sqlArgs = {String.valueOf(stats[STAT_AVERAGE]), 
                              quoteIdentifier(getColumnName(column)),
                              String.valueOf((int) stats[STAT_TOTAL]), 
                              String.valueOf(stats[STAT_STDEV]),
                              getSampledDataLocation(),
                              String.valueOf(lowerBound), 
                              String.valueOf(upperBound)
                             };
    StringBuffer   sql     = new StringBuffer();
    
    for (int i=0; i< STAT_SQL_CUSTOM_2ND_ORDER.length;i++){
      sql.append(MessageFormat.format(STAT_SQL_CUSTOM_2ND_ORDER[i],sqlArgs));
    }
    
    // The query runs even when stdev is 0. A failure or an empty result leaves skew and kurtosis
    // unchanged.
    try { 
      stmt = connection.createStatement();      
      rset = stmt.executeQuery(sql.toString());      
      if (rset.next()) {
        double skew = rset.getDouble("Skew");            
        double kurt = rset.getDouble("Kurtosis");
        setKurtosis(row,new Double(kurt));
        setSkew(row,new Double(skew)); 
      }  
    }
    catch (Exception e) {      
    }
    finally { 
      try {
        rset.close();
        stmt.close();
      }
      catch (Exception e){
        // Could be exception due to error
      }
    }   
    return;        
  }


};
