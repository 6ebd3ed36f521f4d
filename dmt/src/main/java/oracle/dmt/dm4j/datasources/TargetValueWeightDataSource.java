/*
 * Extends the target value table by putting a per-value weight in the fourth column in place of
 * the original distribution. A weight is the sum of capped counts over all values divided by this
 * value's capped count, so rare values get larger weights. The cap is 10000 with active learning
 * and 50000 without. Rows come either from SQL that computes the weights in the database or from a
 * count map, and an optional percentage map then supplies the weights directly. Only the current
 * distribution is adjusted to sum to 100; weights are left as computed.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
  The TargetValueWeightDataSource is the TargetValueDataSource-derived class that
  provides the target values, their counts, current distributions and target
  weights. Weights are computed from target value counts limited to a maximum
  that depends on whether active learning is used.
  */
public class TargetValueWeightDataSource extends TargetValueDataSource {
  
  /* 
    The following constants specify column ordinals for the underlying TwoD Model
    */  
 	public final static int TARGET_WEIGHT = 3;
  
  /**
   * Chooses which count cap applies in both the query and the prior-count path. True unless a
   * constructor passes false.
   */
  private boolean m_activeLearning = true;
  
  /**
   * Counts above the cap count as the cap. With active learning, a value with 25000 rows is
   * treated as 10000.
   */
  private static final int SVM_ACTIVE_LEARNING_COUNT_LMT = 10000; 
  private static final int SVM_NON_ACTIVE_LEARNING_COUNT_LMT = 50000; 
  
  public TargetValueWeightDataSource(Connection conn, String schema, String table, String targetAttributeName) {
    this(conn, schema, table, targetAttributeName, true);
  }

