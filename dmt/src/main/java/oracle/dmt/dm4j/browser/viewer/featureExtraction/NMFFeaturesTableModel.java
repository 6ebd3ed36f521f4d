/*
 * Fills a sortable three-column table with the attribute name, attribute value and coefficient of
 * one feature of a feature extraction model. load reads filter, sort and limit options from an
 * option map, puts them into the placeholders of a SQL template over the model's DM$PZ and DM$PD
 * tables, and passes the finished query to updateTable. updateTable runs the query on a new
 * connection and copies each result row into the table. An optional text lookup map is stored in a
 * field by load and read by updateTable: it translates attribute names into display text, and
 * turns display text back into names for filtering. Failures and empty results appear as a message
 * in the first cell instead of data.
 */
package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.data.OraAttributeCoefficient;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;

public class NMFFeaturesTableModel extends Dm4jSortableTwoDModel
{
  
  private OraAttributeCoefficient [] m_attributeCoefficients = null;
  private int m_totalCnt = 0; 
  
  /**
   * load replaces the placeholders: <and1> to <and3> take the attribute, upper and lower
   * coefficient filters, each starting with AND or left empty, and <order> takes the ORDER BY
   * clause. The sort sits in the inner select and the ROWNUM limit in the outer one because Oracle
   * assigns ROWNUM before ORDER BY, so the limit keeps the first rows of the sorted result.
   */
  private static String QRY_GET_FEATURE_COEFFICIENT = 
     " SELECT r.attribute_name, r.attribute_value, r.coefficient FROM  " +
     "(SELECT m.attr as attribute_name, m.sval as attribute_value, e.coefficient  " +
     "FROM \"DM$PZ<model_name>\" e, \"DM$PD<model_name>\" m   " +
     "WHERE e.encoding = m.aid AND e.feature_id = <feature_id> " +
     "  <and1> " +
     "  <and2> " +
     "  <and3> " +
     "  <order> ) r " +
     "  <rownum> ";
  
  /**
   * Used both as the JDBC fetch size and as the number of table rows added at a time; load
   * replaces it with COMMON_FETCH_SIZE when that option is given.
   */
  private int m_fetchSize = 1000;
  
  /**
   * Maps stored attribute names to display text. Each load that has an option map sets it from
   * COMMON_TEXT_LOOKUP; a load without a map keeps the previous value.
   */
  private Hashtable m_lookupTableMap = null;
  
