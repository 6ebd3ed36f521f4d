package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dss.graph.Graph;

/**
 * ApplyResult Table Model for Linear Regression residual plot
 * 
 * 
 */
@SuppressWarnings("serial")
public class ResidualPlotTableModel extends Dm4jSortableTwoDModel {

	private Double[] m_residual = null;

	private Double[] m_predicted = null;

	private Double[][] m_data = null;

	private Double m_targetShift = null;

	private Double m_targetScale = null;

	/**
	 * Does nothing; the model is loaded with the full parameter list.
	 * 
	 * @param obj
	 *            the oraminingapply result data
	 */
	public void load(Object obj) {
	}

	/**
	 * Load the model and update the residual plot chart
	 * 
	 * @param obj
	 *            the oraminingapply result data
	 * @param rows
	 *            the maximum number rows
	 * @param columnNames
	 *            the column names array
	 * @param sortCol
	 *            the column name to sort
	 * @param ascending
	 *            true for ascending sort order, false for descending sort order
	 * @param residualPlotChart
	 *            the residual plot chart to be updated
	 * @param xforms
	 *            the normalization information
	 * @param targetCol
	 *            the target column name
	 * @param isActualX
	 *            true if actual on X-axis and residual on Y-axis; false if
	 *            predicted on X-axis and residual on Y-axis
	 * @param status
	 *            the status bar
	 */
	public void load(Object obj, int rows, String[] columnNames,
			String sortCol, boolean ascending, Graph residualPlotChart,
			Hashtable xforms, String targetCol, boolean isActualX,
			JLabel status) {

		OraMiningApplyResult result = (OraMiningApplyResult) obj;
		String schemaName = result.getSchemaName();
		String tableName = result.getApplyOutputTableName();
		String sortOrder = ascending ? "ASC" : "DESC";
		String sCol = sortCol;

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer cols = new StringBuffer();
			for (int i = 0; i < columnNames.length; i++) {
				if (i > 0)
					cols.append(',');

				cols.append("\"" + columnNames[i] + "\"");
			}

			con = DM4JConnectionManager.getDbConnection();
			// ORA_HASH buckets ROWNUM into the range 0 to count-1 using the fixed seed 12345, and
			// keeping buckets below rows gives a repeatable sample of about rows rows. For
			// example, with 10000 rows and rows=1000, roughly 1000 rows are kept. The result is
			// ordered by the x-axis value rather than by sortCol.
			String sqlString = "SELECT " + cols.toString()
					+ " FROM (SELECT t.*, "
					+ "ROWNUM RNUM FROM "
					+ schemaName
					+ "."
					+ tableName
					+ " t ) "
					+ " WHERE ORA_HASH(RNUM,((SELECT COUNT(*) FROM "
					+ schemaName
					+ "."
					+ tableName
					+ " ) -1),12345) < "
					+ rows
					+ (isActualX ? (" ORDER BY \"" + targetCol + "\"")
							: " ORDER BY PREDICTION ");

			stmt = con.createStatement();
			// setMaxRows caps the fetch so that rowIndex never passes the rows that addRows
			// allocated.
			stmt.setMaxRows(rows);
			rs = stmt.executeQuery(sqlString);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();

			// load the data
			ArrayList series_data = new ArrayList();
			// The model is sized to rows up front, so a sample with fewer rows leaves the trailing
			// rows empty.
			addRows(0, rows);
			addColumns(0, columnCount);
			int rowIndex = 0;
			while (rs.next()) {
				double predictValue = 0;
				double actualValue = 0;
				for (int colIndex = 0; colIndex < columnCount; colIndex++) {
					// Get the precision and scale for convert a numberic type
					// to string
					int numberType = md.getColumnType(colIndex + 1);
					int scale = md.getScale(colIndex + 1);

					// numeric values are stored as numbers, others as strings
					if (numberType == java.sql.Types.NUMERIC) {
						double column = rs.getDouble(colIndex + 1);
						// get the column name
						String tmp = md.getColumnName(colIndex + 1);
						if ((tmp.compareTo("PREDICTION") == 0 || tmp
								.compareTo(targetCol) == 0)
								&& xforms != null && targetCol != null) {
							// The shift and scale are looked up once per model and then reused for
							// every row. If the lookup finds no details, both stay null and the
							// unboxing below throws, which the catch reports.
							if (m_targetShift == null && m_targetScale == null) {
								String normTable = (String) xforms.get("XNORM");
								Hashtable normTableDetail = DMEMetadata
										.getInstance()
										.getRegressionNormTableDetails(con,
												normTable, targetCol);
								if (normTableDetail != null) {
									m_targetShift = ((Double) normTableDetail
											.get("SHIFT"));
									m_targetScale = ((Double) normTableDetail
											.get("SCALE"));
								}
							}
							// This reverses normalization, giving original = normalized * scale +
							// shift. For example, 0.5 with scale 200 and shift 100 gives 200.
							column = column * m_targetScale + m_targetShift;
						}

						if (tmp.compareTo("PREDICTION") == 0)
							predictValue = column;
						else if (tmp.compareTo(targetCol) == 0)
							actualValue = column;
						// The value is stored as a Double, so no precision is lost for display.
						setData(colIndex, rowIndex, new Double(column));
					} else {
						String column = rs.getString(colIndex + 1);
						setData(colIndex, rowIndex, column);
					}

				}

				// build residual plot
				for (int i = 0; i < 2; i++) {
					Object[] rowObjects = new Object[3];
					if (isActualX) {
						rowObjects[0] = ((i == 0) ? "Actual" : "Residual");
						StringBuffer b = new StringBuffer();
						b.append(rowIndex);
						b.append(":Predicted=");
						b.append(DM4JNumericFormat.format(predictValue, false,
								4));
						rowObjects[1] = b.toString();
						// The formatted string is parsed back with new Double, so a
						// locale-specific decimal format would make the parse fail and abort the
						// whole load.
						rowObjects[2] = ((i == 0) ? new Double(
								DM4JNumericFormat.format(actualValue, false, 4))
								: new Double(DM4JNumericFormat.format(
										actualValue - predictValue, false, 4)));
					} else {
						rowObjects[0] = ((i == 0) ? "Predicted" : "Residual");
						StringBuffer b = new StringBuffer();
						b.append(rowIndex);
						b.append(":Actual=");
						b.append(DM4JNumericFormat.format(actualValue, false, 4));
						rowObjects[1] = b.toString();
						rowObjects[2] = ((i == 0) ? new Double(
								DM4JNumericFormat.format(predictValue, false, 4))
								: new Double(DM4JNumericFormat.format(
										actualValue - predictValue, false, 4)));
					}
					series_data.add(rowObjects);
				}
				rowIndex++;
			}

			// set up the residual plot chart
			loadGraph(residualPlotChart, series_data, status);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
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
	}

	/**
	 * Load the residual plot chart
	 * 
	 * @param g
	 *            the chart
	 * @param series_data
	 *            the data list
	 * @param status
	 *            the status bar
	 * @throws Exception
	 */
	protected void loadGraph(Graph g, ArrayList series_data, JLabel status)
			throws Exception {
		if (g != null) {
			g.setTabularData(series_data);
			if (status != null)
				status.setText("");
			g.getDisplaySeries();
			// The red zero line on Y1 marks where the residual is zero.
			g.getY1ZeroLine().setVisible(true);
			g.getY1ZeroLine().setLineColor(Color.RED);
			g.setVisible(true);
		}
	}

}
