/*
 * Recomputes quantile bin boundaries for one column and loads them into a bin boundary table, as a
 * cancelable long-running process. The constructor wraps the column in a one-element name list and
 * a name-to-row map. run then clears the table, asks the data source for quantile stats, reads the
 * resulting bins back by row and copies each bin's lower bound into the table.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundaryTableModel;
import oracle.dmt.odm.binning.Bin;

public class DiscretizeQtileBounds extends LongRunningProcess implements Cancelable
{
	protected boolean m_canceled = false;
	protected DiscretizeDataSource m_model;
	protected String m_columnName;
	protected int m_row;
	protected int m_binNumber;

	private BinBoundaryTableModel m_tableModel;
	private Vector m_attributeNames;
	private Hashtable m_columnNameIDMap;

	public DiscretizeQtileBounds (DiscretizeDataSource model,
	BinBoundaryTableModel tableModel, String name, int row,
	int binNumber)
	{
		m_model      = model;
		m_columnName = name;
		m_row        = row;
		m_binNumber  = binNumber;
		m_tableModel = tableModel;
		// getQtileStats takes lists, so a single column is passed as a one-element vector plus a
		// map from that name to its row, e.g. "AGE" mapped to 3.
		m_attributeNames = new Vector();
		m_attributeNames.add(m_columnName);
		m_columnNameIDMap = new Hashtable();
		m_columnNameIDMap.put(m_columnName,new Integer(m_row));
	}
	public void run()
	{
		Connection	conn = null;
		try
		{
		    conn = DM4JConnectionManager.getDbConnection();

			 // remove the entries in the tableModel
			 m_tableModel.deleteAllEntries();

		    // compute the quantile stats for the column
			 m_model.getQtileStats(conn, m_attributeNames,
				m_columnNameIDMap, null, m_binNumber);

			 // now fill in the tableModel
			 Vector bins = m_model.getBinBounds(m_row);
			 // Bins are read back from the model by m_row, so it must match the row stored in
			 // m_columnNameIDMap. Bin i becomes table row i holding its lower bound. A cancel
			 // stops the copy early and leaves only the rows added so far.
			 if (bins != null)
			 {
				for (int i=0; (i < bins.size()) && ! m_canceled; i++)
				{
					Bin bin = (Bin)bins.elementAt(i);
					BinBoundary boundary = new BinBoundary(new Integer(i), new Double(bin.getLowerBound()));
			 		m_tableModel.addEntry(boundary);
				}
			 }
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
			   // Errors from close are swallowed, and the progress bar has already been marked
			   // done on both the success and the failure path.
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
