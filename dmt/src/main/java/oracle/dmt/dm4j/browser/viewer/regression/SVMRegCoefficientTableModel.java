/*
 * Fills a sortable table model with attribute name, attribute value and coefficient rows for a
 * regression model, read by SQL from the model's DM$PX and DM$PD tables. The two-argument load
 * reads normalization, lookup and filter settings from a map, substitutes them into one of two
 * query templates and hands the finished SQL to updateTable, which runs it and copies each result
 * row into the table. With a normalization table, coefficients are rescaled to original units.
 * With a lookup map, names are shown through it and filter names are mapped back through it. An
 * empty result or a failure leaves a localized message in the first cell.
 */
package oracle.dmt.dm4j.browser.viewer.regression;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.data.OraAttributeCoefficient;

public class SVMRegCoefficientTableModel extends Dm4jSortableTwoDModel {
    private OraAttributeCoefficient[] m_attributeCoefficients = null;
    private int m_totalCnt = 0;
    
    /**
     * Maps a stored attribute name to its display text; replaced by the COMMON_TEXT_LOOKUP entry
     * on every two-argument load, and null when that entry is absent.
     */
    private Hashtable m_lookupTableMap = null;

    /**
     * Angle-bracket placeholders are replaced textually by load. Ordering sits inside the inline
     * view and the rownum limit outside it, so a row limit keeps the first rows of the sorted
     * result.
     */
    private static String QRY_REGRESSION_ALL_COEFFICIENTS = " SELECT r.attribute_name, r.attribute_value, r.coefficient " +
                                     "FROM  (" +
                                     "SELECT m.attr as attribute_name, m.sval as attribute_value, c.coefficient " +
                                     "  FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m " +
                                     "  WHERE c.attr_id = m.aid AND m.aid != 1 " +
                                     "  <and1> " +
                                     "  <and2> " +
                                     "  <and3> " +
                                     "  <order> " +
                                     ") r " + 
                                     "  <rownum> ";
    
    /**
     * Each coefficient is multiplied by the target's scale and divided by the attribute's scale;
     * the outer join and nvl give a divisor of 1 for attributes without a normalization row, so
     * 0.5 with target scale 10 becomes 5.
     */
    private static String QRY_DENORMALIZED_REGRESSION_ALL_COEFFICIENTS = 
                                     " SELECT r.attribute_name, r.attribute_value, r.coefficient " +
                                     "FROM  (" +
                                     "SELECT m.attr as attribute_name, m.sval as attribute_value, c.coefficient*target.scale/nvl(n.scale, 1) as coefficient " +
                                     "  FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m, <norm_table> n, " +
                                     "       (SELECT * FROM <norm_table> WHERE COL = '<target>') target " +
                                     "  WHERE m.attr = n.col (+) AND c.attr_id = m.aid AND m.aid != 1 " +
                                     "  <and1> " +
                                     "  <and2> " +
                                     "  <and3> " +
                                     "  <order> " +
                                     ") r " +
                                     "  <rownum> ";

    /**
     * Used both as the JDBC fetch size and as the number of rows added whenever the table runs out
     * of room; a COMMON_FETCH_SIZE value overwrites it and the new value stays for later loads.
     */
    private int m_fetchSize = 1000;


    /**
     * This method returns the OraAttributeCoefficient object at the given
     * index.
     */
    public OraAttributeCoefficient getAttributeCoefficient(int a_index) {
        // Returns null while the array is unset; otherwise indexes it directly, so an out-of-range
        // index throws.
        return (m_attributeCoefficients != null) ? m_attributeCoefficients[a_index] : null;
    }
    
