/*
 * Loads a page of rows from the apply output table named by an OraMiningApplyResult into a
 * sortable two-dimensional grid model. The caller passes the column names in display order; load
 * quotes each one, selects only those columns from the schema-qualified table, optionally appends
 * an ORDER BY on the sort column, and caps the result at the requested row count. NUMERIC cells
 * are stored as BigDecimal and every other type as a string. Each call takes its own database
 * connection, and the finally block closes it along with the statement and result set.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * This class is model for displaying table data in
 * "Apply" data view.
 *
 */
public class ApplyOutputTableModel extends Dm4jSortableTwoDModel
{

    private Double m_residual[] = null;

    private Double m_predicted[] = null;

    private Double m_targetShift = null;

    private Double m_targetScale = null;

    public void load(Object data)
    {
    }

    /**
     * Builds and runs one query per call. For example, columns {"A","B"}, sortColumn "B" and
     * ascendingOrder false give SELECT "A","B" FROM schema.table ORDER BY "B" DESC. A null
     * sortColumn leaves the query unordered.
     */
    public void load(Object data, int rows, String columns[],
            String sortColumn, boolean ascendingOrder)
    {

        OraMiningApplyResult mar = (OraMiningApplyResult) data;

        String schemaName = mar.getSchemaName();
        String applyOutputTable = mar.getApplyOutputTableName();

        // sortOrder is never null, so whether ORDER BY is added depends only on sortColumn.
        String sortOrder = ascendingOrder ? "ASC" : "DESC";
        String sortColumnName = sortColumn;

        Connection con = null;
        Statement st = null;
        ResultSet rs = null;

        try
        {
            StringBuffer temp = new StringBuffer();
            int i = 0;

            for (i = 0; i < columns.length; ++i)
            {
                if (i > 0)
                {
                    temp.append(",");
                }
                // Double quotes make each identifier match exactly, case included, so names must
                // be spelled as the database reports them.
                temp.append("\"" + columns[i] + "\"");
            }

            con = DM4JConnectionManager.getDbConnection();
            String sqlString = "SELECT " + temp.toString() + " FROM "
                    + schemaName + "." + applyOutputTable;
            if (sortColumnName != null && sortOrder != null)
                sqlString += " ORDER BY \"" + sortColumnName + "\" "
                        + sortOrder;
            st = con.createStatement();
            // Limits the rows fetched to the page size; in JDBC, zero means no limit.
            st.setMaxRows(rows);

            rs = st.executeQuery(sqlString);
            ResultSetMetaData rsmd = rs.getMetaData();
            int numColumns = rsmd.getColumnCount();

            // Add rows and columns for the given segment
            addRows(0, rows);
            // The model is sized to the requested row count before any row is read, so a table
            // with fewer rows leaves the trailing model rows without data.
            addColumns(0, numColumns);

            // Set data for each cell
            int rowCount = 0;

            while (rs.next())
            {
                // Get relevant column data only from SQL
                for (int column = 0; column < numColumns; ++column)
                {
                    int typeNum = rsmd.getColumnType(column + 1);
                    int scale = rsmd.getScale(column + 1);

                    if (typeNum == Types.NUMERIC)
                    {
                        // NUMERIC values are read as BigDecimal, keeping full precision; SQL NULL
                        // stays null.
                        BigDecimal f = rs.getBigDecimal(column + 1);

                        // setData takes the column index first, then the row index.
                        setData(column, rowCount, f);
                    }
                    else
                    {
                        String value = rs.getString(column + 1);
                        setData(column, rowCount, value);
                    }
                }

                // Next row
                ++rowCount;
            }
        }
        catch (SQLException sqlEx)
        {
            // Errors are printed, not thrown, so the caller sees a failure only as an empty or
            // partly filled model.
            sqlEx.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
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
    }
}
