/*
 * Runs a text transformation in the background as a long-running process. construct pulls the
 * data, name, case-id, settings and finish step states out of the wizard state, and getMiningTask
 * calls it if that has not happened yet. run opens a connection, gets the transform and task
 * factories, and has getMiningTask build and save the task under a generated unique name. It then
 * clears m_isCancelable and executes the task. The unique name and the cancelable flag are shared
 * with cleanUp, which removes the saved task and its metadata record only while the task has not
 * yet started executing.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.util.Hashtable;

import javax.datamining.NamedObject;
import javax.datamining.base.Task;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.TextStep;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.OraTransformationTask;
import oracle.dmt.jdm.task.OraTransformationTaskFactory;
import oracle.dmt.jdm.transform.text.OraTextTransformFactory;
import oracle.dmt.jdm.transform.text.OraTextTransformImpl;

/**
 * Creates, saves and executes a text transformation task in the background,
 * using the wizard step states held by the given TextState.
 */
public class TextDirector extends LongRunningProcess {

    /**
     * Data step: the selected schema and table.
     */
    private TextDataState   m_dataState = null;

    /**
     * Name step: the name of the output view.
     */
    private ViewNameState   m_nameState = null;

    /**
     * Case ID step: the sequence attribute.
     */
    private TextCaseIdState m_caseIdState = null;

    /**
     * Settings step: the selected attributes.
     */
    private TextSettingsState   m_settingsState = null;

    /**
     * Finish step of the wizard.
     */
    private TextFinishState m_finishState = null;

    /**
     * Wizard state the step states are read from.
     */
    protected TextState m_state = null;

    protected Task      m_task = null;

    /**
     * Stays true until just before execution; both run's failure handler and cleanUp test it, so
     * once execution starts the saved task and its metadata record are kept.
     */
    protected boolean   m_isCancelable = true;

    /**
     * Both factories are assigned in run before getMiningTask uses them; calling getMiningTask
     * without run leaves them null.
     */
    private OraTextTransformFactory      m_textXformFactory= null;
    private OraTransformationTaskFactory m_xformTaskFactory=null;
    /**
     * Assigned in getMiningTask and read by cleanUp; while it is null, cleanUp skips removing the
     * saved task.
     */
    private String                       m_uniqueTaskName=null;
    /**
     * Suffix passed to createUniqueJDMObjectName when the unique task name is generated.
     */
    public final static String           TASK_SUFFIX = "_J";


    /**
     * Only stores the state; the step states are read later by construct.
     */
    public TextDirector(TextState state) {
        m_state = state;
    }

    /** Extracts the wizard step states from the TextState. */
    public void construct() throws Exception {
        m_dataState = (TextDataState)m_state.getStep(StepType.DATA_STEP);
        m_nameState = (ViewNameState)m_state.getStep(StepType.NAME_STEP);
        // The case-id state comes from SETTING_STEP and the attribute selection from
        // SETTING_STEP_1; each cast throws ClassCastException if the wizard holds a different
        // state type under that key.
        m_caseIdState = (TextCaseIdState)m_state.getStep(StepType.SETTING_STEP);
        m_settingsState = (TextSettingsState)m_state.getStep(StepType.SETTING_STEP_1);
        m_finishState = (TextFinishState)m_state.getStep(StepType.FINISH_STEP);
    }

    /**
     * Creates the transformation task and executes it.
     */
    public void run() {
        long start = System.currentTimeMillis();

        OraConnection connection = null;
        try {
            // Reports the first progress step before any database work so the progress bar shows
            // activity during connection setup.
            getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_BUILD_UPPER_STEP_1"), null);

            // create the connection
            connection = (OraConnection)DM4JConnectionManager.getConnection();

            // create the factories
            m_textXformFactory = (OraTextTransformFactory)connection.getFactory("oracle.dmt.jdm.transform.text.OraTextTransform");
            // Factories are looked up on the connection by the fully qualified interface name and
            // cast to the Oracle implementation types.
            m_xformTaskFactory = (OraTransformationTaskFactory)connection.getFactory("oracle.dmt.jdm.task.OraTransformationTask");

            // create and save the task
            String taskName = getMiningTask(connection);

            // Set after the task is saved and before it runs, so an exception thrown by execute no
            // longer triggers removal of the saved task.
            m_isCancelable = false;

            // execute the task
            connection.execute(taskName);
            // The wizard state receives the quoted task name only when execution succeeds.
            m_state.setNewTaskName(taskName);

            getProgressBar().setDoneStatus();
        }
        catch(Exception exception) {
            // A failure before execution removes the saved task and its metadata; the exception is
            // stored via setException rather than thrown, and the bar is marked done on both
            // paths.
            if (m_isCancelable) {
                cleanUp();
            }
            setException(exception);
            getProgressBar().setDoneStatus();
        }
        finally {
            // If getConnection failed, connection is null and the resulting NullPointerException
            // is swallowed here.
            try{connection.close();}catch(Exception ex){}
        }

        long end = System.currentTimeMillis();

    }

