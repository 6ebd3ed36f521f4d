package oracle.dmt.dm4j;

/**
 * The ConnectionPersistenceInfo class is used to store all information needed to establish a database connection.  This class
 * contains a limited number of accessors and mutators for the password.
 * <p>
 * The password can be stored and retrieved through ConnectionPersistence.  This class is not serializable.
 *
 * @see ConnectionPersistence
 */
public class ConnectionPersistenceInfo
{
  private String         connectionName;
  private String         user;
  private String         password = null;
  private String         host;
  private String         port;
  private String         sid;
  private String         serviceName;

  public ConnectionPersistenceInfo()
  {
    // Every field except the password starts as the empty string, so getters return "" rather than
    // null until a setter runs; the password alone starts null.
    connectionName = "";
    user = "";
    host = "";
    port = "";
    sid = "";
    serviceName = "";
  }

  /**
   * User name used for authentication to the database.
   *
   * @param user
   */
  public void setUser(String user)
  {
    this.user = user;
  }

  /**
   * User name used for authentication to the database.
   *
   * @return
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Sets the password held directly in this object.
   *
   * @param password
   */
  public void setMigratedPassword(String password)
  {
    // A non-null value here makes storePassword and retrievePassword throw, so a password set this
    // way blocks the ConnectionPersistence path for this object.
    this.password = password;
  }

  /**
   * Gets the password held directly in this object.
   *
   * @return java.lang.String
   */
  public String getMigratedPassword()
  {
    // Returns null unless setMigratedPassword was called with a value.
    return password;
  }

  /**
   * Provided for those that do not want to access the password directly.
   *
   * @param password
   */
  public void storePassword(char[] password)
    throws Exception
  {
    // Make sure nothing's in the password field
    if (this.password != null)
    {
      // Refuses to store through ConnectionPersistence while a password is also held in this
      // object, so the two stores never both hold one.
      throw (new Exception("Password is stored in " +
        "ConnectionPersistenceInfo, but is being stored and overwritten"));
    }

    // The credential is keyed by connectionName, so change the name before storing, or the
    // credential is saved under the old name.
    ConnectionPersistence.storeCredential(connectionName,password);

  }

  /**
   * Provided for those that do not want to access the password directly.
   *
   * @return
   */
  public char[] retrievePassword()
    throws Exception
  {
    // Make sure nothing's in the password field
    if (this.password != null)
    {
      // Same guard as storePassword: retrieval is refused while a password is held directly in
      // this object.
      throw (new Exception("Password is stored in " +
        "ConnectionPersistenceInfo, but is being retrieved"));
    }

    // If it succeeds, return the password.
    return (ConnectionPersistence.retrieveCredential(connectionName));
  }

  /**
   * Host name of a server running Oracle Data Mining (Server component of ODM).
   *
   * @param host
   */
  public void setHost(String host)
  {
    this.host = host;
  }

  /**
   * Host name of a server running Oracle Data Mining (Server component of ODM).
   *
   * @return
   */
  public String getHost()
  {
    return host;
  }

 /**
  * Port number where machine is listening.  (SQL port number of your database.)
   *
  * @param port
  */
  public void setPort(String port)
  {
   this.port = port;
  }

  /**
   * Port number where machine is listening.  (SQL port number of your database.)
   *
   * @return
   */
  public String getPort()
  {
   return port;
  }

  /**
   * SID used to establish a database connection.
   * SID and ServiceName are designed to be mututally exclusive and not to be used at
   * the same time.
   *
   * @param sid
   */
  public void setSid(String sid)
  {
    this.sid = sid;
  }

  /**
   * SID used to establish a database connection.
   * SID and ServiceName are designed to be mututally exclusive and not to be used at
   * the same time.
   *
   * @return
   */
  public String getSid()
  {
    return sid;
  }

  /**
   * Service name used to establish a database connection.
   * SID and ServiceName are designed to be mututally exclusive and not to be used at
   * the same time.
   *
   * @param serviceName
   */
  public void setServiceName(String serviceName)
  {
    this.serviceName = serviceName;
  }

  /**
   * Service name used to establish a database connection.
   * SID and ServiceName are designed to be mututally exclusive and not to be used at
   * the same time.
   *
   * @return
   */
  public String getServiceName()
  {
    // isUsingServiceName compares this value with the empty string by content.
    return serviceName;
  }

  /**
   * Preferred method for determining if a service name or SID is preferred.  If the
   * user wishes to use a service name, then the service name should be exposed here.
   * Note that in the current implementation, both cannot be used in the same time,
   * it is an either / or (exclusive) situation.
   *
   * @return
   */
  public boolean isUsingServiceName()
  {
    // Content comparison against the empty string
    return (!"".equals(serviceName));
  }

  /**
   * Name used to collect connection information.
   *
   * @param connectionName
   */
  public void setConnectionName(String connectionName)
  {
    // This name is the key for the stored credential, and toString returns it.
    this.connectionName = connectionName;
  }

  /**
   * Name used to collect connection information.
   *
   * @return
   */
  public String getConnectionName()
  {
    return connectionName;
  }
  public String toString()
  {
    // Returns the connection name, so the object shows under that name wherever toString is used.
    return getConnectionName();
  }

}
