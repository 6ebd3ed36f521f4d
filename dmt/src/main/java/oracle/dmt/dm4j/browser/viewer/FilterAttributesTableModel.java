/*
 * Builds a two-column check-box table of a model's attributes for choosing a filter. Column 0
 * holds a Boolean selection flag and column 1 holds the attribute's display text. load builds a
 * query against the model-specific table and hands it to updateTable, which reads attribute_name
 * rows, ticks every row and records the raw names in m_attributes. Display text comes from the
 * optional lookup map when it has an entry for the name. Callers then read or set the ticked rows
 * with getSelectedAttributes and setSelectedAttributes, which both work on the display text in
 * column 1.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.base.Model;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

/**
 This FilterAttributesTableModel class implements the attributes tab model
 data for filtering.
 */

public class FilterAttributesTableModel extends Dm4jSortableTwoDModel {
  /**
   * Raw attribute names in row order; its size bounds the row loops of both selection methods.
   */
  private Vector m_attributes = new Vector();
  private int m_totalCnt = 0;
  /**
   * Holds the last value passed to selectAll, or the value setSelectedAttributes derives from list
   * sizes.
   */
  private boolean m_isSelectedAll = false;
  /**
   * Maps raw attribute names to display text; null means names are shown as read.
   */
  private Hashtable m_lookupTableMap = null;

  public FilterAttributesTableModel() {
    super();
  }

  public void selectAll(boolean isSelectedAll) {
    m_isSelectedAll = isSelectedAll;

    for (int i = 0; i < getRowCount (); i++) {
      if (isSelectedAll)
        setData(0, i, Boolean.TRUE);
      else
        setData(0, i, Boolean.FALSE);
    }
  }


  public boolean isSelectedAll(){
    return m_isSelectedAll;
  }

  private void addEmptyRow()
  {
    addRows (0, 1);
    addColumns (0,3);
  }

  private void updateTable (String query) {
    Connection con = null;
    Statement stmt = null;
    ResultSet rset = null;

    try {
      con = DM4JConnectionManager.getDbConnection();
      stmt = con.createStatement();
       stmt.setFetchSize(1000);

      rset = stmt.executeQuery (query);
      int row = 0;
      int MAX_REC_CNT = 1000;

      // Rows are pre-allocated in blocks of 1000 and trimmed at the end. For 1500 attributes the
      // table grows to 1000 rows, then to 2000 when row reaches 1000, and the final 500 spare rows
      // are removed.
      addRows (row, MAX_REC_CNT);
      addColumns (0, 1);

      while (rset.next()) {
        String attrStr = rset.getString("attribute_name");

          setData(0, row, Boolean.TRUE);

          if (m_lookupTableMap == null) {
            setData(1, row, attrStr);
          }
          else {
            String keyStr = attrStr;
            String dispStr = attrStr;
            dispStr = (String)m_lookupTableMap.get(keyStr);
            if (dispStr != null)
              setData(1, row, dispStr);
            else
              setData(1, row, attrStr);
          }

          m_attributes.add(attrStr);

         row++;
        if (getRowCount() <= row)
              addRows (row, MAX_REC_CNT);
      }

      //remove the extra rows if the records read
      // in is smaller than the rows add previously
      int extra = getRowCount() - row;
      if (extra > 0)
        removeRows(row, extra);

     if (stmt != null)
       stmt.close();
     if (rset != null)
       rset.close();
    }
    catch (Exception e)
    {
      // On any failure an added row shows the error text in column 0, row 0, in place of data.
      addEmptyRow ();
      setData(0, 0, DM4JResourceUtilities.getUIString("COMMON_GET_FILTER_ATTRIBUTES_FAILED"));
    }
    finally {
      try {
        if (stmt != null)
          stmt.close();

        if (rset != null)
          rset.close();

        if (con != null)
          con.close();
      } catch (Exception e) {
      }
    }
  }


  public void load (Object objModel)
  {
    load(objModel, null);
  }

  public void load (Object objModel, HashMap userParams) {
    Model model = (Model) objModel;
    addRows (0, 1);
    addColumns (0, 1);
    int row = 0;

    try
    {
      // A userParams map without this key also leaves the lookup map null.
      m_lookupTableMap = userParams == null ? null : (Hashtable)userParams.get("COMMON_TEXT_LOOKUP");
      // the model name is placed inside a quoted identifier, so embedded quotes are doubled
      String query = BrowserUtils.getReplacedString("select attribute_name from \"DM$P5<model_name>\" ORDER BY attribute_name ASC", "<model_name>", model.getName().replace("\"", "\"\""));
      updateTable(query);
   }
    catch (Exception ex)
    {
      addEmptyRow ();
      setData (0, row, DM4JResourceUtilities.getUIString ("COMMON_GET_FILTER_ATTRIBUTES_FAILED"));
    }
  }


  public void setSelectedAttributes(Vector selectedItems) {
    if (selectedItems != null) {
       for (int i = 0; i < m_attributes.size (); i++) {
        int col = 0;
        String attr = (String)getData(1, i);

        // Every row is cleared first, so only rows that match an entry end up ticked.
        setData(col, i, Boolean.FALSE);

        for (int j = 0; j < selectedItems.size(); j++) {
          // Matching is case-insensitive against column 1, which holds display text, not the raw
          // name, when a lookup map was used.
          if (attr.equalsIgnoreCase((String)selectedItems.get(j))) {
            setData(col, i, Boolean.TRUE);
            break;
          }
        }
      }
      // All-selected is decided by comparing counts only, not by which rows matched.
      if (m_attributes.size() == selectedItems.size())
        m_isSelectedAll = true;
      else
        m_isSelectedAll = false;
    }
  }


  public Vector getSelectedAttributes() {
    Vector selectedAttributes = new Vector();

    if (m_attributes != null) {
      int row = 0;

      for (int i = 0; i < m_attributes.size(); i++) {
        int col = 0;
        Boolean isSelected = (Boolean) getData(col++, row);
        String attribute = (String) getData(col++, row++);

        // A row counts as selected when column 0 holds the Boolean.TRUE constant, which is the
        // value every setter here stores for a tick.
        if (isSelected == Boolean.TRUE)
            selectedAttributes.add(attribute);
        }
      }

    //in case nothing is selected add an empty entry
    if (selectedAttributes.size() == 0)
        selectedAttributes.add("");

    return selectedAttributes;
  }

}
