package oracle.dmt.dm4j.wizard.state.minings;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.minings.ExplainBuilder;

/**
 * The state of the explain wizard, which finds how strongly the attributes of the data explain
 * an attribute.
 */
public class ExplainState extends ModelBuildState
{
  private static final String DEFAULT_MODEL_NAME = "Explain";

  public ExplainState(BrowserContext browserContext, Connection connection, boolean bOld)
    throws Exception
  {
    super(browserContext, connection, bOld);
  }

  public String getDefaultModelName()
  {
    return DEFAULT_MODEL_NAME;
  }

  /**
   * An old explain wizard reads nothing through a loader here; the builder is made at once for new
   * and old wizards alike.
   */
  public void construct() throws Exception
  {
    m_builder = new ExplainBuilder(this);
    m_builder.construct();
  }
}
