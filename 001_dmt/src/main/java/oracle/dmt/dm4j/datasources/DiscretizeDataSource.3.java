package oracle.dmt.dm4j.datasources;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;

public class DiscretizeDataSource extends DBDataSource implements DiscretizeInvoke {

  protected boolean m_collectColumnNames = true;

  protected void createDataFromTXSource() throws Exception {

    if (m_lds == null) {
      createDataFromTXSourceWithoutLDS();

      return;
    }

    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();

      if (this.m_collectColumnNames)
        this.m_tableColumns = m_lds.getAllAttributes();

      int count = 0;
      int pos = 0;

      Vector attrs = m_lds.getNonUniqueAttributes();
      Hashtable names = new Hashtable();
      for (int ii = 0; ii < attrs.size(); ii++) {

        String name = (String) attrs.elementAt(ii);

        String miningType = m_lds.getMiningType(name);

        AttributeType m = (AttributeType) m_AttributeType.get(miningType);
        // Only attributes whose mining type maps to numerical get a row. Unknown mining types are
        // skipped too.
        if (m == null || m.equals(AttributeType.numerical) == false) {
          continue;
        }

        // Rows are dense and zero-based: pos always equals the number of rows added before this
        // one.
        count++;
        pos = count - 1;

        this.addRows(pos, 1);
        this.setAttributeName(pos, name);
        this.setMiningType(pos, m_lds.getMiningType(name));
        setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, m_lds.getDataType(name));
        this.setBinTypeNONE(pos);
        this.setNumberOfBins(pos);
        setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
        setViewDefinition(pos, null);
        setDisplayNames(pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);

        // The map is keyed by attribute name and holds the row index, so the statistics query can
        // write each result into the row built here.
        names.put(name, Integer.valueOf(pos));
      }

      // Get all the information necessary
      this.addNumericStatsTX(con, names, this.m_sDataLocation);

