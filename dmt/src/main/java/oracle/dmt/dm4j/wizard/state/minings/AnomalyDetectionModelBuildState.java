/*
 * Holds the settings of the anomaly detection model build wizard and, in construct, builds the
 * model. When the wizard was opened on an existing model, a loader given the launching context's
 * mining object name reads it back under a progress dialog, and the build goes ahead only when
 * that read neither failed nor was cancelled and both promptForPDS and validate return true.
 */
package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelBuildBuilder;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelBuildLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The state of the anomaly detection model build wizard.
 */
public class AnomalyDetectionModelBuildState extends ModelBuildState
{
  private static final String DEFAULT_MODEL_NAME = "AnomalyModel";

  public AnomalyDetectionModelBuildState(BrowserContext browserContext, Connection connection, boolean bOld)
    throws Exception
  {
    super(browserContext, connection, bOld);
  }

  public String getDefaultModelName()
  {
    return DEFAULT_MODEL_NAME;
  }

  /**
   * An existing model is read by the loader first; then the builder builds the model.
   */
  public void construct() throws Exception
  {
    if (isOld())
    {
      m_loader = new AnomalyDetectionModelBuildLoader(this, getBrowserContext().getMiningObjectName());
      ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                       ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
      m_loader.setProgressBar(pd);
      pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
      if (m_loader.getException() != null)
      {
        throw m_loader.getException();
      }
      if (pd.hasUserCancelled())
      {
        // An exception with the USER_CANCEL message is the one doAbortCancel treats as a plain
        // cancel: it is neither added to the validations nor shown as an error.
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
    m_builder = new AnomalyDetectionModelBuildBuilder(this);
    m_builder.construct();
  }
}
