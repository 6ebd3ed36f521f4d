package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;

/**
  The TextLDSDataSource is the LDSDataSource-derived class that contains the 
  currently selected schema and table, can be canceled and reports completion
  on a progress bar. It derives most of its functionality from the 
  DM4J LDSDataSource class.
  */
public class TextLDSDataSource extends LDSDataSource 
                               implements Cancelable {
	
	/**
	 * Must be set before run, because run reports completion without checking for null.
	 */
	private ProgressBar m_progressBar = null;
	private boolean m_canceled = false;
	private Exception m_exception = null;
	
	
	public TextLDSDataSource(
		Connection conn, 
		DataState dataState, 
		String schema, 
		String table, 
		boolean createColumns, 
		boolean initializeData) {		
			super(conn, dataState, schema, table, createColumns, initializeData);
	}
	
	public void setProgressBar(ProgressBar progressBar) {
		m_progressBar = progressBar;
	}
	
	protected ProgressBar getProgressBar() {
		return m_progressBar;
	}
  /**
    @return whether or not user requested that the operation be canceled.
    */
  public boolean isCancelled() {
    return m_canceled;
  }

	/**
		Called when the user cancels the query operation.
		*/
	public void cancel() {
		// Only records the request; honoring the flag is left to the loading code that reads
		// isCancelled.
		m_canceled = true;
	}

	protected void setException(Exception ex) {
		m_exception = ex;
	}
		
  public Exception getException() {
    return m_exception;
  }

	public void run() {
		super.run();
		// Completion is reported even after a cancel, once the base run returns.
		m_progressBar.setDoneStatus();
	}
}
