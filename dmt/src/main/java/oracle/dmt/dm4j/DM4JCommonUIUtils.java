package oracle.dmt.dm4j;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 *
 * UI utilities that are common to the ODM and JDM pieces of this plug-in.
 */

public class DM4JCommonUIUtils
{

  /*
   * Produces an error message in a dialog box
   *
   * @param Component parent component to use in MessageDialog construction
   * @param String message to be displayed in the MessageDialog
   */
  public static void showErrorMessage(Component parent, String message)
  {
    // The dialog title comes from the browser name, so every error dialog carries the same title.
    JOptionPane.showMessageDialog(parent, message, DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
  }  

  /**
   * This method is a convenience method intended to display the datasource name
   * in a publicly universal way regardless of which connection method is used to connect
   * to the database.
   * <p>
   * @return a String containing the datasource name in a publicly universal way
   */
  public static String getDisplayableDataSourceName(String host, String port)
  {
    // Create a neutralized name for the data source
    String dataSourceName = host + "." + port;
    // For host "dbhost" and port "1521" this gives "dbhost.1521"; a null host or port appears as
    // the text "null".
    return dataSourceName;
  }
  
  /**
   * Get the Window component of the top level container
   *
   * @param Component
   */
  public static Window getParentWindow( Component comp )
  {
    // Find the parent component.
    Component parent = comp;
    Window window = null;
    // Climbs the parent chain until the first Window, or until the chain ends.
    while( parent != null )
    {
      // When the parent is a Window object, exit the search
      if( parent instanceof Window )
      {
        break;
      }

      // Keeping finding up the chain
      parent = parent.getParent();
    }

    // The instanceof test already excludes null, so the loop ends either on a Window or on null.
    if( parent != null && parent instanceof Window )
    {
      window = (Window) parent;
    }
    
    // Null when comp is null or has no Window among its ancestors.
    return( window );
  }
}