    /**
     * Runs the finished query and writes the name (or its lookup text), the value and the
     * coefficient into columns 0, 1 and 2. Rows are pre-added in blocks of m_fetchSize and the
     * unused tail is removed after the loop, so the row count ends equal to the rows read.
     */
    private void updateTable(String query) {
      addRows(0, 1);
      addColumns(0,2);
      
      Connection conn = null;
      Statement statement = null;
      ResultSet rs = null;
      try {
        conn = DM4JConnectionManager.getDbConnection();
        statement = conn.createStatement();
        statement.setFetchSize(m_fetchSize);
        rs = statement.executeQuery(query);
        int rowIndex = 0;
        int sizeIncrement = m_fetchSize;
        addRows(rowIndex, sizeIncrement);
        addColumns(0,1);

        boolean isNoCoeff = true;
        while (rs.next()) {
          isNoCoeff = false;
          String attr_name = rs.getString("attribute_name");
          String attr_value = rs.getString("attribute_value");
          BigDecimal coeff = rs.getBigDecimal("coefficient");

          // Without a lookup map the stored name is shown as is; with one, its text is used only
          // when the name has an entry.
          if (m_lookupTableMap == null) {
              setData(0, rowIndex, attr_name);
          }
          else {
              String attr_original_name = attr_name;
              String attr_lookup_name = attr_name;
              String look_up = (String) m_lookupTableMap.get(attr_original_name);
              if (look_up != null)
                  setData(0, rowIndex, look_up);
              else
                  setData(0, rowIndex, attr_name);
          }
          setData(1, rowIndex, attr_value);
          setData(2, rowIndex, coeff);
          rowIndex++;
          // Once the write index reaches the row count, another block is added so the next setData
          // has a row to write into.
          if (getRowCount() <= rowIndex)
            addRows(rowIndex, sizeIncrement);
        }
        // Drops pre-added rows that got no data; on an empty result this removes every row, which
        // is why the message row is added afterwards.
        int deletedRowCount = getRowCount() - rowIndex;
        if (deletedRowCount > 0)
          this.removeRows(rowIndex, deletedRowCount);

        if (statement != null)
          statement.close();
        if (rs != null)
          rs.close();
        
        if (isNoCoeff) {
          addRows(0,1);
          setData(0, 0, DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT"));
        }
      } catch (Exception e) {
        // Any failure while querying or reading puts the failure message in the first cell of row
        // 0, after adding a row there.
        addRows(0, 1);
        setData(0, 0, DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED"));
      } finally {
        // Closes everything again whatever happened; close errors are swallowed so they cannot
        // replace the message or data set above.
        try {
          if (statement != null)
            statement.close();
          if (rs != null)
            rs.close();
          if (conn != null)
            conn.close();
        } catch (Exception doNothing) {
        }
      }
    }

    /**
     * Does nothing; rows are loaded only by the overload that takes a settings map.
     */
    public void load(Object a_object) {
    }
    

    /**
     * Expects a_object to be a RegressionModel and map to be non-null, since map is read before
     * any check.
     */
    public void load(Object a_object, HashMap map) {
      RegressionModel regressionModel = (RegressionModel) a_object;

      String normTable = null;
      Hashtable normInfo = (Hashtable)map.get("MENU_DATA_XFORM_NORMALIZE");
      if (normInfo != null) {
          normTable = (String)normInfo.get("XNORM");
      }
      
      m_lookupTableMap = (Hashtable)map.get("COMMON_TEXT_LOOKUP"); 
      try {
        String sql;
        // With normalization info the rescaling template is used and the target name becomes a
        // string literal, with single quotes doubled.
        if (normInfo != null) { 
          sql = BrowserUtils.getReplacedString(QRY_DENORMALIZED_REGRESSION_ALL_COEFFICIENTS, "<norm_table>", normTable);
          sql = BrowserUtils.getReplacedString(sql, "<target>", String.valueOf(regressionModel.getTargetAttributeName()).replace("'", "''"));
        } else {
          sql = QRY_REGRESSION_ALL_COEFFICIENTS;
        }
        
        // The model name goes inside double-quoted identifiers, so embedded double quotes are
        // doubled.
        String model_name = String.valueOf(regressionModel.getName()).replace("\"", "\"\"");
        
        String addClause = "";
        String and1 = "";
        String and2 = "";
        String and3 = "";
        String rownumClause = "";
        String order = "";
        // --- filter        
        Vector attributes = null;
        Double top = null;
        Double bottom  = null;
        Boolean byAbsolute = null;
        Boolean isInclude = null;
        Integer fetchsize = null;
        String sortValue= null;
        String sortOrder = null;
        
        if (map != null) {
            attributes = (Vector) map.get("COMMON_FILTER_ATTRIBUTES");
            top = (Double) map.get("COMMON_FILTER_TOP");
            bottom = (Double) map.get("COMMON_FILTER_BOTTOM");
            byAbsolute = (Boolean) map.get("COMMON_FILTER_BY_ABSOULTE_VALUES");
            isInclude = (Boolean) map.get("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES");
            fetchsize = (Integer) map.get("COMMON_FETCH_SIZE");
            sortValue = (String) map.get("COMMON_FILTER_SORT_VALUE");
            sortOrder = (String) map.get("COMMON_FILTER_SORT_ORDER");
            
            if (attributes != null && attributes.size()>0) {
                String sql_addClause = "";
                String attributeString = "";
                String attributeString2= "";
                
                for (int i=0; i<attributes.size(); i++) {
                    String key = (String)attributes.get(i);
                    // Filter entries arrive as display text; the scan takes the first key whose
                    // value matches ignoring case as the stored name, and keeps the entry
                    // unchanged when none matches.
                    if (m_lookupTableMap != null) {
                        // get the key from the value
                        Enumeration lookupenum = m_lookupTableMap.keys();
                        String value = null;
                        String nextElement = null;
                        value = key;
                        
                        do {
                            if (lookupenum.hasMoreElements() == false) {
                                break;
                            }
                            nextElement = (String)lookupenum.nextElement();
                            if (m_lookupTableMap.get(nextElement) != null &&
                              value.equalsIgnoreCase((String)m_lookupTableMap.get(nextElement))){
                                key = nextElement;
                                break;
                            }
                        } while(true);
                    } // lookup table end
                    // quotes inside the name are doubled for the SQL literal
                    if (attributeString == "") 
                        attributeString += "'" + String.valueOf(key).replace("'", "''") + "'";
                    else 
                        attributeString += ",'" + String.valueOf(key).replace("'", "''") +"'";
                    
                    // Every 1000 names become their own IN list, keeping each within Oracle's
                    // 1000-expression limit; include lists join with OR, exclude lists with AND,
                    // so 2500 included names give lists of 1000, 1000 and 500 joined by OR.
                    if ((i+1) % 1000 == 0) {
                      if (i+1 > 1000) {
                        if (isInclude != null && isInclude)
                            sql_addClause += " OR ";
                        else 
                            sql_addClause += " AND ";
                      }
                      if (isInclude != null && isInclude)
                          sql_addClause += " m.attr in (" + attributeString + " )";
                      else 
                          sql_addClause += " m.attr not in (" + attributeString + " )";
                      // Starts the next chunk from an empty list.
                      attributeString = attributeString2;
                    }
                }
                
                // The leftover names are appended and the group is parenthesised so its ORs do not
                // bind with the other AND conditions; with exactly 1000 names the leftover is
                // empty and nothing is appended.
                if (sql_addClause.length() > 0) {
                  if (attributeString.length() > 0) {
                    if (isInclude != null && isInclude)
                      sql_addClause += " OR m.attr in (" + attributeString + " )";
                    else 
                      sql_addClause += " AND m.attr not in (" + attributeString + " )";
                  }
                  addClause = " AND ( " + sql_addClause + " ) ";
                } else {
                  // Under 1000 names a single list is used; a null isInclude counts as exclude.
                  if (isInclude != null && isInclude)
                      addClause += " AND m.attr in (" + attributeString + " )";
                  else 
                      addClause += " AND m.attr not in (" + attributeString + " )";
                }
            }
            
            // Bounds apply to the displayed value, so the rescaling query compares the rescaled
            // expression rather than the raw column.
            String coeffExpr = (normInfo != null) ? "(c.coefficient*target.scale/nvl(n.scale, 1))" : "coefficient";
            // Top is an inclusive upper bound and bottom an inclusive lower bound on the
            // coefficient or its absolute value; top 0.5 by absolute value keeps coefficients from
            // -0.5 to 0.5.
            if (top != null) {
                if (byAbsolute != null && byAbsolute)
                    and1 += " AND abs(" + coeffExpr + ") <= " + top;
                else 
                    and1 += " AND " + coeffExpr + " <= " + top;
            }
            if (bottom != null) {
                if (byAbsolute != null && byAbsolute)
                    and2 += " AND abs(" + coeffExpr + ") >= " + bottom;
                else 
                    and2 += " AND " + coeffExpr + " >= " + bottom;
            }
            if (fetchsize != null) {
                // The limit is applied in the outer query, after the inner ordering.
                rownumClause += " where rownum <= " + fetchsize.toString();
                m_fetchSize = fetchsize;
            }
            
            if (sortValue != null) {
                // Sort choices are matched against localized UI labels, not fixed keywords; an
                // unrecognised label adds no order by.
                if (sortValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_COEFFICIENT")))
                   order += " order by coefficient ";
                else if (sortValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_ATTRIBUTE")))
                   order += " order by attribute_name ";
                else if (sortValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_VALUE")))
                   order += " order by attribute_value ";
                
                if (sortOrder != null) {
                    if (sortOrder.equalsIgnoreCase(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_ASC")))
                       order += " ASC ";
                    else if (sortOrder.equalsIgnoreCase(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC")))
                       order += " DESC ";
                }
            }
        } // end filter
        
        sql = BrowserUtils.getReplacedString(sql, "<model_name>", model_name);
        // Placeholder names are offset from the variables: <and1> takes the attribute filter,
        // <and2> the top bound and <and3> the bottom bound.
        sql = BrowserUtils.getReplacedString(sql, "<and1>", addClause);
        sql = BrowserUtils.getReplacedString(sql, "<and2>", and1);
        sql = BrowserUtils.getReplacedString(sql, "<and3>", and2);        
        sql = BrowserUtils.getReplacedString(sql, "<order>", order);
        sql = BrowserUtils.getReplacedString(sql, "<rownum>", rownumClause);
        updateTable(sql);
      } catch (Exception e) {
        // Failures while building the query, such as a cast of an unexpected map value, end in the
        // same failure message as query errors.
        addRows(0, 1);
        setData(0, 0, DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED"));
      }
    }
}
