package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.ConnectionPersistenceInfo;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CodeGenDBDescriptor;
import oracle.dmt.dm4j.datasources.CodeGenDataSource;
import oracle.dmt.dm4j.wizard.director.transforms.CodeGenDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Model the state for the CodeGen wizard.
 */
public class CodeGenState extends TransformWizardState
{
  // members
  private CodeGenDBDescriptor  m_dbDescriptor            = null;
  /**
   * Non-null once the constructor returns; the constructor throws before assigning when the data
   * source is null.
   */
  private CodeGenDataSource    m_cgDatasource            = null;
  private StringBuffer         m_packageBody             = null;
  private StringBuffer         m_packageSpec             = null;
  private ArrayList            m_packageTypes            = null;
  /**
   * Holds one of the LAUNCHING_CONTEXT values; -1 only until the constructor assigns the caller's
   * value.
   */
  private int                  m_launchingContext        = -1;

  /**
   * Wraps the text in a new buffer, so a null argument throws here rather than clearing the body.
   */
  public void setPackageBody(String packageBody)
  {
    m_packageBody = new StringBuffer(packageBody);
  }

  public StringBuffer getPackageBody()
  {
    return m_packageBody;
  }

  /**
   * Same as setPackageBody: a null argument throws instead of clearing the spec.
   */
  public void setPackageSpec(String packageSpec)
  {
    m_packageSpec = new StringBuffer(packageSpec);
  }

  public StringBuffer getPackageSpec()
  {
    return m_packageSpec;
  }

  /**
   * Stores the caller's list itself, so later changes the caller makes to it are seen here.
   */
  public void setPackageTypes(ArrayList packageTypes)
  {
    m_packageTypes = packageTypes;
  }

  public ArrayList getPackageTypes()
  {
    return m_packageTypes;
  }


  /**
   * Accessor that sets the collection of the schemas and packages in it
   */
  public void setDBDescriptor(CodeGenDBDescriptor descriptor)
  {
    m_dbDescriptor = descriptor;
  }

  /**
   * Accessor that retrieves the collection of the schemas and packages in it
   * @return the descriptor
   */
  public CodeGenDBDescriptor getDBDescriptor()
  {
    return m_dbDescriptor;
  }


  /**
   * In offline mode the lookup is scoped to the workspace; connected mode ignores sWorkspace.
   * Needs the descriptor set first, or this throws.
   */
  public boolean isPackageNameInUse(String sWorkspace, String packageName)
  {
    // Connected mode
    if (!isJDevOffline()) 
    {
      return m_dbDescriptor.isPackageInSchema(packageName);
    }
    // Offline mode in jDeveloper
    return m_dbDescriptor.isPackageInSchema(sWorkspace, packageName);
  }

  /**
   * Constructor.
   * 
   * @param browserContext Specifies the data mining task UI invoked it from.
   */
  public CodeGenState(
    BrowserContext   browserContext, 
    CodeGenDataSource cgDatasource, 
    int launchingContext,
    Connection conPar) throws Exception
  {
    // The super call must come first, so the launching context and null check follow it; the
    // director is created only after the data source passes the check.
    super(browserContext, conPar);
    m_launchingContext = launchingContext;
  
    if (cgDatasource == null)
    {
      throw new Exception("CodeGenDataSource can't be null");
    }
    
    m_director = new CodeGenDirector(this);
    m_cgDatasource = cgDatasource;
  }
  
  public CodeGenDataSource getDataSource()
  {
    return m_cgDatasource;
  }

  public boolean isDataMiner()
  {
    // DATA_MINER is 3, not 2, so the context codes are not contiguous.
    return (m_launchingContext ==  LAUNCHING_CONTEXT.DATA_MINER);
  }


  /**
   * @return true if JDeveloper in OFFLINE mode.
   */
  public boolean isJDevOffline()
  {
    // Only JDEVELEOPER_OFFLINE (0) is offline; JDEVELEOPER_ONLINE (1) and DATA_MINER (3) both give
    // false.
    return (!isDataMiner() && (m_launchingContext == LAUNCHING_CONTEXT.JDEVELEOPER_OFFLINE));
  }
  
  /**
   * @return the database connection seleted by the user
   * @throws Exception
   */
  public Connection getSelectedDBConnection() throws Exception
  {
    // Each call closes and reopens the shared connection manager through refreshConnection.
    String selectedConnName = m_cgDatasource.getSelectedConnectionName();
    ConnectionPersistenceInfo selectedConnInf = m_cgDatasource.getConnectionInfo(selectedConnName);
    return refreshConnection(selectedConnInf);
  }

