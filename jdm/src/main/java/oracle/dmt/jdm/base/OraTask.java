package oracle.dmt.jdm.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.data.OraPhysicalAttribute;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationTestTask;
import oracle.dmt.jdm.supervised.regression.OraRegressionTestMetricsTask;
import oracle.dmt.jdm.supervised.regression.OraRegressionTestTask;
import oracle.dmt.jdm.task.OraBuildTask;
import oracle.dmt.jdm.task.OraExplainTask;
import oracle.dmt.jdm.task.OraPredictTask;
import oracle.dmt.jdm.task.OraTransformationTask;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Base of the tasks. A saved task is a job of the database scheduler that runs the mining
 * engine's program for its kind of task (BUILD_PROGRAM, TEST_PROGRAM, SQL_APPLY_PROGRAM,
 * XFORM_PROGRAM, PREDICT_PROGRAM, EXPLAIN_PROGRAM) with the task's values as named job
 * arguments; executing the task runs the job. The arguments are held in m_jobArgs as rows of
 * {name, value, JDBC type}, in the order of the program's arguments.
 */
public abstract class OraTask extends OraMiningObject implements Task
{
    public static final String BUILD_PROGRAM     = "BUILD_PROGRAM";
    public static final String TEST_PROGRAM      = "TEST_PROGRAM";
    public static final String SQL_APPLY_PROGRAM = "SQL_APPLY_PROGRAM";
    public static final String XFORM_PROGRAM     = "XFORM_PROGRAM";
    public static final String PREDICT_PROGRAM   = "PREDICT_PROGRAM";
    public static final String EXPLAIN_PROGRAM   = "EXPLAIN_PROGRAM";

    /**
     * The arguments of each program, in their order. The test program takes the arguments of all
     * test tasks; those a task leaves out are passed as null.
     */
    private static final Object[][] PROGRAM_ARGUMENTS =
    {
        { BUILD_PROGRAM, new String[] { "MODEL_NAME", "MINING_FUNCTION", "DATA_TABLE_NAME",
            "CASE_ID_COLUMN_NAME", "TARGET_COLUMN_NAME", "SETTINGS_TABLE_NAME", "DATA_SCHEMA_NAME",
            "SETTINGS_SCHEMA_NAME", "PDS_NAME" } },
        { TEST_PROGRAM, new String[] { "MODEL_NAME", "DATA_TABLE_NAME", "CASE_ID_COLUMN_NAME",
            "COMPUTE_CONFUSION_MATRIX", "COMPUTE_LIFT", "COMPUTE_ROC", "POSITIVE_TARGET_VALUE",
            "NUM_QUANTILES", "TEST_METRICS_NAME", "PDS_NAME", "DATA_SCHEMA_NAME", "SCORE_COLUMN_NAME",
            "SCORE_CRITERION_COLUMN_NAME", "COST_MATRIX_TABLE_NAME", "COST_MATRIX_SCHEMA_NAME",
            "ACTUAL_TARGET_COLUMN_NAME", "MINING_FUNCTION", "CFM_NAME", "LFT_NAME", "ROC_NAME",
            "TEST_METRICS_DESCRIPTION" } },
        { SQL_APPLY_PROGRAM, new String[] { "MODEL_NAME", "DATA_TABLE_NAME", "DATA_SCHEMA_NAME",
            "CASE_ID_COLUMN_NAME", "RESULT_TABLE_NAME", "PDS_NAME", "APPLY_SETTINGS_NAME",
            "MINING_FUNCTION", "APPLY_SETTINGS", "APPLY_SQL" } },
        { XFORM_PROGRAM, new String[] { "INPUT_TABLE_NAME", "OUTPUT_TABLE_NAME", "XFORM_TYPE",
            "CASE_ID_COLUMN_NAME", "COLUMN_LIST", "FEATURE_TABLE_LIST", "SETTINGS_TABLE_1",
            "SETTINGS_TABLE_2", "OUTPUT_AS_VIEW" } },
        { PREDICT_PROGRAM, new String[] { "DATA_TABLE_NAME", "CASE_ID_COLUMN_NAME",
            "TARGET_COLUMN_NAME", "RESULT_TABLE_NAME", "DATA_SCHEMA_NAME" } },
        { EXPLAIN_PROGRAM, new String[] { "DATA_TABLE_NAME", "EXPLAIN_COLUMN_NAME",
            "RESULT_TABLE_NAME", "DATA_SCHEMA_NAME" } }
    };

