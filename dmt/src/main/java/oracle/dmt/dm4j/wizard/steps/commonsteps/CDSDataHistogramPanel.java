/*
 * Plugs a query-result type into the data histogram panel: the constructor passes every argument
 * unchanged to DataHistogramPanel. createDataQueryResult builds a CDSDataQueryResult from the
 * fields that superclass holds.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.sql.Connection;

import oracle.dmt.dm4j.datasources.CDSDataQueryResult;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DataQueryResult;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dss.graph.Graph;

public class CDSDataHistogramPanel extends DataHistogramPanel
{

  public CDSDataHistogramPanel(DM4JDialog parent,
                               Connection conn,
                               Graph graph,
                               String functionName,
                               String[] attributeMapping,
                               String[] valueMapping,
                               ComplexDataStructure sampledCDS,
                               NormalizeDataSource cdsModel,
                               String attributeName,
                               String numberOfBins,
                               String tailPercent) throws Exception
  {
    super(parent,conn,graph,functionName,attributeMapping,valueMapping,
          sampledCDS,cdsModel,attributeName,numberOfBins,tailPercent);
  }

  /**
   * The result covers only the current attribute, passed both as a one-element column array and as
   * the attribute name. The binning, tail, transactional and mapping settings come from inherited
   * fields.
   */
  protected DataQueryResult createDataQueryResult() throws Exception
  {
    CDSDataQueryResult resultSet =
      new CDSDataQueryResult(
            m_conn,
            m_functionName,
            m_sampledCDS,
            m_cdsModel,
            new String[]{m_attributeName},
            m_attributeName,
            m_numberofBins,
            m_tailPercent,
            m_isTransactional,
            m_attributeMapping,
            m_valueMapping,
            m_seqIdMapping);

    return resultSet;
  } // createDataQueryResult
}