    /**
     * Creates and saves the text transformation task from the wizard steps and
     * returns its quoted name.
     */
    private String getMiningTask(OraConnection connection) throws Exception {
        // This JDBC connection is used for the metadata lookups, the table copy and the transform
        // metadata record.
        Connection conn = connection.getDatabaseConnection();

        // A null name state means construct has not run yet, so run also works when construct was
        // never called beforehand.
        if (m_nameState == null) {
            construct();
        }

        String txTableName = null;
        String selectedTableName = m_dataState.getSelectedTableName();
        String txtNameTable = m_nameState.getViewName();

        // items for the table
        String caseIdColumn = m_caseIdState.getSequenceAttribute();
        Object[] sourceColumnNamesObj = m_settingsState.getSelectedAttributes();
        String[] sourceColumnNames = null;
        // A null selection leaves sourceColumnNames null for the factory; otherwise arraycopy
        // throws ArrayStoreException if any selected element is not a String.
        if (sourceColumnNamesObj != null) {
            sourceColumnNames = new String[sourceColumnNamesObj.length];
            System.arraycopy(sourceColumnNamesObj, 0, sourceColumnNames, 0, sourceColumnNamesObj.length);
        }

        // activity the wizard was started from, if any
        AbstractActivity activity = m_state.getBrowserContext().getActivity();

        // unique name for the saved transformation task
        m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName(ValidationUtil.addPrefixToName("DM4J$", DM4JStringUtils.trimDoubleQuotes(ValidationUtil.createNonQuotedCompliantName(txtNameTable))), connection.getDatabaseConnection(), TextDirector.TASK_SUFFIX);

        OraTextTransformImpl xform = null;
        // check if the selected data is in the current user's schema
        String txTableSchema = m_dataState.getSelectedSchemaName();
        txTableName = selectedTableName;
        String userName = DM4JConnectionManager.getUser();
        boolean isTable = DatabaseMetadata.isTable(conn, txTableSchema, txTableName);
        // The comparison ignores case, so a schema named SCOTT and a user named scott count as the
        // same schema.
        boolean isUserSchema = txTableSchema.equalsIgnoreCase(userName);
        // The source is copied when it is not a plain table (for example a view) or when it lies
        // in another user's schema.
        if (!isTable || !isUserSchema) {
            // take a copy of the table in the user's schema
            try {
                String unquotedTableName = txTableName;
                // Builds a unique table name from the source name with its double quotes removed,
                // using an empty suffix.
                String table = ValidationUtil.createUniqueTableName(DM4JStringUtils.trimDoubleQuotes(unquotedTableName), conn, "");
                DatabaseMetadata.createTableAs(conn, txTableSchema, selectedTableName, userName, table);

                // Update Wizard state to reflect table was actually created
                txTableSchema = userName;
                // Schema and name switch to the copy only after createTableAs succeeds; if it
                // fails, the catch leaves the original source in place.
                txTableName = table;

                // Store state in the activity
                if (activity != null) {
                    // The cast assumes the activity holds a TextStep; if findStep returns null,
                    // setCreateAsTable throws.
                    TextStep  step = (TextStep)activity.findStep(TextStep.class.getName());
                    step.setCreateAsTable(new Table(userName, txTableName));
                }
            }
            catch (Exception ex){
                // go on with the original table if the copy fails
                ex.printStackTrace();
            }
        }

        //Transform name is the canonical fully qualified name with double quotes shaved off.
        if (activity == null) {
            // The output view name has its double quotes removed; for example, user SCOTT and view
            // "MY_VIEW" give SCOTT.MY_VIEW.
            xform = (OraTextTransformImpl)m_textXformFactory.create(txTableSchema + "." + txTableName, userName + "." + DM4JStringUtils.trimDoubleQuotes(txtNameTable), caseIdColumn, sourceColumnNames);
            OraTransformationTask xformTask = m_xformTaskFactory.create(xform);
            connection.saveObject("\"" + m_uniqueTaskName + "\"", xformTask, true);
            // The activity is null on this path, so the record is always attributed to
            // DM4J$UNKNOWN.
            DMEMetadata.getInstance().insertXformRec(conn, txtNameTable,
                                              "\"" + m_uniqueTaskName + "\"",
                                              txTableName,
                                              (activity == null)? "DM4J$UNKNOWN": activity.getName());
        }
        else {
            // Becomes true whenever a model's transparency tables are found, whether or not they
            // contain an XTEXT entry.
            boolean reUseExtensions = false;
            String par_externalExtentionTable = null;
            // Test and apply activities reuse the XTEXT feature table recorded for the model they
            // run against.
            if (activity instanceof AbstractTestActivity) {
                String modelName = ((AbstractTestActivity)activity).getModelName();
                Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null,
                                                                                            modelName);
                if (transparencyTables != null) {
                    par_externalExtentionTable = (String)transparencyTables.get("XTEXT");
                    reUseExtensions = true;
                }
            }
            else if (activity instanceof AbstractApplyActivity){
                String modelName = ((AbstractApplyActivity)activity).getModelName();
                Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null,
                                                                                            modelName);
                if (transparencyTables != null) {
                    par_externalExtentionTable = (String)transparencyTables.get("XTEXT");
                    reUseExtensions = true;
                }
            }


