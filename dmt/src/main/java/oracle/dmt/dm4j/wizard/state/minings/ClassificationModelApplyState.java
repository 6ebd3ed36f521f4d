/*
 * Holds the settings of the classification model apply wizard and performs the apply in construct.
 * For an existing apply the loader reads it back under a progress dialog first, and construct
 * stops with an exception at the first failed check, so the builder never runs after a failed or
 * cancelled read.
 */
package oracle.dmt.dm4j.wizard.state.minings;

import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyBuilder;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * The state of the classification model apply wizard; its synchronization is that of the classification result wizards.
 */
public class ClassificationModelApplyState extends ClassificationModelResultState
{
  private static final String DEFAULT_APPLY_NAME = "ClassApply";

  public ClassificationModelApplyState(BrowserContext browserContext, Connection connection, boolean bOld)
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
    if (isOld())
    {
      m_loader = new ClassificationModelApplyLoader(this, getBrowserContext().getMiningObjectName());
      ProgressBar pd = new ProgressBar(BrowserFrame.getMainFrame(),
                                       ResourceUtilities.getUILabel("MODEL_REBUILD_DIALOG_TITLE"), m_loader, true);
      m_loader.setProgressBar(pd);
      pd.start(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_DESC"), null);
      if (m_loader.getException() != null)
      {
        throw m_loader.getException();
      }
      // The dialog's cancel is checked only after the loader's exception, so a read that failed
      // reports its error even if cancel was also pressed.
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
    // The builder is made afresh on each call and replaces any earlier one in m_builder.
    m_builder = new ClassificationModelApplyBuilder(this);
    m_builder.construct();
  }
}
