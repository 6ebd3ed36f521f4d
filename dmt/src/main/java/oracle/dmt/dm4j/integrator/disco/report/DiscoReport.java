package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.integrator.disco.DiscoIntegrationManager;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Parent class for analytical "report" tables.
 * 
 * <p>This class manages the creation, registration, and deletion of 
 * <em>reports</em>, which are views or tables whose definitions are
 * registered as gateway objects through a {@link DiscoODMrGateway}.</p>
 * 
 * <dl>
 * <dt>Abbreviations:</dt>
 * <dd>The abbreviations EUL and GW are used for the Discoverer End User
 * Layer and the gateway objects registered in it.</dd>
 * </dl>
 */
public abstract class DiscoReport extends LongRunningProcess
{
  /**
   * Declared but not read by any code in this class.
   */
  protected static final boolean DEBUG = true;
  
  /** A list of table names that we wish to provide reports on */
  protected Vector m_reportTableNames = null;
  
  /** A list of table defintions for the tables we wish to provide */
  protected Vector m_reportTableDefinitions = null;
  
  /** A list of names of the gateway objects */
  protected Vector m_reportGWObjectNames = null;
  
  /**
   * Per-report DDL keyword, such as TABLE or VIEW, spliced into CREATE and DROP statements; index
   * i matches m_reportTableNames.
   */
  protected Vector m_GWObjectTypes = null;
  
  /**
   * Owner per report; used by registerReportTables only when its size equals the number of report
   * tables, otherwise no schema names are passed on.
   */
  protected Vector m_schemaNames = null;

  /** 
   * A list of the desired display names for the report tables in the 
   * Discoverer Repository
   */
  protected Vector m_objDisplayName = null; 
  
  /** a list of descriptions for the report tables in Discoverer */
  protected Vector m_objDescription = null;
  
  /**
   * A list of columns names for the report tables in the RDBMS
   */
  protected Vector m_physicalColNames = null;
  
  /**
   * A list of SQL Datatypes for the columns in the report tables
   */
  protected Vector m_sqlDataTypes = null;
  
  /**
   * A list of logical names for the report tables in Discoverer
   */
  protected Vector m_logicalColNames = null;
  
  /** manages report to EUL metadata transforms */
  private DiscoODMrGateway m_odmrEULGW=null;
  
  /** The database connection used to create and query the report objects */
  protected Connection m_dbConn = null;
  
  /**
   * is this wrapper for creating views or tables?
   */
  private boolean m_isView = false;
  
  /**
   * A list of flags indicating which GW objects to create in 
   * {@link #createReportTables()} and {@link #registerReportTables()}
   */
  protected Vector m_gwObjCreateFlags=null;
  
  /**
   * A SQL query which determines physical column names and data type names
   * for the tables and views associated with the currently logged on user.
   */
  private static String QRY_USER_GET_COL_DETAILS = "SELECT COLUMN_NAME," +
    "DATA_TYPE FROM USER_TAB_COLUMNS WHERE TABLE_NAME='";
  
  /**
   * A SQL query which determines physical column names and data type names
   * for the tables and views of a specified owner that are accessible to
   * the current user.
   */
  private static String QRY_ALL_GET_COL_DETAILS = "SELECT COLUMN_NAME," +
    "DATA_TYPE FROM ALL_TAB_COLUMNS WHERE OWNER='";
  
  /**
   * Object type keyword for tables, as used in DDL statements.
   */
  protected static String TABLE = " TABLE ";
  
  /**
   * Constructor sets/instantiates protected elements
   * 
   * @param dbConn a connection to the parent DM Repository's RDBMS.
   * @throws SQLException if the gateway cannot be created
   */
  DiscoReport(Connection dbConn) throws SQLException
  {
    // The connection must be set before the gateway is created, because the gateway is built from
    // it.
    m_dbConn = dbConn;
    m_odmrEULGW = DiscoIntegrationManager.createDiscoODMrGateway(m_dbConn,true);
  }
  
  /**
   * Used to set if we are creating views or tables
   * 
   * @param isView - true if view, false otherwise
   */
  public void setReportObjectType(boolean isView)
  {
    m_isView = isView;
  }
  