  /**
   * @return the database connection being used in the current environment
   * @throws Exception
   */
  public Connection getContextConnection() throws Exception
  {
    // Offline there is no context connection, so the user's chosen connection stands in for it.
    if (isJDevOffline())
    {
      // Use the connection the user selected.
      return getSelectedDBConnection();
    }
    
    Connection con = null;
    if (isDataMiner())
    {
      // Data Miner keeps its own open connection, so it is reused rather than reinitialized.
      con = DM4JConnectionManager.getDbConnection();
    }
    else
    {
      String contextConnName = m_cgDatasource.getContextConnName();
      ConnectionPersistenceInfo targetConnInf = m_cgDatasource.getConnectionInfo(contextConnName);
      con = refreshConnection(targetConnInf);
    }

    return con;
  }

  /**
   * Replaces the single connection held by DM4JConnectionManager: any connection obtained from it
   * earlier is closed first.
   */
  private Connection refreshConnection(ConnectionPersistenceInfo connInfo) throws Exception
  {
    if (m_cgDatasource == null) return null;
    String sid = connInfo.getSid();
    // A blank SID falls back to the service name, so connections defined by either work.
    if ((sid == null) || (0 == sid.length()))
    {
      sid = connInfo.getServiceName();
    }
    // Close before initialize so only one manager connection is ever open.
    DM4JConnectionManager.close();
    DM4JConnectionManager.initialize(connInfo.getHost(), connInfo.getPort(),
                                     sid, false,
                                     connInfo.getUser(),    
                                     connInfo.getMigratedPassword().toCharArray(),
                                     Locale.getDefault());
    return DM4JConnectionManager.getDbConnection();
  }

  public void exit()
  {
    // call the super's exit()
    super.exit();

    try 
    {
      // Close the data mining connection unless running in Data Miner.
      if (!isDataMiner())
      {
        DM4JConnectionManager.close();
      }
    }
    catch (Exception ex)
    {
      // Nothing much to do here
    }
  }

  /**
   * Method that is Called after the last step is done.
   */
  public void finish(Vector paramsIn) throws Exception
  {
    Connection con = null;
    try
    {
      // This may close and reopen the manager connection, so it must run before the director is
      // given the connection.
      con = getContextConnection();
      // Set the connection on the director.
      ((CodeGenDirector)m_director).setConnection(con);
      // Run through the Progress Bar so that the user get good feedback
      // on the activity and an opportunity to cancel.
      String title                      = ResourceUtilities.getUILabel("CG_FINISH_DIALOG_TITLE");
      String description                = ResourceUtilities.getUILabel("CG_FINISH_DIALOG_DESC");
      CodeGenDirector director = (CodeGenDirector)m_director;
      ProgressBar progressBar           = new ProgressBar(getWizard(), title, director, true);
      ((CodeGenDirector)m_director).setProgressBar(progressBar);
      progressBar.start(title, description);
      // Blocks until the director's work ends, so its exception can be read right after.
      progressBar.waitUntilDone();
      // Now check for errors
      Exception e = ((CodeGenDirector)m_director).getException();
      if (e != null)
      {
        doAbortCancel(e);
      }
    }
    finally
    {
      // Closing here also closes the connection in Data Miner mode, since it comes from the same
      // manager.
      if (con != null)
      {
        try { con.close(); } catch(Exception ex) { ex.printStackTrace(); }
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
  
  /**
   * Marks the second settings step unloaded so it is rebuilt on its next visit.
   */
  public void invalidateTargetActivityStep() throws Exception
  {
    WizardStepState selectTargetActivityStep = getStep(StepType.SETTING_STEP_2);
    super.setStepState(selectTargetActivityStep, StepStateType.UNLOADED);
  }

  public void invalidateResultsStep() throws Exception
  {
    // Unloads the first settings step so its results are rebuilt on its next visit.
    WizardStepState results = getStep(StepType.SETTING_STEP);
    super.setStepState(results, StepStateType.UNLOADED);
  }

  
  /**
   * Identifies who launched the wizard: JDeveloper (with an offline or online
   * dictionary) or Data Miner.
   */
  public interface LAUNCHING_CONTEXT
  {
    /**
     * The misspelling is part of the constant names, which callers use as written.
     */
    static public final int JDEVELEOPER_OFFLINE = 0;
    static public final int JDEVELEOPER_ONLINE  = 1;
    static public final int DATA_MINER          = 3; 
  }
}
