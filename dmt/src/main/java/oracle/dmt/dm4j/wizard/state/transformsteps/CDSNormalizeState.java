package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;

import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.NormalizeScheme;

/**
 * State of the normalization scheme dialog for a column of the input of an activity step, a
 * complex data structure whose sampled data the statistics are computed on.
 */
public class CDSNormalizeState extends NormalizeState
{
  private ComplexDataStructure m_sampledInputCDS;

  public CDSNormalizeState(ComplexDataStructure sampledInputCDS, String attribute,
                           NormalizeScheme scheme, boolean normalized)
  {
    // The parent works on the case schema and case table of the sampled structure, so
    // sampledInputCDS must not be null.
    super(sampledInputCDS.getCaseSchema(), sampledInputCDS.getCaseTable(), attribute, scheme,
          normalized);
    m_sampledInputCDS = sampledInputCDS;
  }

  protected NormalizeSchemeStat createSchemeStat(Connection conn, NormalizeScheme scheme)
    throws Exception
  {
    // Statistics are taken from the complex data structure instead of the plain table.
    return new CDSNormalizeSchemeStat(conn, m_sampledInputCDS, m_attribute, scheme);
  }
}