  /**
   * indicate if a table or view object is being manipulated
   * 
   * @return a String that can be used in DDL statements.
   */
  public String getObjectType()
  {
    // Both keywords carry surrounding spaces so they can be concatenated directly into DDL.
    String ret = TABLE;
    if (m_isView) ret = " VIEW ";
    return ret;
  }
  
  /**
   * create all the necessary report tables in the RDMS
   * @throws Exception if fails
   */
  public void createReportTables() throws Exception
  {
    // All the parallel vectors are indexed by the same i, so each must hold at least as many
    // entries as the definitions vector.
    if (null!=m_reportTableDefinitions)
    {
      for (int i=0; i<m_reportTableDefinitions.size(); i++)
      {
        // A null flag vector or a shorter one fails here with an exception before any DDL runs for
        // that index.
        if (((Boolean)m_gwObjCreateFlags.elementAt(i)).booleanValue())
        {
          // first, create the table
          PreparedStatement ps = null;
          try
          {
            // Names and definitions are concatenated unescaped into the DDL, so they must already
            // be valid SQL identifiers and query text.
            String createSql =
              "CREATE "+ (String)m_GWObjectTypes.elementAt(i)+" " 
              + m_reportTableNames.elementAt(i) + " AS " 
              + m_reportTableDefinitions.elementAt(i);
            // initialize
            ps = m_dbConn.prepareStatement(createSql);
            ps.execute();
          }
          finally
          {
            if (null!=ps)
            {
              try
              {
                ps.close();
              }
              catch (Exception e){}
            }
          }
        
          // quotes in the description are doubled for the SQL literal
          String commentSql = 
            "COMMENT ON TABLE " +(String)m_reportTableNames.elementAt(i)+" IS '" 
              + ((String)m_objDescription.elementAt(i)).replace("'", "''") + "'"; 
          // Reset so that a failed prepare does not make the finally block close the
          // already-closed create statement a second time.
          ps = null;
          try
          {
            // define the table's purpose
            ps = m_dbConn.prepareStatement(commentSql);
            ps.execute();
          }
          finally
          {
            if (null!=ps)
            {
              try
              {
                ps.close();
              }
              catch (Exception e){}
            }
          }
        }
      }
    }
  }
    
  /**
   * Drop all the views that this instance created. Also called if there
   * are problems creating or registering any of the views.
   */
  public void dropReportTables() throws Exception
  {
    // Holds the first failure so that every remaining object is still dropped; it is thrown only
    // after the loop ends.
    Exception ex = null;
    
    // drop-em
    for (int i=0; i<m_reportTableNames.size(); i++)
    {
      PreparedStatement ps = null;
      try
      {
        // entries not flagged for creation were not created by this instance
        if ((null!=m_gwObjCreateFlags) 
            && !((Boolean)m_gwObjCreateFlags.elementAt(i)).booleanValue())
        {
          continue;
        }
        // String.valueOf turns a null entry into the text "null" instead of throwing.
        String tableName = String.valueOf(m_reportTableNames.elementAt(i));
        // shred-em
        ps = m_dbConn.prepareStatement(
          "DROP "+(String)m_GWObjectTypes.elementAt(i)+" " + tableName);
        ps.execute();
      }
      catch (Exception e) 
      {
        if(ex == null)
        {
          ex = e;
        }
        else
        {
          // later failures are kept with the first
          ex.addSuppressed(e);
        }
      }
      finally 
      {
        if (null!=ps) 
        {
          try 
          {
            ps.close();
          } 
          catch (Exception e) {}
        }
      }
    }
    if(ex != null)
    {
      throw ex;
    }

  }
    
