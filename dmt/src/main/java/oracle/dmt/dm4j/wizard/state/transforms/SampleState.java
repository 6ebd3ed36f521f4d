/*
 * Wizard state for a sample transform that passes code generation and SQL retrieval to a
 * SampleDirector created in both constructors.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.SampleDirector;

/**
 * Wizard state transform.
 *
 */
public class SampleState extends TransformWizardState {


  public SampleState(BrowserContext context, Connection connection) {
    super(context, connection);

    m_director = new SampleDirector(this);
  }

  public SampleState(BrowserContext context, Connection connection, boolean constructCodeGen) {
    super(context, connection);

    m_director = new SampleDirector(this);
  }

  public void constructCodGen() throws Exception
  {
    // The cast holds because both constructors assign a SampleDirector.
    if (m_director != null)
      ((SampleDirector)m_director).constructCodeGen();
  }
  
  public Vector getTxSQL(String creationMode) throws Exception
  {
    // Returns null when there is no director, so callers must handle a null vector.
    if (m_director != null)
      return m_director.getTxSQL(creationMode);

    return null;
  }
}
