/*
 * Runs a data query over a sampled complex data structure, giving the base result that structure's
 * case table and schema. The structure and the normalize source are kept so that the numeric
 * source created on demand reads the same complex data.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

public class CDSDataQueryResult extends DataQueryResult {

  private ComplexDataStructure m_sampleCDS = null;
  private NormalizeDataSource m_cdsModel = null;

  /**
   * Constructor
   */
  public CDSDataQueryResult (Connection conn, String cp, 
                             ComplexDataStructure sampledCDS, NormalizeDataSource complexAttributesDataSource, 
                             String[] result, String attribute, 
                             int intervals, double tail,
                             boolean isNumeric, String value, 
                             String t1, String t2) throws Exception {
    super(conn, cp, sampledCDS.getCaseTable(), sampledCDS.getCaseSchema(), 
          result, attribute, intervals, tail, 
          isNumeric, value, t1, t2, false);
    m_sampleCDS = sampledCDS;
    m_cdsModel = complexAttributesDataSource;
  }

  /**
   * Builds a complex-data numeric source from the inherited connection, function, attribute, bin
   * count and tail percent, plus the kept structure and model.
   */
  protected NumericDataSource get2dNumericDataSource() throws Exception {
    NumericDataSource origDS = new CDSNumericDataSource( m_conn, m_functionName, m_attributeName, 
                                                         m_sampleCDS, m_cdsModel,
                                                         m_numberofBins, m_tailPercent );
    return origDS;
  }

}
