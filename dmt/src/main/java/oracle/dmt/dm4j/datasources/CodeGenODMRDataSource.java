package oracle.dmt.dm4j.datasources;

import java.util.Hashtable;

import oracle.dmt.dm4j.ConnectionPersistence;

/**
 * The code generation source of the workbench itself: the wizard runs on the workbench's open
 * connection, as the given user, for the activities selected in the navigator.
 */
public class CodeGenODMRDataSource extends CodeGenDataSource
{
  private String m_user;

  // activity name -> navigator node
  private Hashtable m_selectedActivities;

  public CodeGenODMRDataSource(String user, Hashtable selectedActivities)
  {
    m_user = user;
    // A null map becomes an empty one, so getSelectedActivities never returns null. A given map is
    // kept as the same object, so the caller's later changes show here.
    m_selectedActivities = (selectedActivities == null) ? new Hashtable() : selectedActivities;
  }

  public String getUser()
  {
    return m_user;
  }

  public Hashtable getSelectedActivities()
  {
    return m_selectedActivities;
  }

  /**
   * The workbench generates into the schema it is connected to, so the selected connection is
   * the one it was started on.
   */
  public String getSelectedConnectionName()
  {
    // Both names come from the current default connection on every call, so changing the default
    // changes both.
    return getContextConnName();
  }

  public String getContextConnName()
  {
    return ConnectionPersistence.getInstance().getDefaultConnectionName();
  }
}
