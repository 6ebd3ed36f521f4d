/*
 * Builds the SQL for a wizard transform that indexes a text column and produces explain and
 * mapping output tables from it, and, when launched from the activity guide, also creates a case
 * view and the output data descriptors. construct reads the wizard's step states and works out
 * which schema, table, case id column and context index to use, looking at a surrounding
 * activity's earlier outputs when there is one. It then fills the four placeholders of a
 * BEGIN...END template: an optional table copy, an optional index drop, an optional index
 * creation, and the output table SQL. The finished block goes to m_queryResults, which
 * getConstructResultsQueryOnly reads, and to slot 0 of m_stmtComponentArray; clear empties the
 * buffers, and construct must run before results are read.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextContextIndexSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFeatureExtractionSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Keeps each wizard step state as a typed field so construct can read them without casting again;
 * the result buffers are rebuilt on every construct call and emptied by clear.
 */
public class ODMrTextDirector extends TransformsDirector {
    /**
     * Same object as the state passed to the superclass, kept with its concrete type so
     * getBrowserContext can be reached directly.
     */
    ODMrTextState m_state;
    /**
     * These step fields stay null until construct looks each one up by its StepType, so no other
     * method may rely on them before construct has run.
     */
    TextDataState m_dataState;
    ODMrTextNameState m_nameState;
    TextCaseIdState m_caseIdState;
    TextSettingsState m_settingsState;
    ODMrTextContextIndexSettingsState m_contextIndexSettingsState;
    ODMrTextFeatureExtractionSettingsState m_featureExtractionSettingsState;
    ODMrTextFinishState m_finishState;
   
    public static String OUTPUT_EXPLAIN_TABLE_NAME = "output_explain_table_name";
    public static String OUTPUT_MAPPING_TABLE_NAME = "output_mapping_table_name";
    
    /**
     * Reset at the start of construct and by clear.
     */
    private StringBuffer m_results = new StringBuffer();
    /**
     * Holds the fully formatted SQL block returned by getConstructResultsQueryOnly; construct
     * replaces it on every run.
     */
    private StringBuffer m_queryResults = new StringBuffer();
    private TransformPLSQLPackage m_componentResults = null;

    public ODMrTextDirector(ODMrTextState s)
    {   super(s);
        m_state = s;
    }

