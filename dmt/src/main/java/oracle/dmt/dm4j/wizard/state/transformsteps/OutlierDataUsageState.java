/*
 * Runs when the user leaves the data usage step: postValidate reads the name and data steps, marks
 * the settings step unloaded, opens its own database connection, builds the numeric model and
 * computes it under a progress bar, blocking until it ends. A failure or cancel leaves this step
 * dirty and returns false. The connection is closed in the finally block whatever happens.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSOutlierDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data usage step of the outlier treatment wizard. When the user leaves it, the statistics of the
 * numeric attributes are computed into an OutlierDiscretizeDataSource, from which the settings
 * step offers the tail cut-offs. Outlier treatment has no categorical model.
 */
public class OutlierDataUsageState extends DiscretizationDataUsageState
{
  public OutlierDataUsageState(WizardState parentWizardState, String stateName, StepType stepType)
  {
    super(parentWizardState, stateName, stepType);
  }

  /**
   * postValidate stores only OutlierDiscretizeDataSource instances, the activity guide one being a
   * subclass, so this cast holds for what it sets.
   */
  public OutlierDiscretizeDataSource getNumericModel()
  {
    return (OutlierDiscretizeDataSource)super.getNumericModel();
  }

  /**
   * Builds the numeric model of the selected data under a progress bar; false when it failed or
   * the user cancelled.
   */
  public boolean postValidate(Vector result) throws Exception
  {
    DiscretizationViewNameState nameStep =
      (DiscretizationViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
    DiscretizeDataState dataStep =
      (DiscretizeDataState) getparentWizardState().getStep(StepType.DATA_STEP);
    BrowserContext bc = getparentWizardState().getBrowserContext();
    boolean bSucceed = true;
    Connection connection = null;
    try
    {
      // the settings step reads the new model when it is shown again
      DiscretizationSettingsState settings =
        (DiscretizationSettingsState) getparentWizardState().getStep(StepType.SETTING_STEP_1);
      if (settings != null)
        settings.setState(StepStateType.UNLOADED);

      // A connection of its own, separate from the wizard's, so this method closes it itself in
      // the finally block.
      connection = DM4JConnectionManager.getDbConnection();
      OutlierDiscretizeDataSource model;
      // Data in multiple record case format also passes the attribute, value and sequence id
      // mappings and the single metric flag, so the model can read the cases from their rows.
      if (dataStep.isMultipleRecordCaseFormat())
      {
        model = new OutlierDiscretizeDataSource(connection, getLDSDataSource(),
                                                dataStep.getSelectedTableName(),
                                                dataStep.getSelectedSchemaName(),
                                                DM4JConnectionManager.getUser(),
                                                nameStep.getViewName(),
                                                dataStep.getAttributeNameMapping(),
                                                dataStep.getValueMapping(),
                                                dataStep.getSequenceIDMapping(),
                                                dataStep.isSingleMetric());
      }
      else if (bc.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE)
      {
        // From the activity guide the model reads the name step's sampled view rather than the
        // selected table and schema.
        model = new CDSOutlierDiscretizeDataSource(connection, getLDSDataSource(),
                                                   DM4JConnectionManager.getUser(),
                                                   nameStep.getSampledViewName(),
                                                   nameStep.getViewName());
      }
      else
      {
        model = new OutlierDiscretizeDataSource(connection, getLDSDataSource(),
                                                dataStep.getSelectedTableName(),
                                                dataStep.getSelectedSchemaName(),
                                                DM4JConnectionManager.getUser(),
                                                nameStep.getViewName());
      }
      // The model needs the browser context and its progress bar before the computation starts.
      model.setBrowserContext(bc);
      setNumericModel(model);

      // From the activity guide the progress dialog is hidden and given an empty title.
      boolean hide = (bc.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE);
      String title = hide ? "" : ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE");
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), title, model, true, hide);
      model.setProgressBar(progressBar);
      progressBar.start(title, "");
      // Waits for the computation to finish, so the checks below see its final exception and
      // cancel flag.
      progressBar.waitUntilDone();

      // An exception is checked before a cancel: the step becomes dirty so it is validated again,
      // and the wizard aborts with that exception.
      if (model.getException() != null)
      {
        setState(StepStateType.DIRTY);
        bSucceed = false;
        getparentWizardState().doAbortCancel(model.getException());
      }
      else if (progressBar.hasUserCancelled())
      {
        // A cancel only marks the step dirty and stops the move; the wizard is not aborted.
        setState(StepStateType.DIRTY);
        bSucceed = false;
      }
    }
    finally
    {
      try
      {
        if (connection != null)
          connection.close();
      }
      catch (Exception e)
      {
        // A failed close is printed, not thrown, so it cannot replace the result or an exception
        // from the try block.
        e.printStackTrace();
      }
    }
    return bSucceed;
  }
}
