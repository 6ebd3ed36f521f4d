/*
 * Computes winsorized statistics for one column, derives equal-width bins from them and shows the
 * bins in a bin boundary table. It reuses the model, column, tail percent, stats and cancel flag
 * of DiscretizeWinsorizeStats and replaces its run. isSuccess reports whether bins were produced.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.BinBoundaryTableModel;
import oracle.dmt.odm.binning.Bin;

/**
 * A dedicated LongRunningProcess object that computes the equal-width bin
 * bounds from the winsorized stats of a column and fills the bin boundary table
 */
public class DiscretizeWinsorizeBounds extends DiscretizeWinsorizeStats
{
	private BinBoundaryTableModel m_tableModel;
	private int m_binNumber;
	private int m_row;
	/**
	 * Set only once the bins are copied and stored. It stays false when stats or bins are null or
	 * an exception occurs.
	 */
	private boolean m_success = false;

	public DiscretizeWinsorizeBounds (DiscretizeDataSource model,
	BinBoundaryTableModel tableModel, String columnName, int row,
	int binNumber, double tailPercent)
	{
		super(model, columnName, tailPercent);
		m_binNumber  = binNumber;
		m_row        = row;
		m_tableModel = tableModel;
	}
	public boolean isSuccess()
	{
		return m_success;
	}
	public void run()
	{
		Connection	conn = null;
		try
		{
			 // remove the entries in the table model
			 m_tableModel.deleteAllEntries();
		    // The table is cleared before connecting, so it ends up empty if the connection or the
		    // stats query fails.
		    conn = DM4JConnectionManager.getDbConnection();
			 m_stats = m_model.getWinsorizedStats(conn, m_columnName, m_tailPercent);
			if (m_stats != null)
			{
				m_model.set1stOrderStatistics(m_row, m_stats);
				Vector bins = m_model.getEqualWidthBounds(m_stats, m_binNumber);
				if (bins != null)
				{
					// now fill in the tableModel
					for (int i=0; (i < bins.size()) && ! m_canceled; i++)
					{
						Bin bin = (Bin)bins.elementAt(i);
						BinBoundary boundary = new BinBoundary(new Integer(i), new Double(bin.getLowerBound()));
						m_tableModel.addEntry(boundary);
				 	}
					// Bins are stored on the model even if a cancel cut the table copy short, so
					// the model can hold more bins than the table shows.
					m_model.setBinBounds(m_row, bins);
			 		m_success = true;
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
			setException(e);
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
}
