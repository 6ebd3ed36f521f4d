/*
 * Builds the SQL for a stratified sample: for each target value listed in the settings table it
 * keeps a hash-chosen share of rows or cases, then wraps that query in a CREATE TABLE or CREATE
 * VIEW statement followed by a COMMENT statement. construct() reads the wizard step states and
 * stores the statements in the inherited statement arrays. When the wizard was launched from the
 * activity guide, construct() also adds column-mapping statements and places output descriptors on
 * the wizard state. constructCodeGen() reads the same states on its own and records build
 * arguments and SQL for code generation in hashtables that the getters return. The nested
 * interfaces hold the MessageFormat patterns these builders fill.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedTargetState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class StratifiedDirector extends TransformsDirector {
    CaseCountDataState         m_dataState;
    TableViewNameState         m_nameState;
    StratifiedTargetState      m_targetState;
    StratifiedSettingsState    m_settingsState;
    FinishState                m_finishState;
    
    /**
     * Null until constructCodeGen() fills it with the source column list, the target column name
     * and the sample percentage.
     */
    Hashtable                  m_codeGenCreateBuildArguments = null;
	
	// string buffers
	private StringBuffer m_results = new StringBuffer();
	/**
	 * After construct() this holds only the sampling query, without the CREATE prefix;
	 * getConstructResultsQueryOnly() returns it.
	 */
	private StringBuffer m_queryResults = new StringBuffer();
	private TransformPLSQLPackage m_componentResults = null;
	
	/**
	 * Code-generation SQL keyed by output name; setTxSQL creates it on first use.
	 */
	protected Hashtable m_TxData = null;
	
    public Hashtable getCodeGenCreateBuildArguments() {
        return m_codeGenCreateBuildArguments;
    }

	public StratifiedDirector( TransformWizardState state ) {
		super( state );
	}
	
	/**
	 * Every state is fetched by step type and cast, so the wizard steps must already exist; a step
	 * of another class in one of these slots throws ClassCastException.
	 */
	public void construct() throws Exception {
        m_dataState =     (CaseCountDataState) getWizardState().getStep(StepType.DATA_STEP);
        m_nameState =     (TableViewNameState) getWizardState().getStep(StepType.NAME_STEP);
        m_targetState =   (StratifiedTargetState)   getWizardState().getStep(StepType.SETTING_STEP);
        m_settingsState = (StratifiedSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);        
        m_finishState = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
		        

        boolean  bMultipleRecordCaseFormat =                    m_dataState.isMultipleRecordCaseFormat();
        boolean  bCreateTable =                                 m_nameState.getCreateTable();
        String   strObjType =                                       "TABLE";
        if(!bCreateTable)                                                strObjType = "VIEW";
        // Schema and table are each wrapped in double quotes, so Oracle treats them as
        // case-sensitive identifiers.
        String   strSamplingTbl = "\"" + m_dataState.getSelectedSchemaName() + "\"" + ".\"" + m_dataState.getSelectedTableName() + "\"";
        String   strTblName =                            DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());                                                     
        // The output object is always created in the connected user's schema, whatever schema the
        // source is in.
        String   strQualifiedTblName =                                      "\"" + DM4JConnectionManager.getUser() + "\"." + "\""+DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) + "\"";
        String   strTblDescription =                           m_nameState.getViewComment();
        String   strOutputSchemaName =                                          null;
        String   strOutputTblName =                                        null;
        String   strCaseIDAttr =                                                null;
               
        String   strTargetCol = "\"" +        m_targetState.getTargetColumnName() + "\"";
        
        // Settings columns read below, row by row at the same index: 0 holds the target value, 1
        // the case count that sets the hash buckets, and 4 the number of buckets kept.
        ArrayList tableContent[] = m_settingsState.getTableModel().getTableContents();
        
        StringBuffer strBufQuery= null;
        
        // Multi-record format stores one row per attribute of a case, so sampling picks case ids
        // and then joins back to take every row of each chosen case.
        if(bMultipleRecordCaseFormat){
             String strCaseIdCol      =        "\"" + m_dataState.getSequenceIDMapping() + "\"";
             String strAttrNameCol =  "\"" + m_dataState.getAttributeNameMapping() + "\"";
             String strValueCol =     "\"" + m_dataState.getValueMapping() + "\"";
             String strAttrName =     m_targetState.getTargetColumnName();

             strBufQuery = new StringBuffer("WITH sampleseqids AS (");
             
             String inputTableName = strSamplingTbl;
             // Opens the WITH subquery that selects case ids from the source; the per-value
             // conditions appended below form its WHERE clause.
             strBufQuery.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_XNL_DATA_PREFIX, strCaseIdCol, inputTableName));
                        
             int iTblRows = tableContent[0].size();
             boolean isSingleMetric = m_targetState.getLDSDataSource().isSingleMetric();
             // The value is formatted without grouping, so 1000 is not written as 1,000 into the
             // SQL; counts and seed are turned into strings first for the same reason, since
             // MessageFormat would group a Long argument.
             NumberFormat nf = DecimalFormat.getNumberInstance();
             nf.setGroupingUsed(false);
             for (int i = 0; i < iTblRows; i++){                  
                  long numCases = ((Long)(tableContent[1].get(i))).longValue();                  
                  long scale_factor = ((Long)(tableContent[4].get(i))).longValue();
                  // With several attributes each clause also tests the attribute-name column
                  // against the target name; with a single metric only the value column is tested.
                  if (!isSingleMetric) {
                      // With numCases 500 and scale_factor 100, ORA_HASH spreads case ids over
                      // buckets 0 to 500 and the clause keeps those below 100, about a fifth of
                      // the cases with this value; the same seed repeats the same choice.
                      strBufQuery.append( MessageFormat.format (SQL_TEMPLATES.QUERY_SAMPLE_XNL_DATA, 
                              strAttrNameCol, strAttrName, 
                              strValueCol, nf.format(tableContent[0].get(i)), 
                              strCaseIdCol, numCases+"", m_settingsState.getRandomSeed()+"", scale_factor+"" ));                          
                  } else {
                      strBufQuery.append( MessageFormat.format (SQL_TEMPLATES.QUERY_SAMPLE_XNL_DATA_SINGLEMETRIC, 
                              strValueCol, nf.format(tableContent[0].get(i)), 
                              strCaseIdCol, numCases+"", m_settingsState.getRandomSeed()+"", scale_factor+"" ));
                  }

                  // Clauses are joined with OR, so a case qualifies when it passes the test for
                  // its own value.
                  if (i != iTblRows-1) {
                      strBufQuery.append(" OR ");
                  }
             }              
             
             // Closes the WITH clause and joins the chosen ids back to the source, so each sampled
             // case keeps all of its rows.
             strBufQuery.append( ") "+ //end of subquery
                     "\nSELECT t.* FROM sampleseqids s, " + strSamplingTbl + " t " +
                     "WHERE s." + strCaseIdCol + " = " +
                                  "t." + strCaseIdCol  );  
        }
        else{
             // For 2-D here only
             Vector columns = DatabaseMetadata.getColumnNames( getWizardState().getConnection(), m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName() );
             // The outer SELECT lists the quoted source columns by name, so the RNUM column added
             // by the prefix template is left out of the output.
             StringBuffer sbColumnNames = new StringBuffer();
             
             int nTmp = columns.size();
             for (int i=0; i<nTmp; i++){
                 String tempColumnName = (String)columns.get(i);
                 sbColumnNames.append("\"" +tempColumnName+ "\"");
                 if (i<nTmp-1){                    
                    sbColumnNames.append(", "); 
                 }                  
             }

             
             strBufQuery = new StringBuffer(); // for 2-D data
             String inputTableName = strSamplingTbl;
             // The inline view numbers each row as RNUM, which the per-value clauses hash to
             // decide which rows to keep.
             strBufQuery.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA_PREFIX, sbColumnNames.toString(), inputTableName));
                        
             nTmp =          tableContent[0].size();  
             
                 String strValueCapture = null;
                 for (int i = 0; i < nTmp; i++){                  
                      long numCases = ((Long)(tableContent[1].get(i))).longValue();
                      long scale_factor = ((Long)(tableContent[4].get(i))).longValue();
                       
                      strValueCapture = null;
                      // A null target value cannot be matched with =, so it gets its own IS NULL
                      // clause.
                      if (tableContent[0].get(i)==null){// For null values
                              strBufQuery.append( MessageFormat.format (SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA_NULL_VALUE, 
                                      strTargetCol,  
                                      numCases+"", m_settingsState.getRandomSeed()+"", scale_factor+"" ));
                        }
                       else{
                          // Numeric values go in as doubles, so 3 becomes 3.0; other values are
                          // quoted, with embedded single quotes escaped.
                          if(m_settingsState.isAttrValNumber()) {
                               strValueCapture = (((Number)(tableContent[0].get(i))).doubleValue())+"" ;
                          }
                          else{
                               strValueCapture = "'" + DM4JStringUtils.escapeSingleQuotesForSQL(tableContent[0].get(i).toString()) + "'";
                          }
                          
                          if (strValueCapture!=null) {
                                // With numCases 1000 and scale_factor 250, ORA_HASH maps RNUM into
                                // buckets 0 to 999 and the clause keeps those below 250, about a
                                // quarter of the rows with this value.
                                strBufQuery.append( MessageFormat.format (SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA, 
                                      strTargetCol, strValueCapture, 
                                      numCases+"", m_settingsState.getRandomSeed()+"", scale_factor+"" ));
                          }
                       } 
                      
                          
                          if (i != nTmp-1) {
                              strBufQuery.append(" OR ");
                          }
                 }              
        }

        
        Object[] args = { strObjType, strQualifiedTblName };
        // Yields CREATE TABLE or CREATE VIEW, the user-qualified name and AS, followed by the
        // sampling query.
        StringBuffer strBufCreateSQL = new StringBuffer( MessageFormat.format ( SQL_TEMPLATES.CREATE_TABLE_PREFIX, args ));
        strBufCreateSQL.append(strBufQuery.toString());
                

        
        // Single quotes in the description are doubled, so the text stays one SQL string literal.
        StringBuffer strBufComment = new StringBuffer("COMMENT ON TABLE " + strQualifiedTblName + " IS '" + TransformsDirector.getReplacedString(strTblDescription, "'", "''") + "'");
        
        m_queryResults = strBufQuery;
        
        // Two fixed statements: the CREATE and the COMMENT.
        int nSQLStatements = 2;
        BrowserContext browserContext = getWizardState().getBrowserContext();
        ComplexDataStructure inputDataDescriptor = null;
        ComplexDataStructure outputDataDescriptor = null;
        String strErrorSQL = null;
        
        if( browserContext.getLaunchPoint().equals( LaunchPoint.ACTIVITY_GUIDE ) ) {
            inputDataDescriptor = browserContext.getInputDataDescriptor();
            // From the activity guide, room is reserved for two more statements per entry of the
            // input column map.
            nSQLStatements += inputDataDescriptor.getColumnMap().size() * 2;
        }

        StringBuffer[] stmtVisibleComponentArray = new StringBuffer[nSQLStatements];        
       
        stmtVisibleComponentArray[0] = new StringBuffer(strBufCreateSQL.toString());
        stmtVisibleComponentArray[1] = new StringBuffer(strBufComment.toString());
        
        if( browserContext.getLaunchPoint().equals( LaunchPoint.ACTIVITY_GUIDE ) ) {
            // Receives the array and start index 2, the first slot after the CREATE and COMMENT
            // statements, and returns the output descriptor.
            outputDataDescriptor = TransformsDirector.createCDSDataStructureAndSQL( 
                           inputDataDescriptor, "Stratified Sample Output",
                           inputDataDescriptor.getCaseSchema(), inputDataDescriptor.getCaseTable(),
                           strTblName, strObjType, stmtVisibleComponentArray, 2);  
        }
        
        // The visible list is what the user sees; m_stmtComponentArray below may hold one more
        // statement.
        m_stmtVisibleComponentArray = stmtVisibleComponentArray;
        
        /////hidden code for postProcess
        if (browserContext != null && inputDataDescriptor != null) {
            ComplexDataStructure inputSampledDataDescriptor =browserContext.getSampledInputDataDescriptor();
            // When a sampled input exists, a CREATE VIEW over it under a new unique name ending in
            // _S is placed only in the full list, after every visible statement.
            if (inputSampledDataDescriptor != null) {
                String inputDataTable = inputDataDescriptor.getCaseTable();
                String inputSampledTableName = ValidationUtil.createUniqueTableNameUsingRandom(inputDataTable,getWizardState().getConnection(),"_S");             
                StringBuffer createView = new StringBuffer("CREATE VIEW ");
                createView.append(DM4JStringUtils.addDoubleQuotes
                        (DM4JStringUtils.trimDoubleQuotes(inputSampledDataDescriptor.getCaseSchema())));
                createView.append(".");
                createView.append(DM4JStringUtils.addDoubleQuotes
                        (DM4JStringUtils.trimDoubleQuotes(inputSampledTableName)));
                createView.append(" AS\n   (SELECT * FROM " );
                createView.append(DM4JStringUtils.addDoubleQuotes
                        (DM4JStringUtils.trimDoubleQuotes(inputSampledDataDescriptor.getCaseSchema())));               
                createView.append("."); 
                createView.append(DM4JStringUtils.addDoubleQuotes
                        (DM4JStringUtils.trimDoubleQuotes(inputSampledDataDescriptor.getCaseTable())));          
                        createView.append(")");
               
                m_stmtComponentArray = new StringBuffer[stmtVisibleComponentArray.length+1];                
                System.arraycopy (stmtVisibleComponentArray, 0, m_stmtComponentArray, 0, stmtVisibleComponentArray.length);
                m_stmtComponentArray[stmtVisibleComponentArray.length] = createView;
                // The descriptor for that view reuses the output's schema, case id and column map,
                // and is stored as the sampled output.
                ComplexDataStructure complexDataStructure = new ComplexDataStructure( 
                        inputSampledDataDescriptor.getName() + "SAMPLED_RESULT",
                        inputSampledTableName, outputDataDescriptor.getCaseSchema(), 
                        outputDataDescriptor.getCaseId());
                complexDataStructure.setColumnMap(outputDataDescriptor.getColumnMap());
                getWizardState().setOutputSampledDataDescriptor(complexDataStructure);                
                
            }
            else {
                // With no sampled input, the full list is a copy of the visible one.
                m_stmtComponentArray = new StringBuffer[stmtVisibleComponentArray.length];
                System.arraycopy (stmtVisibleComponentArray, 0, m_stmtComponentArray, 0, stmtVisibleComponentArray.length);
            }
        } else {
            m_stmtComponentArray = new StringBuffer[stmtVisibleComponentArray.length];
            System.arraycopy (stmtVisibleComponentArray, 0, m_stmtComponentArray, 0, stmtVisibleComponentArray.length);
        }

        
        // The last argument is true when a view, not a table, was created.
        getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), strTblName, !bCreateTable);
        // need to set this descriptor for launchpoint and return to activity guide
        getWizardState().setOutputDataDescriptor( outputDataDescriptor );
	}

	/**
	 * No combined result text or PL/SQL package is produced here; callers get null from both
	 * methods.
	 */
	public String getConstructResults() throws Exception {
		return null;
	}
	
	/**
	 * Before construct() runs this returns the empty initial buffer.
	 */
	public String getConstructResultsQueryOnly() throws Exception {
	    return m_queryResults.toString();
	}

	public PLSQLPackage getConstructComponent() throws Exception {
		return null;
	}
	
	/**
	 * Runs no SQL; in debug mode it only prints the lineage between the sampled output and output
	 * descriptors set by construct().
	 */
	public void executeHiddenSQLStatements() throws Exception {
	    if(DiscretizeDataSource.isDebug()) {
	        ActivityUtils.printOutoutLineage(getWizardState().getOutputSampledDataDescriptor(), getWizardState().getOutputDataDescriptor());
	    }
	}
    
    // for tx code generation 
    public Vector getTxSQL(String v) {
        // Returns null before any setTxSQL call or for a key never stored.
        if (m_TxData != null) {
            return (Vector) m_TxData.get(v);
        }
        return null;
    }
    
    /**
     * Storing under an existing key replaces the earlier vector.
     */
    public void setTxSQL(String key, Vector v) {
        if(m_TxData == null) {
            m_TxData = new Hashtable();
        }
        m_TxData.put(key, v);
    }
    
    /**
     * Reads the step states itself, so it does not depend on construct() having run first.
     */
    public void constructCodeGen() throws Exception {        
        m_dataState =     (CaseCountDataState) getWizardState().getStep(StepType.DATA_STEP);
        m_nameState =     (TableViewNameState) getWizardState().getStep(StepType.NAME_STEP);
        m_targetState =   (StratifiedTargetState)   getWizardState().getStep(StepType.SETTING_STEP);
        m_settingsState = (StratifiedSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);        
        m_finishState = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
        
        String strTargetColumnName = m_targetState.getTargetColumnName();
        Double perc = m_targetState.getSamplePercentageOfCases();
        String strTblName = DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());
        
        Vector columns = DatabaseMetadata.getColumnNames( getWizardState().getConnection(), 
                m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName() );
        m_codeGenCreateBuildArguments = new Hashtable();                       
        m_codeGenCreateBuildArguments.put("ATTRIBUTE_LIST", columns);
        m_codeGenCreateBuildArguments.put("TARGET_ATTR_VALUE", strTargetColumnName);
        m_codeGenCreateBuildArguments.put("PERCENTAGE", perc);
        
        BrowserContext browserContext = getWizardState().getBrowserContext();
        String strErrorSQL = null;
        
        // From the activity guide, column-mapping SQL is gathered into a vector and saved under
        // the output name for later reads through getTxSQL.
        if(browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
            ComplexDataStructure inputDataDescriptor = browserContext.getInputDataDescriptor();      
            Vector sqlStatements = new Vector();
            TransformsDirector
                    .createCDSDataStructureAndSQLCodeGen(inputDataDescriptor,
                            "Split Build Output", strTblName, "TABLE", sqlStatements);
        
            // save SQL for tx code generation
            setTxSQL("Split Build Output", sqlStatements);
            
        }
    }
    
	// Templates that sample through a temporary table of per-value sample percentages
	interface SQL_TEMPLATES_WITH_TMP_TABLE{		
		/**
		 * sign(rownum)-1 is zero for every row, so each row joined to its value's entry in table
		 * {1} is kept when a random number in [0,1) is at most that SAMPLE_PERCENTAGE.
		 */
		public static final String QUERY_SAMPLE_2D_DATA = "SELECT /*+ noparallel(t)*/ t.* FROM {0} t, {1} tmp WHERE t.{2}=tmp.VALUE and sign(rownum)-1+dbms_random.value <= tmp.SAMPLE_PERCENTAGE";
        public static final String QUERY_SAMPLE_XNL_DATA = "SELECT * FROM (SELECT /*+ noparallel(t)*/ originalTable.* FROM (SELECT DISTINCT {3} FROM  {0} t, {1} tmp WHERE t.{4}='{2}' and t.{5}=tmp.VALUE and sign(rownum)-1+dbms_random.value <= tmp.SAMPLE_PERCENTAGE) sampleSeqIds, {0} originalTable WHERE sampleSeqIds.{3}=originalTable.{3}"; 
        public static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS ";
	}
	
	interface SQL_TEMPLATES{
	    /**
	     * Positional MessageFormat patterns filled by construct(); this prefix selects the case id
	     * column {0} from source {1}.
	     */
	    public static final String QUERY_SAMPLE_XNL_DATA_PREFIX = "SELECT {0} FROM {1} WHERE \n";
	    /**
	     * Two single quotes in MessageFormat yield one, so {1} becomes a quoted SQL literal;
	     * ORA_HASH on case id {4} uses bucket limit {5}, seed {6} and threshold {7}.
	     */
	    public static final String QUERY_SAMPLE_XNL_DATA =  "( {0}=''{1}'' AND {2}={3} AND ORA_HASH({4},{5},{6}) < {7} ) \n";
	    public static final String QUERY_SAMPLE_XNL_DATA_SINGLEMETRIC =  "( {0}={1} AND ORA_HASH({2},{3},{4}) < {5} ) \n";
	    /**
	     * The inline view gives each source row a ROWNUM as RNUM before the outer WHERE filters,
	     * and the hint asks the optimizer not to merge that view.
	     */
	    public static final String QUERY_SAMPLE_2D_DATA_PREFIX = "SELECT {0} \nFROM (SELECT /*+ no_merge */ t.*, ROWNUM RNUM FROM {1} t) \nWHERE \n";
	    /**
	     * The bucket limit is the count minus one, so ORA_HASH gives exactly {2} buckets, 0 to
	     * {2}-1, and threshold {4} keeps about {4}/{2} of the matching rows.
	     */
	    public static final String QUERY_SAMPLE_2D_DATA = "( {0}={1} and ORA_HASH(RNUM,({2}-1),{3}) < {4} ) \n";
	    public static final String QUERY_SAMPLE_2D_DATA_NULL_VALUE = "( {0} IS NULL and ORA_HASH(RNUM,({1}-1),{2}) < {3} ) \n";
	    public static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS \n";
	}

}
