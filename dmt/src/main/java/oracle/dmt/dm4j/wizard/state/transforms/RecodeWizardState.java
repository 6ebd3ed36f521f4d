package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.RecodeDirector;

/**
 * Model the state for the recode wizard: a table or view whose column values are replaced by the values of a scheme, into a new view.
 */
public class RecodeWizardState extends TransformWizardState
{
  public RecodeWizardState(BrowserContext context, Connection connection)
  {
    super(context, connection);
    // The director receives this state before the constructor returns; the field stays null until
    // this line.
    m_director = new RecodeDirector(this);
  }
}
