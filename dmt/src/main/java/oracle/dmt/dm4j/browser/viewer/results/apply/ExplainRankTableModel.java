/*
 * Reads one explain output table into three parallel arrays and exposes them as a three-column
 * sortable model: name, rank as Integer, and importance as Double. load builds and runs a SELECT
 * against the current user's schema, puts each row into a map, copies the maps into the arrays,
 * sizes the model and fills its cells. It then passes the same arrays to loadGraph, which turns
 * names and importances into a one-column data source for an optional graph. The table also calls
 * loadGraph again after each header sort.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dss.graph.Graph;

public class ExplainRankTableModel 
  extends Dm4jSortableTwoDModel
{
  /**
   * Parallel arrays indexed by query row; index k holds the name, importance and rank of the same
   * attribute.
   */
  private String[] m_attributes = null;
  private double[] m_importances = null;
  private int[] m_ranks = null;


  public ExplainRankTableModel()
  {
  }


  public void load(Object dataItem)
  {
  }


  public void load(Object dataItem, String sortColumn, boolean ascending, Graph histogram)
  {
    OraMiningExplainResult explainOutput = (OraMiningExplainResult)dataItem;

    // The default also forces ascending, so the passed direction is ignored when no column is
    // given.
    if(sortColumn == null)
    {
      // then the default is rank ascending.
      sortColumn = "rank";
      ascending = true;
    }

    String owner  = DM4JConnectionManager.getUser(); 

    String destTableName = explainOutput.getExplainOutputTableName();
    String direction = (ascending ? "ASC" : "DESC");

    Connection dbconn = null;
    Statement  stmt   = null;
    StringBuffer sb   = new StringBuffer(); 
    ResultSet  rs     = null;

    Vector     recs   = new Vector();

    try 
    {
      // Make the connection to the database
      dbconn = DM4JConnectionManager.getDbConnection();

      sb = new StringBuffer();
      // Example: for owner U and table T with the defaults, the query is SELECT attribute_name,
      // explanatory_value, rank FROM U.T ORDER BY rank ASC; a given sort column is appended as
      // passed.
      sb.append("SELECT attribute_name, explanatory_value, rank FROM ");
      sb.append(owner);
      sb.append(".");
      sb.append(destTableName);

      // add sorting as needed
      if( (null!=sortColumn) && (null!=direction) )
      {
        sb.append(" ORDER BY ");
        sb.append(sortColumn);
        sb.append(" ");
        sb.append(direction);
      }

      // Now, get the data from the table; this is just a normal query,
      // which you issue with a JDBC 2.0 Connection.
      stmt = dbconn.createStatement();
      rs = stmt.executeQuery(sb.toString());
      rs.getMetaData().getColumnCount();

      int count  = 0;
      while(rs.next())
      {
        HashMap hash = new HashMap();
        hash.put("ATTRIBUTE_NAME", rs.getString("ATTRIBUTE_NAME"));
        // The value is read as a double, so importances keep full precision.
        hash.put("EXPLANATORY_VALUE", new Double(rs.getDouble("EXPLANATORY_VALUE")));
        hash.put("RANK", new Integer(rs.getInt("RANK")));
        recs.add(hash);
        count++;
      }  
    }  
    catch( SQLException e ) 
    { 
      // A failure is printed and loading goes on with whatever rows were read, possibly none,
      // which gives an empty grid and graph.
      e.printStackTrace(); 
    } 
    catch( Exception e ) 
    { 
      e.printStackTrace(); 
    } 
    finally
    {
      // Each resource is closed in its own try and close failures are ignored, so one failed close
      // does not skip the others.
      if (null != rs)
      {
        try
        {
          rs.close();
        }
        catch(Exception e)
        {
        }
      }

      if (null != stmt)
      {
        try
        {
          stmt.close();
        }
        catch(Exception e)
        {
        }
      }

      try
      {
        if (dbconn != null)
          dbconn.close();
      }
      catch (Exception ex) 
      { 
      }
    }

    int rowCount = 0;
    if(null != recs)
    {
      rowCount = recs.size();
      m_attributes = new String[rowCount];
      m_importances = new double[rowCount];
      m_ranks = new int[rowCount];
      int i=0;
      for(i=0; i<recs.size(); i++)
      {
        HashMap hash = (HashMap)recs.get(i);
        m_attributes[i] = (String)hash.get("ATTRIBUTE_NAME");
        m_importances[i] = ((Double)hash.get("EXPLANATORY_VALUE")).doubleValue();
        m_ranks[i] = ((Integer)hash.get("RANK")).intValue();
      }
    }

    // Rows and columns must exist before setData; setData takes the column first, then the row.
    addRows(0,rowCount);
    addColumns(0,3);

    String rowName = null;
    int rank= 0;
    double importance = 0;

    try
    { 
      int k;
      for (k=0; k<rowCount; k++)
      {
        int col = 0;
  
        rowName = m_attributes[k];
        rank = m_ranks[k];
        importance = m_importances[k];
        setData(col++,k,rowName);
        setData(col++,k,new Integer(rank));
        setData(col++,k,new Double(importance));
      }

      // The graph receives the rows in query order, before any sort made in the table.
      loadGraph(histogram, m_attributes, m_importances);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  protected void loadGraph(Graph histogram, String[] attributes, double[] importances) throws Exception
  {
    // Without a graph nothing is changed.
    if(null != histogram)
    {
      Object[][] data = null;
      Object[]   rows = null;
      Object[]   cols = null;
      try
      {
        int count = attributes.length;
        data = new Object[count][1];
        rows = new Object[count];
        cols = new Object[] {
          DM4JResourceUtilities.getUIString("AI_RANK_ATTR_IMPORTANCE")
        };

        int i;
        for(i=0; i<count; i++)
        {
          // Concatenating an empty string makes each label a String, and a null name becomes the
          // text null.
          rows[i] = attributes[i]+""; // tform to string
          // Example: names {A, B} with importances {0.4, 0.1} give rows {A, B} and data {{0.4},
          // {0.1}}, one value per row under the single importance column.
          data[i][0] = new Double(importances[i]);
        }
      }
      catch(Exception e)
      {
        throw e;
      }

      // Call the getters for each property we want to change
      histogram.getTitle().setVisible(false);
      histogram.getO1Title().setText(DM4JResourceUtilities.getUIString("AI_RANK_ATTR_NAME"));
      histogram.getY1Title().setText(DM4JResourceUtilities.getUIString("AI_RANK_ATTR_IMPORTANCE"));

      histogram.getPFJ().setDisplay(histogram.getPFJ().getLegendArea(), false);

      histogram.setScrollbarPresenceGroups(1);
      histogram.setDataRowShownAsASeries(true);

      // Now set the graph's data source to the data we just built
      LocalXMLDataSource dataSource = 
        new LocalXMLDataSource(rows,cols,data);
      // The panel creates the graph hidden, so setVisible below is what shows it once data is in
      // place.
      histogram.setDataSource(dataSource);

      // and show chart
      histogram.setVisible(true);

    }
  }
}
