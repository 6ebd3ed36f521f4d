/*
 * Builds a single report table definition for a decision tree model, with one row per non-root
 * node giving its prediction, confidence, support, leaf flag and rule text, all read from the
 * model's PMML details through SQL/XML functions. The constructor substitutes the escaped model
 * name into QRY_DT and stores the result.
 */
package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Oracle Decision Tree Report Tables using Data Mining Oracle specific API
 *
 */

public class DTReport extends DiscoReport
{
  private Connection m_dmeConn = null;
  private String m_dmObjName   = null;
  
  /**
   * The pmml step reads the model XML once and takes node 0's record count as the total. The nodes
   * step yields one row per Node element and flags it a leaf when no descendant Node has an id.
   * Confidence is the first ScoreDistribution count divided by the node count. Support is the node
   * count divided by the total, so 30 of 40 records in a 200-record tree gives 0.75 and 0.2. The
   * rule concatenates predicate attributes of the node and its ancestors, then REPLACE maps
   * operator names and &quot; entities to symbols and quotes.
   */
  public final static String QRY_DT =
            new StringBuffer("with pmml as (select a.pmmldoc.extract('//Node[@id=0]/@recordCount').getNumberVal() total_record_count, pmmldoc ").
                    append("from (select dbms_data_mining.get_model_details_xml('MODEL_NAME').extract('/') pmmldoc from dual) a), ").
                    append("nodes as (select nds.extract('/Node/@id').getNumberVal() node_id, nds.extract('/Node/@score').getStringVal() Prediction, nds.extract('/Node/ScoreDistribution[1]/@recordCount').getNumberVal() Prediction_count, nds.extract('/Node/@recordCount').getNumberVal() record_count, case when nds.extract('/Node/descendant::Node/@id').getStringVal() is null then 'YES' ELSE 'NO' END  IS_LEAF ").
                    append("from pmml, table(xmlsequence(extract(pmml.pmmldoc, '//Node'))) nds) ").
                    append("select nodes.*, nodes.prediction_count/nodes.record_count confidence, nodes.record_count/pmml.total_record_count support,").
                    append("replace(replace(replace(replace(replace(replace(replace(replace(replace(extract(extract(").
                    append("pmml.pmmldoc, concat(concat('//Node[@id=', nodes.node_id),']/ancestor-or-self::Node')), ").
                    append("'Node/CompoundPredicate[1]//SimplePredicate[1]/@field | ").
                    append("Node/CompoundPredicate[1]//SimplePredicate[1]/@operator | ").
                    append("Node/CompoundPredicate[1]//SimplePredicate[1]/@value | ").
                    append("Node/CompoundPredicate[1]//SimpleSetPredicate[1]/@field | ").
                    append("Node/CompoundPredicate[1]//SimpleSetPredicate[1]/@booleanOperator | ").
                    append("Node/CompoundPredicate[1]//SimpleSetPredicate[1]/Array/text() | ").
                    append("Node/SimplePredicate/@field | ").
                    append("Node/SimplePredicate[1]/@operator | ").
                    append("Node/SimplePredicate[1]/@value | ").
                    append("Node/SimpleSetPredicate[1]/@field | ").
                    append("Node/SimpleSetPredicate[1]/@booleanOperator | ").
                    append("Node/SimpleSetPredicate[1]/Array/text() ').getStringVal(), ").
                    append("'&quot; &quot;', ''', '''), '&quot;', ''''), ").
                    append("'isIn', ' isIn '), 'greaterThan | &gt;', ' > '), ").
                    append("'lessThan | &lt;', ' < '), ").
                    append("'lessOrEqual', ' <= '), ").
                    append("'greaterOrEqual', ' >= '), ").
                    append("'equal', ' = '), ").
                    append("'notEqual', ' != ') rule ").
                    append("from pmml, nodes ").
                    append("where nodes.node_id >=1").toString();


  public DTReport (Connection conn, String dmObjName, Vector reportTableNames, Vector objDescription, Vector GWObjectTypes,
                    Vector gwObjCreateFlags) throws SQLException
  {
      super(((OraConnection)conn).getDatabaseConnection());

      m_dmeConn = conn;
      m_dmObjName = dmObjName;
      m_reportTableNames = reportTableNames;
      m_reportGWObjectNames = m_reportTableNames;
      m_GWObjectTypes = GWObjectTypes;
      m_objDescription = objDescription;
      m_gwObjCreateFlags = gwObjCreateFlags;

      m_reportTableDefinitions = new Vector<String>();

   // MODEL_NAME appears once, inside the get_model_details_xml literal. The final filter node_id
   // >= 1 leaves the root out of the report.
   m_reportTableDefinitions.add(QRY_DT.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)));
   }

  /**
   * Same escaping as CLUReport: single quotes are doubled for the SQL literal and $ is escaped for
   * replaceAll.
   */
  private static String literalReplacement(String value)
  {
    return value.replace("'", "''").replaceAll("\\$", "\\\\\\$");
  }
}
