/*
 * Splits the output of the previous transform step into build data and test data, either by a
 * plain split or, when SplitStepOptions.isStratifiedSplit is set, by a stratified split.
 * launchWizard runs the matching wizard against a SplitState or StratifiedSplitState, then copies
 * the output, sampled output and test descriptors onto the step and stores the activity.
 * launchOptionsDialog edits the same options in a dialog and stores the activity behind a progress
 * bar, while reset drops the test data before the base reset. generateCode reruns the wizard in a
 * code generation mode and turns the returned SQL into generated statements placed at the "<DATA
 * TRANSFORMATIONS>" marker of the templates. Each path takes its own connection from
 * DM4JConnectionManager and closes it in a finally block.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.activity.SplitDialog;
import oracle.dmt.dm4j.browser.viewer.activity.StratifiedSplitDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.state.transforms.SplitState;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedSplitState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.transforms.SplitWizard;
import oracle.dmt.dm4j.wizard.transforms.StratifiedSplitWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

/**
 * The Transform step that extract build and test data from the existing data
 * based on the user input (criteria is either random or attribute based).
 */
public class SplitStep extends AbstractTransformationStep {
    /**
     * Test data
     */
    ComplexDataStructure _testOutputDataDescriptor = null;

    /**
     * SplitStep constructor, sets title and step options
     */
    public SplitStep() {
        // The options object set here is always a SplitStepOptions, which the casts in
        // launchOptionsDialog, launchWizard and generateCode rely on; its isStratifiedSplit flag
        // picks the plain or stratified path in each of them.
        _title = BrowserUtils.getActivityBundleInstance().getString("SPLIT_STEP_TITLE");
        setStepOptions(new SplitStepOptions());
    }

    /**
     * Returns Test data
     */
    public ComplexDataStructure getTestOutputDataDescriptor() {
        return _testOutputDataDescriptor;
    }

    /**
     * Sets Test data
     */
    public void setTestOutputDataDescriptor(ComplexDataStructure testOutputDataDescriptor) {
        // Filled by launchWizard once a wizard finishes, and set back to null by reset after the
        // test structure has been dropped.
        _testOutputDataDescriptor = testOutputDataDescriptor;
    }

