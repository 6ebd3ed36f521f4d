// Stands in for the database's scheduler (DBMS_SCHEDULER) as the mining engine's jobs use it: a
// saved task is a disabled job of one of the engine's programs with named arguments. Jobs, their
// arguments and their runs are kept in SYS.SCHEDULER_JOB$, SYS.SCHEDULER_JOB_ARG$ and
// SYS.SCHEDULER_JOB_RUN$ (behind the USER_SCHEDULER_* views); RUN_JOB runs the program in the
// caller's session or, as the workbench asks, on a worker thread of the server in a session of the
// job's owner; every run ends with one run-details row whose STATUS the job's STATE then shows.
// The procedures are declared as SYS.DBMS_SCHEDULER$<name> (engine/engine.sql), which is what
// SqlTranslator makes of the workbench's calls.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.H2Bridge;

public final class Scheduler {
    /** The mining engine's programs and their arguments, in order */
    private static final Object[][] PROGRAMS = {
        { "BUILD_PROGRAM", new String[] { "MODEL_NAME", "MINING_FUNCTION", "DATA_TABLE_NAME", "CASE_ID_COLUMN_NAME",
            "TARGET_COLUMN_NAME", "SETTINGS_TABLE_NAME", "DATA_SCHEMA_NAME", "SETTINGS_SCHEMA_NAME", "PDS_NAME" } },
        { "TEST_PROGRAM", new String[] { "MODEL_NAME", "DATA_TABLE_NAME", "CASE_ID_COLUMN_NAME",
            "COMPUTE_CONFUSION_MATRIX", "COMPUTE_LIFT", "COMPUTE_ROC", "POSITIVE_TARGET_VALUE", "NUM_QUANTILES",
            "TEST_METRICS_NAME", "PDS_NAME", "DATA_SCHEMA_NAME", "SCORE_COLUMN_NAME", "SCORE_CRITERION_COLUMN_NAME",
            "COST_MATRIX_TABLE_NAME", "COST_MATRIX_SCHEMA_NAME", "ACTUAL_TARGET_COLUMN_NAME", "MINING_FUNCTION",
            "CFM_NAME", "LFT_NAME", "ROC_NAME", "TEST_METRICS_DESCRIPTION" } },
        { "SQL_APPLY_PROGRAM", new String[] { "MODEL_NAME", "DATA_TABLE_NAME", "DATA_SCHEMA_NAME",
            "CASE_ID_COLUMN_NAME", "RESULT_TABLE_NAME", "PDS_NAME", "APPLY_SETTINGS_NAME", "MINING_FUNCTION",
            "APPLY_SETTINGS", "APPLY_SQL" } },
        { "XFORM_PROGRAM", new String[] { "INPUT_TABLE_NAME", "OUTPUT_TABLE_NAME", "XFORM_TYPE",
            "CASE_ID_COLUMN_NAME", "COLUMN_LIST", "FEATURE_TABLE_LIST", "SETTINGS_TABLE_1", "SETTINGS_TABLE_2",
            "OUTPUT_AS_VIEW" } },
        { "PREDICT_PROGRAM", new String[] { "DATA_TABLE_NAME", "CASE_ID_COLUMN_NAME", "TARGET_COLUMN_NAME",
            "RESULT_TABLE_NAME", "DATA_SCHEMA_NAME" } },
        { "EXPLAIN_PROGRAM", new String[] { "DATA_TABLE_NAME", "EXPLAIN_COLUMN_NAME", "RESULT_TABLE_NAME",
            "DATA_SCHEMA_NAME" } }
    };

    /** Runs going on in this server, by database path, owner and job name */
    private static final Map s_runs = new HashMap();

    private Scheduler() {
    }

    /** The program that runs a job of the name. */
    static Job.Program program(String name) throws SQLException {
        if (name.equals("BUILD_PROGRAM")) {
            return new BuildProgram();
        }
        if (name.equals("XFORM_PROGRAM")) {
            return new TextProgram();
        }
        if (name.equals("TEST_PROGRAM")) {
            return new TestProgram();
        }
        if (name.equals("SQL_APPLY_PROGRAM")) {
            return new ApplyProgram();
        }
        if (name.equals("PREDICT_PROGRAM")) {
            return new PredictProgram();
        }
        if (name.equals("EXPLAIN_PROGRAM")) {
            return new ExplainProgram();
        }
        throw new SQLException("program " + name + " does not exist", "42000", 27476);
    }

    private static List arguments(String program) throws SQLException {
        for (int i = 0; i < PROGRAMS.length; i++) {
            if (PROGRAMS[i][0].equals(program)) {
                return Arrays.asList((String[]) PROGRAMS[i][1]);
            }
        }
        throw new SQLException("program " + program + " does not exist", "42000", 27476);
    }

    /** The job's PROGRAM_NAME and STATE; an error when the owner has no such job. */
    private static Object[] job(Connection c, String owner, String job) throws SQLException {
        List rows = Sql.query(c, "SELECT PROGRAM_NAME, STATE FROM SYS.SCHEDULER_JOB$ WHERE OWNER = ? AND JOB_NAME = ?",
                              owner, job);
        if (rows.isEmpty()) {
            throw new SQLException("job " + owner + "." + job + " does not exist", "42000", 27475);
        }
        return (Object[]) rows.get(0);
    }

