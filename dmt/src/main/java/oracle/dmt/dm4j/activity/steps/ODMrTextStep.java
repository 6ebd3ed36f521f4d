/*
 * Drives the Oracle Text transformation step of an activity: it collects the text options, runs
 * the wizard that produces this step's output tables, drops those tables again on reset, and
 * writes this step's part of the generated PL/SQL script. launchOptionsDialog first counts the
 * cases of the previous transform step's output, then opens the options dialog on the shared
 * ODMrTextStepOptions and saves the activity unless the user cancels. launchWizard copies the
 * output, explain and mapping descriptors from the finished wizard state into this step and stores
 * the activity. generateCode reads the same options object to build a CONTEXT index, a feature
 * preference and averaged term tables. It then splices that text into the code template.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.ODMrTextDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.CaseCountDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.transforms.ODMrTextWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * This class represents the Text step. This step implements the generation of the text and 
 * feature scripts
 *
 */
public class ODMrTextStep extends AbstractTransformationStep {

  /**
   * Tables that reset() drops and then clears through the setters; they are only read here, never
   * created.
   */
  Table _createAsTable = null;
  Table _featureTable = null;
  /**
   * Explain and mapping output descriptors are copied from ODMrTextState when the wizard finishes;
   * reset() drops their tables and sets them back to null.
   */
  ComplexDataStructure _explainOutputDataDescriptor = null;
  ComplexDataStructure _mappingOutputDataDescriptor = null;

  /*------------------------------------------------------------------------*
   * Constructors
   *------------------------------------------------------------------------*/
  /**
   * Constructor: Creates a text step.
   *
   */
  public ODMrTextStep() {
    // The options object created here is the one that the dialog, the wizard context and
    // generateCode all read and write.
    _title =
       BrowserUtils.getActivityBundleInstance().getString("TEXT_STEP_TITLE");
    setStepOptions(new ODMrTextStepOptions());
  }

  public ComplexDataStructure getExplainOutputDataDescriptor() {
    return _explainOutputDataDescriptor;
  }

  public void setExplainOutputDataDescriptor(ComplexDataStructure value) {
    _explainOutputDataDescriptor = value;
  }

  public ComplexDataStructure getMappingOutputDataDescriptor() {
    return _mappingOutputDataDescriptor;
  }

  public void setMappingOutputDataDescriptor(ComplexDataStructure value) {
    _mappingOutputDataDescriptor = value;
  }

