/*
 * Sets up the clustering model build wizard. When an existing model is rebuilt, construct first
 * runs the loader behind a progress bar. It ends with an exception on a loader failure, a cancel,
 * a declined prompt or a failed validation. Only after all of these pass does it create and
 * construct the clustering builder.
 */
package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.ClusteringModelBuildBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClusteringModelBuildLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The state of the clustering model build wizard.
 */
public class ClusteringModelBuildState extends ModelBuildState
{
  private static final String DEFAULT_MODEL_NAME = "ClusModel";

  public ClusteringModelBuildState(BrowserContext browserContext, Connection connection, boolean bOld)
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
      // The loader reads the mining object that the browser context names.
      m_loader = new ClusteringModelBuildLoader(this, getBrowserContext().getMiningObjectName());
      ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                       ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
      // The bar is handed to the loader before start runs it.
      m_loader.setProgressBar(pd);
      pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
      // This is checked first, so a loader failure is rethrown as it is, even if the user also
      // cancelled.
      if (m_loader.getException() != null)
      {
        throw m_loader.getException();
      }
      if (pd.hasUserCancelled())
      {
        throw new Exception(USER_CANCEL);
      }
      // A declined prompt and a failed validation both end as the same USER_CANCEL exception as
      // the cancel button, so a caller cannot tell the three apart.
      if (!m_loader.promptForPDS())
      {
        throw new Exception(USER_CANCEL);
      }
      if (!m_loader.validate())
      {
        throw new Exception(USER_CANCEL);
      }
    }
    // A new wizard comes here directly; an old one comes here only after all four checks passed.
    m_builder = new ClusteringModelBuildBuilder(this);
    m_builder.construct();
  }
}