    /** CREATE_JOB(job_name, program_name, enabled, auto_drop, comments): a disabled job. */
    public static void createJob(Connection c, String job, String program, boolean enabled, boolean autoDrop,
                                 String comments) throws SQLException {
        String owner = Sql.owner(c);
        arguments(program);
        if (Sql.first(c, "SELECT 1 FROM SYS.SCHEDULER_JOB$ WHERE OWNER = ? AND JOB_NAME = ?", owner, job) != null) {
            throw new SQLException("job " + owner + "." + job + " already exists", "42000", 27477);
        }
        Sql.execute(c, "INSERT INTO SYS.SCHEDULER_JOB$ (OWNER, JOB_NAME, PROGRAM_NAME, STATE, COMMENTS)"
                    + " VALUES (?, ?, ?, 'DISABLED', ?)", owner, job, program, comments);
        created(c, owner, job);
    }

    /** Records the job's creation time for USER_OBJECTS. */
    private static void created(Connection c, String owner, String job) throws SQLException {
        Sql.execute(c, "MERGE INTO SYS.OBJ_CREATED$ (OWNER, OBJECT_NAME, OBJECT_TYPE, CREATED)"
                    + " KEY (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES (?, ?, 'JOB', LOCALTIMESTAMP(0))", owner, job);
    }

    /** SET_JOB_ARGUMENT_VALUE(job_name, argument_name, argument_value) */
    public static void setJobArgumentValue(Connection c, String job, String argument, String value)
        throws SQLException {
        String owner = Sql.owner(c);
        List names = arguments((String) job(c, owner, job)[0]);
        int position = names.indexOf(argument == null ? null : argument.toUpperCase());
        if (position < 0) {
            throw new SQLException("argument " + argument + " does not exist for job " + job, "42000", 27452);
        }
        Sql.execute(c, "MERGE INTO SYS.SCHEDULER_JOB_ARG$ (OWNER, JOB_NAME, ARGUMENT_NAME, ARGUMENT_POSITION, \"VALUE\")"
                    + " KEY (OWNER, JOB_NAME, ARGUMENT_POSITION) VALUES (?, ?, ?, ?, ?)",
                    owner, job, names.get(position), Integer.valueOf(position + 1), value);
    }

    /**
     * RUN_JOB(job_name, use_current_session): in the caller's session, raising the program's error;
     * or marked RUNNING at once and run on a worker in a session of the job's owner.
     */
    public static void runJob(Connection c, String job, boolean useCurrentSession) throws SQLException {
        String owner = Sql.owner(c);
        String path = (String) Sql.first(c, "SELECT DATABASE_PATH()");
        String program = (String) job(c, owner, job)[0];
        String key = key(path, owner, job);
        Connection own = H2Bridge.session(path, owner);
        Job run;
        try {
            synchronized (s_runs) {
                if (s_runs.containsKey(key) || "RUNNING".equals(job(own, owner, job)[1])) {
                    throw new SQLException("job " + owner + "." + job + " is running", "42000", 27478);
                }
                Sql.execute(own, "UPDATE SYS.SCHEDULER_JOB$ SET STATE = 'RUNNING', LAST_START_DATE = CURRENT_TIMESTAMP"
                            + " WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
                run = new Job(useCurrentSession ? H2Bridge.wrap(c) : own, owner, job, arguments(own, owner, job));
                s_runs.put(key, run);
            }
        } catch (SQLException e) {
            own.close();
            throw e;
        }
        if (useCurrentSession) {
            try {
                String error = execute(run, program, own, key);
                if (error != null) {
                    throw new SQLException(error);
                }
            } finally {
                own.close();
            }
            return;
        }
        final Job worker = run;
        final Connection session = own;
        run.m_session = ((Number) Sql.first(own, "SELECT SESSION_ID()")).intValue();
        run.m_thread = new Thread("job " + owner + "." + job) {
            public void run() {
                try {
                    execute(worker, program, session, key);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        session.close();
                    } catch (SQLException e) {
                    }
                }
            }
        };
        run.m_thread.setDaemon(true);
        run.m_thread.start();
    }

    /** The key of a run in s_runs: the database path, owner and job name. */
    private static String key(Object path, Object owner, Object job) {
        return path + "\u0000" + owner + "\u0000" + job;
    }