  /**
   * create entries for each of the columns of each of the report tables
   * in Discoverer
   */
  public void registerReportTables() throws Exception
  {
    // Column details are looked up only on the first call; if they are already set, the stored
    // vectors are passed to the gateway unchanged.
    if ((null==m_physicalColNames) && (null!=m_reportTableNames))
    {
      m_physicalColNames = new Vector();
      m_sqlDataTypes = new Vector();
      Vector gwObjectNames = new Vector();
      Vector reportTableNames = new Vector();
      Vector gwObjectTypes = new Vector();
      Vector objDisplayName = new Vector();
      Vector objDescription = new Vector();
      Vector schemaNames = new Vector();
      String[][] physicalColumnInfo;
      String gwObjectName, reportTableName;
      String schemaName;
      
      for (int i=0, max=m_reportTableNames.size(); i<max; i++) 
      {
        // Only flagged entries are collected, so the vectors sent to the gateway can be shorter
        // than the member vectors, but they stay aligned with one another.
        if (((Boolean)m_gwObjCreateFlags.elementAt(i)).booleanValue())
        {
          gwObjectName = (String)m_reportTableNames.elementAt(i);
          gwObjectNames.add(gwObjectName);
          // Each gateway object name is the same as its physical table name.
          reportTableName = gwObjectName;
          reportTableNames.add(reportTableName);
          
          if (null!=m_GWObjectTypes)
          {
            gwObjectTypes.add(m_GWObjectTypes.elementAt(i));
          }
          else
          {
            // If one optional vector is null, its local vector is nulled too, so the gateway
            // receives null rather than a partial list.
            gwObjectTypes = null;
          }
      
          if (null!=m_objDisplayName)
          {
            objDisplayName.add(m_objDisplayName.elementAt(i));
          }
          else
          {
            objDisplayName = null;
          }
    
          if (null!=m_objDescription)
          {
            objDescription.add(m_objDescription.elementAt(i));
          }
          else
          {
            objDescription = null;
          }
  
          schemaName = null;
          // For example, with 3 report tables but only 2 schema names, every lookup queries
          // USER_TAB_COLUMNS and schemaNames is sent as null.
          if ((null!=m_schemaNames) && (m_schemaNames.size()==max))
          {
            schemaName = (String)m_schemaNames.elementAt(i);
            schemaNames.add(schemaName);
          }
          else
          {
            schemaNames = null;
          }
          physicalColumnInfo=getColumnDetails(m_dbConn,schemaName,
              gwObjectName);
          m_physicalColNames.add(physicalColumnInfo[0]);
          m_sqlDataTypes.add(physicalColumnInfo[1]);
        }
      }
      // Logical column names are the physical names themselves, and the same Vector instance is
      // shared between them.
      m_logicalColNames = m_physicalColNames;
      
      m_odmrEULGW.setGWObjectDetails(gwObjectNames, gwObjectTypes, reportTableNames,
        objDisplayName, objDescription, m_physicalColNames, m_logicalColNames,
        m_sqlDataTypes, schemaNames);      
    }
    else
    m_odmrEULGW.setGWObjectDetails(m_reportGWObjectNames, m_GWObjectTypes,
        m_reportTableNames,m_objDisplayName,m_objDescription, m_physicalColNames, 
        m_logicalColNames, m_sqlDataTypes, m_schemaNames);
    // Saving runs on both branches, after the gateway has received its object details.
    m_odmrEULGW.saveGWObjects();
  }
  
  /**
   * Run this report;
   * catch and store exceptions, if any
   */
  public void run()
  {
    try
    {
      execute();
    }
    catch (Exception ex)
    {
      // The exception is stored rather than thrown, because run() cannot declare checked
      // exceptions; the progress bar is still marked done.
      this.setException(ex);
      return;
    }
    finally
    {
      this.getProgressBar().setDoneStatus();
    }
  }

  public void execute() throws Exception
  {
    try
    {
      // The cancel check comes before any DDL, so nothing needs to be dropped when the user
      // cancels here.
      if (getProgressBar().hasUserCancelled()) return;
      createReportTables();
      if (getProgressBar().hasUserCancelled())
      {
        // Objects created before a cancel are removed so that no partially built report is left
        // behind.
        dropReportTables();
        return;
      }
      registerReportTables();
      if (getProgressBar().hasUserCancelled())
      {
        dropReportTables();
        return;
      }
    }
    catch(Exception e1)
    {
      try
      {
        dropReportTables();
      }
      catch(Exception e2)
      {
        // The drop failure is kept with the original error, which is rethrown.
        e1.addSuppressed(e2);
      }
      throw e1;
    }
  }

