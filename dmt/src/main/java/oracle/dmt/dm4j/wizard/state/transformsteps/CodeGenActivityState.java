package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * Activity step of the code generation wizard: the activities whose code is generated. The
 * activities of the repository are listed, those chosen where the wizard was launched selected.
 * Once the step is left, each selected activity is restored from the repository for the later
 * steps.
 */
public class CodeGenActivityState extends WizardStepState
{
  /**
   * Holds the repository activity list and the selection; every selection getter below reads
   * through it.
   */
  private CodeGenActivitiesTableModel m_tableModel;
  /** activity name to restored AbstractActivity */
  private Hashtable m_restoredActivities = new Hashtable();

  public CodeGenActivityState(WizardState parent, String uniqueName, StepType type)
  {
    super(parent, uniqueName, type);
    m_tableModel = new CodeGenActivitiesTableModel(this);
  }

  /**
   * Lists the activities of the repository on the context connection of the wizard.
   */
  public void load() throws Exception
  {
    CodeGenState parent = (CodeGenState)getparentWizardState();
    Connection conn = parent.getContextConnection();
    try
    {
      m_tableModel.load(conn, parent.getDataSource().getSelectedActivities());
    }
    finally
    {
      // In Data Miner mode the context connection is left open after loading. In any other mode it
      // is closed here, whether or not the load threw.
      if (conn != null && !parent.isDataMiner())
      {
        try { conn.close(); } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  public void refresh() throws Exception
  {
    load();
  }

  /**
   * At least one activity must be selected.
   */
  public void validate(Vector validations) throws Exception
  {
    Vector selected = getSelectedActivities();
    if (selected == null || selected.isEmpty())
    {
      validations.add(new StateValidation(GeneralError.ABNORMAL_FAILURE,
                                          ResourceUtilities.getstateExceptionMessage("CG_NO_ACTIVITIES"),
                                          new String[0]));
    }
    // The state follows every error in the list, including ones added by earlier checks, not only
    // the missing-selection error.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * Restores each selected activity from the repository.
   */
  public boolean postValidate(Vector validations) throws Exception
  {
    // Each pass replaces the table, so activities deselected since the last pass are not kept. A
    // step that already took the old table keeps seeing it until it reads this one again.
    m_restoredActivities = new Hashtable();
    Vector selected = getSelectedActivities();
    if (selected != null)
    {
      for (int i = 0; i < selected.size(); i++)
      {
        Hashtable details = (Hashtable)selected.elementAt(i);
        // Column keys are Integer objects, so lookup matches by the boxed value. Two selected rows
        // with the same name leave only the later restore.
        String name = (String)details.get(new Integer(DMEMetadata.CG_ACTIVITY_NAME_COLUMN));
        m_restoredActivities.put(name, AbstractActivity.restore(name));
      }
    }
    // Never vetoes; a failing restore surfaces as an exception instead.
    return true;
  }

  public CodeGenActivitiesTableModel getTableModel()
  {
    return m_tableModel;
  }

  /**
   * @return a Hashtable of name, type, model, function and algorithm (keyed by their
   * DMEMetadata column numbers) for each selected activity, or null when none is selected
   */
  public Vector getSelectedActivities()
  {
    return m_tableModel.getSelectedActivities();
  }

  /**
   * @return the restored activities by name
   */
  public Hashtable getRestoredActivities()
  {
    return m_restoredActivities;
  }

  public AbstractActivity getSelectedRestoredActivity(String activityName)
  {
    // Null for a name not restored by the last postValidate, including before it first runs.
    return (AbstractActivity)m_restoredActivities.get(activityName);
  }

  public String getSelectedActivityModelName(String activityName)
  {
    return m_tableModel.getSelectedActivityModelName(activityName);
  }

  public String getSelectedActivityFunctionName(String activityName)
  {
    return m_tableModel.getSelectedActivityFunctionName(activityName);
  }

  public String getSelectedActivityAlgorithmName(String activityName)
  {
    return m_tableModel.getSelectedActivityAlgorithmName(activityName);
  }
}