    public void construct() throws Exception {
        // Each getStep result is cast to the state class expected for that step slot, so a wizard
        // that registers a different state type at one of these slots fails here with a
        // ClassCastException.
        m_dataState = (TextDataState)getWizardState().getStep(StepType.DATA_STEP);
        m_nameState = (ODMrTextNameState)getWizardState().getStep(StepType.NAME_STEP);
        m_caseIdState = (TextCaseIdState)getWizardState().getStep(StepType.SETTING_STEP);
        m_settingsState = (TextSettingsState)getWizardState().getStep(StepType.SETTING_STEP_1);
        m_contextIndexSettingsState =  (ODMrTextContextIndexSettingsState)getWizardState().getStep(StepType.SETTING_STEP_2);
        m_featureExtractionSettingsState =   (ODMrTextFeatureExtractionSettingsState)getWizardState().getStep(StepType.SETTING_STEP_3);
        m_finishState = (ODMrTextFinishState)getWizardState().getStep(StepType.FINISH_STEP);

        // Each placeholder is later swapped for a SQL fragment, or for an empty string when that
        // step is not needed, so the block always keeps the order copy, drop index, create index,
        // output tables.
        String odmrTextSQL =    " BEGIN \n"+
                                "<createTableAs> \n"+
                                "<dropContextIndex> \n"+
                                "<createContextIndex> \n"+
                                "<odmrTextTablesSQL> \n"+
                                "END;";

        // Empty defaults mean that a skipped step leaves only a blank line in the block.
        String createTableAsSQL = "";
        String dropContextIndexSQL = "";
        String createContextIndexSQL = "";
        String odmrTextTablesSQL = "";
        String contextIndexName = null;

        // The connection is opened inside the try so that the finally block below closes it even
        // when any lookup throws.
        Connection conn = null;
        try {
	        // Null when the wizard runs outside an activity; many branches below test for this.
	        AbstractActivity activity = m_state.getBrowserContext().getActivity();
            conn = DM4JConnectionManager.getDbConnection();
            String schemaName = m_dataState.getSelectedSchemaName();
            String tableName = m_dataState.getSelectedTableName();
            // Assumes at least one attribute is selected; the first one is taken as the text
            // column for every later lookup.
            String textdrColumnName = (String)m_settingsState.getSelectedAttributes()[0];
            // The selected table lacks the text column: look for it in an earlier activity output
            if(!DatabaseMetadata.hasColumnName(conn, schemaName, tableName, textdrColumnName) && null != activity) {
                ComplexDataStructure activityDataStructure = null;
                String caseTable = null;
                ComplexDataStructure testNavigatorDataStructure = null; 
                // Looks first at the output of the earlier ODMrTextStep; the Class object is
                // fetched once through classForName and cached in odmrTextStepClass, and only its
                // name is used to find the step.
                ComplexDataStructure applyDataStructure = 
                    activity.findPreviousTransformStepOutput(activity.findStep((odmrTextStepClass == null ? (odmrTextStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextStep")) : odmrTextStepClass).getName()));                                                                
                if(applyDataStructure!= null) {
                    caseTable = applyDataStructure.getCaseTable();                    
                }
                // When that output is missing or describes a different case table, the lookup
                // falls back in turn to the split test output of the ODMrTextTestStep, then the
                // earlier ODMrTextStep output, then the earlier ODMrTextTestStep output, stopping
                // at the first non-null one.
                if(caseTable == null || !caseTable.equalsIgnoreCase(tableName)) {
                    applyDataStructure = 
                        activity.findSplitTestOutput(activity.findStep((odmrTextTestStepClass == null ? (odmrTextTestStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextTestStep")) : odmrTextTestStepClass).getName()));
                    if(applyDataStructure==null) {
                        applyDataStructure = 
                            activity.findPreviousTransformStepOutput(activity.findStep((odmrTextStepClass == null ? (odmrTextStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextStep")) : odmrTextStepClass).getName()));
                    }
                    
                    if(applyDataStructure==null) {
                        applyDataStructure = 
                            activity.findPreviousTransformStepOutput(activity.findStep((odmrTextTestStepClass == null ? (odmrTextTestStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextTestStep")) : odmrTextTestStepClass).getName()));                                                                                                        
                    }                        
                }
                // The selected table is swapped for the activity's table only if that table really
                // has the text column; otherwise tableName is left unchanged.
                if (applyDataStructure!= null) {
                    String activityInputTable = applyDataStructure.getTableName();
                    if (DatabaseMetadata.hasColumnName(conn, schemaName, activityInputTable, textdrColumnName)) {
                        tableName = activityInputTable;                                
                    }                         
                }                    
            }
			
            // The column's data type decides below whether multilexer columns and clauses are
            // added, and only the values CLOB and BLOB, compared without regard to case, have an
            // effect.
            String dataType = m_dataState.getLDSDataSource().getAttributeDataType(textdrColumnName);
            String requestor = DM4JConnectionManager.getUser();
            // An existing context index is looked up only when the connected user owns the schema;
            // for another owner contextIndexName stays null here unless the activity branch below
            // sets it.
            if(requestor.equalsIgnoreCase(schemaName)) {
                contextIndexName = DatabaseMetadata.getContextIndexName( conn, schemaName, tableName, textdrColumnName);
            }
            String caseIdName = null;
            // A wizard without a case id step leaves caseIdName null at this point.
            if(m_caseIdState != null)
                caseIdName = m_caseIdState.getSequenceAttribute();
            boolean overwriteContextIndexSelected = m_contextIndexSettingsState.getOverwriteExistingIndex();
            boolean useMultilexer = m_contextIndexSettingsState.getUseMultilexer();
            if(null != activity ) {
                // When an activity is present, its case column replaces the id chosen in the case
                // id step, as the activity's views name it.
                caseIdName = activity.getCaseColumn().getAlias();        
                // With overwrite off and the activity's text table in the same schema, the code
                // tries to reuse that table and its existing index instead of building new ones.
                if(!overwriteContextIndexSelected) {                    
                    if(schemaName.equalsIgnoreCase(activity.getTextTable().getSchema())) {                        
                       	// The activity's unique identifier is used as the case id only when the
                       	// case column gave no alias.
                       	if(caseIdName == null && activity.getUniqueIdentifier() != null)
                    		caseIdName = activity.getUniqueIdentifier().getName();
                    	String actIndexName   = DatabaseMetadata.getContextIndexName( conn, activity.getTextTable().getSchema(), activity.getTextTable().getName(), textdrColumnName);
                        boolean actTableExist = DatabaseMetadata.isTable(conn, activity.getTextTable().getSchema(), activity.getTextTable().getName());    
                        // The switch happens only when the activity's table exists and already
                        // carries a context index on the text column; then schema, table, index
                        // and case id all come from it.
                        if(actIndexName != null && actTableExist){
                        	schemaName = activity.getTextTable().getSchema();
                        	tableName = activity.getTextTable().getName();
                        	contextIndexName = DatabaseMetadata.getContextIndexName( conn, schemaName, tableName, textdrColumnName);
                        	if(activity.getUniqueIdentifier() != null)
	                    		caseIdName = activity.getUniqueIdentifier().getName();
	                    	// When the chosen case id column is absent from that table, the first
	                    	// sequence column reported for it is used instead, provided the lookup
	                    	// returns a list.
	                    	if(!DatabaseMetadata.hasColumnName(conn, schemaName, tableName, caseIdName))
	                        {
	                            Vector sequenceColumns = DatabaseMetadata.getSequenceColumn(conn, schemaName, tableName);
	                            if(null != sequenceColumns) {
    	                            caseIdName = sequenceColumns.get(0).toString();
	                            }
	                        }
                        }
                    }                        
                }
			}
         
            // Check whether the text table can be used in place
            boolean textTableExist = false;
            // For the requestor's own schema the table is used as it stands whenever it exists;
            // for another schema, choosing overwrite always forces a copy, because the index
            // cannot be rebuilt in place.
            if(requestor.equalsIgnoreCase(schemaName))
            {
                textTableExist = DatabaseMetadata.isTable( conn, schemaName, tableName);
            }
            else
            {
                if(overwriteContextIndexSelected)
                {
                    textTableExist = false;
                }
                else
                {
                    textTableExist = DatabaseMetadata.isTable( conn, schemaName, tableName);
                }
            }
            
            // A copy is made into the requestor's schema whenever the table cannot be used where
            // it is; later steps then work on the copy.
            if(!textTableExist)
            {
                try
                {   
                    // The source name is turned into an unquoted compliant form and stripped of
                    // double quotes before a unique name is derived, so the copy gets a plain
                    // identifier that is not already taken.
                    String nonQuotedTableName = ValidationUtil.createNonQuotedCompliantName(tableName);
                    String trimmedTableName = DM4JStringUtils.trimDoubleQuotes(nonQuotedTableName);
                    String newTableName = ValidationUtil.createUniqueTableName(trimmedTableName, conn, "");
                    // The multilexer clauses below name extra columns, so the copy keeps them too.
                    String[] copyColumns = new String [] {textdrColumnName, caseIdName};
                    // For example, a BLOB column with multilexer on copies five columns: text,
                    // case id, LANGUAGE, FORMAT and CHARACTERSET, which match the column clauses
                    // added to the index settings below.
                    if(useMultilexer && dataType.equalsIgnoreCase("CLOB"))
                        copyColumns = new String [] {textdrColumnName, caseIdName, "LANGUAGE"};
                    if(useMultilexer && dataType.equalsIgnoreCase("BLOB"))
                        copyColumns = new String [] {textdrColumnName, caseIdName, "LANGUAGE", "FORMAT", "CHARACTERSET"};

 					createTableAsSQL = DatabaseMetadata.getCreateTableAsSQL( schemaName, 
                                                                                   tableName, 
                                                                             copyColumns, 
                                                                                   requestor, 
                                                                                   newTableName);
                    
                    
                    // From here on every statement addresses the copy: requestor's schema and the
                    // new table name.
                    schemaName = requestor;
                    tableName = newTableName;
                    // The case id is taken again from the activity's case column alias, since the
                    // copy is built with that column name.
                    if(null != activity) 
                       	caseIdName = activity.getCaseColumn().getAlias();
                                        
                    
                    // Records the copy on the activity's ODMrTextStep so the activity knows which
                    // table the text step reads.
                    if(null != activity ) {
                        ((ODMrTextStep)activity.findStep((odmrTextStepClass == null ? (odmrTextStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextStep")) : odmrTextStepClass).getName())).setCreateAsTable(new Table(requestor, newTableName));
                    }
                    
                }
                catch(Exception e)
                {
                    // A failure while preparing the copy is only printed, so construct carries on
                    // with the names it had before the failure.
                    e.printStackTrace();
                }
            }
            
            // An index is created when none was found, or when one was found and overwrite is
            // chosen; in the second case the old one is dropped first and rebuilt under the same
            // name.
            if(contextIndexName == null || (contextIndexName != null && overwriteContextIndexSelected))
            {   
                //Create Drop Context Sql if context exists and overwrite is selected
                if(contextIndexName != null && overwriteContextIndexSelected)
                    dropContextIndexSQL = DatabaseMetadata.getDropContextIndexSQL(schemaName, contextIndexName);
                else
                {
                    String nonQuotedTableName = ValidationUtil.createNonQuotedCompliantName(tableName);
                    String trimmedTableName = DM4JStringUtils.trimDoubleQuotes(nonQuotedTableName);
                    contextIndexName = ValidationUtil.createUniqueIndexName(trimmedTableName, conn, "_IX");
                }
                //Create create Context Index Sql 
                String DEFAULT_LABEL = ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_NOT_APPLICABLE");
                // Each chosen preference adds a clause in the form keyword schema.name; for
                // example a lexer named MY_LEXER in schema S adds " LEXER S.MY_LEXER".
                String contextIndexOptionalSettings = "";
                // data store
                if(!m_contextIndexSettingsState.getDataStoreName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " DATASTORE "+m_contextIndexSettingsState.getDataStoreSchema()+"."+m_contextIndexSettingsState.getDataStoreName();
                // lexer
                if(!m_contextIndexSettingsState.getLexerName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " LEXER "+m_contextIndexSettingsState.getLexerSchema()+"."+m_contextIndexSettingsState.getLexerName();
                // wordlist
                if(!m_contextIndexSettingsState.getWordListName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " WORDLIST "+m_contextIndexSettingsState.getWordListSchema()+"."+m_contextIndexSettingsState.getWordListName();
                // storage
                if(!m_contextIndexSettingsState.getStorageName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " STORAGE "+m_contextIndexSettingsState.getStorageSchema()+"."+m_contextIndexSettingsState.getStorageName();
                // stoplist
                if(!m_contextIndexSettingsState.getStoplistName().equalsIgnoreCase(DEFAULT_LABEL))    
                    contextIndexOptionalSettings += " STOPLIST "+m_contextIndexSettingsState.getStoplistSchema()+"."+m_contextIndexSettingsState.getStoplistName();
                // filter
                if(!m_contextIndexSettingsState.getFilterName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " FILTER "+m_contextIndexSettingsState.getFilterSchema()+"."+m_contextIndexSettingsState.getFilterName();
                // section group
                if(!m_contextIndexSettingsState.getSectionName().equalsIgnoreCase(DEFAULT_LABEL))
                    contextIndexOptionalSettings += " SECTION GROUP "+m_contextIndexSettingsState.getSectionSchema()+"."+m_contextIndexSettingsState.getSectionName();
                // These column clauses rely on the LANGUAGE, FORMAT and CHARACTERSET columns that
                // the copy above keeps for the same data types.
                if(useMultilexer && dataType.equalsIgnoreCase("CLOB"))
                    contextIndexOptionalSettings += " LANGUAGE COLUMN LANGUAGE ";
                if(useMultilexer && dataType.equalsIgnoreCase("BLOB"))
                    contextIndexOptionalSettings += " LANGUAGE COLUMN LANGUAGE FORMAT COLUMN FORMAT CHARSET COLUMN CHARACTERSET ";
                // The index is built on whatever schema and table are current at this point, which
                // is the copy when one was made.
                createContextIndexSQL = DatabaseMetadata.getCreateContextIndexSQL(contextIndexName, schemaName, tableName, textdrColumnName, contextIndexOptionalSettings);
            }
            
            // Without an activity the output SQL gets no extra table name and the final flag is
            // false.
            if(activity == null) {
                int maxNumTerms = m_featureExtractionSettingsState.getMaximumTerms();
                int numThemes = m_featureExtractionSettingsState.getMaximumDistinctFeatures();
                boolean addThemes = m_featureExtractionSettingsState.getUseThemesAsFeatures();
                boolean addTerms = m_featureExtractionSettingsState.getUseRegularTokensAsFeatures();
                boolean addStemmedTerms = m_featureExtractionSettingsState.getUseStemmedTokensAsFeatures();
                Integer modelSettingsMemorySize = m_featureExtractionSettingsState.getMemorySize();
                odmrTextTablesSQL = DatabaseMetadata.getODMrTextTablesSQL(conn, 
                    m_nameState.getOutputExplainTable(), 
                    m_nameState.getExplainComment(), 
                    m_nameState.getOutputMappingTable(), 
                    m_nameState.getMappingComment(),
                    contextIndexName,
                    caseIdName,
                    maxNumTerms,
                    numThemes,
                    addThemes,
                    addTerms,
                    addStemmedTerms,
                    modelSettingsMemorySize,
                    null,
                    false);
            }  else if(activity !=  null && activity instanceof AbstractTestActivity) {
                // Test and apply activities both use the model's transparency table stored under
                // the key "XTFEA", which stays null when the lookup returns no map or has no such
                // entry, and pass true as the last argument.
                String transparencyTable = null;                
                // The cast is safe because the instanceof test on the branch guarantees the type.
                String modelName = ((AbstractTestActivity)activity).getModelName();
                Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null, modelName);
                if(transparencyTables != null)                
                    transparencyTable = (String)transparencyTables.get("XTFEA");
                int maxNumTerms = m_featureExtractionSettingsState.getMaximumTerms();
                int numThemes = m_featureExtractionSettingsState.getMaximumDistinctFeatures();
                boolean addThemes = m_featureExtractionSettingsState.getUseThemesAsFeatures();
                boolean addTerms = m_featureExtractionSettingsState.getUseRegularTokensAsFeatures();
                boolean addStemmedTerms = m_featureExtractionSettingsState.getUseStemmedTokensAsFeatures();
                Integer modelSettingsMemorySize = m_featureExtractionSettingsState.getMemorySize();
                odmrTextTablesSQL = DatabaseMetadata.getODMrTextTablesSQL(conn, 
                    m_nameState.getOutputExplainTable(), 
                    m_nameState.getExplainComment(), 
                    m_nameState.getOutputMappingTable(), 
                    m_nameState.getMappingComment(),
                    contextIndexName,
                    caseIdName,
                    maxNumTerms,
                    numThemes,
                    addThemes,
                    addTerms,
                    addStemmedTerms,
                    modelSettingsMemorySize,
                    transparencyTable,
                    true);
			}  else if(activity !=null && activity instanceof AbstractApplyActivity) {
                String transparencyTable = null;                
                String modelName = ((AbstractApplyActivity)activity).getModelName();
                Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null, modelName);
                if(transparencyTables != null)                
                    transparencyTable = (String)transparencyTables.get("XTFEA");
                int maxNumTerms = m_featureExtractionSettingsState.getMaximumTerms();
                int numThemes = m_featureExtractionSettingsState.getMaximumDistinctFeatures();
                boolean addThemes = m_featureExtractionSettingsState.getUseThemesAsFeatures();
                boolean addTerms = m_featureExtractionSettingsState.getUseRegularTokensAsFeatures();
                boolean addStemmedTerms = m_featureExtractionSettingsState.getUseStemmedTokensAsFeatures();
                Integer modelSettingsMemorySize = m_featureExtractionSettingsState.getMemorySize();
                odmrTextTablesSQL = DatabaseMetadata.getODMrTextTablesSQL(conn, 
                    m_nameState.getOutputExplainTable(), 
                    m_nameState.getExplainComment(), 
                    m_nameState.getOutputMappingTable(), 
                    m_nameState.getMappingComment(),
                    contextIndexName,
                    caseIdName,
                    maxNumTerms,
                    numThemes,
                    addThemes,
                    addTerms,
                    addStemmedTerms,
                    modelSettingsMemorySize,
                    transparencyTable,
                    true);
			}   else if(activity !=null && activity instanceof AbstractActivity) {
                // For any other activity, an unfinished text step gets a new feature table whose
                // unique name is the index name plus "_FE", passed with flag false; a finished
                // step instead uses the model found in the model step output.
                if(activity.findTextStep().getIsComplete() == false) {
                    // The name is built from contextIndexName, which is set by this point on every
                    // path that reaches here except when an existing index was found and overwrite
                    // is off.
                    String testTableName = ValidationUtil.createUniqueTableName(DM4JStringUtils.trimDoubleQuotes(contextIndexName), conn, "_FE");
                    ((ODMrTextStep)activity.findStep((odmrTextStepClass == null ? (odmrTextStepClass = oracle.dmt.dm4j.wizard.director.transforms.ODMrTextDirector.classForName("oracle.dmt.dm4j.activity.steps.ODMrTextStep")) : odmrTextStepClass).getName())).setFeatureTable(new Table(requestor, testTableName));
                    
                    int maxNumTerms = m_featureExtractionSettingsState.getMaximumTerms();
                    int numThemes = m_featureExtractionSettingsState.getMaximumDistinctFeatures();
                    boolean addThemes = m_featureExtractionSettingsState.getUseThemesAsFeatures();
                    boolean addTerms = m_featureExtractionSettingsState.getUseRegularTokensAsFeatures();
                    boolean addStemmedTerms = m_featureExtractionSettingsState.getUseStemmedTokensAsFeatures();
                    Integer modelSettingsMemorySize = m_featureExtractionSettingsState.getMemorySize();
                    odmrTextTablesSQL = DatabaseMetadata.getODMrTextTablesSQL(conn, 
                        m_nameState.getOutputExplainTable(), 
                        m_nameState.getExplainComment(), 
                        m_nameState.getOutputMappingTable(), 
                        m_nameState.getMappingComment(),
                        contextIndexName,
                        caseIdName,
                        maxNumTerms,
                        numThemes,
                        addThemes,
                        addTerms,
                        addStemmedTerms,
                        modelSettingsMemorySize,
                        testTableName,
                        false); 
				}  else  {
					String transparencyTable = null;
					String modelName = null;
					// modelName stays null when there is no model step output or it has no "MODEL"
					// entry, and the transparency lookup is then made with a null model name.
					Hashtable modelStepdatastructure = activity.findModelStepOutput();
					if(null != modelStepdatastructure)
                    	modelName = (String) modelStepdatastructure.get("MODEL");                      
                    Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null, modelName);
                    if(transparencyTables != null)
                    	transparencyTable = (String)transparencyTables.get("XTFEA");
                    int maxNumTerms = m_featureExtractionSettingsState.getMaximumTerms();
                    int numThemes = m_featureExtractionSettingsState.getMaximumDistinctFeatures();
                    boolean addThemes = m_featureExtractionSettingsState.getUseThemesAsFeatures();
                    boolean addTerms = m_featureExtractionSettingsState.getUseRegularTokensAsFeatures();
                    boolean addStemmedTerms = m_featureExtractionSettingsState.getUseStemmedTokensAsFeatures();
                    Integer modelSettingsMemorySize = m_featureExtractionSettingsState.getMemorySize();
                    odmrTextTablesSQL = DatabaseMetadata.getODMrTextTablesSQL(conn, 
                        m_nameState.getOutputExplainTable(), 
                        m_nameState.getExplainComment(), 
                        m_nameState.getOutputMappingTable(), 
                        m_nameState.getMappingComment(),
                        contextIndexName,
                        caseIdName,
                        maxNumTerms,
                        numThemes,
                        addThemes,
                        addTerms,
                        addStemmedTerms,
                        modelSettingsMemorySize,
                        transparencyTable,
                        true); 
				}
                     
			}
        } finally {
            // A failure to close is only printed, so an exception thrown in the try block above
            // still reaches the caller.
            try
            {
                if(null != conn)  
                  conn.close();
            }
            catch(Exception ge)
            {
                ge.printStackTrace();
            }
        }

        String sqlString = odmrTextSQL;
        // The four replacements fill the template in order; an empty fragment leaves its line
        // blank.
        sqlString = BrowserUtils.getReplacedString(sqlString, "<createTableAs>", createTableAsSQL);
        sqlString = BrowserUtils.getReplacedString(sqlString, "<dropContextIndex>", dropContextIndexSQL);
        sqlString = BrowserUtils.getReplacedString(sqlString, "<createContextIndex>", createContextIndexSQL);
        sqlString = BrowserUtils.getReplacedString(sqlString, "<odmrTextTablesSQL>", odmrTextTablesSQL);

        String queryStmt = "TABLE";
        // With null arguments MessageFormat only turns the pattern into plain text, so the doubled
        // quotes below collapse back to single ones.
        Object[] queryArgs = null;
 
        m_queryResults.setLength(0);
        m_results.setLength(0);   
        
        // Quotes are doubled so MessageFormat keeps them
        sqlString = TransformsDirector.getReplacedString(sqlString.toString(), "'", "''");
        
        // Both buffers hold the same formatted text: this one becomes the first statement of the
        // component array, and m_queryResults is what getConstructResultsQueryOnly returns.
        StringBuffer tempString = new StringBuffer(MessageFormat.format(sqlString,queryArgs));
        m_queryResults = new StringBuffer(MessageFormat.format(sqlString, queryArgs));
        
        ComplexDataStructure cds1 = null;
        // Outside the activity guide only the main block is needed, so the array keeps a single
        // slot.
        int numBuffers = 1;
        BrowserContext bc = getWizardState().getBrowserContext();
        
        // Create the necessary data descriptors for the SQL output stmts
        ComplexDataStructure dataStructIn = null;
        ComplexDataStructure dataStructOut1 = null;
        ComplexDataStructure dataStructOut2 = null;
        ComplexDataStructure dataStructOut3 = null;
        StringBuffer[] aStmtArray = null;        
        
        // Count up how many stmts we need for all SQL commands
        if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
            dataStructIn = bc.getInputDataDescriptor();
            // One slot for the main block plus two for each mapped input column; with three
            // columns in the map that gives 1 + 2 * 3 = 7 slots.
            numBuffers = 1 + (2* dataStructIn.getColumnMap().size());
        }

        // Collect the statement(s)
        aStmtArray = new StringBuffer[numBuffers];
        // Slot 0 always holds the main block, whatever the launch point.
        aStmtArray[0] = new StringBuffer(tempString.toString());
        
        
        if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
            String unQuotedDsName = "";
            String caseViewName;
            String columnNameListSql;
            
            Connection activityConn = null;
            try {
                
                // A separate connection is used here because the earlier one has already been
                // closed in its finally block.
                activityConn = DM4JConnectionManager.getDbConnection();
                // The same first selected attribute as before; it is also used later, upper-cased,
                // as the value column name of the explain source.
                unQuotedDsName = (String)m_settingsState.getSelectedAttributes()[0];     

                // Get column names of input case table 
                Vector columnNames = DatabaseMetadata.getColumnNames(activityConn, dataStructIn.getCaseSchema(), dataStructIn.getCaseTable() );

                String inTabColumnName;
                // The case schema and table are wrapped in double quotes, so their names are taken
                // exactly as the data descriptor stores them.
                columnNameListSql = "select <columnNameList> from \"" + dataStructIn.getCaseSchema() + "\"." + "\"" + dataStructIn.getCaseTable() + "\"";

                // Compile the list of all columns except the text column
                String columnNames2 = "";
                String textName = "";
                // Every column except the text column goes into the view's select list, quoted and
                // joined by commas; for columns ID, TXT and LANG with text column TXT the list
                // becomes "ID","LANG".
                for(int j = 0; j < columnNames.size();j++)
                {
                    inTabColumnName = columnNames.get(j).toString();
                    // Matching ignores case, so any column whose name equals the text column when
                    // case is ignored is left out too.
                    if(!inTabColumnName.equalsIgnoreCase(unQuotedDsName))
                    {
                        if (columnNames2.length() == 0)
                            columnNames2 = "\""+inTabColumnName +"\"";
                        else
                            columnNames2 = columnNames2 + "," +  "\""+inTabColumnName+"\"";
                    }
                }

                columnNameListSql = BrowserUtils.getReplacedString(columnNameListSql, "<columnNameList>", columnNames2);

                // Create the view which will not contain the selected text column
                caseViewName = "DM4J$T"; 
                // The base name DM4J$T is made unique against existing tables with no suffix, so
                // repeated runs do not clash with an earlier view.
                caseViewName = ValidationUtil.createUniqueTableName(caseViewName, activityConn, "");
                // The view is created right away on the database, before the main block is run.
                DatabaseMetadata.createViewAs(activityConn, columnNameListSql, dataStructIn.getCaseSchema(), caseViewName);
            }

            finally {
                try {                          
                    if (activityConn != null  )                       activityConn.close();                  
                } 
                catch (Exception e) {
                    e.printStackTrace();               
                } 
            }
            
            
            // The case view descriptor is built from the input descriptor and given the statement
            // array with start index 1, after the main block in slot 0.
            cds1 = TransformsDirector.createCDSDataStructureAndSQL(dataStructIn, "Odmr Text Case View Output", dataStructIn.getCaseSchema(), dataStructIn.getCaseTable(), DM4JStringUtils.trimDoubleQuotes(caseViewName), "VIEW", aStmtArray, 1);
            
            // Create the explain output datastructure with the frontend name
            dataStructOut2 = new ComplexDataStructure("Odmr Text Tx. Explain Output", DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputExplainTable()), dataStructIn.getCaseSchema(), "SEQUENCE_ID");   

            // Create the mapping output datastructure with the specified name
            dataStructOut3 = new ComplexDataStructure("Odmr Text Mapping Output", DM4JStringUtils.trimDoubleQuotes(m_nameState.getOutputMappingTable()), dataStructIn.getCaseSchema(), "ATTRIBUTE_ID");      

            // Add the reference to the new complex datasource
            cds1.addTxDataSource(dataStructOut2.getCaseSchema(), dataStructOut2.getCaseTable(), 0, true, "ATTRIBUTE_ID", "SEQUENCE_ID", "VALUE", unQuotedDsName.toUpperCase());  
        }

        
        // Assemble all necessary parts of the component and query results
        m_stmtComponentArray = aStmtArray; 

        // The transform names are registered for the connected user; the last argument is true
        // when the name step is not set to create a table.
        ODMrTextState wizardState = (ODMrTextState) getWizardState();
        wizardState.setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getOutputExplainTable(),
            !m_nameState.getCreateTable());
        wizardState.setNewExplainTranformName(DM4JConnectionManager.getUser(), m_nameState.getOutputExplainTable(),
            !m_nameState.getCreateTable());
        wizardState.setNewMappingTranformName(DM4JConnectionManager.getUser(), m_nameState.getOutputMappingTable(),
            !m_nameState.getCreateTable());
    
        // Outside the activity guide cds1 and both output descriptors are still null, so null
        // descriptors are stored in the wizard state.
        getWizardState().setOutputDataDescriptor(cds1); 
        ((ODMrTextState)getWizardState()).setExplainOutputDataDescriptor(dataStructOut2);
        ((ODMrTextState)getWizardState()).setMappingOutputDataDescriptor(dataStructOut3);        
    }

    public String getConstructResults() throws Exception
    {
        return null;
    }

    public String getConstructResultsQueryOnly() throws Exception
    {
    	// Holds text only after construct has run; before that, or after clear, it returns an
    	// empty string.
    	return m_queryResults.toString();
    }

    public PLSQLPackage getConstructComponent()
        throws Exception
    {
        return null;
    }

    public void clear() throws Exception
    {
        // Resets the result state so a later construct starts from empty buffers.
        m_componentResults = null;
        m_queryResults.setLength(0);
        m_results.setLength(0);
    }

    
    /**
     * Cached Class objects for the step lookups, filled on first use by classForName.
     */
    static Class odmrTextStepClass;
    static Class odmrTextTestStepClass;
    /**
     * Loads a class by its full name and turns a ClassNotFoundException into a
     * NoClassDefFoundError, an unchecked error, so the lookups can be written inline inside
     * expressions.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
