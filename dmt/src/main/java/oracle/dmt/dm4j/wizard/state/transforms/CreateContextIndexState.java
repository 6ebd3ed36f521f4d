package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.sql.SQLProcess;
import oracle.dmt.dm4j.wizard.director.transforms.CreateContextIndexDirector;
import oracle.dmt.dm4j.wizard.director.transforms.ExecuteTransformationProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Model the state for the Create Context Index wizard.
 */
public class CreateContextIndexState extends TransformWizardState
{
  // members
  private String              m_newSchemaName = "";
  /**
   * Stays empty unless finish() completes; empty names stop the visualizer from opening.
   */
  private String              m_newTableName = "";
  private boolean             m_isView = false;

  /**
   * Constructor.
   * 
   * @param browserContext Specifies the data mining task UI invoked it from.
   */
  public CreateContextIndexState(
    BrowserContext   browserContext, 
    Connection       conPar)
  {
    super(browserContext, conPar);
    m_director = new CreateContextIndexDirector(this);
  }
  
  /**
   * Method that is Called after the last step is done.
   */
  public void finish(Vector paramsIn) throws Exception
  { 
    CreateContextIndexDataState cciData;
    Connection con = null;
    try
    {
      // The director's results must be built before the process runs them.
      construct();
      con = DM4JConnectionManager.getDbConnection();

      // Run the generated plsql code in the database. Run through the
      // Progress Bar so that the user get good feedback on the activity
      // and an opportunity to cancel out of the activity. 
      
      ExecuteTransformationProcess process = new ExecuteTransformationProcess(con, this);
      
      String title                   = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE");
      String description             = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC");
      ProgressBar progressBar        = new ProgressBar(BrowserFrame.getMainFrame(), title, process, true);
      process.setProgressBar(progressBar);
      // Unlike CodeGenState there is no waitUntilDone call; the checks below assume start returns
      // only after the process ends.
      progressBar.start(title, description);

      // Progress bar ends whether it completed, failed or was cancelled by the user
      // We pick up the status of all three and exit early when relevant 
      Exception e =  process.getException();
      if (e != null)
      {
        // The process failed, we're done.
        doAbortCancel(e);
        // On failure setWizardFinished is never called, so the wizard is not marked finished.
        return;
      }

      if (progressBar.hasUserCancelled())
      {
        // early exit with nothing done 
        return;
      }

      // Update the state so that visualizer will have a context to work against
      // Table name is either a new name or that of an existing table
      // We need both the schema and the name to use the visualizer
      m_newSchemaName = DM4JConnectionManager.getUser();
      cciData = (CreateContextIndexDataState)getStep(StepType.DATA_STEP);
      // A new table takes its name from the name step's view name; otherwise the table picked in
      // the data step is used.
      if (cciData.isNewTableRequired())
      {
        // Name of a new table to be created
        TableNameState tns = (TableNameState)getStep(StepType.NAME_STEP);
        m_newTableName = tns.getViewName();
      }
      else
      {
        // Name of the existing table selected in the Data step.
        m_newTableName = cciData.getSelectedTableName();
      }
      // Since visualizer receives the target table name, we need them and the
      // wizard completed properly.
      if ((m_newSchemaName.length() <=  0) || (m_newTableName.length() <=  0)) return;

      // Set the wizardFinished flag true
      setWizardFinished();


      // From the activity guide the table is not shown in the visualizer, though the wizard is
      // still marked finished.
      if (getBrowserContext().getLaunchPoint() != LaunchPoint.ACTIVITY_GUIDE)
      {
        // m_isView is never set in this class, so the type is always "TABLE".
        String type = (m_isView ? "VIEW" : "TABLE");
        // Bring up the Visualizer with new table view  
        BrowserFrame.getMainFrame().findSchemaObject(m_newSchemaName, m_newTableName, type);
      }
    }        
    finally
    {
      // Close the connection if one was obtained.
      if (con != null)
      {
        try { con.close(); } catch(Exception ex) { ex.printStackTrace(); }
      }
    }
  }
  /**
   * Older finish() that runs the constructed SQL directly.
   */
  public void finishOLD(Vector paramsIn) throws Exception
  { 
    CreateContextIndexDataState cciData;
    Connection con = null;
    try
    {
      // Same flow as finish(), but runs the constructed SQL text through SQLProcess.
      construct();
      con = DM4JConnectionManager.getDbConnection();

      // Run the generated plsql code in the database. Run through the
      // Progress Bar so that the user get good feedback on the activity
      // and an opportunity to cancel out of the activity. 
      
      SQLProcess process = new SQLProcess(con, this.getConstructResults());
      
      String title                   = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE");
      String description             = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC");
      ProgressBar progressBar        = new ProgressBar(BrowserFrame.getMainFrame(), title, process, true);
      process.setProgressBar(progressBar);
      progressBar.start(title, description);

      // Progress bar ends whether it completed, failed or was cancelled by the user
      // We pick up the status of all three and exit early when relevant 
      Exception e =  process.getException();
      if (e != null)
      {
        // The process failed, we're done.
        doAbortCancel(e);
        return;
      }

      if (progressBar.hasUserCancelled())
      {
        // early exit with nothing done 
        return;
      }

      // Update the state so that visualizer will have a context to work against
      // Table name is either a new name or that of an existing table
      // We need both the schema and the name to use the visualizer
      m_newSchemaName = DM4JConnectionManager.getUser();
      cciData = (CreateContextIndexDataState)getStep(StepType.DATA_STEP);
      if (cciData.isNewTableRequired())
      {
        // Name of a new table to be created
        TableNameState tns = (TableNameState)getStep(StepType.NAME_STEP);
        m_newTableName = tns.getViewName();
      }
      else
      {
        // Name of the existing table selected in the Data step.
        m_newTableName = cciData.getSelectedTableName();
      }
      // Since visualizer receives the target table name, we need them and the
      // wizard completed properly.
      if ((m_newSchemaName.length() <=  0) || (m_newTableName.length() <=  0)) return;

      // Set the wizardFinished flag true
      setWizardFinished();


      if (getBrowserContext().getLaunchPoint() != LaunchPoint.ACTIVITY_GUIDE)
      {
        String type = (m_isView ? "VIEW" : "TABLE");
        // Bring up the Visualizer with new table view  
        BrowserFrame.getMainFrame().findSchemaObject(m_newSchemaName, m_newTableName, type);
      }
    }        
    finally
    {
      // Close the connection if one was obtained.
      if (con != null)
      {
        try { con.close(); } catch(Exception ex) { ex.printStackTrace(); }
      }
    }
  }

