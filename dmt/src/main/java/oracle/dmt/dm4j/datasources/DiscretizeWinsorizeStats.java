/*
 * Fetches winsorized statistics for one column on a fresh connection, as a long-running process,
 * and keeps the result for getWinsorizedStats. The progress bar is marked done on both the success
 * and failure paths, and the connection is closed in finally.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
 * A dedicated LongRunningProcess object that obtains the winsorized stats
 * of a column
 */
public class DiscretizeWinsorizeStats extends LongRunningProcess implements Cancelable
{	
	protected boolean m_canceled = false;
	protected DiscretizeDataSource m_model;
	protected String m_columnName;
	protected double m_tailPercent;
	/**
	 * Stays null until run succeeds, and also when the data source returns null. The
	 * DiscretizeWinsorizeBounds subclass writes it too.
	 */
	protected double[] m_stats = null;

	public DiscretizeWinsorizeStats (DiscretizeDataSource model,
	String columnName, double tailPercent)
	{
		m_model = model;
		m_columnName = columnName;
		m_tailPercent = tailPercent;
	}
	public void run()
	{
		Connection	conn = null;
		try
		{
		    conn = DM4JConnectionManager.getDbConnection();
			m_stats = m_model.getWinsorizedStats(conn, m_columnName, m_tailPercent);
			getProgressBar().setDoneStatus();
 		 }
		catch (Exception e)
		{
			this.setException(e);
			getProgressBar().setDoneStatus();
		}
		finally
		{
			try
			{
			   if (conn != null)
					conn.close();
			} catch (Exception e) { e.printStackTrace();}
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
	public double[] getWinsorizedStats()
	{
		return m_stats;
	}
}
