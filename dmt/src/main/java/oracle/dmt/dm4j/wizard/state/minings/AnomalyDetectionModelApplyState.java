/*
 * Holds the settings of a wizard that applies an anomaly detection model, and runs the apply when
 * construct is called. For a wizard opened on an existing object (isOld), a loader first reads
 * that object under a progress dialog and must pass three checks before a builder does the work; a
 * new object goes straight to the builder. Step changes are checked through synchronize.
 */
package oracle.dmt.dm4j.wizard.state.minings;

import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelApplyBuilder;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The state of the anomaly detection model apply wizard.
 */
public class AnomalyDetectionModelApplyState extends WizardState
{
  private static final String DEFAULT_APPLY_NAME = "AnomalyApply";

  public AnomalyDetectionModelApplyState(BrowserContext browserContext, Connection connection, boolean bOld)
    throws Exception
  {
    super(browserContext, connection, bOld);
  }

  public String getDefaultModelName()
  {
    return DEFAULT_APPLY_NAME;
  }

  /**
   * An existing apply is read by the loader first; then the builder applies the model.
   */
  public void construct() throws Exception
  {
    // Only an existing object is read back; a new one skips the loader and its prompts.
    if (isOld())
    {
      m_loader = new AnomalyDetectionModelApplyLoader(this, getBrowserContext().getMiningObjectName());
      ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                       ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
      m_loader.setProgressBar(pd);
      pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
      // The loader's own failure is tested before any cancel, so a failed read surfaces as that
      // exception rather than as a cancel, even when the user also cancelled the dialog.
      if (m_loader.getException() != null)
      {
        throw m_loader.getException();
      }
      if (pd.hasUserCancelled())
      {
        throw new Exception(USER_CANCEL);
      }
      if (!m_loader.promptForPDS())
      {
        throw new Exception(USER_CANCEL);
      }
      if (!m_loader.validate())
      {
        throw new Exception(USER_CANCEL);
      }
    }
    m_builder = new AnomalyDetectionModelApplyBuilder(this);
    m_builder.construct();
  }

  /**
   * Checks the data of the data step against the selected model.
   */
  public boolean synchronize(Vector messages, WizardStepState changedState)
  {
    return synchronizeDataToModel(messages, changedState);
  }
}
