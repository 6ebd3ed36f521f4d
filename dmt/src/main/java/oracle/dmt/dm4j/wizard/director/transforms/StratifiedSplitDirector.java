package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.AttrValueCountDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedSplitState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSplitTargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class StratifiedSplitDirector extends TransformsDirector
{
	// state objects
	CaseCountDataState  m_dataState;
	SplitNameState      m_nameState;
	StratifiedSplitTargetState m_targetState;
	SplitSettingsState  m_settingsState;
	FinishState         m_finishState;
       
    private StringBuffer m_results      = new StringBuffer();
    private StringBuffer m_queryResults = new StringBuffer();
    private TransformPLSQLPackage m_componentResults = null;
    protected Hashtable  m_TxData=null;
    
    // Generated code for the Build CODE
    Hashtable  m_codeGenCreateBuildArguments;  // Hashtable used to store CREATE BUILD input values
    public Hashtable getCodeGenCreateBuildArguments()
    {
    	return m_codeGenCreateBuildArguments;
    }
    
    // Generated code for the Test CODE
    Hashtable  m_codeGenCreateTestArguments;  // Hashtable used to store CREATE TEST input values
    public Hashtable getCodeGenCreateTestArguments()
    {
    	return m_codeGenCreateTestArguments;
    }
	  
	public final static String SPLIT_TEST_OUTPUT = "Split Test Output";
	public final static String SPLIT_BUILD_OUTPUT = "Split Build Output";
	public  final static String RANDOM_SPLIT_OUTPUT = "Random Sample Output";
	
	interface SQL_TEMPLATES 
	{
	    // ------------------------------- XNL data template --------------------------------

		// the prefix of the select clause
		//    sequence id column, source table
		static final String QUERY_SPLIT_XNL_DATA_PREFIX = "SELECT {0} FROM {1} WHERE \n";
		
		// attribute name column, target name, value column, target value, sequence id column,
		// number of rows, seed, build threshold
		static final String QUERY_BUILD_XNL_DATA ="( {0}=''{1}'' AND {2}={3} AND ORA_HASH({4},({5}-1),{6}) < {7} ) \n";
		static final String QUERY_TEST_XNL_DATA ="( {0}=''{1}'' AND {2}={3} AND ORA_HASH({4},({5}-1),{6}) >= {7} ) \n";	
	    // -------------------------------- 2D data template ----------------------------------

		// the prefix of the select clause
		//    column list, source table
		static final String QUERY_BUILD_2D_DATA_PREFIX = "SELECT {0} \nFROM (SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {1} t) \nWHERE \n";
		
		// target column, target value literal, number of rows, seed, build threshold
		static final String QUERY_BUILD_2D_DATA ="( {0}={1} and ORA_HASH(RNUM,({2}-1),{3}) < {4} ) \n";
		static final String QUERY_TEST_2D_DATA ="( {0}={1} and ORA_HASH(RNUM,({2}-1),{3}) >= {4} ) \n";

		static final String QUERY_BUILD_2D_DATA_NULL_VALUE ="( {0} IS NULL and ORA_HASH(RNUM,({1}-1),{2}) < {3} ) \n";
		static final String QUERY_TEST_2D_DATA_NULL_VALUE ="( {0} IS NULL and ORA_HASH(RNUM,({1}-1),{2}) >= {3} ) \n";

		// Common:
		static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS \n";
	}
	
	interface SQL_TEMPLATES_WITH_TMP_TABLE
	{
		// 2D data
		static final String QUERY_BUILD_2D_DATA = "SELECT /*+ noparallel(t)*/ t.* FROM {0} t, {1} tmp WHERE t.{2}=tmp.VALUE and sign(rownum)-1+dbms_random.value <= tmp.SAMPLE_PERCENTAGE";
		static final String QUERY_BUILD_XNL_DATA = "SELECT * FROM (SELECT /*+ noparallel(t)*/ originalTable.* FROM (SELECT DISTINCT {3} FROM  {0} t, {1} tmp WHERE t.{4}='{2}' and t.{5}=tmp.VALUE and sign(rownum)-1+dbms_random.value <= tmp.SAMPLE_PERCENTAGE) sampleSeqIds, {0} originalTable WHERE sampleSeqIds.{3}=originalTable.{3}";
		static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS ";
	}

	/**
	 * Constructor
	 * 
	 * @param wizardState
	 */
	public StratifiedSplitDirector(TransformWizardState wizardState)
	{
		super(wizardState);
	}

	/** 
	 * create the sql statement that produces all the hidden outputs of the activity.
	 * the new statements, if applicable should be added to the m_stmtComponentArray.
	 * @throws Exception 
	 */
	public void construct() throws Exception
	{
		// get references to wizard state
	    m_dataState     = (CaseCountDataState) getWizardState().getStep(StepType.DATA_STEP);
	    m_nameState     = (SplitNameState) getWizardState().getStep(StepType.NAME_STEP);
	    m_targetState   = (StratifiedSplitTargetState) getWizardState().getStep(StepType.SETTING_STEP);
	    m_settingsState = (SplitSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);
	    m_finishState   = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
	    
	    //////////////////// (1) Retreive the necessary information for AttrValueCountDataSource to perform its job
	    //								target attribute name (a key to make each target attribute value (class) unique
	    //								total number of cases
	    //								sampling percentage
	    //              			estimated number of (sampled) build records
	    //								column mappings (if applicable) 
	    String targetAttr            = m_targetState.getTargetColumnName();
	    BrowserContext context       = getWizardState().getBrowserContext();

	    // Get the percentage, number of records to be put in build set based on percentage;
	    double buildSplitPercentage             = Double.parseDouble(m_settingsState.getBuildTablePercentage());			
	    // Truncates toward zero; for example 1000 cases at 70.0 percent gives 700 estimated build
	    // records.
	    long   estimatedSampledBuildRecords   = (long) ((m_dataState.getCaseCount() * buildSplitPercentage)/100);

	    AttrValueCountDataSource attrValueCountDataSouce = null;

	    String seqIdAttr = null; 
	    String attrAttr = null;
	    String valAttr = null;
	    
	    // The connection serves only the count query below and is closed as soon as it has run.
	    Connection con = DM4JConnectionManager.getDbConnection();
	    // Multiple-record (XNL) data also needs the sequence id, attribute name and value columns
	    // to find the target rows.
	    if (m_dataState.isMultipleRecordCaseFormat()) {
	    	attrValueCountDataSouce = new AttrValueCountDataSource(con, 
				    				     m_dataState.getSelectedSchemaName(),
				    				     m_dataState.getSelectedTableName(), 
				    				     targetAttr, 
				    				     m_dataState.getCaseCount(),
				    				     buildSplitPercentage,
				    				     estimatedSampledBuildRecords,
				    				     m_dataState.getSequenceIDMapping(),
				    				     m_dataState.getAttributeNameMapping(),
				    				     m_dataState.getValueMapping());
	    	
	    	if (m_dataState.isSingleMetric())
	    	    attrValueCountDataSouce.setSingleMetric();
	    	
	    } else {
	    	attrValueCountDataSouce = new AttrValueCountDataSource(con,
			    				     m_dataState.getSelectedSchemaName(),
			    				     m_dataState.getSelectedTableName(), 
			    				     targetAttr, 
			    				     m_dataState.getCaseCount(),
			    				     buildSplitPercentage,
			    				     estimatedSampledBuildRecords);

	    }
	    
	    //run the operation
	   	attrValueCountDataSouce.run();
	   	// Everything used from here on comes from the results already collected by run().
	   	con.close();
		
	    /////////////////// (2) Retreive the necessary information for the sql string generator
	    //								isMultipleRecordFormat
	    //								createTable
	    //								dataSource table name
	    //								buildTable
	    //								testTable
	    
	    boolean  isMultipleRecordFormat = m_dataState.isMultipleRecordCaseFormat();
		boolean  createTable            = m_nameState.getCreateTable();
		String   buildTable             = null;
		String   testTable              = null;
		StringBuffer sampleSQL          = null;
		String   targetAttribute        = null;
		String   dataSource             = null;
		StringBuffer xnlBuildTable      = null;
		StringBuffer xnlTestTable       = null;

		// get APPROPRIATE SQL verb
		String  SQLVERB = "TABLE";
		
		// The same select becomes either a table or a view, depending on the name step.
		if (!createTable)
			SQLVERB = "VIEW";
		
		// database source table
		dataSource = "\"" + m_dataState.getSelectedSchemaName() + "\""
                  + ".\"" + m_dataState.getSelectedTableName() + "\"";

		// build output table
		buildTable = "\"" + DM4JConnectionManager.getUser() + "\"." 
				     + "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()) + "\"";
		
		// test output table  
		testTable = "\"" + DM4JConnectionManager.getUser() + "\"." 
				    + "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()) + "\"";

		Object[]  sqlArgs  = null;
		
		///////////  (3) generate the strings
		
		// suffix joining the sampled sequence ids back to the source table (XNL data only)
		StringBuffer selectQuery2DPrefixBuild   = null;
		
		targetAttribute =  "\"" + m_targetState.getTargetColumnName() + "\"";
		
		// array of attribute values and their counts
		ArrayList [] attrValueCountObjArray = attrValueCountDataSouce.getAttributeValueCounts();
		
		// XNL data stratefied sample split
		if (isMultipleRecordFormat) {
		   // Quoted so that ORA_HASH and the join use the mapped column names exactly as stored.
		   seqIdAttr = ("\""+m_dataState.getSequenceIDMapping()+"\"");
		   attrAttr = "\""+m_dataState.getAttributeNameMapping()+"\"";
		   valAttr = "\""+m_dataState.getValueMapping()+"\"";
		   
		    //  the prefix of the select clause
		     sqlArgs = new Object[2];
			 //caseId*
			 sqlArgs[0] = seqIdAttr;
			 //table name
			 sqlArgs[1] = dataSource;
			 // The per-value predicates pick only sequence ids, and the suffix built below joins
			 // them back to the source, so every row of a case lands in the same output.
			 sampleSQL  = new StringBuffer("WITH sampleseqids AS ("); 
			 sampleSQL.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SPLIT_XNL_DATA_PREFIX,sqlArgs));
              
             // One OR-ed predicate is added for each distinct target value, which keeps each class
             // split separately.
             int uniqList = attrValueCountObjArray[0].size();

             if (uniqList > 0) {
                xnlBuildTable = new StringBuffer();
                xnlTestTable = new StringBuffer();
             }

			 // for all the rows...add to it
			 for (int i = 0 ; i <uniqList ; i ++)
			 {
				 // row count of this target value and the hash threshold for the build table
				 long numRows 	= ((Long) attrValueCountObjArray[1].get(i)).longValue();
				 long buildSize 	= ((Long) attrValueCountObjArray[4].get(i)).longValue();
				 
				 sqlArgs = new Object[8];
				 sqlArgs[0] = attrAttr;
				 sqlArgs[1] = targetAttr;
				 sqlArgs[2] = valAttr;

	             // value of attribute
				 String value = DM4JNumericFormat.SQLFormat(new Double(((Number) attrValueCountObjArray[0].get(i)).doubleValue()));				 
				 sqlArgs[3] = value;
				 sqlArgs[4] = seqIdAttr;
				 sqlArgs[5] = String.valueOf(numRows);
				 // A fixed seed makes ORA_HASH give the same buckets each time, so the build and
				 // test predicates split the rows the same way.
				 sqlArgs[6] = "12345";

				 // very small classes go entirely into the build table
				 if (numRows <= 2)
				     sqlArgs[7] = String.valueOf(numRows);
                 else
				     sqlArgs[7] = String.valueOf(buildSize);
				
				 // Build and test use the same arguments with < and >= on the same hash, so each
				 // sequence id falls into exactly one of the two outputs.
				 String xnlBuildQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_BUILD_XNL_DATA, sqlArgs);
				 xnlBuildTable.append(xnlBuildQuery);
				 String xnlTestQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_TEST_XNL_DATA, sqlArgs);
				 xnlTestTable.append(xnlTestQuery);
				 // "OR" goes only between predicates, never after the last one.
				 if (i != uniqList-1 ) {
					 xnlBuildTable.append(" OR ");
					 xnlTestTable.append(" OR ");					 
				 }
			 }
	              	
             // Appended after the predicates; it closes the WITH clause opened in sampleSQL, so it
             // must come last.
             selectQuery2DPrefixBuild = new StringBuffer();
             selectQuery2DPrefixBuild.append(") \nSELECT t.* FROM sampleseqids s, " + dataSource + " t");
             selectQuery2DPrefixBuild.append(" WHERE s." + seqIdAttr + " = ");
             selectQuery2DPrefixBuild.append("t." + seqIdAttr);
			 
		} else {
		   // collect the column names of the source table
		   Vector attributes = DatabaseMetadata.getColumnNames(getWizardState().getConnection(), m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName());
           // Every source column is listed by its quoted name so that the helper RNUM column is
           // left out of the output.
           StringBuffer attributeList = new StringBuffer();
           int numOfAttr = attributes.size();
           String attName;
           for (int i=0; i<numOfAttr; i++) {
        	   attName = (String)attributes.get(i);
        	   attributeList.append("\""+attName+"\"");
        	   if (i < numOfAttr -1) {
        		   attributeList.append(", ");
        	   }
           }            	            	
                     	
		   sqlArgs = new Object[2];
		   sqlArgs[0] = attributeList.toString();
		   sqlArgs[1] = dataSource;
		   sampleSQL  = new StringBuffer();
		   // The prefix numbers the rows in an inline view, and the no_merge hint keeps that view
		   // separate so RNUM is fixed before the outer filter hashes it.
		   sampleSQL.append(MessageFormat.format(SQL_TEMPLATES.QUERY_BUILD_2D_DATA_PREFIX,sqlArgs));
		   
		   //the necessary sizing data statistics
		   int uniqList = attrValueCountObjArray[0].size();
		   if (uniqList > 0) {
             xnlBuildTable = new StringBuffer();
             xnlTestTable = new StringBuffer();
		   }
		   
		   for (int i = 0 ; i <uniqList ; i ++) {
				 // row count of this target value and the hash threshold for the build table
				 long numRows 	       = ((Long) attrValueCountObjArray[1].get(i)).longValue();
				 long buildSize 	   = ((Long) attrValueCountObjArray[4].get(i)).longValue();

				 String xnlBuildQuery = null;
				 String xnlTestQuery = null;
				 String attrValueLiteral = null;
				 // A null target value needs IS NULL, since "= NULL" never matches a row.
				 if (attrValueCountObjArray[0].get(i) == null) {
				      sqlArgs = new Object[4];	
				      
				      sqlArgs[0] = targetAttribute;
				      // ORA_HASH over (numRows-1) gives buckets 0..numRows-1. For example, with
				      // 100 rows and a threshold of 60, buckets 0..59 go to build and roughly 60
				      // percent of the class follows them.
				      sqlArgs[1] = String.valueOf(numRows);
				      sqlArgs[2] = "12345";
	
				      // very small classes go entirely into the build table
				      if (numRows <= 2)
				         sqlArgs[3] = String.valueOf(numRows);
				      else 
				         sqlArgs[3] = String.valueOf(buildSize);				     

				      xnlBuildQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_BUILD_2D_DATA_NULL_VALUE, sqlArgs);
				      xnlBuildTable.append(xnlBuildQuery);
				      xnlTestQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_TEST_2D_DATA_NULL_VALUE, sqlArgs);
				      xnlTestTable.append(xnlTestQuery);	 
				 } else {
					 sqlArgs = new Object[5];	
					 int parameterIdx = 0;

					 sqlArgs[parameterIdx++] = targetAttribute;

					 // Numeric targets are written as bare doubles; other types become quoted
					 // strings with embedded single quotes doubled.
					 if (attrValueCountDataSouce.isAttrValNumber()) {
					    attrValueLiteral = "" + ((Number)(attrValueCountObjArray[0].get(i))).doubleValue();
					 } else {
					    attrValueLiteral = "'" + DM4JStringUtils.escapeSingleQuotesForSQL(attrValueCountObjArray[0].get(i).toString()) + "'";
					 }

					 if (attrValueLiteral != null)
					 {
   				         sqlArgs[parameterIdx++] = attrValueLiteral; 
					     
					     sqlArgs[parameterIdx++] = String.valueOf(numRows);
					     sqlArgs[parameterIdx++] = "12345";
		
					     // very small classes go entirely into the build table
					     if (numRows <= 2)
					        sqlArgs[parameterIdx] = String.valueOf(numRows);
					     else 
					        sqlArgs[parameterIdx] = String.valueOf(buildSize);
					     
					     xnlBuildQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_BUILD_2D_DATA, sqlArgs);
					     xnlBuildTable.append(xnlBuildQuery);
					     xnlTestQuery = MessageFormat.format(SQL_TEMPLATES.QUERY_TEST_2D_DATA, sqlArgs);
					     xnlTestTable.append(xnlTestQuery);
					 }
				 }
				   
				 if (i != uniqList-1 ) {
					 xnlBuildTable.append(" OR ");
					 xnlTestTable.append(" OR ");							
				 }
		   }
		}
	    
		// compose the complete statement from the parts
		///////////////////(4) generate the complete queries
		
		//////////// (4.1) create the query to store build query results in a table
		StringBuffer createQueryBuildTable = null;               
		sqlArgs = new Object[2];
		sqlArgs[0] = SQLVERB;
		sqlArgs[1] = buildTable;
		// The build statement is the CREATE prefix, then the shared select prefix, then the build
		// predicates, then the XNL join suffix when there is one.
		createQueryBuildTable = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX,sqlArgs)); 
		createQueryBuildTable.append(sampleSQL);
		createQueryBuildTable.append(xnlBuildTable);
		if (selectQuery2DPrefixBuild != null) {
		   createQueryBuildTable.append(selectQuery2DPrefixBuild);
		}

		//////////// (4.2) create the query to store test query results in a table
		StringBuffer createQueryTestTable = null;                  
		sqlArgs = new Object[2];
		sqlArgs[0] = SQLVERB;
		sqlArgs[1] = testTable;
		// The test statement has the same shape, with only the predicates changed to their >=
		// complements.
		createQueryTestTable = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX,sqlArgs)); 
		createQueryTestTable.append(sampleSQL);
		createQueryTestTable.append(xnlTestTable);
		if (selectQuery2DPrefixBuild != null) {
			   createQueryTestTable.append(selectQuery2DPrefixBuild);
		}

		/// (5) save the build query
		m_queryResults.setLength(0);
		// Stores the bare build select without CREATE for getConstructResultsQueryOnly.
		m_queryResults.append(sampleSQL);
		m_queryResults.append(xnlBuildTable);
		
		if (selectQuery2DPrefixBuild != null) {
		   m_queryResults.append(selectQuery2DPrefixBuild);
		}		
		
		// /////////////////////////  (6) Apply table comments to the result table
		
		//Create buildTable COMMENT SQL statement
		String buildTableComment = TransformsDirector.getReplacedString(m_nameState.getBuildComment(),"'","''"  );
		StringBuffer createBuildTableComment = new StringBuffer();
		createBuildTableComment.append("COMMENT ON TABLE "
					+ "\"" + DM4JConnectionManager.getUser()
					+"\"" + "." +
				    "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()) + "\" IS '"+buildTableComment+"'");
		
		//Create testTable COMMENT SQL statement
		String testTableComment = TransformsDirector.getReplacedString(m_nameState.getTestComment(),"'","''"  );
		StringBuffer createTestTableComment = new StringBuffer();
		createTestTableComment.append("COMMENT ON TABLE "
					+ "\"" + DM4JConnectionManager.getUser()
					+"\"" + "." +
				    "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()) + "\" IS '"+testTableComment+"'");

		// //////////////////////// (7) stuff all the results in the results variable
		
		 m_results.setLength(0);
	
		 // Statements 0-3 are build create, build comment, test create and test comment, in that
		 // order.
		 int BASE_NUM_SQL_STATEMENTS = 4;
	
		 int numOutputTables = BASE_NUM_SQL_STATEMENTS;
		 
		 ComplexDataStructure launchDS = null;
		 ComplexDataStructure buildCds = null;
		 ComplexDataStructure testCds = null;
		 ComplexDataStructure sampledInputDescriptor = null;
		 
		 if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
			launchDS = context.getInputDataDescriptor();
			// Each of the two createCDSDataStructureAndSQL calls fills 2 slots for each column map
			// entry, so 4 are reserved per entry.
			numOutputTables += 4*launchDS.getColumnMap().size();
		 }
		 
		 StringBuffer[]results2d = new StringBuffer[numOutputTables];
		 //	...the queries
		 results2d[0] = new StringBuffer(createQueryBuildTable.toString());///build table creation
		 results2d[1] = new StringBuffer(createBuildTableComment.toString());///build table comment
		 results2d[2] = new StringBuffer(createQueryTestTable.toString());///test table creation
		 results2d[3] = new StringBuffer(createTestTableComment.toString());///test table comment

		 // If we're running from within the activity guide, we must support creation of the output tables and
		 // their comments individually for table level privileges support.
		 if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {

		     // Build lineage statements start right after the four base statements.
		     int currIdx = BASE_NUM_SQL_STATEMENTS;

			 buildCds = TransformsDirector.createCDSDataStructureAndSQL( launchDS, 
					                                                     SPLIT_BUILD_OUTPUT, 
					                                                     launchDS.getCaseSchema(), 
					                                                     launchDS.getCaseTable(), 
					                                                     DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
					                                                     SQLVERB,
					                                                     results2d,
                                                                         currIdx
					 														);
			 // Test lineage statements follow the build ones; moving this step would make the two
			 // calls overwrite each other's slots.
			 currIdx += 2 * launchDS.getColumnMap().size();
			 
			 testCds = TransformsDirector.createCDSDataStructureAndSQL(  launchDS, 
					                                                     SPLIT_TEST_OUTPUT, 
					                                                     launchDS.getCaseSchema(), 
					                                                     launchDS.getCaseTable(), 
					                                                     DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
					                                                     SQLVERB,
					                                                     results2d,
                                                                         currIdx
			                                                            );
		 }
		 
		 // update the array of statements displayed by the finish screen in its hidden area.
		 m_stmtVisibleComponentArray = results2d;

		 // If the context isn't null and lineage is properly set up on launchDS, then
		 // we need to set up output sampled data descriptor information in the wizard
		 // state and add the corresponding random sample output view creation statement
		 ComplexDataStructure randomSampleOutputDescriptor = null;

		 // launchDS is set only for the activity guide launch point, so buildCds has been filled
		 // whenever this branch runs.
		 if ((context != null) && (launchDS != null)) {
		     sampledInputDescriptor = context.getSampledInputDataDescriptor();
		     
		     if (sampledInputDescriptor != null) {
                 // Create the sample output view 
                 String sampleViewName = ValidationUtil.createUniqueTableNameUsingRandom( launchDS.getCaseTable(),
                                                                                          getWizardState().getConnection(),
                                                                                          "_S");

                 StringBuffer sampleViewCreate = new StringBuffer("CREATE VIEW ");
                 sampleViewCreate.append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sampledInputDescriptor.getCaseSchema())));
                 sampleViewCreate.append(".");
                 sampleViewCreate.append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sampleViewName)));
                 
                 sampleViewCreate.append(" AS\n   (SELECT * FROM ");
                 
                 sampleViewCreate.append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sampledInputDescriptor.getCaseSchema())));
                 sampleViewCreate.append(".");
                 sampleViewCreate.append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sampledInputDescriptor.getCaseTable())));
                 sampleViewCreate.append(")");

                 // Append the view creation statement to the standard set of strings
                 int currIdx = 0;
                 // The array is one slot longer, so the view statement goes after all the
                 // results2d statements.
                 m_stmtComponentArray = new StringBuffer[results2d.length+1];
                 System.arraycopy(results2d, 0, m_stmtComponentArray, currIdx, results2d.length);
                 currIdx+=results2d.length;
                 m_stmtComponentArray[currIdx] = sampleViewCreate;

                 // Create an output ComplexDataStructure object to represent the sampled output
                 randomSampleOutputDescriptor = new ComplexDataStructure(sampledInputDescriptor.getName() + "SAMPLED_RESULT", 
                                                                         sampleViewName, 
                                                                         buildCds.getCaseSchema(), 
                                                                         buildCds.getCaseId());

                 // The sampled descriptor reuses the build output's schema, case id and column
                 // map, while naming the new view.
                 randomSampleOutputDescriptor.setColumnMap(buildCds.getColumnMap());

                 // Set the random sample output descriptor in the wizard state
                 getWizardState().setOutputSampledDataDescriptor(randomSampleOutputDescriptor);
		     } else {
                 m_stmtComponentArray = new StringBuffer[results2d.length];
                 System.arraycopy(results2d, 0, m_stmtComponentArray, 0, results2d.length);
		     }
		 } else {
             // Without sampled lineage, the executed statements are the same as the visible ones.
             m_stmtComponentArray = new StringBuffer[results2d.length];
             System.arraycopy(results2d, 0, m_stmtComponentArray, 0, results2d.length);
		 }
		  		 
		 // work with the hidden state to fix users selection so don't make them do it more than once
		 // in future.
		 StratifiedSplitState serviceState = (StratifiedSplitState)getWizardState();
			// The last argument is true when the outputs were made as views instead of tables.
			serviceState.setNewTranformName(DM4JConnectionManager.getUser(),m_nameState.getOutputBuildTable(),!m_nameState.getCreateTable());
			serviceState.setNewTestTranformName(DM4JConnectionManager.getUser(),m_nameState.getOutputTestTable(),!m_nameState.getCreateTable());

		 // Both descriptors stay null unless the launch point is the activity guide.
		 getWizardState().setOutputDataDescriptor(buildCds);
		 ((StratifiedSplitState)getWizardState()).setTestOutputDataDescriptor(testCds);
	}

	/**
	 * Prints the output lineage when debugging is enabled.
	 */
	public void executeHiddenSQLStatements() throws Exception
	{
	    // Only prints lineage here and runs no SQL.
	    if (DiscretizeDataSource.isDebug()) {
	    	ActivityUtils.printOutoutLineage(getWizardState().getOutputSampledDataDescriptor(), getWizardState().getOutputDataDescriptor());
	    }
	}

	/**
	 * No results SQL is produced by this transform.
	 * 
	 * @return null
	 */
	public String getConstructResults()	throws Exception
	{
		return null;
	}

	/**
	 * Returns just the query SQL
	 * 
	 * @return query result
	 */
	public String getConstructResultsQueryOnly() throws Exception
	{
		return m_queryResults.toString();
	}
	
	/**
	 * return the name of the generated PL/SQL package (if any).
	 * <p>
	 * @return PLSQLPackage a class representing the generated package or null if no package was generated.
	 */
	@Override
	public PLSQLPackage getConstructComponent() throws Exception
	{
		return null;
	}
	
    /**
     * Get the generated SQL for a Code Generation component
     * @param testTableOrBuildTable
     * @return Vector of generated SQL
     */
	public Vector getTxSQL(String testTableOrBuildTable) 
	{
        // Returns null when nothing has been stored yet or nothing is stored under that key.
        if (m_TxData != null) {
			return (Vector)m_TxData.get(testTableOrBuildTable);
		}
		return null;
	}
	
	/**
	 * Set the generated SQL for a Code Generation component
	 * @param testTableOrBuildTable
	 * @param generatedSQL
	 */
	public void setTxSQL(String testTableOrBuildTable, Vector generatedSQL)
	{
		// The map is created on first use, so getTxSQL must handle it being null.
		if (m_TxData == null) {
			m_TxData = new Hashtable();
		}
		m_TxData.put(testTableOrBuildTable,generatedSQL);
	}// setTxSQL
	
	  /**
	   * Construct CDS and sql for code gen and set into data descriptors (if lineage is supported) 
	   * @throws Exception
	   */
		public void constructCodeGen() throws Exception
		{
			// get references to wizard state
		    m_dataState     = (CaseCountDataState) getWizardState().getStep(StepType.DATA_STEP);
		    m_nameState     = (SplitNameState) getWizardState().getStep(StepType.NAME_STEP);
		    m_targetState   = (StratifiedSplitTargetState) getWizardState().getStep(StepType.SETTING_STEP);
		    m_settingsState = (SplitSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);
		    m_finishState   = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
		    		    
		    String targetAttr            = m_targetState.getTargetColumnName();
		    BrowserContext context       = getWizardState().getBrowserContext();
		    
		    // Get the percentage of records to be put in build set
		    double buildSplitPercentage             = Double.parseDouble(m_settingsState.getBuildTablePercentage());
		    
	    	// The code-gen arguments carry the column list, target and percentage instead of
	    	// finished SQL.
	    	Vector columnNames = DatabaseMetadata.getColumnNames(getWizardState().getConnection(), m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName());
	    	
	    	//---- CREATE BUILD CODE generation values
	        m_codeGenCreateBuildArguments    = new Hashtable();
	
	        // Put arguments into hashtable for later use
	        m_codeGenCreateBuildArguments.put("ATTRIBUTE_LIST", columnNames);
	        m_codeGenCreateBuildArguments.put("TARGET_ATTR_VALUE",targetAttr);
	        m_codeGenCreateBuildArguments.put("PERCENTAGE", new Double(buildSplitPercentage));

	    	
	    	//---- CREATE TEST CODE generation values
	        m_codeGenCreateTestArguments     = new Hashtable();
	
	        // Put arguments into hashtable for later use
	        m_codeGenCreateTestArguments.put("ATTRIBUTE_LIST", columnNames);
	        m_codeGenCreateTestArguments.put("TARGET_ATTR_VALUE",targetAttr);
	        m_codeGenCreateTestArguments.put("PERCENTAGE", new Double(buildSplitPercentage));

	        // generate the output table SQL for the activity guide
	        if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
	            ComplexDataStructure launchDS = context.getInputDataDescriptor();

	            Vector buildSQL = new Vector();
	            // Code generation always asks for "TABLE", whatever the create-table choice in the
	            // name step.
	            TransformsDirector.createCDSDataStructureAndSQLCodeGen(launchDS,
	                                                                   SPLIT_BUILD_OUTPUT,
	                                                                   DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputBuildTable()),
	                                                                   "TABLE",
	                                                                   buildSQL);
	            // Stored under the output name constant, so getTxSQL(SPLIT_BUILD_OUTPUT) finds it.
	            setTxSQL(SPLIT_BUILD_OUTPUT, buildSQL);

	            Vector testSQL = new Vector();
	            TransformsDirector.createCDSDataStructureAndSQLCodeGen(launchDS,
	                                                                   SPLIT_TEST_OUTPUT,
	                                                                   DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputTestTable()),
	                                                                   "TABLE",
	                                                                   testSQL);
	            setTxSQL(SPLIT_TEST_OUTPUT, testSQL);
	        }
		}
}