    private static final String QRY_JOB =
        "SELECT PROGRAM_NAME, COMMENTS FROM USER_SCHEDULER_JOBS WHERE JOB_NAME = ?";
    private static final String QRY_JOB_EXISTS =
        "SELECT JOB_NAME FROM USER_SCHEDULER_JOBS WHERE JOB_NAME = ?";
    private static final String QRY_JOB_ARGS =
        "SELECT ARGUMENT_NAME, VALUE FROM USER_SCHEDULER_JOB_ARGS WHERE JOB_NAME = ?";
    /**
     * The program names here must match the constants above, or tasks of a left-out program are
     * not listed. ORDER BY returns the names sorted.
     */
    private static final String QRY_TASK_NAMES =
        "SELECT JOB_NAME FROM USER_SCHEDULER_JOBS WHERE PROGRAM_NAME IN " +
        "('BUILD_PROGRAM', 'TEST_PROGRAM', 'SQL_APPLY_PROGRAM', 'XFORM_PROGRAM', 'PREDICT_PROGRAM', " +
        "'EXPLAIN_PROGRAM') ORDER BY JOB_NAME";
    /**
     * The job is created disabled so it cannot run before its arguments are set. auto_drop FALSE
     * keeps the job after a run, so the task can be executed again and retrieved.
     */
    private static final String CREATE_JOB =
        "BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => ?, program_name => ?, enabled => FALSE, " +
        "auto_drop => FALSE, comments => ?); END;";
    private static final String SET_JOB_ARGUMENT =
        "BEGIN DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE(job_name => ?, argument_name => ?, argument_value => ?); END;";
    private static final String DROP_JOB =
        "BEGIN DBMS_SCHEDULER.DROP_JOB(job_name => ?, force => TRUE); END;";
    private static final String COPY_JOB =
        "BEGIN DBMS_SCHEDULER.COPY_JOB(old_job => ?, new_job => ?); END;";

    /**
     * Rows of {name, value, JDBC type}. Null until prepareJobArguments or a retrieval sets it.
     */
    protected Object[][] m_jobArgs = null;

    protected OraTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public NamedObject getObjectType()
    {
        return NamedObject.task;
    }

    /**
     * The scheduler program that runs this kind of task.
     */
    public abstract String getProgramName();

    /**
     * Checks and prepares what the task reads before its arguments are made.
     */
    protected abstract void setupTaskInputs(String taskName) throws JDMException;

    /**
     * Makes m_jobArgs from the values of the task.
     */
    protected abstract void prepareJobArguments(String taskName) throws JDMException;

    /**
     * Sets the values of the task from m_jobArgs, as read back from the job.
     */
    protected abstract void mapJobArgs();

    /**
     * The handle of the task's job; the task must have been saved.
     */
    public ExecutionHandle getExecutionHandle() throws JDMException
    {
        // An unsaved task has no name and so no job.
        if (getName() == null)
            createException(OraJDMBundleKeys.JDM_TASK_NOT_FOUND, new Object[]{""}, null);
        return new OraExecutionHandle(getConnection(), getName());
    }

    /**
     * The value of a job argument, or null.
     */
    protected String getJobArgument(String argumentName)
    {
        // The first row with the name wins. The result is null when m_jobArgs is unset, the name
        // is absent or the value is null.
        for (int i = 0; m_jobArgs != null && i < m_jobArgs.length; i++)
        {
            if (argumentName.equals(m_jobArgs[i][0]))
                return (m_jobArgs[i][1] == null) ? null : m_jobArgs[i][1].toString();
        }
        return null;
    }

