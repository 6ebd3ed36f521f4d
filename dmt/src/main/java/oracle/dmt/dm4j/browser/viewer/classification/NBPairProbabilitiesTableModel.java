/*
 * Builds and runs a database query that lists each attribute, attribute value and conditional
 * probability a classification model stores for one target value, and fills this sortable table
 * with the rows. load assembles a WITH clause, which may include a label_view built from numeric
 * and categorical binning tables. It adds results_view from the template after filling its
 * placeholders from the options map, then joins the results to the labels so that binned values
 * show as interval or category text. updateTable runs the finished text and copies rows into
 * columns 0 to 2. isTXPrefColumnExist and getPrefixes each open their own connection to inspect
 * the numeric bin table while the query is built.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.data.OraPairProbability;

public class NBPairProbabilitiesTableModel extends Dm4jSortableTwoDModel {
  private OraPairProbability[] m_pairProbabilities = null;
  private int m_totalCnt = 0;

  /**
   * Placeholders in angle brackets are filled by plain text replacement in load. The outer joins
   * to the second table let NVL show its sval when attr and nval match, and the raw antecedent
   * value otherwise.
   */
  private final static String TARGET_PROBABILITIES_TABLE =
                " (select C.antecedent_attribute_name as attribute_name, NVL(M.sval, C.antecedent_value) as attribute_value, EXP(C.log_conditional_probability + (-13.8155105579)) as conditional_probability  from \"DM$P0<model_name>\" C, \"DM$PE<model_name>\" M  where <target_value>  and C.antecedent_attribute_name  = M.attr (+)  and C.antecedent_value = M.nval (+)  <and1>  <and2>  <and3>  <order> ) ";
  private final static String TX_PREF = "TX_PREF";
  private final static String QRY_LABEL_VIEW_CLAUSE_START = "\tlabel_view AS (\n";
  /**
   * For each col, lv is the val of the preceding row ordered by val, so a bin label reads
   * "(lv,val]". For example, vals 10 and 20 give "(10,20]" for the second bin. Bin '1' opens with
   * "[" and has no preceding row, so its lv is null.
   */
  private final static String QRY_LABEL_VIEW_DECODE_NUM_BIN_TABLE =
                "\t\tSELECT col, bin,Decode(bin,'1','[','(') || lv || ',' || val || ']' label, TX_PREF\n\t\tFROM (\n\t\t\tSELECT col, bin, last_value(val)\n\t\t\t\tover ( PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val, ";
  /**
   * Filled with " " when the table has a TX_PREF column, so the select reads that column, or with
   * " null " otherwise. Either way this branch keeps the four columns the categorical branch
   * returns for the UNION ALL.
   */
  private final static String QRY_LABEL_VIEW_DECODE_NUM_BIN_TABLE_TX_PREF = "{0} TX_PREF\n";
  private final static String QRY_LABEL_VIEW_DECODE_CAT_BIN_TABLE = "\t\t\tSELECT col, bin, val label, null TX_PREF FROM {0} ";
  private final static String QRY_LABEL_VIEW_CLAUSE_END = "), ";

  /**
   * Bind parameters take the table name and column name exactly as passed, so the count depends on
   * how they match the stored dictionary names.
   */
  private static String QRY_CHECK_TX_PREF = 
        "SELECT COUNT (*) FROM all_tab_columns WHERE table_name=? and COLUMN_NAME=?";
  private static String QRY_GET_TX_PREF = "SELECT DISTINCT TX_PREF FROM ";
    
  private final static String  QRY_RESULTS_VIEW = 
        "\n\tresults_view AS (\n" +
        "\t\tSELECT attribute_name, attribute_value, conditional_probability\n" +
        "\t\tFROM " + TARGET_PROBABILITIES_TABLE +
        "\n\t\tORDER BY conditional_probability  DESC)\n";
        
  /**
   * {0} receives NOT LIKE conditions that drop attributes starting with a TX_PREF, leaving them to
   * the UNION ALL branch below. The outer join keeps unlabeled rows, and Nvl then falls back to
   * the raw value.
   */
  private final static String QRY_RESULTS_2D_PART_WITH_BINNING =
        "\tSELECT r.attribute_name, r.attribute_value, r.conditional_probability\n" +
        "\tFROM(\n" +
        "\t\tSELECT t.attribute_name, Nvl(l.label, t.attribute_value) attribute_value, t.conditional_probability\n" +
        "\t\tFROM results_view t, label_view l\n" +
        "\t\tWHERE t.attribute_name = l.col(+) AND t.attribute_value = l.bin(+)\n" +
        "\t\t   {0}\n" +
        "\t\tORDER BY t.conditional_probability DESC\n" +
        "\t) r\n";
        
  private final static String QRY_RESULTS_2D_PART_WITH_BINNING_NOTLIKE = "AND attribute_name not like '";
  
  private final static String QRY_RESULTS_2D_PART_NO_BINNING =
        "\tSELECT r.attribute_name, r.attribute_value, r.conditional_probability\n" +
        "\tFROM(\n" +
        "\t\tSELECT t.attribute_name, t.attribute_value, t.conditional_probability\n" +
        "\t\tFROM results_view t\n" +
        "\t\tORDER BY t.conditional_probability DESC\n" +
        "\t) r\n";
        
  /**
   * Only results whose attribute name begins with a label_view TX_PREF appear here. Categorical
   * label rows carry a null TX_PREF, so the prefix comparison cannot match them.
   */
  private final static String QRY_RESULTS_TX_PART_WITH_BINNING =
        "\tUNION ALL\n" +
        "\tSELECT r.attribute_name, r.attribute_value, r.conditional_probability\n" +
        "\tFROM(\n" +
        "\t\tSELECT t.attribute_name, Nvl(l.label, t.attribute_value) attribute_value, t.conditional_probability\n" +
        "\t\tFROM results_view t, label_view l\n" +
        "\t\tWHERE\n" +
        "\t\t\tSUBSTR(t.attribute_name, 0, LENGTH(l.TX_PREF))= l.TX_PREF\n" +
        "\t\tAND t.attribute_value = l.bin(+)\n" +
        "\t\tORDER BY t.conditional_probability DESC\n" +
        "\t) r\n";
  
  /**
   * Rows are allocated in blocks of this size. load overwrites it from COMMON_FETCH_SIZE, and the
   * new value persists for later loads on the same instance.
   */
  private int m_fetchSize = 1000;
    
  /**
   * Returns null while the array is unset; otherwise nIndex must lie within its bounds.
   */
  public OraPairProbability getPairProbabilities(int nIndex) {
    return m_pairProbabilities != null ? m_pairProbabilities[nIndex] : null;
  }

  /**
   * Runs the given query on its own connection and writes the name, value and probability of each
   * row into columns 0, 1 and 2. Any exception, including a failed connection, replaces the
   * content with a failure message in cell (0,0). Close errors in the finally block are ignored.
   */
  private void updateTable(String sqlQuery) {    
    this.addRows(0, 1);
    this.addColumns(0, 2);
    Connection conn = null;
    Statement statement = null;
    ResultSet result = null;
    boolean empty = true;
    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      statement = conn.createStatement();
      statement.setFetchSize(m_fetchSize);
      result = statement.executeQuery(sqlQuery);
      int i = 0;
    
      // Preallocates one block of rows so most setData calls need no resize.
      this.addRows(0, m_fetchSize);
      this.addColumns(0, 1);
      
      while (result.next())
      {
        empty = false;
        String attr_name = result.getString("attribute_name");
        String attr_value = result.getString("attribute_value");
        BigDecimal prob = result.getBigDecimal("conditional_probability");
        this.setData(0, i, attr_name);
        this.setData(1, i, attr_value);
        this.setData(2, i, prob);
        ++i;
        // Grows by another block once row i would fall past the end. For example, with a fetch
        // size of 1000 and 1500 result rows, the table grows to 2000 rows after the 1000th row.
        if (this.getRowCount() <= i) {
          this.addRows(i, m_fetchSize);
        }
      }
      
      // Trims the unused tail of the last block; in the 1500-row example, 500 rows are removed.
      int count = this.getRowCount() - i;
      if (count > 0) {
        this.removeRows(i, count);
      }

      if (statement != null) statement.close();
      if (result != null) result.close();

      // A query that returns no rows shows an explanatory message in the first cell instead of an
      // empty grid.
      if (empty) {
        this.addRows(0, 1);
        this.setData(0, 0, DM4JResourceUtilities.getUIString("CLASS_NB_PAIR_PROBABILITIES_NO_ROW"));
      }
    } catch (Exception e) {
      this.addRows(0, 1);
      this.setData(0, 0, 
          DM4JResourceUtilities.getUIString("CLASS_NB_GET_PAIR_PROBABILITIES_FAILED"));
    } finally {
        try {
          if (statement != null) statement.close();
          if (result != null) result.close();
          if (conn != null) conn.close();
        } catch (Exception ex) {
        }
    }
  }
  
  /**
   * val is the target class value. Numbers are inserted unquoted, and any other value is quoted
   * with its single quotes doubled. Every exception raised while building or running the query is
   * caught and shown as the failure message rather than thrown.
   */
  public void load(Object model, Object val, HashMap options) {
    try {
      ClassificationModel naiveBayesModel = (ClassificationModel)model;
      String xbin_c = null;
	    String xbin_n = null;
      // Bin table names come from a Hashtable: XBINC for categorical bins and XBINN for numeric
      // ones. Either may be absent.
      Hashtable binTables = (Hashtable)options.get("MENU_DATA_XFORM_BIN");
      if (binTables != null) {
        xbin_c = (String)binTables.get("XBINC");
        xbin_n = (String)binTables.get("XBINN");
      }
      StringBuffer sqlQry = new StringBuffer("WITH\n");
      // label_view is added only when bin information is present. With a single bin table, it
      // holds just that table's branch.
      if (binTables != null) {
      
      sqlQry.append(QRY_LABEL_VIEW_CLAUSE_START);
      if (xbin_n != null) {
          sqlQry.append(QRY_LABEL_VIEW_DECODE_NUM_BIN_TABLE);
          sqlQry.append(MessageFormat.format(QRY_LABEL_VIEW_DECODE_NUM_BIN_TABLE_TX_PREF, 
                                              new String[]{isTXPrefColumnExist(xbin_n) ?  " " :  " null "}));
          sqlQry.append(new StringBuffer().append("\t\t\tFROM ").append(xbin_n).append(" )").toString()); 
          
          // UNION ALL is written only when the categorical branch will follow, so the numeric
          // branch alone stays valid.
          if (xbin_c != null) {
            sqlQry.append("\n\tUNION ALL\n");
          }
        }; 
        if (xbin_c != null) {
          sqlQry.append(MessageFormat.format(QRY_LABEL_VIEW_DECODE_CAT_BIN_TABLE, new String[]{xbin_c}));
        };
        sqlQry.append(QRY_LABEL_VIEW_CLAUSE_END);
      };
      
      sqlQry.append(QRY_RESULTS_VIEW);
      
	    // qry_1 still contains the template placeholders, which are filled in below.
	    String qry_1 = sqlQry.toString();
	    
	    String and1 = "";
      String and2 = "";
      String and3 = "";
      String rownum = "";
      String order = "";
      String qry_attribs = null;

      String qry_sort_value = null;
      String qry_sort_order = null;
      
      if (options != null) {
        Vector vector_atttibutes = (Vector)options.get("COMMON_FILTER_ATTRIBUTES");
        Double d_top = (Double)options.get("COMMON_FILTER_TOP");
        Double d_bottom =  (Double)options.get("COMMON_FILTER_BOTTOM");
        Boolean include_attribute =(Boolean)options.get("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES");
        Integer nb_fetch_size = (Integer)options.get("COMMON_FETCH_SIZE");
  
        qry_sort_value =
          (String)options.get("COMMON_FILTER_SORT_VALUE");
          
        qry_sort_order =
          (String)options.get("COMMON_FILTER_SORT_ORDER");
          
        // Builds IN conditions when include_attribute is true and NOT IN conditions otherwise.
        // Lists are split every 1000 names and joined with OR for IN and AND for NOT IN, which
        // keeps the meaning of a single list. For example, 2500 included names give "in (1000) OR
        // in (1000)" here, and the last 500 are appended as "OR in (...)" below.
        if ((vector_atttibutes != null) && (vector_atttibutes.size() > 0)) {
          qry_attribs = "";
          String in_string = "";
          for (int i = 0; i < vector_atttibutes.size(); i++) {
            
            // quotes inside the name are doubled for the SQL literal
            String attribute = String.valueOf(vector_atttibutes.get(i)).replace("'", "''");
            if (in_string  == "") {
               in_string  += new StringBuffer().append("'").append(attribute).append("'").toString();   
            } else {
               in_string += new StringBuffer().append(",'").append(attribute).append("'").toString();
            }

            // IN lists are split into chunks of 1000 entries
            if (((i+1) % 1000) == 0) {
              // The joiner goes only before the second and later chunks, so the condition never
              // starts with OR or AND.
              if ((i+1) > 1000) {
                 if (include_attribute != null && include_attribute) {
                    qry_attribs = new StringBuffer().append(qry_attribs).append(" OR ").toString();
                 }
                 else {
                     qry_attribs = new StringBuffer().append(qry_attribs).append(" AND ").toString();
                 }
                }

                 if (include_attribute != null && include_attribute) {
                     qry_attribs = new StringBuffer().append(qry_attribs).append(" C.antecedent_attribute_name in (").append(in_string).append(" )").toString();
                 }
                 else {
                     qry_attribs = new StringBuffer().append(qry_attribs).append(" C.antecedent_attribute_name not in (").append(in_string).append(" )").toString();
                 }
                 
                 in_string = "";
            }

          }
          
          // qry_attribs stays empty when there are fewer than 1000 names; the else branch then
          // emits a single list.
          if (qry_attribs.length() > 0) 
          {
            if (in_string.length() > 0) {
              if (include_attribute != null && include_attribute) {
                qry_attribs = new StringBuffer().append(qry_attribs).append(" OR C.antecedent_attribute_name in (").append(in_string).append(" )").toString();
              }
              else {
                qry_attribs = new StringBuffer().append(qry_attribs).append(" AND C.antecedent_attribute_name not in (").append(in_string).append(" )").toString();
              }
            }
          
            and1 = new StringBuffer().append(" AND ( ").append(qry_attribs).append(" ) ").toString();
          }
          else 
          {
            if (include_attribute != null && include_attribute) {
                and1 = new StringBuffer().append(" AND C.antecedent_attribute_name in (").append(in_string).append(" )").toString();
            }
            else {
                and1 = new StringBuffer().append(" AND C.antecedent_attribute_name not in (").append(in_string).append(" )").toString();
            }
          }
          
        }
      
        // d_top is an upper bound and d_bottom a lower bound. Both test the same expression the
        // template selects as conditional_probability, so the bounds apply to the displayed value.
        if (d_top != null) {
          and2 = new StringBuffer().append(" AND EXP(C.log_conditional_probability + (-13.8155105579)) <= ").append(d_top).toString();
        }

        if (d_bottom != null) {
          and3 = new StringBuffer().append(" AND EXP(C.log_conditional_probability + (-13.8155105579)) >= ").append(d_bottom).toString();
        }
        
        // Besides building rownum, this changes the block size updateTable uses to allocate rows.
        if (nb_fetch_size != null) {
          rownum = new StringBuffer().append(" where rownum <= ").append(nb_fetch_size.toString()).toString();
          m_fetchSize = nb_fetch_size.intValue();
        }
        
        // The sort choice is matched against localized UI strings without regard to case, and so
        // is the direction below. Choosing any attribute leaves order empty, so the template's own
        // ordering stands.
        if ((qry_sort_value != null) && !qry_sort_value.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                                                  "COMMON_FILTER_SORT_ANY_ATTRIBUTE"))) {
          if (qry_sort_value.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                           "COMMON_FILTER_SORT_PROBABILITY")))  {
               order = " order by conditional_probability ";       
          } else if (qry_sort_value.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                           "COMMON_FILTER_SORT_ATTRIBUTE")))  {
            order = " order by attribute_name ";    
          } else if (qry_sort_value.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                           "COMMON_FILTER_SORT_VALUE")))  {
            order = " order by attribute_value ";
                 
          } 
        
          if (qry_sort_order != null){
            if (qry_sort_order.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                             "SORT_DIALOG_SORT_RULES_ASC"))) {
              order = new StringBuffer().append(order).append(" ASC ").toString();
            }
            else if (qry_sort_order.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
                                                                          "SORT_DIALOG_SORT_RULES_DESC"))) {
              order = new StringBuffer().append(order).append(" DESC ").toString();
            }
          }
        }
      }
        
        
      // The placeholders are replaced one after another, and the model name goes inside the quoted
      // table names of the template.
      String qry_2 = BrowserUtils.getReplacedString(qry_1,"<model_name>", naiveBayesModel.getName());
      // Numeric targets are compared unquoted so the comparison stays numeric.
      if (val instanceof Number) {
            qry_2 = BrowserUtils.getReplacedString(qry_2,"<target_value>", new StringBuffer().append("C.consequent_value=").append(val.toString()).toString());
      }
      else {
            qry_2 = BrowserUtils.getReplacedString(qry_2,"<target_value>",new StringBuffer().append("C.consequent_value='").append(val.toString().replace("'", "''")).append("'").toString());
      }
      
      String qry_5 = BrowserUtils.getReplacedString(qry_2,"<and1>", and1);
      String qry_6 = BrowserUtils.getReplacedString(qry_5,"<and2>", and2);
      String qry_7 = BrowserUtils.getReplacedString(qry_6,"<and3>", and3);
      String qry_8 = BrowserUtils.getReplacedString(qry_7,"<order>", order);
      String qry_9 = BrowserUtils.getReplacedString(qry_8,"<rownum>", rownum);
     
      sqlQry = new StringBuffer(qry_9);
      
	    // Each distinct TX_PREF in the numeric bin table becomes a NOT LIKE 'prefix%' condition on
	    // the plain part. The prefix branch is then appended with UNION ALL.
	    if (binTables != null) {
            Vector vector = getPrefixes(xbin_n);
            StringBuffer prefixes = new StringBuffer(" ");
            for (int i = 0; i < vector.size(); i++) {
              String prefix = vector.elementAt(i).toString();
              prefixes.append(QRY_RESULTS_2D_PART_WITH_BINNING_NOTLIKE);
              prefixes.append(prefix);
              prefixes.append("%'");
              
              if (i < (vector.size() - 1)){
                prefixes.append("\n\t\t");
              }
            } 
            
            sqlQry.append(MessageFormat.format(QRY_RESULTS_2D_PART_WITH_BINNING, new String[]{prefixes.toString()}));
            sqlQry.append(QRY_RESULTS_TX_PART_WITH_BINNING);
	    }
      else {
        // Without bin tables, no label_view exists, so the select reads results_view alone.
        sqlQry.append(QRY_RESULTS_2D_PART_NO_BINNING);      
      }    
      
      updateTable(sqlQry.toString());
    } catch (Exception e) {
      this.addRows(0, 1);
      this.setData(0, 0, DM4JResourceUtilities.getUIString("CLASS_NB_GET_PAIR_PROBABILITIES_FAILED"));
    } 
  }

 
  public void load(Object model) { 
  }
  
  /**
   * Returns true only when exactly one matching column row is found. A failed query prints its
   * stack trace and yields false, so the numeric branch then selects null as TX_PREF.
   */
  private boolean
  isTXPrefColumnExist(String aXbinN) { 
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    int count = 0;
    
    try {
        conn = DM4JConnectionManager.getDbConnection();
        ps = conn.prepareStatement(QRY_CHECK_TX_PREF);
        ps.setString(1, aXbinN);
        ps.setString(2, TX_PREF);
        
        rs = ps.executeQuery();
        if (rs.next())
          count = rs.getInt(1);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    finally {
        try {
          rs.close();
        } catch (Exception ee1) {}
        
        try {
          ps.close();
        } catch (Exception ee1) {}
          
        try {
          conn.close();
        } catch (Exception ee1) {}
    }
    
    return count == 1;
  }
  
  /**
   * Returns the distinct non-null TX_PREF values of the table. The name is stripped of double
   * quotes and then re-quoted before it is inserted into the query. Any failure yields an empty
   * vector, or the prefixes read up to that point, and then no NOT LIKE conditions are generated.
   */
  private Vector
  getPrefixes(String aXBinTable) {
    Connection conn = null;
    Vector v = new Vector();
    Statement statement = null;
    ResultSet rs = null;
          
    try {
      conn = DM4JConnectionManager.getDbConnection();
      statement = conn.createStatement();
      rs = statement.executeQuery(new StringBuffer().append(QRY_GET_TX_PREF).append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(aXBinTable))).toString());
      while (rs.next()) {
        String prefix = rs.getString(1);
        if (prefix != null)
          v.add(prefix);
      }      
    } catch (Exception e) {
    } finally {
        try {
          rs.close();
        } catch (Exception ee) {}
        try {
          statement.close();
        } catch (Exception ee) {}
        try {
          conn.close();
        } catch (Exception ee) {}
    }
  
    return v;
  }
}
