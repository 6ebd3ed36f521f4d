/*
 * Shows attribute-importance rows (name, rank, importance) in a sortable grid and keeps a
 * histogram in step with the grid's row order. The constructor sets the headers, widths and
 * per-column sort states and shows a loading status. load then hands the explain result to a
 * worker thread and registers this table as its listener. When the worker reports, tableLoaded
 * takes the event's source as the model, installs comparators and the header click handler, and
 * sorts by rank ascending. Each header press flips that column's sort state, re-sorts the model
 * and redraws the histogram from the model's new row order.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.EventObject;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.viewer.classification.AbsoluteNumberComparator;
import oracle.dmt.dm4j.browser.worker.LoadExplainOutputWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ExplainOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dss.graph.Graph;

public final class ExplainRankTable extends Dm4jSpreadTable
 implements ExplainOutputLoadedListener
{
  // sort states: -1 not sortable, 0 not sorted yet, 1 ascending, 2 descending
  int[]  m_colSortOrders = null;
  /**
   * Last sort direction chosen (1 ascending, 2 descending); a column still in state 0 takes this
   * direction on its first click.
   */
  int    m_curSortOrder = -1;
  String[] m_columnNames;
  int[]  m_colWidths;
  ExplainRankTableModel m_tableModel;
  Graph m_histogram;


  public ExplainRankTable(Object dataItem)
  {
    super(dataItem);
    m_curSortOrder = 2;
    m_columnNames = new String[] {
       DM4JResourceUtilities.getUIString("AI_RANK_ATTR_NAME")
      ,DM4JResourceUtilities.getUIString("AI_RANK_ATTR_RANK")
      ,DM4JResourceUtilities.getUIString("AI_RANK_ATTR_IMPORTANCE")
    };

    // Relative widths for name, rank and importance; they are applied before loading and again
    // once the model is installed.
    m_colWidths = new int[] { 50, 25, 25 };

    setColumnNames(m_columnNames);
    getGrid().setGridSelectionManager(
      new GeneralGridSelectionManager(0, 1, 0));

    try
    {
      displayLoadingStatus();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    m_colSortOrders = new int[m_columnNames.length];
    m_colSortOrders[0] =    // column 0
      0; /* not sorted yet */
    m_colSortOrders[1] =    // column 1
      0; /* not sorted yet */
    // Importance starts in state 2, so its first header click flips it to ascending, while name
    // and rank start at 0 and take m_curSortOrder.
    m_colSortOrders[2] =    // column 2
      2; /* descending order */
  }


  public void load(Graph histogram) throws Exception
  {
    load(null, false, histogram); // null means no sort column specified
  }


  public void displayLoadingStatus() throws Exception
  {
    super.displayLoadingStatus();
  }


  public void load(String sortColumn, boolean ascending, Graph histogram) throws Exception
  {
    // Fixed relative column widths so one column doesn't take up all the space.
    setColumnWidths(m_colWidths, true);

    m_histogram = histogram;
    // now we will make this panel/grid be loaded by a worker thread.
    OraMiningExplainResult explainResult = 
      (OraMiningExplainResult)getDataItem();
    // The data item must be an OraMiningExplainResult for the cast to succeed; a null item raises
    // the exception below instead of starting a worker.
    if(null != explainResult)
    {
      LoadExplainOutputWorker worker = 
        (LoadExplainOutputWorker)WorkerThreadManager.getInstance().getLoadExplainOutputWorker(explainResult, sortColumn, ascending, histogram);
      // Registering before start lets tableLoaded receive the finished model.
      worker.addExplainOutputLoadedListener(this);

      worker.start();
    }
    else
    {
      // no result to load
      throw new Exception("Cannot load data. OraMiningExplainResult not "+
        "supplied");
    }
  }

  public void setSortAbsoluteImportance(boolean absolute)
  {
    // Before tableLoaded has run there is no model, so the call is ignored. Only the comparator
    // for column 2 is swapped here; no sort call follows.
    if(null != m_tableModel)
    {
      if (absolute)
        m_tableModel.setColumnComparator(2, AbsoluteNumberComparator.getComparator());
      else
        m_tableModel.setColumnComparator(2, NumberComparator.getComparator());
    }
  }


  public void tableLoaded(EventObject e)
  {
    setVerticalSeparatorsVisible(true);

    // The event source must be the loaded ExplainRankTableModel; the comparators, header handler
    // and initial sort below all work on it.
    m_tableModel = (ExplainRankTableModel)(e.getSource());

    // Comparators used when sorting each column
    m_tableModel.setColumnComparator(
      0,
      new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(
      1,
      NumberComparator.getComparator());
    m_tableModel.setColumnComparator(
      2,
      NumberComparator.getComparator());

    setModels(m_tableModel, getColModel(), null);
    Header header = getColumnHeader();
    // A null header selection manager keeps header clicks from selecting whole columns, leaving
    // header presses to SortHandler.
    header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    SortHandler handler = new SortHandler( m_tableModel );
    header.setItemInputHandler( handler );
    header.setCanMoveItems(false);
    // The initial order is rank ascending, but column 1's state stays 0, so the first click on the
    // rank header sorts descending because m_curSortOrder starts at 2.
    m_tableModel.sort( 1, true );

    try
    {
      setColumnWidths(m_colWidths, true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    getGrid().setColumnPainter(2,
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(false, 10, 10)));
  }


  /**
   * Header input handler whose only active method is mousePressed; it reads the outer table's sort
   * states and model.
   */
  private class SortHandler implements HeaderItemInputHandler
  {
     public SortHandler( SortableTwoDModel model )
     {
     }


     public void mouseClicked( MouseEvent e, Header h, int col )
     {

     }


     public void mousePressed( MouseEvent e, Header h, int col )
     {
       try
       {
         // Example: a column in state 0 while m_curSortOrder is 2 becomes 2 (descending); pressing
         // it again gives 1 (ascending), and m_curSortOrder follows, so the next untouched column
         // opens ascending.
         int sortState = m_colSortOrders[col];
         if(sortState == -1)
           return;  // column is not sortable

         if(sortState == 0)
           sortState = m_curSortOrder;
         else if(sortState == 1)
           sortState = 2;
         else if(sortState == 2)
           sortState = 1;

         m_colSortOrders[col] = sortState;
         m_curSortOrder = sortState;
         // Only state 1 sorts ascending; state 2 sorts descending.
         m_tableModel.sort(col, 
           (sortState == 1) ? true : false);

         // update the histogram because it might be in view
         if(col >= 0)
         {
           // The histogram arrays are rebuilt from the model in its sorted order, with names from
           // column 0 and importance Doubles from column 2, so the bars follow the table's rows.
           String[] names = new String[m_tableModel.getRowCount()];
           double[] importances = 
             new double[m_tableModel.getRowCount()];
  
           int i=0;
           for( i=0; i<m_tableModel.getRowCount(); i++)
           {
             names[i] = (String)m_tableModel.getData(0, i);
             importances[i] = (Double)m_tableModel.getData(2,i);
           }
    
           m_tableModel.loadGraph(m_histogram, names, importances);
         }
       }
       catch(Exception ex)
       {
         ex.printStackTrace();
       }
     }


     public void mouseReleased( MouseEvent e, Header h, int col )
     {
     }


     public void mouseEntered( MouseEvent e, Header h, int col )
     {
     }


     public void mouseExited( MouseEvent e, Header h, int col )
     {
     }


     public void mouseDragged( MouseEvent e, Header h, int col )
     {
     }


     public void mouseMoved( MouseEvent e, Header h, int col )
     {
     }
  }
}
