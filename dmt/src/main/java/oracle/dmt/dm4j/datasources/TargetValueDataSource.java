/*
 * Builds a four-column table of target values: value, row count, current percentage and original
 * (prior) percentage. The rows come either from one grouped SQL query over the quoted schema and
 * table, or from a map of counts supplied at construction, optionally with a map of percentages.
 * createData picks the source by whether a count map was given. Both paths then nudge the largest
 * row of each computed percentage column so the column sums to 100. Other methods turn the rows
 * back into maps, total the counts, find the value with the lowest original percentage, or copy
 * the table from another instance.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JUnableToFindTargetAttributeException;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
  The TargetValueDataSource is the data source that contains the
  currently selected schema and table and provides the target values, their
  counts and distributions. It derives most of its functionality from 
  the DM4J DataSource class.

  If prior counts are supplied, the target distribution data members are populated 
  from them (in m_targetPriorXXX members) instead of querying the table.
  */
public class TargetValueDataSource extends DM4JDataSource {
  
  /* 
    The following constants specify column ordinals for the underlying TwoD Model
    */  
 	public final static int TARGET_VALUE = 0;
 	public final static int TARGET_VALUE_COUNT = 1;
	public final static int CURRENT_DISTRIBUTION = 2;
	/**
	 * A subclass in this package reuses ordinal 3 for its weight column, so this column and that
	 * one never exist together.
	 */
	public final static int ORIGINAL_DISTRIBUTION = 3;
 	
	protected String m_targetAttributeName;
  /**
   * Count of every row in the table, including rows whose target is null. Only the database path
   * sets it, from ROWCOUNT, so it stays 0 for a source built from priors.
   */
  private int m_caseCount = 0;
  /*
   * Array containing string values of column names
   */
  protected String[] m_columns = null;
  
  /*
   * Number of columns in the model
   */
  protected final static int COLUMN_COUNT = 4;

  /**
   * Target value to Integer count. When this is non-null, createData builds rows from it instead
   * of querying the database.
   */
  protected HashMap m_targetPriorCnt = null;
  /**
   * Optional target value to Double percentage, used as the original distribution in place of
   * percentages derived from counts.
   */
  protected HashMap m_targetPriorPct = null;
  
  public TargetValueDataSource() {
    this((HashMap) null);
  }