  public OraAttributeCoefficient getAttributeCoefficient(
    int idx)
  {
    // While the array is null every index returns null; otherwise idx must be within the array.
    return (m_attributeCoefficients != null)?
      m_attributeCoefficients[idx]: null;
  }
    
    
  /**
   * Writes the name or its display text to column 0, the value to column 1 and the coefficient to
   * column 2 of each row, then trims the unused rows.
   */
  private void updateTable(String query)
    {
        // Resize to one for the column names
        //
        addRows(0, 1);
        addColumns(0, 2);

        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        
        int row = 0;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            s = conn.createStatement();
            s.setFetchSize(m_fetchSize);
            
            rs = s.executeQuery(query);

            // Allocate rows in blocks of the fetch size
            //
            row = 0;
            // Rows are added ahead in blocks. row counts the filled rows, and another block is
            // added whenever row reaches getRowCount. With a fetch size of 1000 and 2300 results,
            // the table grows in steps of 1000 and the rows past 2300 are removed afterwards.
            addRows(row, m_fetchSize);
            addColumns(0,1);
            
        
            boolean emptyrs = true;
            while (rs.next()) {

                emptyrs = false;
                
                String attrString = rs.getString("attribute_name");
                String attrValueString = rs.getString("attribute_value");
                BigDecimal coefficient = rs.getBigDecimal("coefficient");
                String newAttrString = attrString;
                // Without a lookup map the raw name is shown. With one, the mapped text is shown
                // when the name is a key; otherwise the raw name is shown.
                if(m_lookupTableMap == null)
                  setData(0, row, attrString);
                else 
                {
                  String key = attrString;
                  attrString = newAttrString;
                  newAttrString = (String)m_lookupTableMap.get(key);
                  if(newAttrString != null)
                    setData(0, row, newAttrString);
                  else
                    setData(0, row, attrString);
                }
                setData(1, row, attrValueString);
                setData(2, row, coefficient);
                row++;
                if(getRowCount() <= row)
                  addRows(row, m_fetchSize);
            }
            // Removes the spare rows of the last block, so getRowCount equals the number of
            // fetched rows.
            if(row < getRowCount())
            {
              removeRows(row, getRowCount() - row);
            }
            // no rows were found: show a message instead
            if (emptyrs)
            {
              //reset buffer
              addRows(0, 1);
              // No row passed the filters, so the first cell shows a message instead of data.
              String noCoeffMessage = 
                DM4JResourceUtilities.getUIString("CLASS_SVM_NO_COEFFICIENT");
            
              setData(0, 0, noCoeffMessage);
            }
            
        }
        catch (Exception e)
        {
            //reset buffer
            addRows(0, 1);
            // A connection or SQL failure replaces the table content with an error text in the
            // first cell.
            String errorMessage = 
                DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED");
            
            setData(0, 0, errorMessage);
        }
        finally
        {
            try
            {
                // Errors while closing are swallowed, so cleanup does not change what the table
                // already shows.
                if (s != null)
                  s.close();
                if (rs != null)
                  rs.close();
                if (conn != null)
                  conn.close();
            } 
            catch (Exception ex) 
            {
            }
        }

    }

  
  
    /**
     * Does nothing; only the three-argument overload fills the table.
     */
    public void load(java.lang.Object data)
  {

  }

  /**
   * firstData must be an OraFeatureExtractionModel, feature_id selects the feature, and vector is
   * an optional map of options keyed by resource names. A missing option leaves its placeholder
   * empty.
   */
  public void load(
      Object firstData, // feature extraction model.
      Integer feature_id,
      HashMap vector)
  {

   try
   {  
    OraFeatureExtractionModel model = (OraFeatureExtractionModel)firstData;

    Vector res = new Vector();

    String query = QRY_GET_FEATURE_COEFFICIENT;
    String name = model.getName();

    String featureIdString = feature_id.toString();
    // Each fragment starts empty, so an option that is not given removes its placeholder from the
    // query.
    String restrictAttributesString = "";
    String restrictTopString = "";
    String restrictBottomString = "";
    String rownumString = "";
    String orderString = "";
    String attributeNameString = null;
  
    Boolean absoluteValuesBol = null;
    Boolean inclSelectedAttrBol = null;
    Vector restrictAttributes = null;
    Double restrictTopVal = null;
    Double restrictBottomVal = null;
    String orderval = null;
    String ordersort = null;
    Integer fetchsize = null;
    
    
    // Get other data.
    //
    if (vector != null)
    {
      m_lookupTableMap = (Hashtable)vector.get("COMMON_TEXT_LOOKUP");

      restrictAttributes = (Vector)vector.get(
            "COMMON_FILTER_ATTRIBUTES");
      restrictTopVal = (Double)vector.get(
            "COMMON_FILTER_TOP");
      restrictBottomVal = (Double)vector.get(
            "COMMON_FILTER_BOTTOM");
      absoluteValuesBol = (Boolean)vector.get(
            "COMMON_FILTER_BY_ABSOULTE_VALUES");
      inclSelectedAttrBol = (Boolean)vector.get(
            "COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES");
      fetchsize = (Integer)vector.get(
            "COMMON_FETCH_SIZE");
      orderval = (String)vector.get(
            "COMMON_FILTER_SORT_VALUE");
      ordersort = (String)vector.get(
            "COMMON_FILTER_SORT_ORDER");
      
      // Builds an IN test on m.attr for the chosen attributes when
      // COMMON_FILTER_INCLUDE_SELECTED_ATTRIBUTES is true, and a NOT IN test when it is false or
      // absent.
      if (restrictAttributes != null && restrictAttributes.size() > 0)
      {
        String attrSqlString = "";
        String restrictAttrString = "";
        
        for (int i = 0; i < restrictAttributes.size(); i++) {
          
          attributeNameString = (String)restrictAttributes.get(i);
          boolean found = false;
          // The list holds display text. With a lookup map, each entry is turned back into the
          // stored name by finding the key whose value matches it, ignoring case; an entry that
          // matches no value is kept as it is.
          if(m_lookupTableMap != null)
          {
            Enumeration enum1 = m_lookupTableMap.keys();
            String txt= null;
            String value = attributeNameString;
            for(int j = 0; !found && enum1.hasMoreElements(); j++)
            {
              txt = (String)enum1.nextElement();
              if(m_lookupTableMap.get(txt) != null && 
                 value.equalsIgnoreCase((String)m_lookupTableMap.get(txt)))
              {
                found = true;
                attributeNameString = txt;
                break;
              }
            }
          }
          
          // restrictAttrString starts as the literal empty string and is reset to it after each
          // chunk, so this test finds the first name of a chunk and avoids a leading comma.
          if (restrictAttrString == "")
          {
            // Single quotes are doubled so each name stays one SQL string literal; for example,
            // a'b becomes 'a''b'.
            restrictAttrString = restrictAttrString + "'" 
                + attributeNameString.replace("'", "''") + "'";
          }
          else
          {
            restrictAttrString = restrictAttrString + ",'" 
                + attributeNameString.replace("'", "''") + "'";
          }
            // split into 1000 chunks
            //
            if((i+1)%1000 == 0)
            {
              // if is the ith element and i+1 more than 1000
              // we need to add an and or for the next
              // set of elements.
              //
              if(i+1 > 1000)
              {
                // Oracle limits an IN list to 1000 expressions, so every 1000 names close a chunk.
                // Chunks after the first are joined with OR when including, since a row may match
                // any chunk, and with AND when excluding, since a row must be absent from every
                // chunk.
                if (inclSelectedAttrBol != null && inclSelectedAttrBol.booleanValue()) {
                  attrSqlString = attrSqlString + " OR ";
                } else {
                  attrSqlString = attrSqlString + " AND ";
                }
              }

              if (inclSelectedAttrBol != null && inclSelectedAttrBol.booleanValue()) {
                attrSqlString = attrSqlString + " m.attr in (" 
                    + restrictAttrString + " )";
              } else {
                attrSqlString = attrSqlString + " m.attr not in (" 
                    + restrictAttrString + " )";
              }
              restrictAttrString = "";
            }
        }

        // If the attribute sql string is not empty, we need to
        // add the restricted attribute in to complete the string.
        //
        if(attrSqlString.length() > 0)
        {
          // Example with 2500 included names: chunks close at i = 999 and i = 1999, and the last
          // 500 are appended here with OR, giving AND ( m.attr in (...) OR m.attr in (...) OR
          // m.attr in (...) ). With exactly 1000 names the remainder is empty and nothing is
          // appended.
          if(restrictAttrString.length() > 0)
          {
            if (inclSelectedAttrBol != null && inclSelectedAttrBol.booleanValue()) {
              attrSqlString = attrSqlString + " OR m.attr in (" 
                  + restrictAttrString + " )";
            } else {
              attrSqlString = attrSqlString + " AND m.attr not in (" 
                  + restrictAttrString + " )";
            }
          }
          
          restrictAttributesString = " AND ( " + attrSqlString + " ) ";
        }
        else
        {
          // Fewer than 1000 names give a single list with no outer parentheses.
          if (inclSelectedAttrBol != null && inclSelectedAttrBol.booleanValue()) {
            restrictAttributesString = " AND m.attr in (" 
                    + restrictAttrString + " )";
          } else {
            restrictAttributesString = " AND m.attr not in (" 
                    + restrictAttrString + " )";
          }
        }
      }

      // Top is an upper bound and bottom a lower bound on the coefficient, or on its absolute
      // value when COMMON_FILTER_BY_ABSOULTE_VALUES is true. For example, top 0.5 and bottom 0.1
      // with absolute values keep -0.3 and 0.2 but drop -0.6.
      if (restrictTopVal != null)
      {
        if (absoluteValuesBol != null && absoluteValuesBol.booleanValue()) {
          restrictTopString = " AND abs(e.coefficient) <= " + restrictTopVal;
        } else {
          restrictTopString = " AND e.coefficient <= " + restrictTopVal;
        }
      }

      if (restrictBottomVal != null)
      {
        if (absoluteValuesBol != null && absoluteValuesBol.booleanValue()) {
          restrictBottomString = " AND abs(e.coefficient) >= " + restrictBottomVal;
        } else {
          restrictBottomString = " AND e.coefficient >= " + restrictBottomVal;
        }
      }

      // The fetch size caps the rows returned through the outer ROWNUM test, and it also becomes
      // the block size that updateTable uses.
      if (fetchsize != null) {
        rownumString = 
          " where rownum <= " + fetchsize.toString();
        m_fetchSize = fetchsize.intValue();
      }
      
      if (orderval != null) {
        
        // The sort column and direction arrive as UI text, so they are matched against the same
        // resource strings, ignoring case. A column name that matches none of them adds no ORDER
        // BY column.
        if(orderval.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
           "COMMON_FILTER_SORT_COEFFICIENT")))
          orderString = " order by e.coefficient ";
        else if(orderval.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
           "COMMON_FILTER_SORT_ATTRIBUTE")))
          orderString = " order by m.attr ";
        else if(orderval.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
           "COMMON_FILTER_SORT_VALUE")))
          orderString = " order by m.sval ";          
        
        if(ordersort != null)
          if(ordersort.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
             "SORT_DIALOG_SORT_RULES_ASC")))
            orderString = orderString + " ASC ";
          else if(ordersort.equalsIgnoreCase(DM4JResourceUtilities.getUIString(
             "SORT_DIALOG_SORT_RULES_DESC")))
            orderString = orderString + " DESC ";
      }
      
    }

    // replace the names
    //
    query = BrowserUtils.getReplacedString(query,
                  "<model_name>", name);
    query = BrowserUtils.getReplacedString(query,
                  "<feature_id>", featureIdString);
    query = BrowserUtils.getReplacedString(query,
                  "<and1>", restrictAttributesString);
    query = BrowserUtils.getReplacedString(query,
                  "<and2>", restrictTopString);
    query = BrowserUtils.getReplacedString(query, 
                  "<and3>", restrictBottomString);
    query = BrowserUtils.getReplacedString(query, 
                  "<order>", orderString );
    query = BrowserUtils.getReplacedString(query, 
        "<rownum>", rownumString );
    
    updateTable(query);
   }
   catch (Exception e)
   {
        //reset buffer
        addRows(0, 1);
        // Also catches failures before the query runs, such as firstData that is not an
        // OraFeatureExtractionModel, an option of the wrong type in the map, or a null feature_id.
        String errorMessage = 
                  DM4JResourceUtilities.getUIString("COMMON_GET_COEFFICIENT_FAILED");
          
        setData(0, 0, errorMessage);
   }

  }

}
