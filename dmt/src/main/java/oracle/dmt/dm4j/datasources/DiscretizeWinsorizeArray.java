/*
 * Computes winsorized statistics and equal-width bin bounds for several numeric columns, then
 * builds one view over all of them, as a long-running process. For each name-to-row entry, run
 * fetches the trimmed stats and stores them and the bins on the data source by row. Columns that
 * got no bins are recorded in a map read through getFailed. A nested thread class does the same
 * stats-and-bins work for a single column on its own connection.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;

public class DiscretizeWinsorizeArray extends LongRunningProcess implements Cancelable
{
	protected boolean m_canceled = false;
	protected DiscretizeDataSource m_model;
	protected int m_binNumber;
	protected double m_tailPercent;
	protected Hashtable m_namesRows = null;
	// list of attributes that failed to be binned
	protected Hashtable m_failedAttributes = new Hashtable();

	/**
	 * Keys are column names and values their row indexes. The map is filled during run, so it is
	 * complete only after run ends.
	 */
	public Hashtable getFailed()
	{
		return m_failedAttributes;
	}
	public DiscretizeWinsorizeArray (DiscretizeDataSource model,
		Hashtable namesRows, int binNumber, double tailPercent)
	{
		m_model = model;
		m_namesRows = namesRows;
		m_binNumber = binNumber;
		m_tailPercent = tailPercent;
	}
	public void run()
	{
		 Connection	conn = null;
		 try
		 {
		    conn = DM4JConnectionManager.getDbConnection();
			int[] usedAttrIdx = new int[0];
			// With an empty map usedAttrIdx stays an empty array, so arraycopy with a length of 0
			// has a valid source.
			if (! m_namesRows.isEmpty())
			{
				usedAttrIdx = new int[m_namesRows.size()];
 			}
			Vector attrNames = new Vector();
			int index = 0;
			Enumeration e = m_namesRows.keys();
			while (e.hasMoreElements())
			{
				String name = (String)e.nextElement();
				Integer aAttr = (Integer)m_namesRows.get(name);
				if (aAttr == null)
				{
					continue;
				}
				int j = aAttr.intValue();
				usedAttrIdx[index++] = j;
				double[] sta = m_model.getWinsorizedStats(conn, name, m_tailPercent);
				// When no stats come back, the column gets no stats or bins, but it is neither
				// marked failed nor dropped from the view's index list.
				if (sta != null)
				{
					m_model.set1stOrderStatistics(j, sta);
					Vector bins = m_model.getEqualWidthBounds(sta, m_binNumber);
					m_model.setBinBounds(j, bins);
					// if no bins were produced, record the attribute as failed
					if ((bins == null) || (bins.size() == 0))
					{
						m_failedAttributes.put(name, aAttr);
					}
				}
			}
			// The trim drops slots left by skipped null rows; for example, the map {A=2, B=5}
			// gives [2, 5] in enumeration order.
			int[] trimmedAttrIdx = new int[index];
			System.arraycopy(usedAttrIdx, 0, trimmedAttrIdx, 0, index);

			// build the entire view
			m_model.getViewDefinition(conn, trimmedAttrIdx, true);
			getProgressBar().setDoneStatus();
 		 }
		catch (Exception e)
		{
			if (DiscretizeDataSource.isDebug())
			{
				e.printStackTrace();
			}
			this.setException(e);
			getProgressBar().setDoneStatus();
		}
		finally
		{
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

	// thread to handle each attribute
	class WinsorizeThread extends Thread
	{
		Connection m_conn;
		int m_row;
		String m_columnName;
		private boolean m_isConnected = false;

		/**
		 * Opens its own connection at construction time. A failure is printed and remembered, so
		 * run marks the row unbinned instead of querying.
		 */
		WinsorizeThread(String columnName, int row)
		{
			m_columnName = columnName;
			m_row = row;
			try
			{
				m_conn = DM4JConnectionManager.getDbConnection();
				m_isConnected = true;
			} catch (Exception ex)
			{
				System.out.println(ex);
				m_isConnected = false;
			}
		}
		public void run()
		{
			try
			{
				if (! m_isConnected)
				{
					m_model.markAttributeUnBinned(m_row);
					return;
				}
				double[] stats = m_model.getWinsorizedStats(m_conn, m_columnName, m_tailPercent);
				if (stats != null)
				{
					m_model.set1stOrderStatistics(m_row, stats);
					Vector bins = m_model.getEqualWidthBounds(stats, m_binNumber);
					m_model.setBinBounds(m_row, bins);
			 	}
			} catch (Exception ex)
			{
				System.out.println(ex);
			}
			// The connection is closed after the work whether it succeeded or not, and close
			// errors are ignored.
			try
			{
			   if (m_conn != null)
					m_conn.close();
			} catch (Exception e){}
		}

	}
}
