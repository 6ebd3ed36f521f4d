package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.dmt.dm4j.browser.ProgressBar;

/**
 * Base of the data sources that read a database through a JDBC connection. A data source is a
 * sortable table model (one row per item, the columns titled by the column model) that fills
 * itself when it runs: run() asks the subclass for its columns (createColumns), lets it add and
 * fill the rows (createData) and numbers the rows (createRowHeader). Run under a ProgressBar, it
 * keeps a failure for getException and marks the bar done when it ends; a cancel stops the
 * statement that runs at the time (m_statement).
 */
public abstract class DBDataSource extends SortableTwoDModel
  implements Runnable, Cancelable
{
  // the connection the queries run on
  protected Connection m_conn;

  // the statement running now, stopped by cancel
  protected Statement m_statement;

  // the column titles
  protected ArrayOneDModel m_columnModel;

  // the row titles (row numbers starting at 1)
  protected ArrayOneDModel m_rowModel;

  private ProgressBar m_progressBar = null;

  private Exception m_exception = null;

  private boolean m_canceled = false;

  protected DBDataSource(Connection conn)
  {
    super(0, 0);
    m_conn = conn;
  }

  protected DBDataSource()
  {
    this(null);
  }

  /**
   * Adds the columns of this source (addColumns) and returns their titles.
   */
  protected abstract ArrayOneDModel createColumns()
    throws Exception;

  /**
   * Adds and fills the rows of this source.
   */
  protected abstract void createData()
    throws Exception;

  /**
   * Numbers the rows present now, 1 to getRowCount().
   */
  protected void createRowHeader()
  {
    // With no rows the array is empty, not null. Three rows give the titles 1, 2 and 3.
    int rows = getRowCount();
    String[] titles = new String[rows];
    for (int i = 0; i < rows; i++)
      titles[i] = String.valueOf(i + 1);
    m_rowModel = new ArrayOneDModel(titles);
  }

  /**
   * Fills the source. Any failure is kept for getException; the progress bar, if one is set, is
   * marked done in every case.
   */
  public void run()
  {
    try
    {
      // The order matters: createData fills the columns that createColumns added, and
      // createRowHeader counts the rows createData left. If either of the first two throws, the
      // later steps are skipped and m_rowModel keeps its old value, which is null on a first run.
      m_columnModel = createColumns();
      createData();
      createRowHeader();
    }
    catch (Exception ex)
    {
      setException(ex);
    }
    finally
    {
      // This is in finally so the bar is marked done whether the run succeeds or fails.
      if (getProgressBar() != null)
        getProgressBar().setDoneStatus();
    }
  }

  public void setProgressBar(ProgressBar progressBar)
  {
    m_progressBar = progressBar;
  }

  protected ProgressBar getProgressBar()
  {
    return m_progressBar;
  }

  protected void setException(Exception ex)
  {
    m_exception = ex;
  }

  /**
   * @return the exception the last run ended with, or null
   */
  public Exception getException()
  {
    return m_exception;
  }

  public boolean isCancelled()
  {
    return m_canceled;
  }

  /**
   * Stops the running statement, if any; a failure to stop it is ignored.
   */
  public void cancel()
  {
    // The flag is set even when no statement is running. Nothing here clears it, so isCancelled
    // stays true from then on.
    m_canceled = true;
    // The field is read once, so the check and the cancel call use the same statement even if
    // m_statement is replaced in between.
    Statement statement = m_statement;
    if (statement != null)
    {
      try
      {
        statement.cancel();
      }
      catch (Exception ex)
      {
      }
    }
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public void setConnection(Connection conn)
  {
    m_conn = conn;
  }

  public ArrayOneDModel getColumnDataSource()
  {
    return m_columnModel;
  }

  public ArrayOneDModel getRowDataSource()
  {
    return m_rowModel;
  }

  /**
   * The first row whose cell in the given column equals value, or -1 when there is none.
   */
  public int getFirstRowByColumnValue(int column, String value)
  {
    for (int row = 0; row < getRowCount(); row++)
    {
      Object data = getData(column, row);
      // A null value matches a null cell. Otherwise the cell's equals decides, so a numeric cell
      // never matches its digits as a String.
      if (data == null ? value == null : data.equals(value))
        return row;
    }
    return -1;
  }

  /**
   * The cells of one column, top to bottom.
   */
  public Vector getAttributes(int column)
  {
    Vector values = new Vector();
    for (int row = 0; row < getRowCount(); row++)
      values.add(getData(column, row));
    return values;
  }
}
