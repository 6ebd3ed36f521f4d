package oracle.dmt.dm4j.datasources;

import java.awt.Component;
import java.util.Hashtable;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.ConnectionPersistenceInfo;
import oracle.dmt.dm4j.wizard.DM4JWizardHelp;

/**
 * What the code generation wizard is started with: the connections it may use, the activities
 * chosen before it started, and the help topics of its pages. The host that starts the wizard
 * supplies a subclass.
 */
public abstract class CodeGenDataSource
{
  /**
   * These are the topic ids the two register methods attach to a component.
   */
  public static final String RESULTS_HELP_TOPIC = "dm4j_xform_codegen_results_html";

  public static final String PACKAGE_DETAILS_HELP_TOPIC = "dm4j_xform_codegen_target_html";

  /**
   * The name of the connection the user chose to generate into.
   */
  public abstract String getSelectedConnectionName();

  /**
   * The name of the connection the wizard was started on.
   */
  public abstract String getContextConnName();

  /**
   * Activity name -> object, for the activities chosen before the wizard started; may be empty.
   */
  public abstract Hashtable getSelectedActivities();

  /**
   * The saved details of a named connection, or null for an unknown name.
   */
  public ConnectionPersistenceInfo getConnectionInfo(String connectionName)
  {
    // A null name returns null without asking the persistence store.
    if (connectionName == null)
      return null;
    return ConnectionPersistence.getInstance().getConnectionInfo(connectionName);
  }

  public void registerResultsHelpTopic(Component component)
  {
    DM4JWizardHelp.registerTopic(component, RESULTS_HELP_TOPIC);
  }

  public void registerPackageDetailsHelpTopic(Component component)
  {
    DM4JWizardHelp.registerTopic(component, PACKAGE_DETAILS_HELP_TOPIC);
  }
}
