package oracle.dmt.dm4j.integrator.disco;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * Entry point of the reporting integration: tells whether publishing to the reporting gateway
 * is switched on in the preferences and hands out the gateway of a connection.
 */
public class DiscoIntegrationManager
{
  /**
   * Only static members, so no instances are made.
   */
  private DiscoIntegrationManager()
  {
  }

  public static boolean isGatewayEnabled()
  {
    return UserPreferences.getInstance().getDiscoEnableGW();
  }

  /**
   * @param conn the connection of the user whose schema holds the registrations
   * @param createRepository whether the registration tables are created when they are missing
   */
  public static DiscoODMrGateway createDiscoODMrGateway(Connection conn,
    boolean createRepository)
    throws SQLException
  {
    // Each call builds a new gateway. With createRepository true it can run DDL on conn to create
    // the registration tables.
    return new DiscoODMrGateway(conn, createRepository);
  }
}
