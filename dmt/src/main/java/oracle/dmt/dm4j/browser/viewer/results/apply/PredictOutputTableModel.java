/*
 * Loads rows of a prediction's output table into this sortable two-dimensional grid model. The
 * five-argument load quotes each requested column name, selects those columns from the connected
 * user's schema, optionally orders by sortColumn, caps the fetch at maxRows, sizes the grid, then
 * fills it one row at a time. Errors are printed and the grid keeps whatever was filled before the
 * failure; the result set, statement and connection are closed in finally.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;

/******************************************************************** 
 * Data model for the apply output table.
 * 
 ********************************************************************/
public class PredictOutputTableModel
	extends Dm4jSortableTwoDModel
{
  /**
   * The one-argument form loads nothing; the column list and row cap that a real load needs come
   * only through the five-argument form.
   */
  public void load(Object o) {};

  public void load(Object o, 
		   int maxRows,
		   String[] aoColumnNames,
		   String sortColumn,
		   boolean isAscending)
  {
    // The cast sits before the try block, so a non-OraMiningPredictResult argument throws
    // ClassCastException to the caller instead of being printed.
    OraMiningPredictResult predict = (OraMiningPredictResult)o;
    // The output table is read from the connected user's schema, not from a schema stored in the
    // predict result.
    String inputSchema = DM4JConnectionManager.getUser();
    String inputTable = predict.getPredictOutputTableName();
    String sortDirection = isAscending ? "ASC" : "DESC";
    String sN = sortColumn;
    String sCN;
    Statement stmt = null;
    ResultSet rs = null;
    Connection con = null;
    try
    {
      StringBuffer selectColList = new StringBuffer();

      for (int i = 0; i < aoColumnNames.length; i++)
	{
	  if (i > 0)
	    {
	      selectColList.append(",");
	    }
	  // Each name is wrapped in double quotes so its stored case is kept; e.g. names ID and Prob
	  // give the list "ID","Prob".
	  sCN = '"' + aoColumnNames[i] + '"';
	  selectColList.append(sCN);
	} // for

      con = DM4JConnectionManager.getDbConnection();
      String query;
      query = "SELECT "+selectColList.toString()+" FROM "+inputSchema+
	"."+inputTable;
      // sortDirection is never null here, so ordering depends only on sortColumn, which is
      // appended without quotes.
      if (sN != null && sortDirection != null)
	query = query+" ORDER BY "+sN+" "+sortDirection;
      stmt = con.createStatement();
      stmt.setMaxRows(maxRows);
      rs = stmt.executeQuery(query);
      ResultSetMetaData rsmd = rs.getMetaData();
      int col = rsmd.getColumnCount();
      // The grid is sized to maxRows rows up front, whatever number of rows the query returns,
      // with one column per selected column.
      addRows(0, maxRows);
      addColumns(0, col);
      int row = 0;

      while (rs.next())
	{

	  for (int c = 0; c < col; c++)
	    {
	      // JDBC columns are numbered from 1 and grid columns from 0, hence c + 1 against c.
	      int dataType = rsmd.getColumnType(c + 1);
	      rsmd.getScale(c + 1);
	      // NUMERIC columns are read as BigDecimal, so full precision is kept and nulls stay
	      // null.
	      if (dataType == Types.NUMERIC)
		{
		  setData(c, row, rs.getBigDecimal(c + 1));
		}
	      else
		setData(c, row, rs.getString(c + 1));
	    } // for c
	  row++;  // row counter
	} // while next
      
    } // try	        
    catch (SQLException e)
      {
	e.printStackTrace();
      }
    catch(Exception e)
      {
	e.printStackTrace();
      }
    finally
      {
	// Each close has its own try, so a failure closing the result set still lets the statement and
	// connection close.
	if (rs != null)
	  try {rs.close(); } catch(Exception e) {}
	if (stmt != null)
	  try {stmt.close(); } catch(Exception e) {}
	try { if (con != null) con.close(); } catch(Exception e) {}
      }
    
  } // load
} // class
