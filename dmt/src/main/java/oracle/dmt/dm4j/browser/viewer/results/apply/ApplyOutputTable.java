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
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.LoadApplyOutputWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ApplyOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * This class extends {@link Dm4jSpreadTable} so that apply result
 * tabular data can be displayed and sorted.
 * 
 */
public final class ApplyOutputTable extends Dm4jSpreadTable implements
		ApplyOutputLoadedListener
{

	/**
	 * Filled with one name per result-set column in the constructor; its order is also the column
	 * order used for the SELECT list on every reload.
	 */
	String m_columnNames[] = null; // Column table definition

	/**
	 * Kept parallel to m_columnNames, so index i always paints the column named at index i.
	 */
	Painter m_columnPainters[] = null; // Column Painters

	/**
	 * Rows per load, handed to setMaxRows on each reload; each call of load(int, String, boolean)
	 * overwrites it.
	 */
	int m_rows = 100; // Number of Rows to read by default

	/**
	 * Values: 0 means not sorted yet, 1 ascending, 2 descending. Kept parallel to m_columnNames
	 * and reordered with it when columns are moved.
	 */
	int m_colSortOrders[] = null; // Column Sort Order 0 -- not sorted yet 1 --
									// Ascending 2 -- Descending

	int m_curSortOrder = 1; // 1: ascending sorting 2: descending

	/**
	 * Set by the header move listener; while it is true the three parallel arrays still hold the
	 * old column order and are realigned before the next load.
	 */
	boolean m_bColumnMoved = false; // Are columns rearranged?


	/**
	 * Default constructor, call super class constructor {@link Dm4jSpreadTable#Dm4jSpreadTable(Object)}
	 * 
	 * @param data the {@link OraMiningApplyResult} whose apply output table is displayed
	 * @throws Exception if the apply output table cannot be queried
	 * 
	 * @see Dm4jSpreadTable#Dm4jSpreadTable(Object)
	 */
	public ApplyOutputTable(Object data) throws Exception
	{
		// The superclass keeps data as the data item, which load() reads back through
		// getDataItem().
		super(data);

		OraMiningApplyResult mar = (OraMiningApplyResult) data;

		Connection con = null;
		Statement st = null;

		ResultSet rs = null;
		ResultSetMetaData meta = null;

		// Installed before the columns exist, so the grid's selection rules are already in place
		// when the model arrives in tableLoaded.
		getGrid().setGridSelectionManager(
				new GeneralGridSelectionManager(0, 1, 0));

		try
		{
			// Get a new connection
			con = DM4JConnectionManager.getDbConnection();

			// Get Apply Output table
			String applyOutputTable = mar.getApplyOutputTableName();
			String schemaName = mar.getSchemaName();

			// Schema and table names are joined without quoting, so their case and spelling must
			// match the catalog exactly.
			String sqlString = "SELECT * FROM " + schemaName + "."
					+ applyOutputTable;

			st = con.createStatement();
			
			// Only get the 1st row, no need to get whole table
			st.setMaxRows(1);
			
			// Only the metadata is needed here; with setMaxRows(1) at most one row comes back.
			rs = st.executeQuery(sqlString);
			meta = rs.getMetaData();
			int columns = meta.getColumnCount();

			// Both arrays have exactly one slot per result column, which fixes the column count
			// for this table.
			m_columnNames = new String[columns];
			m_columnPainters = new Painter[columns];

			// Default format. This will be used for numeric columns
			NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
			DecimalFormat df = null;
			// The maximum fraction digits can only be set on a DecimalFormat; for any other locale
			// format, numeric columns keep the grid's own painter.
			if (nf instanceof DecimalFormat)
			{
				df = ((DecimalFormat) nf);
				// Override maximum fraction digits if needed.
				df.setMaximumFractionDigits(4);
			}

			// JDBC metadata indexes are 1-based and the arrays are 0-based, hence i + 1.
			for (int i = 0; i < m_columnNames.length; ++i)
			{
				String columnName = meta.getColumnName(i + 1);

				m_columnNames[i] = new String(columnName);

				int typeNum = meta.getColumnType(i + 1);
				
				// Actually no need to invoke this.
				int scale = meta.getScale(i + 1);

				// For number columns, use NumberFormat
				if (typeNum == Types.NUMERIC && df != null)
				{
					// All NUMERIC columns share one formatter, so a value such as 0.123456 is
					// shown as 0.1235.
					m_columnPainters[i] = new FormatPainter(df);
				}
				else
				{
					// For non numeric columns, simply use original painter
					m_columnPainters[i] = getGrid().getColumnPainter(i);
				}
			}

			// The header names must be set here because the worker later selects the columns by
			// these same names.
			setColumnNames(m_columnNames);

			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception e)
				{
				}
				rs = null;
			}

			if (st != null)
			{
				try
				{
					st.close();
				}
				catch (Exception e)
				{
				}
				st = null;
			}

			try
			{
				if (con != null)
				{
					con.close();
				}
			}
			catch (Exception e)
			{
			}
			con = null;
		}
		catch (Exception ex)
		{
			// A failure is passed to the caller, so no table is built without its column names.
			throw ex;
		}
		finally
		{
			// Reached only after a failure, since the success path has already closed everything
			// and set the references to null.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception e)
				{
				}
				rs = null;
			}

			if (st != null)
			{
				try
				{
					st.close();
				}
				catch (Exception e)
				{
				}
				st = null;
			}

			try
			{
				if (con != null)
				{
					con.close();
				}
			}
			catch (Exception e)
			{
			}
			con = null;
		}

		try
		{
			// A failure while showing the loading state is printed and does not stop construction.
			displayLoadingStatus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Java already fills a new int array with 0, so the loop below only makes the "not sorted"
		// start state explicit.
		m_colSortOrders = new int[m_columnNames.length];

		for (int i = 0; i < m_colSortOrders.length; ++i)
		{
			m_colSortOrders[i] = 0;
		}
	}

	/**
	 * <p>
	 * Initiate a thread to load apply output table with default number of rows
	 * and columns and without ordering.
	 * </p>
	 * 
	 * @throws Exception if any error
	 * 
	 * @see #load(int, String, boolean)
	 */
	public void load() throws Exception
	{
		load(m_rows, null, false);
	}

	/**
	 * <p>
	 * Initiate a thread to load apply output table starting at the top.
	 * </p>
	 * <p>
	 * The load will start a worker thread that will load the data. Once the
	 * loading is finished, the ApplyOutputLoadedListener is called to update
	 * this panel's content.
	 * </p>
	 * 
	 * @param rowsPerPage number of rows
	 * @param sortColumn name of the column for ordering
	 * @param ascendingOrder {@code true} in ascending order, {@code false} in descending order.
	 * 
	 * @throws Exception if any error
	 */
	public void load(int rowsPerPage, String sortColumn, boolean ascendingOrder)
			throws Exception
	{

		// Stored so that header-click reloads keep the same page size.
		m_rows = rowsPerPage;

		// Did the user change column order? If so, rearrange columns
		if (m_bColumnMoved == true)
		{
			// The arrays must follow the on-screen order before the query is built; otherwise the
			// selected columns, painters and sort states would not match their headers.
			int cols = m_columnNames.length;

			String tmpModel[] = new String[cols];
			Painter tmpPainters[] = new Painter[cols];
			int tmpSortOrders[] = new int[cols];
			
			// Adjust table model
			for (int i = 0; i < cols; i++)
			{
				// Maps the model index i to its current visible position; the temp arrays are
				// filled by visible position.
				int visibleIndex = getGrid().getColumnVisibleIndex(i);
				tmpModel[visibleIndex] = m_columnNames[i];
				tmpPainters[visibleIndex] = m_columnPainters[i];
				tmpSortOrders[visibleIndex] = m_colSortOrders[i];
			}

			System.arraycopy(tmpModel, 0, m_columnNames, 0, tmpModel.length);
			System.arraycopy(tmpPainters, 0, m_columnPainters, 0,
					tmpPainters.length);
			System.arraycopy(tmpSortOrders, 0, m_colSortOrders, 0,
					tmpSortOrders.length);

			// The header model must receive the reordered names as well, or the labels would
			// disagree with the reloaded data.
			ArrayOneDModel oneDModel = getColModel();

			// Update column header names
			for (int i = 0; i < tmpModel.length; i++)
			{
				oneDModel.setData(i, tmpModel[i]);
			}

			// Cleared so a second call does not apply the same permutation again to arrays that
			// are already reordered.
			m_bColumnMoved = false;
		}

		// Reset column widths
		setColumnWidths(null, false);

		// Get OraMiningApplyResult from data
		OraMiningApplyResult mar = (OraMiningApplyResult) getDataItem();

		if (null == mar)
			throw new Exception(
					"Cannot load data. OraMiningApplyResult not supplied");

		// The worker runs asynchronously; tableLoaded is called back when the data is ready, and
		// the current column order is passed in.
		LoadApplyOutputWorker worker = (LoadApplyOutputWorker) WorkerThreadManager
				.getInstance().getLoadApplyOutputWorker(mar, rowsPerPage,
						m_columnNames, sortColumn, ascendingOrder);
		worker.addApplyOutputLoadedListener(this);
		worker.start();
	}
	
	/**
	 * <p>
	 * Display loading status.
	 * </p>
	 * @throws Exception if an error occurs
	 */
	public void displayLoadingStatus() throws Exception
	{

		// Did the user change column order? If so, rearrange columns
		if ( m_bColumnMoved == true )
		{
			// Same realignment as in load(), done before the loading display so that headers and
			// arrays agree.
			int cols = m_columnNames.length;

			String tmpModel[] = new String[cols];
			Painter tmpPainters[] = new Painter[cols];
			int tmpSortOrders[] = new int[cols];
			
			// Adjust table model
			for (int i = 0; i < cols; i++)
			{
				int visibleIndex = getGrid().getColumnVisibleIndex(i);
				tmpModel[visibleIndex] = m_columnNames[i];
				tmpPainters[visibleIndex] = m_columnPainters[i];
				tmpSortOrders[visibleIndex] = m_colSortOrders[i];
			}

			System.arraycopy(tmpModel, 0, m_columnNames, 0, tmpModel.length);
			System.arraycopy(tmpPainters, 0, m_columnPainters, 0,
					tmpPainters.length);
			System.arraycopy(tmpSortOrders, 0, m_colSortOrders, 0,
					tmpSortOrders.length);

			ArrayOneDModel oneDModel = getColModel();

			// Update column header names
			for (int i = 0; i < tmpModel.length; i++)
			{
				oneDModel.setData(i, tmpModel[i]);
			}

			m_bColumnMoved = false;
		}
		
		super.displayLoadingStatus();
 
	}

	/**
	 * <p>
	 * Call back method that is called when the loading is done.
	 * </p>
	 * <p>
	 * This function will setup the table headers and the column painters then
	 * add the previously loaded data.
	 * </p>
	 * @param e an {@link EventObject} type parameter
	 */
	public void tableLoaded(EventObject e)
	{
		// Called from the worker when the data is loaded; it installs the new model and replaces
		// the header handlers.
		setVerticalSeparatorsVisible(true);

		ApplyOutputTableModel table = (ApplyOutputTableModel) e.getSource();
		setModels(table, getColModel(), null);

		// Setup the column model and selection manager
		Header header = getColumnHeader();
		header.setHeaderSelectionManager(GeneralHeaderSelectionManager
				.getNullHeaderSelectionManager());
		// A new SortHandler and HdrMoveListener are added on every load.
		header.setItemInputHandler(new SortHandler(table));
		header.setCanMoveItems(true);
		header.addMoveListener(new HdrMoveListener());

		Grid grid = getGrid();

		// Painters are installed by index, which relies on the arrays having been realigned with
		// the column order.
		for (int i = 0; i < m_columnPainters.length; ++i)
		{

			grid.setColumnPainter(i, m_columnPainters[i]);
		}

		try
		{
			setColumnWidths(null, false);
			// Selects the first row of the reloaded data.
			grid.setSelection(new TwoDSelection(0, true));

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Cycles each column's sort state on a header press and starts a reload sorted by that column.
	 */
	private class SortHandler implements HeaderItemInputHandler
	{
		public SortHandler(SortableTwoDModel table)
		{
		}

		public void mouseClicked(MouseEvent e, Header owner, int index)
		{
		}

		public void mousePressed(MouseEvent e, Header owner, int index)
		{
			try
			{
				// index is the header position; the arrays match it only after realignment.
				int curSortOrder = m_colSortOrders[index];

				if (curSortOrder == 0)
				// This column is not ordered yet
				{
					// A column not sorted yet starts in the direction used by the last sorted
					// column.
					curSortOrder = m_curSortOrder;
				}
				else if (curSortOrder == 1)
				{
					curSortOrder = 2;
				}
				else if (curSortOrder == 2)
				{
					curSortOrder = 1;
				}

				m_colSortOrders[index] = curSortOrder;

				// Remembered so the next unsorted column starts in this direction.
				m_curSortOrder = curSortOrder;

				// Reload with sort order
				load(m_rows, m_columnNames[index], curSortOrder == 1);
			}
			catch (Exception ex)
			{
			}
		}

		public void mouseDragged(MouseEvent e, Header owner, int index)
		{
		}

		public void mouseEntered(MouseEvent e, Header owner, int index)
		{
		}

		public void mouseExited(MouseEvent e, Header owner, int index)
		{
		}

		public void mouseMoved(MouseEvent e, Header owner, int index)
		{
		}

		public void mouseReleased(MouseEvent e, Header owner, int index)
		{
		}
	}

	/**
	 * This inner class is an extension of HeaderMoveAdapter.
	 */
	private class HdrMoveListener extends HeaderMoveAdapter
	{

		/**
		 * <p>
		 * called when header moving of item at `index' has come to an end.
		 * </p>
		 * 
		 * @param evt header event.
		 */
		@Override
		public void itemMoved(HeaderEvent evt)
		{
			super.itemMoved(evt);

			// Only flags the move; the arrays are realigned lazily in load() or
			// displayLoadingStatus().
			m_bColumnMoved = true;
		}

		public void itemMoving(HeaderEvent evt)
		{
			super.itemMoving(evt);
		}
	}
}
