/*
 * Runs the sampling step of an activity guide, either as random sampling or as stratified
 * sampling, chosen from SampleStepOptions.isRandomSampling. Each entry point builds a
 * BrowserContext from the outputs of the previous transform step, opens its own database
 * connection and closes it in a finally block. launchOptionsDialog shows an options dialog and
 * then saves the activity on a background thread behind a progress bar. launchWizard runs the
 * matching wizard and records the results on the step. generateCode runs the wizard again through
 * launchCodeGeneration or launchStratifiedCodeGeneration and turns the returned SQL into PL/SQL
 * text that replaces the "<DATA TRANSFORMATIONS>" placeholder.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.SampleDialog;
import oracle.dmt.dm4j.browser.viewer.activity.StratifiedDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.SampleState;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.transforms.SampleWizard;
import oracle.dmt.dm4j.wizard.transforms.StratifiedWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * Launches the Sampling wizard. 
 */

public class SampleStep extends AbstractTransformationStep{
    
    /**
     * The title comes from the activity resource bundle. Every other method casts getStepOptions()
     * to SampleStepOptions, so the options object set here must stay of that type or those casts
     * fail.
     */
    public SampleStep() {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        _title = bundle.getString("SAMPLE_STEP_TITLE");
        // Step is disabled by default
        setIsEnabled(false);
        setStepOptions(new SampleStepOptions());
    }
    
