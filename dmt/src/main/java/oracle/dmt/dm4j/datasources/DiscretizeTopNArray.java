/*
 * Computes top-N category statistics for a set of columns and then builds the discretize view over
 * them, as a long-running process. The constructor's map goes from column name to row index. run
 * turns it into a name list and an index array, calls getTopNStats and then getViewDefinition, and
 * always marks the progress bar done.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

public class DiscretizeTopNArray extends LongRunningProcess implements Cancelable
{
	protected boolean m_canceled = false;
	protected CategoricDiscretizeDataSource m_model;
	protected Hashtable m_namesRows = null;
	protected boolean m_bCleanUp = true;

	public DiscretizeTopNArray (CategoricDiscretizeDataSource model,
		Hashtable namesRows)
	{
		m_model = model;
		m_namesRows = namesRows;
	}
	/**
	 * Passed as the last argument of getViewDefinition and defaults to true.
	 */
	public void setCleanupFlag(boolean bCleanUp)
	{
		m_bCleanUp = bCleanUp;
	}
	public void run()
	{
		Connection	conn = null;

		try
		{
		    conn = DM4JConnectionManager.getDbConnection();
			// collect the attribute names and their row indexes from namesRows
			int[] attrIdx = null;
			// With an empty map, attrIdx stays null and the loop does not run. index then stays 0,
			// usedAttrIdx is an empty array and the copy is skipped.
			if (! m_namesRows.isEmpty())
			{
				attrIdx = new int[m_namesRows.size()];
 			}
			int index = 0;
 			Vector attrNames = new Vector();
			Enumeration e = m_namesRows.keys();
			while (e.hasMoreElements())
			{
				String name = (String)e.nextElement();
				Integer aAttr = (Integer)m_namesRows.get(name);
				if (aAttr == null)
					continue;
				int j = aAttr.intValue();
				attrIdx[index++] = j;
				attrNames.add(name);
			}
			// Entries with a null row are skipped, so index can be smaller than the map size.
			// usedAttrIdx keeps only the filled slots; three entries with one skipped give length
			// 2.
			int[] usedAttrIdx = new int[index];
			if (attrIdx != null)
				System.arraycopy(attrIdx, 0, usedAttrIdx, 0, index);
 			m_model.getTopNStats(conn, attrNames, m_namesRows, null);
			m_model.getViewDefinition(conn, usedAttrIdx, m_bCleanUp);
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
