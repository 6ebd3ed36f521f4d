package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * ComputeField Builder Director.
 */
public class ComputeFieldDirector extends TransformsDirector
{
  private DataState m_dataState;
  private ViewNameState m_nameState;
  private ComputeFieldSettingsState m_settingsState;
  private FinishState m_finishState;
 
  private ArrayList m_columns = null;
  
  public static String OUTPUT_VIEW_NAME = "output_view_name";
  
  private StringBuffer m_results = null;
  private StringBuffer m_queryResults = null;
  private TransformPLSQLPackage m_componentResults = null;
  
  /**
   * Construct ComputeFieldDirector with given wizard state.
   *
   * @param wizardState Wizard State.
   */
  public ComputeFieldDirector(TransformWizardState wizardState)
  {
    super(wizardState);
  }
  
  /**
   * Construct a statement to create view.
   */
  public void construct() throws Exception
  {
    // Builds two statements: CREATE VIEW selecting every column of the source table plus each
    // computed field, then COMMENT ON TABLE for that view. Runs again from scratch on each call.
    m_columns = new ArrayList();
    
    m_results = new StringBuffer();
    m_queryResults = new StringBuffer();
    
    // CREATE VIEW ...
    StringBuffer viewHeader = new StringBuffer(1000);
    StringBuffer viewBody = new StringBuffer(1000);
    StringBuffer viewFooter = new StringBuffer(1000);
    StringBuffer commentStatement = new StringBuffer(100);
    
    // Get the input data required to build the create view datamining operator appropriately.
    m_dataState = (DataState)getWizardState().getStep(StepType.DATA_STEP);
    
    // Get the user entered view name
    m_nameState = (ViewNameState)getWizardState().getStep(StepType.NAME_STEP);
    
    // Get the fields to compute and their expressions.
    m_settingsState = (ComputeFieldSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
    
    m_finishState = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);
    
    // Get a list of column names for the schema and table.
    Vector columns = DatabaseMetadata.getColumnNames(getWizardState().getConnection(),
                                                     m_dataState.getSelectedSchemaName(),
                                                     m_dataState.getSelectedTableName());
    
    // Get the current user.
    String currentUser = DM4JConnectionManager.getUser();
    
    // CREATE VIEW ...
    viewHeader.append("CREATE VIEW \"" + currentUser + "\"." + "{2}" + " AS \n");
    
    // DROP VIEW ...
    viewFooter.append("DROP VIEW \"" + currentUser + "\"." + "{2}" + "\n ");
    
    // get values to add/compute
    ComputeFieldEntry[] values = m_settingsState.getAttributes();
    
    viewBody.append("SELECT ");

    ////////////////////////////////////////////////////////////////////////////
    // Append all of the existing columns to the view.
    ////////////////////////////////////////////////////////////////////////////
    for (Enumeration e = columns.elements(); e.hasMoreElements();)
    {
      // Each existing column is emitted as "TABLE"."COLUMN", followed by a comma that the computed
      // fields continue.
      String column = (String)e.nextElement();
      // Enclose each of the columns in quotes.  This is because PL/SQL is case insensitive
      // and immediately converts strings to upper case. By quoting the column name, the
      // name is allowed to be used as-is.
      viewBody.append("\"" + m_dataState.getSelectedTableName() + "\"" + ".\"" + column + "\", ");
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Add all of the columns identified by the user to the view.
    ////////////////////////////////////////////////////////////////////////////
    for (int i=0; i<values.length; i++)
    {
      // The expression is inserted as typed, and the alias is quoted. Example: entries (A+B, SUM1)
      // and (C*2, TWICE) give A+B AS "SUM1", C*2 AS "TWICE" with a newline after the last.
      viewBody.append(values[i].getValue() + " AS \"" + values[i].getName());
      
      if (i < (values.length - 1))
        viewBody.append("\", ");
      else
        viewBody.append("\" \n ");
    }
      
    viewBody.append("FROM \"" + m_dataState.getSelectedSchemaName() + "\".\"" +
              m_dataState.getSelectedTableName() + "\" ");
    
    // This is the part displayed on the page for review so store it now.  The re-use of the
    // buffer means that this must be set here or the contents will change.
    m_queryResults.append(viewBody);
    
    // Insert the start.
    viewBody.insert(0, viewHeader);

    // Doubling quotes keeps the comment a valid SQL literal. Example: it's becomes 'it''s'.
    String replacedString = TransformsDirector.getReplacedString(m_nameState.getViewComment(), "'", "''"); // replace single quote with double for proper MessageFormat handling
    commentStatement.append("COMMENT ON TABLE \"" + DM4JConnectionManager.getUser() + "\".\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) + "\" IS '" + replacedString + "'");
    
    //////////////////////////////////////////////////////////////////////////
    // Re-use StringBuffers for building the view statement.
    //////////////////////////////////////////////////////////////////////////
    String[] parms = new String[3];
    // Indexes match the MessageFormat placeholders {0}, {1} and {2}. Only {2}, the view name with
    // surrounding double quotes trimmed, appears in the header.
    parms[0] = m_dataState.getSelectedSchemaName();
    parms[1] = m_dataState.getSelectedTableName();
    parms[2] = DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());

    String sql = viewBody.toString();
    // MessageFormat treats a single quote as an escape, so every quote is doubled first and comes
    // back single after format. Example: 'x' becomes ''x'', then 'x' again.
    String sql1 = TransformsDirector.getReplacedString(sql, "'", "''"); // replace single quote with double for proper MessageFormat handling
    StringBuffer temp = new StringBuffer(MessageFormat.format(sql1.toString(), PLSQLPackage.createQuotedParms(parms)));

    // The view is created before the comment, since COMMENT ON needs the view to exist.
    m_stmtComponentArray = (new StringBuffer[]{ temp, commentStatement });
    getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getViewName(), true);
  }

  /**
   * Get the results of a run in the form of a PLSQL procedural block.
   * This can only be called once it is known that construct has completed.
   * @return The results of a run.
   */
  public String getConstructResults() throws Exception
  {
    return null;
  }
  
  /**
   * Valid only after construct(). It returns the SELECT text kept for review, before the CREATE
   * VIEW header is prefixed and before quote doubling.
   */
  public String getConstructResultsQueryOnly() throws Exception
  {
    return m_queryResults.toString();
  }

  /** 
   * Get the parameterized PLSQLCodeGenComponent definition strings.
   * @return The command to be executed.
   */
  public PLSQLPackage getConstructComponent() throws Exception
  {
    return null;
  }
  
  /**
   * Requires construct() to have run first, since the buffers are created there.
   */
  public void clear() throws Exception
  {
    m_componentResults = null;
    m_queryResults.setLength(0);
    m_results.setLength(0);
  }
   
  /**
   * Get the column entries to display to the user.
   * @return The list of preview columns.
   * @exception Exception Thrown if error occurs.
   */
  public ArrayList getPreviewColumns() throws Exception
  {
    return m_columns;
  }
}
