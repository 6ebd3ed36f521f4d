package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.jdbc.driver.OracleCallableStatement;

/**
 * Executes the transformation.
 * Runs the generated SQL statements and then the hidden SQL statements of the wizard state.
 */
public class ExecuteTransformationProcess extends LongRunningProcess implements Cancelable
{

  private volatile boolean m_canceled = false;
  private TransformWizardState m_wizardState;
  private Connection           m_dbConn;
  /** used when we cancel the execution */
  private OracleCallableStatement m_statement;


  public ExecuteTransformationProcess(Connection dbConn, TransformWizardState wizardState)
  {
    super();
    m_dbConn      = dbConn;
    m_wizardState = wizardState;
  }

  public void run()
  {
    try
    {
      this.getProgressBar().updateProgress(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_UPPER_DESC"),
                               ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_LOWER_STEP_1"));

      // Statements run one at a time in array order; the first failure stops the rest and skips
      // the hidden statements.
      StringBuffer[] sqlStatementArray = m_wizardState.getSQLStatements();
      if(sqlStatementArray!=null)
      {
          for (int i = 0; i < sqlStatementArray.length && !m_canceled; i++)
          {
            String statement = sqlStatementArray[i].toString();

              // The field holds the statement currently executing so that cancel() can reach it
              // from another thread.
              m_statement = (OracleCallableStatement)m_dbConn.prepareCall(statement);
              m_statement.execute();
              m_statement.close();
          }
      }
      // Runs only after every generated statement succeeded, so boundary and lineage data are
      // recorded only for a completed transformation.
      if (!m_canceled)
      {
        m_wizardState.executeHiddenSQLStatements();
      }
      this.getProgressBar().setDoneStatus();
    }catch(Exception e)
    {
        // Failures are stored instead of thrown so the progress bar always reaches its done state.
        setException(e);
        this.getProgressBar().setDoneStatus();
    }
    finally
    {
        try
        {
          if (m_statement != null)
          {
              m_statement.close();
          }
          if (m_dbConn != null)
          {
                  // The connection is closed here on both success and failure, so this process
                  // cannot be run again with the same connection.
                  m_dbConn.close();
          }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
  }


  /**
   * Returns whether a stored procedure should be generated.
   *
   * @return boolean whether a stored procedure should be generated
   */
  private boolean createStoredProcedure()
  {
    FinishState finishState =
      (FinishState)m_wizardState.getStep(StepType.FINISH_STEP);
    return finishState.isGenerateStoredProcedure();
  }

  /**
   * Checks if the process got cancelled.
   *
   * @return boolean flags whether the building got cancelled
   */
  public boolean isCancelled()
  {
    return m_canceled;
  };

  /**
   * Cancels the process.
   */
  public void cancel()
  {
    // Cancels the statement in progress; m_canceled is set, and run() checks it between
    // statements.
    if (m_statement != null)
    {
      try
      {
        m_statement.cancel();
      }
      catch (Exception e)
      {

      }
    }
    m_canceled = true;
  }
}