    /**
     * Launches the options dialog for the step.
     * @param activity
     *            currently active activity
     */
    public void launchOptionsDialog(AbstractActivity activity) {
        
        Connection conn = null;
        // Holds the first failure from either the setup below or the background save, so one error
        // dialog can report it after the connection has been closed.
        Exception ex = null;
        ProgressBar progressBar = null;
        BrowserContext context = null;

        try {
            ComplexDataStructure prevDs = activity
                    .findPreviousTransformStepOutput(this);
            
            ComplexDataStructure prevSampledDs = activity
            .findPreviousTransformSampledStepOutput(this);

            // The returned values are not kept. If prevDs is null these calls throw, and the catch
            // below turns that into the error dialog.
            prevDs.getCaseSchema();
            prevDs.getCaseTable();

            context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE,
                                         activity, prevDs, prevSampledDs, null);
            
            context.setStepOptions(this.getStepOptions());
            conn = DM4JConnectionManager.getDbConnection();
            
            // The local class SaveOptionThread declared below can only capture a final local, so
            // the parameter is copied here.
            final AbstractActivity factivity = activity;
            
            DM4JDialog dialog = null;
            SampleStepOptions opt = (SampleStepOptions)this.getStepOptions();
            
            // A case count of 0 is treated as "not yet set". For example, options with 0 and an
            // activity reporting 5000 leave the options holding 5000. Any nonzero value already
            // stored is kept.
            if (opt.getCaseCount() == 0) {
                // stepOptions has no caseCount set yet, so get it from the
                // activity
                opt.setCaseCount(activity.getCaseCount());
            } 
            
            // These options changes are made after the same options object was handed to the
            // context, but before either dialog is built from that context.
            opt.setActivityType(activity.getType());
            
             // Random sampling shows SampleDialog and otherwise StratifiedDialog. Both get the
             // current completion flag, and dialog.isCancelled() is read as soon as the
             // constructor returns.
             if ( opt.isRandomSampling() ){
                    dialog = new SampleDialog(new DM4JDialog(BrowserFrame.getMainFrame()), 
                                              context, getIsComplete());              
                } else {
                    dialog = new StratifiedDialog(new DM4JDialog(BrowserFrame.getMainFrame()),
                                                  context, getIsComplete());
                }
                // no need to store any changes if the Cancel button was pressed
                if (!dialog.isCancelled()) {
                    //  Save the activity to the repository.
                    //  Create a thread to save the activity so that it can run in the 
                    //  background while a progress window is displayed.
                    class SaveOptionThread extends  LongRunningProcess {
                        /**
                         * Runs the save off the calling thread. A failure is not thrown out of
                         * run; it is stored with setException, and the caller reads it after start
                         * returns.
                         */
                        public void run() {
                            try {
                                // Save the activity
                                factivity.store();
                            } catch (Exception e) {
                                setException(e);
                                return;
                            } finally {
                                // In the finally block, so the progress window is marked done even
                                // when store throws.
                                this.getProgressBar().setDoneStatus();
                            }
                        }
                    }
                    // The thread and the progress bar refer to each other. setProgressBar must run
                    // before start, because run reads getProgressBar() in its finally block.
                    SaveOptionThread so = new SaveOptionThread();
                    progressBar =
                            new ProgressBar(BrowserFrame.getMainFrame(),
                                            DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
                                            so, true);
                    so.setProgressBar(progressBar);
                    // The thread's exception is checked right after this call, so the save result
                    // is read once start returns.
                    progressBar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),
                    "");
                    // Come back from saving the activity
                    if (so.getException() != null) {
                        ex = so.getException();
                    }
                }
                    
        } catch (Exception e){
            // Covers failures from the lookups, from building the dialog or from the save setup.
            // The message is shown only after the finally block has closed the connection.
            ex = e;
        }finally{
            try{            
                // A failure while closing is only printed and does not replace or hide ex.
                if (conn != null)
                    conn.close();
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }
        // Shows one modal error dialog with the exception's localized message, titled with the
        // full browser name.
        if (ex != null) {
            JOptionPane.showOptionDialog(
                BrowserFrame.getMainFrame(),
                ex.getLocalizedMessage(),
                DM4JVersion.getFullBrowserName(),
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
        }
    }
    
    /**
     * Launches the wizard associated with a step.
     * @param activity
     *            the currently active activity
     * @param reset
     *          true, when wizard to be reset, false otherwise
     * @return boolean true if the wizard was finished, false otherwise
     */
    public boolean launchWizard(AbstractActivity activity, boolean reset) {

        ComplexDataStructure prevSampledDs = null;
        
        Connection conn = null;
        BrowserContext context = null;

        
        // These lookups and the two calls below sit outside the try. A null prevDs or a failing
        // lookup therefore throws to the caller instead of being recorded as a step validation.
        ComplexDataStructure prevDs = activity
                .findPreviousTransformStepOutput(this);
        
        prevSampledDs = activity
            .findPreviousTransformSampledStepOutput(this);
        
        prevDs.getCaseSchema();
        prevDs.getCaseTable();

        // set wizardFinished to false
        boolean wizardFinished = false;

        try {

            // create BrowserContext object
            context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
                                         prevDs, prevSampledDs, null);
            
            context.setStepOptions(this.getStepOptions());
            
            // On a normal run, the step's validations are cleared and its own list is passed to
            // the context. On a reset run, the context gets a new empty Vector, so any messages
            // raised then are never attached to the step.
            if( !reset ) {
                // clear activity guide messages
                resetValidations();
                // set step validations in browser context
                context.setValidations(this.getValidations());
            }
            else 
            {
                context.setValidations(new Vector <StateValidation> ());
            }

            // first get DB connection
            conn = DM4JConnectionManager.getDbConnection();
            // The stratified flag is the negation of isRandomSampling, and reset is passed through
            // to the wizard.
            TransformWizardState wizardState = doWizard(conn, context, !(((SampleStepOptions)this.getStepOptions()).isRandomSampling()),reset);

            // When the wizard is not finished and reset is true, nothing below runs. The
            // completion flag, the outputs and the stored activity all stay as they were.
            wizardFinished = wizardState.isWizardFinished();

            // A finished wizard marks the step complete and copies both the full output and the
            // sampled output descriptors from the wizard state before the activity is stored.
            if (wizardFinished) {
                // store step state
                setIsComplete(true);
                
                // set output datadescriptor
                ComplexDataStructure outputDs = 
                wizardState.getOutputDataDescriptor();
                setOutputDataDescriptor(outputDs);
                
                // set output sample datadescriptor
                ComplexDataStructure outputSampleDs = 
                wizardState.getOutputSampledDataDescriptor();
                setSampledOutputDataDescriptor(outputSampleDs);
                
                // A normal run keeps the wizard's validation messages. A reset run clears the
                // step's messages instead.
                if(!reset) {
                    // get step validation message
                    setValidations(wizardState.getValidations());
                }else {
                    this.resetValidations();
                }
                //store activity
                activity.store();
                
            } else {
                // store step state
                if(!reset) {
                    // get step validation message
                    setValidations(wizardState.getValidations());
                    //store activity
                    activity.store();
                }
            }
        } catch (Exception ex) {
            // Any failure in the try becomes an ABNORMAL_FAILURE validation on the step.
            // wizardFinished keeps its last value, so if the wizard finished and activity.store()
            // then threw, the method still returns true.
            try{
                getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, 
                                                         ex));
            } catch (Exception ex2){
                ex2.printStackTrace();
            }
                                
        } finally{
            try{            
                if (conn != null)
                    conn.close();
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }
        // This is true only when the wizard state reported finished before any exception.
        return wizardFinished;
    }

    /**
     * Runs the random or the stratified sampling wizard.
     * @param stratified   true: wizard for stratified; false: wizard for random
     * @return the state of the wizard after it was closed
     */
    private TransformWizardState doWizard(Connection conn, BrowserContext context, boolean stratified, boolean reset) throws Exception {
        // The wizard constructors run the wizard against the state object. The wizard objects
        // themselves are dropped, and the caller reads every result from the returned state.
        TransformWizardState wizardState = null;
        
        if ( stratified ){
            wizardState = new StratifiedState(context, conn);
            new StratifiedWizard((StratifiedState)wizardState,reset);
            
        } else {
            wizardState = new SampleState(context, conn);
            new SampleWizard((SampleState)wizardState,reset);
        }
        
        return wizardState;
    }
        
    /**
     * Returns text description of the step
     */
    public String getDescription() {
        // The text is looked up in the activity resource bundle each time the method is called.
        ResourceBundle msgBundle = BrowserUtils.getActivityBundleInstance();
        return msgBundle. getString ("SAMPLE_STEP_INSTRUCTIONS");
    }

    /**
     * @param context CodeGenContext object for this generation.
     * @throws Exception if code generation fails
     */
    public void generateCode (CodeGenContext context) throws Exception  {

       
        // Collects the generated block with start and end marker comments. The template changes
        // only when the SQL lookup succeeds.
        StringBuffer buff = new StringBuffer();
        try { 
            AbstractActivity activity = context.getActivity();
            boolean normal = ((SampleStepOptions)this.getStepOptions()).isRandomSampling();
            if ( normal ){
                // launchCodeGeneration returns null both on failure and when its wizard run does
                // not finish, so in either case the template is left as it was.
                Hashtable results = launchCodeGeneration(activity);
                if ( results != null ){
                    // The Vector holds the sample statement at index 0, followed by any
                    // transformation statements, which is the layout processResults expects.
                    Vector sql = (Vector)results.get("Random Sample Output");
                    
                    buff.append("  ----- Start: Random Sample Transformation -----\n");
                    
                    processResults(context, sql, buff);
                    
                    buff.append("  ----- End: Random Sample Transformation -----\n");
                    
                    // The replacement text ends with the placeholder, so the placeholder is still
                    // in the template for the next step's update.
                    buff.append("<DATA TRANSFORMATIONS>");
                    
                    CodeTemplate.updateBodyTemplate(context.getTemplates(), 
                    "<DATA TRANSFORMATIONS>",
                    buff.toString());
                }
            } else {
                // Unlike the random path, this returns null only on an exception and an empty
                // table when the wizard is not finished.
                Hashtable results = launchStratifiedCodeGeneration(activity);
                // An unfinished wizard leaves the table empty; the template is then left untouched.
                if ( results != null && results.size() > 0 ){
                    StratifiedSampleResults sssr = (StratifiedSampleResults)results.get("Split Build Output");
                    
                    buff.append("  ----- Start: Stratified Sample Transformation -----\n");
                    
                    processStratifiedResults(sssr, buff);
                    
                    buff.append("  ----- End: Stratified Sample Transformation -----\n");
                    
                    buff.append("<DATA TRANSFORMATIONS>");
                    
                    CodeTemplate.updateBodyTemplate(context.getTemplates(), 
                    "<DATA TRANSFORMATIONS>",
                    buff.toString());
                }
            }
        } catch (Exception e) {
            // The stack trace is printed here, and the exception is rethrown so the caller still
            // sees the failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Emits PL/SQL that copies the sample into a temp table and makes it the current view held in
     * v_2d_view. Each later transformation statement then gets its own temp table. It throws a
     * plain Exception when the sample statement does not contain the quoted source table.
     */
    private void processResults(CodeGenContext context, Vector results, StringBuffer buff) throws Exception {
        
        AbstractActivity activity = context.getActivity();
        ComplexDataStructure prevDs = activity
            .findPreviousTransformStepOutput(this);

        String caseSchema = prevDs.getCaseSchema();
        String caseTable = prevDs.getCaseTable();
        
        // Index 0 is the sample query that launchCodeGeneration put at the front of the Vector.
        String sampleStmt = results.elementAt(0).toString();
        
        // The quoted form "schema"."table" splits the statement. For schema S and table T, the
        // text before "S"."T" is the select part, and the text after it becomes wc, the condition
        // part.
        String sampleStmtFrom = "\"" + caseSchema + "\"" + ".\"" + caseTable + "\"";
        int fromIndex;
        StringBuffer selectStmt = new StringBuffer();
        ArrayList sl = null;
        if ((fromIndex = sampleStmt.indexOf(sampleStmtFrom)) >= 0) {
            selectStmt.append(sampleStmt.substring(0, fromIndex));
            String wc = sampleStmt.substring(fromIndex + sampleStmtFrom.length(),
                                             sampleStmt.length());
            wc = DM4JStringUtils.processQuotedName(wc);
            String sss = selectStmt.toString();
            sss = DM4JStringUtils.stripDataSource(sss);
            sss += " ";
            // Keeps only the text after the first "AS". For example, "CREATE VIEW V AS SELECT a
            // FROM " becomes " SELECT a FROM ". If there is no "AS", the whole select part is
            // kept.
            int as = sss.indexOf("AS");
            if ( as != -1 ){
              sss = sss.substring(as+2, sss.length());
            }
            //Generate the SQL statement for creating the temp table for the node/view
            sl = DM4JStringUtils.chopString(DM4JStringUtils.escapeSingleQuotesForSQL(sss), 32700);
            // Resets the statement buffer before a new CREATE TABLE statement is built in it.
            buff.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
            buff.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
            buff.append("  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n");
            buff.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
            buff.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
            buff.append("  ls_append(v_tmp_lstmt, ' ( ');\n");
            for (int ii=0; ii<sl.size(); ii++) {
                buff.append("  ls_append(v_tmp_lstmt, '" + sl.get(ii) +"');\n");
            }
            // The source of the select is the view named in v_2d_view at run time, which replaces
            // the design-time "S"."T" table name.
            buff.append("  ls_append(v_tmp_lstmt, v_2d_view);\n");
            // replace the {0} placeholder with a row count of the view
            int pi = wc.indexOf("{0}");
            buff.append("  ls_append(v_tmp_lstmt, '" + wc.substring(0, pi) +"');\n");
            buff.append("  ls_append(v_tmp_lstmt, '(SELECT COUNT (*) FROM ');\n");
            buff.append("  ls_append(v_tmp_lstmt, v_2d_view);\n");
            buff.append("  ls_append(v_tmp_lstmt, ')" + wc.substring(pi+3, wc.length()) + "');\n");
            buff.append("  ls_append(v_tmp_lstmt, ' ) ');\n");
            buff.append("  create_table_from_query(v_tmp_lstmt);\n");
            // After the table is created, v_2d_view points at the new temp table, so the code
            // generated later reads the sampled rows.
            buff.append("  v_2d_view := v_2d_temp_view;\n");
            buff.append("\n");

            // Generate transformation statements (if any)
            for (int ii=1; ii<results.size(); ii++) {
                String txnStmt = ((StringBuffer)results.get(ii)).toString();
                txnStmt = DM4JStringUtils.escapeSingleQuotesForSQL(txnStmt);
                txnStmt = DM4JStringUtils.stripDataSource(txnStmt);
                txnStmt += " ";
                buff.append("  v_tmp_lstmt.ub := 0; -- initialize\n");
                buff.append("  v_txn_temp_views("+(ii)+") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
                buff.append("  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n");
                buff.append("  ls_append(v_tmp_lstmt, v_txn_temp_views("+(ii)+"));\n");
                buff.append("  ls_append(v_tmp_lstmt, ' AS ');\n");

                String frag = null;
                int idx = -1;
                // Keeps the text after the first "AS" and drops everything up to and including the
                // next newline. For example, "CREATE VIEW W AS\nSELECT x FROM " becomes "SELECT x
                // FROM ". Without an "AS", ' SELECT * FROM ' is used.
                if ( (idx = txnStmt.indexOf("AS")) != -1 ){
                    frag = txnStmt.substring(idx+2, txnStmt.length());
                    idx = frag.indexOf("\n");
                    if ( idx != -1 ){
                      frag = frag.substring(idx + 1, frag.length());
                    }
                    frag = "  ls_append(v_tmp_lstmt, \n  '"+ frag +"'\n  ); \n";
                } else {
                    frag = "  ls_append(v_tmp_lstmt, \n  ' SELECT * FROM '\n  ); \n";
                }

                buff.append("  ls_append(v_tmp_lstmt, ' ( ');\n");
                buff.append(frag);
                buff.append("  ls_append(v_tmp_lstmt, v_txn_views("+(ii)+"));\n");
                buff.append("  ls_append(v_tmp_lstmt, ' ) ');\n");
                buff.append("  create_table_from_query(v_tmp_lstmt);\n");
                buff.append("  v_txn_views("+ii +") := v_txn_temp_views("+ii+");\n");
                buff.append("\n");
            }
            return;
        }
        // This is reached only when the quoted schema.table is not found. The plain Exception has
        // no message, and generateCode prints it and rethrows it.
        throw new Exception();
    }
    /**
     * Method to launch the code generation process.
     * Use this method to get the array of SQL statements 
     * that will be used by the code generator.
     * Do not use launchWizard() for this purpose.
     *
     * @param activity is the currently active activity
     * @return Hashtable holding the Vector of SQL statements of the
     *          random sample, or null on failure
     */
    public Hashtable launchCodeGeneration(AbstractActivity activity)
    {
        // Runs the random-sample wizard with the extra true arguments, which launchWizard does not
        // pass. It returns a table holding the SQL Vector under "Random Sample Output", or null
        // when the wizard is not finished or anything fails.
        boolean wizardFinished = false;

        StringBuffer[] sampleQueryStrings = null;
        Connection conn = null;
        
        ComplexDataStructure prevDs = activity
                .findPreviousTransformStepOutput(this);
        
        ComplexDataStructure  prevSampledDs = activity
            .findPreviousTransformSampledStepOutput(this);
        
        Hashtable txnsSQL = null;
        try {
            //  create BrowserContext object
            BrowserContext context = 
                       new BrowserContext(LaunchPoint.ACTIVITY_GUIDE,
                                          activity, 
                                          prevDs,
                                          prevSampledDs,
                                          null);
            
            context.setStepOptions(this.getStepOptions());

            // set step validations in browser context
            resetValidations();
            // The step's own validations are cleared first, so messages from earlier wizard runs
            // are dropped when code is generated.
            context.setValidations(getValidations());


            // first get DB connection
            conn = DM4JConnectionManager.getDbConnection();             
            
            TransformWizardState twState =
            new SampleState(context, conn, true);
                
            new SampleWizard((SampleState)twState, false, true);

            // Now that the wizard has been done, check to see if it was finished
            // anything other than that and we will ignore.
            wizardFinished = twState.isWizardFinished();

            if (wizardFinished) {
                // get the SQLs list
                sampleQueryStrings = twState.getSQLStatements(); 
                // Only one key is ever stored, even though the table is sized by the number of
                // statements.
                txnsSQL = new Hashtable(sampleQueryStrings.length);
                Vector vtxsql = twState.getTxSQL("Random Sample Output");
                // A missing transformation list becomes an empty Vector, so processResults always
                // receives at least the sample statement.
                if ( vtxsql == null ){ vtxsql = new Vector(); }
                // Putting the first statement at index 0 creates the layout processResults depends
                // on, with the sample first and the transformations from index 1.
                vtxsql.insertElementAt(sampleQueryStrings[0], 0);
                
                txnsSQL.put("Random Sample Output", vtxsql);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The connection is still closed by the finally block below.
            txnsSQL = null;
        } finally{
            try{            
                if (conn != null)
                    conn.close();
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }

        return txnsSQL;
    } 
    
    /**
     * Method to launch the code generation process.
     * Use this method to get the arguments and SQL statements 
     * that will be used by the code generator.
     * Do not use launchWizard() for this purpose.
     *
     * @param activity is the currently active activity
     * @return Hashtable holding the StratifiedSampleResults,
     *          or null on failure
     */
    public Hashtable launchStratifiedCodeGeneration(AbstractActivity activity)
    {
        // Returns a table with a StratifiedSampleResults under "Split Build Output" when the
        // wizard finishes, an empty table when it does not, and null on an exception.
        boolean wizardFinished = false;

        Hashtable txnsSQL = null;
        Connection conn = null;
        StratifiedSampleResults result = null;
        
        // The table is created before the try, so an unfinished wizard returns an empty table
        // rather than null, and generateCode tests for this.
        txnsSQL = new Hashtable();
        
        ComplexDataStructure prevDs = activity
                .findPreviousTransformStepOutput(this);
        
        ComplexDataStructure  prevSampledDs = activity
            .findPreviousTransformSampledStepOutput(this);
        
        try {
            //  create BrowserContext object
            BrowserContext context = 
                       new BrowserContext(LaunchPoint.ACTIVITY_GUIDE,
                                          activity, 
                                          prevDs,
                                          prevSampledDs,
                                          null);
            
            context.setStepOptions(this.getStepOptions());

            // set step validations in browser context
            resetValidations();
            // As in launchCodeGeneration, the step's validations are cleared and then shared with
            // the context.
            context.setValidations(getValidations());


            // first get DB connection
            conn = DM4JConnectionManager.getDbConnection();             
            
            TransformWizardState twState =
            new StratifiedState(context, conn, true);
                
            new StratifiedWizard((StratifiedState)twState, false, true);

            // Now that the wizard has been done, check to see if it was finished
            // anything other than that and we will ignore.
            wizardFinished = twState.isWizardFinished();

            if (wizardFinished) {
                // get the SQLs list
                Hashtable args = twState.getCodeGenCreateBuildArguments();
                Vector vtxsql = twState.getTxSQL("Split Build Output"); 
                
                // Wraps the build arguments and the transformation SQL from the same wizard state
                // for processStratifiedResults.
                result = new StratifiedSampleResults(args, vtxsql);
                txnsSQL.put("Split Build Output", result);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            txnsSQL = null;
        } finally{
            try{            
                if (conn != null)
                    conn.close();
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }

        return txnsSQL;
    } 
    
    /**
     * Emits one call to GENERATE_STRATIFIED_SQL that fills a new temp table from v_2d_view, then a
     * temp table for each transformation statement. It reads the ATTRIBUTE_LIST, TARGET_ATTR_VALUE
     * and PERCENTAGE entries from res.args.
     */
    private void processStratifiedResults(StratifiedSampleResults res, StringBuffer buff) throws Exception {
        // builds a list like '"ATTRIBUTE1"',\n'"ATTRIBUTE2"'
        Vector attrList = (Vector)res.args.get("ATTRIBUTE_LIST");
        String value = (String)res.args.get("TARGET_ATTR_VALUE");
        Double perc = (Double)res.args.get("PERCENTAGE");
        
        StringBuffer attrs = new StringBuffer();
        // Each name is quoted as '"name"' with its single quotes escaped, and entries are
        // separated by a comma and newline. For example, A and B give '"A"',\n'"B"'. An empty list
        // yields an empty string.
        int size = attrList.size();
        for ( int ii=0; ii<size; ii++ ){
           String attrName = (String)attrList.get(ii);
           attrs.append("'\"").append(DM4JStringUtils.escapeSingleQuotesForSQL(attrName)).append("\"'");
           if ( ii < size-1 ){ 
               attrs.append(",\n");
           }
        }
        buff.append("  v_tmp_lstmt.ub := 0; -- initialize\n");
        buff.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");

        // build the call of the GENERATE_STRATIFIED_SQL function
        boolean equalDist = ((SampleStepOptions)this.getStepOptions()).isEqualDistribution();
        // This becomes a PL/SQL boolean literal in the call.
        String equalDistVal = equalDist ? "TRUE" : "FALSE";
        Object[] args = new Object[5];
        args[0] = attrs.toString();
        // The target value is escaped and wrapped in single quotes, so yes becomes 'yes'.
        args[1] = "'" + DM4JStringUtils.escapeSingleQuotesForSQL(value) + "'";
        args[2] = String.valueOf(perc);
        args[3] = "' < '";
        args[4] = equalDistVal; 
        
        // The percentage is passed as text, so MessageFormat does not format it with the default
        // locale (0,5 where the decimal separator is a comma). Single quotes inside the
        // pattern would also be treated as quoting, which is why the literal "' < '" is passed as
        // an argument rather than written into the pattern.
        String msg = MessageFormat.format("GENERATE_STRATIFIED_SQL(v_2d_temp_view, v_2d_view, TARGET_VALUES_LIST({0}), {1}, {2}, {3}, {4})", args);
        // The CREATE TABLE text is not spelled out here. The value appended is whatever the
        // generated GENERATE_STRATIFIED_SQL call returns. For example, attribute A, value yes, 0.5
        // and equal distribution off give GENERATE_STRATIFIED_SQL(v_2d_temp_view, v_2d_view,
        // TARGET_VALUES_LIST('"A"'), 'yes', 0.5, ' < ', FALSE).
        buff.append("ls_append(v_tmp_lstmt, " + msg + ");\n");
        buff.append("  create_table_from_query(v_tmp_lstmt);\n");
        // As in the random path, later generated code reads from the new temp table through
        // v_2d_view.
        buff.append("  v_2d_view := v_2d_temp_view;\n");

        buff.append("\n");
        // Generate transformation statements (if any)
        for (int ii=0; ii<res.txDef.size(); ii++) {
            int idx = ii + 1;
            String txnStmt = ((StringBuffer)res.txDef.get(ii)).toString();
            // Transformation statements here go through stripDataSource and then
            // processQuotedName, not through the single-quote escaping used in processResults.
            txnStmt = DM4JStringUtils.processQuotedName(DM4JStringUtils.stripDataSource(txnStmt) + " ");
            buff.append("  v_tmp_lstmt.ub := 0; -- initialize\n");
            buff.append("  v_txn_temp_views("+(idx)+") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
            buff.append("  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n");
            buff.append("  ls_append(v_tmp_lstmt, v_txn_temp_views("+(idx)+"));\n");
            buff.append("  ls_append(v_tmp_lstmt, ' AS ');\n");

            String frag = null;
            int idx2 = -1;
            // This is the same extraction as in processResults: the text after the first "AS" and
            // past the following newline, or ' SELECT * FROM ' when there is no "AS".
            if ( (idx2 = txnStmt.indexOf("AS")) != -1 ){
                frag = txnStmt.substring(idx2+2, txnStmt.length());
                idx2 = frag.indexOf("\n");
                if ( idx2 != -1 ){
                  frag = frag.substring(idx2 + 1, frag.length());
                }
                frag = "  ls_append(v_tmp_lstmt, \n  '"+ frag +"'\n  ); \n";
            } else {
                frag = "  ls_append(v_tmp_lstmt, \n  ' SELECT * FROM '\n  ); \n";
            }

            buff.append("  ls_append(v_tmp_lstmt, ' ( ');\n");
            buff.append(frag);
            buff.append("  ls_append(v_tmp_lstmt, v_txn_views("+(idx)+"));\n");
            buff.append("  ls_append(v_tmp_lstmt, ' ) ');\n");        

            buff.append("  create_table_from_query(v_tmp_lstmt);\n");
            // Repoints the transformation's view to its new temp table, matching the random path.
            buff.append("  v_txn_views("+idx +") := v_txn_temp_views("+idx+");\n");
            buff.append("\n");
        }

    }

    /**
     * A panel with a prompt, a blank row, two radio buttons and a trailing label, placed in
     * consecutive rows by incrementing y.
     */
    class SamplingTypePanel extends GriddedPanel {
         
        private JRadioButton _normalBtn = new JRadioButton();
        private JRadioButton _stratifiedBtn = new JRadioButton();
        
        SamplingTypePanel() {
            int y = 0;
                                    
            ResourceBundle msgBundle = BrowserUtils.getActivityBundleInstance();

            JLabel title = new JLabel();
            JLabel label = new JLabel();

            title.setText(msgBundle.getString("SAMPLE_STEP_PROMPT"));
            
            _normalBtn.setText(msgBundle.getString("SAMPLE_STEP_RANDOM"));
            // Both buttons share a ButtonGroup, so selecting one clears the other, and random
            // starts selected.
            _normalBtn.setSelected(true);
            
            _stratifiedBtn.setText(msgBundle.getString("SAMPLE_STEP_STRATIFIED"));

            ButtonGroup bg = new ButtonGroup();
            
            bg.add(_normalBtn);
            
            bg.add(_stratifiedBtn);                                     

            addFilledComponent(title, TOPLABELITEMINSETS, y++, 0, 1, 1, 2);
            
            addFilledComponent(new JLabel(), TOPLABELITEMINSETS, y++, 0, 2, 1, 2);

            addFilledComponent(_normalBtn, MIDINDENTEDLABELITEMINSETS, y++, 0, 1, 1, 2);
            
            addFilledComponent(_stratifiedBtn, MIDINDENTEDLABELITEMINSETS, y++, 0, 1, 1, 2);
            
            addFilledComponent(label, TOPLABELITEMINSETS, y++, 0, 2, 1, 1);
            
        }
        
        public boolean isStratified() {
            // Returns true only when the stratified button is the selected one in the group.
            return _stratifiedBtn.isSelected();
        }
        
        public void setStratified(boolean b) {
            _stratifiedBtn.setSelected(b);
        }        
    }
    
    /**
     * Carries the stratified build arguments (args) and the Vector of transformation statements
     * (txDef) from launchStratifiedCodeGeneration to processStratifiedResults. Entries in txDef
     * are cast to StringBuffer there.
     */
    class StratifiedSampleResults {
        Hashtable args;
        Vector txDef;
        
        StratifiedSampleResults (Hashtable args, Vector txDef) {
            this.args = args;
            this.txDef= txDef;
        }
    }
}