      names.clear();
    }

    catch (Exception ex) {

      // Unlike the 2D path, failures here reach the caller. The finally block still closes the
      // connection.
      throw ex;
    }
    finally {

      try {

        if (con != null)
          con.close();
      }
      catch (Exception ce) {
      }
    }
  }

  protected void createDataFrom2DSource() throws Exception {

    if (m_lds == null) {
      createDataFrom2DSourceWithoutLDS();

      return;
    }

    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();

      if (this.m_collectColumnNames)
        this.m_tableColumns = m_lds.getAllAttributes();

      int count = 0;
      int pos = 0;

      Vector attrs = m_lds.getNonUniqueAttributes();
      Vector select = new Vector();
      Hashtable names = new Hashtable();
      boolean includeNested = false;
      // Nested attributes are kept only when the browser context launched from the activity guide.
      // A null context counts as outside it.
      if (null != m_context && m_context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
        includeNested = true;
      }

      for (int ii = 0; ii < attrs.size(); ii++) {

        String name = (String) attrs.elementAt(ii);
        String miningType = m_lds.getMiningType(name);

        AttributeType m = (AttributeType) m_AttributeType.get(miningType);
        if (m == null || m.equals(AttributeType.numerical) == false) {
          continue;
        }

        String subType = m_lds.getDataType(name);
        // outside the activity guide, nested attributes and attributes without a data type are filtered out
        if (includeNested || (subType != null && subType.equals("DM_NESTED_NUMERICALS") == false)) {
          count++;
          pos = count - 1;

          this.addRows(pos, 1);
          this.setAttributeName(pos, name);
          this.setMiningType(pos, miningType);
          setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, subType);
          this.setBinTypeNONE(pos);
          this.setNumberOfBins(pos);
          setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
          setViewDefinition(pos, null);
          setDisplayNames(pos, null);
          setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
          setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);
          // The select list and the name-to-row map both use the column name, not the attribute
          // name, so the statistics returned for a column can be placed back on its row.
          select.add(this.getColumnName(name));
          names.put(this.getColumnName(name), Integer.valueOf(pos));
        }
      }

      this.addNumericStats2D(con, select, names, null);

      names.clear();
      select.clear();
    }

    catch (Exception ex) {
      // errors are ignored, the rows added so far are kept
    }
    finally {

      try {

        if (con != null)
          con.close();
      }
      catch (Exception ce) {
      }
    }
  }

  protected void createDataFrom2DSourceWithoutLDS() throws Exception {

    Hashtable metadata = getMiningType2D();
    PreparedStatement st = null;
    ResultSet rs = null;
    Connection con = null;
    try {

      con = DM4JConnectionManager.getDbConnection();
      st = con.prepareStatement("SELECT column_name, data_type FROM all_tab_columns "
          + "WHERE owner = ? and table_name = ?");
      st.setString(1, m_dataSourceSchemaName);
      st.setString(2, m_tableName);
      rs = st.executeQuery();

      int count = 0;
      int pos = 0;
      Vector select = new Vector();
      Hashtable names = new Hashtable();
      while (rs.next()) {
        String tp = rs.getString("DATA_TYPE");
        String nm = rs.getString("COLUMN_NAME");
        // This runs before the type filter, so m_tableColumns lists every column of the table.
        if (this.m_collectColumnNames)
          this.m_tableColumns.add(nm);
        // Only NUMBER columns that also have mining metadata become rows. Every column name is
        // still collected when m_collectColumnNames is set.
        if (0 != tp.compareTo("NUMBER"))
          continue;

        String mType = null;
        DataInfo info = (DataInfo) metadata.get(nm);
        if (info == null)
          continue;

        count++;
        pos = count - 1;

        this.addRows(pos, 1);
        this.setAttributeName(pos, nm);
        this.setMiningType(pos, info.m_AttrType);
        setData(DiscretizeDataSource.COLUMN_NAMES.DTYPE, pos, info.m_DataType);
        this.setBinTypeNONE(pos);
        this.setNumberOfBins(pos);
        setData(DiscretizeDataSource.COLUMN_NAMES.TAILPERCENT, pos, null);
        setViewDefinition(pos, null);
        setDisplayNames(pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.SKEW, pos, null);
        setData(DiscretizeDataSource.COLUMN_NAMES.KURT, pos, null);
        select.add(nm);
        names.put(nm, Integer.valueOf(pos));
      }

      this.addNumericStats2D(con, select, names, null);

      names.clear();
      select.clear();
    } catch (Exception ce) {

    } finally {

      try {
        // When the query never ran, rs or st is null and the close throws. That exception is
        // swallowed, and in that case the connection is not closed.
        rs.close();
        st.close();
        if (con != null)
          con.close();
      } catch (Exception ce) {
      }
    }
  }

  /**
   * Mining type and data type of one column, as read from getMiningType2D and keyed by column
   * name.
   */
  class DataInfo {

    public DataInfo(String atype, String dtype) {

      this.m_AttrType = atype;
      this.m_DataType = dtype;
    }

    public String m_AttrType;
    public String m_DataType;
  }

  protected String m_sDataLocation = null;
  protected String m_tableName = null;

  protected String m_dataSourceSchemaName = null;

  protected Vector m_tableColumns = new Vector();

  protected String m_attributeMapping;
  protected String m_valueMapping;

  protected boolean m_isTransactional = false;
  protected boolean m_bSingleMetric = false;
  DiscretizationLDSDataSource m_lds;

  /**
   * Maps mining-type strings to AttributeType. Looked up with getMiningType values to pick
   * numerical attributes.
   */
  protected static Hashtable m_AttributeType = new Hashtable();

  protected BrowserContext m_context = null;

  public static int STAT_TOTAL;
  public static int STAT_AVERAGE;
  public static int STAT_MAX;
  public static int STAT_MIN;
  public static int STAT_VARIANCE;
  public static int STAT_STDEV;
  public static int NUMBER_STATS;

  static String STAT_SQL_EQ_WIDTH_1ST_ORDER;

  private static String STAT_SQL_EQ_WIDTH_1ST_ORDER_TX;

  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT;

  public static String STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX;

  private static final String[] STAT_SQL_WINSORIZE_1ST_ORDER_TX;

  private static final String[] STAT_SQL_WINSORIZE_STDEV_COUNT;

  private static final String[] STAT_SQL_WINSORIZE_STDEV_COUNT_TX;

  private static String toSqlLiteral(String value) {

    // Doubles every single quote and wraps the result in quotes, so a value such as O'Hara becomes
    // the SQL literal 'O''Hara'. A null value becomes the literal 'null'.
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  public double[] getWinsorizedStdevCountTX(Connection con, String attributeValue, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    // The winsorize amount sits at index 2, so in these statements the attribute column and the
    // value literal move to indexes 3 and 4.
    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize), "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    // Each fragment is formatted with the same arguments and then concatenated, so every fragment
    // has to use the same placeholder numbering.
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT_TX.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT_TX[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        // N is read with getInt, so counts above the int range do not fit. When no row is
        // returned, every statistic stays 0.
        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        // The standard deviation is derived from the variance, for example a variance of 4.0 gives
        // 2.0. A negative variance gives NaN.
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      // On any SQL failure the method returns null rather than partial values, so callers must
      // check for null.
      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getWinsorizedStdevCount(Connection con, String attribute, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { attribute, this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_STDEV_COUNT[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getWinsorizedStatsTX(Connection con, String attributeValue, double winsorize) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", this.getSampledDataLocation(), DM4JNumericFormat.SQLFormat(winsorize), "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    StringBuffer buff = new StringBuffer();
    String sql = null;
    for (int ii = 0; ii < DiscretizeDataSource.STAT_SQL_WINSORIZE_1ST_ORDER_TX.length; ii++) {

      sql = DiscretizeDataSource.STAT_SQL_WINSORIZE_1ST_ORDER_TX[ii];
      sql = MessageFormat.format(sql, attributeVal);
      buff.append(sql);
    }

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(buff.toString());
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_AVERAGE] = rs.getDouble("Average");
        retval[STAT_MAX] = rs.getDouble("Max");
        retval[STAT_MIN] = rs.getDouble("Min");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getEqualWidthStdevCountTX(Connection con, String attributeValue, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    // A transactional query fills four slots: the quoted value column, the table, the quoted
    // attribute column and the attribute value as a literal. A null tableName falls back to the
    // sampled data location.
    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", tableName == null ? this.getSampledDataLocation() : tableName, "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String
    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT_TX, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getEqualWidthStdevCount(Connection con, String attribute, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    // In the non-transactional form the attribute is placed as given, without added quotes, so the
    // caller supplies any quoting it needs.
    String attributeVal[] = { attribute, tableName == null ? this.getSampledDataLocation() : tableName };

    // Build our SQL String
    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_STDEV_COUNT, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();
      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getEqualWidthStatsTX(Connection con, String attributeValue, String tableName) {

    Statement s = null;
    ResultSet rs = null;

    String attributeVal[] = { "\"" + this.m_valueMapping + "\"", tableName == null ? this.getSampledDataLocation() : tableName, "\"" + this.m_attributeMapping + "\"", toSqlLiteral(attributeValue) };

    // Build our SQL String

    String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_1ST_ORDER_TX, attributeVal);

    double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      s = con.createStatement();

      rs = s.executeQuery(sql);
      if (rs.next()) {

        retval[STAT_TOTAL] = rs.getInt("N");
        retval[STAT_AVERAGE] = rs.getDouble("Average");
        retval[STAT_MAX] = rs.getDouble("Max");
        retval[STAT_MIN] = rs.getDouble("Min");
        retval[STAT_VARIANCE] = rs.getDouble("Variance");
        retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
      }
    }

    catch (Exception ex) {

      retval = null;
    } finally {

      try {
        rs.close();
        s.close();
      } catch (Exception ce) {
      }
    }

    return retval;
  }

  public double[] getEqualWidthStats(Connection con, String name, String tableName) {

    // Transactional data with more than one metric takes the TX query, which picks rows by
    // attribute value. Otherwise the name is treated as a column and double-quoted.
    if (m_isTransactional && !m_bSingleMetric) {
      return getEqualWidthStatsTX(con, name, tableName);
    } else {
      Statement s = null;
      ResultSet rs = null;

      // getColumnName maps the attribute name to its column, and the quotes keep the column's
      // exact case.
      String attributeVal[] = { "\"" + getColumnName(name) + "\"", tableName == null ? this.getSampledDataLocation() : tableName };

      // Build our SQL String

      String sql = MessageFormat.format(DiscretizeDataSource.STAT_SQL_EQ_WIDTH_1ST_ORDER, attributeVal);

      double retval[] = new double[DiscretizeDataSource.NUMBER_STATS];
      try {

        s = con.createStatement();

        rs = s.executeQuery(sql);
        if (rs.next()) {

          retval[STAT_TOTAL] = rs.getInt("N");
          retval[STAT_AVERAGE] = rs.getDouble("Average");
          retval[STAT_MAX] = rs.getDouble("Max");
          retval[STAT_MIN] = rs.getDouble("Min");
          retval[STAT_VARIANCE] = rs.getDouble("Variance");
          retval[STAT_STDEV] = Math.sqrt(retval[STAT_VARIANCE]);
        }
      }

      catch (Exception ex) {

        retval = null;
      } finally {

        try {
          rs.close();
          s.close();
        } catch (Exception ce) {
        }
      }

      return retval;
    }
  }

  public double[] getEqualWidthStats(String name, String tableName) {

    Connection con = null;
    // The array is replaced by the result of the call. It comes back null if getting a connection
    // or the query fails.
    double[] retVal = new double[DiscretizeDataSource.NUMBER_STATS];
    try {

      con = DM4JConnectionManager.getDbConnection();
      retVal = this.getEqualWidthStats(con, name, tableName);
    }

    catch (Exception ex) {

      retVal = null;
    } finally {

      if (con != null) {
        try {
          con.close();
        } catch (Exception ce) {
        }
      }
    }

    return retVal;
  }

}