  public TargetValueDataSource(Connection conn, String schema, String table, String targetAttributeName) {
    super(conn, schema, table);
    m_targetAttributeName = targetAttributeName;
    return;
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueDataSource(HashMap priorCnt) {
    this(priorCnt, null);
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueDataSource(HashMap priorCnt, HashMap priorPct) {
    super((Connection) null);
    // Shallow copies of the caller's maps, so adding or removing keys in them afterwards does not
    // change which rows get built.
    if(priorCnt != null)
      m_targetPriorCnt = new HashMap(priorCnt);
    if(priorPct != null)
      m_targetPriorPct = new HashMap(priorPct);
    return;
  }
  
  public HashMap getTargetPriorPct() throws Exception {
    HashMap map = new HashMap();
    for(int i=0; i<getRowCount(); i++) {
      // Keys are the target-value cells, so if two rows held the same value, only the later row's
      // percentage would remain.
      map.put((String)getData(TargetValueDataSource.TARGET_VALUE, i), (Double)getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, i));
    }
    return map;
  }
  
  public HashMap getTargetPriorCnt() throws Exception {
    HashMap map = new HashMap();
    for(int i=0; i<getRowCount(); i++) {
      map.put((String)getData(TargetValueDataSource.TARGET_VALUE, i), (Integer)getData(TargetValueDataSource.TARGET_VALUE_COUNT, i));
    }
    return map;
  }
  
  
  /**
    Queries the repository and creates the data objects populating the model.
    */
  protected void createData() throws java.sql.SQLException {
  	// The database is queried only when no prior counts were given at construction.
  	if (m_targetPriorCnt == null) {
      createDataFromDB();
    } else {
      createDataFromPrior();
    }
  }
  
  protected void createDataFromPrior() throws java.sql.SQLException {
    // First pass sums all counts to get the percentage denominator, e.g. A=30 and B=10 give 40.
    int totalCnt = 0;
    int lmtTotalCnt = 0;
    int row = 0;
    int cnt = 0;
    Iterator it = m_targetPriorCnt.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      int val = ((Integer)m_targetPriorCnt.get(key)).intValue();
      totalCnt += val; 
      cnt++;
    }
    it = m_targetPriorCnt.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      String target = (String)key;
      int count = ((Integer)m_targetPriorCnt.get(key)).intValue();
      addRows(row, 1);
      setData(TargetValueDataSource.TARGET_VALUE, row, target);
      setData(TargetValueDataSource.TARGET_VALUE_COUNT, row, new Integer(count));
      double percent = 0;
      // The original distribution comes from the supplied percentages when that map is non-empty,
      // otherwise from the count share, e.g. A=30 of 40 gives 75.0. The current distribution on
      // the next lines is always the count share.
      if (m_targetPriorPct != null && m_targetPriorPct.size() > 0)
        percent = ((Double)m_targetPriorPct.get(key)).doubleValue();
      else
        percent = ((double)count/totalCnt) * 100;
      setData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, row, new Double(percent));
      percent = ((double)count/totalCnt) * 100;
      setData(TargetValueDataSource.CURRENT_DISTRIBUTION, row, new Double(percent));
      row++;
    }
    // Supplied percentages are kept exactly as given; only percentages derived from counts are
    // adjusted to reach 100.
    if (m_targetPriorPct == null)
      fudgePercentageTo100(ORIGINAL_DISTRIBUTION);
    fudgePercentageTo100(CURRENT_DISTRIBUTION);
  }

  /**
    Queries the repository and creates the data objects populating the model.
    */
  protected void createDataFromDB() throws java.sql.SQLException {
    java.sql.Connection connection = m_conn;
    String table = m_table;
    String schema = m_schema;
    String targetColumn = m_targetAttributeName;
    String sql = "";
    
    // Generate sql query.
    String targetCountsQuery = "select  \"" + targetColumn + "\" as VALUE, " + 
                                    "COUNT(*) as VALUE_COUNT " +  
                               "from \""+ schema + "\".\"" + table + "\" " +  
                               "group by \"" + targetColumn + "\" " +
                               "having \"" + targetColumn + "\" is not null ";


        // Counts only rows with a non-null target, matching the grouped counts, so the per-value
        // percentages share this denominator.
        String countsSumQuery = "select  COUNT(*) as TOTAL " + 
                                "from \""+ schema + "\".\"" + table + "\" " +
                                "where \"" + targetColumn + "\" is not null ";

        String rowCountQuery = "select  COUNT(*) as ROWCOUNT " + 
                               "from \""+ schema + "\".\"" + table + "\" ";

        // Cross-joins the single-row totals f and g onto every per-value row e, so each result row
        // carries TOTAL and ROWCOUNT. The percentage is rounded to 4 places, e.g. 3 of 7 gives
        // 42.8571.
        String targetDistributionsQuery = "select  e.VALUE, e.VALUE_COUNT, ROUND((e.VALUE_COUNT/TOTAL)*100,4) as CURRENT_DISTRIBUTION, f.TOTAL, g.ROWCOUNT from (" + targetCountsQuery + ") e, " +
                                          "     (" + countsSumQuery + ") f, " +
                                          "     (" + rowCountQuery + ") g ";

    sql = targetDistributionsQuery;

    CallableStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = connection.prepareCall(sql);
      rs = stmt.executeQuery();
      int row = 0;
      double percent = 0;
      int totalSum = 0;
      while (rs.next()) {
        // TOTAL and ROWCOUNT are the same on every row, so they are read from the first row only.
        if (totalSum == 0)
          totalSum = rs.getInt("TOTAL");
        if (m_caseCount == 0)
          m_caseCount = rs.getInt("ROWCOUNT");
        addRows(row, 1);
        // Columns are read by position: 1 is the value, 2 the count, 3 the rounded percentage.
        setData(TargetValueDataSource.TARGET_VALUE, row, rs.getString(1));
        int targetCount = rs.getInt(2);
        setData(TargetValueDataSource.TARGET_VALUE_COUNT, row, new Integer(targetCount));
        percent = rs.getDouble(3);
        Double percentCurrent = new Double(percent);
        // Separate Double objects start both distribution columns with the same queried
        // percentage.
        Double percentOriginal = new Double(percent);
        setData(TargetValueDataSource.CURRENT_DISTRIBUTION, row, percentCurrent);
        setData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, row, percentOriginal);
        row++;
      }
      // Rounding can leave the sum short of 100, e.g. three equal counts give 33.3333 each for
      // 99.9999, so one row receives the missing 0.0001.
      fudgePercentageTo100(CURRENT_DISTRIBUTION);
      fudgePercentageTo100(ORIGINAL_DISTRIBUTION);
    } catch (Exception ex) {
      // Any failure, including a cast or SQL error, is recorded through setException rather than
      // thrown, and rows already added stay in the model.
      setException(new DM4JUnableToFindTargetAttributeException("Failure querying for counts for models target attribute."));
    } finally {
      if(stmt != null)
        stmt.close();
      if(rs != null)
        rs.close();
    }
    
  }
  /**
    Returns column names for the current state of the repository.
    */
  protected ArrayOneDModel createColumns() throws Exception {
    //reset the column cache
    addColumns(0, COLUMN_COUNT);
    m_columns = new String[COLUMN_COUNT];
    // Header texts come from UI label resources and are placed at the same ordinals used for the
    // cells.
    m_columns[TARGET_VALUE] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_VALUE");
    m_columns[TARGET_VALUE_COUNT] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_CURRENT_COUNT");
    m_columns[CURRENT_DISTRIBUTION] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_CURRENT_DISTRIBUTION");
    m_columns[ORIGINAL_DISTRIBUTION] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_PRIOR_DISTRIBUTION");
    return new ArrayOneDModel(m_columns);
  }
  
  public int getCaseCount() {
    return m_caseCount;
  }
  
  /**
   * Cells that are not Double are skipped, so empty or edited cells do not break the sum.
   */
  public Double getOriginalPriorsTotal() {
    double total = 0;
    for(int i=0; i<getRowCount(); i++) {
      if (getData(ORIGINAL_DISTRIBUTION, i) instanceof Double) 
        total += ((Double)getData(ORIGINAL_DISTRIBUTION, i)).doubleValue();
    }
    return new Double(total);
  }
  
  /**
   * Finds the largest value, taking the first row on ties because the test is strict, and adds
   * (100 minus the column total) to it. An empty column or a total of zero returns unchanged.
   * Example: 33.3333 ×3 makes the first row 33.3334.
   */
  protected void fudgePercentageTo100(int table) {
    double highValue = 0;
    double total = 0;
    double amtToAdd = 0;
    int row2Fudge = 0;
    // Get the sum of percentages.
    for(int i=0; i<getRowCount(); i++) {
      double v = ((Double)getData(table, i)).doubleValue();
      if (v > highValue) {
        highValue = v;
        row2Fudge = i;
      }
      total += v;
    }
    if (total > 0)
      amtToAdd = 100 - total;
    else
      return;
    // Update highest percent. 
    if (amtToAdd > 0 || amtToAdd < 0) {
      setData(table, row2Fudge, new Double(highValue+amtToAdd));
    }
  }
  
  /**
   * Sum of the Integer count cells; the cost matrix source divides this total by each value's
   * count to get its default cost.
   */
  public int getTargetCountTotal() {
    int total = 0;
    for(int i=0; i<getRowCount(); i++)
      total += ((Integer)getData(TargetValueDataSource.TARGET_VALUE_COUNT, i)).intValue();
    return total;
  }

  /**
   * Clones the passed TargetValueDataSource.
   *
   * @param clone TargetValueDataSource to clone.
   */
  public void clone(TargetValueDataSource clone) throws Exception {
      // Header strings are copied into m_columns, while cell objects are shared by reference with
      // the source instance.
      int columnCount = clone.getColumnCount();
      int rowCount = clone.getRowCount();
      addColumns(0, columnCount);
      m_columns = new String[columnCount];
      ArrayOneDModel cloneSource = ((TargetValueDataSource)clone).getColumnDataSource();
      for (int i = 0; i < columnCount; i++)
          m_columns[i] = (String) cloneSource.getData(i);
      addRows(0, rowCount);
      for(int r = 0; r < rowCount; ++r)
      {
          for(int c = 0; c < columnCount; ++c)
          {
            Object value = clone.getData(c, r);
            setData(c, r, value);
          }
      }
  }

  /**
   * Returns the target value with the smallest original percentage. Because the test is <=, the
   * last row wins ties. Non-Double cells count as Double.MAX_VALUE, so such a row can still be
   * returned when every row lacks a percentage. An empty table returns null.
   */
  public String getLowestCardinalityAttribute() {
    String lowestCardinalityAttr = null;
    double lowestCardinality = Double.MAX_VALUE;
    for(int i=0; i<getRowCount(); i++) {
      double currentOriginal = Double.MAX_VALUE;
      if (getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, i) instanceof Double)  
        currentOriginal = ((Double)getData(TargetValueDataSource.ORIGINAL_DISTRIBUTION, i)).doubleValue();
      if (currentOriginal <= lowestCardinality) {
        lowestCardinality = currentOriginal;
        lowestCardinalityAttr = (String)getData(TargetValueDataSource.TARGET_VALUE, i);
      }
    }
    return lowestCardinalityAttr;
  }
  
  public void syncrhonizePriors(TargetValueDataSource sourceDataSource) {
  }
  
}
