package oracle.dmt.dm4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * Keeps the named database connections of the user, and the password of each, in files of the
 * application folder under the user's home. The connections file holds the names and the
 * connection data; the credentials file holds the passwords and is readable by its owner only.
 * Every change is written at once.
 */
public class ConnectionPersistence
{
  /**
   * The credentials file is kept apart from the connections file so that it alone gets owner-only
   * permissions when storeProperties creates it.
   */
  private static final String CONNECTIONS_FILE = "connections.properties";
  private static final String CREDENTIALS_FILE = "credentials.properties";
  private static final String DEFAULT_KEY = "default";
  private static final String COUNT_KEY = "count";
  private static final String PREFIX = "connection.";

  /**
   * Built once by getInstance. Later calls reuse it and never read the connections file again.
   */
  private static ConnectionPersistence s_instance = null;
  /**
   * Passwords kept for this run, by connection name. The table is static, so it is shared by all
   * callers and is never written to disk.
   */
  private static Hashtable s_sessionCredentials = new Hashtable();

  private Vector m_connections = new Vector();
  private String m_defaultConnectionName = null;

  private ConnectionPersistence()
  {
  }

  /**
   * Returns the one shared instance, loading the saved connections on the first call.
   */
  public static synchronized ConnectionPersistence getInstance()
  {
    // A failed load is printed and the instance is kept anyway. Later calls never retry, and work
    // with whatever list load had built.
    if (s_instance == null)
    {
      s_instance = new ConnectionPersistence();
      try
      {
        s_instance.load();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return s_instance;
  }

  /**
   * @return the names of the saved connections, in the order they were added
   */
  public Vector getConnectionNames()
  {
    Vector names = new Vector();
    for (int i = 0; i < m_connections.size(); i++)
      names.add(((ConnectionPersistenceInfo)m_connections.get(i)).getConnectionName());
    return names;
  }

  /**
   * @return the saved connection of that name, or null
   */
  public ConnectionPersistenceInfo getConnectionInfo(String name)
  {
    for (int i = 0; i < m_connections.size(); i++)
    {
      ConnectionPersistenceInfo info = (ConnectionPersistenceInfo)m_connections.get(i);
      if (info.getConnectionName().equals(name))
        return info;
    }
    return null;
  }

  /**
   * Adds a connection, or replaces the saved one of the same name, and saves the list.
   */
  public void saveConnectionInfo(ConnectionPersistenceInfo info) throws Exception
  {
    // A replacement takes the old entry's position, so the saved order and indices stay the same.
    ConnectionPersistenceInfo old = getConnectionInfo(info.getConnectionName());
    if (old != null)
      m_connections.set(m_connections.indexOf(old), info);
    else
      m_connections.add(info);
    save();
  }

  /**
   * Removes a saved connection and its password.
   */
  public void removeConnectionInfo(String name) throws Exception
  {
    ConnectionPersistenceInfo old = getConnectionInfo(name);
    // The connections file is saved before the password is removed. If the credential step fails,
    // the entry is already gone from the list.
    if (old != null)
      m_connections.remove(old);
    if (name != null && name.equals(m_defaultConnectionName))
      m_defaultConnectionName = null;
    save();
    Properties credentials = loadProperties(CREDENTIALS_FILE);
    credentials.remove(name);
    storeProperties(credentials, CREDENTIALS_FILE, true);
  }

  /**
   * @return the name of the connection used last, or null
   */
  public String getDefaultConnectionName()
  {
    return m_defaultConnectionName;
  }

  public void setDefaultConnectionName(String name) throws Exception
  {
    m_defaultConnectionName = name;
    save();
  }

  /**
   * Stores the password of a named connection.
   */
  public static void storeCredential(String connectionName, char[] password) throws Exception
  {
    // Properties rejects a null key, so a missing name is refused here with a clearer message.
    if (connectionName == null)
      throw new Exception("A credential needs a connection name");
    Properties credentials = loadProperties(CREDENTIALS_FILE);
    // A null password deletes the stored one instead of storing nothing.
    if (password == null)
      credentials.remove(connectionName);
    else
      credentials.setProperty(connectionName, new String(password));
    storeProperties(credentials, CREDENTIALS_FILE, true);
  }

  /**
   * Keeps the password of a connection made in this run, in memory only, so that what needs it
   * again (the file import hands it to the loader) has it when it is not stored.
   */
  public static void keepCredential(String connectionName, char[] password)
  {
    if (connectionName != null && password != null)
      s_sessionCredentials.put(connectionName, new String(password));
  }

  /**
   * @return the stored password of a named connection, else the one kept for this run, or null
   */
  public static char[] retrieveCredential(String connectionName) throws Exception
  {
    char[] password = retrieveStoredCredential(connectionName);
    // A stored password wins over the one kept for this run.
    if (password == null && connectionName != null && s_sessionCredentials.containsKey(connectionName))
      password = ((String)s_sessionCredentials.get(connectionName)).toCharArray();
    return password;
  }

  /**
   * @return the stored password of a named connection, or null when none is stored
   */
  public static char[] retrieveStoredCredential(String connectionName) throws Exception
  {
    if (connectionName == null)
      return null;
    String password = loadProperties(CREDENTIALS_FILE).getProperty(connectionName);
    return (password == null) ? null : password.toCharArray();
  }

  private void load() throws Exception
  {
    Properties props = loadProperties(CONNECTIONS_FILE);
    m_connections.clear();
    // A missing count reads as no connections. A non-numeric count throws NumberFormatException
    // out of load.
    int count = Integer.parseInt(props.getProperty(COUNT_KEY, "0"));
    for (int i = 0; i < count; i++)
    {
      // Keys look like connection.0.name and connection.0.host, with indices 0 to count - 1.
      String p = PREFIX + i + ".";
      String name = props.getProperty(p + "name");
      // An index without a name is skipped. The next save renumbers the remaining entries from 0
      // without gaps.
      if (name == null)
        continue;
      ConnectionPersistenceInfo info = new ConnectionPersistenceInfo();
      info.setConnectionName(name);
      // Missing fields read as "", the same value a new ConnectionPersistenceInfo starts with.
      info.setUser(props.getProperty(p + "user", ""));
      info.setHost(props.getProperty(p + "host", ""));
      info.setPort(props.getProperty(p + "port", ""));
      info.setSid(props.getProperty(p + "sid", ""));
      info.setServiceName(props.getProperty(p + "serviceName", ""));
      m_connections.add(info);
    }
    m_defaultConnectionName = props.getProperty(DEFAULT_KEY);
  }

  private void save() throws Exception
  {
    Properties props = new Properties();
    // The whole file is rebuilt from the list, so the keys of removed entries disappear.
    props.setProperty(COUNT_KEY, String.valueOf(m_connections.size()));
    for (int i = 0; i < m_connections.size(); i++)
    {
      ConnectionPersistenceInfo info = (ConnectionPersistenceInfo)m_connections.get(i);
      String p = PREFIX + i + ".";
      // Properties rejects null values, so every field of a saved connection must be non-null or
      // save throws.
      props.setProperty(p + "name", info.getConnectionName());
      props.setProperty(p + "user", info.getUser());
      props.setProperty(p + "host", info.getHost());
      props.setProperty(p + "port", info.getPort());
      props.setProperty(p + "sid", info.getSid());
      props.setProperty(p + "serviceName", info.getServiceName());
    }
    // With no default, the key is left out and load reads it back as null.
    if (m_defaultConnectionName != null)
      props.setProperty(DEFAULT_KEY, m_defaultConnectionName);
    storeProperties(props, CONNECTIONS_FILE, false);
  }

  private static File getFile(String fileName) throws Exception
  {
    if (UserPreferences.getInstance() == null)
      UserPreferences.init();
    return new File(UserPreferences.getInstance().getApplicationDir(), fileName);
  }

  /**
   * Both file helpers are synchronized on the class, so reads and writes from this process do not
   * interleave.
   */
  private static synchronized Properties loadProperties(String fileName) throws Exception
  {
    Properties props = new Properties();
    File file = getFile(fileName);
    if (file.exists())
    {
      InputStream in = new FileInputStream(file);
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
    }
    return props;
  }

  private static synchronized void storeProperties(Properties props, String fileName,
                                                   boolean ownerOnly) throws Exception
  {
    File file = getFile(fileName);
    File dir = file.getParentFile();
    if (!dir.exists())
      dir.mkdirs();
    // Permissions are set only when the file is first created. An existing file keeps the
    // permissions it already has.
    if (ownerOnly && !file.exists())
    {
      file.createNewFile();
      // Read and write are first cleared for everyone, then given back to the owner only. The
      // order matters: doing it the other way round would leave no access for the owner.
      file.setReadable(false, false);
      file.setReadable(true, true);
      file.setWritable(false, false);
      file.setWritable(true, true);
    }
    // Opening the stream truncates the file, so every store rewrites it completely.
    OutputStream out = new FileOutputStream(file);
    try
    {
      props.store(out, null);
    }
    finally
    {
      out.close();
    }
  }
}
