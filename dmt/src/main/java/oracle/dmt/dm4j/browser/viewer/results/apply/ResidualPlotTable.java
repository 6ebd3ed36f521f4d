package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JLabel;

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
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.LoadResidualPlotWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ResidualPlotLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dss.graph.Graph;

/**
 * Table for LR apply residual plot result viewer
 *
 */
@SuppressWarnings("serial")
public final class ResidualPlotTable extends Dm4jSpreadTable implements
		ResidualPlotLoadedListener {
	String[] m_columnNames = null;

	Painter[] m_columnPainters = null;

	int m_rows = 1000;

	int[] m_colSortOrders = null; // 0: no sort, 1: acending, 2: descending

	int m_curSortOrder = 1; // 1: acending, 2: descending

	/**
	 * Set by the header move listener; the next load or loading-status refresh remaps names,
	 * painters and sort orders to the visible column order and then clears it.
	 */
	boolean m_bColumnMoved = false;

	Graph m_residualPlotChart = null;

	Hashtable m_xformTables = null;

	String m_targetColumn = null;

	boolean m_isActualX = false;

	JLabel m_status = null;

	/**
	 * Construtor
	 */
	public ResidualPlotTable(Object oResink) throws Exception {
		super(oResink);

		OraMiningApplyResult result = (OraMiningApplyResult) oResink;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		Grid grid = getGrid();
		GeneralGridSelectionManager mgr = new GeneralGridSelectionManager(
				0, 1, 0);
		grid.setGridSelectionManager(mgr);

		try {
			con = DM4JConnectionManager.getDbConnection();
			String schemaName = result.getSchemaName();
			String tabName = result.getApplyOutputTableName();
			String sqlString = "SELECT * FROM " + schemaName + "." + tabName;
			stmt = con.createStatement();
			// Only the column metadata is read here, so at most one row is fetched.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(sqlString);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();

			// loop to set sort painters
			m_columnNames = new String[columnCount];
			m_columnPainters = new Painter[columnCount];

			// Get a Locale-specific number format, and set the max digit to 4.
			NumberFormat numberFormat = NumberFormat.getInstance(Locale
					.getDefault());
			DecimalFormat decimalFormat = null;
			// NumberFormat.getInstance may return a non-DecimalFormat for some locales; then
			// numeric columns keep the grid's default painter.
			if (numberFormat instanceof DecimalFormat) {
				decimalFormat = (DecimalFormat) numberFormat;
				decimalFormat.setMaximumFractionDigits(4);
			}

			for (int i = 0; i < columnCount; i++) {
				// Get the column name and save it
				String columnName = md.getColumnName(i + 1);
				// set columnName to m_columnNames[i] for sort
				m_columnNames[i] = new String(columnName);
				// Get the precision and scale for convert a numberic type to
				// string
				int numberType = md.getColumnType(i + 1);
				int scale = md.getScale(i + 1);

				// if numberType is numeric, number format this value
				if (numberType == java.sql.Types.NUMERIC
						&& decimalFormat != null) {
					FormatPainter fp = new FormatPainter(decimalFormat);
					m_columnPainters[i] = fp;
				} else {
					m_columnPainters[i] = getGrid().getColumnPainter(i);
				}
			}

			// If the query throws, the error is passed to the caller, so the constructor only
			// succeeds when the table metadata can be read.
			setColumnNames(m_columnNames);
		} catch (Exception e) {
			throw e;
		} finally {
			try {

				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception ignore) {
			}
		}

		try {
			displayLoadingStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every column starts unsorted (0); clicks then cycle it through 1 and 2.
		m_colSortOrders = new int[m_columnNames.length];
		for (int i = 0; i < m_colSortOrders.length; i++)
			m_colSortOrders[i] = 0; // 0: no sort, 1: acending, 2: descending
	}

	/**
	 * Load the grid.
	 */
	public void load(int rows, Graph residualPlotChart, Hashtable xforms,
			String targetCol, boolean isActualX, JLabel status)
			throws Exception {
		load(rows, null, false, residualPlotChart, xforms, targetCol, isActualX,
				status);
	}

	/**
	 * Load the grid.
	 */
	public void load(int rows, String sortCol, boolean ascending,
			Graph residualPlotChart, Hashtable xforms, String targetCol,
			boolean isActualX, JLabel status) throws Exception {
		if (status != null)
			status.setText(DM4JResourceUtilities
					.getUIString("COMMON_LOADING"));

		m_rows = rows;
		m_residualPlotChart = residualPlotChart;
		m_xformTables = xforms;
		m_targetColumn = targetCol;
		m_isActualX = isActualX;
		m_status = status;

		// The grid reports each model column's visible position, so names, painters and sort
		// orders are scattered into their visible slots. For example, if column 0 was dragged to
		// position 2, its name ends up at index 2. This keeps the SELECT column list that is sent
		// to the worker in the same order as the header.
		if (m_bColumnMoved) {
			int columnCount = m_columnNames.length;
			String[] columnNames = new String[columnCount];
			Painter[] columnPainters = new Painter[columnCount];
			int[] colSortOrders = new int[columnCount];
			// reorder the columnNames array based on the new column indexes
			for (int i = 0; i < columnCount; i++) {
				int index = getGrid().getColumnVisibleIndex(i);
				columnNames[index] = m_columnNames[i];
				columnPainters[index] = m_columnPainters[i];
				colSortOrders[index] = m_colSortOrders[i];
			}
			// copy the reordered columnNames back to the original array
			System.arraycopy(columnNames, 0, m_columnNames, 0,
					columnNames.length);
			System.arraycopy(columnPainters, 0, m_columnPainters, 0,
					columnPainters.length);
			System.arraycopy(colSortOrders, 0, m_colSortOrders, 0,
					colSortOrders.length);
			// reset the column's header labels in ColModel
			ArrayOneDModel columnModel = getColModel();
			for (int i = 0; i < columnNames.length; i++) {
				columnModel.setData(i, columnNames[i]);
			}
			// Cleared after remapping, so a second load without another move does not reorder the
			// arrays again.
			m_bColumnMoved = false;
		}

		// Runs before the worker starts, while the grid still shows the loading state.
		setColumnWidths(null, false);

		// construct and prepare the worker to load the data
		OraMiningApplyResult result = (OraMiningApplyResult) this.getDataItem();
		// The data item is the apply result passed to the constructor; without it no query can be
		// built.
		if (null == result)
			throw new Exception(
					"Cannot load data. OraMiningApplyResult not supplied");

		LoadResidualPlotWorker worker = (LoadResidualPlotWorker) WorkerThreadManager
				.getInstance().getLoadResidualPlotWorker(result, rows,
						m_columnNames, sortCol, ascending, residualPlotChart,
						xforms, targetCol, isActualX, status);
		// The worker calls tableLoaded when its model is ready, which installs the model and
		// reapplies the painters.
		worker.addResidualPlotLoadedListener(this);

		// start worker
		worker.start();
	}

	/**
	 * Update the grid when it is loading.
	 */
	public void displayLoadingStatus() throws Exception {
		// Same remapping as in load, so the loading view also shows the moved column order.
		if (m_bColumnMoved) {
			int columnCount = m_columnNames.length;
			String[] columnNames = new String[columnCount];
			Painter[] columnPainters = new Painter[columnCount];
			int[] colSortOrders = new int[columnCount];
			// reorder the columnNames array based on the new column indexes
			for (int i = 0; i < columnCount; i++) {
				int index = getGrid().getColumnVisibleIndex(i);
				columnNames[index] = m_columnNames[i];
				columnPainters[index] = m_columnPainters[i];
				colSortOrders[index] = m_colSortOrders[i];
			}
			// copy the reordered columnNames back to the original array
			System.arraycopy(columnNames, 0, m_columnNames, 0,
					columnNames.length);
			System.arraycopy(columnPainters, 0, m_columnPainters, 0,
					columnPainters.length);
			System.arraycopy(colSortOrders, 0, m_colSortOrders, 0,
					colSortOrders.length);
			// reset the column's header labels in ColModel
			ArrayOneDModel columnModel = getColModel();
			for (int i = 0; i < columnNames.length; i++) {
				columnModel.setData(i, columnNames[i]);
			}
			m_bColumnMoved = false;
		}

		super.displayLoadingStatus();
	}

	/**
	 * ResidualPlotLoadedListener
	 */
	public void tableLoaded(EventObject obj) {
		// load the stylized data from the table model.
		setVerticalSeparatorsVisible(true);
		// The event source must be a ResidualPlotTableModel; any other source causes a
		// ClassCastException.
		setModels((ResidualPlotTableModel) obj.getSource(), getColModel(), null);

		Header colHdr = getColumnHeader();
		colHdr.setHeaderSelectionManager(GeneralHeaderSelectionManager
				.getNullHeaderSelectionManager());
		// Header selection is disabled, but columns can still be dragged; each drop sets
		// m_bColumnMoved.
		colHdr.setCanMoveItems(true);
		colHdr.addMoveListener(new HdrMoveListener());

		Grid dataGrid = getGrid();
		// Painters are stored by model index and reapplied after setModels, because replacing the
		// models may reset them.
		for (int colIndex = 0; colIndex < m_columnPainters.length; colIndex++)
			dataGrid.setColumnPainter(colIndex, m_columnPainters[colIndex]);

		try {
			setColumnWidths(null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HdrMoveListener extends HeaderMoveAdapter {
		public void itemMoved(HeaderEvent event) {
			super.itemMoved(event);
			m_bColumnMoved = true;
		}

		public void itemMoving(HeaderEvent event) {
			super.itemMoving(event);
		}
	}

	/**
	 * Clicking a header cycles that column's sort order and reloads the data through the worker,
	 * ordered by that column.
	 */
	private class SortHandler implements HeaderItemInputHandler {
		public SortHandler(SortableTwoDModel model) {
		}

		public void mousePressed(MouseEvent event, Header header,
				int columnIndex) {
			// They clicked in a column header. Try to sort the column.
			int curOrder = 0;
			try {
				curOrder = m_colSortOrders[columnIndex];
				// An unsorted column takes the direction of the last sort used; an already sorted
				// column flips between 1 and 2.
				if (curOrder == 0)
					// no sort, do acending sort
					curOrder = m_curSortOrder;
				else if (curOrder == 1)
					// acending, do descending sort
					curOrder = 2;
				else if (curOrder == 2)
					// descending, do acending sort
					curOrder = 1;
				
				m_colSortOrders[columnIndex] = curOrder;
				m_curSortOrder = curOrder;

				// reload table with sorted data
				load(m_rows, m_columnNames[columnIndex], curOrder == 1,
						m_residualPlotChart, m_xformTables, m_targetColumn,
						m_isActualX, m_status);

			} catch (Exception e) {
				// ignored
			}
		}

		public void mouseClicked(MouseEvent event, Header header, int index) {
		}

		public void mouseReleased(MouseEvent event, Header header, int index) {
		}

		public void mouseEntered(MouseEvent event, Header header, int index) {
		}

		public void mouseExited(MouseEvent event, Header header, int index) {
		}

		public void mouseDragged(MouseEvent event, Header header, int index) {
		}

		public void mouseMoved(MouseEvent event, Header header, int index) {
		}
	}
}
