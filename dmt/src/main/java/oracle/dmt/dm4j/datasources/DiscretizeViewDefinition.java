package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
 * DiscretizeViewDefinition:
 * A dedicated LongRunningProcess object that obtains the view definition
 * of a categoric discretize data source.
 */
public class DiscretizeViewDefinition extends LongRunningProcess implements Cancelable
{
	protected boolean m_canceled = false;
	protected Connection m_conn;
	protected CategoricDiscretizeDataSource m_model;
	protected String m_viewName;
	protected Object m_resultView;

	public DiscretizeViewDefinition (Connection conn,
	CategoricDiscretizeDataSource model, String viewName)
	{
		// The connection is owned by this job from now on: run closes it, so callers must not
		// reuse it afterwards.
		m_conn       = conn;
		m_model      = model;
		m_viewName        = viewName;
	}

	// query the view definition; on failure an empty placeholder object is kept
	public void run()
	{
		try
		{
 		    m_resultView = m_model.getViewDefinition(m_viewName);

			getProgressBar().setDoneStatus();
 		 }
		catch (Exception e)
		{
			// A plain Object stands in for a failed view so getView returns non-null after run;
			// callers tell it apart by the recorded exception.
			m_resultView = new Object();
			this.setException(e);
			getProgressBar().setDoneStatus();
		}
		finally
		{
			try
			{
			   if (m_conn != null)
					m_conn.close();
			} catch (Exception e){e.printStackTrace();}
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
	public Object getView()
	{
		return m_resultView;
	}
}
