/*
 * Checks whether a JDM connection and the database behind it are at a supported release.
 * validateConnection drives the flow: it reads the provider version through the JDM metadata, then
 * reads the server version from the ODM row of DBA_REGISTRY and, if that yields null, from
 * PRODUCT_COMPONENT_VERSION. It tests both against the 10.2 prefix and throws DM4JVersionException
 * with a localized message at the first check that fails. validateDMRole separately checks that
 * the schema holds DMUSER_ROLE. The class keeps no state.
 */
package oracle.dmt.dm4j;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.jdm.resource.OraConnection;

public class DM4JCommonUtils
{
  public static boolean isCompatibleServer( String  serverVersion )
  {
    // A prefix test: "10.2.0.1.0" passes, while "10.1.0.5.0" and "11.1.0.6.0" fail, and a null
    // version throws NullPointerException.
    if (serverVersion.startsWith("10.2"))
    {  
       return true;
    }
    
    return false;
  }

  public static boolean isCompatibleJavaApi(String  jdmVersion)
  {
    // Same 10.2 prefix rule as isCompatibleServer, applied to the JDM provider version.
    if (jdmVersion.startsWith("10.2"))
    {
      return true;
    }

    return false;
  }

  /**
   * This method takes the provided server and DME version and determines if it's a server/client combination that
   * has been certified.
   *
   * @return
   */
  public static boolean isClientAndServerCompatible(String jdmVersion, String serverVersion)
  {
    // Both halves apply the same prefix rule; validateConnection calls this only after each half
    // has already passed on its own.
    return( isCompatibleJavaApi( jdmVersion ) && isCompatibleServer( serverVersion ));
  }

  /**
   * This method issues a JDM API call to discover the provider version.
   *
   * @return String
   */
  public static String getJavaApiVersion(Connection jdmConnection)
      throws Exception
  {
    return jdmConnection.getMetaData().getProviderVersion();
  }
  
  /** 
   * Gets the patch release level of the JDM version string.
   * 
   * @param String release string 
   * @param int level field delimited by '.'
   * @return int release level, -1 if failure
   */
  public static int getPatchLevel(String version, int level)
  {
    // Returns the token at 1-based position level: "10.2.0.3.0" with level 4 reads 10, 2, 0 and 3
    // and returns 3, while level 6 runs out of tokens and returns -1. Level 0 leaves token null,
    // and parseInt then throws NumberFormatException, as it does for a non-numeric token, instead
    // of returning -1.
    StringTokenizer st = new StringTokenizer(version, ".");
    String token = null;
    try {
        for (int i = 0; i < level; i++)
        {
          token=st.nextToken();
        }
    } catch (NoSuchElementException e)
    {
        return -1; // patch version check error
    }
    return( Integer.parseInt(token) );
  }
  
   /*
    * Get Server version
    * 
    * @return String version string
    */
   public static String getServerVersion(java.sql.Connection con)
   {
       String serverVersion = getServerVersionFromRegistry(con);
       
       // A null from the registry, whether from a missing ODM row or a failed query, sends the
       // lookup on to the product banner; a null from both reaches the caller.
       if (null == serverVersion) {
           serverVersion = getServerVersionFromBanner(con);
       }
       return serverVersion; 
   }
   
   /*
    * Get server version data from PRODUCT_COMPONENT_VERSION
    */
   private static String getServerVersionFromBanner(java.sql.Connection con)
   {
     String version = null;
     
     // Matches PRODUCT exactly, trailing space included; any other product text finds no row, and
     // null is returned.
     String preQuery = "SELECT VERSION FROM PRODUCT_COMPONENT_VERSION " +
                       "WHERE PRODUCT = 'Oracle Database 10g Enterprise Edition '";            
     
     Statement stmt = null;
     ResultSet rset = null;

     try {

       stmt = con.createStatement();
       rset = stmt.executeQuery(preQuery);
       if( rset.next() )
       {
           String b = rset.getString("VERSION");
           version = b;
       }
       
     }
     catch( Exception e ) {
       // Any failure is printed and reported as null, the same as finding no row, so
       // getServerVersion either moves on to the next source or returns null.
       e.printStackTrace();
       return(null);
    }
    finally {
       try{
           if (null != stmt)  stmt.close();
       } catch (Exception e)
       {
       }
       try{
           if (null != rset)  rset.close();
       } catch (Exception e)
       {
       }
    }
      return( version );
   }
   
