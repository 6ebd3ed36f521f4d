package oracle.dmt.dm4j;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Locale;

import oracle.dmt.dm4j.browser.UserPreferences;

import org.h2.tools.Server;

/**
 * Test helper: one database stand-in (an H2 TCP server in this JVM) for all tests, preferences in a
 * temporary home, and DM4JConnectionManager initialized for a user of the test's choosing, as the
 * connection dialog does.
 */
public class StandInDatabase
{
  private static Server s_server;

  /**
   * The server starts once per JVM, on the first call; synchronized so two callers cannot start
   * two servers.
   */
  public static synchronized int port() throws Exception
  {
    if (s_server == null)
    {
      // Each JVM gets a fresh temporary home, set before preferences are initialized.
      File home = Files.createTempDirectory("dmt-home").toFile();
      System.setProperty("user.home", home.getPath());
      UserPreferences.init();
      // Port 0 asks the system for a free port, which is released just before H2 binds it.
      ServerSocket socket = new ServerSocket(0);
      int port = socket.getLocalPort();
      socket.close();
      // -ifNotExists lets the first connection create its database under the temporary home.
      s_server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir",
                                        new File(home, "db").getPath(), "-ifNotExists").start();
    }
    return s_server.getPort();
  }

  /**
   * Initializes DM4JConnectionManager for the user (created on first connect) in database "test",
   * then runs the given statements as that user.
   */
  public static void connect(String user, String... sql) throws Exception
  {
    // Any earlier connection is closed first, so each call connects as the given user.
    DM4JConnectionManager.close();
    DM4JConnectionManager.initialize("localhost", String.valueOf(port()), "test", false, user,
                                     "secret".toCharArray(), Locale.getDefault());
    // With no statements given, nothing is run.
    execute(sql);
  }

  /** As connect, then makes the workbench's own tables, as the main window does at connect. */
  public static void connectWithWorkbenchTables(String user, String... sql) throws Exception
  {
    connect(user, sql);
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      oracle.dmt.dm4j.datasources.DMEMetadata.createSchema(conn);
    }
    finally
    {
      conn.close();
    }
  }

  public static void execute(String... sql) throws Exception
  {
    // All statements run in order on one connection, which is closed even when one of them fails.
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      Statement st = conn.createStatement();
      for (int i = 0; i < sql.length; i++)
        st.execute(sql[i]);
      st.close();
    }
    finally
    {
      conn.close();
    }
  }
}
