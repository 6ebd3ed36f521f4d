package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Report listing a model's attribute importance and rank, one CREATE ... AS query per report.
 */
public class KeyFactorReport extends DiscoReport
{
  /** The data mining connection */
  private Connection m_dmeConn = null;
  
  /** The model's name */
  private String m_dmObjName = null;
  
  /** 
   * SELECT statement that specifies the key drivers
   */
  private static final String QRY_AI = "select ai.attribute_name KEY_FACTOR, "+
  "ai.importance_value importance, ai.rank rank from table(dbms_data_mining."+
  "GET_MODEL_DETAILS_AI('MODEL_NAME')) ai";
  

  /**
   * Constructor
   * 
   *  create the SQL query to extract the key factors
   *  store the [long] table name
   */
  public KeyFactorReport(Connection dmeConn, String mdlName, 
    Vector reportTablenames, Vector objDescriptions, Vector objTypes,
    Vector gwObjCreateFlags) throws SQLException
  {
    // Fails with ClassCastException unless the JDM connection is an OraConnection.
    super(((OraConnection)dmeConn).getDatabaseConnection());
    m_dmeConn = dmeConn;
    m_dmObjName = mdlName;
    
    // sql and long table names
    m_reportTableNames = reportTablenames;
    
    // EUL names must be the table name
    m_reportGWObjectNames = m_reportTableNames;
    
    // view type
    m_GWObjectTypes = objTypes;
    
    
    // descriptions
    m_objDescription = objDescriptions;
    
    // all objects to be created?
    m_gwObjCreateFlags = gwObjCreateFlags;
    
    // keep a list of table defs
    m_reportTableDefinitions = new Vector();
     
    // substistute the appropriate model name;
    // quotes in the model name are doubled for the SQL literal
    m_reportTableDefinitions.add(
        QRY_AI.replace("MODEL_NAME", m_dmObjName.replace("'", "''")));
  }
}
