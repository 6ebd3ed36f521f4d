package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.jdm.resource.OraConnection;

public class ApplyReport extends DiscoReport
{
   // Data member declarations
   private Connection m_dmeConn = null;
   private String m_dmObjName = null;
    // Query to be used for apply report    
    private static final String QRY_AP = "select * from ";
    /**
     * Labels ten-point bands with the higher bound first. For example, 0.73 gives trunc(0.83,1)
     * and trunc(0.73,1), i.e. .8 - .7. Any probability of 1.0 or more is labelled '1 - .9'.
     */
    private static final String QRY_AP_PROBABILITY_GROUP = 
        "select aop.*, case when probability < 1.0 then trunc((probability+0.1), 1) || ' - ' || trunc(probability, 1) else '1 - .9' end as probability_group from ";

   /**
    * Constructor for an apply or transform output table
    */
   public ApplyReport(Connection dmeConn, 
                       String dmObjName,
                       String owner,
                       Vector reportTableNames, 
                       Vector objDescription,
                       Vector dmObjectTypes,
                       Vector createReportFlags) throws SQLException
   {
       // Calls to superclass constructor must be at the top of the subclass constructor
       super(((OraConnection)dmeConn).getDatabaseConnection());
       
       // Set default member variables
       m_dmeConn = dmeConn;
       // A null or blank owner leaves the name unqualified, so it resolves in the connected
       // schema.
       if (owner == null || owner.trim().length() == 0) {
           m_dmObjName = dmObjName;
       } else {
           m_dmObjName = owner + "." + dmObjName;
       }
       m_reportTableNames = reportTableNames;
       m_reportGWObjectNames = m_reportTableNames;
       m_GWObjectTypes = dmObjectTypes;
       m_objDescription = objDescription;
       m_gwObjCreateFlags = createReportFlags; 
       
       // Setting m_reportTableDefinitions data member
       m_reportTableDefinitions = new Vector();
       
	   // label apply report
	   if (doesProbabilityColumnExist(dmObjName, owner)) {
		   // The alias aop is required because the select list refers to aop.*.
		   m_reportTableDefinitions.add(QRY_AP_PROBABILITY_GROUP + m_dmObjName + " aop");
	   } else {
		   m_reportTableDefinitions.add(QRY_AP + m_dmObjName);
	   }
   }

   /**
    * Checks to see if the PROBABILITY column exists and
    * is of the NUMBER data type
    */
   private boolean doesProbabilityColumnExist(final String tableName,
		                                      final String owner)
   {
       PreparedStatement pstmt = null;
       ResultSet rslt = null;
       boolean exists = false;
	   try
	   {
		   if (owner == null || owner.trim().length() == 0) {
	           // Without an owner, only the connected user's tables are searched.
	           pstmt = this.m_dbConn.prepareStatement("select * from user_tab_cols where table_name=? and column_name='PROBABILITY' and data_type='NUMBER'");
	           // What we receive is the encoded value
	           pstmt.setString(1, DM4JStringUtils.trimDoubleQuotes(tableName));
	           rslt = pstmt.executeQuery();
	           if (rslt.next()) 
	           {
	        	   exists = true;
	           }
		   }
		   else {
	           pstmt = this.m_dbConn.prepareStatement("select * from all_tab_cols where owner=? and table_name=? and column_name='PROBABILITY' and data_type='NUMBER'");
	           pstmt.setString(1, owner);
	           pstmt.setString(2, tableName);
	           rslt = pstmt.executeQuery();
	           if (rslt.next()) 
	           {
	        	   exists = true;
	           }
		   }
	   }
	   catch (SQLException e)
	   {
		   // ignore
	   }
	   finally
	   {
		   // Each close has its own try, so a failure closing the result set still lets the
		   // statement be closed.
		   try {if (rslt != null) rslt.close();} catch (SQLException e) {}
		   try {if (pstmt != null) pstmt.close();} catch (SQLException e) {}
	   }
	   return exists;
   }

   
} // end of ApplyReport
