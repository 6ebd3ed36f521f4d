/*
 * Spreadsheet-style grid over a prediction output table. The constructor reads only the column
 * metadata and shows a loading state, and rows arrive later from a worker thread. It queries the
 * table with a one-row limit to get the column names and gives NUMERIC columns a four-decimal
 * format painter. load starts a LoadPredictOutputWorker with this table as its listener.
 * tableLoaded installs the returned model, a header press handler that cycles the sort order and
 * reloads, and a column move listener. After a header move, the name, painter and sort-order
 * arrays are realigned to the visible order before the next load or loading display.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Locale;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderEvent;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.header.HeaderMoveAdapter;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.painter.FormatPainter;
import oracle.bali.ewt.painter.Painter;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.LoadPredictOutputWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.PredictOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;

public final class PredictOutputTable extends Dm4jSpreadTable implements PredictOutputLoadedListener
{
    String[] m_columnNames = null;
    Painter[] m_columnPainters = null;
    /**
     * Row count requested from the worker. It starts at 100 and is replaced by each load call.
     */
    int m_rows = 100;
    // Per column sort order: 0 = unsorted, 1 = ascending, 2 = descending
    int m_colSortOrders[] = null;
    /**
     * Order given to a column the first time it is pressed. It starts ascending and then follows
     * the last press.
     */
    int m_curSortOrder = 1;
    /**
     * Set after a header move and cleared once the three column arrays are realigned.
     */
    boolean m_bColumnMoved = false;

    
    public PredictOutputTable(Object rootObject)
    {
        super(rootObject);

        OraMiningPredictResult pr = (OraMiningPredictResult) rootObject;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        
        Grid grid = this.getGrid(); 
        grid.setGridSelectionManager(
                new GeneralGridSelectionManager(0, 1, 0));

        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            String schName = DM4JConnectionManager.getUser();
            String tableName = pr.getPredictOutputTableName();
            // The schema comes from the current user. Only one row is fetched because only the
            // metadata is needed here.
            query = "SELECT * FROM " + schName + "." + tableName;

            stmt = conn.createStatement();
            stmt.setMaxRows(1);
            rs = stmt.executeQuery(query);

            ResultSetMetaData rsmd = rs.getMetaData();
            int numCol = rsmd.getColumnCount();
            m_columnNames = new String[numCol];
            m_columnPainters = new Painter[numCol];
            
            // Uses the default locale format, capped at four fraction digits. If the format is not
            // a DecimalFormat, NUMERIC columns keep the grid's painter.
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            DecimalFormat df = null;
            if (nf instanceof DecimalFormat)
            {
                df = (DecimalFormat)nf;
                df.setMaximumFractionDigits(4);
            }

            for (int i = 0; i < numCol; i++)
            {
                String columnName = rsmd.getColumnName(i+1);
                m_columnNames[i] = new String(columnName);
                int type = rsmd.getColumnType(i+1);
                rsmd.getScale(i+1);
                if (type == Types.NUMERIC && df != null) 
                {
                    m_columnPainters[i] = new FormatPainter(df);
                }
                else
                {
                    // Non-numeric columns keep whatever painter the grid already has at that
                    // index.
                    m_columnPainters[i] = grid.getColumnPainter(i);
                }
            }

            setColumnNames(m_columnNames);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Resources are closed in reverse order of opening, and close failures are ignored.
            if (null != rs)
            {
                try { rs.close(); } catch (Exception e) { }
            }
            if (null != stmt)
            {
                try { stmt.close(); } catch (Exception e) { }
            }
            try
            {
                if (null != conn)
                    conn.close();
            }
            catch (Exception e)
            {
            }
        }            
        try
        {
            displayLoadingStatus();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        // Every column starts unsorted, so its first press uses m_curSortOrder.
        m_colSortOrders = new int[m_columnNames.length];
        for (int i = 0; i < m_colSortOrders.length; i++)
            m_colSortOrders[i] = 0;
    } 

    public void load() throws Exception
    {
        load(m_rows);
    }
    
    public void load(int numRows) throws Exception
    {
        load(numRows, null, false);
    }
    
    /**
     * Realigns the arrays after a move, so the worker receives the columns in displayed order. For
     * example, with columns A, B, C and C dragged to the front, the visible indexes are A=1, B=2,
     * C=0, giving [C, A, B]. Sort orders and painters move with their names, and the column model
     * is rewritten to match.
     */
    public void load(int numRows, String sortedBy, boolean bAsc) throws Exception
    {
        m_rows = numRows;
        if (m_bColumnMoved)
        {
            int numCols = m_columnNames.length;
            String colNames[] = new String[numCols];
            Painter colPainters[] = new Painter[numCols];
            int colSortOrders[] = new int[numCols];
            for (int i = 0; i < numCols; i++)
            {
                int visIndex = getGrid().getColumnVisibleIndex(i);
                colNames[visIndex] = m_columnNames[i];
                colPainters[visIndex] = m_columnPainters[i];
                colSortOrders[visIndex] = m_colSortOrders[i];
            }
            System.arraycopy(colNames, 0, m_columnNames, 0, colNames.length);
            System.arraycopy(colPainters, 0, m_columnPainters, 0, colPainters.length);
            System.arraycopy(colSortOrders, 0, m_colSortOrders, 0, colSortOrders.length);
            ArrayOneDModel oneDModel = getColModel();
            for (int i = 0; i < colNames.length; i++)
                oneDModel.setData(i, colNames[i]);
            m_bColumnMoved = false;
        }
        setColumnWidths(null, false);
        
        OraMiningPredictResult pr = (OraMiningPredictResult) getDataItem();
        // The data item is the root object given to the constructor.
        if (null == pr)
            throw new Exception("Cannot load data. OraMiningPredictResult not supplied");

        LoadPredictOutputWorker predictOutputWorkerThread = 
            (LoadPredictOutputWorker)WorkerThreadManager.getInstance().getLoadPredictOutputWorker(pr, m_rows, m_columnNames, sortedBy, bAsc);
        // The listener is registered before start so the worker cannot finish before tableLoaded
        // is attached.
        predictOutputWorkerThread.addPredictOutputLoadedListener(this);
        predictOutputWorkerThread.start();
    }

    /**
     * @see oracle.dmt.dm4j.browser.table.Dm4jSpreadTable#displayLoadingStatus()
     */
    public void displayLoadingStatus() throws Exception
    {
        // Performs the same realignment as load, so a loading display after a move shows the
        // headers in visible order.
        if (m_bColumnMoved)
        {
            int numCols = m_columnNames.length;
            String colNames[] = new String[numCols];
            Painter colPainters[] = new Painter[numCols];
            int colSortOrders[] = new int[numCols];
            for (int i = 0; i < numCols; i++)
            {
                int visIndex = getGrid().getColumnVisibleIndex(i);
                colNames[visIndex] = m_columnNames[i];
                colPainters[visIndex] = m_columnPainters[i];
                colSortOrders[visIndex] = m_colSortOrders[i];
            }
            System.arraycopy(colNames, 0, m_columnNames, 0, colNames.length);
            System.arraycopy(colPainters, 0, m_columnPainters, 0, colPainters.length);
            System.arraycopy(colSortOrders, 0, m_colSortOrders, 0, colSortOrders.length);
            ArrayOneDModel oneDModel = getColModel();
            for (int i = 0; i < colNames.length; i++)
                oneDModel.setData(i, colNames[i]);
            m_bColumnMoved = false;
        }
        super.displayLoadingStatus();
    }

    /*
     * Listener that is called when the LoadPredictOutputWorker thread
     * finished loading data in the table.
     */
    public void tableLoaded(EventObject e)
    {
        setVerticalSeparatorsVisible(true);
        // The event source is the model the worker filled, and it replaces the current row model.
        final PredictOutputTableModel predictOutputTableModel = (PredictOutputTableModel) e
                .getSource();
        setModels(predictOutputTableModel, getColModel(), null);

        Header colHeader = getColumnHeader();
        // Header selection is disabled so that a press drives sorting through SortHandler instead
        // of selecting the column.
        colHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager
                .getNullHeaderSelectionManager());
        colHeader.setItemInputHandler(new SortHandler(predictOutputTableModel));
        colHeader.setCanMoveItems(true);
        colHeader.addMoveListener(new HdrMoveListener());
        Grid grid = getGrid();
        // Painters are applied by index, which matches the realigned order of the arrays.
        for (int i = 0; i < m_columnPainters.length; i++)
            grid.setColumnPainter(i, m_columnPainters[i]);
        try
        {
            setColumnWidths(null, false);
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    private class SortHandler implements HeaderItemInputHandler
    {

        public SortHandler(SortableTwoDModel model)
        {
        }

        public void mouseClicked(MouseEvent e, Header header, int dataIndex)
        {
        }

        public void mouseDragged(MouseEvent e, Header header, int dataIndex)
        {
        }

        public void mouseEntered(MouseEvent e, Header header, int dataIndex)
        {
        }

        public void mouseExited(MouseEvent e, Header header, int dataIndex)
        {
        }

        public void mouseMoved(MouseEvent e, Header header, int dataIndex)
        {
        }

        /**
         * Cycles unsorted, then m_curSortOrder, then ascending and descending in turn, and reloads
         * sorted by that column. For example, with m_curSortOrder 1, the first press sorts
         * ascending, the second descending, and a fresh column then also starts descending.
         * Exceptions from the reload are ignored.
         */
        public void mousePressed(MouseEvent e, Header header, int dataIndex)
        {
            try
            {
                // Unsorted columns take the current order; sorted ones toggle
                int sortOrder = m_colSortOrders[dataIndex];
                if (sortOrder == 0)
                {
                    sortOrder = m_curSortOrder;
                }
                else if (sortOrder == 1)
                {
                    sortOrder = 2;
                }
                else if (sortOrder == 2)
                {
                    sortOrder = 1;
                }
                m_colSortOrders[dataIndex] = sortOrder;
                m_curSortOrder = sortOrder;
                // A sortOrder of 1 means ascending. The row count stays at the last loaded value.
                load(m_rows, m_columnNames[dataIndex], (sortOrder == 1));
            }
            catch (Exception ex)
            {
            }
        }

        public void mouseReleased(MouseEvent e, Header header, int dataIndex)
        {
        }
    }

    private class HdrMoveListener extends HeaderMoveAdapter
    {
        public void itemMoved(HeaderEvent e)
        {
            super.itemMoved(e);
            // Only marks the arrays as stale. The realignment waits for the next load or loading
            // display.
            m_bColumnMoved = true;
        }

        /**
         * Called when an item is being moved.
         * 
         * @param e
         *            the triggering event
         */
        public void itemMoving(HeaderEvent e)
        {
            super.itemMoving(e);
        }
    }

}
