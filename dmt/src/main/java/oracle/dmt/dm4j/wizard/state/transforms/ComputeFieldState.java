package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.ComputeFieldDirector;

/**
 * Model the state for the compute field wizard: a table or view with new columns computed from expressions, into a new view.
 */
public class ComputeFieldState extends TransformWizardState
{
  public ComputeFieldState(BrowserContext context, Connection connection)
  {
    super(context, connection);
    // Assigned after super returns; with no director, construct does nothing and the SQL getters
    // return empty strings or null.
    m_director = new ComputeFieldDirector(this);
  }
}
