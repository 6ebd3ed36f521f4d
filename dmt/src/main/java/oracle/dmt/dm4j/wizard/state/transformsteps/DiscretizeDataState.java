package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data step of the binning wizards (discretize, outlier treatment, missing values). Besides the
 * selected table and its case format it holds the attribute list with the statistics of the
 * data, which the data usage step shows and the binning models are built from. The attribute list
 * is read when the user leaves this step, again for each new source.
 */
public class DiscretizeDataState extends MultiRecordCaseData
{
  /**
   * This stays null until the first read succeeds. A failed or cancelled read leaves the earlier
   * list in place.
   */
  private DiscretizationLDSDataSource m_ldsDataSource = null;
  /** The source the attribute list was read for. */
  private String m_loadedSource = null;

  public DiscretizeDataState(WizardState wState, String stepDisplayName, StepType stepType)
  {
    super(wState, stepDisplayName, stepType);
  }

  public boolean postValidate(Vector validations) throws Exception
  {
    if (!super.postValidate(validations))
      return false;
    // The attribute list is read only when the superclass checks pass. A false result keeps the
    // user on this step.
    return loadLDSDataSource();
  }

  /**
   * @return the attribute list of the selected source, read first if it is not read yet
   */
  public DiscretizationLDSDataSource getLDSDataSource()
  {
    // The list is read again whenever any part of the source key has changed since the last
    // successful read.
    if (m_ldsDataSource == null || !getSourceKey().equals(m_loadedSource))
    {
      try
      {
        loadLDSDataSource();
      }
      catch (Exception e)
      {
        // After an abort the previously held list is returned, and it may be null.
        getparentWizardState().doAbortCancel(e);
      }
    }
    return m_ldsDataSource;
  }

  private String getSourceKey()
  {
    // The key joins every setting that shapes the attribute list, so changing the schema, table,
    // case format or any mapping forces a new read.
    return getSelectedSchemaName() + "." + getSelectedTableName() + "." +
           isMultipleRecordCaseFormat() + "." + getSequenceIDMapping() + "." +
           getAttributeNameMapping() + "." + getValueMapping() + "." + isSingleMetric();
  }

  /**
   * Reads the attributes and their statistics under a progress bar; false when it failed or the
   * user cancelled.
   */
  protected boolean loadLDSDataSource() throws Exception
  {
    String key = getSourceKey();
    if (m_ldsDataSource != null && key.equals(m_loadedSource))
      return true;

    DiscretizationLDSDataSource lds = createLDSDataSource();

    String title = ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE");
    ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), title, lds, true);
    lds.setProgressBar(progressBar);
    progressBar.start(title, "");
    // This blocks until the read finishes or is cancelled. Both checks below read the outcome only
    // after that.
    progressBar.waitUntilDone();

    // An error is checked before cancellation, so it is reported even if the user also cancelled.
    if (lds.getException() != null)
    {
      setState(StepStateType.DIRTY);
      getparentWizardState().doAbortCancel(lds.getException());
      return false;
    }
    if (progressBar.hasUserCancelled())
    {
      setState(StepStateType.DIRTY);
      return false;
    }
    // The list and its key are stored together and only on success, so they always describe the
    // same source.
    m_ldsDataSource = lds;
    m_loadedSource = key;
    return true;
  }

  /**
   * Creates the attribute list of the selected source: from the input of the activity step when
   * launched from the activity guide, otherwise from the selected table.
   */
  protected DiscretizationLDSDataSource createLDSDataSource() throws Exception
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    // From the activity guide, the activity's sampled and full inputs are used, and the selected
    // schema and table are not.
    if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {
      return new CDSLDSDataSource(DM4JConnectionManager.getDbConnection(), this, bc.getActivity(),
                                  bc.getSampledInputDataDescriptor(), bc.getInputDataDescriptor(),
                                  true, isMultipleRecordCaseFormat());
    }
    return new DiscretizationLDSDataSource(DM4JConnectionManager.getDbConnection(), this,
                                           getSelectedSchemaName(), getSelectedTableName(),
                                           false, true, isSingleMetric());
  }
}