    private static Map arguments(Connection c, String owner, String job) throws SQLException {
        List rows = Sql.query(c, "SELECT ARGUMENT_NAME, \"VALUE\" FROM SYS.SCHEDULER_JOB_ARG$ WHERE OWNER = ?"
                              + " AND JOB_NAME = ?", owner, job);
        Map args = new HashMap();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            args.put(row[0], row[1]);
        }
        return args;
    }

    /** Runs the program and logs the run in the session own; the error text, or null. */
    private static String execute(Job run, String program, Connection own, String key) throws SQLException {
        String status = "SUCCEEDED";
        String error = null;
        try {
            program(program).run(run);
        } catch (Throwable e) {
            status = run.m_stopped ? "STOPPED" : "FAILED";
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            synchronized (s_runs) {
                s_runs.remove(key);
            }
            own.setAutoCommit(false);
            log(own, run.m_owner, run.m_name, status, error);
            own.commit();
            own.setAutoCommit(true);
        }
        return error;
    }

    /** Ends a run of the job: its run-details row, and its STATE set to the same word. */
    private static void log(Connection c, String owner, String job, String status, String info)
        throws SQLException {
        if (Sql.execute(c, "UPDATE SYS.SCHEDULER_JOB$ SET STATE = ? WHERE OWNER = ? AND JOB_NAME = ?",
                        status, owner, job) == 0) {
            // dropped while it ran
            return;
        }
        if (info != null && info.length() > 4000) {
            info = info.substring(0, 4000);
        }
        Sql.execute(c, "INSERT INTO SYS.SCHEDULER_JOB_RUN$ (OWNER, JOB_NAME, STATUS, ACTUAL_START_DATE, LOG_DATE,"
                    + " ADDITIONAL_INFO) SELECT J.OWNER, J.JOB_NAME, ?, J.LAST_START_DATE, GREATEST(CURRENT_TIMESTAMP,"
                    + " COALESCE((SELECT MAX(R.LOG_DATE) FROM SYS.SCHEDULER_JOB_RUN$ R WHERE R.OWNER = J.OWNER"
                    + " AND R.JOB_NAME = J.JOB_NAME) + INTERVAL '0.001' SECOND, CURRENT_TIMESTAMP)), ?"
                    + " FROM SYS.SCHEDULER_JOB$ J WHERE J.OWNER = ? AND J.JOB_NAME = ?", status, info, owner, job);
    }

    /** STOP_JOB(job_name): a running job's run ends as STOPPED. */
    public static void stopJob(Connection c, String job) throws SQLException {
        String owner = Sql.owner(c);
        job(c, owner, job);
        Job run;
        synchronized (s_runs) {
            run = (Job) s_runs.get(key(Sql.first(c, "SELECT DATABASE_PATH()"), owner, job));
        }
        if (run == null || run.m_thread == null) {
            throw new SQLException("job " + owner + "." + job + " is not running", "42000", 27366);
        }
        run.m_stopped = true;
        Sql.first(c, "SELECT CANCEL_SESSION(?)", Integer.valueOf(run.m_session));
        try {
            run.m_thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** DROP_JOB(job_name, force): the job, its arguments and its runs, stopped first if it runs. */
    public static void dropJob(Connection c, String job, boolean force) throws SQLException {
        String owner = Sql.owner(c);
        if ("RUNNING".equals(job(c, owner, job)[1])) {
            try {
                stopJob(c, job);
            } catch (SQLException e) {
                // a run that a stopped server left behind
            }
        }
        Sql.execute(c, "DELETE FROM SYS.SCHEDULER_JOB_ARG$ WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
        Sql.execute(c, "DELETE FROM SYS.SCHEDULER_JOB_RUN$ WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
        Sql.execute(c, "DELETE FROM SYS.SCHEDULER_JOB$ WHERE OWNER = ? AND JOB_NAME = ?", owner, job);
        Sql.execute(c, "DELETE FROM SYS.OBJ_CREATED$ WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = 'JOB'",
                    owner, job);
    }

    /** COPY_JOB(old_job, new_job): a disabled job of the same program, comments and arguments. */
    public static void copyJob(Connection c, String oldJob, String newJob) throws SQLException {
        String owner = Sql.owner(c);
        createJob(c, newJob, (String) job(c, owner, oldJob)[0], false, false,
                  (String) Sql.first(c, "SELECT COMMENTS FROM SYS.SCHEDULER_JOB$ WHERE OWNER = ? AND JOB_NAME = ?",
                                     owner, oldJob));
        Sql.execute(c, "INSERT INTO SYS.SCHEDULER_JOB_ARG$ (OWNER, JOB_NAME, ARGUMENT_NAME, ARGUMENT_POSITION, \"VALUE\")"
                    + " SELECT OWNER, ?, ARGUMENT_NAME, ARGUMENT_POSITION, \"VALUE\" FROM SYS.SCHEDULER_JOB_ARG$"
                    + " WHERE OWNER = ? AND JOB_NAME = ?", newJob, owner, oldJob);
    }

    /**
     * Ends as FAILED each run that no worker of this server carries on: a run the server was
     * stopped during. The data-dictionary script calls it whenever a program opens the database.
     */
    public static void recover(Connection c) throws SQLException {
        String path = (String) Sql.first(c, "SELECT DATABASE_PATH()");
        List rows = Sql.query(c, "SELECT OWNER, JOB_NAME FROM SYS.SCHEDULER_JOB$ WHERE STATE = 'RUNNING'");
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            synchronized (s_runs) {
                if (s_runs.containsKey(key(path, row[0], row[1]))) {
                    continue;
                }
            }
            log(c, (String) row[0], (String) row[1], "FAILED", "the database stopped while the job ran");
        }
    }
}
