package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.SplitState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The Split Director class implements TransformDirector and generates the 
 * PL/SQL package procedure string for spliting the selected table into two
 * table based on the criteria set by the user
 *
 */
public class SplitDirector extends TransformsDirector 
{
  CaseCountDataState m_dataState;
  SplitNameState     m_nameState;
  SplitSettingsState m_settingsState;
  FinishState        m_finishState;

  public static String OUTPUT_BUILD_TABLE_NAME = "output_build_table_name";
  public static String OUTPUT_TEST_TABLE_NAME = "output_test_table_name";
  
  private StringBuffer        m_results               = new StringBuffer ();
  private StringBuffer        m_queryResults          = new StringBuffer();
  private TransformPLSQLPackage m_componentResults      = null;
  protected Hashtable m_TxData;

  public SplitDirector (TransformWizardState state)
  {
    super (state);
  }

  /**
   * Constructs the split procedure string
   *
   */
  
  public void construct () throws Exception
  {
    // Scratch buffers
    StringBuffer dropBuildBuffer  = new StringBuffer (1000);
    StringBuffer createBuildBuffer = new StringBuffer (1000);
    StringBuffer buildSelectBuffer = new StringBuffer (1000);
    StringBuffer buildCommentBuffer = new StringBuffer (100);
    StringBuffer dropTestBuffer  = new StringBuffer (1000);
    StringBuffer createTestBuffer = new StringBuffer (1000);
    StringBuffer testSelectBuffer  = new StringBuffer (1000);
    StringBuffer testCommentBuffer = new StringBuffer (100);
   
    // Buffers for holding the text and results
    StringBuffer        buildQueryBuffer;
    StringBuffer        testQueryBuffer;

    // Prepare substitution terms
    String[]            substitutionTerms;
    
    
    int     buildTablePercent;
    float   splitRatio;
    
    m_dataState     = (CaseCountDataState)getWizardState().getStep(StepType.DATA_STEP);
    m_nameState     = (SplitNameState)getWizardState().getStep(StepType.NAME_STEP);
    m_settingsState = (SplitSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
    m_finishState   = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);

    /////////////////////////////////////////////////
    // SPLIT THE DATA 
    //   First thing to do is get the percentage that the user 
    //   wants to go into the build output
    /////////////////////////////////////////////////////////////
    buildTablePercent = Integer.parseInt(m_settingsState.getBuildTablePercentage());
    // Dividing by the float literal keeps the fraction, so 70 becomes 0.7 where integer division
    // by 100 would give 0; the value is pasted into the SQL text as a float literal.
    splitRatio = buildTablePercent / 100.0f;

    // Set the query for a case table
    //
    // Randomize the input before split query
    String caseRandomBuildQuery =
      "SELECT {5} FROM " + 
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE ORA_HASH(RNUM,99,0) < " + buildTablePercent;

    // ORA_HASH(RNUM,99,0) maps each row number to a bucket from 0 to 99, so "< percent" and ">=
    // percent" between them cover every row exactly once; with 70, buckets 0..69 go to build and
    // 70..99 go to test.
    String caseRandomTestQuery =
      "SELECT {5} FROM " +
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE ORA_HASH(RNUM,99,0) >= " + buildTablePercent;

    // Do the sequential split
    String caseSequentialBuildQuery;
    String caseSequentialTestQuery;
    // The row count times the ratio is compared against RNUM, so with 1000 rows and 0.7 the first
    // 700 numbered rows go to build and the rest to test; <= here and > in the test query keep the
    // two outputs disjoint.
    caseSequentialBuildQuery =
      "SELECT {5} /*+ noparallel(t) */ FROM " +       
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE RNUM <= ( (SELECT count(*) FROM {3}.{4}) * " + splitRatio + ")";
    caseSequentialTestQuery =
      "SELECT {5} /*+ noparallel(t) */ FROM " +
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE RNUM > ( (SELECT count(*) FROM {3}.{4}) * " + splitRatio + ")";

    // Set the Query for a Table 
    //
    // Randomize the input before split query
    String tableRandomBuildQuery =
      "SELECT * from {3}.{4} \n" + 
      "WHERE ORA_HASH({5},99,0) < " + buildTablePercent;

    // In table format {5} is the sequence id column, so rows that share one id hash to the same
    // bucket and land together in a single output.
    String tableRandomTestQuery =
      "SELECT * from {3}.{4} \n" + 
      "WHERE ORA_HASH({5},99,0) >= " + buildTablePercent;

    // Sequential Split
    String distinctBuildQuery = 
      "WITH PV AS \n" +
      "  (SELECT /*+ noparallel(t) */ * FROM " +
      "(SELECT t.*, ROWNUM RNUM FROM " +
      "(SELECT DISTINCT {5} FROM {3}.{4}) t) \n" +
      "  WHERE RNUM <= (SELECT COUNT(DISTINCT {5}) FROM {3}.{4}) * " + splitRatio + ") \n" +
      "SELECT t.* FROM PV a, {3}.{4} t WHERE a.{5} = t.{5}";
    
    String distinctTestQuery =
      "WITH PV AS \n" +
      "  (SELECT /*+ noparallel(t) */ * FROM " +
      "(SELECT t.*, ROWNUM RNUM FROM " + 
      "(SELECT DISTINCT {5} FROM {3}.{4}) t) \n" +
      "  WHERE RNUM > (SELECT COUNT(DISTINCT {5}) FROM {3}.{4}) * " + splitRatio + ") \n" +
      "SELECT t.* FROM PV a, {3}.{4} t WHERE a.{5} = t.{5}";
    
    // Passed on to the column view generation so it knows whether the outputs are tables or views.
    String objectType = "TABLE";

    // Create Table or View syntax
    if ( m_nameState.getCreateTable() )
    {
        // Create table
        createBuildBuffer.append("CREATE TABLE {0}.{1} AS \n");
        createTestBuffer.append("CREATE TABLE {0}.{2} AS \n");
        // The drop buffers are filled here but are never placed in the statement list or results.
        dropBuildBuffer.append("DROP TABLE {0}.{1} AS \n");        
        dropTestBuffer.append("DROP TABLE {0}.{2} AS \n");        
    }
    else
    {
        // Create view
        createBuildBuffer.append("CREATE VIEW {0}.{1} AS \n");
        createTestBuffer.append("CREATE VIEW {0}.{2} AS \n");
        dropBuildBuffer.append("DROP VIEW {0}.{1} AS \n");        
        dropTestBuffer.append("DROP VIEW {0}.{2} AS \n");        
        objectType = "VIEW";
    }

    // Both branches below must leave substitutionTerms with six entries, since the query templates
    // refer to {0} through {5}.
    String[] quotedParms = null;

    // Case table format
    if ( !m_dataState.isMultipleRecordCaseFormat() )
    {        
      // Only five terms are quoted here; the sixth, the column list, is built separately below
      // because it is a comma-separated list rather than a single name.
      quotedParms = PLSQLPackage.createQuotedParms(
                      new String[] {DM4JConnectionManager.getUser(),
                                    DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
                                    DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
                                    m_dataState.getSelectedSchemaName(),
                                    m_dataState.getSelectedTableName()});
     
      // For a case table, we need to split all of the columns. We need to quote all of the columns 
      Vector columnNames = DatabaseMetadata.getColumnNames(getWizardState().getConnection(),
                                                           m_dataState.getSelectedSchemaName(),
                                                           m_dataState.getSelectedTableName());

      StringBuffer columnsBuffer = new StringBuffer();

      // The column names need to be quoted in case they're not upper case or have spaces in them.
      String primaryKeyColumn;
                              
      int numColumnNames = columnNames.size();
      // Each name is wrapped in double quotes and joined with ", ", so columns A and b give "A",
      // "b". An empty column list leaves {5} empty.
      for ( int i = 0; i < numColumnNames; ++i )
      {
        primaryKeyColumn = (String)columnNames.get(i);
        columnsBuffer.append("\"" + primaryKeyColumn + "\"");
        if (   i < ( numColumnNames - 1) )
        {
          columnsBuffer.append(", ");          
        }
      }
      
      // For a case table, we need all of the columns of the table.
      substitutionTerms = new String[] {quotedParms[0], quotedParms[1], quotedParms[2], quotedParms[3], quotedParms[4], columnsBuffer.toString()};
      
      // Randomize before split
      if ( m_settingsState.getRandomizeBeforeSplit() )
      {        
        buildSelectBuffer.append(caseRandomBuildQuery);
        testSelectBuffer.append(caseRandomTestQuery);  
      }
      // Sequential split
      else
      {     
        buildSelectBuffer.append(caseSequentialBuildQuery);    
        testSelectBuffer.append(caseSequentialTestQuery);    
      }                     
    }
    // Table format
    else 
    { 
      // Randomize before split
      if ( m_settingsState.getRandomizeBeforeSplit() )
      {        
        buildSelectBuffer.append(tableRandomBuildQuery);
        testSelectBuffer.append(tableRandomTestQuery);  
      }   
      // Distinct/Sequential split
      else
      { 
        buildSelectBuffer.append(distinctBuildQuery);
        testSelectBuffer.append(distinctTestQuery);  
      }
   
      // Create the substitution terms
      quotedParms = PLSQLPackage.createQuotedParms(new String[] {DM4JConnectionManager.getUser(),
                                                                 DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
                                                                 DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
                                                                 m_dataState.getSelectedSchemaName(), 
                                                                 m_dataState.getSelectedTableName(),
                                                                 m_dataState.getSequenceIDMapping()});
      // In table format the quoted sequence id mapping is the sixth term and fills {5} directly.
      substitutionTerms = quotedParms;
    } 

    // The query-only result is formatted before the CREATE prefix is inserted, so it holds just
    // the build SELECT.
    m_queryResults.setLength(0);
    // Single quotes are doubled before formatting because MessageFormat treats a single quote as
    // an escape and would otherwise drop it from the SQL.
    m_queryResults.append(MessageFormat.format(TransformsDirector.getReplacedString(buildSelectBuffer.toString(),"'","''"),
                                               substitutionTerms));

    
    // The CREATE prefix goes in after the query-only copy has been taken, so only the full
    // statements carry it.
    buildSelectBuffer.insert(0, createBuildBuffer.toString());
    testSelectBuffer.insert(0, createTestBuffer.toString());
     
    // Build comments
    String currentComment = m_nameState.getBuildComment();
    // Doubling quotes in the comment text keeps it a valid SQL string literal inside IS '...'.
    currentComment = TransformsDirector.getReplacedString(currentComment,"'","''");
    // The comment statement names the table with explicit double quotes instead of the quoted
    // parameters, and is not passed through MessageFormat, so its quotes are doubled only once.
    buildCommentBuffer.append("COMMENT ON TABLE \"" + DM4JConnectionManager.getUser() + "\".\"" +
                              DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()) + "\" IS '" + 
                              currentComment + "'");
    // Test comments
    currentComment = m_nameState.getTestComment();
    currentComment = TransformsDirector.getReplacedString(currentComment,"'","''");
    testCommentBuffer.append("COMMENT ON TABLE \"" + DM4JConnectionManager.getUser() + "\".\"" +
                             DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()) + "\" IS '" + 
                             currentComment + "'");

    m_results.setLength (0);
    
    // Replace single quote with two single quotes for each of the following.
    buildQueryBuffer = new StringBuffer(MessageFormat.format(TransformsDirector.getReplacedString(buildSelectBuffer.toString(),"'","''"),
                                                             substitutionTerms));

    testQueryBuffer  = new StringBuffer(MessageFormat.format(TransformsDirector.getReplacedString(testSelectBuffer.toString(),"'","''"),
                                                             substitutionTerms));   

    // Four fixed slots hold the build query, build comment, test query and test comment, in that
    // order.
    int bufferIndex = 4;

    // Get the context so that we can check to see if we were launched from
    // the activity guide   
    BrowserContext browserContext    = getWizardState().getBrowserContext();
    ComplexDataStructure inputDataDescriptor       = null;
    ComplexDataStructure buildOutputDataDescriptor = null; 
    ComplexDataStructure testOutputDataDescriptor  = null;
  
    // If in the activity guide, need to get the input data descriptor, and make
    // room for the column views in the result buffer
    if ( browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) )
    {
      inputDataDescriptor = browserContext.getInputDataDescriptor();

      // Make room for the build and test column views. Not necessary for non-activity guide
      bufferIndex = bufferIndex + ( 2 * inputDataDescriptor.getColumnMap().size()); 
      bufferIndex = bufferIndex + ( 2 * inputDataDescriptor.getColumnMap().size());
    }
        
    // Put the buffers into the array
    StringBuffer[] stmtComponentArray = new StringBuffer[bufferIndex];
    stmtComponentArray[0] = new StringBuffer(buildQueryBuffer.toString());
    stmtComponentArray[1] = new StringBuffer(buildCommentBuffer.toString());
    stmtComponentArray[2] = new StringBuffer(testQueryBuffer.toString());
    stmtComponentArray[3] = new StringBuffer(testCommentBuffer.toString());
    int startingColumnViewIndex = 4;
    int stepSize = 0;

    // If in the activity guide, put the build and test column views into the buffer
    if ( browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) )    
    {
      // Fills slots starting at index 4 for the build output; this must match the space reserved
      // above.
      buildOutputDataDescriptor = createCDSDataStructureAndSQL(inputDataDescriptor, "Split Build Output",
                                                               inputDataDescriptor.getCaseSchema(), inputDataDescriptor.getCaseTable(),
                                                               DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()), objectType, stmtComponentArray, startingColumnViewIndex);
      
      // The test column views follow the build column views
      stepSize = 2 * inputDataDescriptor.getColumnMap().size();
      // The test column views start right after the build's 2 × column-count slots, so with 3
      // columns they begin at index 10.
      startingColumnViewIndex += stepSize;
      
      testOutputDataDescriptor = createCDSDataStructureAndSQL(inputDataDescriptor, "Split Test Output",
                                                              inputDataDescriptor.getCaseSchema(), inputDataDescriptor.getCaseTable(),
                                                              DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()), objectType, stmtComponentArray, startingColumnViewIndex);
     
    }
    
    // The array is sized exactly, so outside the activity guide it holds only the four fixed
    // statements.
    m_stmtComponentArray = stmtComponentArray;

    SplitState state = (SplitState)getWizardState();
    
    // A view is reported when table creation is not selected, which is why the flag is negated.
    state.setNewTranformName ( DM4JConnectionManager.getUser(),  
                               m_nameState.getOutputBuildTable(), 
                               ! m_nameState.getCreateTable());   
    state.setNewTestTranformName ( DM4JConnectionManager.getUser(),  
                                   m_nameState.getOutputTestTable(), 
                                   ! m_nameState.getCreateTable());   
    
    // Store the data descriptors in the state
    getWizardState().setOutputDataDescriptor(buildOutputDataDescriptor);
    ((SplitState)getWizardState()).setTestOutputDataDescriptor(testOutputDataDescriptor);
  }
  
  /**
   * This director always returns null here; results are available through
   * getConstructResultsQueryOnly and the statement array.
   */
  public String getConstructResults() throws Exception
  {
    return null;
  }
  
  /**
   * Holds only the formatted build SELECT, without the CREATE prefix; it is empty after clear().
   */
  public String getConstructResultsQueryOnly() throws Exception
  {
    return m_queryResults.toString();
  }
  
  public PLSQLPackage getConstructComponent() throws Exception
  {
    return null;
  }

  /**
   * Resets the result buffers but keeps the step states and any stored transform SQL.
   */
  public void clear() throws Exception
  {
    m_componentResults = null;  
    
    m_queryResults.setLength(0);
    m_results.setLength(0);
  }

  /**
   * Returns null when nothing has been stored yet or when no entry exists for the given step name.
   */
  public Vector getTxSQL(String previousStepName)
  {
    if (m_TxData != null)
      return (Vector)m_TxData.get(previousStepName);
      
    return null;
  }

  /**
   * The map is created on first use; storing under an existing step name replaces the earlier SQL.
   */
  public void setTxSQL(String newStepName, Vector sql)
  {
    if (m_TxData == null)  
      m_TxData = new Hashtable();
    m_TxData.put(newStepName, sql);
  }

  /**
   * Builds the same split statements as construct(), but emits no COMMENT statements, and column
   * view SQL is stored per step name through setTxSQL instead of being placed in the array.
   */
  public void constructCodeGen() throws Exception
  {
    // Scratch buffers
    StringBuffer dropBuildBuffer  = new StringBuffer (1000);
    StringBuffer createBuildBuffer = new StringBuffer (1000);
    StringBuffer buildSelectBuffer = new StringBuffer (1000);
   
    StringBuffer dropTestBuffer  = new StringBuffer (1000);
    StringBuffer createTestBuffer = new StringBuffer (1000);
    StringBuffer testSelectBuffer  = new StringBuffer (1000);
    
    // Buffers for holding the text and results
    StringBuffer        buildQueryBuffer;
    StringBuffer        testQueryBuffer;

    // Prepare substitution terms
    String[]            substitutionTerms;
    
    
    int     buildTablePercent;
    float   splitRatio;
    
    m_dataState     = (CaseCountDataState)getWizardState().getStep(StepType.DATA_STEP);
    m_nameState     = (SplitNameState)getWizardState().getStep(StepType.NAME_STEP);
    m_settingsState = (SplitSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
    m_finishState   = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);

    // Split the data
    //   First thing to do is get the percentage that the user 
    //   wants to go into the build output
    //
    buildTablePercent = Integer.parseInt(m_settingsState.getBuildTablePercentage());
    splitRatio = buildTablePercent / 100.0f;

    // Set the query for a case table
    //
    // Randomize the input before split query
    String caseRandomBuildQuery =
      "SELECT {5} FROM " + 
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE ORA_HASH(RNUM,99,0) < " + buildTablePercent;

    String caseRandomTestQuery =
      "SELECT {5} FROM " +
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE ORA_HASH(RNUM,99,0) >= " + buildTablePercent;

    // Do the sequential split
    String caseSequentialBuildQuery;
    String caseSequentialTestQuery;
    caseSequentialBuildQuery =
      "SELECT {5} /*+ noparallel(t) */ FROM " +       
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE RNUM <= ( (SELECT count(*) FROM {3}.{4}) * " + splitRatio + ")";
    caseSequentialTestQuery =
      "SELECT {5} /*+ noparallel(t) */ FROM " +
      "(SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {3}.{4} t) \n" +
      "WHERE RNUM > ( (SELECT count(*) FROM {3}.{4}) * " + splitRatio + ")";

    // Set the Query for a Table 
    //
    // Randomize the input before split query
    String tableRandomBuildQuery =
      "SELECT * from {3}.{4} \n" + 
      "WHERE ORA_HASH({5},99,0) < " + buildTablePercent;

    String tableRandomTestQuery =
      "SELECT * from {3}.{4} \n" + 
      "WHERE ORA_HASH({5},99,0) >= " + buildTablePercent;

    // Sequential Split
    String distinctBuildQuery = 
      "WITH PV AS \n" +
      "  (SELECT /*+ noparallel(t) */ * FROM " +
      "(SELECT t.*, ROWNUM RNUM FROM " +
      "(SELECT DISTINCT {5} FROM {3}.{4}) t) \n" +
      "  WHERE RNUM <= (SELECT COUNT(DISTINCT {5}) FROM {3}.{4}) * " + splitRatio + ") \n" +
      "SELECT t.* FROM PV a, {3}.{4} t WHERE a.{5} = t.{5}";
    
    String distinctTestQuery =
      "WITH PV AS \n" +
      "  (SELECT /*+ noparallel(t) */ * FROM " +
      "(SELECT t.*, ROWNUM RNUM FROM " + 
      "(SELECT DISTINCT {5} FROM {3}.{4}) t) \n" +
      "  WHERE RNUM > (SELECT COUNT(DISTINCT {5}) FROM {3}.{4}) * " + splitRatio + ") \n" +
      "SELECT t.* FROM PV a, {3}.{4} t WHERE a.{5} = t.{5}";
    
    String objectType = "TABLE";

    // Create Table or View syntax
    if ( m_nameState.getCreateTable() )
    {
        // Create table
        createBuildBuffer.append("CREATE TABLE {0}.{1} AS \n");
        createTestBuffer.append("CREATE TABLE {0}.{2} AS \n");
        dropBuildBuffer.append("DROP TABLE {0}.{1} AS \n");        
        dropTestBuffer.append("DROP TABLE {0}.{2} AS \n");        
    }
    else
    {
        // Create view
        createBuildBuffer.append("CREATE VIEW {0}.{1} AS \n");
        createTestBuffer.append("CREATE VIEW {0}.{2} AS \n");
        dropBuildBuffer.append("DROP VIEW {0}.{1} AS \n");        
        dropTestBuffer.append("DROP VIEW {0}.{2} AS \n");        
        objectType = "VIEW";
    }

    String[] quotedParms = null;

    // Case table format
    if ( !m_dataState.isMultipleRecordCaseFormat() )
    {        
      quotedParms = PLSQLPackage.createQuotedParms(
                      new String[] {DM4JConnectionManager.getUser(),
                                    DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
                                    DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
                                    m_dataState.getSelectedSchemaName(),
                                    m_dataState.getSelectedTableName()});
     
      // For a case table, we need to split all of the columns. We need to quote all of the columns 
      Vector columnNames = DatabaseMetadata.getColumnNames(getWizardState().getConnection(),
                                                           m_dataState.getSelectedSchemaName(),
                                                           m_dataState.getSelectedTableName());

      StringBuffer columnsBuffer = new StringBuffer();

      // The column names need to be quoted in case they're not upper case or have spaces in them.
      String primaryKeyColumn;
                              
      int numColumnNames = columnNames.size();
      for ( int i = 0; i < numColumnNames; ++i )
      {
        primaryKeyColumn = (String)columnNames.get(i);
        columnsBuffer.append("\"" + primaryKeyColumn + "\"");
        if (   i < ( numColumnNames - 1) )
        {
          columnsBuffer.append(", ");          
        }
      }
      
      // For a case table, we need all of the columns of the table.
      substitutionTerms = new String[] {quotedParms[0], quotedParms[1], quotedParms[2], quotedParms[3], quotedParms[4], columnsBuffer.toString()};
      
      // Randomize before split
      if ( m_settingsState.getRandomizeBeforeSplit() )
      {        
        buildSelectBuffer.append(caseRandomBuildQuery);
        testSelectBuffer.append(caseRandomTestQuery);  
      }
      // Sequential split
      else
      {     
        buildSelectBuffer.append(caseSequentialBuildQuery);    
        testSelectBuffer.append(caseSequentialTestQuery);    
      }                     
    }
    // Table format
    else 
    { 
      // Randomize before split
      if ( m_settingsState.getRandomizeBeforeSplit() )
      {        
        buildSelectBuffer.append(tableRandomBuildQuery);
        testSelectBuffer.append(tableRandomTestQuery);  
      }   
      // Distinct/Sequential split
      else
      { 
        buildSelectBuffer.append(distinctBuildQuery);
        testSelectBuffer.append(distinctTestQuery);  
      }
   
      // Create the substitution terms
      quotedParms = PLSQLPackage.createQuotedParms(new String[] {DM4JConnectionManager.getUser(),
                                                                 DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
                                                                 DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
                                                                 m_dataState.getSelectedSchemaName(), 
                                                                 m_dataState.getSelectedTableName(),
                                                                 m_dataState.getSequenceIDMapping()});
      substitutionTerms = quotedParms;
    } 

    m_queryResults.setLength(0);
    // Formatted before the CREATE prefix is inserted, so this holds only the build SELECT.
    m_queryResults.append(MessageFormat.format(TransformsDirector.getReplacedString(buildSelectBuffer.toString(),"'","''"),
                                               substitutionTerms));
    
    buildSelectBuffer.insert(0, createBuildBuffer.toString());
    testSelectBuffer.insert(0, createTestBuffer.toString());
    
    // Replace single quote with two single quotes for each of the following.
    buildQueryBuffer = new StringBuffer(MessageFormat.format(
      TransformsDirector.getReplacedString(buildSelectBuffer.toString(),"'","''"), substitutionTerms));

    testQueryBuffer  = new StringBuffer(MessageFormat.format(
      TransformsDirector.getReplacedString(testSelectBuffer.toString(),"'","''"), substitutionTerms));   

    // Get the context so that we can check to see if we were launched from
    // the activity guide   
    BrowserContext browserContext    = getWizardState().getBrowserContext();
    ComplexDataStructure inputDataDescriptor       = null;
    Vector buildTxSql;
    Vector testTxSql;    
  
    // If in the activity guide, need to get the input data descriptor
    if ( browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) )
    {
      inputDataDescriptor = browserContext.getInputDataDescriptor();
    }

    // Put the buffers into a vector, and convert to an array
    Vector oVector = new Vector();
    oVector.add(buildQueryBuffer);
    oVector.add(testQueryBuffer);
        
    // If in the activity guide, generate the column view SQL for each output
    // and store it by step name
    if ( browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) )    
    {
      // Create build output
      buildTxSql = new Vector();
      createCDSDataStructureAndSQLCodeGen(inputDataDescriptor, "Split Build Output",
                                          DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()), objectType, buildTxSql);
      // The key must match the name passed in the line above so getTxSQL can find it later.
      setTxSQL("Split Build Output", buildTxSql);
      
      // Create test output
      testTxSql = new Vector();
      createCDSDataStructureAndSQLCodeGen(inputDataDescriptor, "Split Test Output",
                                          DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()), objectType, testTxSql);
      setTxSQL("Split Test Output", testTxSql);
    }
   
    // The array is sized from the vector, so it always has exactly two entries.
    StringBuffer[] oArray  = new StringBuffer[oVector.size()];
    m_stmtComponentArray = (StringBuffer[])oVector.toArray(oArray);
  }
}