    /**
     * The data of the task: the physical data set the connection holds under the name, or else
     * one made from the table and case id the saved task names.
     */
    protected PhysicalDataSet getDataSet(String dataName, String tableName, String schemaName,
                                         String caseIdColumnName) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // The name is looked up with single quotes doubled: a'b is looked up as a''b. A null name
        // skips the lookup and builds the data set from the table.
        String name = OraStringUtils.getReplacedString(dataName, "'", "''");
        if (name != null && dmeConn.doesObjectExist(name, NamedObject.physicalDataSet))
            return (PhysicalDataSet)dmeConn.retrieveObject(name, NamedObject.physicalDataSet);
        // Without a schema the table name alone is the URI; schema S and table T give "S.T".
        String uri = (schemaName == null) ? tableName : schemaName + "." + tableName;
        OraPhysicalDataSet data = new OraPhysicalDataSet(dmeConn, null, uri, false);
        // Only the case id attribute is declared; without a case id the data set has no
        // attributes.
        if (caseIdColumnName != null)
            data.addAttribute(new OraPhysicalAttribute(dmeConn, null, caseIdColumnName, null,
                                                       PhysicalAttributeRole.caseId));
        return data;
    }

    /**
     * Creates the job of the task: a disabled job of the program, its description as comment and
     * every argument of the program set, null where the task gives none.
     */
    public void saveObjectInDatabase(OraConnection dmeConn, String name, boolean replace)
        throws JDMException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        try
        {
            // With replace, the old job is dropped first so CREATE_JOB finds the name free;
            // without replace an existing name is refused.
            if (doesObjectExistInDatabase(dmeConn, name))
            {
                if (!replace)
                    dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_EXISTS, new Object[]{"task", name}, null);
                removeObjectFromDatabase(dmeConn, name);
            }
            // This must precede prepareJobArguments, which makes its arguments from what is
            // prepared here.
            setupTaskInputs(name);
            prepareJobArguments(name);
            OraSQLUtils.call(dbConn, CREATE_JOB, new String[]{name, getProgramName(), getDescription()});
            // Values are turned into strings keyed by argument name; a repeated name keeps its
            // last value, and null stays null.
            Map values = new HashMap();
            for (int i = 0; m_jobArgs != null && i < m_jobArgs.length; i++)
                values.put(m_jobArgs[i][0], (m_jobArgs[i][1] == null) ? null : m_jobArgs[i][1].toString());
            // Every argument of the program is set, in the program's order, with null where
            // m_jobArgs lacks it. Rows whose names the program does not list are never sent.
            String[] arguments = getProgramArguments(getProgramName());
            for (int i = 0; i < arguments.length; i++)
                OraSQLUtils.call(dbConn, SET_JOB_ARGUMENT, new String[]{name, arguments[i], (String)values.get(arguments[i])});
            // The task counts as stored only after all arguments are set. Its creation date is the
            // local clock at save time.
            setStored(name);
            setCreationDate(new Date());
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"saveObject"}, sqlExp);
        }
    }

    /**
     * The arguments of a program in their order.
     */
    public static String[] getProgramArguments(String programName)
    {
        // An unknown program gives an empty list. A save then sets no arguments, and a retrieved
        // task gets an empty m_jobArgs.
        for (int i = 0; i < PROGRAM_ARGUMENTS.length; i++)
        {
            if (PROGRAM_ARGUMENTS[i][0].equals(programName))
                return (String[])PROGRAM_ARGUMENTS[i][1];
        }
        return new String[0];
    }

    public static boolean doesObjectExistInDatabase(OraConnection dmeConn, String name) throws SQLException
    {
        return OraSQLUtils.hasRow(dmeConn.getDatabaseConnection(), QRY_JOB_EXISTS, name);
    }

    /**
     * Drops the task's job, stopping it if it runs.
     */
    public static void removeObjectFromDatabase(OraConnection dmeConn, String name)
        throws JDMException, SQLException
    {
        OraSQLUtils.call(dmeConn.getDatabaseConnection(), DROP_JOB, new String[]{name});
    }

    /**
     * The scheduler cannot rename a job, so the job is copied under the new name and the old one
     * dropped.
     */
    public static void renameObjectInDatabase(OraConnection dmeConn, String oldName, String newName)
        throws JDMException, SQLException
    {
        // Both names are checked before copying, so a failed check leaves both jobs untouched.
        if (!doesObjectExistInDatabase(dmeConn, oldName))
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"task", oldName}, null);
        if (doesObjectExistInDatabase(dmeConn, newName))
            dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_EXISTS, new Object[]{"task", newName}, null);
        Connection dbConn = dmeConn.getDatabaseConnection();
        // Copy comes before drop, so the old job remains if the copy fails.
        OraSQLUtils.call(dbConn, COPY_JOB, new String[]{oldName, newName});
        OraSQLUtils.call(dbConn, DROP_JOB, new String[]{oldName});
    }

    /**
     * Reads a task back from its job: the kind of task follows from the program, its values from
     * the job arguments.
     */
    public static MiningObject retrieveObjectFromDatabase(javax.datamining.resource.Connection connection,
                                                          String name) throws JDMException
    {
        OraConnection dmeConn = (OraConnection)connection;
        Connection dbConn = dmeConn.getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_JOB);
            pStmt.setString(1, name);
            rs = pStmt.executeQuery();
            if (!rs.next())
                dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"task", name}, null);
            String program = rs.getString(1);
            String comments = rs.getString(2);
            // The first cursor is closed before the arguments are read. The variables are nulled
            // so the finally block does not close it again.
            OraSQLUtils.close(rs, pStmt);
            rs = null;
            pStmt = null;

            Map values = OraSQLUtils.readNameValues(dbConn, QRY_JOB_ARGS, new String[]{name});

            String[] arguments = getProgramArguments(program);
            // Rows follow the program's order, each typed VARCHAR because the scheduler returns
            // text. Stored arguments the program does not list are dropped.
            Object[][] jobArgs = new Object[arguments.length][];
            for (int i = 0; i < arguments.length; i++)
                jobArgs[i] = new Object[]{arguments[i], values.get(arguments[i]), new Integer(Types.VARCHAR)};

            // createTask gets the raw values, since all test tasks share one program and differ
            // only by their arguments.
            OraTask task = createTask(dmeConn, program, values);
            if (task == null)
                dmeConn.createException(OraJDMBundleKeys.JDM_UNKNOWN_OBJECT_TYPE, new Object[]{program}, null);
            // m_jobArgs must be set before mapJobArgs, which reads it.
            task.m_jobArgs = jobArgs;
            task.mapJobArgs();
            task.setStored(name);
            task.setCreationDate(OraSQLUtils.getCreationDate(dbConn, name));
            task.setDescription(comments);
            return task;
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"retrieveObject"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return null;
    }

    /**
     * An empty task of the kind that the program runs; test tasks are told apart by their
     * arguments.
     */
    private static OraTask createTask(OraConnection dmeConn, String program, Map values) throws JDMException
    {
        if (BUILD_PROGRAM.equals(program))
            return new OraBuildTask(dmeConn, null);
        if (TEST_PROGRAM.equals(program))
        {
            // Any mining function but REGRESSION, including a missing one, gives a classification
            // test.
            if (!"REGRESSION".equals(values.get("MINING_FUNCTION")))
                return new OraClassificationTestTask(dmeConn, null);
            // Among regression tests, a set actual target column marks the metrics task.
            if (values.get("ACTUAL_TARGET_COLUMN_NAME") != null)
                return new OraRegressionTestMetricsTask(dmeConn, null);
            return new OraRegressionTestTask(dmeConn, null);
        }
        if (SQL_APPLY_PROGRAM.equals(program))
            return new OraDataSetApplyTask(dmeConn, null);
        if (XFORM_PROGRAM.equals(program))
            return new OraTransformationTask(dmeConn, null);
        if (PREDICT_PROGRAM.equals(program))
            return new OraPredictTask(dmeConn, null);
        if (EXPLAIN_PROGRAM.equals(program))
            return new OraExplainTask(dmeConn, null);
        return null;
    }

    /**
     * Names of the saved tasks created between the dates.
     */
    public static Collection getObjectNamesFromDatabase(OraConnection dmeConn, Date createdAfter,
                                                        Date createdBefore) throws SQLException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        Vector names = new Vector();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_TASK_NAMES);
            rs = pStmt.executeQuery();
            while (rs.next())
                names.add(rs.getString(1));
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        // Without dates, all names are returned and no creation dates are looked up.
        if (createdAfter == null && createdBefore == null)
            return names;
        Vector within = new Vector();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.elementAt(i);
            // One creation date lookup per task name; a null bound is passed on as it is.
            if (OraSQLUtils.isWithin(OraSQLUtils.getCreationDate(dbConn, name), createdAfter, createdBefore))
                within.add(name);
        }
        return within;
    }
}
