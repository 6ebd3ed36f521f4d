package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.AggregateDirector;

/**
 * Model the state for the aggregate wizard: the aggregations, grouped and filtered, of a table or view, into a new view.
 */
public class AggregateState extends TransformWizardState
{
  public AggregateState(BrowserContext context, Connection connection)
  {
    super(context, connection);
    // The director is created after the super constructor, so it receives a state whose base
    // fields are already set.
    m_director = new AggregateDirector(this);
  }
}