    /**
     * Launches SplitDialog
     * @param activity
     */
    public void launchOptionsDialog(final AbstractActivity activity) {

        // Collects the last failure from the dialog, the store thread or setup, so that the user
        // sees at most one error dialog at the end of the method.
        Exception errorExcpt = null;

        try {
            // Error handling for storing the options
            final AbstractActivity fActivity = activity;
            Connection dbConn = null;

            ComplexDataStructure inputDataDescriptor = null;
            ComplexDataStructure inputSampledDataDescriptor = null;
            String schemaName = null;
            String tableName = null;

            try {
                // getCaseSchema is called on the previous step's output, so a null descriptor
                // raises an exception that the catch below turns into the error dialog.
                inputDataDescriptor = activity.findPreviousTransformStepOutput(this);
                inputSampledDataDescriptor = activity.findPreviousTransformSampledStepOutput(this);
                schemaName = inputDataDescriptor.getCaseSchema();
                tableName = inputDataDescriptor.getCaseTable();

                // Setup Browser Context
                BrowserContext bContext = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
                        inputDataDescriptor, inputSampledDataDescriptor, null);
                // Passes this step's options to the dialog through the context.
                bContext.setStepOptions(getStepOptions());

                dbConn = DM4JConnectionManager.getDbConnection();

                DM4JDialog parent = null;

                SplitStepOptions options = (SplitStepOptions) getStepOptions();
                // The case count is copied only when positive, so a zero or negative count from
                // the activity leaves any earlier value in the options untouched.
                int caseCount = activity.getCaseCount();
                if (caseCount > 0) {
                    options.setCaseCount(caseCount);
                }
                options.setActivityType(activity.getType());

                DM4JDialog dialog;

                // Both branches build a fresh parent dialog over the main frame; the flag only
                // decides whether the stratified or the plain dialog class is shown with the
                // step's completion state.
                if (options.isStratifiedSplit()) {
                    parent = new DM4JDialog(BrowserFrame.getMainFrame());
                    dialog = new StratifiedSplitDialog(parent, bContext, getIsComplete());
                } else {
                    parent = new DM4JDialog(BrowserFrame.getMainFrame());
                    dialog = new SplitDialog(parent, bContext, getIsComplete());
                }

                // isCancelled is read right after the dialog is constructed, and only a dialog
                // that was not cancelled leads to storing the activity; a cancelled one saves
                // nothing.
                if (!dialog.isCancelled()) {
                    // Local process that stores the activity; an exception is kept with
                    // setException instead of being thrown, and the finally block marks the bar
                    // done on success and failure alike so the progress display can end.
                    class SaveOptionThread extends LongRunningProcess {
                        public void run() {
                            try {
                                fActivity.store();
                            } catch (Exception e) {
                                setException(e);
                            } finally {
                                getProgressBar().setDoneStatus();
                            }
                        }
                    }

                    SaveOptionThread thread = new SaveOptionThread();

                    // Run thread, in meanwhile showing progress bar
                    ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(), DM4JResourceUtilities
                            .getActivityUIString("ACTIVITY_OPTION_TITLE"), thread, true);
                    // The thread gets its bar before start is called, because run reaches
                    // getProgressBar in its finally block.
                    thread.setProgressBar(bar);
                    bar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"), "");

                    // The exception stored by the thread is read once bar.start returns and is
                    // reported like any other failure.
                    if (thread.getException() != null) {
                        errorExcpt = thread.getException();
                    }
                }

            } catch (Exception s) {
                errorExcpt = s;
            }

