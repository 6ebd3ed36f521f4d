package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.director.transforms.ExecuteTransformationProcess;
import oracle.dmt.dm4j.wizard.director.transforms.TransformDirectorInterface;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

/**
 * Base state of the transformation wizards. Its director builds the SQL of the transformation
 * from the step states; finish runs that SQL and then shows the new table or view in the browser.
 * When the wizard runs for a step of an activity, the director hands the output data descriptors
 * of the transformation back through this state.
 */
public abstract class TransformWizardState extends WizardState
{
  /**
   * This field has the transformation director type, which hands out the SQL; it hides the field
   * of WizardState.
   */
  protected TransformDirectorInterface m_director = null;

  /** Schema of the table or view the transformation creates. */
  protected StringBuffer m_newSchemaName = new StringBuffer(30);
  /** Name of the table or view the transformation creates. */
  protected StringBuffer m_newTransformName = new StringBuffer(30);
  /** Whether the transformation creates a view (true) or a table. */
  protected boolean m_isView = true;

  /**
   * Both stay null until a setter is called; this state only holds them for the director.
   */
  protected ComplexDataStructure m_outputDataDescriptor = null;
  protected ComplexDataStructure m_outputSampledDataDescriptor = null;

  public TransformWizardState(BrowserContext context, Connection connection)
  {
    super(context, connection);
  }

  /**
   * Keeps the schema and name of the created object; the name is kept without double quotes.
   */
  public void setNewTranformName(String schema, String name, boolean isView)
  {
    // The buffers are reused across calls; without setLength(0) a second call would append to the
    // old name.
    m_newTransformName.setLength(0);
    m_newTransformName.append(DM4JStringUtils.trimDoubleQuotes(name));

    m_newSchemaName.setLength(0);
    // The schema is kept as given, unlike the name, whose double quotes are trimmed; a null schema
    // appends the text "null".
    m_newSchemaName.append(schema);

    m_isView = isView;
  }

  public ComplexDataStructure getOutputDataDescriptor()
  {
    return m_outputDataDescriptor;
  }

  public void setOutputDataDescriptor(ComplexDataStructure data)
  {
    m_outputDataDescriptor = data;
  }

  public ComplexDataStructure getOutputSampledDataDescriptor()
  {
    return m_outputSampledDataDescriptor;
  }

  public void setOutputSampledDataDescriptor(ComplexDataStructure data)
  {
    m_outputSampledDataDescriptor = data;
  }

  //------------------------------------------------------------------------
  // The work of the director
  //------------------------------------------------------------------------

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
   * @return the results of the director, or an empty string when there is no director
   */
  public String getConstructResults() throws Exception
  {
    if (m_director != null)
    {
      String results = m_director.getConstructResults();
      // A null result becomes an empty string so callers can use the text without a null check.
      return (results == null) ? "" : results;
    }
    return "";
  }

  /**
   * @return the query of the transformation without the CREATE statement around it
   */
  public String getConstructResultsQueryOnly() throws Exception
  {
    if (m_director != null)
    {
      String results = m_director.getConstructResultsQueryOnly();
      return (results == null) ? "" : results;
    }
    return "";
  }

  /**
   * @return the package specification of the generated PL/SQL, or an empty string when the
   * transformation generates none
   */
  public String getConstructPackage() throws Exception
  {
    PLSQLPackage component = (m_director == null) ? null : m_director.getConstructComponent();
    return (component == null) ? "" : component.getCreatePackageResult();
  }

  /**
   * @return the package body of the generated PL/SQL, or an empty string when the transformation
   * generates none
   */
  public String getConstructPackageBody() throws Exception
  {
    PLSQLPackage component = (m_director == null) ? null : m_director.getConstructComponent();
    return (component == null) ? "" : component.getCreatePackageBodyResult();
  }

  public StringBuffer[] getSQLStatements() throws Exception
  {
    // Unlike the text getters, these return null rather than an empty value when there is no
    // director.
    return (m_director == null) ? null : m_director.getSQLStatements();
  }

  public StringBuffer[] getVisibleSQLStatements() throws Exception
  {
    return (m_director == null) ? null : m_director.getVisibleSQLStatements();
  }

  public void executeHiddenSQLStatements() throws Exception
  {
    if (m_director != null)
    {
      m_director.executeHiddenSQLStatements();
    }
  }

  public Hashtable getCodeGenCreateBuildArguments()
  {
    return (m_director == null) ? null : m_director.getCodeGenCreateBuildArguments();
  }

  public Hashtable getCodeGenCreateTestArguments()
  {
    return (m_director == null) ? null : m_director.getCodeGenCreateTestArguments();
  }

  public Vector getTxSQL(String creationMode) throws Exception
  {
    return (m_director == null) ? null : m_director.getTxSQL(creationMode);
  }

  //------------------------------------------------------------------------
  // End of the wizard
  //------------------------------------------------------------------------

  /**
   * Called after the last step is done: the director builds the SQL, which then runs under a
   * progress bar, followed by the hidden statements of the director. Once it succeeded the wizard
   * is finished, and, unless the wizard runs for a step of an activity, the new table or view is
   * shown in the browser.
   */
  public void finish(Vector paramsIn) throws Exception
  {
    Connection con = null;
    try
    {
      // The SQL is built before the connection is taken and the progress bar starts; an exception
      // here propagates to the caller.
      construct();
      // Taken after construct, so a failure while building the SQL opens no connection.
      con = DM4JConnectionManager.getDbConnection();

      ExecuteTransformationProcess process = new ExecuteTransformationProcess(con, this);
      String title       = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE");
      String description = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC");
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), title, process, true);
      process.setProgressBar(progressBar);
      // The checks below read the outcome after start, so they depend on start returning only once
      // the run has ended.
      progressBar.start(title, description);

      Exception e = process.getException();
      // A failure is reported through doAbortCancel and the method returns normally, without
      // marking the wizard finished.
      if (e != null)
      {
        doAbortCancel(e);
        return;
      }
      // A user cancel leaves the wizard unfinished and reports nothing.
      if (progressBar.hasUserCancelled())
      {
        return;
      }

      setWizardFinished(true);

      // Skipped for an activity guide launch, with no visible main frame, or when
      // setNewTranformName never gave both a schema and a name.
      if (!LaunchPoint.ACTIVITY_GUIDE.equals(getBrowserContext().getLaunchPoint()) &&
          BrowserFrame.getMainFrame() != null && BrowserFrame.getMainFrame().isShowing() &&
          m_newSchemaName.length() > 0 && m_newTransformName.length() > 0)
      {
        // The object type follows the flag set with the name, which defaults to VIEW.
        BrowserFrame.getMainFrame().findSchemaObject(m_newSchemaName.toString(),
                                                     m_newTransformName.toString(),
                                                     m_isView ? "VIEW" : "TABLE");
      }
    }
    finally
    {
      // ExecuteTransformationProcess closes the connection itself once it ran; this covers a
      // failure before it started.
      if (con != null && !con.isClosed())
      {
        // A failure to close is only printed, so it cannot replace an exception already thrown
        // from the try block.
        try { con.close(); } catch (Exception ex) { ex.printStackTrace(); }
      }
    }
  }

  /**
   * Called when the wizard is cancelled: forgets what the director built.
   */
  public void exit()
  {
    // Exceptions are printed rather than thrown, since exit declares none.
    try
    {
      if (m_director != null)
      {
        m_director.clear();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
