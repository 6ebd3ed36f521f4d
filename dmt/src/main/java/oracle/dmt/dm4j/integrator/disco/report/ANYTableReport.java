package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Report over any table listed in the metadata. Its single definition selects every column of the
 * named object.
 */
public class ANYTableReport extends DiscoReport 
{
    // Data member declarations
    private Connection m_dmeConn = null;
    private String m_dmObjName = null;
    
    /**
     * Constructor for any tables included in the dm4j metadata
     */
    public ANYTableReport(Connection dmeConn,
                           String dmObjName,
                           Vector reportTableNames, 
                           Vector objDescription,
                           Vector dmObjectTypes,
                           Vector createReportFlags) throws SQLException
    {
       // Calls to superclass constructor must be at the top of the subclass constructor
        super(((OraConnection)dmeConn).getDatabaseConnection());
        
        // Set default member variables
        m_dmeConn = dmeConn;
        m_dmObjName = dmObjName;
        m_reportTableNames = reportTableNames;
        // Both fields hold the same Vector, so a change made through either one is seen by the
        // other.
        m_reportGWObjectNames = m_reportTableNames;
        m_GWObjectTypes = dmObjectTypes;
        m_objDescription = objDescription;
        m_gwObjCreateFlags = createReportFlags;  
        
        // Setting m_reportTableDefinitions data member
        m_reportTableDefinitions = new Vector();
        // The name is placed into the SQL exactly as given, so it must already be a name the
        // database accepts as written.
        m_reportTableDefinitions.add("SELECT * FROM " + m_dmObjName);
        
    } // end of Constructor
} // end of ANYTableReport