            finally {
                // The connection is closed whether or not the dialog or the store failed; a
                // failing close is only printed and never reaches the user.
                try {
                    if (dbConn != null) {
                        dbConn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            errorExcpt = e;
        }

        // The localized message of the collected exception is shown in a single error dialog
        // titled with the full browser name.
        if (errorExcpt != null) {
            String text = errorExcpt.getLocalizedMessage();
            JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), text, DM4JVersion.getFullBrowserName(),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);

        }
    }

    /**
     * Launches WizardState Depending on wheter it is StratifiedSplit or just to
     * split.
     * @param activity
     * @param preview
     * @return Status of Wizard Finished
     */
    public boolean launchWizard(AbstractActivity activity, boolean preview) {
        Connection dbConn = null;
        TransformWizardState state = null;
        ComplexDataStructure inputDataDescriptor = null;
        ComplexDataStructure inputSampledDataDescriptor = null;
        String schemaName = null;
        String tableName = null;
        boolean finished = false;

        // These lookups sit outside the try block, so a failure while finding the input, such as a
        // null descriptor at getCaseSchema, reaches the caller instead of becoming a validation.
        inputDataDescriptor = activity.findPreviousTransformStepOutput(this);
        inputSampledDataDescriptor = activity.findPreviousTransformSampledStepOutput(this);
        schemaName = inputDataDescriptor.getCaseSchema();
        tableName = inputDataDescriptor.getCaseTable();

        try {

            // Setup Browser Context
            BrowserContext bContext = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, inputDataDescriptor,
                    inputSampledDataDescriptor, null);
            bContext.setStepOptions(getStepOptions());
            // A real run clears the step's validations and hands that same list to the wizard; a
            // preview gets a new empty Vector so it leaves the step's validations alone.
            if (!preview) {
                resetValidations();
                bContext.setValidations(getValidations());
            } else {
                bContext.setValidations(new Vector<StateValidation>());
            }

            dbConn = DM4JConnectionManager.getDbConnection();

            boolean isStratifiedSplit = ((SplitStepOptions) getStepOptions()).isStratifiedSplit();

            // The state class always matches the wizard class; the wizard is built around the
            // state and the results are read back from the state afterwards.
            if (isStratifiedSplit) {
                state = new StratifiedSplitState(bContext, dbConn);
                new StratifiedSplitWizard((StratifiedSplitState) state, preview);
            } else {
                state = new SplitState(bContext, dbConn);
                new SplitWizard((SplitState) state, preview);
            }

            finished = state.isWizardFinished();

            // On finish the step becomes complete and takes the output, test output and sampled
            // output descriptors from the state; the two branches differ only in the cast used to
            // reach getTestOutputDataDescriptor.
            if (finished) {
                setIsComplete(true);
                setOutputDataDescriptor(state.getOutputDataDescriptor());
                if (isStratifiedSplit) {
                    setTestOutputDataDescriptor(((StratifiedSplitState) state).getTestOutputDataDescriptor());
                    setSampledOutputDataDescriptor(state.getOutputSampledDataDescriptor());
                } else {
                    setTestOutputDataDescriptor(((SplitState) state).getTestOutputDataDescriptor());
                    setSampledOutputDataDescriptor(state.getOutputSampledDataDescriptor());
                }

                // A finished real run keeps the wizard's validations, while a finished preview
                // clears them so the preview leaves none behind.
                if (!preview) {
                    setValidations(state.getValidations());
                } else {
                    resetValidations();
                }
                // store the activity
                activity.store();
            } else {

                // An unfinished real run still saves its validations and stores the activity,
                // whereas an unfinished preview stores nothing.
                if (!preview) {
                    setValidations(state.getValidations());
                    // store the activity
                    activity.store();
                }
            }
        }

        catch (Exception e) {
            // Failures are recorded as an ABNORMAL_FAILURE validation rather than thrown. If
            // activity.store throws after a finish, finished is already true, so the method
            // returns true with the step complete and the failure added to its validations.
            try {
                getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return finished;
    }

    /**
     * Returns the step instructions
     * @return step instructions
     */
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("SPLIT_STEP_INSTRUCTIONS");
    }

    /**
     * Resets dropping testOutputDataDescriptor
     */
    public void reset() {
        // 1. drop test data!

        Connection conn = null;
        try {

            conn = DM4JConnectionManager.getDbConnection();

            // If no test descriptor has been set, drop fails on null; the inner catch prints it
            // and the descriptor is still cleared below.
            ComplexDataStructure testdata = getTestOutputDataDescriptor();

            try {
                // Call specific delete
                testdata.drop(conn); // drops created structure!

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared whether or not the drop succeeded, so a later reset will not try the same
            // structure again.
            setTestOutputDataDescriptor(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != conn)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 2. sequentially call base class reset method
        super.reset();

    }

    /**
     * Calls the Split Build and Test Code Generation Methods
     * @param context
     * @throws Exception
     */
    public void generateCode(CodeGenContext context) throws Exception {
        // Collects the build section and then the test section between a start and an end header,
        // in that order.
        StringBuffer splitBuffer = new StringBuffer();
        try {
            AbstractActivity activity = context.getActivity();
            // The plain path receives Vectors of SQL from launchCodeGeneration, while the
            // stratified path receives StratifiedSplitResults objects from
            // launchStratifiedCodeGeneration, under the same two keys.
            if (((SplitStepOptions) getStepOptions()).isStratifiedSplit() == false) {

                Hashtable results = launchCodeGeneration(activity);
                // Both a build and a test entry are needed; a null table (on failure, or an
                // unfinished plain wizard) or an empty one (an unfinished stratified wizard)
                // produces no code and no error.
                if (results != null && results.size() > 1) {

                    Vector buildOutput = (Vector) results.get("Split Build Output");
                    String header = "  ----- Start: Split Transformation -----\n";
                    splitBuffer.append(header);
                    processResults(context, buildOutput, splitBuffer, false);

                    Vector testOutput = (Vector) results.get("Split Test Output");
                    processResults(context, testOutput, splitBuffer, true);

                    header = "  ----- End: Split Transformation -----\n\n";
                    splitBuffer.append(header);

                    // The marker is appended after this step's code, so the text given to
                    // updateBodyTemplate ends with the same marker it is keyed on.
                    String comment = "<DATA TRANSFORMATIONS>";
                    splitBuffer.append(comment);
                    CodeTemplate.updateBodyTemplate(context.getTemplates(), "<DATA TRANSFORMATIONS>", splitBuffer
                            .toString());
                }
            } else {
                Hashtable results = launchStratifiedCodeGeneration(activity);
                if (results != null && results.size() > 1) {

                    StratifiedSplitResults resultBuild = (StratifiedSplitResults) results.get("Split Build Output");
                    String header = "  ----- Start: Stratified Split Transformation -----\n";
                    splitBuffer.append(header);
                    processStratifiedResults(resultBuild, splitBuffer, false);

                    StratifiedSplitResults resultTest = (StratifiedSplitResults) results.get("Split Test Output");
                    processStratifiedResults(resultTest, splitBuffer, true);

                    header = "  ----- End: Stratified Split Transformation -----\n\n";
                    splitBuffer.append(header);

                    String comment = "<DATA TRANSFORMATIONS>";
                    splitBuffer.append(comment);
                    CodeTemplate.updateBodyTemplate(context.getTemplates(), "<DATA TRANSFORMATIONS>", splitBuffer
                            .toString());

                }

            }

        } catch (Exception e) {
            // Errors from either path, including the bare Exception from processResults, are
            // printed and then passed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Bulits Code Generation Body for SplitBuild and Test Data for normal
     * Split.
     * @param context
     * @param outputVector
     * @param codeBuffer
     * @param makeTestData
     * @throws Exception
     */
    private void processResults(CodeGenContext context, Vector outputVector, StringBuffer codeBuffer, boolean makeTestData)
            throws Exception {
        // The input table is looked up again so its quoted name can be located inside the first
        // statement of outputVector, which launchCodeGeneration placed at index 0.
        AbstractActivity activity = context.getActivity();
        ComplexDataStructure build_data = activity.findPreviousTransformStepOutput(this);
        String build_schema = build_data.getCaseSchema();
        String build_table = build_data.getCaseTable();
        String reusltString = outputVector.elementAt(0).toString();

        // normalize build name
        String buildName = new StringBuffer().append("\"").append(build_schema).append("\"").append(".\"").append(
                build_table).append("\"").toString();

        // For schema DMUSER and table CUST, buildName is "DMUSER"."CUST" with the double quotes
        // included.
        StringBuffer strBuf = new StringBuffer();

        StringBuffer datSrcFnStrBuf = null;
        int fnStartIndex = 0;

        // now find table and replace datasource function with 2d view variable!
        int buildIndex = reusltString.indexOf(buildName);
        // When the quoted input name is absent from the statement, a bare Exception without a
        // message is thrown and nothing is appended to codeBuffer.
        if (buildIndex >= 0) {
            // found data!
            // everything that is before should go into our new string
            String preString = reusltString.substring(0, buildIndex);
            strBuf.append(preString);

            // postFix is what is left over after name from SQL statement
            String postFix = reusltString.substring(buildIndex + buildName.length(), reusltString.length());
            // postFix is the statement text after the input name, passed through
            // processQuotedName; it follows the view variable in the generated code.
            postFix = DM4JStringUtils.processQuotedName(postFix);

            // construct VARCHAR string for SQL!
            preString = strBuf.toString();
            // The text before the input name loses its data source part through stripDataSource
            // and gets a trailing space.
            preString = new StringBuffer().append(DM4JStringUtils.stripDataSource(preString)).append(" ").toString();

            // Only the text after the first "AS" and after the first line break that follows it is
            // kept, so for "CREATE VIEW X AS\nSELECT * FROM " the body becomes "SELECT * FROM ";
            // with no "AS" the whole prefix is kept.
            int j = preString.indexOf("AS");
            String preStr = preString;

            if (j != -1) {
                preStr = preString.substring(j + 2, preString.length());

                j = preStr.indexOf("\n");

                if (j != -1) {
                    preStr = preStr.substring(j + 1, preStr.length());
                }
            }

            // Single quotes are escaped because each piece ends up inside a quoted literal of a
            // generated ls_append call.
            preStr = DM4JStringUtils.escapeSingleQuotesForSQL(preStr);

            // chopString is called with a limit of 32700, and each resulting piece is emitted in
            // its own ls_append call below.
            ArrayList sqlList = DM4JStringUtils.chopString(preStr, 32700);

            strBuf = new StringBuffer();
            // now new temporary table should be created..using this query!
            strBuf.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
            strBuf.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
            strBuf.append("  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n");
            strBuf.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
            strBuf.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
            strBuf.append("  ls_append(v_tmp_lstmt, ' ( ');\n");

            for (int i = 0; i < sqlList.size(); i++)
                strBuf.append(new StringBuffer().append("  ls_append(v_tmp_lstmt, '").append(sqlList.get(i)).append(
                        "');\n").toString());

            // Where the input table stood, the generated statement uses the v_2d_view variable, so
            // it reads from whatever view the generated code holds there, followed by the trailing
            // postFix text.
            strBuf.append(new StringBuffer().append("  ls_append(v_tmp_lstmt, v_2d_view);\n").append(
                    "  ls_append(v_tmp_lstmt, '").append(postFix).append("');\n").toString());

            strBuf.append("  ls_append(v_tmp_lstmt, ' ) ');\n");

            // create table from query
            strBuf.append("  create_table_from_query(v_tmp_lstmt);\n");

            // The new table becomes the test view or the build view of the generated code,
            // depending on makeTestData.
            if (makeTestData == true)
                strBuf.append("  v_2d_view_test := v_2d_temp_view;\n");
            else
                strBuf.append("  v_2d_view_build := v_2d_temp_view;\n");

            strBuf.append("\n");

            // Index 0 holds the split statement handled above, so transaction statements start at
            // index 1; the same i numbers v_txn_temp_views, v_txn_views and the build or test
            // arrays, e.g. element 1 maps to v_txn_temp_views(1).
            for (int i = 1; i < outputVector.size(); i++) {
                // Each remaining element must be a StringBuffer, as returned by getTxSQL, or the
                // cast fails.
                preString = ((StringBuffer) outputVector.get(i)).toString();
                preString = DM4JStringUtils.escapeSingleQuotesForSQL(preString);
                preString = new StringBuffer().append(DM4JStringUtils.stripDataSource(preString)).append(" ")
                        .toString();
                strBuf.append(new StringBuffer().append("  v_tmp_lstmt.ub := 0; -- initialize\n").append(
                        "  v_txn_temp_views(").append(i).append(
                        ") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n").append(
                        "  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n").append("  ls_append(v_tmp_lstmt, v_txn_temp_views(").append(i).append("));\n").append(
                        "  ls_append(v_tmp_lstmt, ' AS ');\n").toString());

                // The same AS and line-break trimming is used; without an "AS" the body falls back
                // to " SELECT * FROM ", giving a copy of v_txn_views(i).
                j = preString.indexOf("AS");

                preStr = (j != -1) ? preString.substring(j + 2, preString.length()) : " SELECT * FROM ";

                if (j != -1) {
                    preStr = preString.substring(j + 2, preString.length());

                    j = preStr.indexOf("\n");

                    if (j != -1) {
                        preStr = preStr.substring(j + 1, preStr.length());
                    }
                }

                // The query body is placed inside parentheses and immediately followed by
                // v_txn_views(i), so a body ending in "FROM " reads from that generated view.
                strBuf.append(new StringBuffer().append("  ls_append(v_tmp_lstmt, ' ( ');\n").append(
                        "  ls_append(v_tmp_lstmt, \n").append("  '").append(preStr).append("'\n").append(
                        "  ); \n").append("  ls_append(v_tmp_lstmt, v_txn_views(").append(i).append("));\n").append("  ls_append(v_tmp_lstmt, ' ) ');\n").append(
                        "  create_table_from_query(v_tmp_lstmt);\n").toString());

                // The temporary table is stored in the test or build array under the same index i.
                if (makeTestData == true)
                    strBuf.append(new StringBuffer().append("  v_txn_views_test(").append(i).append(
                            ") := v_txn_temp_views(").append(i).append(");\n").toString());
                else
                    strBuf.append(new StringBuffer().append("  v_txn_views_build(").append(i).append(
                            ") := v_txn_temp_views(").append(i).append(");\n").toString());

                strBuf.append("\n");
            }
        } else
            throw new Exception();
        // Reached only when the input name was found, so codeBuffer is never left with half a
        // section from this method.
        codeBuffer.append(strBuf.toString());
    }

    /**
     * Launches WizardState for Code Generation for StratifiedSplit
     * @param activity
     * @return Results Hashtable
     */
    public Hashtable launchStratifiedCodeGeneration(AbstractActivity activity) {

        Connection dbConn = null;
        // Starts empty, stays empty when the wizard does not finish and becomes null on an
        // exception; generateCode's size check skips both cases.
        Hashtable results = new Hashtable();

        ComplexDataStructure inputDataDescriptor = activity.findPreviousTransformStepOutput(this);
        ComplexDataStructure inputSampledDataDescriptor = activity.findPreviousTransformSampledStepOutput(this);

        try {

            // Setup Browser Context
            BrowserContext bContext = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, inputDataDescriptor,
                    inputSampledDataDescriptor, null);
            bContext.setStepOptions(getStepOptions());
            // Code generation always clears the step's validations and lets the wizard fill the
            // same list.
            resetValidations();
            bContext.setValidations(getValidations());

            dbConn = DM4JConnectionManager.getDbConnection();

            // The state and wizard are built with the extra true arguments that both code
            // generation launchers pass; no preview flag is set.
            StratifiedSplitState state = new StratifiedSplitState(bContext, dbConn, true);
            new StratifiedSplitWizard(state, false, true);

            if (state.isWizardFinished()) {
                // Each side's arguments are paired with its transformation SQL under the key that
                // generateCode reads back.
                Hashtable buildtable = state.getCodeGenCreateBuildArguments();
                Hashtable testtable = state.getCodeGenCreateTestArguments();

                Vector buildoutputVector = state.getTxSQL("Split Build Output");
                results.put("Split Build Output", new StratifiedSplitResults(buildtable, buildoutputVector));

                Vector testoutputVector = state.getTxSQL("Split Test Output");
                results.put("Split Test Output", new StratifiedSplitResults(testtable, testoutputVector));

            }
        }

        catch (Exception e) {
            e.printStackTrace();
            results = null;
        } finally {
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Launches SplitState Wizard for Code Generation
     * @param activity
     * @return Results Hashtable
     */
    public Hashtable launchCodeGeneration(AbstractActivity activity) {

        Connection dbConn = null;
        // Stays null unless the wizard finishes, which makes generateCode skip the plain split.
        Hashtable results = null;
        TransformWizardState state = null;
        ComplexDataStructure inputDataDescriptor = activity.findPreviousTransformStepOutput(this);
        ComplexDataStructure inputSampledDataDescriptor = activity.findPreviousTransformSampledStepOutput(this);

        try {

            // Setup Browser Context
            BrowserContext bContext = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, inputDataDescriptor,
                    inputSampledDataDescriptor, null);
            bContext.setStepOptions(getStepOptions());
            resetValidations();
            bContext.setValidations(getValidations());

            dbConn = DM4JConnectionManager.getDbConnection();

            state = new SplitState(bContext, dbConn, true);
            new SplitWizard((SplitState) state, false, true);

            if (state.isWizardFinished()) {
                // Element 0 holds the build split statement and element 1 the test one; an array
                // with fewer than two entries throws, and the catch turns that into a null result.
                StringBuffer[] txDef = state.getSQLStatements();
                results = new Hashtable(txDef.length);

                Vector output = state.getTxSQL("Split Build Output");

                // A missing transaction list becomes an empty Vector so the split statement can
                // still be inserted at index 0; processResults then emits only the split section.
                if (output == null)
                    output = new Vector();

                // Putting the split statement first is what lets processResults treat element 0
                // specially and start the transaction loop at 1.
                output.insertElementAt(txDef[0], 0);
                results.put("Split Build Output", output);

                output = state.getTxSQL("Split Test Output");

                if (output == null)
                    output = new Vector();

                output.insertElementAt(txDef[1], 0);
                results.put("Split Test Output", output);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            results = null;
        } finally {
            try {
                if (dbConn != null) {
                    dbConn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Builts Code Generation Body for Stratified SplitBuild and Test Data for
     * Stratified Split.
     * @param results
     * @param codeBuffer
     * @param makeTestData
     * @throws Exception
     */
    private void processStratifiedResults(StratifiedSplitResults results, StringBuffer codeBuffer, boolean makeTestData)
            throws Exception {

        Hashtable args = results.args;
        Vector txDef = results.txDef;

        // These keys come from the code generation arguments of the state; PERCENTAGE must be a
        // Double or the cast fails.
        Vector attrList = (Vector) args.get("ATTRIBUTE_LIST");
        String targetAttr = (String) args.get("TARGET_ATTR_VALUE");
        Double percentage = (Double) args.get("PERCENTAGE");

        int i;
        String tempAttr = null;

        StringBuffer strBuf = new StringBuffer();
        StringBuffer attrBuf = new StringBuffer();

        int n = attrList.size();

        // Each attribute is escaped and wrapped as a double-quoted name inside single quotes,
        // joined by a comma and a line break; [A, B] becomes '"A"',\n'"B"', and an empty list
        // gives an empty string.
        for (i = 0; i < n; i++) {
            tempAttr = (String) attrList.get(i);
            tempAttr = DM4JStringUtils.escapeSingleQuotesForSQL(tempAttr);
            attrBuf.append(new StringBuffer().append("'\"").append(tempAttr).append("\"'").toString());
            if (i < n - 1)
                attrBuf.append(",\n");
        }

        // These two statements go straight into codeBuffer, ahead of the strBuf content appended
        // below, so the temporary table name is set before it is used.
        codeBuffer.append("  v_tmp_lstmt.ub := 0; -- initialize\n");
        codeBuffer.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");

        StringBuffer valueBuffer = new StringBuffer();
        targetAttr = DM4JStringUtils.escapeSingleQuotesForSQL(targetAttr);
        valueBuffer.append(new StringBuffer().append("'\"").append(targetAttr).append("\"'").toString());

        // MessageFormat inserts the String arguments as they are, so quotes inside them are not
        // treated as format syntax.
        MessageFormat msgFormat = new MessageFormat(
                "GENERATE_STRATIFIED_SQL(v_2d_temp_view, v_2d_view, TARGET_VALUES_LIST({0}), {1}, {2}, {3} )");
        // With target Y and percentage 0.6 the build call reads
        // GENERATE_STRATIFIED_SQL(v_2d_temp_view, v_2d_view, TARGET_VALUES_LIST('"A"'), '"Y"',
        // 0.6, ' < ' ); the test call differs only in the ' >= ' operator.
        Object[] fArgs = { attrBuf.toString(), valueBuffer.toString(), String.valueOf(percentage),
                new StringBuffer().append("'").append(!makeTestData ? " < " : " >= ").append("'").toString() };

        tempAttr = msgFormat.format(fArgs);

        // The result of the generated function call is appended to the statement buffer before the
        // table is created from it.
        strBuf.append(new StringBuffer().append("ls_append(v_tmp_lstmt, ").append(tempAttr).append(");\n").toString());

        strBuf.append("  create_table_from_query(v_tmp_lstmt);\n");

        // The stratified table becomes the test or build view, as in the plain split.
        if (makeTestData == true)
            strBuf.append("  v_2d_view_test := v_2d_temp_view;\n");

        else
            strBuf.append("  v_2d_view_build := v_2d_temp_view;\n");

        strBuf.append("\n");

        codeBuffer.append(strBuf.toString());

        // txDef holds only transaction statements, so element i is numbered i + 1 in the generated
        // arrays; element 0 maps to v_txn_temp_views(1).
        for (i = 0; i < txDef.size(); i++) {
            int index = i + 1;
            tempAttr = ((StringBuffer) txDef.get(i)).toString();
            // The data source part is stripped, a space is added and quoted names are processed
            // before the body is trimmed.
            tempAttr = DM4JStringUtils.stripDataSource(tempAttr);
            tempAttr = new StringBuffer().append(tempAttr).append(" ").toString();
            tempAttr = DM4JStringUtils.processQuotedName(tempAttr);
            strBuf = new StringBuffer();
            strBuf.append(new StringBuffer().append("  v_tmp_lstmt.ub := 0; -- initialize\n").append(
                    "  v_txn_temp_views(").append(index).append(
                    ") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n").append(
                    "  ls_append(v_tmp_lstmt, 'CREATE TABLE ');\n").append("  ls_append(v_tmp_lstmt, v_txn_temp_views(").append(index).append("));\n").append(
                    "  ls_append(v_tmp_lstmt, ' AS ');\n").toString());

            // Keeps the text after the first "AS" and its following line break, or falls back to "
            // SELECT * FROM " when there is no "AS".
            int j = tempAttr.indexOf("AS");

            if (j != -1) {
                tempAttr = tempAttr.substring(j + 2, tempAttr.length());
                j = tempAttr.indexOf("\n");

                if (j != -1) {
                    tempAttr = tempAttr.substring(j + 1, tempAttr.length());
                }
            } else
                tempAttr = " SELECT * FROM ";
            // The body is wrapped in parentheses and followed by v_txn_views(index), so the new
            // table copies from that generated view.
            strBuf.append(new StringBuffer().append("  ls_append(v_tmp_lstmt, ' ( ');\n").append(
                    "  ls_append(v_tmp_lstmt, \n").append("  '").append(tempAttr).append("'\n").append(
                    "  ); \n").append("  ls_append(v_tmp_lstmt, v_txn_views(").append(index).append("));\n").append("  ls_append(v_tmp_lstmt, ' ) ');\n").append(
                    "  create_table_from_query(v_tmp_lstmt);\n").toString());

            if (makeTestData == true)
                strBuf.append(new StringBuffer().append("  v_txn_views_test(").append(index).append(
                        ") := v_txn_temp_views(").append(index).append(");\n").toString());
            else
                strBuf.append(new StringBuffer().append("  v_txn_views_build(").append(index).append(
                        ") := v_txn_temp_views(").append(index).append(");\n").toString());

            strBuf.append("\n");

            // Each transaction section is appended as soon as it is built, in txDef order.
            codeBuffer.append(strBuf.toString());
        }
    }

    /**
     * Holds the code generation arguments and transformation SQL for the build
     * or test data of a stratified split.
     */
    class StratifiedSplitResults {
        /**
         * Argument table from the state's code generation arguments, read by the ATTRIBUTE_LIST,
         * TARGET_ATTR_VALUE and PERCENTAGE keys.
         */
        Hashtable args;
        /**
         * Transformation SQL for this side, each element a StringBuffer, as cast in
         * processStratifiedResults.
         */
        Vector txDef;

        /**
         * Keeps the given table and Vector references as they are.
         */
        StratifiedSplitResults(Hashtable args, Vector txDef) {
            this.args = args;
            this.txDef = txDef;
        }
    }
}