  public TargetValueWeightDataSource(Connection conn, String schema, String table, String targetAttributeName, boolean active) {
    super(conn, schema, table, targetAttributeName);
    m_activeLearning = active;
    return;
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueWeightDataSource(HashMap priorCnt) {
    this(priorCnt, null);
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueWeightDataSource(HashMap priorCnt, HashMap priorPct) {
    this(priorCnt, priorPct, true);
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueWeightDataSource(HashMap priorCnt, boolean active) {
    this(priorCnt, null, active);
  }

  /*
   * constructor; stores data for later access
   */
  public TargetValueWeightDataSource(HashMap priorCnt, HashMap priorPct, boolean active) {
    super(priorCnt, priorPct);
    m_activeLearning = active;
    return;
  }
  
  /**
   * Reads the weight cell as a Double, so it expects every row to have been filled by createData
   * or clone.
   */
  public HashMap getWeights() throws Exception {
    HashMap map = new HashMap();
    for(int i=0; i<getRowCount(); i++) {
      String key = (String)getData(TargetValueWeightDataSource.TARGET_VALUE, i);
      Double val = (Double)getData(TargetValueWeightDataSource.TARGET_WEIGHT, i);
      map.put(key, val);
    }
    return map;
  }
  
  
  /**
    Returns column names for the current state of the repository.
    */
  protected ArrayOneDModel createColumns() throws Exception {
    //reset the column cache
    addColumns(0, COLUMN_COUNT);
    // Uses the parent's ordinals, but labels ordinal 3 as the target weight.
    m_columns = new String[COLUMN_COUNT];
    m_columns[TARGET_VALUE] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_VALUE");
    m_columns[TARGET_VALUE_COUNT] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_CURRENT_COUNT");
    m_columns[CURRENT_DISTRIBUTION] = ResourceUtilities.getUILabel("PRIORS_SETTINGS_CURRENT_DISTRIBUTION");
    m_columns[TARGET_WEIGHT] = ResourceUtilities.getUILabel("WEIGHTS_SETTINGS_TARGET_WEIGHT");
    return new ArrayOneDModel(m_columns);
  }
  
  protected void createDataFromPrior() throws java.sql.SQLException {
    int totalCnt = 0;
    int lmtTotalCnt = 0;
    int row = 0;
    int cnt = 0;
    int tmp_cnt = 0;
    // First pass keeps two sums: raw counts for percentages and capped counts for weights. With
    // active learning, A=25000 and B=5000 give totalCnt 30000 and lmtTotalCnt 10000+5000=15000.
    Iterator it = m_targetPriorCnt.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      tmp_cnt = ((Integer)m_targetPriorCnt.get(key)).intValue();
      totalCnt += tmp_cnt;
      if (m_activeLearning)
        tmp_cnt = tmp_cnt > SVM_ACTIVE_LEARNING_COUNT_LMT ? SVM_ACTIVE_LEARNING_COUNT_LMT : tmp_cnt;
      else
        tmp_cnt = tmp_cnt > SVM_NON_ACTIVE_LEARNING_COUNT_LMT ? SVM_NON_ACTIVE_LEARNING_COUNT_LMT : tmp_cnt;
      lmtTotalCnt += tmp_cnt;
      cnt++;
    }
    it = m_targetPriorCnt.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      String target = (String)key;
      int count = ((Integer)m_targetPriorCnt.get(key)).intValue();
      addRows(row, 1);
      setData(TargetValueWeightDataSource.TARGET_VALUE, row, target);
      setData(TargetValueWeightDataSource.TARGET_VALUE_COUNT, row, new Integer(count));
      setData(TargetValueWeightDataSource.CURRENT_DISTRIBUTION, row, new Double(((double)count/totalCnt) * 100));
      double weight = 0;
      // A supplied percentage map is used directly as the weight for each key, so it needs an
      // entry for every key in the count map, or unboxing the missing value fails.
      if (m_targetPriorPct != null)
        weight = ((Double)m_targetPriorPct.get(key)).doubleValue();
      else {
        if (m_activeLearning)
          tmp_cnt = count > SVM_ACTIVE_LEARNING_COUNT_LMT ? SVM_ACTIVE_LEARNING_COUNT_LMT : count;
        else
          tmp_cnt = count > SVM_NON_ACTIVE_LEARNING_COUNT_LMT ? SVM_NON_ACTIVE_LEARNING_COUNT_LMT : count;
        // Continuing the example: A gets 15000/10000=1.5 and B gets 15000/5000=3.0. A zero count
        // gives weight 0 instead of dividing by zero.
        weight = tmp_cnt > 0 ? (double)lmtTotalCnt/tmp_cnt : 0;  
      } 
      setData(TargetValueWeightDataSource.TARGET_WEIGHT, row, new Double(weight));
      row++;
    }
    // Weights are not normalized; only the current percentages are adjusted to reach 100.
    fudgePercentageTo100(CURRENT_DISTRIBUTION);
  }

  protected void createDataFromDB() throws java.sql.SQLException {
    java.sql.Connection connection = m_conn;
    String table = m_table;
    String schema = m_schema;
    String targetColumn = m_targetAttributeName;
    String sql = "";
    // The cap is written into the SQL text as a literal, in both the per-value and the total
    // subqueries.
    int limit = 0;
    if (m_activeLearning)
      limit = SVM_ACTIVE_LEARNING_COUNT_LMT;
    else
      limit = SVM_NON_ACTIVE_LEARNING_COUNT_LMT;
    
    // Generate sql query.
    String targetCountsQuery = "select  \"" + targetColumn + "\" as VALUE, " + 
                                    "COUNT(*) as VALUE_COUNT, " +
                                    "CASE " + 
                                    "  WHEN COUNT(*) > " + limit + " THEN " + limit + " " +
                                    "  ELSE COUNT(*) " + 
                                    "END AS LMT_VALUE_COUNT " +
                               "from \""+ schema + "\".\"" + table + "\" " +  
                               "group by \"" + targetColumn + "\" " +
                               "having \"" + targetColumn + "\" is not null ";

        // Totals raw and capped counts over the same non-null target groups as the per-value
        // query, so both sides of the weight ratio use the same cap.
        String countsSumQuery = "select SUM(VALUE_COUNT) TOTAL, SUM(LMT_VALUE_COUNT) LMT_TOTAL from ( " +
                                "select   COUNT(*) as VALUE_COUNT, " +
                                "  CASE " + 
                                "  WHEN COUNT(*) > " + limit + " THEN " + limit + " " +
                                "    ELSE COUNT(*) " + 
                                "  END AS LMT_VALUE_COUNT " +
                                  "from \""+ schema + "\".\"" + table + "\" " +
                                "group by \"" + targetColumn + "\" " +
                                "having \"" + targetColumn + "\" is not null " +
                                ") ";

        // Computes the weight in the database with the same ratio as the prior path, rounded to 4
        // places, e.g. 15000/5000 gives 3.
        String targetDistributionsQuery = "select  e.VALUE as VALUE, e.VALUE_COUNT as VALUE_COUNT, ROUND((e.VALUE_COUNT/TOTAL)*100,4) as CURRENT_DISTRIBUTION, ROUND((f.LMT_TOTAL/e.LMT_VALUE_COUNT),4) as WEIGHT from (" + targetCountsQuery + ") e, " +
                                          "     (" + countsSumQuery + ") f ";

    sql = targetDistributionsQuery;

    CallableStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = connection.prepareCall(sql);
      rs = stmt.executeQuery();
      int row = 0;
      double percent = 0;
      double weight = 0;
      while (rs.next()) {
        addRows(row, 1);
        // Columns are read by their aliases rather than by position.
        setData(TargetValueDataSource.TARGET_VALUE, row, rs.getString("VALUE"));
        int totalCNT = rs.getInt("VALUE_COUNT");
        setData(TargetValueDataSource.TARGET_VALUE_COUNT, row, new Integer(totalCNT));
        percent = rs.getDouble("CURRENT_DISTRIBUTION");
        setData(TargetValueDataSource.CURRENT_DISTRIBUTION, row, new Double(percent));
        weight = rs.getDouble("WEIGHT");
        setData(TargetValueWeightDataSource.TARGET_WEIGHT, row, new Double(weight));
        row++;
      }
      fudgePercentageTo100(CURRENT_DISTRIBUTION);
    } finally {
      if(stmt != null)
        stmt.close();
      if(rs != null)
        rs.close();
    }
    
  }
  
  /**
   * Cells that are not Double are skipped when summing the weights.
   */
  public Double getTargetWeightsTotal() {
    double total = 0;
    for(int i=0; i<getRowCount(); i++) {
      if (getData(TargetValueWeightDataSource.TARGET_WEIGHT, i) instanceof Double) 
        total += ((Double)getData(TargetValueWeightDataSource.TARGET_WEIGHT, i)).doubleValue();
    }
    return new Double(total);
  }


  /**
   * Clones the passed TargetValueWeightDataSource.
   *
   * @param clone TargetValueWeightDataSource to clone.
   */
  public void clone(TargetValueWeightDataSource clone) throws Exception {
     // The parent's clone copies every column and cell, weight included. m_activeLearning is not
     // copied and keeps this instance's own setting.
     super.clone(clone);
  }

}