            // Checked last, so a model produced by a model step in the activity overrides any
            // XTEXT value found above.
            Hashtable outputModel =  activity.findModelStepOutput();
            if (null != outputModel) {
                String modelName = (String)outputModel.get("MODEL");
                Hashtable transparencyTables = DMEMetadata.getInstance().getTransparencyTables(conn, null,
                                                                                            modelName);
                if (transparencyTables != null) {
                    par_externalExtentionTable = (String)transparencyTables.get("XTEXT");
                    reUseExtensions = true;
                }
            }

            if(par_externalExtentionTable==null) {
                String table = activity.getTextTable().getName();
                String schema = activity.getTextTable().getSchema();
                String col = activity.getTextColumn().getName();

                if (DatabaseMetadata.isTable(conn, schema, table)) {
                    String idxName = DatabaseMetadata.getContextIndexName(conn, schema, table, col);
                    // the Text index is looked up but not used
                    if(idxName!=null) {
                    }
                }
            }

            // Without an existing feature table, the transform is created with its own; otherwise
            // the XTEXT table is passed so the transform reuses it. In both cases the view name is
            // used as entered.
            if (par_externalExtentionTable == null) {
                xform = (OraTextTransformImpl)m_textXformFactory.create(txTableSchema + "." + txTableName,
                                                                        userName + "." + txtNameTable, caseIdColumn, sourceColumnNames);
            }
            else {
                xform = (OraTextTransformImpl)m_textXformFactory.create(txTableSchema + "." + txTableName,
                                                                        userName + "." + txtNameTable, caseIdColumn, sourceColumnNames,
                                                                        new String[]{ par_externalExtentionTable });
            }

            // Only when no model's transparency tables were found is the first feature table of
            // the new transform recorded, under the current user, in the activity's TextStep.
            if (!reUseExtensions) {
                // record the feature table of the new transform in the activity
                String [] tabs = xform.getFeatureTables();
                String untrustedxTextTable = tabs[0];

                TextStep  step = (TextStep)activity.findStep(TextStep.class.getName());
                step.setFeatureTable(new Table(DM4JConnectionManager.getUser(), untrustedxTextTable));
            }

            // Saving, and the metadata record, mirror the no-activity path; here the activity's
            // name is always used.
            OraTransformationTask xformTask = m_xformTaskFactory.create(xform);
            connection.saveObject("\"" + m_uniqueTaskName + "\"", xformTask, true);
            DMEMetadata.getInstance().insertXformRec(conn, txtNameTable,
                                              "\"" + m_uniqueTaskName + "\"",
                                              txTableName,
                                              (activity == null)? "DM4J$UNKNOWN": activity.getName());
        }

        // The quoted form matches the name used by saveObject and the metadata record, and run
        // passes it to execute.
        return "\"" + m_uniqueTaskName + "\"";
    }

    /**
     * Only drops the task reference; the step states and the unique name are kept.
     */
    public void clear() throws Exception {
        m_task = null;
    }

    // Removes the saved transformation task and its metadata record
    public void cleanUp() {
        // Returns without doing anything once execution has begun, so nothing is removed while the
        // task runs.
        if (!m_isCancelable) return;

        try {
            // Removal uses its own connection, and both the removal and the close ignore failures.
            if (m_uniqueTaskName != null) {
                OraConnection connection = null;
                try {
                    connection = (OraConnection)DM4JConnectionManager.getConnection();
                    connection.removeObject("\"" + m_uniqueTaskName + "\"", NamedObject.task);
                }
                catch (Exception ex) {}
                finally {
                    try { connection.close(); } catch (Exception ex) {}
                }
            }
            // Runs whether or not a task name was assigned, and uses the wizard state's connection
            // rather than the connection manager.
            DMEMetadata.getInstance().deleteXformRec(m_state.getConnection(),
                                              "\"" + m_uniqueTaskName + "\"", null);

        }
        catch (Exception ex) {
            // cleanup errors are ignored
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the same message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
