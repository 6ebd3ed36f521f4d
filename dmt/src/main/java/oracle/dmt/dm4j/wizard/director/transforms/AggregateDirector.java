package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateTableSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Aggregate Director Constructor
 */
public class AggregateDirector extends TransformsDirector
{
  private DataState m_dataState;
  private ViewNameState m_nameState;
  private AggregateSettingsState m_settingsState;
  private AggregateTableSettingsState m_tableSettingsState;
  private FinishState m_finishState;
  
  public static String OUTPUT_VIEW_NAME = "output_view_name";
  
  private StringBuffer m_results = new StringBuffer();
  private StringBuffer m_queryResults = new StringBuffer();
  private TransformPLSQLPackage m_componentResults = null;
  
  /**
   * Construct AggregateDirector with given wizard state.
   *
   * @param wizardState Wizard State.
   */
  public AggregateDirector(TransformWizardState wizardState)
  {
    super(wizardState);
  }
  
  /**
   * Construct a statement to create view.
   */
  public void construct() throws Exception
  {
    // CREATE VIEW ...
    StringBuffer viewHeader = new StringBuffer(1000);
    StringBuffer viewBody = new StringBuffer(1000);
    StringBuffer commentStatement = new StringBuffer(100);
    StringBuffer viewFooter = new StringBuffer(1000);
    
    // Get the input data required to build the create view datamining operator appropriately.
    m_dataState = (DataState)getWizardState().getStep(StepType.DATA_STEP);
    
    // Get the user entered view name
    m_nameState = (ViewNameState)getWizardState().getStep(StepType.NAME_STEP);
    
    // Get the aggregation settings and the table level settings.
    m_settingsState = (AggregateSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
    m_tableSettingsState = (AggregateTableSettingsState)getWizardState().getStep(StepType.SETTING_STEP_1);

    m_finishState = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);
    
    String currentUser = DM4JConnectionManager.getUser();
    
    // CREATE VIEW ...
    viewHeader.append("CREATE VIEW \"" + currentUser + "\"." + "{2}" + " AS \n");
    
    // DROP VIEW ...
    viewFooter.append("DROP VIEW \"" + currentUser + "\"." + "{2}" + "\n ");
    
    // SELECT (value not used)
    m_tableSettingsState.getSelect();
    // GROUP BY ...
    String groupBy = m_tableSettingsState.getGroupBy();
    // HAVING ...
    String having = m_tableSettingsState.getHaving();
    // get values to aggregate
    AggregateSettingsEntry[] values = m_settingsState.getAttributes();
    
    viewBody.append("SELECT ");
    
    if (values.length != 0)
    {
      for (int i=0; i<values.length; i++)
      {
        // Each entry becomes "expression AS "name"". The closing quote is written by the branch
        // below.
        viewBody.append(values[i].getValue() + " AS \"" + values[i].getName());

        // Only the last entry ends with a newline instead of a comma. For example, (SUM(x), TOTAL)
        // and (AVG(y), MEAN) give SUM(x) AS "TOTAL", AVG(y) AS "MEAN".
        if (i < (values.length - 1))
          viewBody.append("\", ");
        else
          viewBody.append("\" \n ");
      }
    }
    else
    {
      // With no attributes the select list would be empty, so one NULL column keeps the statement
      // valid.
      viewBody.append("NULL as \"NULL\" \n ");
    }
    
    viewBody.append("FROM \"" + m_dataState.getSelectedSchemaName() + "\".\"" +
              m_dataState.getSelectedTableName() + "\" ");
    
    // The GROUP BY and HAVING text is appended as entered, and each clause is omitted when null or
    // empty.
    if (groupBy != null && groupBy.length() > 0)
      viewBody.append("GROUP BY " + groupBy + " ");

    if (having != null && having.length() > 0)
      viewBody.append("HAVING " + having + " ");
    
    //////////////////////////////////////////////////////////////////////////
    // Re-use StringBuffers for building the query test statement.
    //////////////////////////////////////////////////////////////////////////
    String[] parms = new String[3];
    parms[0] = m_dataState.getSelectedSchemaName();
    parms[1] = m_dataState.getSelectedTableName();
    parms[2] = DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());
    
    // Generate the query.
    m_queryResults.setLength(0); // Clear StringBuffer - may be used from history
    // The query-only text is taken before the header is inserted, so it holds the bare SELECT
    // without CREATE VIEW.
    String sql = viewBody.toString();
    // MessageFormat treats a single quote as an escape. Doubling keeps literals in user
    // expressions, so 'A' becomes ''A'' in the pattern and 'A' again after formatting.
    String sql1 = TransformsDirector.getReplacedString(sql, "'", "''"); // replace single quote with double for proper MessageFormat handling
    m_queryResults.append(MessageFormat.format(sql1, PLSQLPackage.createQuotedParms(parms)));
    
    // The header is inserted only after the query text has been formatted, because moving this
    // earlier would put CREATE VIEW into the query-only result.
    viewBody.insert(0, viewHeader);
    // Add the Create table comment.
    String replacedString = TransformsDirector.getReplacedString(m_nameState.getViewComment(), "'", "''"); // replace single quote with double for proper MessageFormat handling
    // This statement never goes through MessageFormat. The doubled quotes here escape the comment
    // inside the SQL string literal.
    commentStatement.append("COMMENT ON TABLE \"" + DM4JConnectionManager.getUser() + "\".\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) + "\" IS '" + replacedString + "'");
    
    //////////////////////////////////////////////////////////////////////////
    // Re-use StringBuffers for building the view statement.
    //////////////////////////////////////////////////////////////////////////
    m_results.setLength(0); // Clear StringBuffer - may be used from history
    // The header's {2} is resolved here together with any placeholders in the body.
    replacedString = TransformsDirector.getReplacedString(viewBody.toString(), "'", "''"); // replace single quote with double for proper MessageFormat handling
    StringBuffer temp = new StringBuffer(MessageFormat.format(replacedString, PLSQLPackage.createQuotedParms(parms)));
    
    // The view must be created before the comment on it, so the order of the array matters.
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
  
  public String getConstructResultsQueryOnly() throws Exception
  {
    // Holds the SELECT from the last construct, or is empty after clear.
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
  
  public void clear() throws Exception
  {
    m_componentResults = null;
    m_queryResults.setLength(0);
    m_results.setLength(0);
  }
}