   /*
    * Get server version data from DBA_REGISTRY
    */
   private static String getServerVersionFromRegistry(java.sql.Connection con)
   {
     String version = null;
     
     String preQuery = "select VERSION from DBA_REGISTRY " +
                       "where DBA_REGISTRY.COMP_ID = 'ODM'";
     
     Statement stmt = null;
     ResultSet rset = null;

     try {
       stmt = con.createStatement();
       rset = stmt.executeQuery(preQuery);
       // Only the first row is read.
       if( rset.next() )
           version = rset.getString("VERSION");
       
     }
     catch( Exception e ) {
       e.printStackTrace();
       return(null);
    }
    finally {
       try{
           if (null != stmt)  stmt.close();
       } catch (Exception e)
       {
       }
       try{
           if (null != rset)  rset.close();
       } catch (Exception e)
       {
       }
    }
      return( version );
   }

   /**
    * Given a database connection, this method identifies whether or not 
    * the database connection is associated with a Data Mining Account
    * 
    * @param java.sql.Connection the connection to the database
    */
   public static void validateDMRole(java.sql.Connection con)
     throws Exception {
   
       String DMROLE = "DMUSER_ROLE";
       
       Statement stmt = null;
       ResultSet rset = null;
       
       BrowserUtils.getBundleInstance();
               
       try {
           String preQuery = "SELECT GRANTED_ROLE FROM USER_ROLE_PRIVS WHERE " +
                   "GRANTED_ROLE = '" + DMROLE + "'";
           
           stmt = con.createStatement();
           rset = stmt.executeQuery(preQuery);
           
           // No matching row means the role is not granted to this user. Query errors are not
           // caught here and pass to the caller, with the statement still closed by the finally
           // block.
           if( !rset.next() ) 
               throw new Exception("Specified schema is not configured for use with Oracle Data Mining.");
       }
       finally {
           try {
               if (null != stmt)  stmt.close();
           } 
           catch (Exception e) {}
           try {
               if (null != rset)  rset.close();
           } 
           catch (Exception e) {}
       }
  }

    public static void validateConnection(OraConnection connection)
    throws Exception {
        String errorMessage = null;
        ResourceBundle resBun = BrowserUtils.getBundleInstance();
        // The API version is read before the server version, and getJavaApiVersion can throw
        // before any check runs. The checks then run in the order server, API, pairing, and the
        // first failure ends the method.
        String jdmVersion = getJavaApiVersion(connection);
        String serverVersion = getServerVersion(connection.getDatabaseConnection());
        if( null == serverVersion || !isCompatibleServer(serverVersion))
        {
            // A null server version puts the text null at the end of the message.
            errorMessage = resBun.getString("VERSION_SCHEMA_NOT_VALID") +
                                            " " + serverVersion;
            throw new DM4JVersionException(errorMessage);
        }
    
        if( !isCompatibleJavaApi(jdmVersion))
        {
            errorMessage = resBun.getString("VERSION_CLIENT_API_NOT_VALID") +
                                            " " + jdmVersion;
            throw new DM4JVersionException(errorMessage);
        }
    
        if( !isClientAndServerCompatible(jdmVersion, serverVersion))
        {
            errorMessage = resBun.getString("VERSION_CLIEN_SERVER_INCOMPATIBLE") +
                                            " " + serverVersion;
            throw new DM4JVersionException(errorMessage);
        }
  }
}