  /**
   * Overrides the launchOptionsDialog() method of the superclass to launch the
   * Text options dialog
   *
   * @param activity instance
   */
  public void launchOptionsDialog(final AbstractActivity activity) {
    // Failures from counting, from the dialog and from the save thread all end up in this
    // variable, so one error dialog reports them after the connection is closed.
    Exception exception = null;
    Connection conn = null;
    ComplexDataStructure prevOutDataDescriptor = null;
    ComplexDataStructure prevSampleOutDataDescriptor = null;

    try {
      // The previous step's output supplies the case schema and table that are counted below.
      prevOutDataDescriptor =
          activity.findPreviousTransformStepOutput(this);
      prevSampleOutDataDescriptor =
          activity.findPreviousTransformSampledStepOutput(this);
      String schemaName = prevOutDataDescriptor.getCaseSchema();
      String tableName = prevOutDataDescriptor.getCaseTable();
      BrowserContext context =
            new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, prevOutDataDescriptor,
                prevSampleOutDataDescriptor, null);
        context.setStepOptions(getStepOptions());
      conn = DM4JConnectionManager.getDbConnection();

      ODMrTextStepOptions odmrTextOptions =
            (ODMrTextStepOptions) getStepOptions();

      // get the case count for the text options
      final CaseCountDataSource countCasesDataSource =
              new CaseCountDataSource(conn, schemaName, tableName);
      // The progress bar runs the count, and waitUntilDone blocks until it finishes. An exception
      // stored by the data source is rethrown so the catch below reports it.
      final ProgressBar progressBar =
          new ProgressBar(BrowserFrame.getMainFrame(),
                          "",
                          countCasesDataSource,
                          true, true);
      countCasesDataSource.setProgressBar(progressBar);
      progressBar.start("", "");
      progressBar.waitUntilDone();
      if(countCasesDataSource.getException()!= null){
        throw countCasesDataSource.getException();
      }
      // Case count and activity type are put on the options before the dialog is built, so the
      // dialog sees them when it opens.
      odmrTextOptions.setCaseCount(countCasesDataSource.getCaseCount());
      odmrTextOptions.setActivityType(activity.getType());
      ODMrTextDialog textDialogbox = new ODMrTextDialog(new DM4JDialog(BrowserFrame.getMainFrame()),
                             odmrTextOptions,
                             getIsComplete());

      // A cancelled dialog skips the save entirely; any other outcome persists the activity with
      // the options as the dialog left them.
      if(!textDialogbox.isCancelled()){
        // Local worker that stores the activity. An exception is kept on the thread rather than
        // thrown, and the finally block marks the progress bar done even when store fails.
        class SaveOptionThread extends LongRunningProcess {
          public void run() {
            try {
              activity.store();
            } catch (Exception e) {
              setException(e);
            } finally {
              getProgressBar().setDoneStatus();
            }
          }
        }
        SaveOptionThread thread = new SaveOptionThread();
        final ProgressBar progressDialog =
              new ProgressBar(BrowserFrame.getMainFrame(),
                              DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                              thread, true);
        thread.setProgressBar(progressDialog);
        progressDialog.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),
                           "");  // Start thread, no msg hint.
        // A save failure recorded by the worker is routed into the same error dialog as other
        // failures.
        if (thread.getException() != null) {
          exception = thread.getException();
        }
      }
    } catch (Exception e) {
      exception = e;
    } finally {
      // The connection is closed on every path; a failure while closing is only printed and does
      // not reach the user.
      try {
        if (conn != null)
          conn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (exception != null) {
      // Shows the exception's localized text in an error dialog titled with the browser name.
      String tmpStr = exception.getLocalizedMessage();
      JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), tmpStr,
                                   DM4JVersion.getFullBrowserName(),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE, null, null,
                                   null);
    }
  }

  /**
   * Overrides the launchWizard() method of the superclass to launch the
   * Text wizard
   *
   * @param activity instance
   * @param firstRun boolean value
   */
  public boolean launchWizard(AbstractActivity activity, boolean firstRun) {
    BrowserFrame.getMainFrame();
    BrowserUtils.getActivityBundleInstance();
    Connection conn = null;
    ComplexDataStructure prevOutDataDescriptor = null;
    ComplexDataStructure prevSampleOutDataDescriptor = null;
    boolean wizardFinished = false;
    BrowserContext context = null;

    prevOutDataDescriptor =
        activity.findPreviousTransformStepOutput(this);
    prevSampleOutDataDescriptor =
        activity.findPreviousTransformSampledStepOutput(this);
    prevOutDataDescriptor.getCaseSchema();
    prevOutDataDescriptor.getCaseTable();

    try {
      context =
            new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, prevOutDataDescriptor,
                prevSampleOutDataDescriptor, null);
      context.setStepOptions(getStepOptions());
      // pass the wizard validations to the context
      if(!firstRun) {
        resetValidations();
        context.setValidations(getValidations());
      } else {
        context.setValidations(new Vector<>());
      }

      conn = DM4JConnectionManager.getDbConnection();
      ODMrTextStepOptions odmrTextOptions =
            (ODMrTextStepOptions) getStepOptions();
      
      TransformWizardState state = new ODMrTextState(context, conn);
      // the wizard works on the state; its outcome is read back from the state
      new ODMrTextWizard((ODMrTextState) state, firstRun);
      // Only a finished wizard marks the step complete and replaces all three output descriptors
      // with the state's values.
      wizardFinished = state.isWizardFinished();
      if (wizardFinished) {
        setIsComplete(true); // step finished
        ComplexDataStructure out = state.getOutputDataDescriptor();
        setOutputDataDescriptor(out);
        out = ((ODMrTextState) state).getExplainOutputDataDescriptor();
        setExplainOutputDataDescriptor(out);
        out = ((ODMrTextState) state).getMappingOutputDataDescriptor();
        setMappingOutputDataDescriptor(out);
        // A rerun keeps the validations the wizard produced, while a first run clears them before
        // the activity is stored.
        if(!firstRun) {        
          setValidations(state.getValidations());
        } else {
          resetValidations();
        }
        activity.store();
      } else {
        // An unfinished wizard on the first run stores nothing. On a rerun its validations are
        // kept and the activity is stored.
        if(!firstRun) {
          setValidations(state.getValidations());
          activity.store();
        }
      }
    } catch (Exception e) {
      // Errors are recorded as an ABNORMAL_FAILURE validation instead of being thrown. If the
      // failure happens after wizardFinished was set, for example inside activity.store(), the
      // method still returns true.
      try {
        getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
      } catch (Exception se) {
        se.printStackTrace();
      }
    } finally {
      try {
        if (conn != null)
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return wizardFinished;
  }
  /**
   * Gets the description text for this step
   *
   * @return String description
   */
  public String getDescription() {
    return BrowserUtils.getActivityBundleInstance().getString("TEXT_STEP_INSTRUCTIONS");
  }

  /**
   * Resets the state of the Step.
   *
   * Drops the tables created by this step.
   *
   */
  public void reset() {
    // Each drop sits in its own try block, so one failed drop does not stop the others. The
    // matching field is nulled only after its drop succeeds; if the drop throws, the field keeps
    // its value. If no connection can be obtained, nothing is dropped, but super.reset() still
    // runs.
    Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      try {
        // Drop execution tables created during this step's execution
        ComplexDataStructure output = getExplainOutputDataDescriptor();
        if (output != null) {
          output.drop(conn);
        }
        setExplainOutputDataDescriptor(null);
      } catch (Exception ignoreException) {
      }
      try {
        // Drop execution tables created during this step's execution
        ComplexDataStructure output = getMappingOutputDataDescriptor();
        if (output != null) {
          output.drop(conn);
        }
        setMappingOutputDataDescriptor(null);
      } catch (Exception ignoreException) {
      }
      try {
        // Drop execution tables created during this step's execution
        if (getCreateAsTable() != null) {
          DatabaseMetadata.dropTable(conn, getCreateAsTable().getSchema(),
                                     getCreateAsTable().getName());
        }
        setCreateAsTable(null);
      } catch (Exception ignoreException) {
      }
      try {
        // Drop execution tables created during this step's execution
        if (getFeatureTable() != null) {
          DatabaseMetadata.dropTable(conn, getFeatureTable().getSchema(),
                                     getFeatureTable().getName());
        }
        setFeatureTable(null);
      } catch (Exception ignoreException) {
      }
    } catch (Exception ignoreException) {
    } finally {
       if (null != conn) { 
         try { conn.close(); } catch (Exception e) {}
    }
    }

    // The base reset runs after this step's tables are handled and the connection is closed.
    super.reset();
  }

  public void setFeatureTable(Table value) {
    _featureTable = value;
  }

  public Table getFeatureTable() {
    return _featureTable;
  }

  public void setCreateAsTable(Table value) {
    _createAsTable = value;
  }

  public Table getCreateAsTable() {
    return _createAsTable;
  }
  
  /**
   * This function adds the code for the text step.
   *
   */
  public void generateCode(CodeGenContext context) throws Exception {
    // Builds the whole PL/SQL fragment in one buffer. The activity-type flags below choose which
    // input-table setup and which test-split block are emitted.
    StringBuffer buffer = new StringBuffer();
    AbstractActivity activity = context.getActivity();
    boolean applyActivity = ActivityType.isApplyActivity(context.getActivity().getType());
    boolean buildActivity = ActivityType.isBuildActivity(context.getActivity().getType());
    boolean testActivity = ActivityType.isTestActivity(context.getActivity().getType());
    boolean classificationActivity = ActivityType.isClassificationActivity(context.getActivity().getType());
    boolean regressionActivity = ActivityType.isRegressionActivity(context.getActivity().getType());
    // start message
    
    try {
      buffer.setLength(0);
      buffer.append("  ----- Start: " + getTitle() +
                    " Transformation -----\n");
      
      // The text column's name goes into the CREATE INDEX statement, and its data type decides
      // which multi-lexer column clauses are added.
      Column textColumn = activity.getTextColumn();
      String textColumnName = textColumn.getName();
      String dataType = textColumn.getDataType();
      
      ODMrTextStepOptions options = (ODMrTextStepOptions) getStepOptions();
      boolean multiLexer = options.getUseMultilexer();
      
      // An option whose name equals this localized not-applicable label, ignoring case, is left
      // out of the index PARAMETERS string. For example, lexer schema S and name L add " LEXER
      // S.L". With every option not applicable and no multi-lexer, the string stays empty and
      // PARAMETERS('') is emitted.
      String NA = ResourceUtilities.getUILabel("ODMR_TEXT_CONTEXT_INDEX_SETTINGS_NOT_APPLICABLE");
      String optionStr = "";
      if (!options.getDataStoreName().equalsIgnoreCase(NA)) {
        optionStr += " DATASTORE " + options.getDataStoreSchema() + "." +
          options.getDataStoreName();
      }
      if (!options.getLexerName().equalsIgnoreCase(NA)) {
        optionStr += " LEXER " + options.getLexerSchema() + "." + options.getLexerName();
      }
      if (!options.getWordListName().equalsIgnoreCase(NA)) {
        optionStr += " WORDLIST " + options.getWordListSchema() + "." + options.getWordListName();
      }
      if (!options.getStorageName().equalsIgnoreCase(NA)) {
        optionStr += " STORAGE " + options.getStorageSchema() + "." + options.getStorageName();
      }
      options.getStoplistSchema();
      if (!options.getStoplistName().equalsIgnoreCase(NA)) {
        optionStr += " STOPLIST " + options.getStoplistSchema() + "." + options.getStoplistName();
      }
      options.getFilterSchema();
      if (!options.getFilterName().equalsIgnoreCase(NA)) {
        optionStr += " FILTER " + options.getFilterSchema() + "." + options.getFilterName();
      }
      options.getSectionSchema();
      if (!options.getSectionName().equalsIgnoreCase(NA)) {
        optionStr += " SECTION GROUP " + options.getSectionSchema() + "." + options.getSectionName();
      }
      // With the multi-lexer on, a CLOB column adds only a language column, while a BLOB column
      // also adds format and charset columns. Any other data type adds neither.
      if (multiLexer && dataType.equalsIgnoreCase("CLOB")) {
        optionStr += " LANGUAGE COLUMN LANGUAGE ";
      }
      if (multiLexer && dataType.equalsIgnoreCase("BLOB")) {
        optionStr += " LANGUAGE COLUMN LANGUAGE FORMAT COLUMN FORMAT CHARSET COLUMN CHARACTERSET ";
      }
      // Holds the name of the PL/SQL temp-table list that every generated object is registered in.
      // If the activity is none of build, test or apply, it stays null and the literal text null
      // is concatenated into the ADD_TEMP_TABLE calls.
      String tableName = null;   
      // set up the table the text index is built on; tableName is the
      // temp table list the generated objects are registered in
      if(buildActivity){
        // For classification or regression builds, the build split view is indexed directly when
        // it exists. When the split was skipped, v_2d_view is copied into a new temp table and
        // both view variables are pointed at the copy.
        if (classificationActivity || regressionActivity) {
          buffer.append(
            "  IF (v_2d_view_build IS NULL) THEN  -- split step is skipped, so the input is a view\n" +        
              "    v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n" +
              "    execute immediate 'create table ' || v_2d_temp_view || ' as select * from ' || v_2d_view;\n" +
              "    v_2d_txt_view := v_2d_temp_view;\n" +
              "    v_2d_view := v_2d_temp_view;\n" +
              "  ELSE\n" +
              "    v_2d_txt_view := v_2d_view_build;\n" +
              "  END IF;\n");
        } else {
          buffer.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n" +
            "  execute immediate 'create table ' || v_2d_temp_view || ' as select * from ' || v_2d_view;\n" +
            "  v_2d_txt_view := v_2d_temp_view;\n" +
            "  v_2d_view := v_2d_temp_view;\n");
        }
        tableName = "v_tempTables";
      }         
      else if (testActivity) {
        // Test activities always copy the input view into a temp table, and the index is built on
        // that copy.
        buffer.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n" +
          "  execute immediate 'create table ' || v_2d_temp_view || ' as select * from ' || v_2d_view;\n" +
          "  v_2d_txt_view := v_2d_temp_view;\n" +
          "  v_2d_view := v_2d_temp_view;\n");
        tableName = "v_tempTables";
      }
      else if (applyActivity) {
        // Apply activities build the CREATE TABLE statement with the long-statement helpers and
        // register it in tempTables rather than v_tempTables. v_2d_view is then reset and refilled
        // so that it names the new table.
        buffer.append("  v_2d_txt_view := ADD_TEMP_TABLE(tempTables, create_new_temp_table_name('DM$T'));\n" +      
          "  v_tmp_lstmt.ub := 0; -- initialize\n" +
          "  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n" +
          "  ls_append(v_tmp_lstmt, v_2d_txt_view);\n" +
          "  ls_append(v_tmp_lstmt, ' AS ');\n" +      
          "  ls_append(v_tmp_lstmt, ' ( ');\n" +
          "  ls_append(v_tmp_lstmt, 'SELECT * FROM ');\n" +
          "  ls_append(v_tmp_lstmt, v_2d_view);\n" +
          "  ls_append(v_tmp_lstmt, ' ) ');\n" +   
          "  create_table_from_query(v_tmp_lstmt);\n" +
          "  v_2d_view.ub := 0; -- initialize\n" +
          "  ls_append(v_2d_view, v_2d_txt_view);\n");
        tableName = "tempTables";
      }
      
      buffer.append ("\n");
      // Quotes around optionStr are doubled because the text sits inside an EXECUTE IMMEDIATE
      // string literal; each '' turns into a single quote when the generated code runs.
      buffer.append("  v_content_index := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T', 25));\n" +
                    "  execute immediate 'CREATE INDEX ' || v_content_index || ' ON ' || v_2d_txt_view || ' (" + 
                     textColumnName + 
                     ") INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS(''" + optionStr + "'')';\n");  
      buffer.append ("\n");
      
      Integer maxDocterms = options.getMaximumTerms(); 
      Integer maxFeatures = options.getMaximumDistinctFeatures();
      boolean themeon = options.getUseThemesAsFeatures();
      boolean tokenon = options.getUseRegularTokensAsFeatures();
      boolean steon = options.getUseStemmedTokensAsFeatures();
      Integer memorySize = options.getMemorySize();
      
      // The SVM_CLASSIFIER preference is created and configured here, then passed to feature_prep
      // below.
      buffer.append("  v_content_index_pref := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" +
                    "  ctx_ddl.create_preference(v_content_index_pref,'SVM_CLASSIFIER');\n\n");
      // Numeric attributes are emitted only when their value is non-null and positive, so null or
      // 0 leaves the preference default. For example, a maximum of 50 terms produces
      // set_attribute(v_content_index_pref,'MAX_DOCTERMS', 50). The three boolean switches are
      // always emitted, as 'TRUE' or 'FALSE'.
      if (maxDocterms != null && maxDocterms.intValue() > 0) {
        buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'MAX_DOCTERMS', " + maxDocterms.intValue() + ");\n");
      }
      if (maxFeatures != null && maxFeatures.intValue() > 0) {
        buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'MAX_FEATURES', " + maxFeatures.intValue() + ");\n");
      }        
      buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'THEME_ON', " + (themeon ? "'TRUE'" : "'FALSE'") + ");\n");
      buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'TOKEN_ON', " + (tokenon ? "'TRUE'" : "'FALSE'") + ");\n");
      buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'STEM_ON', " + (steon ? "'TRUE'" : "'FALSE'") + ");\n");
      if (memorySize != null && memorySize.intValue() > 0) {
        buffer.append("  ctx_ddl.set_attribute(v_content_index_pref,'MEMORY_SIZE', " + memorySize.intValue() + ");\n");
      }              
      buffer.append("\n");  
      
      // Creates the empty (id, cid) category table and names the term-definition and final-term
      // tables. The final table averages feature_prep's values per (sequence_id, attribute_id)
      // pair. It is then indexed on sequence_id, and the preference is dropped once used. The case
      // id column name is embedded as a quoted literal in the feature_prep call.
      buffer.append("  v_category_temp_table := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" +
        "  execute immediate 'create table ' || v_category_temp_table || ' (id number, cid number)';\n" +
        "  v_term_final_table := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" +      
        "  v_term_definitions := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" +            
        "  execute immediate 'create table ' || v_term_final_table || ' as\n" + 
        "               select sequence_id, attribute_id, sum(value)/count(attribute_id) as value\n" + 
        "               from table(drvodm.feature_prep(''' || v_content_index || ''',\n" +
        "                                              ''' || '" + ActivityUtils.getCaseIdName() + "' || ''',\n" + 
        "                                              ''' || v_category_temp_table || ''',\n" +
        "                                              ''id'', ''cid'', ''' || v_term_definitions || ''', ''' || v_content_index_pref || '''))\n" +  
        "               group by sequence_id, attribute_id';\n\n" +
        "  v_term_final_table_index := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" + 
        "  execute immediate 'create index ' || v_term_final_table_index || ' on ' || v_term_final_table || '(sequence_id)';\n" +
        "  ctx_ddl.drop_preference(v_content_index_pref);\n\n");

      // For classification or regression builds with a test split and a test metric, a second
      // index is built on the test view. Its feature_prep call takes the v_term_definitions table
      // from the build pass in place of the category table and preference. It reuses the
      // v_term_final_table_index variable for the new index.
      if (buildActivity && (classificationActivity || regressionActivity)) {
          buffer.append("  IF (v_2d_view_test IS NOT NULL AND test_metric_name IS NOT NULL) THEN\n" +
            "    v_2d_txt_view := v_2d_view_test;\n" + 
            "    v_content_index := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T', 25));\n" +      
            "    execute immediate 'CREATE INDEX ' || v_content_index || ' ON ' || v_2d_txt_view || ' (" + textColumnName + ") INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS(''" + optionStr + "'')';\n\n" +
            "    v_term_final_table_test := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" +
            "    execute immediate 'create table ' || v_term_final_table_test || ' as\n" + 
            "                 select sequence_id, attribute_id, sum(value)/count(attribute_id) as value\n" + 
            "                  from table(drvodm.feature_prep(''' || v_content_index || ''',\n" +
            "                                                 ''' || '" + ActivityUtils.getCaseIdName() + "' || ''',\n" +      
            "                                                 ''' || v_term_definitions || '''))\n" +  
            "                  group by sequence_id, attribute_id';\n\n" +            
            "    v_term_final_table_index := ADD_TEMP_TABLE(" + tableName + ", create_new_temp_table_name('DM$T'));\n" + 
            "    execute immediate 'create index ' || v_term_final_table_index || ' on ' || v_term_final_table_test || '(sequence_id)';\n\n" +
            "  END IF;\n");
      }

      // end message
      buffer.append("  ----- End: " + getTitle() +
                    " Transformation -----\n\n");  
      // The marker is written again after this block, so when the block replaces the marker in the
      // template, a marker still remains after it.
      buffer.append("<DATA TRANSFORMATIONS>");      
      CodeTemplate.updateBodyTemplate(context.getTemplates(),
                "<DATA TRANSFORMATIONS>", buffer.toString());
    } catch (Exception e) {
      // The exception is printed and then rethrown, so code generation fails for the caller rather
      // than continuing with a partial template.
      e.printStackTrace();
      throw e;
    }
  }
}
