/*
 * Computes quantile boundaries for a group of attributes that share one bin count. run opens its
 * own connection and passes all names to a single getQtileStats call. It then builds view
 * definitions for the collected rows with the flag true and marks the progress bar done, on
 * success or failure. An exception is kept through setException for the caller to inspect.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

public class DiscretizeQtileArray
        extends LongRunningProcess
        implements Cancelable
{
    protected boolean m_canceled = false;
    protected DiscretizeDataSource m_model;
    protected int m_binNumber;
    /**
     * Maps an attribute name to its row index; the names become the columns processed, and the
     * indexes become the rows passed to getViewDefinition.
     */
    protected Hashtable m_namesRows = null;

    public DiscretizeQtileArray(DiscretizeDataSource model, Hashtable names, int binNumber)
    {
        m_model = model;
        m_namesRows = names;
        m_binNumber = binNumber;
    }

    public void run()
    {
        Connection conn = null;
        try
        {
            conn = DM4JConnectionManager.getDbConnection();
            int[] rows = null;
            // When the map is empty, rows stays null. The loop then adds nothing, and the copy
            // below is skipped.
            if (!m_namesRows.isEmpty())
            {
                rows = new int[m_namesRows.size()];
            }
            int actualRowCount = 0;
            Vector vNames = new Vector();

            Enumeration en = m_namesRows.keys();
            while (en.hasMoreElements())
            {
                String currColumn = (String)en.nextElement();
                Integer intRow = (Integer)m_namesRows.get(currColumn);
                // a row could be null, if the column is no longer is in the datasource
                if (intRow == null)
                {
                    continue;
                }
                int row = intRow.intValue();
                rows[actualRowCount++] = row;
                vNames.add(currColumn);
            }

            // Trims the array to the rows actually collected; for example, four names with one
            // skipped give a three-element rows1.
            int[] rows1 = new int[actualRowCount];
            if (rows != null)
                System.arraycopy(rows, 0, rows1, 0, actualRowCount);
            m_model.getQtileStats(conn, vNames, m_namesRows, null, m_binNumber);
            m_model.getViewDefinition(conn, rows1, true);
            // getProgressBar is used here without a null check, so a progress bar must be set
            // before run is called.
            getProgressBar().setDoneStatus();
        }
        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                ex.printStackTrace();
            }
            setException(ex);
            getProgressBar().setDoneStatus();
        }
        finally
        {
            try
            {
                if (conn != null) conn.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public boolean isCancelled()
    {
        return m_canceled;
    }

    public void cancel()
    {
        m_canceled = true;
    }
}
