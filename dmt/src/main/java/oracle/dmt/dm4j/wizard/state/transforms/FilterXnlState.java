package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.FilterXnlDirector;

/**
 * Model the state for the transactional filter wizard: the rows of a table in multiple record case format whose attributes are kept, into a new table or view.
 */
public class FilterXnlState extends TransformWizardState
{
  public FilterXnlState(BrowserContext context, Connection connection)
  {
    super(context, connection);
    // Assigned into the TransformWizardState field that construct, finish and the SQL getters
    // read.
    m_director = new FilterXnlDirector(this);
  }
}
