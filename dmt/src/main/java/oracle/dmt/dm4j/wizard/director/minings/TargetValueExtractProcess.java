/*
 * Fills the target value step of the wizard that owns the given data step, as a background task
 * watched by an optional progress bar. It reads the target attribute's distinct values over a new
 * connection, derives a cost matrix from them, and hands both to the target value step. Failures
 * are recorded with setException, not thrown. The finally block closes the connection and marks
 * the progress bar done on every exit.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.SVMCBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.datasources.TargetValueWeightDataSource;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Reads the distinct values of the target attribute (of the target step) from the table of the
 * data step, and gives them, with a cost matrix over them, to the target value step.
 */
public class TargetValueExtractProcess extends LongRunningProcess
{
  private DataState m_dataState;

  public TargetValueExtractProcess(DataState dataState)
  {
    m_dataState = dataState;
  }

  public void run()
  {
    Connection connection = null;
    try
    {
      WizardState wizardState = m_dataState.getparentWizardState();
      TargetState targetState = (TargetState)wizardState.getStep(StepType.TARGET_STEP);
      Object targetValueStep = wizardState.getStep(StepType.TARGET_VALUE_STEP);
      // Without a chosen target or a TargetValueState step, it returns quietly, setting nothing
      // and recording no exception; finally still marks the progress bar done.
      if (targetState == null || targetState.getTargetAttribute() == null ||
          !(targetValueStep instanceof TargetValueState))
      {
        return;
      }
      connection = DM4JConnectionManager.getConnection();
      String schema = m_dataState.getSelectedSchemaName();
      String table = m_dataState.getSelectedTableName();
      String target = targetState.getTargetAttribute();
      BrowserContext bc = wizardState.getBrowserContext();
      TargetValueDataSource values;
      // When the browser context's options are SVMCBuildStepOptions, the weight data source is
      // used; a missing context or other options get the plain one.
      if (bc != null && bc.getOptions() instanceof SVMCBuildStepOptions)
      {
        values = new TargetValueWeightDataSource(connection, schema, table, target);
      }
      else
      {
        values = new TargetValueDataSource(connection, schema, table, target);
      }
      values.run();
      // The data source keeps its failure instead of throwing, so it is rethrown here to reach the
      // catch below.
      if (values.getException() != null)
      {
        throw values.getException();
      }
      // A cancel after the read leaves the target value step unchanged.
      if (getProgressBar() != null && getProgressBar().hasUserCancelled())
      {
        return;
      }
      TargetValueCostMatrixDataSource costMatrix = new TargetValueCostMatrixDataSource(values);
      costMatrix.run();
      TargetValueState targetValueState = (TargetValueState)targetValueStep;
      targetValueState.setTargetValues(values);
      targetValueState.setTargetValueCostMatrix(costMatrix);
    }
    catch (Exception ex)
    {
      setException(ex);
    }
    finally
    {
      // A failure on close is swallowed so it cannot replace the exception recorded above or skip
      // marking the progress bar done.
      try
      {
        if (connection != null)
        {
          connection.close();
        }
      }
      catch (Exception ex)
      {
      }
      if (getProgressBar() != null)
      {
        getProgressBar().setDoneStatus();
      }
    }
  }
}
