/*
 * Builds report table definitions for test metrics: one SELECT * query each for a caller-named
 * confusion matrix, lift and ROC table.
 */
package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Report Tables for test metrics (confusion matrix, lift, ROC)
 *
 */

public class CTMReport extends DiscoReport
{
  private Connection m_dmeConn = null;
  private String m_dmObjName   = null;
  private final static String QRY_CFM = "SELECT * FROM ";
  private final static String QRY_LFT = "SELECT * FROM ";
  private final static String QRY_ROC = "SELECT * FROM ";


  /**
   * Adds exactly three entries, in the order confusion matrix, lift, ROC. A null name adds a null
   * entry so the later positions do not shift. Names are appended unquoted, so MY_LIFT yields
   * SELECT * FROM MY_LIFT.
   */
  public CTMReport (Connection conn, String dmObjName, String cfmName, String lftName, String rocName,
                    Vector reportTableNames, Vector objDescription, Vector GWObjectTypes, Vector gwObjCreateFlags) throws SQLException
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

      if ( cfmName == null ) { m_reportTableDefinitions.add(null);}
      else { m_reportTableDefinitions.add(new StringBuffer().append(QRY_CFM).append(cfmName).toString()); }

      if ( lftName == null ) { m_reportTableDefinitions.add(null);}
      else { m_reportTableDefinitions.add(new StringBuffer().append(QRY_LFT).append(lftName).toString()); }

      if ( rocName == null ) { m_reportTableDefinitions.add(null);}
      else { m_reportTableDefinitions.add(new StringBuffer().append(QRY_ROC).append(rocName).toString()); }
   }

}