  /**
   * Invalidate any other selections stored in other steps when a step's value changes
   * step - the step that just changed
   */
  protected void invalidateFurtherSteps(StepType step) throws Exception
  {
    boolean subsequent = false;
    Vector keys = getStepKeys();
    Iterator iter = keys.iterator();
    while (iter.hasNext())
    {
      StepType key = (StepType) iter.next();
      WizardStepState s = getStep(key);
      // Steps are compared by identity, in the order getStepKeys returns, so only steps listed
      // after the changed one are touched.
      if (key == step)
      {
        subsequent = true; // only the steps after this one are affected
      }
      else if (subsequent)
      {
        // If DataStep has been changed, mark the name and settings steps inconsistent.
        if (StepType.DATA_STEP == step)
        {
          // Unloaded steps are skipped because they are rebuilt from scratch anyway.
          if ((StepType.NAME_STEP == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
          else if ((StepType.SETTING_STEP == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
        }
        // For all step changes, mark FinishStep inconsistent
        if ((StepType.FINISH_STEP == key) && (s.getState() != StepStateType.UNLOADED))
        {
          setStepState(s, StepStateType.INCONSISTENT);
        }
      }
    }
  }
  
  /**
   * Cause the director to construct the results
   */
  public void construct() throws Exception
  {
    if (m_director != null)
    {
      m_director.construct();
    }
  }
  
  public String getNewSchemaName()
  {
    return m_newSchemaName;
  }
  
  public String getNewTableName()
  {
    return m_newTableName;
  }

  /**
   * @return the results constructed by the director, or an empty string
   * when there is no director.
   */
  public String getConstructResults() throws Exception
  {
    // An empty string, not null, when there is no director, so callers can use the result
    // directly.
    String sReturn = ""; 
    if (m_director != null)
    {
      sReturn = m_director.getConstructResults();
    }
    return sReturn;
  }
}
