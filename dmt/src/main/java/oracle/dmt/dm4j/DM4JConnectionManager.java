package oracle.dmt.dm4j;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.resource.OraConnectionFactory;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/*
 * This class is managing global state about a JDM Connection to be used by all
 * parts of the application.
 * <p>
 * The connection manager is designed as a static class.  All method calls 
 * should therefore be static and of the form DM4JConnectionManager.methodName
 * <p> 
 * Therefore, a 3 call sequence is the expected API functionality.  (correctness
 * depending on positon within the sequence)
 * (1) initialize (pass in connection information)
 * (2) getConnection  ( or getDbConnection )
 * (3) close
 */
public class DM4JConnectionManager
{
  //
  // STATE DATA
  //
  
  //Monitor if it is initialized
  private static boolean _initialized = false;

  // Properties
  private static String _username = null;
  private static String _host = null;
  private static String _port = null;
  private static String _sid = null;
  private static String _url = null;
  private static Locale _locale = null;  
  private static boolean _logger = false;

  private static FileHandler _fileHandler = null;  
    
  //
  // FACTORY ----  creating the Connection
  //
  private static OraConnectionFactory _dmeConnFactory = null;

  //
  // DATA MEMBERS   -----  actual member data
  //
  private static OracleConnectionPoolDataSource _ocpds = null;
  
  /**
    * Constructor: private since this is all static functionality, no instances
    * need be created.
  */
  private DM4JConnectionManager() { }
  
  /**
   * Initialize all the member data and factory.
   * Maintain a member data connection  _ocpds;
   */
  public static void initialize(String host,
      String port,
      String sid,
      boolean useServiceName,
      String username,
      char[] password,
      Locale locale)
      throws Exception
  {
    // A service name is passed in as sid, so sid may not be null even when useServiceName is true.
    if (host == null || port == null || sid == null || username == null ||
        password == null || locale == null)
    {
      throw new Exception("One or more parameters is null");
    }
    
    if(useServiceName)    
    {
      // With a service name, the URL has the //host:port/service form, for example
      // jdbc:oracle:thin:@//h:1521/orcl; otherwise it has the host:port:sid form.
      _url = "jdbc:oracle:thin:@//" + host + ":" + port + "/" + sid;
    }
    else
    {
      _url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    }
    _username = username;
    _host = host;
    _port = port;
    _sid = sid;
    _locale = locale;
    
    _dmeConnFactory = null;
    _ocpds = null;
    // Initialized is set before the factory is built, so if initConnectionFactory throws, the
    // manager still reports itself initialized while the factory is null.
    _initialized = true;
    initConnectionFactory(_url, _username, password);
    
    // set global logger level
    UserPreferences up = UserPreferences.getInstance();
    if(up == null)
    {
        return;
    }
    _logger = up.getBooleanValue("JDMLogger");
    // Only one file handler is ever created and it is kept for all later calls; turning logging
    // off does not close it.
    if(_logger && (_fileHandler == null))
    {
        String loggerHandler = up.getApplicationDir() + "ODMiner" + ".log";
        _fileHandler = new FileHandler(loggerHandler);
        _fileHandler.setFormatter(new SimpleFormatter());
    }
  }
  
  /*
   * Closes the pooled data source, if one was created
   */
  public static void close()
  {
    if(_ocpds == null)
    {
      return;
    }
    
    try
    {
      // Closes only the data source; fields and the initialized flag keep their values.
      _ocpds.close();    
    }
    catch(SQLException sqle)
    {    
      sqle.printStackTrace();
    }
  }

  /*
   * Returns a connection from the connenctionFactory through available properties
   */
   public static Connection getConnection()
       throws Exception
  {
    if (!_initialized)
    {
      throw new Exception("DM4JConnectionManager.initialize() must be called " +
          "before getting a connection");
    }

  // Assume FACTORY has been initialized.
    Connection jdmConn = _dmeConnFactory.getConnection();
    
    // fix the NUMERIC CHARACTER problem
    fixNUMERICCHARACTERS(jdmConn);
    
    // set logger handler for connection logger
    if(_logger)
    {

        // The connections share one Logger: the handler is taken off before it is added, so it
        // is on the logger once and each record is written once.
        Logger logger = ((OraConnection)jdmConn).getLogger();
        logger.setLevel(Level.FINEST);
        logger.removeHandler(_fileHandler);
        logger.addHandler(_fileHandler);
    }

    
    return jdmConn;
  }
  
  private static void fixNUMERICCHARACTERS(Connection jdmConn)
  {
      PreparedStatement stmt = null;
      try {
          // Sets the decimal mark to '.' and the group mark to ',' for this session, so numbers
          // use the same format whatever the locale; any failure is ignored.
          String statement = "alter session set NLS_NUMERIC_CHARACTERS=\".,\"";
          stmt = ((OraConnection)jdmConn).getDatabaseConnection().prepareStatement(statement);
          stmt.execute();
          
          stmt.close();
          stmt = null;
      }
      catch(Exception e)
      {
      }
      finally
      {
          if(null != stmt) 
          {
              try{
                  stmt.close();
              }
              catch(Exception e){} 
          }
      }
  }
  
  /*
   * Returns a jdbc connection from the connenctionFactory
   * through available user properties
   */
  public static java.sql.Connection getDbConnection()
      throws Exception
  {
    if (!_initialized)
    {
      throw new Exception("DM4JConnectionManager.initialize() must be called " +
      "before getting a connection");
    }
      
    // Assume FACTORY has been initialized.
    return _ocpds.getConnection();
  }
  

  /**
   * This method instantiates the data source and the connection factory.
   *
   */
  private static void initConnectionFactory(String url,
      String username,
      char[] password) throws Exception
  {

    // Configure the data source with the connection properties.
    _ocpds = new OracleConnectionPoolDataSource();
    _ocpds.setURL(url);

    _ocpds.setUser(username);
    
    // The password is copied into an immutable String, which cannot be cleared like the char
    // array.
    String passwdStr = new String(password);
    _ocpds.setPassword(passwdStr);
    
    _ocpds.getDataSourceName();

    // Create connection factory
    _dmeConnFactory = new OraConnectionFactory( _ocpds );
  }
  
  /*
   * Returns the default user name
   */
  public static String getUser()
  {
    return _username;
  }
  
   /*
   * Returns the default data base url
   */
  public static String getUrl()
  {
    return _url;
  }
    /*
   * Returns the default host
   */
  public static String getHost()
  {
    return _host;
  }
    /*
   * Returns the default port
   */
  public static String getPort()
  {
    return _port;
  }
    /*
   * Returns the defalt sid 
   */
  public static String getSid()
  {
    return _sid;
  }
      
  /*
   * Returns the connenctionManager's instantiation state from external objects
   */
   public static boolean isInitialized()
  {
    return _initialized;
  }
}
