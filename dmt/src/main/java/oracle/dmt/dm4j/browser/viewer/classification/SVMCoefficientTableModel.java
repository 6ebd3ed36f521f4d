/*
 * Builds and runs an Oracle SQL query that lists an SVM classification model's attribute
 * coefficients for one target class, and fills a sortable grid with attribute name, attribute
 * value and coefficient per row. load(model, target, presets) reads filter, sort, row-limit,
 * normalization and text-lookup settings from the preset map. It fills the placeholders of one of
 * two query templates, swaps the target value for its stored class id through
 * getMappedTargetValue, and hands the finished SQL to updateTable. updateTable streams the result
 * set into the grid in chunks and writes a single message row when nothing comes back or a step
 * fails. load must run before getMappedTargetValue because it sets m_model, and the target-id
 * cache lives as long as the instance.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.data.OraAttributeCoefficient;

public class SVMCoefficientTableModel extends Dm4jSortableTwoDModel {
    private OraAttributeCoefficient[] m_attributeCoefficients = null;
    private int m_totalCnt = 0;
    /**
     * Maps a target value as the caller passes it to the integer class id read from the model's
     * DM$PD table. It is filled only by successful lookups in getMappedTargetValue and never
     * cleared.
     */
    private HashMap m_targetMap = new HashMap() ; //caching the mapped target id for later usage
    private ClassificationModel m_model ;

    /**
     * Template whose placeholders load replaces with the model name, the target class id and
     * optional filter, order and row-limit clauses. The ordering sits in the inner select and the
     * rownum filter in the outer one, so with fetch size 50 and descending coefficient order the
     * result is the 50 largest coefficients, not 50 arbitrary rows that are then sorted.
     */
    private static String QRY_CLASSIFICATION_ALL_COEFFICIENTS =
        " SELECT r.attribute_name, r.attribute_value, r.coefficient"
        + " FROM "
        + " (SELECT c.class_id, m.attr as attribute_name, m.sval as attribute_value, c.coefficient  "
        + " FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m  "
        + " WHERE c.class_id = <target_value> AND c.attr_id = m.aid AND m.aid != 1  "
        + " <and1>  "
        + " <and2>  "
        + " <and3>  "
        + " <order> ) r  "
        + " <rownum> ";

    /**
     * Same shape as the plain template, but it divides each coefficient by the scale of its column
     * in the normalization table named by <norm_table>. The outer join (+) keeps attributes that
     * have no row in that table, and nvl gives them a scale of 1, so their coefficient passes
     * through unchanged.
     */
    private static String QRY_DENORMALIZED_CLASSIFICATION_ALL_COEFFICIENTS =
        " SELECT r.attribute_name, r.attribute_value, r.coefficient"
        + " FROM "
        + " (SELECT c.class_id, m.attr as attribute_name, m.sval as attribute_value, c.coefficient/nvl(n.scale, 1) as coefficient  "
        + " FROM \"DM$PX<model_name>\" c, \"DM$PD<model_name>\" m, "
        + "<norm_table> n  "
        + " WHERE m.attr = n.col (+) AND c.class_id = <target_value> AND c.attr_id = m.aid AND m.aid != 1  "
        + " <and1>  "
        + " <and2>  "
        + " <and3>  "
        + " <order> ) r  "
        + " <rownum> ";

    /**
     * Serves as the JDBC fetch size, the step by which grid rows grow in updateTable, and the
     * rownum cap once load overrides it from COMMON_FETCH_SIZE.
     */
    private int m_fetchSize = 1000 ; //database fetch size
    /**
     * Maps a coded attribute name to its display text; it comes from the COMMON_TEXT_LOOKUP preset
     * and is null when that preset is absent.
     */
    private Hashtable m_lookupTableMap = null ;

    /**
     * Retrieves the attribute coefficient at a given index within this set.
     *
     * @param i The index of the attribute coefficient.
     *
     * @return The attribute coefficient at index i.
     */
    public OraAttributeCoefficient getAttributeCoefficient(int i) {
      // Returns null while the coefficient array is unset; otherwise i must be a valid index into
      // the array.
      return (m_attributeCoefficients != null)? m_attributeCoefficients[i] : null;
    }

    /**
     * Runs the finished SQL and writes column 0 with the display name, column 1 with the attribute
     * value and column 2 with the BigDecimal coefficient. Any failure leaves a single message in
     * row 0, column 0.
     */
    private void updateTable(String qryStr) {
        // Gives row 0 a slot up front, so the message written from the catch block has somewhere
        // to go if connecting or querying fails.
        addRows(0, 1);
        addColumns(0, 2);

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = DM4JConnectionManager.getDbConnection();
            stmt =  conn.createStatement();
            stmt.setFetchSize(m_fetchSize) ; //set how many rows to be fetch from the DB directly.

            rs = stmt.executeQuery(qryStr);
            int  rowCnt = 0 ;
            int  growBy  = m_fetchSize ;

            // Grows the grid ahead of the data in blocks of growBy rows, so the loop does not add
            // a row per result.
            addRows(rowCnt, growBy);
            addColumns(0, 1);
            boolean hasNoCoeffRow = true ;

            while( rs.next()) {
                hasNoCoeffRow = false ;
                String  attrName = rs.getString("attribute_name");
                String  attrValue = rs.getString("attribute_value");
                BigDecimal coeff = rs.getBigDecimal("coefficient");

                // Without a lookup table the raw attribute name is shown; with one, a name that
                // has no entry still falls back to itself.
                if (m_lookupTableMap == null) {                                                                // the model does not use lookup table at all
                    setData(0, rowCnt, attrName);
                } else {                                                                                       // attribute name may be a code; show its looked-up text if there is one
                    String key = attrName;
                    final String t = attrName;
                    String value = (String) m_lookupTableMap.get(key);
                    if (value != null) {
                        setData(0, rowCnt, value);
                    } else {
                        setData(0, rowCnt, attrName);
                    }
                }

                setData(1, rowCnt, attrValue);
                setData(2, rowCnt, coeff);

                rowCnt++;

                // Adds another block as soon as every allocated row is filled, so the next setData
                // always has a row to write to.
                if (getRowCount() <= rowCnt) {
                    addRows(rowCnt, growBy);
                }
            }

            // Trims the unused tail of the last block; if 250 rows were read into a grid grown to
            // 1001 rows, the 751 spare rows are removed.
            int dif = getRowCount() - rowCnt;

            if (dif > 0) {
                removeRows(rowCnt, dif);
            }

            if (stmt != null) {
                stmt.close();
            }

            if (rs != null) {
               rs.close();
            }

            // By this point an empty result has trimmed every row, so a fresh row 0 is added to
            // hold the message.
            if (hasNoCoeffRow) { //if there is no attribute coefficient, show a text message instead
                addRows(0, 1);
                setData(0, 0, DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT"));
            }
        } catch (Exception e) {
            addRows(0, 1);
            setData(0, 0, DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED"));
         } finally {
            // Closing again here also covers the paths that threw before the early close; JDBC
            // treats close on an already closed statement, result set or connection as having no
            // effect.
            try {
                if (stmt != null) {
                    stmt.close();
                }

                if (rs != null) {
                    rs.close();
                }

                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignore) {
            }
        }
    }


    /**
     * Assembles the query from the presets. The normalize menu's XNORM entry picks the template,
     * COMMON_FILTER_ATTRIBUTES becomes and1, the top and bottom bounds become and2 and and3, and
     * the sort choice and fetch size become order and rownum. Every placeholder is then replaced
     * and updateTable runs the result; any exception shows the failure message instead.
     */
    public void load(Object model, Object targetVal, HashMap PresetObjects) {
       try {
          ClassificationModel clasModel = (ClassificationModel) model;
          // Stored before getMappedTargetValue runs, because that method reads the model name and
          // target attribute name from this field.
          m_model = clasModel ;
          String normalizeTableName = null;
          Hashtable menuHash = (Hashtable)(PresetObjects.get("MENU_DATA_XFORM_NORMALIZE"));
          if (menuHash != null) {
              normalizeTableName = (String)(menuHash.get("XNORM"));
          }
          
          m_lookupTableMap = (Hashtable)(PresetObjects.get("COMMON_TEXT_LOOKUP")) ;
          Vector v = new Vector();
          String evalName = "";
          String qryStr;
          if (normalizeTableName != null) {
              qryStr = BrowserUtils.getReplacedString(QRY_DENORMALIZED_CLASSIFICATION_ALL_COEFFICIENTS,
                                                      "<norm_table>", normalizeTableName);
          } else {
              qryStr = QRY_CLASSIFICATION_ALL_COEFFICIENTS;
          }

          String mName = clasModel.getName();
          String and1 = "";
          String and2 = "";
          String and3 = "";
          String order = "";
          String rowNum = "";
          Double filterTop = null ;
          Double filterBottom  = null ;
          Boolean filterByValue= null ;
          Boolean includeSelectedAttributes = null ;
          Integer fetchSize = null ;

          String sortByValue = null ;
          String orderValue = null ;

          if (PresetObjects != null) {
            Vector<String> filterAttributes= (Vector<String>)PresetObjects.get("COMMON_FILTER_ATTRIBUTES");
            filterTop = (Double)PresetObjects.get("COMMON_FILTER_TOP") ;
            filterBottom = (Double)PresetObjects.get("COMMON_FILTER_BOTTOM") ;
            filterByValue = (Boolean)PresetObjects.get("COMMON_FILTER_BY_ABSOULTE_VALUES") ; //if filterByValue == true, the filter is on the absolute value
            includeSelectedAttributes = (Boolean)PresetObjects.get("COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES") ;
            fetchSize = (Integer)PresetObjects.get("COMMON_FETCH_SIZE") ;
            sortByValue = (String)PresetObjects.get("COMMON_FILTER_SORT_VALUE") ;
            orderValue = (String)PresetObjects.get("COMMON_FILTER_SORT_ORDER") ;

             // Filter names arrive as display text. Each one is turned back into its code when the
             // lookup table maps a code to that text, ignoring case.
             if (filterAttributes != null && filterAttributes.size() > 0) {
                   //Construct the attribute filter
                   String tmpStr = "" ;
                   String tmpAttributes = "" ;
                   String Attributes = "" ;                                                                                        //attributes are put into IN lists of at most 1000 entries each
                   for (int f = 0 ; f < filterAttributes.size(); f++) {                                                           //Insert the '' char to the code/index
                         String tmpf = filterAttributes.get(f) ;
                         String tmpAttr = tmpf ;
                         
                        //search the name hashtable to get the code/index for the name. The element name is stored in the filterAttributes
                         if (m_lookupTableMap != null) {
                             // The first key in enumeration order whose text matches is used; a
                             // name with no matching text is kept as given.
                             Enumeration e = m_lookupTableMap.keys();
 
                          String key = null;
                          while (e.hasMoreElements()) {
                              key = (String)e.nextElement();

                              if ( m_lookupTableMap.get(key) != null) {
                                  String t = tmpAttr ;
                                  if (tmpAttr.equalsIgnoreCase((String)(m_lookupTableMap.get(key)))) {
                                      tmpAttr = key;
                                      break ;
                                  }
                              }

                          }
 
                        } 
                        
                        // Doubling each single quote keeps a name such as O'Neil inside its SQL
                        // string literal.
                        String quotedAttr = String.valueOf(tmpAttr).replace("'", "''");
                         
                        if (tmpAttributes == "") {//this is the first attribute
                            tmpAttributes = tmpAttributes + "'" + quotedAttr + "'" ;  //collect all names in one string for bulk filtering
                        } else {
                            tmpAttributes = tmpAttributes + ",'" + quotedAttr + "'" ;
                        }
                        
                        //every 1000 attributes, close the current IN list
                        if ((f+1) % 1000 == 0) {
                            if ((f + 1) > 1000) { //if more than 1000 attributes are selected, link the separate predicates together
                                 // Including several lists joins them with OR, so a name in any
                                 // list is kept; excluding joins NOT IN lists with AND, so a name
                                 // in any list is dropped.
                                 if (includeSelectedAttributes != null && includeSelectedAttributes.booleanValue()) {
                                    tmpStr = tmpStr + " OR " ;
                                 } else {
                                    tmpStr = tmpStr + " AND " ;
                                 }
                             }

                             if (includeSelectedAttributes != null && includeSelectedAttributes.booleanValue()) {
                                 tmpStr = tmpStr + " m.attr in (" + tmpAttributes + " )" ;
                             } else {
                                 tmpStr = tmpStr + " m.attr not in (" + tmpAttributes + " )" ;
                             }
                             
                             tmpAttributes = "" ; //clear the temp attributes
                         }

                   }

                   //the leftover attributes are added here
                    if (tmpStr.length() > 0) {
                             //if attributes string is not empty, add the "in" or "not in" predicate according to includeSelectedAttributes.
                             if (tmpAttributes.length() > 0) {
                                 if (includeSelectedAttributes != null && includeSelectedAttributes.booleanValue()) {
                                          tmpStr = tmpStr + " OR m.attr in (" + tmpAttributes + " )";
                                 } else {
                                         tmpStr = tmpStr + " AND m.attr not in (" + tmpAttributes + " )";
                                    }
                             }

                             //wrap up the predicates into the and1 condition
                             and1 = " AND ( " + tmpStr + " ) ";
                    } else {
                        // Fewer than 1000 names never closed a list, so all of them are still in
                        // tmpAttributes and form a single predicate.
                        if (includeSelectedAttributes != null && includeSelectedAttributes.booleanValue()) {
                                         and1 = " AND m.attr in (" + tmpAttributes + " )";
                                 } else {
                                         and1 = " AND m.attr not in (" + tmpAttributes + " )";
                                    }
                   }
            }

            // The bound is applied to the raw coefficient only when the preset map has no
            // normalize menu entry. Otherwise it is applied to the coefficient divided by its
            // scale, which is the value the denormalized query shows.
            if (menuHash == null ) {
                if (filterTop != null) {
                    if (filterByValue != null && filterByValue.booleanValue()) {
                        // With absolute filtering and a top of 0.5, coefficients of -0.4 and 0.3
                        // are kept and -0.7 is dropped. Without it, -0.7 passes this bound because
                        // it is below 0.5.
                        and2 = " AND abs(coefficient) <= " + filterTop ;
                    } else {
                        and2 = " AND coefficient <= " + filterTop ;
                    }
                }

                if (filterBottom != null) {
                    if (filterByValue != null && filterByValue.booleanValue()) {
                        and3 = " AND abs(coefficient) >= " + filterBottom ;
                    } else {
                        and3 = " AND coefficient >= " + filterBottom ;
                    }
                }
            } else {
                 if (filterTop != null) {
                     if (filterByValue != null && filterByValue.booleanValue()) {
                        and2 = " AND abs(c.coefficient/nvl(n.scale, 1)) <= " + filterTop ; //support the denormalization of Filter Top
                    } else {
                        and2 = " AND c.coefficient/nvl(n.scale, 1) <= " + filterTop ;
                    }
                 }

                if (filterBottom != null) {
                    if (filterByValue != null && filterByValue.booleanValue()) {
                       and3 = " AND abs(c.coefficient/nvl(n.scale, 1)) >= " + filterBottom ;
                    } else {
                         and3 = " AND c.coefficient/nvl(n.scale, 1) >= " + filterBottom ;
                    }
                }
            }

             if (fetchSize != null) {
                 // Caps the rows the query returns and also becomes the JDBC fetch size and the
                 // row-growth step in updateTable.
                 rowNum = " where rownum <= " + fetchSize.toString();
                 m_fetchSize = fetchSize.intValue() ; //override the default fetch size with the local one
             }

             // The sort choice is compared against localized UI strings, so it has to match the
             // text of the current resource bundle. The "any attribute" choice adds no order by
             // clause.
             if (sortByValue != null && !sortByValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_ANY_ATTRIBUTE"))) { //add the  order by statement
                if (sortByValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_COEFFICIENT"))) {
                      order = " order by coefficient ";
                } else if (sortByValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_ATTRIBUTE"))) {
                    order = " order by attribute_name " ;
                } else if(sortByValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_VALUE"))) {
                    order = " order by attribute_value " ;
                }

                 // The direction is appended only after a sort column has been considered; an
                 // unrecognized direction adds nothing, which leaves the database's default
                 // ascending order.
                 if (orderValue != null) {
                     if (orderValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_ASC"))) {
                        order = order + " ASC " ;
                     } else if (orderValue.equalsIgnoreCase(DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC"))) {
                        order = order + " DESC " ;
                     }
                 }
             }
          }
          qryStr = BrowserUtils.getReplacedString(qryStr, "<model_name>", mName);
          // Must follow the assignment of m_model above, because the lookup reads the model name
          // and target attribute from that field.
          Object targetId = getMappedTargetValue(targetVal) ; //since the targetVal is the lookup value in the table, we need get
                                                             //the mapped real target Id in the table

          if (targetId instanceof Number) {
            qryStr = BrowserUtils.getReplacedString(qryStr, "<target_value>", targetId.toString());
          } else {
            qryStr = BrowserUtils.getReplacedString(qryStr, "<target_value>", "'" + targetId.toString().replace("'", "''") + "'");
          }
          qryStr = BrowserUtils.getReplacedString(qryStr, "<and1>", and1);
          qryStr = BrowserUtils.getReplacedString(qryStr, "<and2>", and2);
          qryStr = BrowserUtils.getReplacedString(qryStr, "<and3>", and3);
          qryStr = BrowserUtils.getReplacedString(qryStr, "<order>", order);
          qryStr = BrowserUtils.getReplacedString(qryStr, "<rownum>", rowNum);
          updateTable(qryStr);
        } catch (Exception e) {
            addRows(0, 1);
            setData(0, 0, DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED"));
        }
    }

    public void load(Object model) {
           // intentionally empty
    }


    //this method uses a cached hashmap to map the target value from the lookup table to the target id in the database
    private Object getMappedTargetValue (Object targetVal) throws Exception {
        if ( targetVal instanceof Number ) { //just return the value if it is Number type
            return targetVal ;
        }
         
        Object outputTargetVal = m_targetMap.get(targetVal) ; 
        if (outputTargetVal != null) {
            return outputTargetVal ;
        }
         
        Connection objDBConn = null ;

        String qry_template = "select vid from \"DM$PD<model_name>\" where upper(attr) = '<target>' and sval = '<target_value>'" ;    
        Vector v = new Vector();
        try {
             outputTargetVal  = targetVal ;
             objDBConn = DM4JConnectionManager.getDbConnection();
             String mName = m_model.getName();

             String targetName = m_model.getTargetAttributeName();
             String sql = BrowserUtils.getReplacedString(qry_template, "<model_name>", mName);
             sql = BrowserUtils.getReplacedString(sql, "<target>", m_model.getTargetAttributeName().toUpperCase());
             sql = BrowserUtils.getReplacedString(sql, "<target_value>", targetVal.toString().replace("'", "''"));
             v = BrowserUtils.getVectorData(objDBConn, sql);

             if (v != null) {
                 // Only the first row's first column is used; an empty result makes get(0) throw,
                 // and the catch block then leaves the original value in place.
                 Object[] row = (Object[])v.get(0);
                 outputTargetVal = new Integer(row[0].toString()) ;
                 m_targetMap.put(targetVal, outputTargetVal) ;
             }
        } catch (Exception e) {
            //do nothing
        } finally {
            try {
               if (objDBConn != null) objDBConn.close() ;
            } catch (Exception e) {
                //ignore
            }
        }

        return outputTargetVal ;
    }
}
