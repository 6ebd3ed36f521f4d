/*
 * Computes quantile boundaries for many attributes, each with its own bin count, over a connection
 * that the caller supplies and closes. calculate handles one column at a time: it uses the
 * transactional routine when the model is transactional without a single metric, and getQtileStats
 * otherwise. It then builds view definitions for all processed rows at once. It runs either
 * through run under a progress bar or as a direct call with no bar.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;

public class DiscretizeQtileArrayMultipleBins
        extends LongRunningProcess
        implements Cancelable
{
    protected boolean m_canceled = false;
    protected DiscretizeDataSource m_model;
    /**
     * Maps an attribute name to its requested bin count; it is read for each column alongside
     * m_namesRows.
     */
    protected Hashtable m_namesBins;
    protected Hashtable m_namesRows = null;
    private Connection m_conn;

    public DiscretizeQtileArrayMultipleBins(Connection conn, DiscretizeDataSource model,
                                Hashtable namesRows, Hashtable namesBins)
    {
        m_conn=conn;
        m_model = model;

        m_namesRows = namesRows;
        m_namesBins = namesBins;
    }

    public void run()
    {
        calculate();
    }

    /**
     * Checks for null because the direct calculate path never attaches a progress bar.
     */
    private void setDoneStatus()
    {
        ProgressBar bar = getProgressBar();
        if (bar != null)
        {
            bar.setDoneStatus();
        }
    }

    public void calculate()
    {
        try
        {
            Enumeration en = m_namesRows.keys();
            Vector allRows = new Vector();
            while (en.hasMoreElements())
            {
                String currColumn = (String)en.nextElement();
                Integer intRow = (Integer)m_namesRows.get(currColumn);
                if (intRow == null)
                {
                    continue;
                }
                allRows.add(intRow);
                Vector vNames = new Vector();
                vNames.add(currColumn);
                Integer binNumber = (Integer)m_namesBins.get(currColumn);
                if (m_model.isTransactional() && !m_model.isSingleMetric())
                {
                    m_model.quantileBinningTXMultipleBins(m_conn,currColumn,m_namesRows, null, binNumber);
                }
                else
                {
                    // Each call receives a one-name vector and that column's own bin count, so
                    // counts can differ from column to column.
                    m_model.getQtileStats(m_conn, vNames, m_namesRows, null,
                                       binNumber);
                }
            }
            int[] arrAllRows = new int[allRows.size()];
            for (int i = 0; i < allRows.size(); i++)
            {
                arrAllRows[i] = ( (Integer)allRows.elementAt(i)).intValue();
            }
            // Runs only after every column has succeeded; an exception in the loop skips the
            // remaining columns and this step, and is stored with setException.
            m_model.getViewDefinition(m_conn, arrAllRows, false);
            setDoneStatus();
        }
        catch (Exception ex)
        {
            if (DiscretizeDataSource.isDebug())
            {
                ex.printStackTrace();
            }
            setException(ex);
            setDoneStatus();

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
