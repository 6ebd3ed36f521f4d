/*
 * Rebuilds the view definition of a categoric discretize data source for one attribute row, as a
 * long-running process. run opens a connection and passes a one-element index array with cleanup
 * set to true, recording any exception. In finally it marks the progress bar done and closes the
 * connection, ignoring close errors.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

public class DiscretizeTopNBounds extends LongRunningProcess implements Cancelable
{
	protected boolean m_canceled = false;
	protected CategoricDiscretizeDataSource m_model;
	protected int m_row;

	public DiscretizeTopNBounds (CategoricDiscretizeDataSource model,
	int row)
	{
		m_model      = model;
		m_row        = row;
	}
	public void run()
	{
		Connection	conn = null;
		try
		{
		    conn = DM4JConnectionManager.getDbConnection();

		    // get view definition for this attribute
 		    m_model.getViewDefinition(conn, new int[] {m_row}, true);
 		 }
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
			{
				e.printStackTrace();
			}
			this.setException(e);
		}
		finally
		{
			getProgressBar().setDoneStatus();
			try
			{
			   if (conn != null)
					conn.close();
			} catch (Exception e){}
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
