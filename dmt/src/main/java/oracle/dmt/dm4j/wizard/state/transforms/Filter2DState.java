package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.Filter2DDirector;

/**
 * Model the state for the filter wizard: the rows of a table or view that meet a condition, into a new view.
 */
public class Filter2DState extends TransformWizardState
{
  public Filter2DState(BrowserContext context, Connection connection)
  {
    super(context, connection);
    // Without this assignment the inherited construct would do nothing and the getters would
    // return empty strings or null.
    m_director = new Filter2DDirector(this);
  }
}