  /**
   *  Fetches the column names and data types for a specified table.
   * 
   * <p>If the owner name is specified, the tuples returned represent the
   * columns of that owner's table or view that are accessible to the user.
   * Without specifying the owner, only the columns of the tables and views
   * that the user owns are returned.</p>
   * 
   * <p>For example, call this method to determine the columns in 
   * SH.CUSTOMERS: 
   * <pre>
   * the-order-of-arrays(
   *     {
   *         { CUST_ID, CUST_FIRST_NAME, CUST_LAST_NAME, ... , CUST_TOTAL },
   *         { NUMBER,  VARCHAR2,        VARCHAR2,       ... , VARCHAR2  }
   *      })
   * the-execution-sql: 
   * SELECT COLUMN_NAME,DATA_TYPE FROM ALL_TAB_COLUMNS 
   * WHERE OWNER='SH' AND TABLE_NAME='CUSTOMERS'
   * </pre>
   * </p>
   *                      
   * 
   * @param conn connection to the RDBMS where the model table exists.
   * @param ownerName the name of the user/owner.
   * @param viewName the name of the model table or model view.
   * @return the column names and their data types
   */
  static String[][] getColumnDetails(Connection conn, 
                                     String ownerName, String viewName) 
      throws SQLException
  {
    // qualified name for query below
    StringBuffer nameBuffer = null;

    // determine the appropriate query: search user or all object, 
    // detmermine if there is an owner name...
    String qry = null;
    if (ownerName!=null) 
    {
      nameBuffer = new StringBuffer(QRY_ALL_GET_COL_DETAILS);
      // A quoted owner keeps its exact case; an unquoted one is upper-cased to match how the data
      // dictionary stores names.
      String owner = OraStringUtils.processQuotedName(ownerName);
      // unquoted names are looked up in upper case
      if(owner.equals(ownerName)) 
        owner = ownerName.toUpperCase();
      // Single quotes are doubled because the name is embedded in a SQL string literal.
      nameBuffer.append(owner.replace("'", "''"));
      qry = new StringBuffer(nameBuffer+"' AND TABLE_NAME='").toString();
    }
    else
    {
      qry = QRY_USER_GET_COL_DETAILS;
    }

    // append the table/view name
    String name = OraStringUtils.processQuotedName(viewName);
    if (name.equals(viewName)) 
      name = viewName.toUpperCase();
    // Produces either ...OWNER='SH' AND TABLE_NAME='CUSTOMERS' or ...TABLE_NAME='CUSTOMERS' for
    // the user's own objects.
    nameBuffer = new StringBuffer(qry+name.replace("'", "''")+"'");
    
    // details to be published...
    String[][] detailTuples = null;
    
    // initialize and execute the statement...
    // initialize our array list
    java.util.ArrayList columnNames, columnDataTypes;
    
    // ...start with the statement and the table
    // and the results
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(nameBuffer.toString());
      
      // exe
      rs = stmt.executeQuery();

      // hold the first array [COLUMN_NAME]
      columnNames = new ArrayList();
      
      // hold the data type for all columns in the table
      columnDataTypes = new ArrayList();
      while (rs.next()==true)
      {
        columnNames.add(rs.getString(1));
        columnDataTypes.add(rs.getString(2));
      }
    }
    // clean-up stmt and rs
    finally 
    {
      if (rs!=null) try {rs.close();} catch(SQLException e){}
      if (stmt!=null) try {stmt.close();} catch(SQLException e){}
    }
    
    // package up the..
    // ...both sets of column details in one [generic] table
    // ...and return the resulting matrix to the caller...
    detailTuples = new String [2][columnNames.size()];
    
    // columns in the source view
    System.arraycopy(columnNames.toArray(), 0, detailTuples[0], 0,
      columnNames.size());
    
    // data types of those columns
    System.arraycopy(columnDataTypes.toArray(),0, detailTuples[1], 0, 
      columnDataTypes.size());
    return detailTuples;
  }
  

}
