package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexColumnState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Create Index Wizard Director.
 */
public class CreateContextIndexDirector extends TransformsDirector
{
  public static String OUTPUT_BUILD_TABLE_NAME = "output_build_table_name";
  public static String OUTPUT_TEST_TABLE_NAME = "output_test_table_name";
  
  private StringBuffer m_results = new StringBuffer();
  private StringBuffer m_queryResults = new StringBuffer();
  private TransformPLSQLPackage m_componentResults = null;
  
  /**
   * Construct CreateContextIndexDirector with given wizard state.
   *
   * @param wizardState Wizard State.
   */
  public CreateContextIndexDirector(TransformWizardState wizardState)
  {
    super(wizardState);
  }
  
  /**
   * Construct the statements to create the context index, and the copied table if required.
   */
  public void construct() throws Exception
  {
    StringBuffer create_table = new StringBuffer();
    StringBuffer create_table_comment = new StringBuffer();
    StringBuffer create_index = new StringBuffer();
    
    CreateContextIndexDataState dataState = (CreateContextIndexDataState)getWizardState().getStep(StepType.DATA_STEP);
    
    String schema1 = dataState.getSelectedSchemaName();
    String table1  = dataState.getSelectedTableName();
    String schema2 = DM4JConnectionManager.getUser();
    // When no new table is required, the index targets a table named like the source table in the
    // current user's schema.
    String table2 = table1;
    String attribute = ((CreateContextIndexColumnState)getWizardState().getStep(StepType.SETTING_STEP)).getSelectedAttribute();
    
    // Get one of the finish step objects.
    CreateContextIndexFinishState finishState = (CreateContextIndexFinishState)getWizardState().getStep(StepType.FINISH_STEP);
    
    // Get the name of the new index to implement the operation on.
    String indexName = finishState.getIndexName();
    
    
    if (dataState.isNewTableRequired())
    {
      TableNameState nameState = ((TableNameState)getWizardState().getStep(StepType.NAME_STEP));
      // The name entered on the name step is used as the name of the copied table.
      table2 = nameState.getViewName();
      
      // The copy is created in the current user's schema (schema2) from the selected source table
      // (schema1.table1).
      create_table = getCreateTable(schema2, schema1, table1, table2);
      create_table_comment = getTableComment(table2, nameState.getViewComment());
    }
    
    // The index is always built on table2, which is the copy when one is required.
    create_index = getCreateIndex(schema2, table2, attribute, indexName);
    
    if (dataState.isNewTableRequired())
    {
      // The copy must exist before it can be commented on or indexed, so the statements stay in
      // this order.
      m_stmtComponentArray = new StringBuffer[]{ create_table, create_table_comment, create_index };
    }
    else
    {
      m_stmtComponentArray = new StringBuffer[]{ create_index };
    }
  }

  /** 
   * Clear all components of this director.
   */ 
  public void clear() throws Exception
  {
    m_componentResults = null;
    m_queryResults.setLength(0);
    m_results.setLength(0);
    // Unlike the buffers, the statement array becomes null here and stays so until construct runs
    // again.
    m_stmtComponentArray = null;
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
  
  /*
   * Builds the table statement for this category of operator.
   **/
  private StringBuffer getCreateTable(String schema2, String schema1, String table1, String table2)
  throws Exception
  {
    // CREATE TABLE ...
    StringBuffer building_table = new StringBuffer();
    
    // The values are substituted inside double quotes exactly as given, so names keep their case.
    String buildTableQuery    = "create table \"{0}\".\"{1}\" as select * from \"{2}\".\"{3}\" ";
    
    String[] parms = new String[4];
    parms[0] = schema2;
    parms[1] = table2;
    parms[2] = schema1;
    parms[3] = table1;
    
    String buildingTableDDL = TransformsDirector.getReplacedString(buildTableQuery, "'", "''");
    String query = MessageFormat.format(buildingTableDDL, parms);
    building_table.append(query);
    
    return building_table;
  }
  
  /*
   * Builds the index statement for this category of operator.
   **/
  private StringBuffer getCreateIndex(String schema2, String table2, String attribute, String indexName)
  throws Exception
  {
    // CREATE INDEX ...
    StringBuffer create_index = new StringBuffer();
    
    // {1} appears twice because the index and its table are both placed in schema2. Full-text
    // indexing uses CTXSYS.CONTEXT, and 'nopopulate' creates the index without indexing existing
    // rows.
    String createIndexQuery    = "CREATE INDEX \"{1}\".\"{0}\" ON  \"{1}\".\"{2}\"(\"{3}\") " + "INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS('nopopulate')";
    
    String[] parms = new String[4];
    parms[0] = indexName;
    parms[1] = schema2;
    parms[2] = table2;
    parms[3] = attribute;
    // Without doubling, MessageFormat would consume the quotes around nopopulate. ''nopopulate''
    // formats back to 'nopopulate'.
    String create_index_DDL = TransformsDirector.getReplacedString(createIndexQuery, "'", "''"); // replace single quote with double for proper MessageFormat handling
    create_index.append(MessageFormat.format(create_index_DDL, parms));
    
    return create_index;
  }
  
  /*
   * Builds the table comment statement for this category of operator.
   **/
  private StringBuffer getTableComment(String table2, String comment)
  throws Exception
  {
    // COMMENT ON TABLE ... IS
    StringBuffer table_comment_query = new StringBuffer();
    
    String replacedString = TransformsDirector.getReplacedString(comment, "'", "''"); // replace single quote with double for proper MessageFormat handling
    // This text is not passed to MessageFormat, so the doubled quotes only escape the comment
    // inside the SQL literal.
    table_comment_query.append("COMMENT ON TABLE \"" + DM4JConnectionManager.getUser() + "\".\"" + table2 + "\" IS '" + replacedString + "'");
    
    return table_comment_query;
  }
}
